/*
 * Drives an SMS captcha recharge. The base task places the order with the phone number added, the
 * order reply either reports that a captcha was sent or ends the payment, and validateCaptcha
 * posts the user's code. Results reach the view through CaptchaCallback; notifyCaptchaResult then
 * shows the SMS timer or ends the payment with 6002 and a hotline hint. setConfirmView must be
 * called before any request, since every reply handler calls the view.
 */
package cn.m4399.operate;

import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.recharge.model.Order;
import cn.m4399.operate.recharge.model.PayResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.operate.recharge.ui.fragment.concrete.confirm.CaptchaCallback;

import org.apache.http.Header;
import org.json.JSONObject;

public class RechargeCaptchaPresenter extends BasePayTask {

  public static final int CODE_CAPTCHA_ERROR = 5;
  public static final int CODE_NETWORK_ERROR = 6;

  private CaptchaCallback confirmView;
  /**
   * These codes go to the view together with CODE_CAPTCHA_ERROR and CODE_NETWORK_ERROR; only
   * CODE_FAILED ends the payment in notifyCaptchaResult.
   */
  private final int CODE_SUCCESS = 4;
  private final int CODE_FAILED = 7;

  public RechargeCaptchaPresenter(FragmentActivity activity, int rechargeType) {
    super(activity, rechargeType);
  }

  public void startRecharge(Order order, FragmentHost callback) {
    pay(order, callback);
  }

  public void validateCaptcha(String captcha) {

    AsyncHttpClient client = new SdkHttpClient();
    final RequestParams params = new RequestParams();
    // orderId and order are inherited fields; order must be set, since its token and uid are read
    // here.
    params.put("order", orderId);
    params.put("token", order.getToken());
    params.put("uid", order.getUid());
    params.put("game_union", RechargeSettings.getInstance().getGameUnion());
    params.put("code", captcha);

    String url = "https://pay.operate.example/sdk_pay_notify.php?ac=wocode";
    // 参数中含有token，不写入日志
    Logger.debug(url);
    client.post(url, params, new JsonHttpResponseHandler() {

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        Logger.debug("validateCaptcha, onFailure: [ statusCode=" + statusCode + ", response=" + response+ "]");
        confirmView.onValidateFailed(false, CODE_NETWORK_ERROR, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_sms_validate_captcha_network_error")));
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        Logger.debug("validateCaptcha, onSuccess: [ statusCode=" + statusCode + ", response=" + response+ "]");
        // A success status with no JSON body is treated like a network error.
        if(response == null) {
          confirmView.onValidateFailed(false, CODE_NETWORK_ERROR, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_sms_validate_captcha_network_error")));
          return;
        }

        if (response.optString("stat", "").equals("success")) {
          // The success case also goes through onValidateFailed, with true and CODE_SUCCESS.
          confirmView.onValidateFailed(true, CODE_SUCCESS, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_sms_validate_captcha_success")));
          return;
        }

        // 包含接口请求成功但发生错误的情况
        String error = "";
        // A missing or JSON-null error_msg falls back to the generic failure text.
        if (response.isNull("error_msg")) {
          error = ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_sms_validate_captcha_failed"));
        } else {
          error = response.optString("error_msg", "");
        }

        // Code 110120 replaces any server text with the wrong-captcha tip and reports
        // CODE_CAPTCHA_ERROR. Every other error reports CODE_FAILED with the text chosen above.
        if (!response.isNull("code") && response.optInt("code", 0) == 110120) {
          error = ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_sms_captcha_error_tip"));
          confirmView.onValidateFailed(false, CODE_CAPTCHA_ERROR, error);
        } else {
          confirmView.onValidateFailed(false, CODE_FAILED, error);
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Logger.debug("validateCaptcha, onFailure: [ statusCode=" + statusCode + ", response=" + responseString + "]");
        // Both failure overloads, for a JSON body or a plain text body, report CODE_NETWORK_ERROR.
        confirmView.onValidateFailed(false, CODE_NETWORK_ERROR, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_sms_validate_captcha_network_error")));
      }
    });
  }

  /**
   * Creator the recharge flow can use to build this presenter for an activity and recharge type.
   */
  public static class ActivityFactory implements RechargeFlow.Creator {

    @Override
    public RechargeCaptchaPresenter create(FragmentActivity activity, int rechargeType) {
      return new RechargeCaptchaPresenter(activity, rechargeType);
    }
  }

  public Order getOrder() {
    return this.order;
  }

  public void setConfirmView(CaptchaCallback activity) {
    this.confirmView = activity;
  }

  @Override
  protected RequestParams buildPayParams(String sdkType, Order order) {
    RequestParams params = super.buildPayParams(sdkType, order);
    // The phone number from SdkContext is added to the base parameters.
    params.put("phone", SdkContext.getPhone());
    return params;
  }

  @Override
  protected void onOrderReceived(JSONObject response) {
    // Code 200 means the captcha SMS was requested, and the view gets true with the sent text
    // through onSendFailed. Any other code, including a missing one read as 0, ends the payment
    // with 6002.
    if (response.optInt("code", 0) == 200) {
      String error = ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_sms_get_captcha_success"));
      confirmView.onSendFailed(true, error);
    } else {
      // The hint is the prefix text followed by the hotline configured for this recharge type's
      // channel.
      String customerPhone = ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_sms_hint_prefix"))
          + ChannelManager.getChannel(rechargeType).config.hotline;
      PayResult payResult = new PayResult(rechargeType, 6002, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_sms_get_captcha_failed")), orderId, customerPhone);
      super.onPayFinished(payResult);
    }
  }

  public void notifyCaptchaResult(boolean ret, int code, String error) {
    if (ret) {
      showSmsTimerFragment();
    } else if (code == CODE_FAILED) {
      String customerPhone = ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_sms_hint_prefix"))
          + ChannelManager.getChannel(rechargeType).config.hotline;
      PayResult payResult = new PayResult(rechargeType, 6002, error, orderId, customerPhone);
      super.onPayFinished(payResult);
    }
  }
}
