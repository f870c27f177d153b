package com.lannofen.life.base;

import android.os.Bundle;
import android.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.avos.avoscloud.AVAnalytics;

public class BaseFragment extends Fragment {

	/**
	 * Set in onCreateView(...) from getActivity() and null before that runs. ensureLoggedIn and loadImage depend on it
	 * being set.
	 */
	public BaseActivity activity;
	public String statsTag = "BaseFragment";

	public boolean ensureLoggedIn() {
		return this.activity.ensureWeChatLogin();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		activity = (BaseActivity) getActivity();
		return view;
	}

	public void loadImage(String url, ImageView targetImageView) {
		activity.loadImage(url, targetImageView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the end call in onPause(). Subclasses must set statsTag before onResume() runs so start
		// and end use the same tag.
		AVAnalytics.onFragmentStart(this.statsTag);
	}

	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onFragmentEnd(this.statsTag);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("destory", "fragment onDestroyView");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("destory", "fragment onDestroy");
	}

}
