/*
 * Progress dialog that replaces its content with the dialog_progress layout. It shows the text
 * given to setMessageText, or the default waiting string when that text is null or empty.
 */
package com.lannofen.life.common.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.lannofen.life.R;

public class LoadingDialog extends ProgressDialog {
	
	private String message;
	
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		
	}

	
	/**
	 * Read only in onCreate, so it takes effect only if set before the dialog is first shown.
	 */
	public void setMessageText(String message) {
		this.message = message;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.dialog_progress);
		TextView progressText = (TextView)findViewById(R.id.progress_text);
		if (!TextUtils.isEmpty(this.message)) {
			progressText.setText(this.message);
		} else {
			progressText.setText(R.string.waiting);
		}
	}
	
}
