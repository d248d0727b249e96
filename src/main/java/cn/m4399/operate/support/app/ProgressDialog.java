package cn.m4399.operate.support.app;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.support.component.progress.ProgressHelper;

public class ProgressDialog extends AbsDialog {
    private CharSequence message;

    /**
     * Construct a progress dialog by showing a text message.
     *
     * @param context Context
     * @param text    Text string resource id.
     */
    public ProgressDialog(Activity context, int text) {
        // Both constructors share this layout, width and theme; change them together.
        super(context, new DialogBuilder()
                .setLayout(ResourceUtil.getLayoutRes("m4399_ope_support_dialog_progress_layout"))
                .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setTheme(ResourceUtil.getStyleRes("m4399.Theme.Dialog.Base")));

        // The string is resolved now, before any view exists, and shown later in initViews.
        this.message = ResourceUtil.getStringValue(text);
    }

    /**
     * Sets text to progress dialog.
     *
     * @param text Text resource id.
     */
    public void setMessage(int text) {
        // Unlike the constructor, this writes to the text view directly instead of storing the
        // message.
        setTextRes(ResourceUtil.getIdRes("m4399_id_tv_progress_message"), text);
    }

    /**
     * Construct a progress dialog by showing a text message.
     *
     * @param context Context
     * @param message Text string value.
     */
    public ProgressDialog(Activity context, CharSequence message) {
        super(context, new DialogBuilder()
                .setLayout(ResourceUtil.getLayoutRes("m4399_ope_support_dialog_progress_layout"))
                .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setTheme(ResourceUtil.getStyleRes("m4399.Theme.Dialog.Base")));

        this.message = message;
    }

    @Override
    protected void initViews() {
        // Not cancelable, so back and outside touches cannot close it; the owner has to dismiss
        // it.
        setCancelable(false);

        // A null or empty message leaves the layout's own text.
        if (!TextUtils.isEmpty(message)) {
            setText(ResourceUtil.getIdRes("m4399_id_tv_progress_message"), message);
        }
    }

    @Override
    protected void bindContent() {
        ImageView drawee = (ImageView) findViewById(ResourceUtil.getIdRes("m4399_id_iv_cpb"));
        int color = ResourceUtil.getColorById(ResourceUtil.getColorRes("m4399_color_progress"));
        // Always the large spinner in the progress color.
        ProgressHelper.startAnimation(drawee, color, ProgressHelper.STYLE_LARGE);
    }
}
