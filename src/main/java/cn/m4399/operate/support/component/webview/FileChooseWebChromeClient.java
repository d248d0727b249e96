/*
 * Extends AlWebViewChromeClient so pages in an HtmlFragment can pick files. On API 21 and later
 * the WebView calls onShowFileChooser, which stores the array callback and starts the chooser with
 * request code 100. Older WebViews call the openFileChooser methods, which store a single-Uri
 * callback and start an image picker with code 2. The fragment must forward its onActivityResult
 * here, which answers the stored callback once and clears it.
 */
package cn.m4399.operate.support.component.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.support.app.HtmlFragment;

public class FileChooseWebChromeClient extends AlWebView.AlWebViewChromeClient {
    /**
     * Request code used by the single-file picker on older WebViews.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 2;
    /**
     * Request code used by onShowFileChooser on API 21 and later.
     */
    private static final int REQUEST_SELECT_FILE = 100;
    private final HtmlFragment htmlFragment;

    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageArray;

    public FileChooseWebChromeClient(HtmlFragment htmlFragment, AlWebView alWebView) {
        super(alWebView);
        this.htmlFragment = htmlFragment;
    }

    /**
     * 处理文件选择回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code checked depends on the SDK level, matching which chooser path would
        // have stored a callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessageArray != null) {
                    // 如果requestCode是5.0以上版本的码，则选择完照片后执行回调
                    uploadMessageArray.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    uploadMessageArray = null;
                }
            }
        } else {
            if (requestCode == FILE_CHOOSER_RESULT_CODE && uploadMessage != null) {
                // A cancelled pick or a result without data is reported as a null Uri.
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    /**
     * 处理文件选择
     */
    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> valueCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        if (uploadMessageArray != null) {
            // An earlier unanswered request is completed with null before the new callback
            // replaces it.
            uploadMessageArray.onReceiveValue(null);
            uploadMessageArray = null;
        }
        uploadMessageArray = valueCallback;
        Intent intent = fileChooserParams.createIntent();
        try {
            htmlFragment.startActivityForResult(intent, REQUEST_SELECT_FILE);
        } catch (ActivityNotFoundException e) {
            // When no activity can handle the chooser intent, the callback is dropped and false
            // tells the WebView the chooser was not shown.
            uploadMessageArray = null;
            NoticeToast.show(ResourceUtil.getStringByName("m4399_webview_show_file_chooser_failed"));
            return false;
        }
        return true;
    }

    /**
     * Not an override: older WebViews locate these openFileChooser signatures themselves, and each
     * accepts only images regardless of the requested type.
     */
    protected void openFileChooser(ValueCallback<Uri> uploadFile) {
        uploadMessage = uploadFile;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        htmlFragment.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        htmlFragment.startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_RESULT_CODE);
    }
}
