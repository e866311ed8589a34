/*
 * Persists Serializable values under the app cache folder in "MsgCache", one file per key, through
 * one shared instance. get(Context) creates the folder on first use and rebuilds the instance when
 * the folder path differs. put, getAsObject and remove synchronize on that instance, so calls
 * through it never interleave.
 */
package com.veltera.baseim.utils;

import android.content.Context;

import com.veltera.baseim.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A small object cache: each value is serialized to a file of its own under the app's cache folder.
 */
public class MsgCache {

    private static MsgCache instance;
    private final File dir;

    private MsgCache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static synchronized MsgCache get(Context context) {
        File dir = new File(context.getApplicationContext().getCacheDir(), "MsgCache");
        // A different cache path replaces the shared instance instead of writing to the old
        // folder.
        if (instance == null || !instance.dir.equals(dir)) {
            instance = new MsgCache(dir);
        }
        return instance;
    }

    public static MsgCache get() {
        return get(BaseApplication.getInstance());
    }

    private File file(String key) {
        // The file name is the key's hashCode in decimal, e.g. key "a" is stored in file "97".
        return new File(dir, String.valueOf(key.hashCode()));
    }

    public synchronized void put(String key, Serializable value) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)));
            out.writeObject(value);
            out.close();
        } catch (Exception e) {
            // A failed write is only logged; the caller gets no signal.
            LogUtil.d("MsgCache", "put " + key + ": " + e);
        }
    }

    public synchronized Object getAsObject(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            Object value = in.readObject();
            in.close();
            return value;
        } catch (Exception e) {
            // A file that cannot be read or deserialized gives null, the same as an absent key.
            return null;
        }
    }

    public synchronized boolean remove(String key) {
        // Returns false when no file existed for the key.
        return file(key).delete();
    }
}
