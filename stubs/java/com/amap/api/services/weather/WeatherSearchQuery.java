// Stand-in for AMap's WeatherSearchQuery: a city and the kind of weather asked for (1 = live).
package com.amap.api.services.weather;

public class WeatherSearchQuery {

	final String city;
	final int type;

	public WeatherSearchQuery(String city, int type) {
		this.city = city;
		this.type = type;
	}
}
