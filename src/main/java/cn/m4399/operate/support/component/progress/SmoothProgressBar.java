/*
 * A determinate bar that shows while progress is below its maximum and eases forward when progress
 * rises.
 */
package cn.m4399.operate.support.component.progress;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * A horizontal page-load bar that moves smoothly to each new progress and hides when loading is
 * done.
 */
public class SmoothProgressBar extends ProgressBar {

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style attribute gives a determinate bar, and a max of 100 makes progress
        // read as a percentage.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    public void changeProgress(int progress, boolean animate) {
        // At 100 or more the bar is hidden; any lower value shows it again.
        setVisibility(progress >= getMax() ? View.GONE : View.VISIBLE);
        // Only an increase is animated, over 200 ms; a drop such as 80 to 10 on a new load is set
        // at once.
        if (animate && progress > getProgress()) {
            ObjectAnimator.ofInt(this, "progress", getProgress(), progress).setDuration(200).start();
        } else {
            setProgress(progress);
        }
    }
}
