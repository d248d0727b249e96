/*
 * Hosts one fragment chosen by an integer type from the launching intent, and swaps later
 * fragments into the same frag_content container for FragChangedListener callers. onCreate stops
 * early when PageGuard reports the page expired; otherwise it sets the theme, orientation and
 * layout, then fills the container with the fragment built by FragmentFactory. Back presses are
 * handled in this order: is_ban_close swallows them, then a registered BackListener gets them,
 * then default handling runs. Touches outside the window reach the BackListener through
 * onTouchEvent.
 */
package cn.m4399.operate.deprecated;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.PageGuard;
import cn.m4399.operate.RechargeFragmentFactory;
import cn.m4399.operate.RechargeState;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.operate.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.operate.recharge.ui.fragment.other.FragChangedListener;

public class CommonActivity extends FragmentActivity implements FragChangedListener {

    public static final String FRAGMENT_TYPE = "fragment_type";
    public static final String SHOW_CANCEL = "show_cancel";
    /**
     * Read from the is_ban_close extra; while true, the Back key and touches outside the decor
     * view's bounds are consumed with no effect.
     */
    private boolean banClose;
    private BackListener backListener;
    /**
     * True when onCreate received a saved state; shouldRestore reports it so hosted fragments can
     * tell a recreation from a fresh start.
     */
    private boolean restored;

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 点击屏幕的时候,dispatchTouchEvent会被调用
        Rect r = new Rect();
        View v = getWindow().getDecorView();
        v.getHitRect(r);// 获得根视图的区域
        // Coordinates are truncated to int before the bounds check; a touch outside the decor rect
        // is swallowed only while banClose is set.
        boolean viewContains = r.contains((int) ev.getX(), (int) ev.getY());
        if (banClose && !viewContains) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restored = savedInstanceState != null;
        if (PageGuard.isPageExpired(this)) {
            return;
        }

        Bundle bundle = getIntent().getExtras();
        // -1 stands for a missing type and is passed on to FragmentFactory unchanged.
        int type = bundle.getInt(FRAGMENT_TYPE, -1);
        // Type 6: let touches outside the window pass through and report them as ACTION_OUTSIDE
        if (type == 6) {
            // The ACTION_OUTSIDE events these flags produce are the ones onTouchEvent forwards to
            // the BackListener.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager
                    .LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        }

        // setTheme runs before setContentView below, so the inflated layout picks up the
        // fullscreen style.
        setTheme(ResourceUtil.getStyleRes("m4399FullscreenTheme"));
        if (PageGuard.isPageExpired(this)) {
            return;
        }
        this.setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());

        int content = ResourceUtil.getIdRes("frag_content");
        setContentView(ResourceUtil.getLayoutRes("m4399_ope_common_activity"));
        banClose = bundle.getBoolean("is_ban_close", false);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The container is replaced without a back stack entry, and commitAllowingStateLoss lets
        // the transaction go through even after state was saved.
        ft.replace(content, FragmentFactory.createFragment(type, bundle));
        ft.commitAllowingStateLoss();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // banClose is checked first, so while it is set Back does nothing, even when a listener is
        // registered.
        if (banClose && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        if (backListener != null && keyCode == KeyEvent.KEYCODE_BACK) {
            backListener.onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionMasked = event.getAction();

        // Without a listener, an outside touch falls through to the default handling.
        if (MotionEvent.ACTION_OUTSIDE == actionMasked && backListener != null) {
            backListener.onBack();
            return true;

        }
        return super.onTouchEvent(event);

    }

    public interface BackListener {
        void onBack();
    }

    private void putFragment(BaseFragment fragment, int channelId, boolean toBackStack) {
        // Existing arguments are reused so extras the caller set survive, and a new Bundle is
        // attached only when the fragment had none; the channel id is written either way.
        Bundle args = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
        args.putInt(BaseFragment.ARG_PAY_ID, channelId);
        if (fragment.getArguments() == null) {
            fragment.setArguments(args);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(ResourceUtil.getIdRes("frag_content"), fragment);
        if (toBackStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void addFragment(BaseFragment fragment, int channelId) {
        // Only addFragment keeps a back stack entry, so Back returns to the previous fragment;
        // showFragment and replaceFragment both replace without one.
        putFragment(fragment, channelId, true);
    }

    @Override
    public void showFragment(BaseFragment fragment, int channelId) {
        putFragment(fragment, channelId, false);
    }

    @Override
    public void replaceFragment(BaseFragment fragment, int channelId) {
        putFragment(fragment, channelId, false);
    }

    @Override
    public void switchChannel(int channelId) {
        // A null fragment for an unknown channel leaves the current screen as it is.
        TypeFragment fragment = RechargeFragmentFactory.createFragment(channelId, this);
        if (fragment != null) {
            addFragment(fragment, channelId);
        }
    }

    @Override
    public boolean shouldRestore() {
        return restored;
    }

    @Override
    public void onChannelChanged(int channelId) {
        RechargeState.setType(channelId);
    }
}
