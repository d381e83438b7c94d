// Stand-in for AMap's AMapLocation: one position fix (its city, or an error code and text).
package com.amap.api.location;

public class AMapLocation {

	private final int errorCode;
	private final String errorInfo;
	private final String city;

	AMapLocation(int errorCode, String errorInfo, String city) {
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
		this.city = city;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getCity() {
		return city;
	}
}
