// Stand-in for AMap's AMapLocationClientOption: the mode and the interval between fixes.
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Hight_Accuracy
	}

	private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
	private long interval = 2000;

	public void setLocationMode(AMapLocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	long getInterval() {
		return interval;
	}
}
