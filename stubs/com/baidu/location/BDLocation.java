// Stand-in for the Baidu location SDK (not served by any registry): a position with its address.
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String addrStr;
	private final String city;

	BDLocation(double latitude, double longitude, String addrStr, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Null when the Geocoder gave no address. */
	public String getAddrStr() {
		return addrStr;
	}

	/** Null when the Geocoder gave no city. */
	public String getCity() {
		return city;
	}
}
