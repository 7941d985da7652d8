package com.hikvision.smarteyes.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取：任务状态、人脸配置、底库任务等在重启后保留。
 * Before init and after release the getters answer null / 0 / false and the writes are dropped.
 */
public class SPUtils {
    private static final String SP_NAME = "smart_face_sp";
    private static final SPUtils instance = new SPUtils();
    private SharedPreferences sp;

    public static SPUtils get() {
        return instance;
    }

    public void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void release() {
        sp = null;
    }

    public boolean contain(String key) {
        return sp != null && sp.contains(key);
    }

    public String getString(String key) {
        return sp == null ? null : sp.getString(key, null);
    }

    public int getInt(String key) {
        return sp == null ? 0 : sp.getInt(key, 0);
    }

    /**
     * An Integer is stored as an int, anything else as its text. Written at once (commit).
     */
    public void putValue(String key, Object value) {
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    public void remove(String key) {
        if (sp != null) {
            sp.edit().remove(key).commit();
        }
    }
}
