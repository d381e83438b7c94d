// Stand-in for AMap's LocalWeatherLive: the present weather of one city.
package com.amap.api.services.weather;

/**
 * Unlike AMap's class, this stub has no city, humidity, wind direction or report time.
 */
public class LocalWeatherLive {

	private final String weather;
	private final String temperature;
	private final String windPower;

	LocalWeatherLive(String weather, String temperature, String windPower) {
		this.weather = weather;
		this.temperature = temperature;
		this.windPower = windPower;
	}

	public String getWeather() {
		return weather;
	}

	public String getTemperature() {
		return temperature;
	}

	public String getWindPower() {
		return windPower;
	}
}
