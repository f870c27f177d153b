// Stand-in for DialogPlus's OnClickListener: a click on a view with an id inside the dialog.
package com.orhanobut.dialogplus;

import android.view.View;

public interface OnClickListener {
	void onClick(DialogPlus dialog, View view);
}
