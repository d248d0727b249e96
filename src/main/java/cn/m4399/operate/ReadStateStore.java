/*
 * Keeps per-account UI flags and counters in StorageHelper, each keyed by a fixed prefix plus the
 * current login uid, with a message id or the day added for some. Most check methods read and
 * update in the same call, so calling one also consumes it and a second call can return a
 * different answer. Every key builder reads the current login result from OperateContext, so a
 * login result must exist before any method here is used.
 */
package cn.m4399.operate;

import java.util.Calendar;

// 通知悬浮球的显示样式
// 控制悬浮球是否可点击
// 记录消息提示状态
public class ReadStateStore {
    //==== 提示消息点击状态
    private static final String promptNoticeKeyPrefix = "key_has_prompt_notice";
    // 新消息点击状态
    private static final String newMsgKeyPrefix = "key_has_click_new_msg";
    //=== 悬浮球刚创建的点击状态
    private static final String firstCreateBallKeyPrefix = "key_first_create_ball";
    // 悬浮球被点击过
    private static final String clickedBallKeyPrefix = "key_has_clicked_ball";
    // 被点击过的 VIP 悬浮球
    private static final String clickedBallVipKeyPrefix = "key_has_clicked_ball_vip";
    // 防沉迷首次弹窗
    private static final String firstClockPromptKeyPrefix = "key_first_clock_prompt";

    // 当前用户点击过悬浮球，键值
    private String clickedBallKey() {
        // For uid 42 the key is "key_has_clicked_ball_42", so each account gets its own flag.
        return clickedBallKeyPrefix + "_" + session().getLoginResult().uid;
    }

    // 当前 VIP 用户点击过悬浮球，键值
    private String clickedBallVipKey() {
        return clickedBallVipKeyPrefix + "_" + session().getLoginResult().uid;
    }

    // 当前用户点击过新消息，键值
    private String newMsgKey() {
        return newMsgKeyPrefix + "_" + session().getLoginResult().uid;
    }

    // 防沉迷首次弹窗，键值
    private String firstClockPromptKey() {
        return firstClockPromptKeyPrefix + "_" + session().getLoginResult().uid;
    }

    /**
     * 当前帐号第一次点击防沉迷提示弹窗
     *
     * @return boolean，当前是否是第一次点击
     */
    boolean checkFirstClockPrompt(boolean used) {
        // 此键值用来设置防沉迷首次打开提示只提示一次。此处对其进行读取和更新。
        boolean first = StorageHelper.getBoolean(firstClockPromptKey(), true);
        // The flag is cleared only when used is true, so a caller passing false can check
        // repeatedly and keep getting true.
        if (first && used) {
            StorageHelper.putBoolean(firstClockPromptKey(), false);
        }

        return first;
    }

    /**
     * 获取消息提示状态，未提示过时标记为已提示
     *
     * @param msgId 消息的 ID，用于区分不同消息
     * @return {@code true} 此消息已提示过；{@code false} 首次提示
     */
    boolean consumePromptNotice(String msgId) {
        // The default false means an unseen message returns false and is marked at once, so the
        // next call with the same msgId returns true.
        boolean consumed = StorageHelper.getBoolean(promptNoticeKey(msgId), false);
        if (!consumed) {
            StorageHelper.putBoolean(promptNoticeKey(msgId), true);
        }
        return consumed;
    }

    private String promptNoticeKey(String msgId) {
        // Including both uid and msgId tracks each message separately per account.
        return promptNoticeKeyPrefix + "_" + session().getLoginResult().uid + "_" + msgId;

    }

    /**
     * 在创建球的时候判断是否是第一次创建球状态
     *
     * @return boolean 是或不是
     */
    boolean consumeFirstCreateBall() {
        // The default true makes the first call for a uid return true and flip the flag, and every
        // later call return false.
        boolean ball = StorageHelper.getBoolean(firstCreateBallKey(), true);
        if (ball) {
            StorageHelper.putBoolean(firstCreateBallKey(), false);
        }

        return ball;
    }

    private String firstCreateBallKey() {
        return firstCreateBallKeyPrefix + "_" + session().getLoginResult().uid;
    }

    /**
     * 获取当前帐号是否达到了每日提示次数上限。每天可提示 3 次
     *
     * @return {@code true} 当前帐号的提示次数已达到上限；{@code false} 未达到上限
     */
    boolean checkDailyPromptLimit() {
        boolean limited = false;

        Calendar now = Calendar.getInstance();
        // A new key each day resets the count; Calendar.MONTH is zero-based, so January shows as 0
        // in the key.
        String key = now.get(Calendar.YEAR) + "-" + now.get(Calendar.MONTH) + "-" +
                now.get(Calendar.DAY_OF_MONTH) + "-" + session().getLoginResult().uid;
        int todayTimes = StorageHelper.getInt(key, 0); // 当天被提示的次数
        // Counts 0, 1 and 2 pass and are incremented: the third call stores 3 and returns false,
        // and the fourth call that day sees 3 and returns true without incrementing.
        if (todayTimes < 3) {
            StorageHelper.putInt(key, todayTimes + 1);
        } else {
            limited = true;
        }

        return limited;
    }

    /**
     * 获取悬浮球的可点状态
     *
     * @return {@code true} 未被点过；{@code false} 已被点过
     */
    boolean isBallUnclicked() {
        // vipLevel 0 reads the normal flag; any other level reads the VIP flag, so becoming VIP
        // makes the ball clickable again until the VIP flag is set.
        return !(session().getLoginResult().vipLevel == 0 ? StorageHelper.getBoolean(clickedBallKey(), false) :
                StorageHelper.getBoolean(clickedBallVipKey(), false));
    }

    /**
     * 当前为 VIP 且 VIP 悬浮球尚未被点击过
     *
     * @return {@code true} VIP 登录
     */
    boolean isVipBallPending() {
        return session().getLoginResult().vipLevel != 0 && !StorageHelper.getBoolean(clickedBallVipKey(), false);
    }

    /**
     * 标记悬浮球被点击过
     */
    void markBallClicked() {
        StorageHelper.putBoolean(clickedBallKey(), true);
        // The normal flag is always set, while the VIP flag is set only for a VIP account that has
        // not clicked yet, after which isVipBallPending returns false.
        boolean vipHinting = session().getLoginResult().vipLevel != 0 && !StorageHelper
                .getBoolean(clickedBallVipKey(), false);
        if (vipHinting) {
            StorageHelper.putBoolean(clickedBallVipKey(), true);
        }
    }

    /**
     * 保存最新的消息 ID。
     */
    void saveNewMsg(String newMsgId) {
        StorageHelper.putString(newMsgKey(), newMsgId);
    }

    /**
     * 当前的消息 ID 与本地比较判断是否已点击过此新消息
     *
     * @param newMsgId 最新的非空消息 ID
     */
    public boolean isNewMsgMatch(String newMsgId) {
        // Calling equals on the argument requires a non-null id; when nothing is saved yet, the
        // stored default null makes this return false.
        return newMsgId.equals(StorageHelper.getString(newMsgKey(), null));
    }

    private OperateContext session() {
        return OperateContext.getInstance();
    }
}
