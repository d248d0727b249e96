/*
 * Network side of the click captcha. loadCaptcha fetches a Base64 image, a captcha id and a prompt
 * word, stores the id, and gives the view a decoded Bitmap and formatted prompt text. submitPoints
 * sends the tapped points as JSON with that stored id. A code-100 reply becomes VerifyParams; any
 * other code passes the message to onCheckFailed.
 */
package cn.m4399.operate.account.verify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Pair;

import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.RedDotResponse;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.List;

import org.json.JSONObject;

class ClickCaptchaPresenter {
    private final ClickCaptchaView view;
    private static final String CHECK_URL = "https://m.4399api.com/captcha/click-check.html";
    /**
     * Id from the latest successful load. It is null before then and is sent as stored with each
     * submission.
     */
    private String captchaId;

    ClickCaptchaPresenter(ClickCaptchaView view) {
        this.view = view;
    }

    void submitPoints(List<Pair<Integer, Integer>> points) {
        RequestBuilder.get().setUrl(CHECK_URL)
                .addParam("refer", "sdk")
                .addParam("captchaId", captchaId)
                .addParam("v", encodePoints(points))
                .executeAsync(RedDotResponse.class, new ResultCallback<RedDotResponse>() {
                    @Override
                    public void onComplete(Result<RedDotResponse> result) {
                        if (result.getCode() != 100) {
                            view.onCheckFailed(result.getMessage());
                            return;
                        }

                        JSONObject data = result.getData().getJson();
                        view.onVerified(new VerifyParams()
                                .add("v_token", data.optString("token"))
                                .add("captcha_id", captchaId)
                                .add("type", BlockCaptchaPresenter.VERIFY_TYPE));
                    }
                });
    }

    void loadCaptcha(String url) {
        RequestBuilder.get().setUrl(url)
                .executeAsync(RedDotResponse.class, new ResultCallback<RedDotResponse>() {
                    @Override
                    public void onComplete(Result<RedDotResponse> result) {
                        if (result.getCode() != 100) {
                            view.showError(result.getMessage());
                            return;
                        }

                        JSONObject data = result.getData().getJson();
                        // optString gives an empty string for a missing field, and BitmapFactory
                        // returns null for bytes it cannot decode; that null is passed on to
                        // showCaptcha.
                        byte[] base64 = Base64.decode(data.optString("img"), Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(base64, 0, base64.length);
                        captchaId = data.optString("captchaId");
                        String text = data.optString("text");
                        // The server's text is placed into the localized prompt format string.
                        text = ResourceUtil.getFormattedStringById(ResourceUtil.getStringRes("m4399_ope_verify_click_captcha_text"), new Object[]{text});
                        view.showCaptcha(bitmap, text);
                    }
                });
    }

    private String encodePoints(List<Pair<Integer, Integer>> points) {
        StringBuilder json = new StringBuilder();
        // Width 544 and height 306 are fixed in every payload, independent of the points.
        json.append("{\"w\":544,\"h\":306,");
        json.append("\"c\":[");
        // Example: points (10,20) and (30,40) give
        // {"w":544,"h":306,"c":[{"x":10,"y":20},{"x":30,"y":40}]}.
        for (Pair<Integer, Integer> p : points) {
            json.append("{");

            json.append("\"x\":");
            json.append(p.first);
            json.append(",");

            json.append("\"y\":");
            json.append(p.second);

            json.append("},");
        }
        // Remove last ','
        int index = json.lastIndexOf(",");
        json.replace(index, index + 1, "");

        json.append("]");
        json.append("}");

        return json.toString();
    }

    public interface ClickCaptchaView {
        void showCaptcha(Bitmap bitmap, String tips);
        void onVerified(VerifyParams params);
        void showError(String error);
        void onCheckFailed(String error);
    }
}
