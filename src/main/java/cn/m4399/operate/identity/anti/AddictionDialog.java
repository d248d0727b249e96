/*
 * Shows a dialog that outside taps cannot dismiss, with a rich-text title, rich-text sub content
 * and an optional detail row whose clicks go to a caller listener. Callers chain the setters,
 * which only store values, and bindContent later reads those fields, so the values must be set
 * before it runs. Presses that reach the dialog's own onTouchEvent are passed to an optional touch
 * listener.
 */
package cn.m4399.operate.identity.anti;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;

public class AddictionDialog extends ActionDialog {

    private String title;
    private View.OnClickListener detailClickListener;
    private String subContent;
    private DialogTouchListener touchListener;
    private String detail;

    public AddictionDialog(Activity activity, AbsDialog.DialogBuilder builder) {
        super(activity, builder);
        // Outside taps no longer dismiss the dialog, but they still reach onTouchEvent, which
        // forwards the press to the touch listener.
        setCanceledOnTouchOutside(false);
    }

    public AddictionDialog setDetailClickListener(View.OnClickListener detailClickListener) {
        this.detailClickListener = detailClickListener;
        return this;
    }

    /**
     * Stores the title markup only; it is parsed when bindContent passes it to setRichText.
     */
    public AddictionDialog setTitle2(String title) {
        this.title = title;
        return this;
    }

    @Override
    protected void bindContent() {
        ((AlignTextView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_title_content"))).setRichText(title,
                ResourceUtil.getColorRes("m4399_ope_bind_label_gray"), 4, 14);
        // Sub content gets 8dp top and side padding, 3dp line spacing and 12sp text, against 4dp
        // and 14sp for the title. An empty value hides the view inside setRichText.
        AlignTextView alighTextView = (AlignTextView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_sub_content"));
        alighTextView.setTopPadding(8);
        alighTextView.setHorizontalPadding(8);
        alighTextView.setRichText(subContent, ResourceUtil.getColorRes("m4399_ope_bind_label_gray_888888"), 3, 12);
        TextView detailView = (TextView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_detail"));
        // With no detail text, the row keeps its layout visibility and no click listener is
        // attached.
        if (!TextUtils.isEmpty(detail)) {
            detailView.setText(detail);
            View detailViewLayout = findViewById(ResourceUtil.getIdRes("m4399_ope_id_ll_detail"));
            detailViewLayout.setVisibility(View.VISIBLE);
            detailViewLayout.setOnClickListener(detailClickListener);
        }
    }

    public AddictionDialog setSubContent(String subContent) {
        this.subContent = subContent;
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first press of a gesture is forwarded, and the base handling runs afterwards
        // whatever the listener does.
        if (event.getAction() == MotionEvent.ACTION_DOWN && touchListener != null) {
            touchListener.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    public AddictionDialog setTouchListener(DialogTouchListener touchListener) {
        this.touchListener = touchListener;
        return this;
    }

    public AddictionDialog setDetail(String detail) {
        this.detail = detail;
        return this;
    }
}
