// Stand-in for DialogPlus's DialogPlusBuilder: collects holder, footer, gravity and listeners.
package com.orhanobut.dialogplus;

import android.content.Context;
import android.view.Gravity;

public class DialogPlusBuilder {
	final Context context;
	/**
	 * DialogPlus's builder also takes a header, adapter, margins and expansion, none of which this
	 * stub can set.
	 */
	Holder holder;
	int footerLayoutId = -1;
	int gravity = Gravity.BOTTOM;
	boolean cancelable = true;
	OnClickListener onClickListener;
	OnDismissListener onDismissListener;

	DialogPlusBuilder(Context context) {
		this.context = context;
	}

	public DialogPlusBuilder setContentHolder(Holder holder) {
		this.holder = holder;
		return this;
	}

	public DialogPlusBuilder setFooter(int layoutId) {
		this.footerLayoutId = layoutId;
		return this;
	}

	public DialogPlusBuilder setGravity(int gravity) {
		this.gravity = gravity;
		return this;
	}

	public DialogPlusBuilder setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public DialogPlusBuilder setOnClickListener(OnClickListener listener) {
		this.onClickListener = listener;
		return this;
	}

	public DialogPlusBuilder setOnDismissListener(OnDismissListener listener) {
		this.onDismissListener = listener;
		return this;
	}

	public DialogPlus create() {
		return new DialogPlus(this);
	}
}
