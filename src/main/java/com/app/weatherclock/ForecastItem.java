/*
 * A plain holder that Havashenas fills from the conditions reply, with every value kept as a
 * string.
 */
package com.app.weatherclock;

/**
 * One city's current conditions as the server gives them (°C, m/s, humidity as a fraction).
 */
public class ForecastItem {
	public String name, code, country, day, temperature, humidity, windSpeed, icon, latitude, longitude;
}
