/*
 * Activity for choosing a city or a street, with the mode taken from the EXTRA_SOURCE intent
 * extra. In default mode with a saved area id it goes straight to MainActivity; otherwise it shows
 * city mode, which starts location lookup and lists areas. Street mode lists the area's details
 * and returns the chosen name as the activity result. Its package-private fields are the shared
 * state that the tasks and listeners read and write.
 */
package com.lannofen.life.lbs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannofen.life.MainActivity;
import com.lannofen.life.PushReceiver;
import com.lannofen.life.R;
import com.lannofen.life.common.ui.TopToolBar;
import com.lannofen.life.lbs.area.AreaInfo;
import com.lannofen.life.lbs.area.AreaList;
import com.lannofen.life.util.SettingInfo;
import com.lannofen.life.util.SettingsStore;
import com.lannofen.life.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LbsActivity extends Activity {
	/**
	 * Intent keys and mode values. An unknown mode shows neither the city section nor the street
	 * section.
	 */
	public static String EXTRA_SOURCE = "source";
	public static int MODE_DEFAULT = 0;
	public static int MODE_CITY = 1;
	public static int MODE_STREET = 2;
	public static String EXTRA_AREA_RESULT = "AREA_RESULT";

	private LinearLayout cityContent;
	private RelativeLayout streetContent;
	LbsListView listView;
	TextView locationName;
	private TopToolBar toolBar;
	private TextView relocateView;
	private ListView cityList;
	/**
	 * This state is shared with the tasks and listeners. items is the list the adapter shows;
	 * selectedId and selectedName hold the current pick; located is set when an area matched or
	 * was tapped.
	 */
	List<ContentValues> items = new ArrayList<ContentValues>();
	boolean located = false;
	String selectedId = "";
	String selectedName = "";

	/**
	 * The task references are kept so finish and onDestroy can cancel any task still running.
	 */
	AsyncTask<String, Integer, AreaList> areaTask;
	private AsyncTask<String, Integer, AreaInfo> detailTask;
	ProfileTask profileTask;
	private int mode = 0;
	private ImageView loadingView;

	private void initViews() {
		// The mode is read before any view setup because it decides which section is built.
		mode = this.getIntent().getIntExtra(EXTRA_SOURCE, MODE_DEFAULT);
		setContentView(R.layout.lbs_list);
		cityContent = (LinearLayout) this.findViewById(R.id.areaContent);
		streetContent = (RelativeLayout) this.findViewById(R.id.streetContent);

		listView = (LbsListView) this.findViewById(R.id.lbsListView);
		cityList = (ListView) listView.findViewById(R.id.orderListView);
		loadingView = (ImageView) findViewById(R.id.loading);
		AnimationDrawable loadingAnimation = (AnimationDrawable) loadingView
				.getDrawable();
		loadingAnimation.start();
		// When default mode has no saved area it falls into city mode. mode stays 0, so the
		// MODE_CITY check below does not run the setup again.
		if (mode == MODE_DEFAULT) {
			SettingInfo info = SettingsStore.loadSettings(this);
			boolean hasArea = !StringUtils.isEmpty(info.areaId);
			if (hasArea) {
				goToMain();
			} else {
				setupCityMode();
			}
		}

		if (mode == MODE_CITY) {
			setupCityMode();
		}

		if (mode == MODE_STREET) {
			setupStreetMode();
		}
	}

	private void setupStreetMode() {
		cityContent.setVisibility(View.GONE);
		streetContent.setVisibility(View.VISIBLE);
		toolBar = (TopToolBar) this.findViewById(R.id.topbar);

		// The task starts before the listeners are attached; its result fills the list on the UI
		// thread later.
		detailTask = new DetailTask(this).execute();
		toolBar.setTitle("认证您所在的乡镇街道");
		toolBar.findViewById(R.id.next).setVisibility(View.VISIBLE);
		toolBar.findViewById(R.id.next).setOnClickListener(
				new StreetConfirmListener(this));
		cityList.setOnItemClickListener(new StreetItemClickListener(this));
	}

	private void setupCityMode() {
		cityContent.setVisibility(View.VISIBLE);
		streetContent.setVisibility(View.GONE);
		toolBar = (TopToolBar) this.findViewById(R.id.topbar);
		toolBar.setTitle("选择您生活的城市");
		toolBar.findViewById(R.id.next).setVisibility(View.VISIBLE);
		toolBar.findViewById(R.id.next).setOnClickListener(
				new LocateClickListener(this));
		// locationName has to be assigned before locate(), because LocationListener and AreaTask
		// write and read it.
		locationName = (TextView) this.findViewById(R.id.locationName);
		this.locate();
		relocateView = (TextView) this.findViewById(R.id.relocate);
		relocateView.setOnClickListener(new RelocateClickListener(this));
		cityList.setOnItemClickListener(new CityItemClickListener(this));
	}

	/**
	 * Each call registers a new LocationListener with the shared LocationHelper, which is how
	 * relocate restarts the lookup.
	 */
	final void locate() {
		LocationHelper.getInstance(this).setListener(new LocationListener(this));

	}

	/**
	 * The push channels are synced from the saved notify settings before MainActivity opens.
	 * finish also cancels any running task.
	 */
	final void goToMain() {
		PushReceiver.syncUserChannels(SettingsStore.loadNotifySettings(this));
		Intent mainIntent = new Intent(this, MainActivity.class);
		startActivity(mainIntent);
		finish();
	}

	/**
	 * All three tasks are cancelled, finished or not.
	 */
	@Override
	public void finish() {
		if (this.areaTask != null) {
			areaTask.cancel(true);
		}
		if (this.detailTask != null) {
			detailTask.cancel(true);
		}
		if (this.profileTask != null) {
			profileTask.cancel(true);
		}
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initViews();// 初始化控件
	}

	/**
	 * Only unfinished tasks are cancelled, and the fields are then cleared.
	 */
	@Override
	protected void onDestroy() {
		if (this.areaTask != null
				&& this.areaTask.getStatus() != AsyncTask.Status.FINISHED) {
			this.areaTask.cancel(true);
		}
		areaTask = null;
		if (this.detailTask != null
				&& this.detailTask.getStatus() != AsyncTask.Status.FINISHED) {
			this.detailTask.cancel(true);
		}
		detailTask = null;
		if (this.profileTask != null
				&& this.profileTask.getStatus() != AsyncTask.Status.FINISHED) {
			this.profileTask.cancel(true);
		}
		profileTask = null;
		super.onDestroy();
	}

}
