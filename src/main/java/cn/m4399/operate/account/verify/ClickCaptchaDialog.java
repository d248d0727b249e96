/*
 * Full-screen click captcha dialog. It asks ClickCaptchaPresenter for an image and a prompt, lets
 * the user tap points on ClickVerifyLayout, and submits them for checking. A rejected answer shows
 * a failure state and loads a new captcha after a short delay through a Handler, while network
 * errors only toast. A verified answer reports success to the callback and closes the dialog.
 */
package cn.m4399.operate.account.verify;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.NoticeToast;

import java.util.List;

class ClickCaptchaDialog extends BaseVerifyDialog implements ClickCaptchaPresenter.ClickCaptchaView,
        ClickVerifyLayout.ClickVerifyListener {
    private final String captchaUrl;
    /**
     * Handler bound to the Looper of the thread that constructs the dialog; retryTask runs later
     * on that same thread.
     */
    private final Handler handler = new Handler();
    private ClickVerifyLayout clickLayout;
    private ClickCaptchaPresenter presenter;
    /**
     * Set by every refresh so the next captcha shown triggers showRefreshed once. The first load
     * in bindContent and the delayed retryTask leave it false.
     */
    private boolean retryTryable = false;
    /**
     * Delayed reload after a failed check. It resets and reloads without calling showLoading and
     * leaves retryTryable untouched, so no refreshed notice follows.
     */
    private final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            clickLayout.reset();
            presenter.loadCaptcha(captchaUrl);
        }
    };

    public ClickCaptchaDialog(Context context, String captchaUrl, ResultCallback<VerifyParams> callback) {
        super(context, new DialogBuilder().setWidth(-1)
                .setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen)
                .setLayout(ResourceUtil.getLayoutRes("m4399_ope_verify_click_fragment")), callback);
        this.captchaUrl = captchaUrl;
    }

    @Override
    protected void bindContent() {
        super.bindContent();
        // Captcha.
        clickLayout = findViewById(ResourceUtil.getIdRes("click_captcha_layout"));
        clickLayout.setListener(this);

        // Presenter: load captcha.
        presenter = new ClickCaptchaPresenter(this);

        clickLayout.showLoading();
        clickLayout.reset();
        presenter.loadCaptcha(captchaUrl);
    }

    @Override
    public void onPointsSubmitted(List<Pair<Integer, Integer>> points) {
        clickLayout.showLoading();
        presenter.submitPoints(points);
    }

    @Override
    public void showCaptcha(Bitmap bitmap, String text) {
        clickLayout.hideLoading();
        clickLayout.setCaptcha(bitmap, text);
        if (retryTryable) {
            retryTryable = false;
            clickLayout.showRefreshed();
        }
    }

    @Override
    public void onRefresh(boolean isFromClick) {
        clickLayout.showLoading();
        clickLayout.reset();
        presenter.loadCaptcha(captchaUrl);
        retryTryable = true;
    }

    @Override
    public void onCheckFailed(String error) {
        // A non-empty message that differs from the network error text means the answer was wrong.
        // Null or empty messages and network errors take the toast branch.
        if (!TextUtils.isEmpty(error) && !error.equals(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_verify_network_err_text")))) {
            clickLayout.showCheckFailed();
            // Captcha check failed, load a new captcha.
            handler.removeCallbacks(retryTask);
            handler.postDelayed(retryTask, 800);
        } else {
            NoticeToast.show(error);
            clickLayout.hideLoading();
        }
    }

    @Override
    public void onVerified(VerifyParams params) {
        clickLayout.hideLoading();
        // Notify user.
        NoticeToast.show(ResourceUtil.getStringRes("m4399_ope_verify_success"));

        callback.onComplete(new Result<>(Result.SUCCESS, params));
        dismiss();
    }

    @Override
    public void showError(String error) {
        clickLayout.hideLoading();
        clickLayout.showLoadError();
        NoticeToast.show(error);
    }
}
