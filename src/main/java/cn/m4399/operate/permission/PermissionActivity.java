package cn.m4399.operate.permission;

import cn.m4399.operate.support.app.AbsActivity;

/**
 * Hosts the runtime-permission request and its instructions page.
 */
public class PermissionActivity extends AbsActivity {
}
