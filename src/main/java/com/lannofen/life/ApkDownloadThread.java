package com.lannofen.life;

import android.app.ProgressDialog;

import com.lannofen.life.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads the release to the file installApk opens, moving the dialog's progress (percent), then
 * installs on the main thread.
 */
class ApkDownloadThread extends Thread {
	final MainActivity activity;
	final String url;
	final ProgressDialog progressDialog;

	ApkDownloadThread(MainActivity activity, String url, ProgressDialog progressDialog) {
		this.activity = activity;
		this.url = url;
		this.progressDialog = progressDialog;
	}

	@Override
	public void run() {
		HttpClient client = new DefaultHttpClient();
		FileOutputStream fileOutputStream = null;
		InputStream is = null;
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			HttpEntity entity = response.getEntity();
			long length = entity.getContentLength();
			is = entity.getContent();
			// Kept in the app's own files, which no other app can write; the installer may read it.
			File file = new File(activity.getFilesDir(), "appa.apk");
			file.delete();
			fileOutputStream = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int ch;
			long count = 0;
			while ((ch = is.read(buf)) != -1) {
				fileOutputStream.write(buf, 0, ch);
				count += ch;
				if (length > 0) {
					progressDialog.setProgress((int) (count * 100 / length));
				}
			}
			fileOutputStream.flush();
			file.setReadable(true, false);
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
					activity.installApk();
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			progressDialog.dismiss();
		} finally {
			IoUtils.closeQuietly(fileOutputStream);
			IoUtils.closeQuietly(is);
		}
	}
}
