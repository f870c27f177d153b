/*
 * Shows one user's profile screen. onCreate sets up the title bar and back button, starts the
 * loading animation and hands the uin to a ProfileLoadTask. showProfile swaps the loading view for
 * the content and fills the texts, the stats and a photo column, but does nothing for a null
 * profile. onDestroy cancels the task if it has not finished, so loadTask links the two ends of
 * the screen's life.
 */
package com.lannofen.life.me;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannofen.life.R;
import com.lannofen.life.base.BaseActivity;
import com.lannofen.life.common.ui.ImageLoaders;
import com.lannofen.life.me.model.Gender;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.me.model.Stats;

import java.util.List;

/**
 * Another user's profile and stats, for the uin in "intent_uin" (util/LinkRouter.openProfile).
 */
public class ShowProfileActivity extends BaseActivity {

	/**
	 * Kept so that onDestroy can cancel a load that is still pending or running when the screen
	 * closes.
	 */
	private ProfileLoadTask loadTask;

	/**
	 * The loading view shows until showProfile gets a profile; then it is gone and the content
	 * view is visible.
	 */
	private View loadingView;
	private View contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_profile);

		((TextView) findViewById(R.id.top_bar_title)).setText(R.string.show_profile_title);
		View backView = findViewById(R.id.back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new ShowProfileBackListener(this));

		// The loading view must be an ImageView whose drawable is an AnimationDrawable, or the
		// casts below throw ClassCastException.
		loadingView = findViewById(R.id.loading);
		contentView = findViewById(R.id.show_profile_content);
		((AnimationDrawable) ((ImageView) loadingView).getDrawable()).start();

		// getStringExtra gives null when the extra is missing, and that null goes to the task
		// unchanged.
		String uin = getIntent().getStringExtra("intent_uin");
		loadTask = new ProfileLoadTask(this);
		loadTask.execute(uin);
	}

	void showProfile(Profile profile, Stats stats) {
		// A null profile leaves the loading animation running and fills in nothing.
		if (profile == null) {
			return;
		}
		loadingView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);

		// Without an avatar url the avatar view keeps the image the layout gave it.
		if (!TextUtils.isEmpty(profile.getAvatarUrl())) {
			ImageLoaders.displayImageWithCache(profile.getAvatarUrl(),
					(ImageView) findViewById(R.id.avatar), false);
		}
		((TextView) findViewById(R.id.name)).setText(profile.getName());
		Gender.showGenderIcon((ImageView) findViewById(R.id.gender), profile.getGender());
		// These three rows hide themselves when their text is null or empty (see setText).
		setText(R.id.level_name, profile.getTitle());
		setText(R.id.location, profile.getAddress());
		setText(R.id.announce, profile.getSign());
		((TextView) findViewById(R.id.show_profile_info)).setText(profile.getAgeText()
				+ "  " + profile.getHeightText() + "  " + profile.getWeightText()
				+ (TextUtils.isEmpty(profile.getOccupation()) ? "" : "  " + profile.getOccupation()));

		// Stats may be null; then rank, points and read count keep their layout text. A rank of 3
		// shows "3", and a rank of 0 or below shows "-".
		if (stats != null) {
			((TextView) findViewById(R.id.rank_number)).setText(
					stats.getRank() > 0 ? stats.getRank() + "" : "-");
			((TextView) findViewById(R.id.credit)).setText(stats.getPoints() + "");
			((TextView) findViewById(R.id.show_profile_read)).setText(stats.getReadCount() + "");
		}

		LinearLayout photoList = (LinearLayout) findViewById(R.id.profile_photo_list);
		// Cleared first so that a second call replaces the photos instead of adding them again.
		photoList.removeAllViews();
		List<String> photos = profile.getImgs();
		if (photos != null) {
			for (String photo : photos) {
				ImageView photoView = new ImageView(this);
				photoView.setAdjustViewBounds(true);
				photoView.setScaleType(ImageView.ScaleType.FIT_XY);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Each photo fills the width, and adjustViewBounds makes its height follow its
				// aspect ratio; the margin of 30 is in pixels, not dp.
				params.bottomMargin = 30;
				photoList.addView(photoView, params);
				ImageLoaders.displayImage(photo, photoView);
			}
		}
	}

	/** Shows the text, or hides the view when there is none. */
	private void setText(int viewId, String text) {
		TextView view = (TextView) findViewById(viewId);
		view.setText(text);
		// TextUtils.isEmpty counts null as empty, so a missing field hides the row too.
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		// Null and finished tasks are left alone; cancel(true) may also interrupt the worker
		// thread.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		super.onDestroy();
	}
}
