/*
 * Static file helpers over path strings, where I/O exceptions become false or null. writeText
 * builds on createFile, which builds on prepareDir, so writing to a new path creates its
 * directories first.
 */
package cn.m4399.operate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small file operations on paths; failures give false or null rather than exceptions.
 */
public class FileUtil {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Creates the directory with its parents; true when it exists afterwards.
     */
    public static boolean prepareDir(String path) {
        File dir = new File(path);
        // An existing directory returns true before mkdirs is tried, since mkdirs would return
        // false for it.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Creates the file and its parent directory; true when it exists afterwards.
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                // The result of preparing the parent is ignored; if that failed, it shows up when
                // the file itself is created.
                prepareDir(parent.getAbsolutePath());
            }
            // createNewFile is skipped for an existing file, since it would return false there.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Lets other apps, such as the package installer, read the file or directory.
     */
    public static void prepareFile(String path) {
        // Passing false for ownerOnly makes the file readable by everyone, not only by its owner.
        new File(path).setReadable(true, false);
    }

    public static boolean delete(String path) {
        return new File(path).delete();
    }

    public static String readText(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            // The buffer is sized from the file length at this moment. Reading stops early at end
            // of stream, and only the bytes actually read are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            in.close();
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeText(String path, String text) {
        try {
            createFile(path);
            // false means truncate, so the old contents are replaced rather than appended to.
            FileOutputStream out = new FileOutputStream(path, false);
            out.write(text.getBytes("UTF-8"));
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
