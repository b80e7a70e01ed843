/*
 * The progress dialog MainActivity shows while it downloads an update; the caller sets its title,
 * style (horizontal), maximum and progress through ProgressDialog's own methods.
 */
package com.example.view;

import android.app.ProgressDialog;
import android.content.Context;

public class CommonProgressDialog extends ProgressDialog {

    public CommonProgressDialog(Context context) {
        super(context);
    }
}
