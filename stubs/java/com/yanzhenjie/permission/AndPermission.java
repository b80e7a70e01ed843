/*
 * Stand-in for the yanzhenjie AndPermission library, over the platform's runtime permissions
 * (ActivityCompat / ContextCompat): with(activity) builds a Request; the activity hands the system's
 * answer to onRequestPermissionsResult, which calls the target's method annotated
 * @PermissionYes(requestCode) with the granted permissions when all were granted, else its
 * @PermissionNo(requestCode) method with the denied ones.
 * hasAlwaysDeniedPermission and defaultSettingDialog cover permissions the user denied for good.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AndPermission {

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        boolean yes = denied.isEmpty();
        for (Method method : target.getClass().getDeclaredMethods()) {
            PermissionYes permissionYes = method.getAnnotation(PermissionYes.class);
            PermissionNo permissionNo = method.getAnnotation(PermissionNo.class);
            boolean matches = yes ? permissionYes != null && permissionYes.value() == requestCode
                    : permissionNo != null && permissionNo.value() == requestCode;
            if (!matches) {
                continue;
            }
            method.setAccessible(true);
            try {
                method.invoke(target, yes ? granted : denied);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * True when one of the denied permissions may not be asked for again (the user chose "don't
     * ask again"), so only the app's settings page can grant it.
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static SettingDialog defaultSettingDialog(Activity activity, int requestCode) {
        return new SettingDialog(activity, requestCode);
    }
}
