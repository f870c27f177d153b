// Stand-in for DialogPlus's ViewHolder: a Holder whose content is inflated from a layout id.
package com.orhanobut.dialogplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ViewHolder implements Holder {
	private final int layoutId;
	private View contentView;
	private View footerView;

	public ViewHolder(int layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	public void addFooter(View view) {
		footerView = view;
	}

	/** The content inflated into a vertical box, followed by the footer when there is one. */
	@Override
	public View getView(LayoutInflater inflater, ViewGroup parent) {
		LinearLayout box = new LinearLayout(inflater.getContext());
		box.setOrientation(LinearLayout.VERTICAL);
		contentView = inflater.inflate(layoutId, box, false);
		box.addView(contentView);
		if (footerView != null) {
			if (footerView.getParent() instanceof ViewGroup) {
				((ViewGroup) footerView.getParent()).removeView(footerView);
			}
			box.addView(footerView);
		}
		return box;
	}

	@Override
	public View getInflatedView() {
		return contentView;
	}
}
