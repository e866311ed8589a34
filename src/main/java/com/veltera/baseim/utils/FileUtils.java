package com.veltera.baseim.utils;

import com.veltera.baseim.BaseApplication;

import java.io.File;

/**
 * Where chat files are kept.
 */
public class FileUtils {

    /** The folder of chat files, ending with a separator; each user's files are under its id. */
    public static String getChatPath() {
        return BaseApplication.getInstance().getExternalFilesDir(null).getAbsolutePath() + File.separator + "chat" + File.separator;
    }
}
