package cn.m4399.operate.identity.anti;

import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

/**
 * Clears the copy highlight by removing the background spans over the same range and re-setting
 * the text.
 */
class HighlightResetTask implements Runnable {

	final CopyableSpan copyableSpan;
	final TextView textView;

	HighlightResetTask(CopyableSpan copyableSpan, TextView textView) {
		this.copyableSpan = copyableSpan;
		this.textView = textView;
	}

	@Override
	public void run() {
		for (BackgroundColorSpan bg : copyableSpan.text.getSpans(copyableSpan.start, copyableSpan.end, BackgroundColorSpan.class)) {
			copyableSpan.text.removeSpan(bg);
		}
		copyableSpan.dialog.appendSpan(textView, copyableSpan.prefix, copyableSpan.text);
	}
}
