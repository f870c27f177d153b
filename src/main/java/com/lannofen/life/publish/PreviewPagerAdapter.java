/*
 * Pages through preview image URLs, creating a fit-centred ImageView for each page and loading it
 * through ImageLoaders. Each view it creates is recorded in activeViews, so clearing that map on a
 * removal makes the pager rebuild every page.
 */
package com.lannofen.life.publish;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannofen.life.common.ui.ImageLoaders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 预览图适配器
 * 
 */
class PreviewPagerAdapter extends PagerAdapter {

	final PreviewActivity activity;

	private ArrayList<String> images = new ArrayList<String>();

	/**
	 * Views created since the last removal; getItemPosition answers POSITION_UNCHANGED only for
	 * these.
	 */
	private Map<Object, Boolean> activeViews = new HashMap<Object, Boolean>();

	PreviewPagerAdapter(PreviewActivity a, ArrayList list) {
		activity = a;
		images = list;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// -1: 位置不变；-2: 需要重新创建
		return activeViews.containsKey(object) ? POSITION_UNCHANGED : POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		String url = images.get(position);
		ImageView iv = new ImageView(activity);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		activity.imagePager.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ImageLoaders.displayImage(url, iv);
		activeViews.put(iv, true);
		return iv;
	}

	/**
	 * 移除图片
	 * 
	 * @param position
	 */
	protected void removeImage(int position) {
		// Out-of-range positions are ignored; removing the last remaining image closes the screen
		// through onBackPressed.
		if (position > -1 && position < images.size()) {
			activeViews.clear();
			images.remove(position);
			notifyDataSetChanged();
			if (images.size() == 0) {
				activity.onBackPressed();
			} else {
				int count = images.size();
				// Keeps the same index, wrapping to the start when the last page was removed: with
				// 3 images, removing position 2 leaves count 2, and (2+2)%2 = 0.
				activity.imagePager.setCurrentItem((count + position) % count);
			}
		}
	}

	protected ArrayList<String> getImages() {
		return images;
	}

}
