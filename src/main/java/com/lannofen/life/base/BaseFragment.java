package com.lannofen.life.base;

import android.os.Bundle;
import android.support.v4.a.l;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.avos.avoscloud.AVAnalytics;

public class BaseFragment extends l {

	/**
	 * Set in a(...) from b() and null before that runs. ensureLoggedIn and loadImage depend on it
	 * being set.
	 */
	public BaseActivity activity;
	public String statsTag = "BaseFragment";

	public boolean ensureLoggedIn() {
		return this.activity.ensureWeChatLogin();
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.a(inflater, container, savedInstanceState);
		activity = (BaseActivity) b();
		return view;
	}

	public void loadImage(String url, ImageView targetImageView) {
		activity.loadImage(url, targetImageView);
	}

	@Override
	public void j() {
		super.j();
		// Paired with the end call in k(). Subclasses must set statsTag before j() runs so start
		// and end use the same tag.
		AVAnalytics.onFragmentStart(this.statsTag);
	}

	@Override
	public void k() {
		super.k();
		AVAnalytics.onFragmentEnd(this.statsTag);
	}

	@Override
	public void m() {
		super.m();
		Log.i("destory", "fragment onDestroyView");

	}

	@Override
	public void n() {
		super.n();
		Log.i("destory", "fragment onDestroy");
	}

}
