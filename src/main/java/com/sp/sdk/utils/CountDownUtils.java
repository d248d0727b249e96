package com.sp.sdk.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 倒计时显示到结束时间 (秒)
 */
public class CountDownUtils {

    private final TextView textView;
    private final long endTime;
    private CountDownTimer timer;

    public CountDownUtils(TextView textView, long endTime) {
        this.textView = textView;
        this.endTime = endTime;
    }

    public void startCountDown(final CountDownCallBack callBack) {
        long remain = endTime * 1000 - System.currentTimeMillis();
        timer = new CountDownTimer(Math.max(remain, 0), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                textView.setText(String.format("%d天%02d:%02d:%02d", seconds / 86400, seconds % 86400 / 3600,
                        seconds % 3600 / 60, seconds % 60));
            }

            @Override
            public void onFinish() {
                textView.setText("0天00:00:00");
                if (callBack != null) {
                    callBack.onCompelete();
                }
            }
        };
        timer.start();
    }

    public void close() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public interface CountDownCallBack {
        void onCompelete();
    }
}
