/*
 * Builds a title bar from an inflated layout with a left image, optional left and right texts, a
 * clickable right container and a help image. Clicks on the left image and the right container go
 * to one NavBarListener held in a field. The handlers read that field at click time, so a listener
 * set after construction still gets clicks, and clicks that come before any listener is set are
 * dropped. The text setters also make their views visible.
 */
package cn.m4399.operate.recharge.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtil;

/**
 * Nav bar.
 */
public class RechargeNavBarView extends RelativeLayout {
    private ImageView leftImage;
    private LinearLayout rightContainer;
    private ImageView helpImage;
    private TextView leftText;
    private TextView rightText;
    private NavBarListener listener;

    /**
     * Inflate from xml.
     *
     * @param context Context of view.
     * @param attrs   Layout attributes.
     */
    public RechargeNavBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews must run first, because the click setup below dereferences leftImage and
        // rightContainer.
        initViews(context);

        leftImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });

        rightContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        });
    }

    public void setLeftText(String text) {
        if (leftText != null) {
            leftText.setVisibility(VISIBLE);
            leftText.setText(text);
        }
    }

    /**
     * This overloads View.setOnClickListener by parameter type and does not override it, so it
     * only stores the listener for the two inner handlers and does not make the whole bar
     * clickable.
     */
    public void setOnClickListener(NavBarListener listener) {
        this.listener = listener;
    }

    public void setRightText(String text) {
        if (rightText != null) {
            rightText.setVisibility(VISIBLE);
            rightText.setText(text);
        }
    }

    private void initViews(Context context) {
        // Inflating with this as root attaches the layout here and returns this bar itself, so the
        // lookups below search its children.
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutRes("m4399_rec_sec_main_page_title"), this);

        leftImage = (ImageView) view.findViewById(ResourceUtil.getIdRes("left_view"));
        rightContainer = (LinearLayout) view.findViewById(ResourceUtil.getIdRes("sdk_title_right"));
        leftText = (TextView) view.findViewById(ResourceUtil.getIdRes("left_tv"));
        rightText = (TextView) view.findViewById(ResourceUtil.getIdRes("sdk_title_right_tv"));
        helpImage = (ImageView) view.findViewById(ResourceUtil.getIdRes("sdk_help_img"));
    }

    /**
     * true shows the help image; false uses GONE, so the image also gives up its layout space.
     */
    public void setHelpVisible(boolean isVisible) {
        if (helpImage != null) {
            helpImage.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    /**
     * onRightClick fires for the right container and onLeftClick for the left image.
     */
    public interface NavBarListener {
        void onRightClick();

        void onLeftClick();
    }
}
