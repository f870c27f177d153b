// Stand-in for Baidu location's LocationClientOption: the locating options (only need-address is acted on).
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	LocationMode mode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	/**
	 * Stored but never read in this stub, so no periodic locating follows; Baidu's client repeats
	 * at this interval.
	 */
	int scanSpan;
	boolean needAddress;
	boolean openGps;
	boolean locationNotify;
	boolean needLocationDescribe;
	boolean needLocationPoiList;
	boolean ignoreKillProcess = true;
	boolean ignoreCacheException = true;
	boolean enableSimulateGps;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean value) {
		this.needAddress = value;
	}

	public void setOpenGps(boolean value) {
		this.openGps = value;
	}

	public void setLocationNotify(boolean value) {
		this.locationNotify = value;
	}

	public void setIsNeedLocationDescribe(boolean value) {
		this.needLocationDescribe = value;
	}

	public void setIsNeedLocationPoiList(boolean value) {
		this.needLocationPoiList = value;
	}

	public void setIgnoreKillProcess(boolean value) {
		this.ignoreKillProcess = value;
	}

	public void SetIgnoreCacheException(boolean value) {
		this.ignoreCacheException = value;
	}

	public void setEnableSimulateGps(boolean value) {
		this.enableSimulateGps = value;
	}
}
