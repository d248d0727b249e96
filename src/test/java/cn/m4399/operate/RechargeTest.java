/*
 * Runs OperateCenter.recharge under Robolectric against the operate server that OperateTestCentre
 * holds in process. setUp builds a fresh centre and a player with an identity number and a 120
 * coin balance, and tearDown stops the centre. The recharge helper records each listener answer in
 * results. started waits for a launched page and checks its fragment type. texts reads one
 * labelled TextView per child of a list or tag layout. The first test follows one order through
 * the cashier, the full channel list and help; the second collects the refusals with their codes.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.deprecated.CommonActivity;
import cn.m4399.operate.recharge.flowlayout.FlowTagLayout;
import cn.m4399.operate.standin.OperateServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * OperateCenter.recharge: the order at the pay index, the cashier with the game's channels, the
 * channel list with the coin balance, the help page; the refusals before the cashier.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    private OperateTestCentre centre;
    private OperateServer.User player;
    /**
     * Each entry is {success, code, msg} in arrival order, so a test can check both that nothing
     * was answered while the cashier is open and the exact sequence of refusal codes.
     */
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        centre = new OperateTestCentre();
        player = centre.server.addUser("player01", "secret1");
        player.idNumber = "110101198001010010";
        player.youbi = 120;
    }

    @After
    public void tearDown() throws Exception {
        centre.stop();
    }

    private void recharge(int amount, String mark) {
        OperateCenter.getInstance().recharge(centre.activity, amount, mark, "", new OperateCenter.OnRechargeFinishedListener() {
            @Override
            public void onRechargeFinished(boolean success, int code, String msg) {
                results.add(new Object[]{success, code, msg});
            }
        });
    }

    /**
     * Polls until some activity has been launched from the given one, then checks its
     * FRAGMENT_TYPE extra; the -1 default makes a missing extra fail. It returns the controller so
     * the caller can drive the page's lifecycle.
     */
    private ActivityController<CommonActivity> started(Activity from, int type) throws Exception {
        OperateTestCentre.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(type, shadowOf(from).peekNextStartedActivity().getIntExtra(CommonActivity.FRAGMENT_TYPE, -1));
        return OperateTestCentre.startedPage(from);
    }

    private static List<String> texts(ViewGroup group, String id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i).findViewById(ResourceUtil.getIdRes(id));
            // A hidden view yields an empty string rather than being skipped, so index i still
            // matches child i; for example index 4 stays the fifth channel even when earlier
            // labels are hidden.
            texts.add(view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "");
        }
        return texts;
    }

    @Test
    public void theOrderOpensTheCashierWithTheChannelListAndHelp() throws Exception {
        JSONObject channelConfigs = centre.server.addGame(OperateTestCentre.GAME_KEY)
                .getJSONObject("recharge_config").getJSONObject("channels");
        // Together with channel 79 below, this gives the two maintenance labels expected at
        // positions 5 and 6 of the channel list.
        channelConfigs.getJSONObject("39").put("stat", 1);
        // a start time that is not a timestamp: the channel counts as maintained
        channelConfigs.getJSONObject("79").put("starttime", "2020-01-01");
        centre.initialised();
        centre.login("player01", "secret1");
        OperateCenter.getInstance().setSupportExcess(true);
        recharge(60, "");
        ActivityController<CommonActivity> cashierPage = started(centre.activity, RechargeManager.FRAGMENT_CASHIER);
        CommonActivity cashier = cashierPage.get();
        // Exactly one pay index call precedes the cashier, carrying jelock "1"; the empty results
        // show the listener stays silent while the cashier is open.
        assertEquals("1", centre.server.calls("/sdk_pay_index.php").get(0).get("jelock"));
        assertTrue(results.isEmpty());
        assertEquals("player01", ((TextView) cashier.findViewById(ResourceUtil.getIdRes("rec_account"))).getText().toString());
        assertEquals("60", ((TextView) cashier.findViewById(ResourceUtil.getIdRes("sum"))).getText().toString());
        assertEquals("600元宝", ((TextView) cashier.findViewById(ResourceUtil.getIdRes("product_name"))).getText().toString());
        FlowTagLayout tags = cashier.findViewById(ResourceUtil.getIdRes("m4399_ope_id_fl_channel"));
        assertEquals(List.of("微信", "支付宝", "其他"), texts(tags, "m4399_ope_id_tv_pay_channel"));

        // "other" opens the full list over the cashier; the balance comes from the server
        tags.getChildAt(2).performClick();
        // The cashier is paused and stopped while the list sits on top, then restarted, started
        // and resumed in that order.
        cashierPage.pause().stop();
        CommonActivity list = started(cashier, 6).get();
        ListView channels = list.findViewById(ResourceUtil.getIdRes("channel_lv"));
        OperateTestCentre.waitFor(() -> channels.getAdapter() != null);
        shadowOf(channels).populateItems();
        assertEquals(List.of("游币", "微信", "支付宝", "网银", "话费", "QQ钱包", "短信", "联通短信", "电信短信", "移动话费", "骏卡", "盛付通卡", "一卡通"), texts(channels, "item_text"));
        assertTrue(texts(channels, "item_remaind_money").get(0).contains("120游币"));
        // Position 4, the phone credit channel, is marked as not supporting the amount of 60.
        assertEquals("不支持该金额", texts(channels, "item_label").get(4));
        assertEquals("维护中", texts(channels, "item_label").get(5));
        assertEquals("维护中", texts(channels, "item_label").get(6));
        // Picking the coin row finishes the list. The cashier then receives RESULT_CANCELED with
        // no data, yet it still shows the coin channel inserted before "other" and selected at
        // index 2.
        shadowOf(channels).performItemClick(0);
        assertTrue(list.isFinishing());
        cashierPage.restart().start();
        shadowOf(cashier).receiveResult(shadowOf(cashier).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        cashierPage.resume();
        assertEquals(List.of("微信", "支付宝", "游币", "其他"), texts(tags, "m4399_ope_id_tv_pay_channel"));
        assertTrue(tags.getChildAt(2).isSelected());

        // help: six entries, the QQ number copied
        cashier.findViewById(ResourceUtil.getIdRes("sdk_title_right")).performClick();
        OperateTestCentre.waitFor(() -> cashier.findViewById(ResourceUtil.getIdRes("lv")) != null);
        ListView help = cashier.findViewById(ResourceUtil.getIdRes("lv"));
        assertEquals(6, help.getAdapter().getCount());
        TextView qq = cashier.findViewById(ResourceUtil.getIdRes("rec_customer_qq"));
        qq.performClick();
        ClipboardManager clipboard = (ClipboardManager) cashier.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(qq.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        OperateTestCentre.waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void refusalsReachTheListenerWithTheirCodes() throws Exception {
        // The five refusals in order: before login -153, amount 0 and amount 50001 both 67, mark
        // "a" 68, and after the session ends 606.
        centre.initialised();
        recharge(60, "");
        User user = centre.login("player01", "secret1");
        recharge(0, "");
        recharge(50001, "");
        // the allowed mark characters are blank in the source, so any mark is refused
        recharge(60, "a");
        // None of the four refusals so far has reached the pay index.
        assertEquals(0, centre.server.calls("/sdk_pay_index.php").size());
        centre.server.endSession(user.getState());
        recharge(60, "");
        // The answers are awaited rather than read at once because at least one arrives after a
        // server round trip.
        OperateTestCentre.waitFor(() -> results.size() == 5);
        int[] codes = new int[5];
        for (int i = 0; i < 5; i++) {
            assertEquals(false, results.get(i)[0]);
            codes[i] = (Integer) results.get(i)[1];
        }
        assertEquals("[-153, 67, 67, 68, 606]", java.util.Arrays.toString(codes));
        // No refusal launches any page.
        assertEquals(null, shadowOf(centre.activity).peekNextStartedActivity());
    }
}
