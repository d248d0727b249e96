/*
 * Takes one screenshot through the MediaProjection API and saves it to the public Pictures folder.
 * On start it signals the event center, makes its own window fully transparent and asks the system
 * for capture permission. The result arrives in onActivityResult, which mirrors the screen into an
 * ImageReader, grabs one frame, crops off the row padding and passes the bitmap to saveBitmap.
 * Every path out signals the screenshot end and finishes the host activity, and on success a share
 * dialog opens over the current operate activity.
 */
package cn.m4399.operate.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Window;
import android.view.WindowManager;

import cn.m4399.operate.ActivityStateHelper;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.Logger;
import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.support.app.AbsFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ScreenShotFragment extends AbsFragment {

    /**
     * Matches the permission result in onActivityResult to the request made in initViews.
     */
    private static final int REQUEST_CODE_CAPTURE = 10086;

    /**
     * Created in initViews and used again in onActivityResult to turn the permission result into a
     * MediaProjection.
     */
    MediaProjectionManager projectionManager;

    @Override
    protected int getLayoutRes() {
        return ResourceUtil.getLayoutRes("m4399_ope_permission_fragment");
    }

    @Override
    protected void initViews() {
        Window window = getActivity().getWindow();
        // 截屏开始
        OperateContext.getInstance().getEventCenter().onScreenshotStart();

        // 切换到透明图层
        WindowManager.LayoutParams params = window.getAttributes();
        // Zero alpha and zero dim keep this window from covering the screen that is about to be
        // captured.
        params.alpha = 0f;
        params.dimAmount = 0f;
        window.setAttributes(params);

        projectionManager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        Intent captureIntent = projectionManager.createScreenCaptureIntent();
        // The prompt's outcome comes back in onActivityResult under REQUEST_CODE_CAPTURE.
        startActivityForResult(captureIntent, REQUEST_CODE_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_CAPTURE) {
            Logger.verbose("screenshot resultCode=" + resultCode + ",data=" + data);
            // With no result data no projection can be made, so the flow ends here but still
            // signals the end event.
            if (data == null) {
                OperateContext.getInstance().getEventCenter().onScreenshotEnd();
                finishActivity();
                return;
            }

            MediaProjection mediaProjection = projectionManager.getMediaProjection(resultCode, data);

            // The reader holds at most one image, sized to the screen at 4 bytes per pixel, the
            // same size per pixel as the ARGB_8888 bitmap below.
            ImageReader imageReader = ImageReader.newInstance(
                    ResourceUtil.getScreenWidth(),
                    ResourceUtil.getScreenHeight(),
                    PixelFormat.RGBA_8888,
                    1);

            // The auto-mirror flag makes the virtual display show the device screen, which renders
            // into the reader's surface.
            VirtualDisplay virtualDisplay = mediaProjection.createVirtualDisplay("ScreenShot",
                    ResourceUtil.getScreenWidth(),
                    ResourceUtil.getScreenHeight(),
                    ResourceUtil.getResources2().getDisplayMetrics().densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    imageReader.getSurface(), null, null);

            // Blocks the calling thread for half a second so a frame can arrive; acquireNextImage
            // returns null if none has come yet.
            SystemClock.sleep(500);
            Image image = imageReader.acquireNextImage();
            // On failure the display, the reader and the projection are all released before the
            // end signal and the failure toast.
            if (image == null) {
                virtualDisplay.release();
                imageReader.close();
                mediaProjection.stop();
                OperateContext.getInstance().getEventCenter().onScreenshotEnd();
                finishActivity();
                NoticeToast.show(ResourceUtil.getStringRes("m4399_ope_screenshot_failure"));
                return;
            }

            int width = image.getWidth();
            int height = image.getHeight();
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            //图片每个像素所占据的内存空间
            int pixelStride = planes[0].getPixelStride();
            //图像缓冲区中每一行的实际字节数
            int rowStride = planes[0].getRowStride();
            //填充的空字节数
            int rowPadding = rowStride - pixelStride * width;

            //真正的图像
            Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            // The temporary bitmap is rowPadding / pixelStride pixels wider, so each bitmap row
            // matches rowStride bytes. For example, width 1080, pixelStride 4 and rowStride 4352
            // give 32 padding bytes, 8 extra pixels and a bitmap 1088 wide.
            bitmap.copyPixelsFromBuffer(buffer);
            // Crops back to the real width, dropping the padding columns on the right.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);

            // The capture resources are released once the pixels are in the bitmap, before the
            // file write.
            image.close();
            virtualDisplay.release();
            imageReader.setOnImageAvailableListener(null, null);
            mediaProjection.stop();
            saveBitmap(bitmap);
        }
    }

    /**
     * Writes the bitmap to a file named after the current epoch milliseconds, asks the media
     * scanner to index it and opens the share dialog. On IOException it logs the error and shows
     * the failure toast instead. Either way it then signals the screenshot end and finishes the
     * activity.
     */
    private void saveBitmap(Bitmap bitmap) {
        File sdCardDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // If the folder cannot be created, opening the stream below throws, and the catch block
        // handles it.
        if (!sdCardDir.exists()) {
            sdCardDir.mkdir();
        }

        String fileName = System.currentTimeMillis() + ".png";
        File bitmapFile = new File(sdCardDir, fileName);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(bitmapFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            // The scan broadcast lets gallery apps list the new file.
            AppContext.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(bitmapFile)));

            // 弹框
            showShareDialog(bitmapFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("screenshot IOException");
            NoticeToast.show(ResourceUtil.getStringRes("m4399_ope_screenshot_failure"));
        }

        // Runs after both the success path and the failure path, so the end event fires once per
        // save.
        OperateContext.getInstance().getEventCenter().onScreenshotEnd();
        finishActivity();
    }

    /**
     * The dialog opens only if the operate context's current activity is still alive according to
     * ActivityStateHelper; otherwise the file is saved with no dialog.
     */
    private void showShareDialog(String filePath) {
        Activity activity = OperateContext.getInstance().getActivity();
        if (ActivityStateHelper.isAlive(activity)) {
            new ShareDialog(activity, filePath).show();
        }
    }
}
