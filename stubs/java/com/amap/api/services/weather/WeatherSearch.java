// Stand-in for AMap's weather server: looks the city up in weather.txt on the class path and answers on the main thread, rCode 0 when found.
package com.amap.api.services.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WeatherSearch {

	private static final int CODE_UNKNOWN_CITY = 1802;

	public interface OnWeatherSearchListener {
		void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

		void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
	}

	private OnWeatherSearchListener listener;
	private WeatherSearchQuery query;

	public WeatherSearch(Context context) {
	}

	public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
		this.listener = listener;
	}

	public void setQuery(WeatherSearchQuery query) {
		this.query = query;
	}

	/**
	 * Looks the city up in a local file and sends no network request, unlike AMap's WeatherSearch,
	 * which queries AMap's weather service.
	 */
	public void searchWeatherAsyn() {
		final WeatherSearchQuery q = query;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				LocalWeatherLive live = q == null ? null : find(q.city);
				int rCode = live == null ? CODE_UNKNOWN_CITY : 0;
				if (listener == null) {
					return;
				}
				if (q != null && q.type == 1) {
					listener.onWeatherLiveSearched(live == null ? null : new LocalWeatherLiveResult(live), rCode);
				} else {
					listener.onWeatherForecastSearched(live == null ? null : new LocalWeatherForecastResult(), rCode);
				}
			}
		});
	}

	private static LocalWeatherLive find(String city) {
		if (city == null) {
			return null;
		}
		String name = city.trim().endsWith("市") ? city.trim().substring(0, city.trim().length() - 1) : city.trim();
		InputStream in = WeatherSearch.class.getClassLoader().getResourceAsStream("weather.txt");
		if (in == null) {
			return null;
		}
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
			for (String line; (line = r.readLine()) != null; ) {
				String[] f = line.trim().split("\\s+");
				if (!line.startsWith("#") && f.length == 4 && f[0].equals(name)) {
					return new LocalWeatherLive(f[1], f[2], f[3]);
				}
			}
		} catch (IOException e) {
			return null;
		}
		return null;
	}
}
