/*
 * Runnable posted by CopySpan that removes every background colour span overlapping the span's
 * range, which covers earlier clicks too, and redraws the tip text through the dialog.
 */
package cn.m4399.operate.aga.auth;

import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

class HighlightReset implements Runnable {
	final CopySpan copySpan;
	final TextView textView;

	HighlightReset(CopySpan span, TextView view) {
		copySpan = span;
		textView = view;
	}

	@Override
	public void run() {
		// Clear background color
		for (BackgroundColorSpan bg : copySpan.spannable.getSpans(copySpan.start, copySpan.end, BackgroundColorSpan.class)) {
			copySpan.spannable.removeSpan(bg);
		}

		// Redraw the tip text
		copySpan.dialog.setSpannedText(textView, copySpan.head, copySpan.spannable);
	}
}
