/*
 * Full-screen slider captcha dialog that connects a BlockVerifyLayout to a BlockCaptchaPresenter.
 * On bind it shows loading and requests a captcha. A slide submits the offset, a refresh reloads,
 * and presenter callbacks update the layout. A verified result goes to the callback as success
 * before the dialog closes, while load and check errors leave the dialog open for another try.
 */
package cn.m4399.operate.account.verify;

import android.content.Context;

import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.NoticeToast;

class BlockCaptchaDialog extends BaseVerifyDialog implements BlockCaptchaPresenter.BlockCaptchaView,
        BlockVerifyLayout.BlockVerifyListener {
    private final String captchaId;
    private BlockVerifyLayout blockLayout;
    private BlockCaptchaPresenter presenter;
    /**
     * Set only when onRefresh reports a user click, so the next captcha shown calls showRefreshed
     * once and clears it; refreshes with isFromClick false leave it unset.
     */
    private boolean retryTryable = false;

    public BlockCaptchaDialog(Context context, String captchaId, ResultCallback<VerifyParams> callback) {
        super(context, new DialogBuilder()
                .setWidth(-1)
                .setTheme(ResourceUtil.getStyleRes("m4399.Operate.Theme.Dialog.Fullscreen"))
                .setLayout(ResourceUtil.getLayoutRes("m4399_ope_verify_block_fragment")), callback);
        this.captchaId = captchaId;
    }

    @Override
    protected void bindContent() {
        super.bindContent();

        // Captcha.
        blockLayout = findViewById(ResourceUtil.getIdRes("block_captcha_layout"));
        blockLayout.setListener(this);

        // Presenter: load captcha.
        presenter = new BlockCaptchaPresenter(this);

        blockLayout.showLoading();
        blockLayout.reset();
        // The captchaId string is what the presenter uses as the URL to fetch the captcha from.
        presenter.loadCaptcha(captchaId);
    }

    @Override
    public void onSlide(int distance) {
        blockLayout.showLoading();
        presenter.submitOffset(distance);
    }

    @Override
    public void onRefresh(boolean isFromClick) {
        blockLayout.showLoading();
        blockLayout.reset();
        presenter.loadCaptcha(captchaId);

        if (isFromClick) {
            retryTryable = true;
        }
    }

    @Override
    public void showCaptcha(CaptchaInfo captchaInfo) {
        blockLayout.hideLoading();
        blockLayout.setCaptcha(captchaInfo);
        if (retryTryable) {
            retryTryable = false;
            blockLayout.showRefreshed();
        }
    }

    @Override
    public void onCheckFailed(String error) {
        // On a match with the localized network error text, the user gets a toast, loading is
        // hidden and showCheckFailed(false) is used. Any other message calls showCheckFailed(true)
        // without hiding loading.
        if (error.equals(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_verify_network_err_text")))) {
            NoticeToast.show(error);
            blockLayout.hideLoading();
            blockLayout.showCheckFailed(false);
        } else {
            blockLayout.showCheckFailed(true);
        }
    }

    @Override
    public void onVerified(VerifyParams params) {
        blockLayout.hideLoading();
        // Notify user.
        NoticeToast.show(ResourceUtil.getStringRes("m4399_ope_verify_success"));

        callback.onComplete(new Result<>(Result.SUCCESS, params));
        dismiss();
    }

    @Override
    public void showError(String error) {
        blockLayout.hideLoading();
        // A load failure hides loading, shows the layout's load-error state and toasts the
        // message; the dialog stays open.
        blockLayout.showLoadError();
        NoticeToast.show(error);
    }
}
