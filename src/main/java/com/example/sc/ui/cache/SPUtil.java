/*
 * Wraps one private SharedPreferences file, named by SP_NAME, for storing and reading strings,
 * longs and ints, with typed getters that fall back to null or 0. Writes go through commitOrApply,
 * which uses the Editor's apply method found once by reflection and falls back to commit. On top
 * of these it keeps a delete-scan text and a login record with a one-hour validity check, and it
 * reads the device serial.
 */
package com.example.sc.ui.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SPUtil {
    public static final String SP_NAME = "PDA_CODE";
    private static String logTag = "SPUtil.class";
    /**
     * Resolved once during class initialization; it is declared after logTag so that the log call
     * inside findApplyMethod sees a set tag.
     */
    private static final Method APPLY_METHOD = findApplyMethod();
    public static final String Print_bluetooth_Device = "Print_bluetooth_Device";

    public static void put(Context context, String key, Object value) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME,
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A null value is stored as a null string; Boolean, Float and other types match no branch,
        // so nothing is put, but the empty edit is still written.
        if (value == null) {
            editor.putString(key, null);
        } else if (value instanceof String) {
            editor.putString(key, value.toString());
        } else if (value instanceof Long) {
            editor.putLong(key, (long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (int) value);
        }
        commitOrApply(editor);
    }

    public static String get(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME,
                context.MODE_PRIVATE);
        // getString throws if the key holds a non-string value; the catch turns that into null,
        // the same result as a missing key.
        try {
            return preferences.getString(key, null);
        } catch (Exception e) {
            return null;
        }
    }

    public static long getLong(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME,
                context.MODE_PRIVATE);
        try {
            return preferences.getLong(key, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getInt(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME,
                context.MODE_PRIVATE);
        try {
            return preferences.getInt(key, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public static void setScanCodeByDel(Context context, String text) {
        put(context, "ScanCodeDel", text);
    }

    public static String getScanCodeByDel(Context context) {
        return get(context, "ScanCodeDel");
    }

    public static void setLoginInfo(Context context, String userId, String organName, String token) {
        put(context, "loginTime", System.currentTimeMillis());
        // Each put opens its own Editor and writes it out, so these four keys are written one at a
        // time rather than as one edit.
        put(context, "userId", userId);
        put(context, "organName", organName);
        put(context, "token", token);
    }

    public static String getLoginInfo(Context context) {
        // A missing loginTime reads as 0, so the elapsed time is huge and the check fails.
        long loginTime = getLong(context, "loginTime");
        long currentTime = System.currentTimeMillis();
        // The window is 60*60*1000 = 3,600,000 ms; for example, a login stored 59 minutes ago
        // returns userId, and one stored 61 minutes ago returns null. Only userId is returned;
        // organName and token are stored but not read here.
        if ((currentTime - loginTime) < 60 * 60 * 1000) {
            return get(context, "userId");
        } else {
            return null;
        }
    }

    /**
     * Attempt to find the apply() method on the given Editor.  If the method doesn't exist,
     * return null.
     */
    private static Method findApplyMethod() {
        try {
            return SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException unused) {
            // fall through
        }

        Log.d(logTag, "Failed to retrieve Editor.apply(); probably doesn't exist on this phone's OS.  Using Editor.commit() instead.");
        return null;
    }

    /**
     * Commit the data in the provided Editor, using Editor.apply() if possible, or Editor.commit()
     * if Editor.apply() is unavailable.
     *
     * @param editor The Editor whose data should be committed.
     */
    public static void commitOrApply(SharedPreferences.Editor editor) {
        // If the reflected call fails, control drops to commit, so the edit is still written,
        // synchronously.
        if (APPLY_METHOD != null) {
            try {
                APPLY_METHOD.invoke(editor);
                return;
            } catch (InvocationTargetException unused) {
                Log.d(logTag, "Failed while using Editor.apply().  Using Editor.commit() instead.");
                // fall through
            } catch (IllegalAccessException unused) {
                Log.d(logTag, "Failed while using Editor.apply().  Using Editor.commit() instead.");
                // fall through
            }
        }

        editor.commit();
    }

    public static String getSN(){
        return Build.SERIAL;
    }
}
