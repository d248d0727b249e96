/*
 * Shows a draggable floating button in the host activity's window and opens a side menu when it is
 * tapped. Menu entries lead to the account, gift, customer-service, task, red-packet and QR-scan
 * screens. One shared instance holds the window, its layout params, the popup and the role ids.
 * `createView` must run before `upUIView` or `showRedPoint`, because those use `floatLayout`
 * without a null check. The `isDisplay` flag pairs `createView` with `removeView`, so the button
 * is added and removed at most once each. Remote config picks the start side, the height and which
 * menu entries are visible.
 */
package com.sp.sdk.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.NoDuplicateClickListener;
import com.sp.sdk.utils.ButtonUtil;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.PermissionUtils;
import com.sp.sdk.utils.PreferebceManager;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.redpack.RedPacketDialog;
import com.sp.sdk.view.scan.CustomActivity;

public class FloatManager {
    public static final int RC_CAMERA = 1;
    /**
     * Process-wide single instance; it keeps the activity it was first built with until `clean`
     * clears it.
     */
    private static FloatManager instance;
    private Activity context;
    private WindowManager windowManager;
    /**
     * A single params object is reused by every `createView`, `upUIView` and popup resize, so x, y
     * and width carry over from one call to the next.
     */
    private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    private AnimationDrawable mAnimationDrawable;
    private SecondFloatView secondFloatView;
    /**
     * True only while `floatLayout` is attached to the window manager; it blocks a second
     * `addView` and an unmatched `removeView`.
     */
    private boolean isDisplay = false;
    private PopupWindow popupWindow;
    private View popupView;
    FloatLayout floatLayout;
    private boolean isRight;
    private PreferebceManager mPreferenceManager;
    private String cText;
    private boolean isCodeLogin = false;
    private LinearLayout ll_red_packet;
    private String serverid;
    private String roleid;
    private String sdkuid;
    private String type;
    private boolean isShow;
    private Handler handler;
    private int postDelayedTime = 20;
    /**
     * Holds the button window's width from before the popup widened it, so `dismissPopupWindow`
     * can restore it.
     */
    private int floatLayoutWidth;

    /**
     * The `context` argument matters only on the first call; later calls return the existing
     * instance whatever activity they pass.
     */
    public static FloatManager getInstance(Activity context) {
        if (instance == null) {
            synchronized (FloatManager.class) {
                if (instance == null) {
                    instance = new FloatManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Drops only the shared reference and does not detach the view, so callers should call
     * `removeView` first if the button is showing.
     */
    public void clean() {
        instance = null;
    }
    public void imlogin(String serverid,String roleid,String sdkuid) {
    }

    /**
     * Needs `createView` to have run first; it refreshes the left/right artwork and pushes the
     * current params to the window.
     */
    public void upUIView() {
        floatLayout.setLeftRightResource();
        windowManager.updateViewLayout(floatLayout, windowParams);
    }


    /**
     * Seeds the side preference from the config's buoy location: exactly "right" stores true, and
     * anything else, empty included, stores false.
     */
    public FloatManager(Activity context) {
        this.context = context;
        mPreferenceManager = new PreferebceManager(context);
        String redsdk = MasterAPI.getInstance().getConfigInfo().getBuoy_location();
        if (!TextUtils.isEmpty(redsdk) && "right".equals(redsdk)) {
            mPreferenceManager.setDisplayRight(true);
        } else {
            mPreferenceManager.setDisplayRight(false);
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Unlike the no-argument overload, this one leaves x and y unset, so the button appears
     * wherever `windowParams` last pointed. It tags the session with type "1".
     */
    public void createView(String serverid,String roleid,String sdkuid) {
        if (isDisplay) {
            return;
        }
        floatLayout = new FloatLayout(context, windowParams, windowManager);
        floatLayout.setNoDuplicateClickListener(floatViewClick);
        windowManager.addView(floatLayout, windowParams);
        isDisplay = true;
        this.serverid = serverid;
        this.roleid = roleid;
        this.sdkuid = sdkuid;
        this.type = "1";

    }

    public void createView() {
        if (isDisplay) {
            return;
        }
        floatLayout = new FloatLayout(context, windowParams, windowManager);
        floatLayout.setNoDuplicateClickListener(floatViewClick);
        // Buoy distance is a percentage of screen height; e.g. height 2000 and distance 25 give y
        // = 500. Values outside 0–100 fall back to two thirds, 2000 * 2 / 3 = 1333 with integer
        // division.
        int redsdk = MasterAPI.getInstance().getConfigInfo().getBuoy_distance();
        String buoy_location = MasterAPI.getInstance().getConfigInfo().getBuoy_location();
        if (redsdk >= 0 && redsdk <= 100) {
            windowParams.y = CommonUtil.getHeightMetrics(context) * redsdk / 100;
        } else {
            windowParams.y = CommonUtil.getHeightMetrics(context) * 2 / 3;
        }
        if (!TextUtils.isEmpty(buoy_location) && "right".equals(buoy_location)) {
            // Right placement uses the full screen width as x, and left placement uses x = 0.
            windowParams.x = CommonUtil.getWidthMetrics(context);
        } else {
            windowParams.x = 0;
        }
        // From API 28, lets the window extend into the display-cutout area on short edges so the
        // button can sit flush against the screen edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            windowParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        windowManager.addView(floatLayout, windowParams);
        isDisplay = true;
        // The no-role path records "0" for every id and for the type.
        this.serverid = "0";
        this.roleid = "0";
        this.sdkuid = "0";
        this.type = "0";
    }

    /**
     * Writes "isnew" false even when nothing is displayed, because that happens before the guard.
     */
    public void removeView() {
        XPreferenceUtil.setParam(context, "isnew", false);
        if (!isDisplay) {
            return;
        }
        // The menu icon animation is started in `initView`, so it is stopped here before the
        // button goes.
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
        if (floatLayout != null) {
            floatLayout.cancelTimerCount();
            windowManager.removeView(floatLayout);
        }
        isDisplay = false;
        isRight = false;
        // Resets the stored side to left, so later menu taps use the left layout unless something
        // sets the preference again.
        mPreferenceManager.setDisplayRight(false);
    }

    /**
     * Each tap builds a new popup; the stored side preference picks the layout, the animation and
     * the gravity.
     */
    private NoDuplicateClickListener floatViewClick = new NoDuplicateClickListener() {
        @Override
        public void onNoDulicateClick(View view) {
            floatLayout.setHideNewPoint();
            isRight = mPreferenceManager.isDisplayRight();
            if (isRight) {
                popupView = View.inflate(context, XResourceUtil.getLayoutId(context, "sp_float_popup_window_right"), null);
            } else {
                popupView = View.inflate(context, XResourceUtil.getLayoutId(context, "sp_float_popup_window_left"), null);
            }
            initView();
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setTouchable(true);
            popupWindow.setClippingEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Posted so that it runs after `popupView` has been laid out and `getWidth`
                // returns a real size; the button window is then widened to the popup's width and
                // its background cleared.
                popupView.post(new Runnable() {
                    @Override
                    public void run() {
                        floatLayout.getView().setBackground(new ColorDrawable());
                        floatLayoutWidth = windowParams.width;
                        windowParams.width = popupView.getWidth();
                        windowManager.updateViewLayout(floatLayout, windowParams);
                    }
                });
            }
            if (isRight) {
                popupWindow.setAnimationStyle(XResourceUtil.getStyleId(context, "sp_popupWindowRightAnimation"));
                popupWindow.showAtLocation(floatLayout, Gravity.RIGHT, 0, 0);
            } else {
                popupWindow.setAnimationStyle(XResourceUtil.getStyleId(context, "sp_popupWindowAnimation"));
                popupWindow.showAtLocation(floatLayout, Gravity.LEFT, 0, 0);
            }
        }
    };

    /**
     * Reverses the API 28+ widening in `floatViewClick`: it restores the saved width and the
     * button image, then restarts the button's timer and refreshes the red point.
     */
    private void dismissPopupWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            windowParams.width = floatLayoutWidth;
            windowManager.updateViewLayout(floatLayout, windowParams);
            floatLayout.getView().setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (floatLayout != null) {
            floatLayout.startTimerCount();

            floatLayout.setShowRedPoint();
        }
    }

    public void cancelTimerCount() {
        if (floatLayout != null) {
            floatLayout.cancelTimerCount();
        }
    }

    /**
     * Stores the flag that `initView` reads to show or hide the red-packet entry. True rebuilds
     * the button through the config-positioned `createView`, which resets the ids to "0"; false
     * only stores the flag.
     */
    public void showItem(boolean isShow) {
        this.isShow = isShow;
        if (isShow) {
            removeView();
            createView();
        }
    }

    public void showRedPoint() {
        floatLayout.setShowRedPoint();
    }

    /**
     * Binds the freshly inflated popup. The gift and service entries are shown only when their
     * config flag equals 1, and the red-packet entry follows `isShow`.
     */
    private void initView() {
        RelativeLayout ll_float_account = popupView.findViewById(XResourceUtil.getId(context, "ll_float_account"));
        LinearLayout ll_float_package = popupView.findViewById(XResourceUtil.getId(context, "ll_float_package"));
        LinearLayout ll_float_custom  = popupView.findViewById(XResourceUtil.getId(context, "ll_float_custom"));
        LinearLayout ll_float_share = popupView.findViewById(XResourceUtil.getId(context, "ll_float_share"));
        LinearLayout ll_float_setting = popupView.findViewById(XResourceUtil.getId(context, "ll_float_setting"));
        LinearLayout ll_float_main_btn = popupView.findViewById(XResourceUtil.getId(context, "ll_float_main_btn"));
        LinearLayout ll_float_app = popupView.findViewById(XResourceUtil.getId(context, "ll_float_app"));
        LinearLayout ll_float_task = popupView.findViewById(XResourceUtil.getId(context, "ll_float_task"));
        ll_red_packet = popupView.findViewById(XResourceUtil.getId(context, "ll_float_red_packet"));
        ImageView iv_float_icon = popupView.findViewById(XResourceUtil.getId(context, "iv_float_icon"));

        ImageView iv_red_packet = popupView.findViewById(XResourceUtil.getId(context, "iv_red_packet"));
        // A pending-packet flag in preferences picks the icon variant with a dot.
        boolean isNew = XPreferenceUtil.getPreference(context, "is_new_red_packe", false);
        if (isNew) {
            iv_red_packet.setImageResource(XResourceUtil.getMipmapId(context, "sp_red_packets_point"));
        } else {
            iv_red_packet.setImageResource(XResourceUtil.getMipmapId(context, "sp_red_packets"));
        }
        boolean isCode = Boolean.valueOf(XPreferenceUtil.getPreference(context, "iscodelogin", false));
        // Scan login shows only when QR login is enabled and the user did not log in by code;
        // otherwise the layout's default visibility stays.
        if (MasterAPI.getInstance().qrcode_login != 0 && !isCode) {
            ll_float_custom.setVisibility(View.VISIBLE);
        }
        if (MasterAPI.getInstance().getConfigInfo().getBuoy_kefu() == 1) {
            ll_float_setting.setVisibility(View.VISIBLE);
        } else {
            ll_float_setting.setVisibility(View.GONE);
        }
        if (MasterAPI.getInstance().getConfigInfo().getBuoy_gift() == 1) {
            ll_float_package.setVisibility(View.VISIBLE);
        } else {
            ll_float_package.setVisibility(View.GONE);
        }
        if (isShow) {
            ll_red_packet.setVisibility(View.VISIBLE);
        } else {
            ll_red_packet.setVisibility(View.GONE);
        }


        // Assumes the layout gives this icon an AnimationDrawable; any other drawable type would
        // fail the cast.
        mAnimationDrawable = (AnimationDrawable) iv_float_icon.getDrawable();
        mAnimationDrawable.start();
        ll_float_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewFastDouble(v);
            }


        });
        ll_float_main_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }

        });

        ll_float_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewFastDouble(v);
                if (MasterAPI.getInstance().getNativeStatus() == 0) {
                    XCommUtil.startWebViewActivity(context, "", Constant.USER_CENTER, "spsdk", SPWebviewActivity.class);

                } else {
                    new UserCenterDialog(context).show();
                }
            }
        });
        ll_red_packet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewFastDouble(v);
                // Clears the pending flag and resets both icons before opening the dialog, so the
                // dot does not reappear on the next popup.
                XPreferenceUtil.savePreference(context, "is_new_red_packe", false);
                iv_red_packet.setImageResource(XResourceUtil.getMipmapId(context, "sp_red_packets"));
                floatLayout.setShowRedPoint();
                new RedPacketDialog(context).show();
            }
        });
        ll_float_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ll_float_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scan login first needs a bound phone number; without one it shows the bind
                // prompt instead.
                if (TextUtils.isEmpty((String) XPreferenceUtil.getPreference(context, "phone", ""))) {
                    showDialog();
                } else {
                    // If camera permission is not yet granted, a request is made with code 110 and
                    // `isCodeLogin` is set, so that `codeLogin` can open the scanner once the
                    // permission flow returns.
                    if (!PermissionUtils.cheackPermissionAndRequest(context, Manifest.permission.CAMERA, 110)) {
                        isCodeLogin = true;
                        return;
                    }
                    isCodeLogin = false;
                    ViewFastDouble(v);
                    Intent intent = new Intent();
                    intent.setClass(context, CustomActivity.class);
                    context.startActivity(intent);
                }


            }
        });

        ll_float_package.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gameId = MasterAPI.getInstance().getGameParams().getGameId();
                ViewFastDouble(v);
                // The gift page URL is the gift base plus the game id plus "?sdk=3", e.g. id 12
                // gives GAME_GIFT + "12?sdk=3".
                XCommUtil.startWebViewActivity(context, context.getString(XResourceUtil.getStringId(context, "title_package")), Constant.GAME_GIFT + gameId + "?sdk=3", "spsdk", SPWebviewActivity.class);
            }
        });

        ll_float_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewFastDouble(v);
                // Native status 0 opens the web page; any other value opens the native dialog.
                if (MasterAPI.getInstance().getNativeStatus() == 0) {
                    MasterAPI.getInstance().getGameParams();
                    ViewFastDouble(v);
                    XCommUtil.startWebViewActivity(context, "", Constant.CUSTOMER_SERVICE, "spsdk", SPWebviewActivity.class);

                } else {
                    new CustomerDialog(context).show();
                }

            }
        });
        ll_float_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewFastDouble(v);
                MasterAPI.getInstance().getGameParams().getGameId();
                ViewFastDouble(v);
                XCommUtil.startWebViewActivity(context, "", Constant.TASK_CENTER_URL, "spsdk", SPWebviewActivity.class);
            }
        });

    }

    /**
     * Dismisses the popup unless `ButtonUtil` flags a fast repeat on this view id. Callers go on
     * with their own action either way.
     */
    public void ViewFastDouble(View v) {
        if (ButtonUtil.isFastDoubleClick(v.getId())) {
            return;
        }
        dismissPopupWindow();
    }

    public boolean isOneClick() {
        return isOneClick;
    }

    public void setOneClick(boolean oneClick) {
        isOneClick = oneClick;
    }

    private boolean isOneClick = true;

    /**
     * Resumes the scan flow that was paused for the camera permission. It does nothing unless the
     * button exists and a scan attempt set `isCodeLogin`, and it does not clear that flag.
     */
    public void codeLogin() {
        if (floatLayout != null && isCodeLogin) {
            Intent intent = new Intent();
            intent.setClass(context, CustomActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Builds the dialog on `MasterAPI`'s current activity rather than `context`; the other button
     * opens phone binding and the confirm button only closes the dialog.
     */
    private void showDialog() {
        final MainDialog dialog = new MainDialog(MasterAPI.getInstance().getActivity());
        dialog.setCancelIsGone(true);
        dialog.setTitleText(" ");
        dialog.setTipText("使用扫一扫登录需要先绑定手机号");
        dialog.setOtherText("绑定手机");
        dialog.setConfimText("取消");
        dialog.setOnOhterListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new BindMobileDialog(context).show();
                dialog.dismiss();
            }
        });
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(true);
        dialog.show();
    }
    /**
     * Public entry points do the same work as the matching menu entries but without touching the
     * popup, so they can be called when no popup is open.
     */
    public void onFloatAccountClick (){
        if (MasterAPI.getInstance().getNativeStatus() == 0) {
            XCommUtil.startWebViewActivity(context, "", Constant.USER_CENTER, "spsdk", SPWebviewActivity.class);
        } else {
            new UserCenterDialog(context).show();
        }

    }
    public void onFloatPackageClick (){
        String gameId = MasterAPI.getInstance().getGameParams().getGameId();
        XCommUtil.startWebViewActivity(context, context.getString(XResourceUtil.getStringId(context, "title_package")), Constant.GAME_GIFT + gameId + "?sdk=3", "spsdk", SPWebviewActivity.class);

    }
    public void onFloatServiceClick (){
        if (MasterAPI.getInstance().getNativeStatus() == 0) {
            XCommUtil.startWebViewActivity(context, "", Constant.CUSTOMER_SERVICE, "spsdk", SPWebviewActivity.class);
        } else {
            new CustomerDialog(context).show();
        }


    }


}
