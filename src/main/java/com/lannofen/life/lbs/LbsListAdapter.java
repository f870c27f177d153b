/*
 * Adapter for the area list in LbsListView. It builds the letter-to-first-row index used by the
 * side selector, and it renders each row with its name, a check mark from the "selected" flag and
 * a letter header on the first row of each section. Sections come from LbsListView.sectionOf
 * applied to each item's "sort_key".
 */
package com.lannofen.life.lbs;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannofen.life.R;

import java.util.HashMap;
import java.util.List;

class LbsListAdapter extends BaseAdapter {
	final LbsListView view;
	public LbsListAdapter(LbsListView view, Context context, List<ContentValues> items) {
		super();
		this.view = view;
		inflater = LayoutInflater.from(context);
		this.items = items;

		// Sort keys "beijing", "baoding" and "chengdu" give sections B, B and C, so sectionIndex
		// is {B:0, C:2} and sectionTitles is [B, null, C]. Rows that do not start a section stay
		// null. The list must already be grouped by sort key, or a letter's entry is overwritten
		// by its later run.
		view.sectionIndex = new HashMap<String, Integer>();
		view.sectionTitles = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			// 当前汉语拼音首字母
			String currentStr = view.sectionOf(items.get(i).getAsString("sort_key"));
			// 上一个汉语拼音首字母，如果不存在为“ ”
			String previousStr = (i - 1) >= 0 ? view.sectionOf(items.get(i - 1).getAsString("sort_key")) : " ";
			if (!previousStr.equals(currentStr)) {
				String name = view.sectionOf(items.get(i).getAsString("sort_key"));
				view.sectionIndex.put(name, i);
				view.sectionTitles[i] = name;
			}
		}
		Log.d("sections", view.sectionTitles.toString());
		Log.d("alphaIndexer", view.sectionIndex.toString());
	}

	private LayoutInflater inflater;

	private List<ContentValues> items;

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated and its views are cached in a ViewHolder tag. Recycled rows reuse
		// that tag instead of calling findViewById again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lbs_listview_item, null);
			viewHolder = new ViewHolder(this);
			viewHolder.alphaView = (TextView) convertView.findViewById(R.id.alpha);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
			viewHolder.selectedIcon = (ImageView) convertView.findViewById(R.id.selected);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ContentValues item = items.get(position);
		viewHolder.nameView.setText(item.getAsString("name"));
		// Each item needs a "selected" value: getAsBoolean returns null when the key is absent,
		// and unboxing it here would throw.
		boolean selected = item.getAsBoolean("selected");
		if(selected) {
			viewHolder.selectedIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.selectedIcon.setVisibility(View.GONE);
		}

		String currentStr = view.sectionOf(items.get(position).getAsString("sort_key"));

		String previousStr = (position - 1) >= 0 ? view.sectionOf(items.get(position - 1).getAsString("sort_key"))
				: " ";
		// This uses the same comparison as the constructor, so a header appears exactly on the
		// rows listed in sectionIndex.
		if (!previousStr.equals(currentStr)) {
			viewHolder.alphaView.setVisibility(View.VISIBLE);
			viewHolder.alphaView.setText(currentStr);
		} else {
			viewHolder.alphaView.setVisibility(View.GONE);
		}
		return convertView;

	}
}
