/*
 * Builds the slider puzzle view in code and passes user actions to a BlockVerifyListener. A caller
 * shows loading, then calls setCaptcha with a decoded puzzle. Moving the bar shifts the piece, and
 * releasing it reports the bar position through onSlide. The caller then answers with
 * showCheckFailed or a new puzzle. Tapping the message line asks for a new puzzle. The slider is
 * enabled only while a puzzle is set and nothing is loading.
 */
package cn.m4399.operate.account.verify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtil;

/**
 * The slider puzzle: the picture, the piece moved by a seek bar, a message line and a loading
 * indicator. Releasing the bar reports how far the piece was slid, in picture pixels.
 */
public class BlockVerifyLayout extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
    private final ImageView background;
    private final ImageView piece;
    private final SeekBar slider;
    private final TextView message;
    private final ProgressBar loading;
    private BlockVerifyListener listener;
    private CaptchaInfo captcha;

    public BlockVerifyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        FrameLayout picture = new FrameLayout(context);
        // Adjusting the view bounds keeps the picture's aspect ratio when it is scaled.
        background = new ImageView(context);
        background.setAdjustViewBounds(true);
        piece = new ImageView(context);
        // The background is added first, so the piece added after it draws on top.
        picture.addView(background);
        picture.addView(piece, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        column.addView(picture);
        slider = new SeekBar(context);
        slider.setOnSeekBarChangeListener(this);
        column.addView(slider);
        message = new TextView(context);
        message.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRefresh(true);
                }
            }
        });
        message.setText(ResourceUtil.getStringRes("m4399_ope_verify_block_hint"));
        column.addView(message);
        addView(column);
        // Added after the column, so the spinner draws over the puzzle, centred.
        loading = new ProgressBar(context);
        addView(loading, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setListener(BlockVerifyListener listener) {
        this.listener = listener;
    }

    public void showLoading() {
        loading.setVisibility(VISIBLE);
        // Disabled so that the user cannot slide while a puzzle loads.
        slider.setEnabled(false);
    }

    public void hideLoading() {
        loading.setVisibility(GONE);
        // Stays disabled after a failed load, because captcha is still null then.
        slider.setEnabled(captcha != null);
    }

    public void reset() {
        // Clearing the puzzle also stops onStopTrackingTouch from reporting a slide.
        captcha = null;
        background.setImageBitmap(null);
        piece.setImageBitmap(null);
        slider.setProgress(0);
    }

    public void setCaptcha(CaptchaInfo captcha) {
        this.captcha = captcha;
        background.setImageBitmap(captcha.background);
        piece.setImageBitmap(captcha.piece);
        piece.setTranslationY(captcha.pieceY);
        int width = captcha.background == null ? 0 : captcha.background.getWidth();
        // Example: a 280-pixel picture and a 50-pixel piece give a maximum of 230, so the piece
        // cannot pass the right edge. A missing bitmap counts as zero width, and the maximum is
        // never negative.
        slider.setMax(Math.max(0, width - (captcha.piece == null ? 0 : captcha.piece.getWidth())));
        // Each puzzle starts with the bar, and so the piece, at the left edge.
        slider.setProgress(0);
        slider.setEnabled(true);
    }

    public void showRefreshed() {
        message.setText(ResourceUtil.getStringRes("m4399_ope_verify_refreshed"));
    }

    /**
     * A wrong answer; with refresh a new puzzle is asked for.
     */
    public void showCheckFailed(boolean refresh) {
        message.setText(ResourceUtil.getStringRes("m4399_ope_verify_check_failed"));
        // Returns the bar to the start so that the player can try again.
        slider.setProgress(0);
        if (refresh && listener != null) {
            // False tells the listener that the refresh was not requested by a tap.
            listener.onRefresh(false);
        }
    }

    public void showLoadError() {
        message.setText(ResourceUtil.getStringRes("m4399_ope_verify_load_error"));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is used directly as the piece's horizontal offset in pixels, so the offset and
        // the reported distance are the same number.
        piece.setTranslationX(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reports only on release and only while a puzzle is set, so dragging sends nothing.
        if (listener != null && captcha != null) {
            listener.onSlide(seekBar.getProgress());
        }
    }

    public interface BlockVerifyListener {
        void onSlide(int distance);

        void onRefresh(boolean isFromClick);
    }
}
