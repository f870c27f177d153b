package com.lannofen.life.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lannofen.life.App;
import com.lannofen.life.MainActivity;
import com.lannofen.life.PushReceiver;
import com.lannofen.life.R;
import com.lannofen.life.base.BaseActivity;
import com.lannofen.life.lbs.LbsActivity;
import com.lannofen.life.util.SettingsStore;
import com.lannofen.life.util.StringUtils;

/**
 * 设置页面: the two push switches, About, change city and log out.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private CheckBox pushView;
	private CheckBox matchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		((TextView) findViewById(R.id.top_bar_title)).setText(R.string.setting);
		View backView = findViewById(R.id.back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new SettingBackListener(this));

		PushSettings settings = SettingsStore.loadNotifySettings(this);
		pushView = (CheckBox) findViewById(R.id.setting_push);
		pushView.setChecked(settings.isPushEnabled());
		pushView.setOnCheckedChangeListener(this);
		matchView = (CheckBox) findViewById(R.id.setting_match);
		matchView.setChecked(settings.isMatchEnabled());
		matchView.setOnCheckedChangeListener(this);

		findViewById(R.id.setting_about).setOnClickListener(this);
		findViewById(R.id.setting_city).setOnClickListener(this);

		// Log out only shows for a logged-in account.
		View logoutView = findViewById(R.id.setting_logout);
		logoutView.setOnClickListener(this);
		logoutView.setVisibility(StringUtils.isEmpty(App.getInstance().getAccount().getUin())
				? View.GONE : View.VISIBLE);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Saved for this account, then the push channels follow the new settings.
		PushSettings settings = new PushSettings();
		settings.setPushEnabled(pushView.isChecked());
		settings.setMatchEnabled(matchView.isChecked());
		SettingsStore.saveNotifySettings(this, settings);
		PushReceiver.syncUserChannels(settings);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.setting_about) {
			startActivity(new Intent(this, AboutActivity.class));
		} else if (id == R.id.setting_city) {
			Intent intent = new Intent(this, LbsActivity.class);
			intent.putExtra(LbsActivity.EXTRA_SOURCE, LbsActivity.MODE_CITY);
			startActivity(intent);
		} else if (id == R.id.setting_logout) {
			App.getInstance().resetAccount();
			// Back to the home tab: Messages and Me ask for login again.
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra(MainActivity.TAB_EXTRA, "home");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
	}
}
