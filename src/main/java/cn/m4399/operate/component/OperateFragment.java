/*
 * Base fragment that gives subclasses shortcuts to the shared OperateContext and to the current
 * login result.
 */
package cn.m4399.operate.component;

import cn.m4399.operate.OperateContext;
import cn.m4399.operate.UserAccount;
import cn.m4399.operate.support.app.AbsFragment;

public abstract class OperateFragment extends AbsFragment {

    protected final OperateContext getOperateContext() {
        return OperateContext.getInstance();
    }

    protected final UserAccount getUserAccount() {
        return getOperateContext().getLoginResult();
    }

}
