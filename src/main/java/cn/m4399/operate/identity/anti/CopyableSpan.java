/*
 * Makes one range of the verification tip text clickable to copy a value: a click puts copyText on
 * the clipboard, shows a toast, paints a background over start..end, redraws the tip, and
 * schedules HighlightResetTask to remove that background one second later.
 */
package cn.m4399.operate.identity.anti;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.TextUtil;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.NoticeToast;

class CopyableSpan extends ClickableSpan {

	/**
	 * text is the same SpannableString this span is attached to, start and end index into it, and
	 * prefix is kept so the full tip can be rebuilt as prefix plus text.
	 */
	final IdentityAuthDialog dialog;
	final String copyText;
	final SpannableString text;
	final int start;
	final int end;
	final String prefix;

	CopyableSpan(IdentityAuthDialog dialog, String copyText, SpannableString text, int start, int end, String prefix) {
		this.dialog = dialog;
		this.copyText = copyText;
		this.text = text;
		this.start = start;
		this.end = end;
		this.prefix = prefix;
	}

	@Override
	public void onClick(View widget) {
		TextUtil.copyToClipboard(copyText);
		NoticeToast.show(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_copy_success")));
		// 圈出选中范围
		text.setSpan(
				new BackgroundColorSpan(
						dialog.getContext()
								.getResources()
								.getColor(ResourceUtil.getColorRes("m4399_ope_selector_spannable_click"))),
				start,
				end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The widget is cast to TextView because the span only lives in the tip TextView;
		// appendSpan re-sets the text so the new background shows.
		TextView view = (TextView) widget;
		dialog.appendSpan(view, prefix, text);

		// 一秒后重置选中效果
		view.postDelayed(new HighlightResetTask(this, view), 1000L);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		// Draws the copyable value in gray without the default link underline.
		ds.setColor(dialog.getContext().getResources().getColor(ResourceUtil.getColorRes("m4399_rec_color_gray_bbbbbb")));
		ds.setUnderlineText(false);
	}
}
