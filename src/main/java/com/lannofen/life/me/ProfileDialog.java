package com.lannofen.life.me;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannofen.life.R;
import com.lannofen.life.base.BaseActivity;
import com.lannofen.life.common.ui.ImageLoaders;
import com.lannofen.life.me.model.Gender;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.me.model.StatsResult;
import com.lannofen.life.util.TaskUtils;
import com.orhanobut.dialogplus.ViewHolder;

/**
 * A user's profile card shown in a DialogPlus. The profile loads when the view is built; after a
 * failed load the R.id.loading view carries the tag TRUE and a tap on it reloads (the dialog's
 * click listener calls reload()).
 */
public class ProfileDialog extends ViewHolder {
	protected Context context = null;
	protected String uin = null;

	boolean confirmShown = true;
	boolean loading = true;
	Profile profile = null;

	private ProfileTask loadTask = null;

	public ProfileDialog(Context context, String uin) {
		super(R.layout.dialog_profile);

		this.context = context;
		this.uin = uin;
	}

	public void setConfirmShown(boolean shown) {
		this.confirmShown = shown;
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container) {
		View dialogContentView = super.getView(inflater, container);

		if (profile == null) {
			reload();
		} else {
			refreshViews();
		}

		return dialogContentView;
	}

	public void reload() {
		loading = true;
		refreshViews();
		TaskUtils.cancelTask(loadTask);
		loadTask = new ProfileTask((BaseActivity) context) {
			@Override
			protected void onPostExecute(StatsResult result) {
				loading = false;
				if (result != null && result.isSuccess() && result.getProfile() != null) {
					profile = result.getProfile();
				} else {
					Toast.makeText(context, R.string.request_fail, Toast.LENGTH_SHORT).show();
				}
				refreshViews();
			}

			@Override
			protected void onCancelled() {
				loading = false;
				refreshViews();
			}
		};
		loadTask.execute(uin);
	}

	public void cancelLoad() {
		TaskUtils.cancelTask(loadTask);
	}

	protected void refreshViews() {
		View view = this.getInflatedView();
		if (view == null) {
			return;
		}
		view.findViewById(R.id.confirm).setVisibility(confirmShown ? View.VISIBLE : View.GONE);

		ImageView loadingView = (ImageView) view.findViewById(R.id.loading);
		AnimationDrawable loadingAnim = (AnimationDrawable) loadingView.getDrawable();
		View userLayout = view.findViewById(R.id.user_layout);
		if (loading) {
			loadingView.setVisibility(View.VISIBLE);
			loadingView.setTag(Boolean.FALSE);
			if (!loadingAnim.isRunning()) {
				loadingAnim.start();
			}
		} else {
			loadingAnim.stop();
			// a failed load leaves the (stopped) loading image as the retry button
			loadingView.setTag(profile == null ? Boolean.TRUE : Boolean.FALSE);
			loadingView.setVisibility(profile == null ? View.VISIBLE : View.GONE);
		}

		if (profile == null) {
			userLayout.setVisibility(View.INVISIBLE);
		} else {
			userLayout.setVisibility(View.VISIBLE);
			ImageLoaders.displayImage(profile.getAvatarUrl(), (ImageView) view.findViewById(R.id.avatar));
			((TextView) view.findViewById(R.id.name)).setText(profile.getName());
			Gender.showGenderIcon((ImageView) view.findViewById(R.id.gender), profile.getGender());
			((TextView) view.findViewById(R.id.level_name)).setText(profile.getTitle());
			((TextView) view.findViewById(R.id.location)).setText(profile.getAddress());
			((TextView) view.findViewById(R.id.announce)).setText(profile.getSign());
		}
	}
}
