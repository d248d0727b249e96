/*
 * Bridge object the customer service page calls from JavaScript, plus keyboard helpers the hosting
 * fragment calls directly. Apart from device, each JavaScript action only builds a Message with a
 * code and posts it to a Handler on the main looper, which does the UI work. The codes are 0 show
 * keyboard, 1 open feedback, 2 finish the activity, 3 open a url in a fullscreen HTML dialog and 4
 * open the dialer. Opening feedback loads the complaint address through ComplaintUrlLoader before
 * showing CustomerServiceDialog.
 */
package cn.m4399.operate.extension.ics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlDialog;

public class CustomerServiceJsInterface {
    private final Activity activity;
    private final EditText edtQuestion;

    /**
     * Every bridge call creates a fresh Message, so this field only keeps a reference to the most
     * recent one.
     */
    private Message message;


    public CustomerServiceJsInterface(Activity activity, EditText edtQuestion) {
        this.activity = activity;
        this.edtQuestion = edtQuestion;
    }

    /**
     * JS调用此方法，关闭页面返回游戏
     */
    @JavascriptInterface
    public void backToGame() {
        // JavascriptInterface methods run on a WebView worker thread rather than the main thread,
        // so the UI work is handed to the main-looper handler.
        message = new Message();
        message.what = 2;
        handler.sendMessage(message);
    }

    /**
     * JS调用此方法，返回客户端参数
     */
    @JavascriptInterface
    public String device() {
        // Returns a plain value with no UI work, so it runs directly on the calling thread.
        return OperateContext.getInstance().getDeviceInfo();
    }

    /**
     * 隐藏软键盘
     */
    void hideSoftInputFromWindow() {
        if (edtQuestion == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) edtQuestion.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.hideSoftInputFromWindow(edtQuestion.getWindowToken(), 0);
        }

        // After the keyboard is hidden, the cursor moves back to the start of the text.
        edtQuestion.setSelection(0);
    }

    /**
     * JS调用此方法，显示输入法
     */
    @JavascriptInterface
    public void inputQuestion() {
        message = new Message();
        message.what = 0;
        handler.sendMessage(message);
    }

    /**
     * 打开拨号键盘
     */
    @JavascriptInterface
    public void makePhone(String phoneNumber) {
        message = new Message();
        message.what = 4;
        // The number travels in obj and becomes a tel: URI in the handler; for example "123" gives
        // "tel:123".
        message.obj = phoneNumber;
        handler.sendMessage(message);
    }

    /**
     * 显示软键盘
     */
    void showSoftInputFromWindow() {
        if (edtQuestion == null) {
            return;
        }
        // 允许输入框获取焦点
        edtQuestion.setFocusable(true);
        // 能够在触摸模式下获取焦点
        edtQuestion.setFocusableInTouchMode(true);
        // 请求获取焦点
        edtQuestion.requestFocus();
        // The cursor goes to the end so typing continues after the existing text.
        edtQuestion.setSelection(edtQuestion.length());

        InputMethodManager imm = (InputMethodManager) edtQuestion.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.showSoftInput(edtQuestion, 0);
        }
    }

    /**
     * JS调用此方法，打开反馈窗口
     */
    @JavascriptInterface
    public void startFeedback() {
        message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * JS调用此方法，在全屏窗口中打开页面
     */
    @JavascriptInterface
    public void startPage(String url) {
        message = new Message();
        message.what = 3;
        message.obj = url;
        handler.sendMessage(message);
    }

    /**
     * Built as a field initializer, so it exists before any bridge call; it reads activity and
     * edtQuestion only when a message is handled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // If either reference is missing, every code is dropped, including codes that do not
            // use the edit box.
            if ((activity == null) || (edtQuestion == null)) {
                return;
            }

            // options: input question, start feedback, back to game, ...
            if (msg.what == 0) {
                showSoftInputFromWindow();
            } else if (msg.what == 1) {
                showFeedbackFullScreenDialog();
            } else if (msg.what == 2) {
                activity.finish();
            } else if (msg.what == 3) {
                new HtmlDialog(activity, (String) msg.obj, 0, new AbsDialog.DialogBuilder()
                        .setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen)
                        .setLayout(ResourceUtil.getLayoutRes("m4399_ope_support_fragment_html"))
                        .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setCancelable(true)).show();
            } else if (msg.what == 4) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + msg.obj));
                // NEW_TASK lets the dialer start in a task of its own.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }

        }
    };

    private void showFeedbackFullScreenDialog() {
        // Load feedback url
        ComplaintUrlLoader.load(activity, new ResultCallback<String>() {
            @Override
            public void onComplete(ApiResult<String> result) {
                // Example: address "A" becomes "A?tab=question&sdk_version=" followed by the SDK
                // version name; the result is used without a success check because
                // ComplaintUrlLoader only calls back with SUCCESS.
                new CustomerServiceDialog(
                        activity,
                        result.getData() + "?tab=question&sdk_version=" + OperateContext.getVersionName()
                ).show();
            }
        });
    }
}
