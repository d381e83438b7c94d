// Stand-in for AMap's LocalWeatherForecastResult: the data file holds no forecasts, so it carries nothing.
package com.amap.api.services.weather;

public class LocalWeatherForecastResult {
}
