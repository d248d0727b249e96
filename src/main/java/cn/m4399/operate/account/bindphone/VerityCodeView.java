/*
 * Compound view that shows a captcha image fetched through BindPhoneManager.fetchCaptcha. It
 * starts loading as soon as it is constructed and reloads on each tap. While a request runs it
 * disables itself and shows a spinner in place of the image. On success the base64 payload is
 * decoded into a bitmap and shown; on failure the spinner is hidden and the message is toasted,
 * and the image stays hidden until the next tap.
 */
package cn.m4399.operate.account.bindphone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.support.component.progress.ProgressHelper;

/**
 * Captcha image view for binding phone.
 */
public class VerityCodeView extends RelativeLayout implements View.OnClickListener {
    private ImageView loadingView;
    private ImageView codeImage;

    public VerityCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this view as the root attaches the layout's children directly to it.
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutRes("m4399_ope_pic_code_loading"), this);

        loadingView = (ImageView) view.findViewById(ResourceUtil.getIdRes("m4399_ope_id_pb_loading"));
        ProgressHelper.startAnimation(loadingView,
                ResourceUtil.getColorById(ResourceUtil.getColorRes("m4399_color_progress")), 0);
        codeImage = (ImageView) view.findViewById(ResourceUtil.getIdRes("m4399_ope_id_img_verify_code"));
        setOnClickListener(this);
        loadCaptcha();
    }

    private void showLoading() {
        // A disabled view does not fire click listeners, so taps cannot start another fetch until
        // this one completes.
        setEnabled(false);
        loadingView.setVisibility(VISIBLE);
        codeImage.setVisibility(GONE);
    }

    /**
     * Get base64 image data with captcha id from network and show it on the view.
     */
    public void loadCaptcha() {
        showLoading();
        BindPhoneManager.fetchCaptcha(new ResultCallback<Void>() {
            @Override
            public void onComplete(Result<Void> result) {
                if (result.isSuccess()) {
                    hideLoading();
                    // The message holds the base64 image text set by fetchCaptcha; decodeByteArray
                    // returns null if the bytes are not an image.
                    byte[] decodedBytes = Base64.decode(result.getMessage(), Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    showCaptcha(bitmap);
                } else {
                    hideLoading();
                    NoticeToast.show(result.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        loadCaptcha();
    }

    private void hideLoading() {
        // Enabled again here so that a failed load can be retried by tapping.
        setEnabled(true);
        loadingView.setVisibility(GONE);
    }

    private void showCaptcha(Bitmap bitmap) {
        setEnabled(true);
        codeImage.setImageBitmap(bitmap);
        codeImage.setVisibility(VISIBLE);
    }
}
