/*
 * Runs one runtime permission request inside its host activity and reports the outcome through the
 * static callback held by PermissionHelper. isStateValid reads the arguments and builds the
 * rationale text; initViews then either shows a rationale dialog or sends the request straight
 * away. onRequestPermissionsResult sorts the answer into granted, user denied or system denied,
 * using how fast a denial came back to tell the last two apart. A requisite permission loops back
 * to the rationale after each user denial, while an optional one ends with a denied result. Each
 * result goes out through deliverResult, which clears the callback and finishes the activity.
 */
package cn.m4399.operate.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.AppInfo;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.AbsFragment;
import cn.m4399.operate.support.app.ConfirmDialog;

import java.util.Arrays;

/**
 * Request a system permission, showing a rationale dialog when needed.
 * <ul>
 * <li>If the permission is requisite, the rationale is presented again after each denial by user.
 * <li>If the permission is not requisite, a denial by user is delivered as the result.
 * </ul>
 */
public class PermissionFragment extends AbsFragment {
    /**
     * Passed with every request; the result handler does not compare it, since this fragment
     * issues only one kind of request.
     */
    static final int requestCode = 0;

    /* The intent keys. */
    static final String keyPermission = "PermissionFragment.KEY_PERMISSION";
    /**
     * The value stored under this key is a string resource id, not text; isStateValid resolves it
     * and appends it to the app-name sentence.
     */
    static final String keyRationale = "PermissionFragment.KEY_RATIONALE";
    /**
     * A missing value is read as true in isStateValid, so the stricter requisite flow applies
     * unless the caller passes false.
     */
    static final String keyRequisite = "PermissionFragment.kEY_REQUISITE";

    /**
     * A denial that arrives within this time is treated as coming from the system rather than the
     * user. With "never ask again" set, no dialog is shown and the answer returns almost at once.
     */
    private static final int denyThresholdMillis = 1000; // 1s
    private boolean requisite;
    private String permission;
    private String rationale;
    /**
     * Set just before each request so that resolveResult can measure how long the answer took.
     */
    private long requestTime;

    @Override
    protected int getLayoutRes() {
        return ResourceUtil.getLayoutRes("m4399_ope_permission_fragment");
    }

    @Override
    protected boolean isStateValid() {
        // Fills the fields from the arguments; initViews and the result handler read them, so they
        // only hold valid values after this has run while the fragment is attached.
        Bundle args = getArguments();
        permission = args.getString(keyPermission);
        int rationaleResId = args.getInt(keyRationale);
        // The final text is the app-name sentence built from the m4399_rationale_app_name format,
        // followed directly by the caller's explanation string, with no separator added.
        rationale = buildRationale() + ResourceUtil.getStringValue(rationaleResId);
        requisite = args.getBoolean(keyRequisite, true);
        Logger.debug("Request permission: %s, use rationale: %s, requisite? %s",
                permission, rationale, requisite);

        return super.isStateValid();
    }

    @Override
    protected void initViews() {
        // The two flows differ only in the rationale's negative button text and in the denial code
        // that this button delivers.
        if (requisite) {
            handleRationaleQuit();
        } else {
            handleRationale();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Logger.debug("%s, %s", Arrays.toString(permissions), Arrays.toString(grantResults));

        ApiResult<Void> result;
        // The time elapsed since requestPermission separates user from system denial: a denial
        // after 2500 ms gives CODE_DENIED, and one after 300 ms gives CODE_SYSTEM_DENIED.
        result = resolveResult(grantResults, System.currentTimeMillis() - requestTime);
        if (result.getCode() == PermissionHelper.CODE_GRANTED) {
            deliverResult(PermissionHelper.CODE_GRANTED);
        } else if (result.getCode() == PermissionHelper.CODE_SYSTEM_DENIED) {
            // After a system denial the request dialog is not expected to appear again, so only
            // the explanation dialog, with its link to the instruction page, is offered.
            showDeniedDialog();
        } else {
            if (requisite) {
                // Shows the rationale again when the platform allows it, and otherwise asks again
                // at once; the loop ends only with a grant or with a dialog's negative button.
                handleRationaleQuit();
            } else {
                deliverResult(PermissionHelper.CODE_DENIED);
            }
        }
    }

    /**
     * Call the current callback with special code and message, at last, quit this activity.
     */
    private void deliverResult(int code) {
        // Only the granted and denied codes are matched explicitly; any other value falls through
        // to the system denied result.
        ApiResult<Void> result;
        if (code == PermissionHelper.CODE_GRANTED) {
            result = new ApiResult<>(PermissionHelper.CODE_GRANTED, true, "User granted");
        } else if (code == PermissionHelper.CODE_DENIED) {
            result = new ApiResult<>(PermissionHelper.CODE_DENIED, false, "User denied");
        } else {
            result = new ApiResult<>(PermissionHelper.CODE_SYSTEM_DENIED, false, "System denied");
        }

        ResultCallback<Void> callback = PermissionHelper.callback;
        if (callback != null) {
            // The static callback is cleared before it is called, so it runs at most once, and a
            // new request made from inside the callback can install its own.
            PermissionHelper.callback = null;
            callback.onResult(result);
        }

        // Reached whether or not a callback was set, so the host activity closes on every
        // delivered result.
        finishActivity();
    }

    private ApiResult<Void> resolveResult(int[] grantResults, long costMillis) {
        boolean granted = true;
        // An empty array, which the platform returns when a request is interrupted, counts as not
        // granted.
        if (grantResults.length < 1) {
            granted = false;
        } else {
            // Every entry must be granted; the first entry that is not granted ends the scan.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }

        ApiResult<Void> permissionResult;
        if (granted) {
            permissionResult = new ApiResult<>(PermissionHelper.CODE_GRANTED, true,
                    "User granted");
        } else if (costMillis > denyThresholdMillis) {
            // The comparison is strict, so a denial after exactly 1000 ms still counts as a system
            // denial.
            permissionResult = new ApiResult<>(PermissionHelper.CODE_DENIED, false,
                    "User denied");
        } else {
            permissionResult = new ApiResult<>(PermissionHelper.CODE_SYSTEM_DENIED, false,
                    "System denied");
        }

        return permissionResult;
    }

    /**
     * Format the app name with rationale.
     */
    private String buildRationale() {
        Activity activity = getActivity();
        ApplicationInfo info = AppInfo.getAppInfo();
        // The label of the app described by AppInfo, obtained through the activity's package
        // manager and converted to a string.
        String appName = String.valueOf(activity.getPackageManager().getApplicationLabel(info));
        int fmtRes = ResourceUtil.getStringRes("m4399_rationale_app_name");
        return ResourceUtil.getFormattedStringById(fmtRes, appName);
    }

    /**
     * Show dialog for a permission denied by the system: never ask again.
     * <p>
     * The user may open the instruction page from here.
     */
    private void showDeniedDialog() {
        // Only the negative label depends on requisite; both variants deliver CODE_SYSTEM_DENIED
        // when pressed.
        final int positive, negative;
        if (requisite) {
            negative = ResourceUtil.getStringRes("m4399_rationale_deny_and_quit_game");
        } else {
            negative = ResourceUtil.getStringRes("m4399_rationale_deny_anyway");
        }
        positive = ResourceUtil.getStringRes("m4399_rationale_refer_auth_instruction");

        AbsDialog.DialogBuilder builder = new AbsDialog.DialogBuilder()
                .setCancelable(false)
                .setTitleRes(ResourceUtil.getStringRes("m4399_rationale_and_request_title"))
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Deliver denied result.
                        deliverResult(PermissionHelper.CODE_SYSTEM_DENIED);
                    }
                })
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the instruction page in a new host activity; this listener does
                        // not dismiss the denial dialog itself.
                        AbsActivity.builder(getActivity(), PermissionActivity.class)
                                .setEntryFragment(InstructionFragment.class)
                                .putInt("AbsFragment.KEY_FRAGMENT_TITLE",
                                        ResourceUtil.getStringRes("m4399_com_auth_instruction_title"))
                                .start();
                    }
                });

        new ConfirmDialog(getActivity(), builder, rationale).show();
    }

    /**
     * To request the permission directly.
     */
    private void requestPermission() {
        // Record request time.
        requestTime = System.currentTimeMillis();

        // The fragment's own requestPermissions routes the answer to this fragment's
        // onRequestPermissionsResult, not to the activity's.
        requestPermissions(new String[]{permission}, requestCode);
    }

    /**
     * For a requisite permission: denying from the rationale delivers a system denied result.
     */
    private void handleRationaleQuit() {
        Activity activity = getActivity();
        // This is true only after an earlier denial without "never ask again". On a first request,
        // or after "never ask again", the request goes out directly, and a fast system denial is
        // then caught by the time threshold.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // Show rationale dialog first.
            String negative = ResourceUtil.getStringValue(
                    ResourceUtil.getStringRes("m4399_rationale_deny_and_quit_game"));
            // Quitting from the rationale is reported as a system denial, the same code used by
            // the quit button in the denial dialog.
            DialogInterface.OnClickListener negativeClicked = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // Deliver denied result.
                    deliverResult(PermissionHelper.CODE_SYSTEM_DENIED);
                }
            };
            showRationaleDialog(negative, negativeClicked);
        } else {
            // Send request directly.
            requestPermission();
        }
    }

    /**
     * For an optional permission: denying from the rationale delivers a user denied result.
     */
    private void handleRationale() {
        Activity activity = getActivity();
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // Show rationale dialog first.
            String negative = ResourceUtil.getStringValue(
                    ResourceUtil.getStringRes("m4399_rationale_deny_anyway"));
            // Declining an optional permission here is an ordinary user denial, so the caller can
            // carry on without it.
            DialogInterface.OnClickListener negativeClicked = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // Deliver denied result.
                    deliverResult(PermissionHelper.CODE_DENIED);
                }
            };
            showRationaleDialog(negative, negativeClicked);
        } else {
            // Send request directly.
            requestPermission();
        }
    }

    /**
     * Shared by both flows: the caller supplies the negative label and handler, and the positive
     * button always dismisses the dialog and issues the request.
     */
    private void showRationaleDialog(String negative,
                                     DialogInterface.OnClickListener negativeClicked) {
        int positive = ResourceUtil.getStringRes("m4399_rationale_goto_request");
        AbsDialog.DialogBuilder builder = new AbsDialog.DialogBuilder()
                .setCancelable(false)
                .setTitleRes(ResourceUtil.getStringRes("m4399_rationale_and_request_title"))
                .setNegativeButton(negative, negativeClicked)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Send request.
                        requestPermission();
                    }
                });

        new ConfirmDialog(getActivity(), builder, rationale).show();
    }
}
