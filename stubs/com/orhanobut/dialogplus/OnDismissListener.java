// Stand-in for DialogPlus's OnDismissListener: the dialog was dismissed.
package com.orhanobut.dialogplus;

public interface OnDismissListener {
	void onDismiss(DialogPlus dialog);
}
