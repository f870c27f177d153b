/*
 * Shows the signed-in user's profile, ranking and today's changes, and routes taps to the
 * settings, reading, ranking, profile and location screens. loadData first paints the locally
 * stored account through refreshViews. It then starts a ProfileFetchTask that writes the fetched
 * data into the user and stats fields and calls refreshViews again. An area picked in LbsActivity
 * comes back through onActivityResult and starts a SaveAddressTask. Data reloads whenever the
 * fragment resumes or is shown again, and both tasks are cancelled when its view is destroyed.
 */
package com.lannofen.life.me;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.base.BaseFragment;
import com.lannofen.life.common.ui.ImageLoaders;
import com.lannofen.life.lbs.LbsActivity;
import com.lannofen.life.me.model.Gender;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.me.model.Stats;
import com.lannofen.life.util.StringUtils;

import java.util.Locale;

public class MeFragment extends BaseFragment implements
		View.OnClickListener {

	private ImageView avatarView;
	private TextView nameView;
	private ImageView genderView;
	private TextView authView;

	private TextView announceView;

	private View rankLayout;
	private View readItem;
	private View rankItem;
	private TextView todayValueView;

	private ProfileTask profileTask;
	private SaveAddressTask authTask;

	/**
	 * These are package-visible because ProfileFetchTask updates both before refreshing the views;
	 * stats stays null until a fetch succeeds.
	 */
	Profile user;
	Stats stats;

	/**
	 * Fills one reusable setting row with its icon, title and a right arrow, and makes the
	 * fragment its click handler.
	 */
	private void setupSettingItem(View view, int iconRes, int titleRes) {
		ImageView iconView = (ImageView) view
				.findViewById(R.id.setting_item_icon);
		TextView titleView = (TextView) view
				.findViewById(R.id.setting_item_title);
		ImageView arrowView = (ImageView) view
				.findViewById(R.id.setting_item_arrow);

		iconView.setImageResource(iconRes);
		titleView.setText(titleRes);
		arrowView.setImageResource(R.drawable.arrow_right);

		iconView.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		arrowView.setVisibility(View.VISIBLE);

		view.setOnClickListener(this);
	}

	protected void loadData() {
		user = App.getInstance().getAccount();
		refreshViews();

		// load from network
		if (!StringUtils.isEmpty(user.getUin())) {
			// An unfinished earlier fetch is cancelled so two responses cannot race to overwrite
			// the same fields.
			if (profileTask != null
					&& profileTask.getStatus() != AsyncTask.Status.FINISHED) {
				profileTask.cancel(true);
			}
			profileTask = new ProfileFetchTask(this);
			profileTask.execute(new String[] { user.getUin() });
		}

	}

	/**
	 * Each block checks its own data: the profile part needs user, while the rank part and today's
	 * line need stats. With no stats, today's line is hidden and the read count cleared.
	 */
	protected void refreshViews() {
		if (user != null) {
			if (!TextUtils.isEmpty(user.getAvatarUrl())) {
				ImageLoaders.displayImageWithCache(user.getAvatarUrl(), avatarView, false);
			}
			nameView.setText(user.getName());
			Gender.showGenderIcon(genderView, user.getGender());
			announceView.setText(user.getSign());
			authView.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(user.getAddress())) {
				authView.setText(R.string.my_need_auth);
			} else {
				authView.setText(user.getAddress());
			}
		}
		if (stats != null) {
			// The rank block appears only when both rank and points are positive; a rank of 5 with
			// 0 points hides it.
			if (stats.getRank() > 0 && stats.getPoints() > 0) {
				rankLayout.setVisibility(View.VISIBLE);
				TextView rankNumberView = (TextView) rankLayout
						.findViewById(R.id.rank_number);
				TextView rankIncreaseView = (TextView) rankLayout
						.findViewById(R.id.rank_increase);
				TextView rankTextView = (TextView) rankLayout
						.findViewById(R.id.rank_text);
				TextView creditView = (TextView) rankLayout
						.findViewById(R.id.credit);
				TextView levelNameView = (TextView) rankLayout
						.findViewById(R.id.level_name);
				rankNumberView.setText(stats.getRank() + "");

				int rankChange = stats.getRankIncr();
				// Example: a change of -3 reads 下降3名 (fell 3 places) and +2 reads 上升2名; zero
				// leaves the text empty.
				if (rankChange > 0) {
					rankIncreaseView.setText("上升" + Math.abs(rankChange) + "名");
				} else if (rankChange < 0) {
					rankIncreaseView.setText("下降" + Math.abs(rankChange) + "名");
				} else {
					rankIncreaseView.setText("");
				}
				if (user != null) {
					rankTextView.setText(App.getInstance().areaName + getString(R.string.my_rank_text));
				}
				creditView.setText(stats.getPoints() + "");
				if (TextUtils.isEmpty(stats.getTitle())) {
					levelNameView.setVisibility(View.GONE);
				} else {
					levelNameView.setVisibility(View.VISIBLE);
					levelNameView.setText(stats.getTitle());
				}
			} else {
				rankLayout.setVisibility(View.GONE);
			}
		}
		TextView numberView = (TextView) readItem
				.findViewById(R.id.setting_item_desc_small);
		if (stats != null) {
			int readCountIncr = stats.getReadCountIncr();
			int interactionCount = stats.getInteractionCount();
			int pointsIncr = stats.getPointsIncr();
			int total = readCountIncr + interactionCount + pointsIncr;
			// When the sum of the three daily changes is below 1, the line is hidden and its old
			// text is left in place.
			todayValueView.setVisibility((total < 1) ? View.GONE : View.VISIBLE);

			// 给变化的数字添加颜色
			if (total > 0) {
				String raw = getString(R.string.my_change_data);
				// A fixed locale keeps the number formatting independent of the device setting.
				String dataStr = String.format(Locale.SIMPLIFIED_CHINESE, raw,
						readCountIncr, interactionCount, pointsIncr);
				SpannableStringBuilder spannable = new SpannableStringBuilder(
						dataStr);
				int color = getResources().getColor(R.color.tag_green);
				int start = -1;

				// Each colored run starts at the first '+', '-' or digit and ends just before the
				// next ';'. For a text like "read+5;likes 2;" the spans cover "+5" and "2", and a
				// run with no closing ';' stays uncolored.
				for (int i = 0; i < dataStr.length(); i++) {
					char ch = dataStr.charAt(i);
					if (start == -1
							&& (ch == '+' || ch == '-' || Character.isDigit(ch))) {
						start = i;
					} else if (ch == ';' && start > -1) {
						spannable.setSpan(new ForegroundColorSpan(color), start,
								i, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						start = -1;
					}
				}
				todayValueView.setText(spannable);
			}

			// 阅读数
			int readCount = stats.getReadCount();
			// A count of zero or below shows as an empty label.
			String read = readCount > 0 ? (readCount + "") : "";
			numberView.setText(read + "");
		} else {
			todayValueView.setVisibility(View.GONE);
			numberView.setText("");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.activity_me, container, false);

		TextView titleView = (TextView) v.findViewById(R.id.top_bar_title);
		titleView.setText("");
		
		// The top bar's share view is reused as the settings button, and onClick matches it by
		// R.id.share.
		ImageView settingView = (ImageView) v.findViewById(R.id.share);
		settingView.setImageResource(R.drawable.setting);
		settingView.setVisibility(View.VISIBLE);
		settingView.setOnClickListener(this);

		avatarView = (ImageView) v.findViewById(R.id.avatar);
		nameView = (TextView) v.findViewById(R.id.name);
		genderView = (ImageView) v.findViewById(R.id.gender);
		authView = (TextView) v.findViewById(R.id.auth);
		announceView = (TextView) v.findViewById(R.id.announce);

		rankLayout = v.findViewById(R.id.numbers_layout);
		todayValueView = (TextView) v.findViewById(R.id.today_value);

		avatarView.setOnClickListener(this);
		nameView.setOnClickListener(this);
		authView.setOnClickListener(this);

		readItem = v.findViewById(R.id.setting_read);
		rankItem = v.findViewById(R.id.setting_rank);

		setupSettingItem(readItem, R.drawable.icon_read, R.string.my_item_read);
		setupSettingItem(rankItem, R.drawable.icon_rank, R.string.my_item_rank);

		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 123 pairs with the request code used in onClick's R.id.auth branch; a cancelled pick or
		// missing data starts nothing.
		if (requestCode == 123) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				String addr = data.getStringExtra(LbsActivity.EXTRA_AREA_RESULT);
				authTask = new SaveAddressTask(this);
				authTask.execute(new String[] { addr });
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// This reloads each time the fragment is shown again, since hiding and showing a fragment
		// does not call onResume.
		if (!hidden) {
			loadData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}

	@Override
	public void onDestroyView() {
		// Cancelling keeps AsyncTask from calling onPostExecute, which would otherwise touch views
		// that are being torn down.
		if (authTask != null && authTask.getStatus() != AsyncTask.Status.FINISHED) {
			authTask.cancel(true);
		}
		if (profileTask != null && profileTask.getStatus() != AsyncTask.Status.FINISHED) {
			profileTask.cancel(true);
		}
		
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.share) {
			Intent intent = new Intent(activity, SettingActivity.class);
			startActivity(intent);

		} else if (id == R.id.setting_read) {
			Intent intent = new Intent(activity, MyReadActivity.class);
			startActivity(intent);
			
		} else if (id == R.id.setting_rank) {
			Intent intent = new Intent(activity, RankActivity.class);
			startActivity(intent);
			
		} else if (id == R.id.avatar || id == R.id.name) {
			// The profile screen opens only once a user object is loaded.
			if (user != null) {
				Intent intent = new Intent(activity, MyProfileActivity.class);
				startActivity(intent);
			}
		} else if (id == R.id.auth) {
			Intent intent = new Intent(activity, LbsActivity.class);
			intent.putExtra(LbsActivity.EXTRA_SOURCE, LbsActivity.MODE_STREET);
			startActivityForResult(intent, 123);
		}
	}

}
