// Stand-in for AMap's AMapLocationClient: the device reports the city set in the system property stub.location.city (default 北京市), on the main thread, once per interval until stopped.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			String city = System.getProperty("stub.location.city", "北京市");
			AMapLocation location = city.trim().length() == 0 ? new AMapLocation(12, "定位失败：没有可用的位置", "")
					: new AMapLocation(0, "success", city);
			handler.postDelayed(this, option.getInterval());
			if (listener != null) {
				listener.onLocationChanged(location);
			}
		}
	};

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		handler.removeCallbacks(fix);
		handler.post(fix);
	}

	public void stopLocation() {
		handler.removeCallbacks(fix);
	}
}
