/*
 * A plain holder for the parts of a resolved address and a timestamp. toString prints all the
 * fields for logging.
 */
package com.lannofen.life.lbs;

public class LbsLocation {
	public String country;
	public String province;
	public String city;
	public String district;
	public String street;
	public String desc;
	public long timestamp;

	@Override
	public String toString() {
		return "LbsLocation [coutry=" + country + ", province=" + province
				+ ", city=" + city + ", district=" + district + ", street="
				+ street + ", desc=" + desc + ", timestamp=" + timestamp + "]";
	}
}
