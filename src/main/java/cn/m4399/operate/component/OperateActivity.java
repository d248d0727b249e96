package cn.m4399.operate.component;

import cn.m4399.operate.support.app.AbsActivity;

/**
 * Hosts the operate centre's full-screen pages (web login, game-box login, identity pages); the
 * launch intent names the entry fragment.
 */
public class OperateActivity extends AbsActivity {
}
