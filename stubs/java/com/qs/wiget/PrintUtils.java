/*
 * Stand-in for the 5501H device's printer SDK: App.onCreate initializes it on that model; nothing
 * else in the project uses it, so there is nothing to set up.
 */
package com.qs.wiget;

import android.content.Context;

public class PrintUtils {
    public static void initPrintUtils(Context context) {
    }
}
