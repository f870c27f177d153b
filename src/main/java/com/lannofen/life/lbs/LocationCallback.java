package com.lannofen.life.lbs;

import com.baidu.location.d_2;

interface LocationCallback {

    /**
     * @param location
     *            百度定位结果
     * 
     */
    void onLocation(d_2 location);

}
