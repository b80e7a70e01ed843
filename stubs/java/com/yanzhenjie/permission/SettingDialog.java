/*
 * Stand-in for the yanzhenjie AndPermission library: the dialog that sends the user to the app's
 * settings page for permissions denied for good. Its positive button opens that page with
 * startActivityForResult(requestCode), so the activity hears of the return in
 * onActivityResult.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SettingDialog {
    private final Activity activity;
    private final int requestCode;
    private final AlertDialog.Builder builder;

    SettingDialog(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.builder = new AlertDialog.Builder(activity).setCancelable(false);
    }

    public SettingDialog setTitle(int titleId) {
        builder.setTitle(titleId);
        return this;
    }

    public SettingDialog setMessage(int messageId) {
        builder.setMessage(messageId);
        return this;
    }

    public SettingDialog setPositiveButton(int textId) {
        builder.setPositiveButton(textId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(intent, requestCode);
            }
        });
        return this;
    }

    public SettingDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }

    public void show() {
        builder.show();
    }
}
