// Stand-in for Baidu location's BDLocationListener: receives a located position.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
