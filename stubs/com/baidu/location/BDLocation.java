// Stand-in for Baidu location's BDLocation: a position with its address parts.
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;

	/**
	 * Fields have package access and no setters in this stub, unlike Baidu's BDLocation, which
	 * offers public setters.
	 */
	int locType = TypeCriteriaException;
	double latitude;
	double longitude;
	String country;
	String countryCode;
	String province;
	String city;
	String cityCode;
	String district;
	String street;
	String addrStr;
	String locationDescribe;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCountry() {
		return country;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getLocationDescribe() {
		return locationDescribe;
	}
}
