package cn.m4399.operate.identity.anti;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

/**
 * Clears the copy highlight by layering a transparent background span over the same range and
 * re-setting the text.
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
		// Each click adds a new span rather than removing the old one, so spans pile up over
		// repeated taps.
		copyableSpan.text.setSpan(
				new BackgroundColorSpan(0),
				copyableSpan.start,
				copyableSpan.end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		copyableSpan.dialog.appendSpan(textView, copyableSpan.prefix, copyableSpan.text);
	}
}
