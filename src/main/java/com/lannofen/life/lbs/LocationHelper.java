/*
 * Lazily creates one process-wide Baidu LocationClient and wires it to a BaiduLocationListener.
 * The client is configured for high-accuracy fixes in bd09ll coordinates, with address and
 * location descriptions. Callers get the shared instance and then call setListener, which starts
 * the client; the listener saves the fix, passes it to the callback and stops the client. The
 * Context given to the first getInstance call is kept in appContext, and LocationStorage uses it
 * when saving.
 */
package com.lannofen.life.lbs;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Base Location Based Services
 * 
 */
public class LocationHelper {
    LocationCallback callback;
    static Context appContext = null;
    private static LocationHelper instance = null;
    LocationClient locationClient = null;

    private BDLocationListener locationListener = new BaiduLocationListener(this);
    private LbsLocation lastLocation = null;

    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    // This assignment must come before the constructor runs, because the
                    // constructor builds the LocationClient from appContext; any context passed to
                    // later calls is ignored.
                    appContext = context;
                    instance = new LocationHelper();
                }
            }
        }

        return instance;
    }

    private LocationHelper() {
        locationClient = new LocationClient(appContext);

        locationClient.registerLocationListener(locationListener);

        configure();
    }

    private void configure() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
        // 定位选项开关
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);//设置定位参数
    }

    public void setListener(LocationCallback callback) {
        this.locationClient.start();
        this.callback = callback;
    }
}
