/*
 * Stand-in for the VPN SDK (com.torbezo.trustaccess.sdks): its debug log. Writes to logcat when
 * VSGService.setShowDebugInfo(true) turned debug output on.
 */
package com.torbezo.trustaccess.sdks.tools;

import android.util.Log;

public class LogManager {
    private static final String TAG = "VSGService";
    private static boolean sShowDebug = false;

    public static void setShowDebug(boolean show) {
        sShowDebug = show;
    }

    public static void writeDebugLog(String msg) {
        if (sShowDebug) {
            Log.d(TAG, msg);
        }
    }
}
