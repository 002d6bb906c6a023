/*
 * Wraps one private SharedPreferences file named "smart_community", opened lazily from the
 * application context by initSP, which every accessor calls first. Strings and booleans are stored
 * directly. writeObject and readObject store any Java-serializable object as a URL-encoded string.
 * Writes use apply, which updates memory at once and writes to disk asynchronously.
 */
package com.smart.community.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.smart.community.app.SmartCommunityApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * sharedPreferences工具类
 */

public class SPTools {
    private static final String TAG = "SPTools";
    /**
     * Null until the first accessor runs initSP; later calls reuse the same instance.
     */
    public static SharedPreferences sSP;

    public static void initSP() {
        if (sSP == null) {
            sSP = SmartCommunityApplication.getAppContext().getSharedPreferences("smart_community", Context.MODE_PRIVATE);
        }
    }

    public static String getValueString(String key, String defValue) {
        initSP();
        return sSP.getString(key, defValue);
    }

    public static void saveValueString(String key, String value) {
        initSP();
        SharedPreferences.Editor edit = sSP.edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static boolean getValueBool(String key, boolean defValue) {
        initSP();
        return sSP.getBoolean(key, defValue);
    }

    public static void saveValueBool(String key, boolean value) {
        initSP();
        SharedPreferences.Editor edit = sSP.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static void writeObject(String key, Object obj) {
        // An empty or null key is ignored silently.
        if (TextUtils.isEmpty(key)) {

            return;
        }
        initSP();
        SharedPreferences sharedPreferences = sSP;

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sSP.edit();
            try {
                editor.putString(key, serialize(obj));
            } catch (IOException e) {
                e.printStackTrace();
            }
            editor.apply();
        }
    }

    /**
     * Returns null for an empty key, a missing key, a failed decode, or a stored null, so callers
     * cannot tell these cases apart.
     */
    public static Object readObject(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        initSP();
        SharedPreferences sharedPreferences = sSP;
        if (sharedPreferences != null) {
            String string = sSP.getString(key, null);
            if (string != null) {
                try {
                    Object deserialization = deSerialization(string);
                    if (deserialization != null) {
                        Log.i(TAG, key + ":" + deserialization.toString());
                    }
                    return deserialization;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * 序列化
     */
    private static String serialize(Object object) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(object);
        // 将字节流按ISO-8859-1转成字符串后再URL编码
        String serStr = byteArrayOutputStream.toString("ISO-8859-1");
        serStr = URLEncoder.encode(serStr, "UTF-8");
        objectOutputStream.close();
        byteArrayOutputStream.close();
        return serStr;
    }

    /**
     * 反序列化
     */
    private static Object deSerialization(String str) throws IOException, ClassNotFoundException {
        String redStr = URLDecoder.decode(str, "UTF-8");
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(redStr.getBytes("ISO-8859-1"));
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        Object object = objectInputStream.readObject();
        objectInputStream.close();
        byteArrayInputStream.close();
        return object;
    }
}
