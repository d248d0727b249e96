/*
 * Clickable span in the name-auth tip that copies its text to the clipboard, shows a toast, and
 * highlights its own range. The highlight is shown by refilling the TextView through the dialog,
 * and a HighlightReset posted one second later removes it. The fields hold everything that reset
 * needs to redraw the same text.
 */
package cn.m4399.operate.aga.auth;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.TextUtil;

class CopySpan extends ClickableSpan {
	final NameAuthDialog dialog;
	final String copyText, head;
	final int start, end;
	final SpannableString spannable;

	CopySpan(NameAuthDialog dialog, String copyText, SpannableString spannable,
			 int start, int end, String head) {
		this.dialog = dialog;
		this.copyText = copyText;
		this.spannable = spannable;
		this.start = start;
		this.end = end;
		this.head = head;
	}

	@Override
	public void onClick(View view) {
		// Copy the text
		TextUtil.copyToClipboard(copyText);
		NoticeToast.show(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_copy_success")));

		// Highlight the clicked span
		spannable.setSpan(new BackgroundColorSpan(dialog.getContext().getResources().getColor(
				ResourceUtil.getColorRes("m4399_ope_selector_spannable_click"))),
				start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView identifier = (TextView) view;
		// The background span is added to the shared SpannableString, so the TextView is refilled
		// with head plus spannable to make the highlight appear.
		dialog.setSpannedText(identifier, head, spannable);

		// The highlight is removed 1000 ms after the click.
		identifier.postDelayed(new HighlightReset(this, identifier), 1000);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		// Replaces the default link colour with gray and drops the underline.
		ds.setColor(dialog.getContext().getResources().getColor(
				ResourceUtil.getColorRes("m4399_rec_color_gray_bbbbbb")));
		ds.setUnderlineText(false);
	}
}
