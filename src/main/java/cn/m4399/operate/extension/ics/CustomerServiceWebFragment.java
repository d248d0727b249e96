/*
 * Hosts the customer service web page with a native question box under it. initViews binds the
 * edit box and registers a CustomerServiceJsInterface under the name android. It appends the login
 * state and game key to the user agent, plus a test marker when the stored server flag is set, and
 * then wires the input. Typed text reaches the page through javascript: URLs for input status,
 * rendering and scrolling. On tablets the fragment locks portrait while alive and watches the
 * decor view's layout to move the content above the soft keyboard. onDestroy removes that observer
 * and restores the configured orientation.
 */
package cn.m4399.operate.extension.ics;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.SimpleTextWatcher;
import cn.m4399.operate.StorageHelper;
import cn.m4399.operate.ActivityStateHelper;
import cn.m4399.operate.support.app.HtmlFragment;

public class CustomerServiceWebFragment extends HtmlFragment implements View.OnTouchListener {
    private EditText questionEdit;
    /**
     * Kept so onDestroy can detach the same listener instance it registered; stays null on phones.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * 键盘是否已显示过
     */
    private boolean keyboardShown;
    /**
     * Observe keyboard state
     */
    private View decorView;
    private CustomerServiceJsInterface jsInterface;

    private void setupInput() {
        final TextView sendView = (TextView) rootView.findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_send"));
        questionEdit.setMovementMethod(ScrollingMovementMethod.getInstance());
        questionEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Send is enabled only when the text is non-blank after trim, so "  " keeps it
                // disabled; every change is also reported to the page through editorInputStatus.
                sendView.setEnabled(!TextUtils.isEmpty(questionEdit.getText().toString().trim()));
                webView.loadUrl("javascript:window.editorInputStatus();");
            }
        });

        // 平板监听键盘的显示与隐藏
        if (ActivityStateHelper.isTablet(getActivity())) {
            // Only tablets register the layout listener, so decorView stays null elsewhere and
            // onDestroy skips the removal.
            decorView = getActivity().getWindow().getDecorView();
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                    createLayoutListener(rootView.findViewById(ResourceUtil.getIdRes("m4399_ope_id_ll_content"))));
        }

        // 发送  send question
        sendView.setOnClickListener(new View.OnClickListener() {
            // JSONObject.quote turns text such as a"b into the literal "a\"b", so the page
            // receives window.editorRenderData("a\"b");.
            @Override
            public void onClick(View v) {
                // Quote the text so that quotes and line breaks cannot break the script
                webView.loadUrl("javascript:window.editorRenderData("
                        + JSONObject.quote(questionEdit.getText().toString()) + ");");
                // Clearing the box fires afterTextChanged, which disables the send button again
                // before the keyboard is hidden.
                questionEdit.setText("");
                jsInterface.hideSoftInputFromWindow();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 平板上固定为竖屏
        if (ActivityStateHelper.isTablet(getActivity())) {
            // Portrait is locked only on tablets, and onDestroy later restores the orientation
            // from the config.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (ActivityStateHelper.isTablet(getActivity())) {
            getActivity().setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());
        }

        // Remove keyboard observer on tablets
        if (decorView != null && layoutListener != null) {
            // Below API 16 only the deprecated removeGlobalOnLayoutListener exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                decorView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            } else {
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
            // Cleared so that a late layout callback sees null and returns early.
            decorView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // keyboardShown is set only by the tablet layout listener and never reset, so on phones
        // touches never hide the keyboard here.
        if (keyboardShown) {
            // 触摸WebView的时候隐藏软键盘
            jsInterface.hideSoftInputFromWindow();
        }
        // Returning false leaves the touch to the WebView, so scrolling and taps on the page still
        // work.
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return ResourceUtil.getLayoutRes("m4399_ope_fragment_customer_service");
    }

    @Override
    protected void initViews() {
        super.initViews();

        questionEdit = (EditText) rootView.findViewById(ResourceUtil.getIdRes("m4399_ope_id_edt_question"));

        // The bridge is created before setupInput, because the send handler and onTouch call its
        // hideSoftInputFromWindow.
        jsInterface = new CustomerServiceJsInterface(getActivity(), questionEdit);
        webView.addJsInterface(jsInterface, "android");

        String environment = "";
        // check_server
        if (StorageHelper.getBoolean("key_server_environment", false)) {
            environment = " Environment:Test";
        }
        // Example: with the test flag set, state "s1" and game key "k1", the suffix is "
        // Environment:Test State/s1 GameKey/k1"; without the flag it begins at " State/", and the
        // leading space separates it from the existing agent.
        String cUserAgent = environment
                + " State/" + OperateContext.getInstance().getLoginResult().state
                + " GameKey/" + OperateCenter.getInstance().getConfig().getGameKey();

        webView.appendUserAgent(cUserAgent);
        webView.setOnTouchListener(this);

        setupInput();
    }

    @Override
    public void onError(String url, String title) {
        super.onError(url, title);
        // The question bar is hidden while the error view shows and brought back when the user
        // taps to retry.
        findView(ResourceUtil.getIdRes("m4399_ope_ll_question")).setVisibility(View.GONE);
        errorView.findViewById(ResourceUtil.getIdRes("m4399_webview_error_view_container")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                findView(ResourceUtil.getIdRes("m4399_ope_ll_question")).setVisibility(View.VISIBLE);
                // Retry reloads entryUrl, the fragment's starting page, not the url that failed.
                webView.loadUrl(entryUrl);
            }
        });
    }

    private ViewTreeObserver.OnGlobalLayoutListener createLayoutListener(final View content) {
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (decorView == null) {
                    return;
                }

                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                // offset is how much of the decor view the visible frame leaves out, mostly the
                // keyboard; for example, a 1920 px decor and a 1200 px frame give 720.
                int offset = decorView.getHeight() - r.height();

                // 解决全屏对话框键盘遮挡问题
                if (offset != 0 && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                    // rHeight is the real display height minus ResourceUtil.getScreenHeight; with
                    // offset 720, real height 2000, screen height 1920 and r.top 50, rHeight is 80
                    // and the scroll is 720 - (80 - 50) = 690.
                    int rHeight = dm.heightPixels - ResourceUtil.getScreenHeight();
                    content.scrollTo(0, offset - (rHeight - r.top));
                } else {
                    content.scrollTo(0, offset);
                }

                // A zero or negative offset still scrolls the content, but it does not mark the
                // keyboard as shown.
                if (offset > 0) {
                    keyboardShown = true;
                }

                // Posted to the content view's queue so the page is asked to scroll only after
                // this layout pass finishes.
                content.post(new Runnable() {
                    @Override
                    public void run() {
                        // 将WebView的滚动条滚到最底端
                        webView.loadUrl("javascript:window.editorScrollToBottom(0);");
                    }
                });
            }
        };
        return layoutListener;
    }
}
