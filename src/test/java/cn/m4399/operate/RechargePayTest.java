package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.coupon.pay.PaySuccessFragment;
import cn.m4399.operate.deprecated.CommonActivity;
import cn.m4399.operate.recharge.flowlayout.FlowTagLayout;
import cn.m4399.operate.recharge.ui.fragment.other.PayResultFragment;
import cn.m4399.operate.recharge.ui.fragment.other.SmsTimerFragment;
import cn.m4399.operate.standin.OperateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The cashier's pay channels against the stand-in: the bank's web page, the pay app (Alipay SDK
 * stand-in) and SMS; paid orders and unpaid ones.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargePayTest {
    private OperateTestCentre centre;
    private final List<Object[]> results = new ArrayList<>();
    private ActivityController<CommonActivity> cashierPage;
    private CommonActivity cashier;

    @Before
    public void setUp() throws Exception {
        centre = new OperateTestCentre();
        centre.server.addUser("player01", "secret1").idNumber = "110101198001010010";
        centre.initialised();
        centre.login("player01", "secret1");
        recharge();
    }

    private void recharge() throws Exception {
        OperateCenter.getInstance().recharge(centre.activity, 60, "", "", new OperateCenter.OnRechargeFinishedListener() {
            @Override
            public void onRechargeFinished(boolean success, int code, String msg) {
                results.add(new Object[]{success, code, msg});
            }
        });
        cashierPage = started(centre.activity);
        cashier = cashierPage.get();
    }

    @After
    public void tearDown() throws Exception {
        centre.stop();
    }

    private static ActivityController<CommonActivity> started(Activity from) throws Exception {
        OperateTestCentre.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(CommonActivity.class, shadowOf(from).getNextStartedActivity()).setup();
    }

    /** The channel chosen from the full list, then the pay button. */
    private void payWith(String name) throws Exception {
        FlowTagLayout tags = cashier.findViewById(ResourceUtil.getIdRes("m4399_ope_id_fl_channel"));
        tags.getChildAt(tags.getChildCount() - 1).performClick();
        cashierPage.pause().stop();
        ActivityController<CommonActivity> list = started(cashier);
        ListView channels = list.get().findViewById(ResourceUtil.getIdRes("channel_lv"));
        OperateTestCentre.waitFor(() -> channels.getAdapter() != null);
        shadowOf(channels).populateItems();
        for (int i = 0; i < channels.getChildCount(); i++) {
            TextView text = channels.getChildAt(i).findViewById(ResourceUtil.getIdRes("item_text"));
            if (name.contentEquals(text.getText())) {
                shadowOf(channels).performItemClick(i);
            }
        }
        assertTrue(list.get().isFinishing());
        cashierPage.restart().start();
        shadowOf(cashier).receiveResult(shadowOf(cashier).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        cashierPage.resume();
        cashier.findViewById(ResourceUtil.getIdRes("goto_pay")).performClick();
    }

    private Fragment page() {
        cashier.getSupportFragmentManager().executePendingTransactions();
        return cashier.getSupportFragmentManager().findFragmentById(ResourceUtil.getIdRes("frag_content"));
    }

    private void waitForResult() throws Exception {
        OperateTestCentre.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return !results.isEmpty();
        });
    }

    @Test
    public void theBankPageOfAPaidOrderEndsInSuccess() throws Exception {
        payWith("网银");
        OperateTestCentre.waitFor(() -> cashier.getSupportFragmentManager().findFragmentByTag("PayWebDialog") != null);
        DialogFragment dialog = (DialogFragment) cashier.getSupportFragmentManager().findFragmentByTag("PayWebDialog");
        WebView web = dialog.getDialog().findViewById(ResourceUtil.getIdRes("pay_webview"));
        String entry = shadowOf(web).getLastLoadedUrl();
        OperateServer.PayOrder order = centre.server.orders().get(0);
        assertEquals("68", order.payType);
        assertEquals("60", order.money);
        assertTrue(entry.contains("order=" + order.id));

        // the browser shows the bank's page; the user pays there and its form leads on
        String html = new OkHttpClient().newCall(new Request.Builder().url(entry).build()).execute().body().string();
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        assertTrue(action.find());
        centre.server.pay(order.id);
        String target = HttpUrl.parse(action.group(1)).newBuilder()
                .addQueryParameter("ac", "display").addQueryParameter("porder", order.id).build().toString();
        shadowOf(web).getWebViewClient().onPageStarted(web, target, null);
        waitForResult();
        assertEquals(true, results.get(0)[0]);
        assertEquals(9000, results.get(0)[1]);
        assertTrue(page() instanceof PaySuccessFragment);
    }

    @Test
    public void theBankPageOfAnUnpaidOrderEndsInTheResultPage() throws Exception {
        payWith("网银");
        OperateTestCentre.waitFor(() -> cashier.getSupportFragmentManager().findFragmentByTag("PayWebDialog") != null);
        DialogFragment dialog = (DialogFragment) cashier.getSupportFragmentManager().findFragmentByTag("PayWebDialog");
        WebView web = dialog.getDialog().findViewById(ResourceUtil.getIdRes("pay_webview"));
        String id = centre.server.orders().get(0).id;
        shadowOf(web).getWebViewClient().onPageStarted(web,
                centre.server.baseUrl() + "pay.example/sdk_pay_notify.php?ac=display&porder=" + id, null);
        waitForResult();
        assertEquals(false, results.get(0)[0]);
        assertEquals(0, results.get(0)[1]);
        assertTrue(page() instanceof PayResultFragment);
        assertEquals("支付失败", ((TextView) cashier.findViewById(ResourceUtil.getIdRes("pay_result_short"))).getText().toString());
        assertEquals(id, ((TextView) cashier.findViewById(ResourceUtil.getIdRes("pay_eorder"))).getText().toString());
    }

    @Test
    public void thePayAppsPaymentIsConfirmedByTheServer() throws Exception {
        com.alipay.sdk.app.d.payNext(true);
        payWith("支付宝");
        OperateTestCentre.waitFor(() -> page() instanceof SmsTimerFragment);
        OperateServer.PayOrder order = centre.server.orders().get(0);
        assertEquals("77", order.payType);
        assertTrue(com.alipay.sdk.app.d.lastOrderInfo().contains("out_trade_no=\"" + order.id + "\""));
        centre.server.pay(order.id);
        waitForResult();
        assertEquals(true, results.get(0)[0]);
        assertEquals(9000, results.get(0)[1]);
        assertTrue(page() instanceof PaySuccessFragment);
    }

    @Test
    public void anAppPaymentTheServerNeverConfirmsEndsCancelledAfterPolling() throws Exception {
        // QQ is installed and opens mqqapi: links
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.QQ");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("mqqapi");
        shadowOf(cashier.getPackageManager()).addActivityIfNotPresent(qq);
        shadowOf(cashier.getPackageManager()).addIntentFilterForActivity(qq, links);

        payWith("QQ钱包");
        OperateTestCentre.waitFor(() -> shadowOf(cashier).peekNextStartedActivity() != null);
        Intent launched = shadowOf(cashier).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", launched.getPackage());
        String id = centre.server.orders().get(0).id;
        assertEquals("mqqapi://forward/url?porder=" + id, launched.getDataString());
        // back from QQ without paying: the order is polled until the time is up
        OperateTestCentre.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return page() instanceof PayResultFragment;
        });
        assertTrue(centre.server.calls("/sdk_pay_notify.php").size() >= 5);
        assertEquals("已取消支付", ((TextView) cashier.findViewById(ResourceUtil.getIdRes("pay_result"))).getText().toString());
        // the result reaches the game when the page closes
        assertTrue(results.isEmpty());
        cashierPage.pause().stop().destroy();
        assertEquals(false, results.get(0)[0]);
        assertEquals(6001, results.get(0)[1]);
    }

    @Test
    public void anSmsPaymentIsSentAndConfirmed() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        payWith("短信");
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(ResourceUtil.getIdRes("alert_sure")).performClick();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        OperateTestCentre.waitFor(() -> sms.getLastSentTextMessageParams() != null);
        OperateServer.PayOrder order = centre.server.orders().get(0);
        assertEquals("10697" + "9", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("PAY " + order.id, sms.getLastSentTextMessageParams().getText());
        sms.getLastSentTextMessageParams().getSentIntent().send(cashier, Activity.RESULT_OK, null);
        OperateTestCentre.waitFor(() -> page() instanceof SmsTimerFragment);
        centre.server.pay(order.id);
        waitForResult();
        assertEquals(true, results.get(0)[0]);
        assertEquals(9000, results.get(0)[1]);
    }
}
