/*
 * Shows a centered dialog in the progress_dialog style, built from the progress_dialog layout,
 * with the given message in its text_loading view.
 */
package com.norbelia.mall.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.norbelia.mall.R;

public class TTProgressDialog extends Dialog {

	public TTProgressDialog(Context context, String message) {
		super(context, R.style.progress_dialog);
		getWindow().setGravity(Gravity.CENTER);
		setContentView(R.layout.progress_dialog);
		TextView messageTextView = (TextView) findViewById(R.id.text_loading);
		// A null or empty message keeps the layout's own text.
		if(!TextUtils.isEmpty(message))
			messageTextView.setText(message);
	}
}
