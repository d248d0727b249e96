/*
 * Drives the floating assistant window for the logged-in account. update() creates the window when
 * a UserAccount with a uid arrives and releases it when the uid is empty. Integer updates go to
 * the window's status. Creating the window starts a chain of asynchronous checks: red dots and
 * coupons, then, once the coupon request completes, complaint progress, then, once that completes,
 * the box notice. Each callback checks popView again, because the window may have been released
 * while a request was pending. The locked flag keeps showNextPrompt silent while the user center
 * was opened from outside.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.m4399.operate.coupon.CouponListDialog;
import cn.m4399.operate.extension.index.AlUserCenterHtmlDialog;
import cn.m4399.operate.extension.index.UserCenterDialog;
import cn.m4399.operate.support.network.HttpResponse2;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class PopWindowController implements PopupConfig.PopListener, Observer {
    /**
     * Null while no account is logged in, when the assist feature is disabled, or after release.
     * Callbacks and public prompt methods return early on null.
     */
    private PopupPresenter popView;
    // 标志优惠券是否查询过了
    private boolean couponChecked = false;
    // 是否加载过举报列表
    private boolean complaintShown = false;
    // 用户中心是否由外部直接打开，打开期间不再弹出提示
    private boolean locked = false;

    /**
     * Only the given Observable is registered here. createPopWindow and release add and remove
     * this controller on OperateContext's report center.
     */
    public PopWindowController(Observable reportCenter) {
        reportCenter.addObserver(this);
    }

    // 检查游戏内是否有需要查看的举报进度
    private void checkComplaintStatus() {
        new ServerApi().requestComplaintInfo(new ResultCallback<RedDotResponse>() {
            @Override
            public void onComplete(ApiResult<RedDotResponse> result) {
                // 请求完成看游戏内是否有盒子通告消息需要提示
                checkNotice();
                if (popView == null || !result.isSuccess()) {
                    return;
                }
                // This id is the latest complaint message. It is saved only after the complaint
                // list opens successfully, so the prompt returns on later checks until the user
                // views it.
                final String id = result.getData().getJson().optString("id");
                // 检查是否有新用户反馈的问题
                if (!complaintShown && !new ReadStateStore().isNewMsgMatch(id)) {
                    popView.showMessageWith(new PopupConfig.MessageBuilder()
                            .content(ResourceUtil.getStringValue(ResourceUtil
                                    .getStringRes("m4399_ope_pop_msg_prompt")))
                            .clickable(true).sticky(true).build(), new PopupConfig.FloatAction() {
                        @Override
                        public void onAction() {
                            // Event 3 is the complaint prompt click. Event 4 is the notice click
                            // and event 5 is opening the user center.
                            ClickEventReporter.reportClickEvent(3);
                            showComplaintList(id);
                        }
                    });
                    popView.setCancelable(true);
                    complaintShown = true;
                } else if (new ReadStateStore().isVipBallPending()) {
                    popView.setCancelable(true);
                }
            }
        });
    }

    private OperateContext getState() {
        return OperateContext.getInstance();
    }

    /**
     * Opened from outside: while locked is true, showNextPrompt() shows no prompts. A normal pop
     * click clears the lock.
     */
    public void lockAndShowUserCenter() {
        locked = true;
        showUserCenter();
    }

    // 显示用户中心
    private void showUserCenter() {
        ClickEventReporter.reportClickEvent(5);
        if (popView != null) {
            popView.setCancelable(false);
        }
        new UserCenterDialog(OperateContext.getInstance().getActivity(),
                OperateContext.getInstance().getAccountInfo().userCenterUrl).show();
    }

    /**
     * popView must be non-null here; the same holds for pause and resume. Call these only while a
     * window exists.
     */
    public Map<String, Integer> getCounters() {
        return popView.getPositionMap();
    }

    public void pause() {
        popView.hideViews();
    }

    public void resume() {
        popView.showViews();
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof UserAccount) {
            // A non-empty uid means a login or account switch. Both flags are cleared so the new
            // account's coupons and complaints are checked again.
            if (TextUtil.isNotEmpty(((UserAccount) arg).uid)) {
                createPopWindow();
                // 请求新账号的数据
                couponChecked = false;
                complaintShown = false;
            } else {
                // An empty uid is treated as a logout.
                release();
            }
        } else if (arg instanceof Integer) {
            // 显示需要的操作
            if (popView != null) {
                popView.setStatus((Integer) arg);
            }
        }
    }

    private void release() {
        if (popView == null) {
            return;
        }
        // 否则没登陆，关闭浮窗
        OperateContext.getInstance().getReportCenter().deleteObserver(this);
        popView.dismiss();
        // Clears the pop listener that createPopWindow registered.
        popView.showPopup((PopupConfig.PopListener) null);
        popView = null;
    }

    // 查询是否有优惠券，异步查询，在checkNotifications发起
    private void checkCoupon() {
        OperateContext.getInstance().getCouponManager().requestDelays(new ResultCallback<HttpResponse2>() {
            @Override
            public void onComplete(ApiResult<HttpResponse2> result) {
                // Only code 200 in the JSON leads to a prompt. getData() is used without a null
                // check, so the coupon manager must always supply response data.
                if (result.getData().getJson() != null
                        && result.getData().getJson().optInt("code", 0) == 200) {
                    // 没有过优惠券，才显示
                    if (!couponChecked) {
                        // The flag is set before the popView check. If the window is gone by now,
                        // this account's coupon prompt is skipped and not retried.
                        couponChecked = true;
                        int remainSecs = getState().getCouponManager().minDelay();

                        if (popView == null) {
                            return;
                        }

                        // Rounds down to whole minutes with a floor of 1. For example, 150 s gives
                        // 2, and 45 s gives 0, raised to 1. Exactly 0 s chooses the "receive now"
                        // text instead.
                        int mins = remainSecs / 60;
                        mins = mins == 0 ? 1 : mins;
                        String content;
                        if (remainSecs == 0) {
                            content = ResourceUtil.getStringValue(ResourceUtil
                                    .getStringRes("m4399_ope_delay_coupon_receive"));
                        } else {
                            content = ResourceUtil.getFormattedStringById(
                                    ResourceUtil.getStringRes("m4399_ope_pop_delay_prompt"),
                                    mins);
                        }

                        popView.showMessageWith(new PopupConfig.MessageBuilder()
                                .content(content).clickable(true).build(), new PopupConfig.FloatAction() {
                            @Override
                            public void onAction() {
                                new CouponListDialog(getState().getActivity(),
                                        OperateContext.getInstance().getUserDetail().myCouponUrl).show();
                            }
                        });
                    }
                }
                // Runs whatever the coupon result was, so the complaint and notice checks always
                // follow the coupon request.
                checkComplaintStatus();
            }
        });
    }

    // 查询小红点
    private void checkNotifications() {
        new RedDotChecker().checkRedDot(new ResultCallback<Void>() {
            @Override
            public void onComplete(ApiResult<Void> result) {
                if (popView == null) {
                    return;
                }
                if (result.isSuccess()) {
                    popView.setCancelable(true);
                }
            }
        });
        // The coupon request starts at once; it does not wait for the red-dot result.
        checkCoupon();
    }

    // 检查盒子通告消息
    private void checkNotice() {
        new GameNoticeApi().requestNotice(new ResultCallback<RedDotResponse>() {
            @Override
            public void onComplete(final ApiResult<RedDotResponse> result) {
                if (!result.isSuccess()) {
                    return;
                }
                final RedDotResponse notice = result.getData();
                // The notice's "time" goes to consumePromptNotice before the popView check. A true
                // result means this notice was already read, and no prompt is shown.
                boolean timeRead = new ReadStateStore().consumePromptNotice(notice.getJson().optString("time"));
                if (popView == null || timeRead) {
                    return;
                }
                popView.showMessageWith(new PopupConfig.MessageBuilder()
                        .title(notice.getJson().optString("title"))
                        .content(notice.getJson().optString("content"))
                        .clickable(true).sticky(true).build(), new PopupConfig.FloatAction() {
                    @Override
                    public void onAction() {
                        ClickEventReporter.reportClickEvent(4);

                        final Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(notice.getJson().optString("url")));
                        Activity activity = getState().getActivity();
                        // Activity may be null if the context lost it. The click is then ignored
                        // rather than starting the intent.
                        if (activity != null) {
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    private void createPopWindow() {
        // With assist disabled no window is made, and popView stays as it was.
        if (!OperateContext.getInstance().getAccountInfo().assistEnabled) {
            return;
        }

        // Dismisses any old window first, so an account switch does not leave two windows on
        // screen.
        if (popView != null) {
            popView.dismiss();
        }

        try {
            // java.util.Observable ignores duplicate observers, so re-adding on every login does
            // not lead to repeated updates.
            OperateContext.getInstance().getReportCenter().addObserver(this);

            PopupConfig.Builder builder =
                    PopupConfig.with(OperateContext.getInstance().getActivity())
                            .logos(OperateContext.getInstance().getUserDetail().popLogo,
                                    OperateContext.getInstance().getUserDetail().popLogoAlt)
                            .position(OperateCenter.getInstance().getConfig().getPopWinPosition()
                                    .ordinal())
                            .logoStyle(OperateCenter.getInstance().getConfig().getPopLogoStyle());

            popView = new PopupPresenter(builder);
            popView.show();
            // Registers this controller for clicks through onPopClick. showClosePrompts then
            // relies on popView having been assigned just above.
            popView.showPopup(this);
            showClosePrompts();
            checkNotifications();
        } catch (Exception e) {
            // Any failure while building the window is reported under OPERATE_POPWINDOW_CREATE and
            // swallowed. popView may then hold a partly set-up presenter.
            new ErrorReporter().setAction(ActionKeys.OPERATE_POPWINDOW_CREATE).setError(e).send();
            e.printStackTrace();
        }
    }

    @Override
    public void onPopClick(boolean longClicked) {
        // A long click never opens the user center. It only shows the lock hint, and only while
        // checkDailyPromptLimit returns false.
        if (longClicked) {
            if (!new ReadStateStore().checkDailyPromptLimit()) {
                NoticeToast.show(ResourceUtil.getStringRes("m4399_ope_pop_lock_touch_prompt"));
            }
            return;
        }
        // A normal click clears the lock set by lockAndShowUserCenter, so showNextPrompt works
        // again.
        locked = false;
        new ReadStateStore().markBallClicked();
        showUserCenter();
    }

    private void showClosePrompts() {
        if (new ReadStateStore().isBallUnclicked()) {
            popView.setCancelable(true);
        }
        // Shown only when consumeFirstCreateBall returns true, which is meant for the first window
        // creation.
        if (new ReadStateStore().consumeFirstCreateBall()) {
            popView.showMessage(new PopupConfig.MessageBuilder()
                    .title(ResourceUtil.getStringValue(ResourceUtil
                            .getStringRes("m4399_ope_pop_close_prompt")))
                    .content(ResourceUtil.getStringValue(ResourceUtil
                            .getStringRes("m4399_ope_pop_close_prompt_content"))).build());
        }
    }

    /**
     * 请求游戏内举报通知的页面地址，然后打开对应的页面
     */
    private void showComplaintList(final String id) {
        new ServerApi().requestGameUrl("complaintList",
                new ResultCallback<RedDotResponse>() {
                    @Override
                    public void onComplete(ApiResult<RedDotResponse> result) {
                        if (result.isSuccess()) {
                            // 请求成功才展示
                            new AlUserCenterHtmlDialog(getState().getActivity(),
                                    ResourceUtil.getStringValue(ResourceUtil
                                            .getStringRes("m4399_ope_usercenter_information_center")),
                                    result.getData().getJson().optString("url")).show();
                            new ReadStateStore().markBallClicked();
                            // Saving the id makes isNewMsgMatch true for it, which stops
                            // checkComplaintStatus from prompting again for this message.
                            new ReadStateStore().saveNewMsg(id);
                            if (popView != null) {
                                popView.setCancelable(false);
                            }
                        } else {
                            NoticeToast.show(ResourceUtil
                                    .getStringRes("m4399_ope_coupon_network_abnormal"));
                        }
                    }
                });
    }

    /**
     * Does nothing without a window or while locked. Otherwise it either shows the clock prompt
     * once, closing open dialogs first when asked, or re-runs the complaint check, which also
     * re-checks the notice.
     */
    public void showNextPrompt(boolean dismissAllDialog) {
        if (popView == null || locked) {
            return;
        }
        if (new ReadStateStore().checkFirstClockPrompt(true)) {
            if (dismissAllDialog) {
                popView.onBackPressed();
            }
            popView.showMessage(new PopupConfig.MessageBuilder()
                    .title(ResourceUtil.getStringValue(ResourceUtil
                            .getStringRes("m4399_ope_pop_clock_prompt")))
                    .content(ResourceUtil.getStringValue(ResourceUtil
                            .getStringRes("m4399_ope_pop_clock_prompt_content"))).build());
        } else {
            checkComplaintStatus();
        }
    }
}
