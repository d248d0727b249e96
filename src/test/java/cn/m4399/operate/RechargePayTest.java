/*
 * Runs the cashier against the test server one pay channel at a time: every test starts with
 * player01 logged in and a recharge of 60 open, picks a channel, plays the bank page, the pay app,
 * the SMS radio or the carrier, then has the server mark the order paid or leave it unpaid.
 * Listener answers collect in results as {success, code, msg}; here 9000 is paid, 6001 cancelled
 * and 9002 pending. page() reads the fragment in frag_content, webOf the web view of a pay dialog,
 * and submitted and submit act as a browser posting the bank's form. Orders read back from
 * centre.server.orders() show the type, money and card fields the cashier sent.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.coupon.pay.PaySuccessFragment;
import cn.m4399.operate.deprecated.CommonActivity;
import cn.m4399.operate.recharge.flowlayout.FlowTagLayout;
import cn.m4399.operate.recharge.model.PayIco;
import cn.m4399.operate.recharge.ui.fragment.other.PayResultFragment;
import cn.m4399.operate.recharge.ui.fragment.other.SmsTimerFragment;
import cn.m4399.operate.standin.OperateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
    /**
     * One entry per listener call; reopenCashier clears it so the new recharge's answer is at
     * index 0.
     */
    private final List<Object[]> results = new ArrayList<>();
    /**
     * Kept so a test can pause, stop and destroy the cashier, which is when some results first
     * reach the game.
     */
    private ActivityController<CommonActivity> cashierPage;
    private CommonActivity cashier;

    @Before
    public void setUp() throws Exception {
        centre = new OperateTestCentre();
        centre.server.addUser("player01", "secret1").idNumber = "110101198001010010";
        // the card takes no coupon
        centre.server.addGame(OperateTestCentre.GAME_KEY).getJSONObject("recharge_config")
                .getJSONObject("channels").getJSONObject("161").put("coupon_type", PayIco.TYPE_TWO);
        // The channel config is edited before initialised(); the card test later reads TYPE_TWO
        // back for channel 161 through ChannelConfigLoader.
        centre.initialised();
        centre.login("player01", "secret1");
        // Every test starts on a cashier for 60, the money the bank and history tests expect on
        // their orders.
        recharge(60);
    }

    /** OperateCenter.recharge as the game calls it; its cashier page, and its answers in results. */
    private void recharge(int amount) throws Exception {
        OperateCenter.getInstance().recharge(centre.activity, amount, "", "", new OperateCenter.OnRechargeFinishedListener() {
            @Override
            public void onRechargeFinished(boolean success, int code, String msg) {
                results.add(new Object[]{success, code, msg});
            }
        });
        // The activity the recharge call started from centre.activity, as a controller so its
        // lifecycle can be driven.
        cashierPage = OperateTestCentre.startedPage(centre.activity);
        cashier = cashierPage.get();
    }

    /** The cashier closed, a new recharge of this amount opens the next one. */
    private void reopenCashier(int amount) throws Exception {
        // Destroying the old page first lets its pending result arrive, and clear then drops it,
        // so results holds only the new recharge's answers.
        cashierPage.pause().stop().destroy();
        results.clear();
        recharge(amount);
    }

    /** An app that opens links of this scheme is installed. */
    private void install(String packageName, String scheme) {
        // Registers an activity with a VIEW filter for the scheme, so the package manager resolves
        // links of that scheme to packageName; the QQ test expects the started Intent to name that
        // package.
        ComponentName app = new ComponentName(packageName, packageName + ".Main");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme(scheme);
        shadowOf(cashier.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(cashier.getPackageManager()).addIntentFilterForActivity(app, links);
    }

    @After
    public void tearDown() throws Exception {
        centre.stop();
    }

    /** The channel chosen from the full list, then the pay button. */
    private void payWith(String name) throws Exception {
        OperateTestCentre.chooseChannel(cashierPage, name);
        cashier.findViewById(ResourceUtil.getIdRes("goto_pay")).performClick();
    }

    private Fragment page() {
        // Fragment commits are asynchronous; without running them, findFragmentById could still
        // return the previous page.
        cashier.getSupportFragmentManager().executePendingTransactions();
        return cashier.getSupportFragmentManager().findFragmentById(ResourceUtil.getIdRes("frag_content"));
    }

    private void waitForResult() throws Exception {
        OperateTestCentre.waitFor(() -> {
            // Each poll advances the main looper by 500 ms so delayed polls and timers run; merely
            // waiting would leave them queued.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return !results.isEmpty();
        });
    }

    @Test
    public void theBankPageOfAPaidOrderEndsInSuccess() throws Exception {
        payWith("网银");
        WebView web = webOf("PayWebDialog");
        String entry = shadowOf(web).getLastLoadedUrl();
        OperateServer.PayOrder order = centre.server.orders().get(0);
        // Type 68 and money 60 are what the bank channel and this recharge of 60 put on the order.
        assertEquals("68", order.payType);
        assertEquals("60", order.money);
        assertTrue(entry.contains("order=" + order.id));

        // the browser shows the bank's page; the user pays there and its form leads on
        centre.server.pay(order.id);
        // Paid before the form is posted, so the page the form leads to finds the order paid.
        shadowOf(web).getWebViewClient().onPageStarted(web, submitted(entry), null);
        waitForResult();
        assertEquals(true, results.get(0)[0]);
        assertEquals(9000, results.get(0)[1]);
        assertTrue(page() instanceof PaySuccessFragment);
    }

    @Test
    public void theBankPageOfAnUnpaidOrderEndsInTheResultPage() throws Exception {
        payWith("网银");
        WebView web = webOf("PayWebDialog");
        String id = centre.server.orders().get(0).id;
        // Going to the display notify page without paying gives false with code 0 and a failure
        // page naming the order id.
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
        // The order info passed to the SDK carries the order id as out_trade_no.
        assertTrue(com.alipay.sdk.app.d.lastOrderInfo().contains("out_trade_no=\"" + order.id + "\""));
        centre.server.pay(order.id);
        waitForResult();
        assertEquals(true, results.get(0)[0]);
        assertEquals(9000, results.get(0)[1]);
        assertTrue(page() instanceof PaySuccessFragment);
    }

    @Test
    public void anAppPaymentTheServerNeverConfirmsEndsCancelledAfterPolling() throws Exception {
        install("com.tencent.mobileqq", "mqqapi");

        payWith("QQ钱包");
        // peek leaves the Intent queued, so getNextStartedActivity below still returns it.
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
        // At least five notify checks ran before the cashier gave up, with 500 ms of looper time
        // advanced per poll.
        assertTrue(centre.server.calls("/sdk_pay_notify.php").size() >= 5);
        assertEquals("已取消支付", ((TextView) cashier.findViewById(ResourceUtil.getIdRes("pay_result"))).getText().toString());
        // the result reaches the game when the page closes
        assertTrue(results.isEmpty());
        // Only destroying the cashier delivers the cancel, false with 6001.
        cashierPage.pause().stop().destroy();
        assertEquals(false, results.get(0)[0]);
        assertEquals(6001, results.get(0)[1]);
    }

    @Test
    public void anSmsPaymentIsSentAndConfirmed() throws Exception {
        OperateServer.PayOrder order = smsSent();
        assertEquals("10697" + "9", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        // The body is PAY and the order id, the same suffix smsSent waits for.
        assertEquals("PAY " + order.id, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        // The cashier moves to its waiting page only after the radio reports the SMS sent.
        sent(Activity.RESULT_OK);
        OperateTestCentre.waitFor(() -> page() instanceof SmsTimerFragment);
        centre.server.pay(order.id);
        waitForResult();
        assertEquals(true, results.get(0)[0]);
        assertEquals(9000, results.get(0)[1]);
    }

    /** The page's form as a browser submits it: its action with its fields. */
    private static String submitted(String page) throws Exception {
        String html = new OkHttpClient().newCall(new Request.Builder().url(page).build()).execute().body().string();
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        // A page without a form action fails the test here.
        assertTrue(action.find());
        HttpUrl.Builder target = HttpUrl.parse(action.group(1)).newBuilder();
        Matcher field = Pattern.compile("name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(html);
        while (field.find()) {
            target.addQueryParameter(field.group(1), field.group(2));
        }
        return target.build().toString();
    }

    /** The browser submits the page the web view loaded. */
    private static void submit(WebView web) throws Exception {
        shadowOf(web).getWebViewClient().onPageStarted(web, submitted(shadowOf(web).getLastLoadedUrl()), null);
    }

    private WebView webOf(String tag) throws Exception {
        // The pay dialog is added as a fragment after the pay click, so its tag is waited for
        // before its web view is read.
        OperateTestCentre.waitFor(() -> cashier.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) cashier.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog.getDialog().findViewById(ResourceUtil.getIdRes("pay_webview"));
    }

    /**
     * Sets the text of the view with that id name directly; no key events are sent.
     */
    private void type(String field, String text) {
        ((TextView) cashier.findViewById(ResourceUtil.getIdRes(field))).setText(text);
    }

    /** The radio reports the SMS sent (as its sent intent does). */
    @Test
    public void anSmsThatFindsNoServiceEndsThePayment() throws Exception {
        // A no-service report from the radio ends the payment with false and keeps the cashier off
        // its waiting page.
        smsSent();
        sent(SmsManager.RESULT_ERROR_NO_SERVICE);
        waitForResult();
        assertEquals(false, results.get(0)[0]);
        assertFalse(page() instanceof SmsTimerFragment);
    }

    /** The cashier sends the SMS of a new order. */
    private OperateServer.PayOrder smsSent() throws Exception {
        // SEND_SMS is granted before the channel is chosen.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // the device's SMS manager outlives a test; an earlier order's SMS may carry the same id
        sms.clearLastSentTextMessageParams();
        payWith("短信");
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The SMS channel asks for confirmation first; alert_sure accepts it.
        confirm.findViewById(ResourceUtil.getIdRes("alert_sure")).performClick();
        // Ties the SMS to this order: the last text sent must end with the id of the server's
        // first order.
        OperateTestCentre.waitFor(() -> !centre.server.orders().isEmpty() && sms.getLastSentTextMessageParams() != null
                && sms.getLastSentTextMessageParams().getText().endsWith(centre.server.orders().get(0).id));
        return centre.server.orders().get(0);
    }

    /** The system's report on the SMS sent. */
    private void sent(int resultCode) {
        // The broadcast's initial result code is resultCode, so a receiver for SENT_SMS_ACTION
        // reads it with getResultCode as it would from the radio: Activity.RESULT_OK (-1) for
        // sent, an error code otherwise.
        cashier.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, resultCode, null, null);
    }

    private void paidAfterPolling() throws Exception {
        OperateTestCentre.waitFor(() -> page() instanceof SmsTimerFragment);
        // The server is told the order is paid only once the waiting page is up, so the
        // confirmation has to arrive through that page's polling.
        centre.server.pay(centre.server.orders().get(0).id);
        waitForResult();
        assertEquals(true, results.get(0)[0]);
        assertEquals(9000, results.get(0)[1]);
    }

    @Test
    public void theWechatPageOpensWechatAndTheServerConfirms() throws Exception {
        PackageInfo mm = new PackageInfo();
        mm.packageName = "com.tencent.mm";
        mm.applicationInfo = new ApplicationInfo();
        mm.applicationInfo.packageName = mm.packageName;
        // The PackageInfo makes the app count as installed; install below adds its handler for
        // weixin links.
        shadowOf(cashier.getPackageManager()).installPackage(mm);
        install("com.tencent.mm", "weixin");
        FlowTagLayout tags = cashier.findViewById(ResourceUtil.getIdRes("m4399_ope_id_fl_channel"));
        // The first channel tag is pressed directly rather than picked from the full list.
        tags.getChildAt(0).performClick();
        cashier.findViewById(ResourceUtil.getIdRes("goto_pay")).performClick();
        WebView web = webOf("GlassPayWebDialog");
        String html = new OkHttpClient().newCall(new Request.Builder().url(shadowOf(web).getLastLoadedUrl()).build()).execute().body().string();
        Matcher link = Pattern.compile("href=\"(weixin:[^\"]+)\"").matcher(html);
        assertTrue(link.find());
        // A web view cannot load a weixin: link and reports -10,
        // WebViewClient.ERROR_UNSUPPORTED_SCHEME; the next line expects the cashier to answer by
        // starting an activity for that link.
        shadowOf(web).getWebViewClient().onReceivedError(web, -10, "net::ERR_UNKNOWN_URL_SCHEME", link.group(1));
        assertEquals(link.group(1), shadowOf(cashier).getNextStartedActivity().getDataString());
        // Pause and resume act as leaving for the app and coming back, after which the order is
        // polled.
        cashierPage.pause().resume();
        paidAfterPolling();
    }

    @Test
    public void aPhoneBillWaitsForTheCarriersSmsAndIsConfirmed() throws Exception {
        reopenCashier(50);
        payWith("话费");
        WebView web = webOf("PayWebDialog");
        // The form is posted while the order is still unpaid; the payment is confirmed only
        // through polling.
        submit(web);
        paidAfterPolling();
    }

    @Test
    public void aCardOfTheRightLengthsIsPaidOnTheCardPage() throws Exception {
        // an order of 128: the channels that take at most 100 are marked and ignore a tap
        reopenCashier(128);
        ListView channels = OperateTestCentre.channelList(cashierPage);
        List<String> marked = new ArrayList<>();
        for (int i = 0; i < channels.getChildCount(); i++) {
            TextView label = channels.getChildAt(i).findViewById(ResourceUtil.getIdRes("item_label"));
            // Only rows whose label is visible and reads 不支持该金额 are collected, in list order, and
            // each is tapped; a marked row must not open its channel.
            if (label.getVisibility() == View.VISIBLE && "不支持该金额".contentEquals(label.getText())) {
                marked.add(((TextView) channels.getChildAt(i).findViewById(ResourceUtil.getIdRes("item_text"))).getText().toString());
                shadowOf(channels).performItemClick(i);
            }
        }
        assertEquals(List.of("话费", "联通短信", "电信短信", "移动话费", "骏卡", "盛付通卡", "一卡通"), marked);
        OperateTestCentre.chooseChannel(cashierPage, channels, "微信");
        // the next order, of 30, takes the card again, with the card's own coupon type
        reopenCashier(30);
        payWith("骏卡");
        // Channel 161 still has the TYPE_TWO coupon type set in setUp.
        assertEquals(PayIco.TYPE_TWO, ChannelConfigLoader.getChannel(161).getType());
        OperateTestCentre.waitFor(() -> page() instanceof cn.m4399.operate.recharge.ui.fragment.concrete.MultiCardMissFragment);
        // a serial of another length is refused before any order
        type("serial", "1234567890123456");
        type("passwd", "987654321098765432");
        cashier.findViewById(ResourceUtil.getIdRes("goto_pay")).performClick();
        // The pay click asks for confirmation; btn_dialog_right accepts it.
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getIdRes("btn_dialog_right")).performClick();
        assertTrue(centre.server.orders().isEmpty());
        // Seventeen digits is accepted; with the 18-digit password they reach the server as the
        // order's card and cardPassword.
        type("serial", "12345678901234567");
        type("passwd", "987654321098765432");
        cashier.findViewById(ResourceUtil.getIdRes("goto_pay")).performClick();
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getIdRes("btn_dialog_right")).performClick();
        WebView web = webOf("PayWebDialog");
        OperateServer.PayOrder order = centre.server.orders().get(0);
        assertEquals("161", order.payType);
        assertEquals("30", order.money);
        assertEquals("12345678901234567", order.card);
        assertEquals("987654321098765432", order.cardPassword);
        // Paid before the form is posted, as on the bank page.
        centre.server.pay(order.id);
        submit(web);
        waitForResult();
        assertEquals(9000, results.get(0)[1]);
    }

    @Test
    public void aOneCardPaymentOpensItsPage() throws Exception {
        payWith("一卡通");
        // The one-card page takes a 16-digit serial and a 10-digit password, and the pay click
        // opens the pay dialog with no confirmation.
        OperateTestCentre.waitFor(() -> page() instanceof cn.m4399.operate.recharge.ui.fragment.concrete.SingleCardMissFragment);
        type("serial", "1234567890123456");
        type("passwd", "9876543210");
        cashier.findViewById(ResourceUtil.getIdRes("goto_pay")).performClick();
        WebView web = webOf("PayWebDialog");
        centre.server.pay(centre.server.orders().get(0).id);
        submit(web);
        waitForResult();
        assertEquals(9000, results.get(0)[1]);
    }

    @Test
    public void theSmsCodeTheCarrierSentConfirmsTheOrder() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        payWith("联通短信");
        OperateTestCentre.waitFor(() -> page() instanceof cn.m4399.operate.recharge.ui.fragment.concrete.confirm.WoCfmFragment);
        type("edt_tel", "13800000000");
        cashier.findViewById(ResourceUtil.getIdRes("btn_get_captcha")).performClick();
        // the carrier has sent the code once the page has the order (it then locks the phone)
        OperateTestCentre.waitFor(() -> !cashier.findViewById(ResourceUtil.getIdRes("btn_get_captcha")).isEnabled());
        // The code the server recorded for this phone.
        type("edt_captcha", centre.server.smsCode("13800000000"));
        cashier.findViewById(ResourceUtil.getIdRes("goto_pay")).performClick();
        waitForResult();
        assertEquals(9000, results.get(0)[1]);
    }

    @Test
    public void anSmsPaymentForTheGivenPhone() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        payWith("电信短信");
        Dialog phone = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) phone.findViewById(ResourceUtil.getIdRes("edt_tel"))).setText("13800000000");
        phone.findViewById(ResourceUtil.getIdRes("alert_sure")).performClick();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        OperateTestCentre.waitFor(() -> !centre.server.orders().isEmpty() && sms.getLastSentTextMessageParams() != null
                && sms.getLastSentTextMessageParams().getText().endsWith(centre.server.orders().get(0).id));
        sent(Activity.RESULT_OK);
        paidAfterPolling();
    }

    @Test
    public void theCarrierBillingSdkPaysAndTheServerConfirms() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        // Set before the channel is chosen.
        com.arcsoft.hpay100.HPaySdkAPI.payNext(true);
        payWith("移动话费");
        paidAfterPolling();
    }

    /** Help, then its "my orders": the rows' money and state once the history has loaded. */
    private List<String> history() throws Exception {
        // The same title button opens help from the cashier and the history from help.
        cashier.findViewById(ResourceUtil.getIdRes("sdk_title_right")).performClick();
        OperateTestCentre.waitFor(() -> page() instanceof cn.m4399.operate.recharge.ui.fragment.other.HelpFragment);
        cashier.findViewById(ResourceUtil.getIdRes("sdk_title_right")).performClick();
        // The history counts as loaded once its progress bar is GONE.
        OperateTestCentre.waitFor(() -> page() instanceof cn.m4399.operate.recharge.ui.fragment.other.HistoryRecordFragment
                && cashier.findViewById(ResourceUtil.getIdRes("smooth_progressbar")).getVisibility() == android.view.View.GONE);
        List<String> rows = new ArrayList<>();
        ListView list = cashier.findViewById(ResourceUtil.getIdRes("lv_order_list"));
        // With no adapter there are no rows, and the list stays empty.
        if (list.getAdapter() != null) {
            // Robolectric lays nothing out, so the rows are created as child views here before
            // they are read.
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getChildCount(); i++) {
                // Each row reads as money and state, for example "60 成功".
                rows.add(((TextView) list.getChildAt(i).findViewById(ResourceUtil.getIdRes("tv_record_pmoney"))).getText() + " "
                        + ((TextView) list.getChildAt(i).findViewById(ResourceUtil.getIdRes("tv_record_pstate"))).getText());
            }
        }
        return rows;
    }

    private void bankPage(boolean paid) throws Exception {
        payWith("网银");
        WebView web = webOf("PayWebDialog");
        List<OperateServer.PayOrder> orders = centre.server.orders();
        if (paid) {
            // The newest order is the last one in orders(), since an earlier bankPage call in the
            // same test leaves its own.
            centre.server.pay(orders.get(orders.size() - 1).id);
        }
        submit(web);
        waitForResult();
    }

    @Test
    public void theHistoryListsAPaidAndAFailedOrder() throws Exception {
        bankPage(true);
        reopenCashier(60);
        bankPage(false);
        reopenCashier(60);
        // Newest first: the second, unpaid order heads the list above the paid first one.
        assertEquals(List.of("60 失败", "60 成功"), history());
        // a long press copies the whole order id
        ListView list = cashier.findViewById(ResourceUtil.getIdRes("lv_order_list"));
        // A long press on row 0 opens a dialog whose btn_paste copies the id; it must equal
        // orders().get(1), the order in that row.
        list.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getIdRes("btn_paste")).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) cashier.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(centre.server.orders().get(1).id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aPendingOrderIsInquiredWhenTheHistoryOpens() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        com.arcsoft.hpay100.HPaySdkAPI.payNext(true);
        payWith("移动话费");
        // the carrier said paid, the server had not confirmed it when the time ran out
        waitForResult();
        assertEquals(9002, results.get(0)[1]);
        reopenCashier(60);
        // The order is still pending on the server.
        assertEquals(List.of("60 处理中"), history());
        centre.server.pay(centre.server.orders().get(0).id);
        // After the server confirms, reopening the history shows success, so opening it inquires
        // about pending orders.
        reopenCashier(60);
        assertEquals(List.of("60 成功"), history());
    }

    @Test
    public void anEmptyHistorySaysSo() throws Exception {
        assertTrue(history().isEmpty());
        // isShown also requires every ancestor to be visible, so the empty notice must actually be
        // on screen.
        assertTrue(cashier.findViewById(ResourceUtil.getIdRes("tv_no_record")).isShown());
    }
}
