/*
 * Shows a server message in a plain dialog with one OK button. The dialog cannot be cancelled, so
 * the message is always acknowledged; OK then calls the listener's succ(), when one is given.
 */
package com.example.sc.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class MessageDialog {

    public interface MessageDialogListener {
        void succ();
    }

    public static void showMessage(String msg, Activity activity, final MessageDialogListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // CodeListActivity passes no listener.
                        if (listener != null) listener.succ();
                    }
                })
                .show();
    }
}
