package com.lannofen.life.lbs;

import android.util.Log;

import com.baidu.location.d_2;
import com.baidu.location.e_2;

public class BaiduLocationListener implements e_2 {

    final LocationHelper manager;

    public BaiduLocationListener(LocationHelper manager) {
        this.manager = manager;
    }

    @Override
    public void a(d_2 location) {
        if (location != null) {

            LbsLocation lbsLocation = new LbsLocation();

            lbsLocation.country = location.m();
            lbsLocation.province = location.j();
            lbsLocation.city = location.k();
            lbsLocation.district = location.o();
            lbsLocation.street = location.p();
            lbsLocation.desc = location.q();

            LocationStorage.saveLocation(LocationHelper.appContext, lbsLocation, false);

            Log.i("LbsManager", location.m() + location.n() + location.j() + location.j() + location.k() + location.l() + location.o() + location.p() + location.q()
                    + " " + location.r());

            manager.callback.onLocation(location);
        }
        manager.locationClient.c();
    }
}
