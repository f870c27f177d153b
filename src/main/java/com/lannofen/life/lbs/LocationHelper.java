package com.lannofen.life.lbs;

import android.content.Context;

import com.baidu.location.e_2;

/**
 * Base Location Based Services
 * 
 */
public class LocationHelper {
    LocationCallback callback;
    static Context appContext = null;
    private static LocationHelper instance = null;
    com.baidu.location.i locationClient = null;

    private e_2 locationListener = new com.lannofen.life.lbs.BaiduLocationListener(this);
    private LbsLocation lastLocation = null;

    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    appContext = context;
                    instance = new LocationHelper();
                }
            }
        }

        return instance;
    }

    private LocationHelper() {
        locationClient = new com.baidu.location.i(appContext);

        locationClient.b(locationListener);

        configure();
    }

    private void configure() {
        com.baidu.location.l option = new com.baidu.location.l();
        option.a(com.baidu.location.n.Hight_Accuracy);//设置定位模式
        option.a("bd09ll");//返回的定位结果是百度经纬度
        // 定位选项开关
        option.a(true);
        option.b(true);
        option.c(true);
        option.d(true);
        option.e(true);
        option.g(false);
        option.f(false);
        option.h(false);
        locationClient.a(option);//设置定位参数
    }

    public void setListener(LocationCallback callback) {
        this.locationClient.b();
        this.callback = callback;
    }
}
