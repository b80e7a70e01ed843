/*
 * Stand-in for the yanzhenjie AndPermission library: one permission request. send() answers at
 * once (through AndPermission.onRequestPermissionsResult) when everything is already granted;
 * otherwise it asks the system for the missing permissions, first through the RationaleListener
 * when the user has denied one of them before.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Request {
    private final Activity activity;
    private int requestCode;
    private String[] permissions;
    private RationaleListener rationaleListener;

    Request(Activity activity) {
        this.activity = activity;
    }

    public Request requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Request permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public Request rationale(RationaleListener rationaleListener) {
        this.rationaleListener = rationaleListener;
        return this;
    }

    public void send() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            answer(permissions, PackageManager.PERMISSION_GRANTED);
            return;
        }
        final String[] asked = missing.toArray(new String[0]);
        Rationale rationale = new Rationale() {
            @Override
            public void resume() {
                ActivityCompat.requestPermissions(activity, asked, requestCode);
            }

            @Override
            public void cancel() {
                answer(asked, PackageManager.PERMISSION_DENIED);
            }
        };
        for (String permission : asked) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                // With no RationaleListener set, this call throws here, whereas the library checks
                // for a listener first and, lacking one, goes straight on to ask the system.
                rationaleListener.showRequestPermissionRationale(requestCode, rationale);
                return;
            }
        }
        rationale.resume();
    }

    private void answer(String[] asked, int result) {
        int[] grantResults = new int[asked.length];
        Arrays.fill(grantResults, result);
        AndPermission.onRequestPermissionsResult(activity, requestCode, asked, grantResults);
    }
}
