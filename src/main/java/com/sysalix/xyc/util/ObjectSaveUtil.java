/*
 * Stores any Serializable value under a key as a Java-serialized, Base64-encoded string in one
 * private preferences file, and reads it back. A value saved with saveObject under a key comes
 * back from readObject as Object, and the caller casts it.
 */
package com.sysalix.xyc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把可序列化对象存到SharedPreferences（序列化字节的Base64）
 */
public class ObjectSaveUtil {
    private static final String PREF_NAME = "xyc_objects";

    public static void saveObject(Context context, Object object, String key) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            // Closing flushes the stream's buffer; without it toByteArray could return truncated
            // bytes.
            oos.close();
            // apply writes to disk in the background, but a readObject right after already sees
            // the new value in memory.
            getPrefs(context).edit()
                    .putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT))
                    .apply();
        } catch (IOException e) {
            // A value that is not serializable throws NotSerializableException, an IOException, so
            // nothing is stored and the key keeps its old value.
            e.printStackTrace();
        }
    }

    /**
     * 没有保存过或读取失败时返回null
     */
    public static Object readObject(Context context, String key) {
        String str = getPrefs(context).getString(key, null);
        if (str == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
            // Fails with ClassNotFoundException or InvalidClassException if the stored class is
            // missing or changed since saving; both end in null.
            Object object = ois.readObject();
            ois.close();
            return object;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
