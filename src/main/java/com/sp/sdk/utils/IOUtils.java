package com.sp.sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 核心包路径与流复制
 */
public class IOUtils {

    /**
     * 已下载的核心包 (SDKManagerUtils.CORE_NAME) 的路径
     */
    public static String getDestPath(Context context) {
        return new File(context.getFilesDir(), SDKManagerUtils.CORE_NAME).getPath();
    }

    public static void in2out(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }
}
