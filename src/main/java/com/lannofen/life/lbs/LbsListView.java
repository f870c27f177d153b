/*
 * A composite list view made of a ListView, a LetterListViewSelector side bar and a hint label.
 * setAdapter wraps the items in an LbsListAdapter, which fills sectionIndex and sectionTitles.
 * LetterSelectListener reads those to jump to a section and show the hint, then posts
 * HideHintRunnable on the handler to hide it.
 */
package com.lannofen.life.lbs;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannofen.life.R;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class LbsListView extends LinearLayout {
	ListView listView = null;
	TextView hintView;
	private LetterListViewSelector selector;
	private BaseAdapter adapter;
	/**
	 * These are filled by LbsListAdapter and read by LetterSelectListener. Both are replaced on
	 * each setAdapter.
	 */
	HashMap<String, Integer> sectionIndex;
	String[] sectionTitles;
	Handler handler;
	HideHintRunnable hideHintTask;

	public LbsListView(Context context) {
		super(context);
		init(context, null);
	}

	public LbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Maps a sort key to its section letter: " shanghai" gives "S", "123" gives "#", and null or
	 * blank gives "#". Only an ASCII letter as the first non-blank character gets its own section.
	 */
	final String sectionOf(String key) {
		String ret = "#";
		if (key == null) {
			ret = "#";
		} else {
			if (key.trim().length() == 0) {
				ret = "#";
			} else {
				char alpha = key.trim().substring(0, 1).charAt(0);
				Pattern pattern = Pattern.compile("^[A-Za-z]+$");
				if (pattern.matcher(alpha + "").matches()) {
					ret = (alpha + "").toUpperCase();
				}
			}
		}
		return ret;
	}
	
	/**
	 * setAdapter must run first, because adapter stays null until then.
	 */
	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	protected void init(Context context, AttributeSet attrs) {
		this.setOrientation(HORIZONTAL);
		// The layout is inflated into this view before the child lookups below, which find views
		// in it.
		LayoutInflater.from(context).inflate(R.layout.lbs_listview_layout, this);

		listView = (ListView) this.findViewById(R.id.orderListView);

		selector = (LetterListViewSelector) this
				.findViewById(R.id.letterListViewSelector);
		selector.setOnTouchingLetterChangedListener(new LetterSelectListener(this));

		hintView = (TextView) this.findViewById(R.id.letterHint);
		hintView.setVisibility(View.INVISIBLE);
		sectionIndex = new HashMap<String, Integer>();
		handler = new Handler();
		hideHintTask = new HideHintRunnable(this);
		hintView.setVisibility(View.INVISIBLE);
	}

	/**
	 * A new adapter is built for every call, which also rebuilds the section index for the new
	 * items.
	 */
	public void setAdapter(List<ContentValues> items) {
		adapter = new LbsListAdapter(this, getContext(), items);
		this.listView.setAdapter(adapter);

	}

}
