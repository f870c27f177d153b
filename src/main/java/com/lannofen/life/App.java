/*
 * Sets up process-wide state at application start and exposes it through a static instance. This
 * state covers the cloud, analytics and push SDKs, the image loader, the saved area and account,
 * and a three-thread executor. onCreate must run before getInstance, execute or getMessageHandler
 * return anything useful, because it assigns the instance, the executor and the handler. The
 * current account is held in memory and written to the stored settings on each setAccount call. A
 * changed user id also resubscribes the push channels.
 */
package com.lannofen.life;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.stat.StatAccount;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.util.DeviceUtils;
import com.lannofen.life.util.EventLogger;
import com.lannofen.life.util.SettingInfo;
import com.lannofen.life.util.SettingsStore;
import com.lannofen.life.util.IoUtils;
import com.lannofen.life.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class App extends Application {
	/**
	 * Never null: setAccount and resetAccount replace it with an empty Profile rather than null.
	 */
	private Profile account = new Profile();
	public String macAddress;

	/**
	 * Copied from the stored settings in onCreate; areaName is also read when the sign-up popup
	 * text is built.
	 */
	public String areaId;
	public String areaName;

	/**
	 * Assigned first in onCreate, so getInstance returns null until the Application has been
	 * created.
	 */
	private static App instance;

	protected ExecutorService executor = null;

	protected DefaultMessageHandler messageHandler;
	public String deviceId;

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;

		macAddress = readMacAddress();

		// 初使化参数，依次为 this, AppId, AppKey
		AVOSCloud.initialize(this, "YOUR_AVOSCLOUD_APP_ID",
				"YOUR_AVOSCLOUD_APP_KEY");

		// 关闭调试日志
		AVAnalytics.setDebugMode(false);

		AVAnalytics.setAnalyticsEnabled(true);
		AVAnalytics.enableCrashReport(this, true);
		AVAnalytics.setAppChannel("myapp");

		// 用于接收消息
		messageHandler = new DefaultMessageHandler();
		AVIMMessageManager.registerDefaultMessageHandler(messageHandler);

		// 设置默认打开的 Activity
		PushService.setDefaultPushCallback(this, MainActivity.class);

		initImageLoader(getApplicationContext());

		SettingInfo settings = SettingsStore.loadSettings(this);
		App.getInstance().areaId = settings.areaId;
		App.getInstance().areaName = settings.areaName;
		// Created here, so calling execute before onCreate would hit a null executor.
		executor = Executors.newFixedThreadPool(3);

		// 订阅通知频道
		PushReceiver.syncUserChannels(SettingsStore.loadNotifySettings(this));

		// Routing the stored user through setAccount reports it to MTA, may resync channels, and
		// writes it back to the settings.
		setAccount(settings.getUser());

		// 配置app默认版本
		StatConfig.setAppVersion("V2.0.8");
		// 配置app默认渠道ID
		StatConfig.setInstallChannel("myapp");
		StatConfig.setNativeCrashDebugEnable(false);
		StatConfig.setAutoExceptionCaught(false);
		StatConfig.setDebugEnable(false);
		/* 启动MTA */
		try {
			// A failure to start MTA is printed and logged as an "mta" event, and startup
			// continues.
			StatService.startStatService(this, "YOUR_MTA_APP_KEY", "2.1.0");
		} catch (Exception e) { // 启动失败
			e.printStackTrace();
			EventLogger.logEvent("mta", e.getMessage());
		}
	}

	/**
	 * Static, so it works with any Context; init configures the shared ImageLoader singleton. Both
	 * configurations use three threads, a weak-reference memory cache that keeps one size per
	 * image, and LIFO order so the newest requests load first.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = null;

		// 有缓存目录时额外使用 30 天有效期的磁盘缓存
		File cacheDir = DeviceUtils.getSubDir("cache/yzj/uils");
		// Disk caching is added only if the directory exists. The age limit 60*60*24*30 is
		// 2,592,000 seconds, and cache file names are MD5 hashes of the image keys.
		if (cacheDir != null && cacheDir.exists()) {
			config = new ImageLoaderConfiguration.Builder(context)
					.threadPoolSize(3).memoryCache(new WeakMemoryCache()).diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.diskCache(new LimitedAgeDiskCache(cacheDir, 60 * 60 * 24 * 30))
					.denyCacheImageMultipleSizesInMemory().build();
		} else {
			config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(3)
					.memoryCache(new WeakMemoryCache()).tasksProcessingOrder(QueueProcessingType.LIFO).denyCacheImageMultipleSizesInMemory()
					.build();
		}

		ImageLoader.getInstance().init(config);
	}

	public static App getInstance() {
		return instance;
	}

	/**
	 * Clears the in-memory and stored account; unlike setAccount, it neither reports to MTA nor
	 * resyncs push channels.
	 */
	public void resetAccount() {
		this.account = new Profile();

		SettingsStore.clearAccount(this);
	}

	/**
	 * A null argument becomes an empty Profile. "different" is computed before the field is
	 * replaced, and only when the new user id is non-empty. Going from id A to id B sets it true
	 * and resyncs channels, while switching to an empty id leaves it false. The account is saved
	 * by loading the whole settings, replacing the user and saving them back.
	 */
	public void setAccount(Profile account) {
		if (account == null) {
			account = new Profile();
		}
		boolean different = false;
		if (!TextUtils.isEmpty(account.getUin())) {
			if (this.account == null
					|| !account.getUin().equals(this.account.getUin())) {
				different = true;
			}
		}

		this.account = account;

		if (StringUtils.isNotEmpty(this.account.getUin())) {
			StatService.reportAccount(this,
					new StatAccount(this.account.getUin()));
		}
		if (different) {
			PushReceiver.syncUserChannels(SettingsStore.loadNotifySettings(this));
		}

		SettingInfo setting = SettingsStore.loadSettings(this);
		setting.setUser(account);
		SettingsStore.saveSettings(this, setting);
	}

	public Profile getAccount() {
		return this.account;
	}

	/**
	 * submit keeps any exception thrown by the task inside the returned Future, which is discarded
	 * here.
	 */
	public void execute(Runnable task) {
		executor.submit(task);
	}

	public DefaultMessageHandler getMessageHandler() {
		return messageHandler;
	}

	// 读取 wlan0 的 MAC 地址，读取失败时返回 "-"
	public String readMacAddress() {
		// Only the first output line is used, trimmed. The loop reads it and stops, or stops on
		// the next pass if the stream was empty. A failing exec or read is logged and leaves the
		// value empty, which becomes "-" below. The result is upper-cased, so "aa:bb" comes back
		// as "AA:BB".
		String macAddress = "";
		String str = "";

		Process process = null;
		InputStreamReader ir = null;
		LineNumberReader input = null;

		try {
			process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			ir = new InputStreamReader(process.getInputStream());
			input = new LineNumberReader(ir);

			while (true) {
				if (str == null) {
					break;
				} else {
					str = input.readLine();
					if (str != null) {
						macAddress = str.trim();
						break;
					}
				}
			}
		} catch (IOException ex) {
			Log.e("App", ex.getMessage(), ex);
		} finally {
			IoUtils.closeQuietly(input);
			if (process != null) {
				process.destroy();
			}
		}

		if (TextUtils.isEmpty(macAddress)) {
			macAddress = "-";
		}
		return macAddress.toUpperCase();
	}

	/**
	 * Stops the image loader and lets queued executor tasks finish without accepting new ones.
	 */
	@Override
	public void onTerminate() {
		ImageLoader.getInstance().destroy();

		if (executor != null && !executor.isShutdown()) {
			executor.shutdown();
		}

		super.onTerminate();
	}
}
