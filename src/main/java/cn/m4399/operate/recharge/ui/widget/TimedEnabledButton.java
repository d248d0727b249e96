/*
 * A Button that pairs its enabled state with a visual cue.
 */
package cn.m4399.operate.recharge.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 支付按钮: 不可用时变灰且不响应点击
 */
public class TimedEnabledButton extends Button {

    public TimedEnabledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPayEnabled(boolean enabled) {
        setEnabled(enabled);
        // setEnabled stops click handling; half alpha shows the disabled state.
        setAlpha(enabled ? 1f : 0.5f);
    }
}
