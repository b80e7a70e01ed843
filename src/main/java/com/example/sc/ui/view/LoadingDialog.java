/*
 * Shows a progress dialog that back and outside touches cannot dismiss, using the custom loading
 * layout on a transparent window so only that layout's own shapes show.
 */
package com.example.sc.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.example.aioxpda.R;

public class LoadingDialog extends ProgressDialog {
	public LoadingDialog(Context context) {
		super(context);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.sc_dialog_loading);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
