// Stand-in for DialogPlus: a Dialog at the given gravity showing the holder's view and footer, routing clicks on views with ids.
package com.orhanobut.dialogplus;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;

public class DialogPlus {
	private final Dialog dialog;
	private final Holder holder;
	private final View rootView;
	private final OnClickListener onClickListener;
	private final OnDismissListener onDismissListener;

	public static DialogPlusBuilder newDialog(Context context) {
		return new DialogPlusBuilder(context);
	}

	DialogPlus(DialogPlusBuilder builder) {
		Context context = builder.context;
		// With no holder this stub shows one simple_list_item_1 layout, while DialogPlus falls
		// back to a list holder.
		holder = builder.holder != null ? builder.holder : new ViewHolder(android.R.layout.simple_list_item_1);
		onClickListener = builder.onClickListener;
		onDismissListener = builder.onDismissListener;
		LayoutInflater inflater = LayoutInflater.from(context);
		FrameLayout container = new FrameLayout(context);
		if (builder.footerLayoutId != -1) {
			holder.addFooter(inflater.inflate(builder.footerLayoutId, container, false));
		}
		rootView = holder.getView(inflater, container);
		if (onClickListener != null) {
			assignClickListeners(rootView);
		}
		// A platform Dialog with no enter or exit animation, whereas DialogPlus adds its view to
		// the activity's decor view and animates it.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(rootView);
		dialog.setCancelable(builder.cancelable);
		dialog.setCanceledOnTouchOutside(builder.cancelable);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(0));
			window.setGravity(builder.gravity);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (onDismissListener != null) {
					onDismissListener.onDismiss(DialogPlus.this);
				}
			}
		});
	}

	/** Views with an id that have no click handler of their own report their clicks to the OnClickListener. */
	private void assignClickListeners(View view) {
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				assignClickListeners(group.getChildAt(i));
			}
		}
		if (view.getId() != View.NO_ID && !(view instanceof AdapterView) && !view.hasOnClickListeners()) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickListener.onClick(DialogPlus.this, v);
				}
			});
		}
	}

	public void show() {
		dialog.show();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public View getHolderView() {
		return holder.getInflatedView();
	}

	/** The whole dialog view: the holder's content and the footer. */
	public View getRootView() {
		return rootView;
	}
}
