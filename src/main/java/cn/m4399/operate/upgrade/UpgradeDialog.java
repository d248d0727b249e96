/*
 * Walks the user through an upgrade as a chain of steps that all redraw one layout. CheckStep
 * shows the release and a button that runs a fresh check. On code 200 that check leads to
 * InstallStep if a file is already prepared, or to DownloadStep otherwise. A finished download
 * (code 0 or -1) runs InstallStep with auto-install. Each step toggles the info and progress
 * containers and rebinds the single positive button via setPositiveAction. upgradeModel is shared
 * by every step and listener and is replaced by the check result. A compulsory upgrade drops the
 * cancel button and turns back into a double-press app exit.
 */
package cn.m4399.operate.upgrade;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.operate.AppInfo;
import cn.m4399.operate.Logger;
import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.TextUtil;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.UpgradeProgress;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.component.progress.ProgressHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class UpgradeDialog extends AbsDialog {
    /**
     * On a compulsory upgrade, a second back press within this many milliseconds of the first
     * exits the app.
     */
    private static final long BACK_PRESS_INTERVAL_MS = 2000;

    /**
     * Runs the step at once on the caller's thread. Moving forward means running a new step, which
     * overwrites what the previous one set on the views.
     */
    private void runStep(UpgradeStep instruction) {
        instruction.execute();
    }

    private interface UpgradeStep {
        void execute();
    }

    /**
     * Shows the downloaded size, then either installs on its own after 1000 ms (autoInstall true,
     * as after a download) or hides the spinner and waits for the install button.
     */
    private class InstallStep implements UpgradeStep {
        private final boolean autoInstall;

        public InstallStep(boolean autoInstall) {
            this.autoInstall = autoInstall;
        }

        @Override
        public void execute() {
            setTitle(ResourceUtil.getFormattedStringById(ResourceUtil.getStringRes("m4399_ope_upd_install_title"),
                    upgradeModel.apkVersionName()));
            setViewVisibleOrHidden(ResourceUtil.getIdRes("m4399_ope_upd_ll_container_info"), true);
            setViewVisibleOrHidden(ResourceUtil.getIdRes("m4399_ope_upd_ll_container_progress"), false);

            TextView tvState = (TextView) findViewById(ResourceUtil.getIdRes("m4399_ope_upd_tv_state"));
            // upgradeSize() is divided by the float MEGABYTE, so 15,728,640 bytes prints as
            // "15.0M".
            String size = format2("%.1fM", upgradeModel.upgradeSize() / UpgradeManager.MEGABYTE);
            int primaryColor = ResourceUtil.getColorById(ResourceUtil.getColorRes("m4399_ope_color_primary"));
            // Each Pair holds a piece of text and the spans for it. Here the size and the
            // "downloaded" label are both in the primary colour.
            CharSequence sizeText = TextUtil.format(ResourceUtil.getStringRes("m4399_ope_upd_fmt_apk_size_downloaded"),
                    new Pair[]{new Pair(size, new CharacterStyle[]{new ForegroundColorSpan(primaryColor)}),
                            new Pair(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_upd_fmt_downloaded")),
                                    new CharacterStyle[]{new ForegroundColorSpan(primaryColor)})});
            tvState.setText(sizeText);

            if (autoInstall) {
                // Posted to the main looper so the install starts on the UI thread. The size text
                // stays on screen for the 1000 ms delay first.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UpgradeManager.installUpgrade(upgradeModel, installProgress);
                    }
                }, 1000);
            } else {
                setProgressVisible(false);
                setPositiveAction(ResourceUtil.getStringRes("m4399_ope_upd_install_now"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UpgradeManager.installUpgrade(upgradeModel, installProgress);
                    }
                });
            }
        }
    }

    /**
     * The first step, run from bindContent; it shows the offer and waits for the user to start a
     * check.
     */
    private class CheckStep implements UpgradeStep {
        @Override
        public void execute() {
            setViewVisibleOrHidden(ResourceUtil.getIdRes("m4399_ope_upd_ll_container_info"), true);
            // Clears any state text left by a previous step.
            setText(ResourceUtil.getIdRes("m4399_ope_upd_tv_state"), "");
            setViewVisibleOrHidden(ResourceUtil.getIdRes("m4399_ope_upd_ll_container_progress"), false);
            setTitle(ResourceUtil.getFormattedStringById(ResourceUtil.getStringRes("m4399_ope_upd_title"), upgradeModel.apkVersionName()));
            setPositiveAction(ResourceUtil.getStringRes("m4399_ope_upd_now"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startCheck();
                        }
                    });
        }

        private void startCheck() {
            // AsyncTask delivers these callbacks on the UI thread, so they may touch views
            // directly.
            UpgradeManager.fetchUpgradeInfo(new UpgradeProgress<UpgradeInfo>() {

                @Override
                public void onStart() {
                    setProgressVisible(true);
                    setTextRes(ResourceUtil.getIdRes("m4399_ope_upd_tv_state"),
                            ResourceUtil.getStringRes("m4399_ope_upd_check_state"));
                }

                @Override
                public void onFinished(int code, String message, UpgradeInfo result) {
                    // Code 10501 is only logged; no view is changed in this branch.
                    if (code == 10501) {
                        Logger.error(message);
                    } else if (code == 200) {
                        // The result must be an UpgradeModel. From here on, every step and
                        // listener reads this new instance rather than the one passed to the
                        // constructor.
                        upgradeModel = (UpgradeModel) result;
                        // A prepared file skips the download and offers a manual install.
                        if (upgradeModel.havePreparedFile()) {
                            runStep(new InstallStep(false));
                        } else {
                            runStep(new DownloadStep());
                        }
                    } else {
                        NoticeToast.show(message);
                        // Only the button text changes to retry; its click listener still calls
                        // startCheck.
                        setTextRes(ResourceUtil.getIdRes("m4399_id_tv_positive"),
                                ResourceUtil.getStringRes("m4399_action_retry"));
                        setProgressVisible(false);
                    }
                }
            });
        }
    }

    private class DownloadStep implements UpgradeStep {
        /**
         * A patch upgrade shows the patch size next to the full size struck through, e.g. "5.2M"
         * against a crossed-out "80.0M". A full upgrade shows the APK size alone.
         */
        private CharSequence buildSizeText() {
            String apkSize = format2("%.1fM", upgradeModel.apkSizeByte() / UpgradeManager.MEGABYTE);
            int primaryColor = ResourceUtil.getColorById(ResourceUtil.getColorRes("m4399_ope_color_primary"));
            if (upgradeModel.isPatchUpgrade()) {
                String patchSize = format2("%.1fM", upgradeModel.patchSizeByte() / UpgradeManager.MEGABYTE);
                return TextUtil.format(ResourceUtil.getStringRes("m4399_ope_upd_fmt_patch_size"),
                        new Pair[]{new Pair(patchSize, new CharacterStyle[]{new ForegroundColorSpan(primaryColor)}),
                                new Pair(apkSize, new CharacterStyle[]{new ForegroundColorSpan(primaryColor),
                                        new StrikethroughSpan()})});
            }
            return TextUtil.format(ResourceUtil.getStringRes("m4399_ope_upd_fmt_apk_size"),
                    new Pair[]{new Pair(apkSize, new CharacterStyle[]{new ForegroundColorSpan(primaryColor)})});
        }

        @Override
        public void execute() {
            setTitle(ResourceUtil.getFormattedStringById(ResourceUtil.getStringRes("m4399_ope_upd_title"),
                    upgradeModel.apkVersionName()));
            setViewVisibleOrHidden(ResourceUtil.getIdRes("m4399_ope_upd_ll_container_info"), true);
            setViewVisibleOrHidden(ResourceUtil.getIdRes("m4399_ope_upd_ll_container_progress"), false);

            TextView tvState = (TextView) findViewById(ResourceUtil.getIdRes("m4399_ope_upd_tv_state"));

            tvState.setText(buildSizeText());

            setProgressVisible(false);
            // The same listener is used for the first download and every retry.
            setPositiveAction(ResourceUtil.getStringRes("m4399_ope_upd_action_download"), downloadClickListener);
        }
    }


    /**
     * Starts as the constructor's model and is replaced by a successful check result.
     */
    private UpgradeModel upgradeModel;

    public UpgradeDialog(Activity activity, UpgradeModel model) {
        // The dialog can be cancelled only when the upgrade is not compulsory.
        super(activity, new DialogBuilder()
                .setCancelable(!model.isCompel())
                .setWidth(ResourceUtil.getDimenRes("m4399_dialog_width_medium"))
                .setLayout(ResourceUtil.getLayoutRes("m4399_ope_upd_dialog")));
        this.upgradeModel = model;
    }

    @Override
    protected void bindContent() {
        TextView tvMessage = (TextView) findViewById(ResourceUtil.getIdRes("m4399_ope_upd_tv_message"));
        // Raw CRLF breaks would be collapsed by HTML parsing, so they become <br/> first.
        tvMessage.setText(Html.fromHtml(upgradeModel.upgradeMsg().replaceAll("\r\n", "<br/>")));
        tvMessage.setMovementMethod(ScrollingMovementMethod.getInstance());

        TextView tvTime = (TextView) findViewById(ResourceUtil.getIdRes("m4399_ope_upd_tv_time"));
        // dateline is in milliseconds, since parse multiplies the server's seconds by 1000. It is
        // printed as yyyy-MM-dd.
        String releaseDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(upgradeModel.dateline()));
        String timeOfRelease = ResourceUtil.getFormattedStringById(ResourceUtil.getStringRes("m4399_ope_upd_time"), releaseDate);
        tvTime.setText(timeOfRelease);

        runStep(new CheckStep());
    }

    @Override
    protected void initViews() {
        setCancelable(params.cancelable);
        setCanceledOnTouchOutside(false);
        // The positive button always exists. The negative button and divider are inflated only for
        // optional upgrades, and a compulsory one gets the single-button background.
        inflateStub(ResourceUtil.getIdRes("m4399_id_stub_positive_container"));
        if (!upgradeModel.isCompel()) {
            inflateStub(ResourceUtil.getIdRes("m4399_id_stub_negative_container"));
            inflateStub(ResourceUtil.getIdRes("m4399_id_stub_vertical_divider"));
            TextView tvCancel = (TextView) findViewById(ResourceUtil.getIdRes("m4399_id_tv_negative"));
            tvCancel.setText(ResourceUtil.getStringRes("m4399_ope_upd_action_next_time"));
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        } else {
            TextView tvOK = (TextView) findViewById(ResourceUtil.getIdRes("m4399_id_tv_positive"));
            tvOK.setBackgroundResource(ResourceUtil.getDrawableId("m4399_ope_support_dialog_btn_single_bg"));
        }
    }

    /**
     * Starts the download, then shows the progress container and the spinner;
     * setProgressVisible(true) also hides the positive button.
     */
    private final View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UpgradeManager.downloadUpgrade(upgradeModel, downloadProgress);
            setViewVisibleOrHidden(ResourceUtil.getIdRes("m4399_ope_upd_ll_container_progress"), true);
            setProgressVisible(true);
        }
    };

    private final RetryCounter retryCounter = new RetryCounter();

    /**
     * hasRetriesLeft holds for counts 0 through 5, so failures one to six re-arm the download
     * button. On the seventh failure the button only shows a toast.
     */
    private static class RetryCounter {
        private static final int MAX_RETRIES = 5;

        private int retryCount;

        public boolean hasRetriesLeft() {
            return retryCount <= MAX_RETRIES;
        }

        public void increment() {
            retryCount++;
        }
    }

    private final UpgradeProgress<Void> downloadProgress = new UpgradeProgress<Void>() {
        // Created on the first progress event and never cleared, so later events and retries reuse
        // it with its original total.
        private ProgressDisplay progressDisplay;

        @Override
        public void onStart() {
            setViewVisibleOrHidden(ResourceUtil.getIdRes("m4399_ope_upd_ll_container_info"), false);
        }

        @Override
        public void onProgress(long... progress) {
            if (null == progressDisplay) {
                // progress[0] is the bytes completed and progress[1] the total, matching
                // ProgressDisplay's parameters.
                progressDisplay = new ProgressDisplay(progress[0], progress[1]);
                progressDisplay.startAnimation();
            }
            progressDisplay.setCurrentBytes(progress[0]);
        }

        @Override
        public void onFinished(int code, String message, Void result) {
            // Codes 0 and -1 both count as a finished download, as in
            // UpgradeManager.downloadUpgrade.
            if (code == 0 || code == -1) {
                runStep(new InstallStep(true));
            } else {
                setProgressVisible(false);
                NoticeToast.show(message);
                // The check comes before the increment, which is why a count of 5 still allows one
                // more retry.
                if (retryCounter.hasRetriesLeft()) {
                    retryCounter.increment();
                    setPositiveAction(ResourceUtil.getStringRes("m4399_action_retry"), downloadClickListener);
                } else {
                    // Once retries run out the button stays clickable but only shows a hint toast.
                    setPositiveAction(ResourceUtil.getStringRes("m4399_action_retry"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NoticeToast.show(ResourceUtil.getStringRes("m4399_ope_upd_retry_exceed"));
                        }
                    });
                }
            }
        }
    };

    /**
     * Used for a manual install after stage 5 and to re-offer the install after a failed one.
     */
    private final View.OnClickListener installClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UpgradeManager.installUpgrade(upgradeModel, installProgress);
        }
    };

    private final UpgradeProgress<Void> installProgress = new UpgradeProgress<Void>() {
        @Override
        public void onStart() {
            setTextRes(ResourceUtil.getIdRes("m4399_ope_upd_tv_state"),
                    ResourceUtil.getStringRes("m4399_ope_upd_install_state_preparing"));
        }

        @Override
        public void onProgress(long... progress) {
            // Stage 4 comes from TaskMerge before merging. Stage 5 means an APK is ready, from a
            // merge or from an existing local APK, so the spinner hides and the install button
            // appears.
            long stage = progress[0];
            if (stage == 4) {
                setTextRes(ResourceUtil.getIdRes("m4399_ope_upd_tv_state"),
                        ResourceUtil.getStringRes("m4399_ope_upd_state_merge"));
            } else if (stage == 5) {
                setProgressVisible(false);
                setText(ResourceUtil.getIdRes("m4399_ope_upd_tv_state"), "");
                setPositiveAction(ResourceUtil.getStringRes("m4399_ope_upd_install_now"), installClickListener);
            }
        }

        @Override
        public void onFinished(int code, String message, Void result) {
            // Reads the download retry counter without changing it, so the install button is
            // re-offered only while download retries remain.
            if (code != 0) {
                NoticeToast.show(message);
                if (retryCounter.hasRetriesLeft()) {
                    setProgressVisible(false);
                    setPositiveAction(ResourceUtil.getStringRes("m4399_ope_upd_install_now"), installClickListener);
                }
            }
        }
    };

    /**
     * Starting at 0 makes the first back press always show the hint, since now minus 0 far exceeds
     * the interval.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        if (upgradeModel.isCompel()) {
            long now = System.currentTimeMillis();
            // Presses at 10,000 and 11,500 ms are 1500 ms apart, under 2000, so the app exits.
            // Presses at 10,000 and 12,500 ms just show the hint again and restart the window.
            if (now - lastBackPressTime < BACK_PRESS_INTERVAL_MS) {
                dismiss();
                AppInfo.exitApp(OperateContext.getInstance().getActivity());
            } else {
                NoticeToast.show(ResourceUtil.getStringRes("m4399_ope_upd_force_hint"));
                lastBackPressTime = now;
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every step rebinds the one positive button here, so only the latest listener is active.
     */
    private void setPositiveAction(int textResId, View.OnClickListener listener) {
        TextView tvOK = (TextView) findViewById(ResourceUtil.getIdRes("m4399_id_tv_positive"));
        tvOK.setEnabled(true);
        tvOK.setText(textResId);
        tvOK.setOnClickListener(listener);
    }

    /**
     * The positive button and the spinner are shown alternately. The spin starts only when the
     * spinner was not already visible, so it is not restarted. Hiding it also drops its drawable.
     */
    private void setProgressVisible(boolean visible) {
        setViewVisibleOrHidden(ResourceUtil.getIdRes("m4399_id_tv_positive"), !visible);
        ImageView ivProgress = (ImageView) findViewById(ResourceUtil.getIdRes("m4399_id_iv_cpb"));
        if (visible) {
            if (ivProgress.getVisibility() != View.VISIBLE) {
                ProgressHelper.startDefault(ivProgress);
            }
            setViewVisibleOrHidden(ResourceUtil.getIdRes("m4399_id_iv_cpb"), true);
        } else {
            setViewVisibleOrHidden(ResourceUtil.getIdRes("m4399_id_iv_cpb"), false);
            ivProgress.setImageDrawable(null);
        }
    }

    /**
     * Uses the device locale, so the decimal separator follows it (e.g. "15,0M" in some locales).
     */
    private String format2(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    /**
     * onProgress only stores the byte count. A runnable on speedView's handler redraws size, speed
     * and bar every 600 ms until the count reaches the total.
     */
    private class ProgressDisplay {

        public static final int REFRESH_INTERVAL_MS = 600;
        private final ProgressBar progressBar;
        private final TextView sizeView;
        private final TextView speedView;
        private final float totalBytes;
        private long currentBytes;
        private long lastBytes;

        public ProgressDisplay(long completedBytes, float totalBytes) {
            this.totalBytes = totalBytes;
            this.speedView = (TextView) findViewById(ResourceUtil.getIdRes("m4399_ope_upd_tv_speed"));
            this.sizeView = (TextView) findViewById(ResourceUtil.getIdRes("m4399_ope_upd_tv_completed_size"));
            this.progressBar = (ProgressBar) findViewById(ResourceUtil.getIdRes("m4399_ope_upd_progress"));

            this.lastBytes = completedBytes;
            this.currentBytes = completedBytes;
        }

        private String getSpeedText() {
            // 614.4 is 1024 × 0.6, which turns bytes per 600 ms interval into KB/s. 61,440 bytes
            // in one interval gives 100.0 KB/S, and 1024 KB/s or more switches to M/S.
            float speedKilobyte = (this.currentBytes - this.lastBytes) / 614.4f;

            String text;
            if (speedKilobyte < 1024) {
                text = format2("%.1f KB/S", speedKilobyte);
            } else {
                text = format2("%.1f M/S", speedKilobyte / 1024);
            }
            return text;
        }

        private void updateView() {
            this.speedView.setText(getSpeedText());
            this.sizeView.setText(format2("%.1fM / %.1fM",
                    this.currentBytes / UpgradeManager.MEGABYTE, this.totalBytes / UpgradeManager.MEGABYTE));
            // totalBytes is a float, so the division is fractional before scaling: 30 of 120 bytes
            // gives 25.
            this.progressBar.setProgress((int) (this.currentBytes / this.totalBytes * 100));
        }

        void startAnimation() {
            // The first update runs at once. lastBytes is updated after each redraw, so every
            // speed reading covers exactly one interval.
            speedView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateView();
                    lastBytes = currentBytes;
                    if (currentBytes < totalBytes) {
                        speedView.postDelayed(this, REFRESH_INTERVAL_MS);
                    }
                }
            }, 0);
        }

        void setCurrentBytes(long currentBytes) {
            this.currentBytes = currentBytes;
        }
    }
    
}
