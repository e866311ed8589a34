/*
 * Files of the school web app (widget): the folder it is installed in, and copying a downloaded
 * widget there.
 */
package com.veltera.im.utils;

import com.veltera.im.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * The app's files folder, ending with a separator; the widget lives in its "widget" folder.
     */
    public static String getWidgetPath() {
        return MyApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator;
    }

    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }

    public static File makeRootDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Copies everything in oldPath into newPath, replacing files of the same name.
     */
    public static void copyFolder(String oldPath, String newPath) {
        File[] files = new File(oldPath).listFiles();
        if (files == null) {
            return;
        }
        makeRootDirectory(newPath);
        for (File file : files) {
            File target = new File(newPath, file.getName());
            if (file.isDirectory()) {
                copyFolder(file.getPath(), target.getPath());
                continue;
            }
            try {
                InputStream in = new FileInputStream(file);
                OutputStream out = new FileOutputStream(target);
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the downloaded widget folder and all it holds.
     */
    public static void clearDownloadWidgetFile(String path) {
        File file = new File(path);
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                clearDownloadWidgetFile(child.getPath());
            }
        }
        file.delete();
    }
}
