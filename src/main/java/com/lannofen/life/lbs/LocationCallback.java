/*
 * Package-private callback through which the helper's listener delivers each Baidu location
 * result.
 */
package com.lannofen.life.lbs;

import com.baidu.location.BDLocation;

interface LocationCallback {

    /**
     * @param location
     *            百度定位结果
     * 
     */
    void onLocation(BDLocation location);

}
