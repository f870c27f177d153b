/*
 * A title bar inflated from a layout that reads and sets its title text; its only constructor
 * takes XML attributes.
 */
package com.lannofen.life.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannofen.life.R;
import com.lannofen.life.util.StringUtils;

public class TopToolBar extends RelativeLayout {

	private TextView titleView;
	
	public TopToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	private void initView(Context context, AttributeSet attrs) {
		View view = LayoutInflater.from(context).inflate(R.layout.top_bar_layout, this);
		titleView = (TextView)view.findViewById(R.id.top_bar_title);
	}
	
	public String getTitle() {
		String title = "";
		if (titleView!=null) {
			title = titleView.getText().toString();
		}
		// Returns "" rather than null when the title view is missing or its text is empty.
		return StringUtils.isEmpty(title)?"":title;
	}
	
	public void setTitle(int resId) {
		// Ids of 0 or below are ignored, as are empty strings in the String overload, so neither
		// call clears an existing title.
		if (resId>0) {
			titleView.setText(resId);
		}
	}
	
	public void setTitle(String title) {
		if (!StringUtils.isEmpty(title)) {
			titleView.setText(title);
		}
	}
}
