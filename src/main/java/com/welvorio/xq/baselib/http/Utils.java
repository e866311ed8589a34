/*
 * Saves a byte array as a file in the app's external files directory and returns its path. It
 * returns the DEFAULT_STRING sentinel when the write or the close fails.
 */
package com.welvorio.xq.baselib.http;

import android.content.Context;

import com.welvorio.xq.baselib.data.SystemParameterConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Utils {

    /**
     * The method is synchronized on the class, so calls never overlap. A file with the same name
     * is overwritten.
     */
    public synchronized static String writeResponseBodyToDisk(Context context, byte[] bytes, String filename) {
        try {
            File file = new File(context.getExternalFilesDir(null) + File.separator + filename);
            OutputStream os = null;
            try {
                os = new FileOutputStream(file);
                os.write(bytes);
                os.flush();
                return file.getPath();
            } catch (IOException e) {
                e.printStackTrace();
                return SystemParameterConfiguration.DEFAULT_STRING;
            } finally {
                if (os != null) {
                    os.close();
                }
            }
        } catch (IOException e) {
            // closing the stream failed
            return SystemParameterConfiguration.DEFAULT_STRING;
        }
    }
}
