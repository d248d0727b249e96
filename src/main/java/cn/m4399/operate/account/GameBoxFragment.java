/*
 * Starts the OAuth activity once, when the fragment is first created. Every activity result then
 * goes to the same handler, which turns the answer into a login.
 */
package cn.m4399.operate.account;

import android.content.Intent;
import android.os.Bundle;

import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.support.app.AbsFragment;

/**
 * Logs in through the game-box app: asks it for an OAuth refresh token with the given action and
 * logs in with the answer.
 */
public class GameBoxFragment extends AbsFragment {
    private final OauthLoginHandler oauthHandler = new OauthLoginHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when state is restored, so a recreated fragment does not launch the OAuth
        // activity a second time.
        if (savedInstanceState == null) {
            // Arguments must be set; if no action is given, the default action string is used.
            oauthHandler.startOauthActivity(this, getArguments().getString(
                    OauthLoginHandler.KEY_ACTION_OAUTH, "com.m4399.gamecenter.action.OAUTH"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        oauthHandler.onOauthResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected int getLayoutRes() {
        return ResourceUtil.getLayoutRes("m4399_ope_support_activity");
    }
}
