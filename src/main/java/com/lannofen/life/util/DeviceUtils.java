/*
 * Finds and caches a writable storage directory for the app, reports network availability and
 * connection type, and reads the app's version code. getStorageDir resolves the storage root once
 * and keeps it in storageDir, and getSubDir builds its paths on that cached root.
 * isNetworkAvailable stores the connection name in networkType as a side effect, so getNetworkType
 * returns "" until isNetworkAvailable has seen an available network. getNetworkName relies on
 * isWifi, which scans every NetworkInfo the ConnectivityManager reports.
 */
package com.lannofen.life.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;

/**
 * 设备工具类
 *
 */
public class DeviceUtils {
    
    public static String networkName = null;
    
    public static String deviceName = null;
    
    private static final String className = DeviceUtils.class.getName();

    /**
     * Cached result of getStorageDir. Once it is non-null, getStorageDir returns it without
     * checking the mount state again. Because it is public, assigning it elsewhere changes where
     * getStorageDir and getSubDir point.
     */
    public static File storageDir = null;
    
    /**
     * 返回指定目录(子目录)的File
     */
    public static File getSubDir(String subdir) {
        File homeDirectory;
        try {
            // Returns null when there is no storage root, when an existing directory is not
            // writable, or when it cannot be created. For example, subdir "cache" under root R
            // yields R/cache.
            File mnt = getStorageDir();
            if (mnt == null) {
                return null;
            }
            homeDirectory = new File(mnt.getPath() + File.separator + subdir);
        } catch (Exception e) {
            return null;
        }
        try {
            if (homeDirectory.exists()) {
                if (!homeDirectory.canWrite()) {
                    return null;
                }
            } else {
                return homeDirectory.mkdirs() ? homeDirectory : null;
            }
        } catch (Exception e) {
            // An exception thrown by exists, canWrite or mkdirs still returns the File, even
            // though the checks did not pass.
            return homeDirectory;
        }
        return homeDirectory;
    }
    
    private static String networkType = "";
    
    public static String getNetworkType() {
        return networkType;
    }
    
    public static String getNetworkName(Context context) {
        // isWifi returns true when no mobile connection is connected, which includes having no
        // connection at all.
        if (isWifi(context)) {
            return "WIFI";
        } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = null;
            try {
                info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            } catch (Exception e) {}
            // For a mobile connection the name is the NetworkInfo extra info. It becomes "unknow"
            // when that is null or empty.
            String name = (info != null ? info.getExtraInfo() : "");
            return StringUtils.isEmpty(name) ? "unknow" : name;
        }
    }
    
    private static String cachedNetworkType = "";

    public static int getVersionCode(Context ctx) {
        int versionCode = 0;
        PackageManager pm = ctx.getPackageManager();  
        String pkName=ctx.getPackageName();  
        try {
            // Returns 0 when the package lookup fails.
            versionCode = pm.getPackageInfo(pkName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    
    /**
     * Wall-clock time minus uptime, captured when the class loads. Adding
     * SystemClock.uptimeMillis() to it approximates the current wall-clock millis, provided the
     * system clock is not changed later.
     */
    private static long uptimeOffset = System.currentTimeMillis() - SystemClock.uptimeMillis();
    
    /**
     * 判断是不是SD卡空闲
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    /**
     * 取得可用的存贮空间
     */
    public static File getStorageDir() {
        // When external storage is not mounted, storageDir stays null and the next call tries
        // again.
        if (storageDir == null) {
            try {
                if (isExternalStorageMounted()) {
                    //可用
                    storageDir = Environment.getExternalStorageDirectory();
                    // storageDir already holds the external root at this point. It is replaced by
                    // root/yzjtech/life only when that directory exists and is writable, or can be
                    // created. Otherwise, or if an exception is thrown, the bare external root
                    // stays cached.
                    File homeDir = null;
                    if (storageDir != null) {
                        homeDir = new File(storageDir.getPath() + File.separator + "yzjtech" + File.separator + "life");
                    }
                    
                    if (homeDir != null) {
                        if (homeDir.exists() && homeDir.isDirectory()) {
                            if (homeDir.canWrite()) {
                                storageDir = homeDir;
                            }
                        } else {
                            if (homeDir.mkdirs()) storageDir = homeDir;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        
        return storageDir;
    }
    
    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isAvailable()) {
            // Records the connection name ("WIFI", the mobile extra info, or "unknow") for
            // getNetworkType. Nothing is recorded when no network is available.
            networkType = getNetworkName(context);
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 判断当前是否为WIFI网络
     */
    private static boolean isWifi(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connMgr.getAllNetworkInfo();

        // Starts as true, so an empty array or no connected entries counts as Wi-Fi. Later
        // connected entries override earlier ones. For example, [mobile CONNECTED, wifi CONNECTED]
        // gives true, while [wifi CONNECTED, mobile CONNECTED] gives false.
        boolean wifi = true;
        for (int i = 0; i < networkInfo.length; i++) {
            NetworkInfo.State state = networkInfo[i].getState();
            if (state == NetworkInfo.State.CONNECTED) {
                if (networkInfo[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                    wifi = false;
                }
                if (networkInfo[i].getType() == ConnectivityManager.TYPE_WIFI) {
                    wifi = true;
                }
            }
        }
        return wifi;
    }
}
