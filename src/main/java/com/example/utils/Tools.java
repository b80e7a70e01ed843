/*
 * Small helpers about the installed app.
 */
package com.example.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Tools {

    /**
     * The versionCode of the installed package, 0 when the package manager does not know it.
     */
    public static int getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
