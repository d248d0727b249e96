/*
 * Builds the tap-points captcha view in code. setCaptcha shows the picture and counts, from the
 * prompt, how many taps to expect. Each released touch on the picture is scaled into picture space
 * and stored; when the count is reached, the points go to the listener. Tapping the prompt asks
 * for a new captcha. A failed check clears the points so that the same picture can be tried again.
 */
package cn.m4399.operate.account.verify;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The tap-points captcha: a picture with a prompt naming the characters to tap in order. Once as
 * many points as characters are tapped, they are reported in the 544x306 picture space.
 */
public class ClickVerifyLayout extends FrameLayout {
    static final int CAPTCHA_WIDTH = 544;
    static final int CAPTCHA_HEIGHT = 306;
    private final ImageView picture;
    private final TextView prompt;
    private final ProgressBar loading;
    private final List<Pair<Integer, Integer>> points = new ArrayList<>();
    private ClickVerifyListener listener;
    private int expected;

    public ClickVerifyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        prompt = new TextView(context);
        prompt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRefresh(true);
                }
            }
        });
        column.addView(prompt);
        picture = new ImageView(context);
        picture.setAdjustViewBounds(true);
        // Stretching the picture to fill the view keeps view and picture proportional, which the
        // scaling in tap relies on.
        picture.setScaleType(ImageView.ScaleType.FIT_XY);
        picture.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    tap(event.getX(), event.getY(), v.getWidth(), v.getHeight());
                }
                // Consuming every event is needed to receive the ACTION_UP of a touch.
                return true;
            }
        });
        column.addView(picture);
        addView(column);
        loading = new ProgressBar(context);
        addView(loading, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    void tap(float x, float y, int width, int height) {
        // Ignores taps when no captcha is set or the view has not been laid out, so nothing is
        // ever scaled by a zero size.
        if (expected == 0 || width == 0 || height == 0) {
            return;
        }
        // Example: in a 272 by 153 view, a tap at (136, 76.5) becomes (272, 153).
        points.add(new Pair<>(Math.round(x * CAPTCHA_WIDTH / width), Math.round(y * CAPTCHA_HEIGHT / height)));
        // Reported once, when the count is reached. Extra taps are stored but not sent until the
        // points are cleared.
        if (points.size() == expected && listener != null) {
            // Passes a copy, so clearing the points later leaves the listener's list intact.
            listener.onPointsSubmitted(new ArrayList<>(points));
        }
    }

    public void setListener(ClickVerifyListener listener) {
        this.listener = listener;
    }

    public void showLoading() {
        loading.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loading.setVisibility(GONE);
    }

    public void reset() {
        points.clear();
        expected = 0;
        picture.setImageBitmap(null);
    }

    /**
     * The prompt ends, after its colon, with the characters to tap: one point each.
     */
    public void setCaptcha(Bitmap bitmap, String text) {
        points.clear();
        picture.setImageBitmap(bitmap);
        prompt.setText(text);
        // Takes the text after the last ASCII or full-width colon. With no colon, both indexes are
        // -1, so the whole prompt counts.
        String targets = text == null ? "" : text.substring(Math.max(text.lastIndexOf(':'), text.lastIndexOf('\uff1a')) + 1);
        // Example: "Tap in order: A B C" leaves " A B C", which has 3 characters once whitespace
        // is removed, so 3 taps are expected. A null prompt expects 0, and taps are then ignored.
        expected = targets.replaceAll("\\s", "").length();
    }

    public void showRefreshed() {
        prompt.append("\n" + ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_verify_refreshed")));
    }

    public void showCheckFailed() {
        // expected is kept so that the same picture can be answered again.
        points.clear();
        prompt.setText(ResourceUtil.getStringRes("m4399_ope_verify_check_failed"));
    }

    public void showLoadError() {
        prompt.setText(ResourceUtil.getStringRes("m4399_ope_verify_load_error"));
    }

    public interface ClickVerifyListener {
        void onPointsSubmitted(List<Pair<Integer, Integer>> points);

        void onRefresh(boolean isFromClick);
    }
}
