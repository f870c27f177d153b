/*
 * Fetches the signed-in user's profile by posting the uin, token and area id from the app account,
 * then merges the reply into that account. The HTTP call and parsing run in doInBackground.
 * handleProfile runs afterwards and closes the entry activity whatever the outcome. It relies on
 * LoginTask having stored the uin and token first.
 */
package com.lannofen.life.wxapi;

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

	public ProfileTask(WXEntryActivity wxEntryActivity) {
		this.activity = wxEntryActivity;
	}

	protected ProfileResult requestProfile(String... params) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("https://api.example/").append(
				"api/user/profile");

		Profile account = App.getInstance().getAccount();
		List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
		// Values are read from the current account, so they must be set before this task runs.
		paramsList.add(new BasicNameValuePair("uin", account.getUin()));
		paramsList.add(new BasicNameValuePair("token", account.getToken()));
		paramsList.add(new BasicNameValuePair("area_id", App.getInstance().areaId));

		JSONObject json = HttpClient2.postFormForJson(activity, urlBuilder.toString(),
				paramsList);
		ProfileResult profileResult = new ProfileResult();
		profileResult.parseFrom(json);
		return profileResult;
	}

	public void handleProfile(ProfileResult profileResult) {
		if ((profileResult != null) && profileResult.isSuccess()) {
			Profile profile = profileResult.getProfile();
			App app = App.getInstance();
			Profile account = app.getAccount();
			// Merges the fetched profile into the existing account object, then stores it back on
			// the app.
			Profile.copyFrom(account, profile);
			app.setAccount(account);

		}
		activity.finish();
	}

	final WXEntryActivity activity;

	@Override
	protected ProfileResult doInBackground(String[] params) {
		return requestProfile(params);
	}

	@Override
	public void onPostExecute(ProfileResult result) {
		handleProfile(result);
	}
}
