/*
 * Shows the complaint page from a URL in a fullscreen HTML dialog with its own navigation bar.
 * bindContent first lets HtmlDialog bind the page. It then registers a ComplaintsJSHandler under
 * the name CommitComplaintsSuccess, whose success callback closes the dialog, and finally wires
 * the toolbar. The toolbar's return button goes through onBackPressed and the service icon closes
 * the dialog. The to-game item also finishes the owner activity and sends the user-center close
 * broadcast.
 */
package cn.m4399.operate.extension.ics;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.extension.index.ComplaintsJSHandler;
import cn.m4399.operate.extension.index.UserCenterHelper;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlDialog;
import cn.m4399.operate.support.app.NavToolbar;

/**
 * ICS 客服的问题提交窗口
 */
class CustomerServiceDialog extends HtmlDialog {

    CustomerServiceDialog(Activity activity, String url) {

        super(
                activity,
                url,
                0,
                new AbsDialog.DialogBuilder()
                        .setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen)
                        .setLayout(ResourceUtil.getLayoutRes("m4399_ope_support_fragment_html"))
                        .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setCancelable(true)
        );
        // Stored here because the to-game action reads it back through getOwnerActivity to finish
        // it and send the broadcast.
        setOwnerActivity(activity);
    }

    private void initNavTools() {
        NavToolbar navToolbar = new NavToolbar(findViewById(ResourceUtil.getIdRes("m4399_navigation_bar")));
        navToolbar.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through onBackPressed applies the dialog's own Back handling, including
                // the cancelable setting the builder gave.
                onBackPressed();
            }
        });
        navToolbar.setTitle(Integer.valueOf(ResourceUtil.getStringRes("m4399_ope_feedback")));
        navToolbar.addTools(
                ResourceUtil.getLayoutRes("m4399_ope_quit_nav_tools_iv_text"),
                new NavToolbar.NavToolbarItem(ResourceUtil.getIdRes("m4399_ope_id_iv_service"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Close feedback
                                dismiss();
                            }
                        }),

                new NavToolbar.NavToolbarItem(ResourceUtil.getIdRes("m4399_ope_id_tv_to_game"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Close the dialog and its owner activity
                                dismiss();
                                // dismiss comes before finish, and the same activity reference
                                // then serves as the Context for the close broadcast.
                                getOwnerActivity().finish();
                                UserCenterHelper.sendCloseBroadcast(getOwnerActivity());
                            }
                        }));
    }

    /**
     * Add JS interface and set callback.
     */
    @Override
    protected void bindContent() {
        // super.bindContent runs first so the page and its web view exist before the JS interface
        // and toolbar are attached.
        super.bindContent();

        ComplaintsJSHandler jsHandler = new ComplaintsJSHandler();
        addJsInterface(jsHandler,
                "CommitComplaintsSuccess");
        jsHandler.setListener(new ComplaintsJSHandler.ComplaintsListener() {
            @Override
            public void onSuccess() {
                // Close after the complaint is committed.
                dismiss();
            }
        });

        // The toolbar is set up last because it looks up the navigation bar view inside the
        // content bound above.
        initNavTools();
    }
}
