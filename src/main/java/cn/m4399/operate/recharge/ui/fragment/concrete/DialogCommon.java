/*
 * Shows a dialog with a title, an optional icon, a scrollable message and up to two buttons, all
 * built from one fixed layout. init inflates that layout and fills title and message from
 * DialogParams. bindButtons then decides which buttons appear, based on the number of labels and
 * which listener is set. Clicks are forwarded to the LeftClickListener and RightClickListener,
 * which are read at click time. init must run before show and before setCustomView, since both the
 * content view and the title container are created there.
 */
package cn.m4399.operate.recharge.ui.fragment.concrete;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtil;

/**
 * 公用的 Dialog 框
 * 默认主题背景的轮廓框架，带左，右分别点击回调，使用了此 Dialog 的调用方必须提供回调
 */
public class DialogCommon extends Dialog {

    protected RightClickListener rightListener;
    protected LeftClickListener leftListener;

    protected Context context;
    protected DialogParams params;
    protected View contentView;

    protected ImageView titleLogo;
    protected TextView titleView;
    protected TextView messageView;

    protected Button leftButton;
    protected Button rightButton;

    private RelativeLayout titleContainer;

    /**
     * 创建对话框
     * 点击事件留空交给使用了此 Dialog 的调用方去实现了
     * DialogParams：包含了 title ， message 和按钮
     */
    public DialogCommon(Context context) {
        // Uses a transparent dialog style and drops the window title, which has to be requested
        // before any content is set.
        super(context, ResourceUtil.getStyleRes("m4399TransparentDialogStyle"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
    }

    /**
     * 绑定 Dialog 的标题、图标和消息内容
     */
    private void bindTitle() {
        titleContainer = (RelativeLayout) contentView.findViewById(ResourceUtil.getIdRes("dialog_title_container"));

        messageView = (TextView) contentView.findViewById(ResourceUtil.getIdRes("tv_dialog_msg"));
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());    //允许消息文本滚动

        titleView = (TextView) titleContainer.findViewById(ResourceUtil.getIdRes("tv_dialog_title"));
        titleLogo = (ImageView) titleContainer.findViewById(ResourceUtil.getIdRes("iv_dialog_title_logo"));

        messageView.setText(params.message);
        titleView.setText(params.title);
        // An iconRes of 0 means no icon and hides the logo view.
        if (params.iconRes == 0) {
            titleLogo.setVisibility(View.GONE);
        } else {
            titleLogo.setVisibility(View.VISIBLE);
            titleLogo.setImageResource(params.iconRes);
        }
    }

    /**
     * 加载 Dialog 布局并设置为内容
     */
    private void inflateContent() {
        // The layout is inflated with a null parent and passed to the View overload of
        // setContentView. The int overload is disabled below, so this is the only way content gets
        // set.
        contentView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutRes("m4399_ope_dialog_common"), null);
        setContentView(contentView);
    }

    /**
     * 点击左边按钮回调给执行方
     */
    private void bindLeftClick() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // leftListener is read when the click happens, so a listener swapped in after init
                // is the one called. It must be non-null by then.
                leftListener.onLeftClick();
            }
        });
    }

    /**
     * 点击右边按钮回调给执行方
     */
    private void bindRightClick() {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightListener.onRightClick();
            }
        });
    }

    /**
     * 加载对话框部分，并且绑定按钮
     */
    public void init(DialogParams params) {
        // This overload keeps any listeners set earlier through setLeftListener or
        // setRightListener. With a single label, the side that is shown depends on those
        // listeners, so they must be set before this call.
        this.params = params;
        inflateContent();
        bindTitle();
        bindButtons();
    }

    public View getContentView() {
        return contentView;
    }

    public DialogParams getParams() {
        return params;
    }

    /**
     * 加载对话框部分，并且绑定左（取消）右（确定）两侧的按钮
     */
    public void init(DialogParams params, RightClickListener rightClickListener, LeftClickListener leftClickListener) {
        this.params = params;
        // Listeners are stored before bindButtons runs because its single-button case picks a side
        // from them.
        this.rightListener = rightClickListener;
        this.leftListener = leftClickListener;
        inflateContent();
        bindTitle();
        bindButtons();
    }

    /**
     * 设置右侧点击事件接口
     */
    public void setRightListener(RightClickListener rightListener) {
        this.rightListener = rightListener;
    }

    /**
     * 设置左侧点击事件接口
     */
    public void setLeftListener(LeftClickListener leftListener) {
        this.leftListener = leftListener;
    }

    /**
     * 忽略按资源 ID 设置布局，内容由 inflateContent 提供
     */
    @Override
    public void setContentView(int layoutResID) {
        // Do nothing
    }

    /**
     * 用自定义 View 替换标题区域
     */
    public void setCustomView(View customView) {
        // Removes the title and logo views from the container, so titleView and titleLogo keep
        // pointing at detached views afterwards. titleContainer is still null before init.
        titleContainer.removeAllViews();
        titleContainer.addView(customView);
    }

    /**
     * 绑定对话框左右按钮的点击事件
     */
    protected void bindButtons() {
        // params.buttons must be non-null; its length selects the case below.
        int len = params.buttons.length;

        leftButton = (Button) contentView.findViewById(ResourceUtil.getIdRes("btn_dialog_left"));
        rightButton = (Button) contentView.findViewById(ResourceUtil.getIdRes("btn_dialog_right"));

        switch (len) {
            case 0:
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                break;
            case 1:
                // One label goes to the left button when a left listener exists, otherwise to the
                // right one. With no listener at all, both buttons stay visible with their layout
                // text and no click handler.
                if (leftListener != null) {
                    rightButton.setVisibility(View.GONE);
                    leftButton.setText(params.buttons[0]);
                    bindLeftClick();
                } else if (rightListener != null) {
                    leftButton.setVisibility(View.GONE);
                    rightButton.setText(params.buttons[0]);
                    bindRightClick();
                }
                break;
            case 2:
                // 绑定左右点击事件
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                // Labels map by index: buttons[0] to the left button and buttons[1] to the right.
                // Both listeners are needed for these clicks to work.
                leftButton.setText(params.buttons[0]);
                rightButton.setText(params.buttons[1]);
                bindRightClick();
                bindLeftClick();
                break;
            default:
                // More than two labels leaves both buttons as the layout defines them.
                break;
        }
    }


    /**
     * 定义对话框内容传递的 Bean
     */
    public static class DialogParams {
        /**
         * Title and message are passed to setText unchanged, so a null leaves the view empty.
         */
        public String title;    // 标题
        public String message;  // 内容
        public String[] buttons;// 按钮标签
        public int iconRes;     //标题的图标
        public boolean cancelable = true;
    }

    /**
     * 自定义的左侧点击事件接口
     */
    public interface LeftClickListener {
        public void onLeftClick();
    }

    /**
     * 自定义的右侧点击事件接口
     */
    public interface RightClickListener {
        public void onRightClick();
    }

}
