/*
 * Plain holder that pairs a city name with an associated value string.
 */
package com.app.weatherclock;

public class CityEntry {
	public String name;
    public String value;
}
