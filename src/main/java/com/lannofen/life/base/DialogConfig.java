/*
 * Loading-dialog settings filled by BaseActivity before showDialog(0); its onCreateDialog reads
 * cancelable, message and cancelListener.
 */
package com.lannofen.life.base;

import android.content.DialogInterface;

class DialogConfig {

	protected DialogInterface.OnCancelListener cancelListener;
	protected String title = "";
	protected String message = "";
	protected String confirmText = "";
	protected String cancelText = "";
	protected Boolean cancelable = true;

}
