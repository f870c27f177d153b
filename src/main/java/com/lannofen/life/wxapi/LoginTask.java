/*
 * Background login: exchanges a WeChat authorization code for a uin and token, stores them in the
 * app account, then starts a ProfileTask on the same activity to fill in the profile. requestLogin
 * runs off the main thread, and handleLogin runs on it once the request completes.
 */
package com.lannofen.life.wxapi;

import android.os.AsyncTask;

import com.lannofen.life.App;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.util.ConversationStore;
import com.lannofen.life.util.HttpClient2;

import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Integer, LoginResult> {

	public LoginTask(WXEntryActivity activity) {
		this.activity = activity;
	}

	/**
	 * Expects the code as the first argument, and returns null when the reply fails to parse.
	 */
	protected LoginResult requestLogin(String... codes) {
		String code = codes[0];
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("https://gw.example/appuser/login/").append(code);

		JSONObject json = HttpClient2.getJson(activity, urlBuilder.toString());
		
		LoginResult loginResult = new LoginResult();
		loginResult.setJson(json);
		if(!loginResult.parse()){
			return null;
		}
		return loginResult;
	}

	public void handleLogin(LoginResult result) {
		if (result != null && result.isSuccess()) {
			Profile profile = App.getInstance().getAccount();
			// a different account logged in: start with a fresh profile
			if (!profile.getUin().equals(result.uin)) {
				profile = new Profile();
				ConversationStore.clearConversations(activity);
			}
			// Uin and token are written on both paths, so a fresh profile holds only these until
			// ProfileTask merges in the rest.
			profile.setUin(result.uin);
			profile.setToken(result.token);
			App.getInstance().setAccount(profile);
			
			activity.profileTask = new ProfileTask(activity);
			activity.profileTask.execute(new String[0]);
		}
			
	}

	final WXEntryActivity activity;

	@Override
	protected LoginResult doInBackground(String[] codes) {
		return requestLogin(codes);
	}

	@Override
	public void onPostExecute(LoginResult result) {
		handleLogin(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
