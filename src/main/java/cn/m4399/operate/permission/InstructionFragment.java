/*
 * Shows a static page explaining what the permissions are used for. It inflates its layout by
 * resource name and wires the toolbar's return button to close the host activity.
 */
package cn.m4399.operate.permission;

import android.view.View;

import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.support.app.AbsFragment;
import cn.m4399.operate.support.app.NavToolbar;

/**
 * Instruction - what the SDK requests system permissions for.
 */
public class InstructionFragment extends AbsFragment {

    @Override
    protected int getLayoutRes() {
        return ResourceUtil.getLayoutRes("m4399_com_auth_instruction");
    }

    @Override
    protected void initViews() {
        new NavToolbar(this.rootView)
                .setTitle(ResourceUtil.getStringRes("m4399_com_auth_instruction_title"))
                .setReturnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishing the host activity closes this page and brings back the
                        // activity that opened it, such as the one showing the denial dialog.
                        finishActivity();
                    }
                });
    }
}
