/*
 * Talks to the slider captcha service for BlockCaptchaDialog. loadCaptcha fetches a CaptchaInfo
 * and keeps it. submitOffset encrypts the slide distance, posts it with that captcha's id, and on
 * success builds VerifyParams from the returned token. Every outcome goes back through the
 * BlockCaptchaView interface, so the presenter touches no views itself.
 */
package cn.m4399.operate.account.verify;

import android.util.Base64;

import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.RedDotResponse;
import cn.m4399.operate.support.network.RequestBuilder;

import java.security.MessageDigest;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

class BlockCaptchaPresenter {
    static final String CHECK_URL = "https://m.4399api.com/captcha/jigsaw-check.html";
    static final String VALIDATE_URL = "https://m.4399api.com/openapiv2/oauth-validateCaptchaToken.html";
    /**
     * Type tag sent with captcha verification results; ClickCaptchaPresenter reuses it too.
     */
    public static final String VERIFY_TYPE = "0";
    private final BlockCaptchaView view;
    /**
     * Last successfully loaded captcha. It is null until loadCaptcha succeeds, and submitOffset
     * reads its id, so a submission must not come before a successful load.
     */
    private CaptchaInfo captcha;

    BlockCaptchaPresenter(BlockCaptchaView view) {
        this.view = view;
    }

    void loadCaptcha(String url) {
        RequestBuilder.get().setUrl(url).executeAsync(CaptchaInfo.class,
                new ResultCallback<CaptchaInfo>() {
                    @Override
                    public void onComplete(Result<CaptchaInfo> result) {
                        // On failure the stored captcha stays unchanged and only the error message
                        // reaches the view.
                        if (!result.isSuccess()) {
                            view.showError(result.getMessage());
                            return;
                        }
                        captcha = result.getData();
                        view.showCaptcha(captcha);
                    }
                });
    }

    void submitOffset(int dis) {
        // A distance of 57 becomes the JSON {"x":57}, which is then encrypted and Base64-encoded.
        String after = encrypt(String.format(Locale.getDefault(), "{\"x\":%d}", dis));
        // Android's Base64.DEFAULT wraps long output and ends with a newline, so newlines are
        // stripped before the value goes into the request.
        after = after.replace("\n", "");
        RequestBuilder.get().setUrl(CHECK_URL)
                .addParam("refer", "sdk")
                .addParam("captchaId", captcha.captchaId)
                .addParam("v", after)
                .executeAsync(RedDotResponse.class, new ResultCallback<RedDotResponse>() {
                    @Override
                    public void onComplete(Result<RedDotResponse> result) {
                        // Any code other than 100 counts as a failed check, and the server message
                        // goes to onCheckFailed.
                        if (result.getCode() != 100) {
                            view.onCheckFailed(result.getMessage());
                            return;
                        }

                        // The token from the response, the stored captcha id and the type tag
                        // become the params handed to the view.
                        JSONObject data = result.getData().getJson();
                        view.onVerified(new VerifyParams()
                                .add("v_token", data.optString("token"))
                                .add("captcha_id", captcha.captchaId)
                                .add("type", VERIFY_TYPE));
                    }
                });
    }

    private String encrypt(String content) {
        byte[] raw = content.getBytes();
        try {
            String KEY = "YOUR_AES_KEY";
            String IV = "79c83220d9974edf";

            // The AES key is the MD5 digest of the key string, which gives the 16 bytes AES-128
            // needs; the IV string's bytes are used as the IV directly.
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(KEY.getBytes("utf-8"));
            byte[] key = mdInst.digest();
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");  //"算法/模式/补码方式"
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            raw = cipher.doFinal(content.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Base64.encodeToString(raw, Base64.DEFAULT);
    }

    public interface BlockCaptchaView {
        void showCaptcha(CaptchaInfo captcha);
        void onVerified(VerifyParams params);
        void showError(String error);
        void onCheckFailed(String error);
    }
}
