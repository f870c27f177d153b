/*
 * Receives a Baidu location result, copies its address fields into an LbsLocation, saves that as
 * the automatic (non-custom) location through LocationStorage, logs it and forwards the raw result
 * to the helper's callback. Afterwards the helper's client is stopped, so a fix ends the run that
 * setListener started.
 */
package com.lannofen.life.lbs;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public class BaiduLocationListener implements BDLocationListener {

    final LocationHelper manager;

    public BaiduLocationListener(LocationHelper manager) {
        this.manager = manager;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {

            LbsLocation lbsLocation = new LbsLocation();

            lbsLocation.country = location.getCountry();
            lbsLocation.province = location.getProvince();
            lbsLocation.city = location.getCity();
            lbsLocation.district = location.getDistrict();
            lbsLocation.street = location.getStreet();
            lbsLocation.desc = location.getAddrStr();

            LocationStorage.saveLocation(LocationHelper.appContext, lbsLocation, false);

            Log.i("LbsManager", location.getCountry() + location.getCountryCode() + location.getProvince() + location.getProvince() + location.getCity() + location.getCityCode() + location.getDistrict() + location.getStreet() + location.getAddrStr()
                    + " " + location.getLocationDescribe());

            manager.callback.onLocation(location);
        }
        // This runs even when location is null, so a failed fix still stops the client.
        manager.locationClient.stop();
    }
}
