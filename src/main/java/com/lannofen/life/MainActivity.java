/*
 * Hosts four bottom tabs (0 home, 1 love, 2 msg, 3 me) as fragments in R.id.content. switchTab
 * creates each fragment lazily on first use and later only hides and shows them. Tabs 2 and 3 open
 * only when ensureWeChatLogin returns true. The activity also starts an update check whose dialogs
 * lead to downloading and installing an APK, and it shows reusable popups for a meeting, tips and
 * sign-up success. Back must be pressed twice to exit. onCreate binds the views before any tab
 * switch, and onResume applies a tab requested through the TAB_EXTRA intent extra.
 */
package com.lannofen.life;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannofen.life.base.BaseActivity;
import com.lannofen.life.home.HomeFragment;
import com.lannofen.life.love.LoveFragment;
import com.lannofen.life.me.MeFragment;
import com.lannofen.life.me.model.Gender;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.msg.MsgFragment;
import com.lannofen.life.update.UpdateInfo;
import com.lannofen.life.util.StringUtils;

import java.io.File;
import java.util.Timer;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key read in onResume with the values "home", "love" or "me". It is removed
	 * after reading and in onActivityResult, so a request switches tabs only once.
	 */
	public static String TAB_EXTRA = "index";

	FragmentManager fragmentManager;

	protected Toast exitToast;
	/**
	 * Uptime in ms of the last exit-toast show, with 0 meaning never; used only when the toast has
	 * no view.
	 */
	private long exitToastShownAt = 0;
	private ImageView homeImage, loveImage, meImage, msgImage;
	private TextView homeText, loveText, meText, msgText;
	HomeFragment homeFragment;
	LoveFragment loveFragment;
	private MeFragment meFragment;
	private RelativeLayout homeLayout, loveLayout, meLayout, msgLayout;
	LinearLayout outer;
	private LinearLayout bottomBar;
	private MsgFragment msgFragment;

	protected PopupWindow tipsPopup = null;
	protected PopupWindow successPopup = null;
	protected PopupWindow meetPopup = null;
	/**
	 * Replaced with a new Timer when the tips popup is first built.
	 */
	Timer tipsTimer = new Timer();
	int hour = 8;
	TextView knowText;

	int layoutHeight = 0;
	boolean firstLayout = true;

	Handler handler = new Handler();
	Handler uiHandler = new MainHandler(this);

	/**
	 * Running update check; cancelled in onDestroy if not finished.
	 */
	private AsyncTask<String, Integer, UpdateInfo> loadTask;

	/**
	 * Skips null fragments, since they are created lazily. Hiding every existing fragment leaves
	 * only the one switchTab then shows or adds visible.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (loveFragment != null) {
			transaction.hide(loveFragment);
		}
		if (msgFragment != null) {
			transaction.hide(msgFragment);
		}
		if (meFragment != null) {
			transaction.hide(meFragment);
		}
	}

	/**
	 * The positive button passes the update to UpdateDownloadClickListener; the negative button
	 * has no listener and only closes the dialog.
	 */
	void showUpdateDialog(final UpdateInfo update) {
		new AlertDialog.Builder(this)
				.setTitle(update.tips)
				.setMessage(update.content)
				.setPositiveButton("更新",
						new UpdateDownloadClickListener(this, update))
				.setNegativeButton("取消", null).show();
	}

	/**
	 * Index of the tab last switched to; it changes only after the login check in switchTab
	 * passes.
	 */
	private int currentTab = 0;
	/**
	 * Colors are ARGB with full alpha; the first two are unselected styling, and the third marks
	 * the selected tab's text.
	 */
	private int tabBackgroundColor = 0xFFF5F7FA;
	private int tabTextColor = 0xFFAAB2BD;
	private int selectedTextColor = 0xFF8FC43D;

	/**
	 * For tab 2 or 3 without login, it returns before touching currentTab or any view. Otherwise
	 * it resets all tab styling, hides every fragment, highlights the chosen tab, and adds or
	 * shows its fragment in one transaction. Example: the first switchTab(1) creates and adds
	 * loveFragment, and later calls only show it. Re-showing home also reloads its cached data
	 * each time. An unknown index hides everything and highlights nothing, but is still stored in
	 * currentTab.
	 */
	public void switchTab(int tab) {
		if (tab == 2 || tab == 3) {
			if (!ensureWeChatLogin()) {
				return;
			}
		}
		currentTab = tab;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		resetTabColors();
		hideFragments(transaction);
		switch (tab) {
		case 0:
			homeImage.setImageResource(R.drawable.home_press);
			homeText.setTextColor(selectedTextColor);
			if (null == homeFragment) {
				homeFragment = new HomeFragment();
				// The bottom bar is passed to the home fragment only when it is created.
				homeFragment.setHeaderContainer(bottomBar);
				transaction.add(R.id.content, homeFragment);
			} else {
				transaction.show(homeFragment);
				homeFragment.loadFromCache();
			}
			break;
		case 1:
			loveImage.setImageResource(R.drawable.love_pressed);
			loveText.setTextColor(selectedTextColor);
			if (null == loveFragment) {
				loveFragment = new LoveFragment();
				transaction.add(R.id.content, loveFragment);
			} else {
				transaction.show(loveFragment);
			}
			break;
		case 2:
			msgImage.setImageResource(R.drawable.msg_press);
			msgText.setTextColor(selectedTextColor);
			if (null == msgFragment) {
				msgFragment = new MsgFragment();
				transaction.add(R.id.content, msgFragment);
			} else {
				transaction.show(msgFragment);
			}
			break;
		case 3:
			meImage.setImageResource(R.drawable.me_press);
			meText.setTextColor(selectedTextColor);
			if (null == meFragment) {
				meFragment = new MeFragment();
				transaction.add(R.id.content, meFragment);
			} else {
				transaction.show(meFragment);
			}
			break;
		default:
			break;
		}
		transaction.commit();

	}

	/**
	 * The popup is inflated once and reused. Each call rebinds the click listeners to the given
	 * profile and refills the fields. The title is set only for MALE or FEMALE, so for any other
	 * gender it keeps the text from an earlier call or the layout.
	 */
	public void showMeetPopup(final Profile profile) {
		if (meetPopup == null) {
			View v = LayoutInflater.from(this).inflate(R.layout.alert_meet,
					null);
			meetPopup = new PopupWindow(v, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			meetPopup.setTouchable(true);
			meetPopup.setOutsideTouchable(true);
			meetPopup.setFocusable(true);
			meetPopup.setBackgroundDrawable(new ColorDrawable(0));
		}
		View v = meetPopup.getContentView();
		v.setOnClickListener(new MeetPopupDismissListener(this, profile));
		TextView title = (TextView) v.findViewById(R.id.title);
		ImageView big_photo = (ImageView) v.findViewById(R.id.big_avatar);
		TextView name = (TextView) v.findViewById(R.id.name);
		ImageView gender = (ImageView) v.findViewById(R.id.gender);
		TextView levelName = (TextView) v.findViewById(R.id.level_name);
		TextView location = (TextView) v.findViewById(R.id.location);

		if (Gender.MALE == profile.getGender()) {
			gender.setVisibility(View.VISIBLE);
			gender.setImageResource(R.drawable.boy);
			title.setText("偶遇帅哥一枚");
		} else if (Gender.FEMALE == profile.getGender()) {
			gender.setVisibility(View.VISIBLE);
			gender.setImageResource(R.drawable.girl);
			title.setText("偶遇美女一枚");
		} else {
			gender.setVisibility(View.GONE);
		}

		name.setText(profile.getName());
		// The level and location texts are assigned even when hidden, so an empty value just
		// collapses its row.
		if (StringUtils.isEmpty(profile.getTitle())) {
			levelName.setVisibility(View.GONE);
		} else {
			levelName.setVisibility(View.VISIBLE);
		}
		levelName.setText(profile.getTitle());

		if (StringUtils.isEmpty(profile.getAddress())) {
			location.setVisibility(View.GONE);
		} else {
			location.setVisibility(View.VISIBLE);
		}
		location.setText(profile.getAddress());

		loadImage(profile.getAvatarUrl(), big_photo);

		v.setOnKeyListener(new DialogBackKeyListener(this));
		v.findViewById(R.id.look).setOnClickListener(
				new MeetLookClickListener(this, profile));
		// Showing needs the content view as an anchor. Any exception from showAtLocation is
		// printed and ignored, so the popup simply does not appear.
		View rootView = getWindow().findViewById(android.R.id.content);
		if (rootView != null) {
			try {
				meetPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Besides the base behaviour, it cancels the notification with id 2016 * 10000 + 123 =
	 * 20160123; only a notification posted under that id is affected.
	 */
	@Override
	protected void cancelNotification() {
		super.cancelNotification();

		int notificationId = 2016 * 10000 + 123;

		NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(notificationId);
	}

	/**
	 * Dropping TAB_EXTRA here keeps the following onResume from switching tabs again. resultCode
	 * 188 from any request refreshes the love list, if it exists, and shows the sign-up success
	 * popup.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.getIntent().removeExtra(TAB_EXTRA);
		if (resultCode == 188) {
			if (loveFragment != null) {
				loveFragment.refresh();
			}
			Log.i("showSuccess", "back");
			showSuccessPopup();
		}
	}

	/**
	 * The first press shows the toast; a press while it still counts as showing exits. Example
	 * without a view: shown at uptime 5000, a press at 6500 (gap 1500 ≤ 2000) exits, but a press
	 * at 7500 (gap 2500) shows the toast again.
	 */
	@Override
	public void onBackPressed() {
		if (exitToast == null) {
			exitToast = Toast.makeText(this, R.string.exit_app,
					Toast.LENGTH_SHORT);
		}
		// a text toast has no view on newer systems: it then counts as showing for 2 s after show()
		if (exitToast.getView() != null ? exitToast.getView().getParent() == null
				: exitToastShownAt == 0 || SystemClock.uptimeMillis() - exitToastShownAt > 2000) {
			exitToastShownAt = SystemClock.uptimeMillis();
			exitToast.show();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Maps each bottom-bar layout id to its tab index; other ids are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_layout:
			switchTab(0);
			break;
		case R.id.love_layout:
			switchTab(1);
			break;
		case R.id.msg_layout:
			switchTab(2);
			break;
		case R.id.me_layout:
			switchTab(3);
			break;
		default:
			break;
		}
	}

	/**
	 * bindViews and the fragment manager must be ready before switchTab(0), which uses both. The
	 * unread listener is registered before notifyUnreadCount so the first count reaches it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		fragmentManager = getFragmentManager();
		bindViews();
		switchTab(0);

		loadTask = new UpdateCheckTask(this).execute();

		DefaultMessageHandler.setUnreadListener(new UnreadDotUpdater(this));
		DefaultMessageHandler.notifyUnreadCount();
	}

	/**
	 * cancel(true) may interrupt a running check; the field is then cleared.
	 */
	@Override
	protected void onDestroy() {
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		loadTask = null;
		super.onDestroy();
	}

	/**
	 * onResume runs after this, and setIntent makes it read the new intent's TAB_EXTRA instead of
	 * the old one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * No extra value maps to the msg tab. After any requested switch, being on tab 0 re-runs
	 * switchTab(0), which re-shows home and reloads its cache. When the activity was just created,
	 * this is the second switchTab(0) after the one in onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		String tab = this.getIntent().getStringExtra(TAB_EXTRA);
		this.getIntent().removeExtra(TAB_EXTRA);
		if ("home".equals(tab)) {
			switchTab(0);
		} else if ("love".equals(tab)) {
			switchTab(1);
		} else if ("me".equals(tab)) {
			switchTab(3);
		}

		if (currentTab == 0) {
			switchTab(0);
		}

	}

	/**
	 * Every tab view must be bound here before switchTab or resetTabColors runs. Each of the four
	 * layouts routes clicks to onClick, and KeyboardLayoutListener runs on each global layout of
	 * the outer container.
	 */
	public void bindViews() {
		homeImage = (ImageView) findViewById(R.id.home_image);
		loveImage = (ImageView) findViewById(R.id.love_image);
		msgImage = (ImageView) findViewById(R.id.msg_image);
		meImage = (ImageView) findViewById(R.id.me_image);

		homeText = (TextView) findViewById(R.id.home_text);
		loveText = (TextView) findViewById(R.id.love_text);
		msgText = (TextView) findViewById(R.id.msg_text);
		meText = (TextView) findViewById(R.id.me_text);

		homeLayout = (RelativeLayout) findViewById(R.id.home_layout);
		loveLayout = (RelativeLayout) findViewById(R.id.love_layout);
		msgLayout = (RelativeLayout) findViewById(R.id.msg_layout);
		meLayout = (RelativeLayout) findViewById(R.id.me_layout);

		homeLayout.setOnClickListener(this);
		loveLayout.setOnClickListener(this);
		msgLayout.setOnClickListener(this);
		meLayout.setOnClickListener(this);

		outer = (LinearLayout) findViewById(R.id.outter);
		bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
		outer.getViewTreeObserver().addOnGlobalLayoutListener(
				new KeyboardLayoutListener(this));
	}

	/**
	 * Puts all four tabs back to their unselected icon, background and text color.
	 */
	public void resetTabColors() {
		homeImage.setImageResource(R.drawable.home);
		homeLayout.setBackgroundColor(tabBackgroundColor);
		homeText.setTextColor(tabTextColor);

		loveImage.setImageResource(R.drawable.love);
		loveLayout.setBackgroundColor(tabBackgroundColor);
		loveText.setTextColor(tabTextColor);

		msgImage.setImageResource(R.drawable.msg);
		msgLayout.setBackgroundColor(tabBackgroundColor);
		msgText.setTextColor(tabTextColor);

		meImage.setImageResource(R.drawable.me);
		meLayout.setBackgroundColor(tabBackgroundColor);
		meText.setTextColor(tabTextColor);
	}

	/**
	 * The dialog starts at 0 and is handed to ApkDownloadThread together with the URL.
	 */
	void showDownloadDialog(final String url) {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载");
		progressDialog.setMessage("请稍候...");
		progressDialog.setProgress(0);
		progressDialog.show();

		new ApkDownloadThread(this, url, progressDialog).start();
	}

	/**
	 * Opens appa.apk from the app's files directory with the package-archive MIME type so the
	 * system installer handles it.
	 */
	void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(getFilesDir(), "appa.apk")), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Built once. Only on that first build is a Timer started that runs CountdownTask at once and
	 * then every 1000 ms; knowText is the view that task can reach. Later calls only show the
	 * existing popup again at the bottom.
	 */
	public void showTipsPopup() {
		if (tipsPopup == null) {
			View v = LayoutInflater.from(this).inflate(R.layout.tips, null);
			knowText = (TextView) v.findViewById(R.id.know);
			tipsTimer = new Timer();
			tipsTimer.schedule(new CountdownTask(this), 0, 1000);
			tipsPopup = new PopupWindow(v, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			tipsPopup.setTouchable(true);
			tipsPopup.setOutsideTouchable(true);
			tipsPopup.setFocusable(true);
			tipsPopup.setBackgroundDrawable(new ColorDrawable(0));
			v.setOnClickListener(new PopupDismissListener(this, tipsPopup));
		}
		View rootView = getWindow().findViewById(android.R.id.content);
		if (rootView != null) {
			try {
				tipsPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Built once, but the texts are rewritten on every call, so the current account's gender and
	 * App.areaName always apply. MALE gets one wording, and any other gender, unknown included,
	 * gets the other.
	 */
	protected void showSuccessPopup() {
		if (successPopup == null) {
			View v = LayoutInflater.from(this).inflate(R.layout.alert_love,
					null);
			if (App.getInstance().getAccount().getGender() == Gender.MALE) {//男
				((TextView) v.findViewById(R.id.succ)).setText("恭喜老板报名成功！");
				((TextView) v.findViewById(R.id.tips_info))
						.setText("记得晚上8点过来联谊哦，到场的都是"
								+ App.getInstance().areaName
								+ "好姐妹，她们说准时的男人最有魅力");
			} else {
				((TextView) v.findViewById(R.id.succ)).setText("恭喜美女报名成功！");
				((TextView) v.findViewById(R.id.tips_info))
						.setText("记得晚上8点过来联谊哦，到场的都是"
								+ App.getInstance().areaName
								+ "好男人，她们说准时的美眉最有魅力");
			}
			successPopup = new PopupWindow(v, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			successPopup.setTouchable(true);
			successPopup.setOutsideTouchable(true);
			successPopup.setFocusable(true);
			successPopup.setBackgroundDrawable(new ColorDrawable(0));
			// Back presses on the popup go to BackKeyListener; taps anywhere on it go to
			// PopupDismissListener.
			v.setOnKeyListener(new BackKeyListener(this));
			v.setOnClickListener(new PopupDismissListener(this, successPopup));
		} else {
			if (App.getInstance().getAccount().getGender() == Gender.MALE) {//男
				((TextView) successPopup.getContentView().findViewById(
						R.id.succ)).setText("恭喜老板报名成功！");
				((TextView) successPopup.getContentView().findViewById(
						R.id.tips_info))
						.setText("记得晚上8点过来联谊哦，到场的都是"
								+ App.getInstance().areaName
								+ "好姐妹，她们说准时的男人最有魅力");
			} else {
				((TextView) successPopup.getContentView().findViewById(
						R.id.succ)).setText("恭喜美女报名成功！");
				((TextView) successPopup.getContentView().findViewById(
						R.id.tips_info))
						.setText("记得晚上8点过来联谊哦，到场的都是"
								+ App.getInstance().areaName
								+ "好男人，她们说准时的美眉最有魅力");
			}
		}
		View rootView = getWindow().findViewById(android.R.id.content);
		if (rootView != null) {
			try {
				successPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only defers to the base class; no extra start or stop work is done here or in onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
