/*
 * Posts the account's uin, token and current area id to the profile endpoint in the background,
 * then sends the activity to the main screen.
 */
package com.lannofen.life.lbs;

import android.os.AsyncTask;

import com.lannofen.life.App;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.me.model.ProfileResult;
import com.lannofen.life.util.HttpClient2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ProfileTask extends AsyncTask<String, Integer, ProfileResult> {
	final LbsActivity activity;
	public ProfileTask(LbsActivity activity) {
		super();
		this.activity = activity;
	}

	protected ProfileResult loadProfile(String... arg) {
		StringBuilder url = new StringBuilder();
		url.append("https://api.example/").append("api/user/profile");

		Profile account = App.getInstance().getAccount();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uin", account.getUin()));
		params.add(new BasicNameValuePair("token", account.getToken()));
		// The area id comes from App, which LocateClickListener sets before it starts this task.
		params.add(new BasicNameValuePair("area_id", App.getInstance().areaId));
		// The province, city and district are added only when exactly three arguments are given. A
		// call with no arguments sends just the three fields above.
		if (arg.length == 3) {
			params.add(new BasicNameValuePair("province", arg[0]));
			params.add(new BasicNameValuePair("city", arg[1]));
			params.add(new BasicNameValuePair("district", arg[2]));
		}

		JSONObject json = HttpClient2.postFormForJson(activity, url.toString(),
				params);
		ProfileResult info = new ProfileResult();
		info.parseFrom(json);

		return info;

	}

	/**
	 * The result is not inspected, so the main screen opens whatever the server returns.
	 */
	public void showProfile(ProfileResult profile) {
		activity.goToMain();
	}

	@Override
	protected ProfileResult doInBackground(String... params) {
		return this.loadProfile(params);
	}

	@Override
	public void onPostExecute(ProfileResult ret) {
		this.showProfile(ret);
	}

}
