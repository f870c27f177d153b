/*
 * Shows the signed-in account's profile as a list of setting rows and turns each edit into a
 * server update. onCreate takes the shared account from App and, when it has a uin, starts
 * LoadProfileTask; refreshViews fills the rows from that profile. Tapping a row opens a picker
 * dialog or a child screen (request codes 123–128). onActivityResult and the dialog callbacks turn
 * the result into a name/value pair for uploadField, or start an avatar or photo upload task. The
 * photo list holds image views whose tag is the photo id, and deletions resend the remaining ids
 * through uploadPhotos. When started for a result, a top-bar button checks the required fields and
 * then runs CertificateTask.
 */
package com.lannofen.life.me;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.base.BaseActivity;
import com.lannofen.life.common.ui.DeletableImageView;
import com.lannofen.life.common.ui.ImageLoaders;
import com.lannofen.life.common.ui.OnDeleteClickListener;
import com.lannofen.life.lbs.LbsActivity;
import com.lannofen.life.me.model.Birthday;
import com.lannofen.life.me.model.Gender;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.util.StringUtils;
import com.lannofen.life.util.TaskUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * 用户信息编辑页面
 */
public class MyProfileActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener
, DialogInterface.OnClickListener, View.OnClickListener, OnDeleteClickListener {
	
	/**
	 * Ascending salary bounds in yuan, one dialog row each: "低于 1000", "1001 ~ 3000", "3001 ~
	 * 5000", "5001 ~ 10000", "10001 ~ 20000", "高于 20000". The last row's label uses the
	 * second-to-last bound, so the final value never appears as a label. The row-selection test
	 * relies on this ascending order.
	 */
	static final int[] SALARY_LEVELS = {
		1000, 3000, 5000, 10000, 20000, 30000
	};

	/**
	 * updateTask carries every single-field update as well as the photo list. Starting a new
	 * update cancels an unfinished one, so only the latest edit is kept in flight.
	 */
	protected UpdateProfileTask updateTask;
	/**
	 * Replaced on every avatar pick; the previous one is first passed to TaskUtils.cancelTask.
	 */
	protected UploadAvatarTask avatarTask;
	protected UploadImageTask photoTask;
	protected LoadProfileTask profileLoadTask;
	/**
	 * Created on each submit from the top-bar button; an unfinished one is cancelled before the
	 * next starts.
	 */
	protected CertificateTask submitTask;
	
	protected LinearLayout editLayout;
	protected ImageView loadingView;
	protected View addPhotoButton;
	protected View addPhotoTips;
	protected View publishingView;
	/**
	 * Holds one DeletableImageView per photo. Its child count drives both the nine-photo cap and
	 * the empty-state tips.
	 */
	protected LinearLayout photoList;
	
	/**
	 * The account object from App.getInstance().getAccount(). Edits compare against its values to
	 * skip uploads that would change nothing, and onDeleteClick removes ids from its image list in
	 * place.
	 */
	protected Profile profile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile);
		
		// 标题栏
		((TextView)findViewById(R.id.top_bar_title)).setText(R.string.setting);
		View backView = findViewById(R.id.back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new BackClickListener(this));
		
		// getCallingActivity is non-null only when this screen was started with
		// startActivityForResult. Only then does the "next" button appear, and its click goes to
		// the R.id.next branch of onClick.
		if (getCallingActivity() != null) {
			Log.d("MyProfileActivity", "profile need Auth");
			TextView submit = (TextView)findViewById(R.id.next);
			submit.setText(R.string.my_profile_submit_auth);
			submit.setOnClickListener(this);
			submit.setVisibility(View.VISIBLE);
		}
		
		editLayout = (LinearLayout)findViewById(R.id.profile_edit_layout);
		loadingView = (ImageView)findViewById(R.id.loading);
		addPhotoButton = editLayout.findViewById(R.id.profile_add_photo);
		addPhotoTips = editLayout.findViewById(R.id.profile_add_photo_tips);
		publishingView = editLayout.findViewById(R.id.profile_publishing);
		photoList = (LinearLayout)editLayout.findViewById(R.id.profile_photo_list);
		((AnimationDrawable)loadingView.getDrawable()).start();
		
		// No load task starts for an account with an empty uin, and onCreate itself never calls
		// refreshViews.
		profile = App.getInstance().getAccount();
		if (!StringUtils.isEmpty(profile.getUin())) {
			profileLoadTask = new LoadProfileTask(this);
			profileLoadTask.execute(profile.getUin());
		}
	}
	
	/**
	 * Disables the add button once the list holds 9 or more views and re-enables it below that. It
	 * is called after every photo add or delete, so the button always matches the current count.
	 */
	protected void updatePhotoButton() {
		Resources res = getResources();
		TextView label = (TextView)addPhotoButton.findViewById(R.id.profile_add_photo_text);
		if (photoList.getChildCount() >= 9) {
			addPhotoButton.setEnabled(false);
			addPhotoButton.setBackgroundResource(R.drawable.bg_theme_button_disable);
			label.setTextColor(res.getColor(R.color.text_color_button_disable));
		} else {
			addPhotoButton.setEnabled(true);
			addPhotoButton.setBackgroundResource(R.drawable.bg_theme_button);
			label.setTextColor(res.getColor(R.color.text_color_button));
		}
	}
	
	@Override
	protected void onDestroy() {
		// Only unfinished tasks are cancelled, with interruption allowed; photoTask and
		// profileLoadTask are left alone here.
		if (avatarTask != null && avatarTask.getStatus() != AsyncTask.Status.FINISHED) {
			avatarTask.cancel(true);
		}
		if (updateTask != null && updateTask.getStatus() != AsyncTask.Status.FINISHED) {
			updateTask.cancel(true);
		}
		if (submitTask != null && submitTask.getStatus() != AsyncTask.Status.FINISHED) {
			submitTask.cancel(true);
		}
		super.onDestroy();
	}
	
	/**
	 * Besides filling in the title and value, this shows the value and arrow views and routes the
	 * row's clicks to onClick(View) by view id.
	 */
	private void setupSettingItem(View item, int stringRes, String value) {
		((TextView)item.findViewById(R.id.setting_item_title)).setText(stringRes);
		TextView desc = (TextView)item.findViewById(R.id.setting_item_desc);
		desc.setText(value);
		desc.setVisibility(View.VISIBLE);
		item.findViewById(R.id.setting_item_arrow).setVisibility(View.VISIBLE);
		item.setOnClickListener(this);
	}
	
	@Override
	public void onClick(android.view.View v) {
		int id = v.getId();
		// Request codes pair each row with its branch in onActivityResult: 123 avatar, 124 name,
		// 125 sign, 126 address, 127 photo, 128 job.
		if (id == R.id.profile_avatar) {  // 头像点击
			Intent intent = new Intent();
        	intent.setAction(Intent.ACTION_GET_CONTENT);
        	intent.setType("image/*");
        	startActivityForResult(intent, 123);
		} else if (id == R.id.profile_name) {  // 名字点击
			// The "intent_title"/"intent_value" keys match the ones PropertyInputActivity reads
			// and returns.
			Intent intent = new Intent(this, PropertyInputActivity.class);
			intent.putExtra("intent_title", getString(R.string.profile_name));
			intent.putExtra("intent_value", profile.getName());
			startActivityForResult(intent, 124);
		} else if (id == R.id.profile_gender) {  // 性别点击
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setAdapter(new GenderAdapter(this), this);
			builder.create().show();
		} else if (id == R.id.profile_birthday) {  // 生日点击
			// DatePicker months are zero-based but the stored month is one-based. Stored May (5)
			// opens at index 4, and a stored month of 0 is clamped to January. onDateSet adds the
			// 1 back.
			Birthday birthday = profile.getBirthday();
			new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, this, 
					birthday.getYear(), Math.max(0, birthday.getMonth() - 1), birthday.getDay()).show();
		} else if (id == R.id.profile_location) {  // 地址点击
			Intent intent = new Intent(this, LbsActivity.class);
			intent.putExtra(LbsActivity.EXTRA_SOURCE, LbsActivity.MODE_STREET);
			startActivityForResult(intent, 126);
		} else if (id == R.id.profile_announce) {  // 签名点击
			Intent intent = new Intent(this, EditAnnounceActivity.class);
			intent.putExtra("intent_announce", profile.getSign());
			startActivityForResult(intent, 125);
		} else if (id == R.id.profile_height) {  // 身高点击
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			// 100 rows cover 130–229 cm, and the preselected index is height − 130, so 170 cm
			// opens on row 40.
			String[] items = new String[100];
			for (int i = 130; i < 230; i ++) {
				items[i - 130] = "   " + i + " cm";
			}
			builder.setSingleChoiceItems(items, profile.getHeight() - 130, 
					new HeightPickListener(this)).create().show();
		} else if (id == R.id.profile_weight) {  // 体重点击
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			// 90 rows cover 30–119 kg, and the preselected index is weight − 30, so 65 kg opens on
			// row 35.
			String[] items = new String[90];
			for (int i = 30; i < 120; i ++) {
				items[i - 30] = "   " + i + " kg";
			}
			builder.setSingleChoiceItems(items, profile.getWeight() - 30, 
					new WeightPickListener(this)).create().show();
		} else if (id == R.id.profile_job) {  // 职业点击
			Intent intent = new Intent(this, PropertyInputActivity.class);
			intent.putExtra("intent_title", getString(R.string.profile_job));
			intent.putExtra("intent_value", profile.getOccupation());
			startActivityForResult(intent, 128);
		} else if (id == R.id.profile_salary) {  // 薪资点击
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			int size = SALARY_LEVELS.length;
			String[] items = new String[size];
			// Row 0 stays selected when no later row matches. A salary of 4000 picks row 2 ("3001
			// ~ 5000"), 50000 picks the last row, and exactly 1000 keeps row 0.
			int selected = 0;
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					items[i] = "低于 " + SALARY_LEVELS[i] + " 元";
				} else {
					int salary = profile.getSalary();
					// The last row also takes any salary above the highest level.
					if (salary > SALARY_LEVELS[i - 1] && (salary <= SALARY_LEVELS[i] || i + 1 == size)) {
						selected = i;
					}
					if (i + 1 == size) {
						items[i] = "高于 " + SALARY_LEVELS[i - 1] + " 元";
					} else {
						items[i] = (SALARY_LEVELS[i - 1] + 1) + " ~ " + SALARY_LEVELS[i] + " 元";
					}
				}
			}
			builder.setSingleChoiceItems(items, selected, new SalaryPickListener(this)).create().show();
		} else if (id == R.id.next) {
			if (validateProfile()) {
				if (submitTask != null && submitTask.getStatus() != AsyncTask.Status.FINISHED) {
					submitTask.cancel(true);
				}
				submitTask = new CertificateTask(this);
				submitTask.execute();
			}
		} else if (id == R.id.profile_add_photo) {  // 添加相片
			// Picking a photo is ignored while the publishing indicator is visible.
			if (publishingView.getVisibility() != View.VISIBLE) {
				Intent intent = new Intent();
	        	intent.setAction(Intent.ACTION_GET_CONTENT);
	        	intent.setType("image/*");
	        	startActivityForResult(intent, 127);
			}
		}
	}

	/**
	 * Checks fields in a fixed order (account, address, name, gender, birthday, sign) and toasts
	 * only the first one missing. Height, weight, job and salary are not required.
	 */
	protected boolean validateProfile() {
		String tip = getString(R.string.my_profile_has_empty);
		if (profile == null) {
			showToast(getString(R.string.no_profile));
		} else if (TextUtils.isEmpty(profile.getAddress())) {
			showToast(format(tip, getString(R.string.profile_location)));
		} else if (TextUtils.isEmpty(profile.getName())) {
			showToast(format(tip, getString(R.string.profile_name)));
		} else if (profile.getGender() == Gender.UNKNOWN) {
			showToast(format(tip, getString(R.string.profile_gender)));
		} else if (TextUtils.isEmpty(profile.getBirthdayText())) {
			showToast(format(tip, getString(R.string.profile_birthday)));
		} else if (TextUtils.isEmpty(profile.getSign())) {
			showToast(format(tip, getString(R.string.profile_announce)));
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * tip is a format string with one placeholder, filled with the field's label.
	 */
	protected String format(String tip, String param) {
		return String.format(Locale.SIMPLIFIED_CHINESE, tip, param);
	}
	
	protected void showToast(String text) {
		if (!TextUtils.isEmpty(text)) {
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The blank fallback Profile keeps the row texts from reading a null account.
	 */
	protected void refreshViews() {
		Profile shown = profile != null ? profile : new Profile();
		
		View view = editLayout.findViewById(R.id.profile_location);
		setupSettingItem(view, R.string.profile_location, shown.getAddress());
		ImageView avatar = (ImageView)editLayout.findViewById(R.id.avatar);
		((View)avatar.getParent()).setOnClickListener(this);
		if (!TextUtils.isEmpty(shown.getAvatarUrl())) {
			ImageLoaders.displayImageWithCache(profile.getAvatarUrl(), avatar, false);
		}
		view = editLayout.findViewById(R.id.profile_name);
		setupSettingItem(view, R.string.profile_name, shown.getName());
		view = editLayout.findViewById(R.id.profile_gender);
		setupSettingItem(view, R.string.profile_gender, shown.getGenderText());
		view = editLayout.findViewById(R.id.profile_birthday);
		setupSettingItem(view, R.string.profile_birthday, shown.getBirthdayText());
		view = editLayout.findViewById(R.id.profile_height);
		setupSettingItem(view, R.string.profile_height, shown.getHeightText());
		view = editLayout.findViewById(R.id.profile_weight);
		setupSettingItem(view, R.string.profile_weight, shown.getWeightText());
		view = editLayout.findViewById(R.id.profile_job);
		setupSettingItem(view, R.string.profile_job, shown.getOccupation());
		view = editLayout.findViewById(R.id.profile_salary);
		setupSettingItem(view, R.string.profile_salary, shown.getSalaryRange());
		view = editLayout.findViewById(R.id.profile_announce);
		setupSettingItem(view, R.string.profile_announce, shown.getSign());
		view = editLayout.findViewById(R.id.profile_photo_label);
		((TextView)view.findViewById(R.id.setting_item_title)).setText(R.string.profile_photos);
		view = editLayout.findViewById(R.id.profile_add_photo);
		
		view.setOnClickListener(this);
		// Photos are built only while the list is empty, so calling refreshViews again does not
		// duplicate them.
		if (photoList.getChildCount() == 0) {
			List<String> photos = profile.getImgs();
			if (photos != null && photos.size() > 0) {
				// 每张都插到最前面，先倒序以保持原有顺序 (on a copy: the account's own list keeps its order)
				photos = new ArrayList<String>(photos);
				Collections.reverse(photos);
				for (String photo: photos) {
					addPhotoView(photo, photo);
				}
			} else {
				addPhotoTips.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * An empty url adds no view but still refreshes the add button. The tag becomes the id that
	 * onDeleteClick removes from the profile; refreshViews passes the url as the id.
	 */
	protected void addPhotoView(String url, String id) {
		if (StringUtils.isNotEmpty(url)) {
			addPhotoTips.setVisibility(View.GONE);
			DeletableImageView photoView = new DeletableImageView(this);
			photoView.setAdjustViewBounds(true);
			photoView.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 30;
			// Index 0 puts the newest photo at the top of the list.
			photoList.addView(photoView, 0, params);
			photoView.setClickToRemoveListener(this);
			photoView.setTag(id);
			ImageLoaders.displayImage(url, photoView);
		}
		updatePhotoButton();
	}
	
	@Override
	public void onDeleteClick(ImageView view) {
		if (view != null) {
			Object tag = view.getTag();
			View parent = (View)view.getParent();
			((ViewGroup)parent).removeView(view);
			if (photoList.getChildCount() == 0) {
				addPhotoTips.setVisibility(View.VISIBLE);
			}
			if (tag != null) {  // 服务器上有, 上传
				List<String> photos = profile.getImgs();
				if (photos.remove(tag)) {
					uploadPhotos(photos);
				}
			}
			updatePhotoButton();
		}
	}
	
	protected void uploadPhotos(List<String> ids) {
		if (ids != null) {
			// Ids are joined with commas, so ["a","b"] becomes "a,b". An empty list sends "", so
			// deleting the last photo clears the list; a null list sends no request.
			String param = StringUtils.join(ids, ",");
			param = StringUtils.defaultString(param, "");
			BasicNameValuePair pair = new BasicNameValuePair("imgs", param);
			TaskUtils.cancelTask(updateTask);
			updateTask = new UpdateProfileTask(this);
			updateTask.execute(pair);
		}
	}
	
	/**
	 * A null pair sends nothing. Field edits share updateTask with uploadPhotos, so a field edit
	 * replaces a pending photo-list update and the reverse.
	 */
	protected void uploadField(BasicNameValuePair pair) {
		if (pair != null) {
			TaskUtils.cancelTask(updateTask);
			updateTask = new UpdateProfileTask(this);
			updateTask.execute(pair);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 123) {  // 更换头像
			// Every branch needs RESULT_OK and a non-null Intent; a cancelled picker changes
			// nothing.
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				TaskUtils.cancelTask(avatarTask);
				avatarTask = new UploadAvatarTask(this);
				avatarTask.execute(uri);
			}
		} else if (requestCode == 124) {  // 更换用户昵称
			if (resultCode == RESULT_OK && data != null) {
				String text = data.getStringExtra("intent_value");
				// An empty name is never sent, and neither is one equal to the current name.
				if (!TextUtils.isEmpty(text) 
						&& !text.equals(profile.getName())) {
					uploadField(new BasicNameValuePair("nickname", text));
				}
			}
		} else if (requestCode == 125) {  // 更改签名
			if (resultCode == RESULT_OK && data != null) {
				String text = data.getStringExtra("intent_announce");
				// A new non-empty sign is sent only if it differs. An empty result is sent only
				// when a sign existed, which clears it: old "hi" with new "" sends sign="".
				if (!TextUtils.isEmpty(text)) {
					if (!text.equals(profile.getSign())) {
						uploadField(new BasicNameValuePair("sign", text));
					}
				} else {
					if (!TextUtils.isEmpty(profile.getSign())) {
						uploadField(new BasicNameValuePair("sign", text));
					}
				}
			}
		} else if (requestCode == 126) {  // 更换地址
			if (resultCode == RESULT_OK && data != null) {
				String text = data.getStringExtra(LbsActivity.EXTRA_AREA_RESULT);
				// An empty area result is ignored; any non-empty one is sent without comparing it
				// to the current address.
				if (!TextUtils.isEmpty(text)) {
					uploadField(new BasicNameValuePair("address", text));
				}
			}
		} else if (requestCode == 127) {  // 相片
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				TaskUtils.cancelTask(photoTask);
				// Unlike the avatar task, this task receives the uri through its constructor and
				// is executed without arguments.
				photoTask = new UploadImageTask(this, uri);
				photoTask.execute();
			}
		} else if (requestCode == 128) {  // 职业
			if (resultCode == RESULT_OK && data != null) {
				String value = data.getStringExtra("intent_value");
				// Occupation is sent even when unchanged, and a missing extra becomes "".
				uploadField(new BasicNameValuePair("occupation", value == null ? "" :value));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Picker values (1990, 4, 12) become Birthday(1990, 5, 12), and its toDateString is sent
		// as "birthday".
		Birthday birthday = new Birthday(year, (monthOfYear + 1), dayOfMonth);
		uploadField(new BasicNameValuePair("birthday", birthday.toDateString()));
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Gender gender = null;
		String value = "";
		if (which == 0) {
			gender = Gender.MALE;
			value = "男";
		} else if (which == 1) {
			gender = Gender.FEMALE;
			value = "女";
		}
		
		if (gender != null && !gender.equals(profile.getGender())) {
			uploadField(new BasicNameValuePair("gender", value));
		}
	}
}
