/*
 * Hosts a single fragment-container screen whose layout, entry fragment and fragment arguments
 * come from the launching Intent. ActivityBuilder writes those Intent extras and starts the
 * activity only while the host activity is alive. onCreate reads the extras back, creates the
 * named fragment by class name, hands it the passthrough bundle as arguments and places it in the
 * container. Later screens are swapped in through replaceFragment, optionally on the back stack.
 * Back presses and finishing are first offered to the AbsFragment instances held by the fragment
 * manager, and finish plays the themed pop transition.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.Instantiator;
import cn.m4399.operate.Logger;
import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.ActivityStateHelper;
import cn.m4399.operate.ResourceUtil;

import java.io.Serializable;
import java.util.List;

abstract public class AbsActivity extends FragmentActivity {
    public static final String THEME_KEY = "AbsActivity.KEY_ACTIVITY_THEME";
    public static final String LAYOUT_KEY = "AbsActivity.KEY_ACTIVITY_LAYOUT";
    public static final String ENTRY_FRAGMENT_KEY = "AbsActivity.KEY_ENTRY_FRAGMENT";
    public static final String PASSTHROUGH_ARGS_KEY = "AbsActivity.KEY_PASSTHROUGH_ARGS";

    /**
     * Fully qualified class name of the entry fragment, read from ENTRY_FRAGMENT_KEY; it is null
     * when that extra is absent.
     */
    protected String fragmentName;
    private Bundle passthroughArgs;

    private int layoutRes;

    /**
     * Returns false only when there is no Intent at all; missing extras still return true, leaving
     * the name and arguments null, and the layout falls back to the default support activity
     * layout.
     */
    private boolean readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        layoutRes = intent.getIntExtra(LAYOUT_KEY,
                ResourceUtil.getLayoutRes("m4399_ope_support_activity"));
        fragmentName = intent.getStringExtra(ENTRY_FRAGMENT_KEY);
        passthroughArgs = intent.getBundleExtra(PASSTHROUGH_ARGS_KEY);
        return true;
    }

    /**
     * Calls super.finish directly, so this class's finish override is skipped: no fragment gets
     * onHostClosing and no pop animation is set.
     */
    protected void finishOnBrokenState() {
        NoticeToast.show(ResourceUtil
                .getStringValue(ResourceUtil.getStringRes("m4399_error_broken_state")));
        super.finish();
    }

    @Override
    public void finish() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        // At most one AbsFragment is notified: the first visible one, or the only fragment when
        // exactly one is registered. For example, with a list of a plain Fragment and a hidden
        // AbsFragment (size 2), neither branch matches and no fragment is notified.
        for (Fragment f : fragments) {
            if (!(f instanceof AbsFragment)) {
                continue;
            }
            if (f.isVisible() || fragments.size() == 1) {
                ((AbsFragment) f).onHostClosing();
                break;
            }
        }

        super.finish();

        // The transition is overridden right after super.finish so the themed pop animations apply
        // to this closing transition.
        AppContext.ThemeStyle anim = AppContext.getOptions();
        overridePendingTransition(anim.popEnterAnim, anim.popExitAnim);
    }

    @Override
    public void onBackPressed() {
        // The first visible AbsFragment whose handleBackPressed returns true consumes the press;
        // otherwise the default handling pops the back stack or finishes.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (!(f instanceof AbsFragment)) {
                continue;
            }
            if (f.isVisible() && ((AbsFragment) f).handleBackPressed()) {
                // handled by fragment
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!readIntent()) {
            finishOnBrokenState();
            return;
        }
        Logger.debug("%s, %s", fragmentName, passthroughArgs.toString());

        // 通过 fragment 类名获取 fragment 实例
        Fragment fragment = Instantiator.fromClassName(fragmentName,
                Fragment.class);
        // Instantiator returns null when the class cannot be created, and the screen closes with
        // the broken-state notice.
        if (fragment == null) {
            finishOnBrokenState();
            return;
        }

        // 设置透传参数为 fragment 参数
        fragment.setArguments(passthroughArgs);

        // The theme is set before setContentView so that it applies to the inflated layout.
        setTheme(AppContext.getThemeRes());
        setContentView(layoutRes);
        // Only on first creation: after recreation the fragment manager restores the fragment
        // already in the container, so the newly built instance is left unused instead of being
        // added twice.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_NONE)
                    .replace(ResourceUtil.getIdRes("m4399_fragment_container"),
                            fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Uses the theme's enter, exit, pop-enter and pop-exit animations. With histroy true, the back
     * stack entry is named after the fragment class, so a back press restores the previous
     * fragment. commitAllowingStateLoss lets the commit go through even after the activity state
     * has been saved.
     */
    public final void replaceFragment(Fragment fragment, boolean histroy) {
        AppContext.ThemeStyle anim = AppContext.getOptions();

        FragmentTransaction t = getSupportFragmentManager()
                .beginTransaction().setCustomAnimations(
                        anim.enterAnim, anim.exitAnim, anim.popEnterAnim, anim.popExitAnim);
        if (histroy) {
            t.addToBackStack(fragment.getClass().getName());
        }
        t.replace(ResourceUtil.getIdRes("m4399_fragment_container"),
                fragment).commitAllowingStateLoss();
    }

    public static ActivityBuilder builder(Activity host,
                                          Class<? extends AbsActivity> clz) {
        return new ActivityBuilder(host, clz);
    }

    /**
     * Collects the layout, entry fragment and fragment extras; the extras bundle is attached to
     * the Intent only in start.
     */
    public static final class ActivityBuilder {
        private Intent intent;
        private Activity activity;
        private Bundle extras;

        ActivityBuilder(Activity host,
                        Class<? extends AbsActivity> clz) {
            this.activity = host;
            this.extras = new Bundle();
            this.intent = new Intent(host, clz);
        }

        public ActivityBuilder setLayout(int layout) {
            intent.putExtra(AbsActivity.LAYOUT_KEY, layout);
            return this;
        }

        /**
         * The activity does not read THEME_KEY; it uses AppContext.getThemeRes().
         */
        public ActivityBuilder setTheme(int theme) {
            intent.putExtra(AbsActivity.THEME_KEY, theme);
            return this;
        }

        public ActivityBuilder setEntryFragment(
                Class<? extends AbsFragment> fragment) {
            intent.putExtra(AbsActivity.ENTRY_FRAGMENT_KEY,
                    fragment.getName());
            return this;
        }

        public ActivityBuilder putString(String key, String value) {
            extras.putString(key, value);
            return this;
        }

        public ActivityBuilder putInt(String key, Integer value) {
            extras.putInt(key, value);
            return this;
        }

        public ActivityBuilder putBoolean(String key, Boolean value) {
            extras.putBoolean(key, value);
            return this;
        }

        public ActivityBuilder putSerializable(String key, Serializable value) {
            extras.putSerializable(key, value);
            return this;
        }

        /**
         * Replaces the collected bundle, so earlier put calls are discarded and later put calls
         * write into the given bundle.
         */
        public ActivityBuilder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /**
         * When the host is not alive, nothing is launched and the builder reports nothing.
         */
        public void start() {
            if (ActivityStateHelper.isAlive(activity)) {
                intent.putExtra(PASSTHROUGH_ARGS_KEY, extras);
                NoticeToast.launch(activity, intent);
            }
        }
    }
}
