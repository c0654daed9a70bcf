/*
 * Parses numeric strings and rounds them to whole units; non-numeric input makes parseDouble
 * throw.
 */
package com.app.weatherclock;

import android.content.Context;

/**
 * Converts the server's °C and m/s strings, rounded.
 */
public class UnitConverter {

	public long toCelsius(String c, Context context) {
		return Math.round(Double.parseDouble(c));
	}

	public long toFahrenheit(String c, Context context) {
		// Example: 21.6 gives 70.88, shown as 71. For speed, 3.6 m/s gives 13 km/h or 8 mph.
		return Math.round(Double.parseDouble(c) * 9 / 5 + 32);
	}

	public long toKilometers(String ms) {
		return Math.round(Double.parseDouble(ms) * 3.6);
	}

	public long toMph(String ms) {
		return Math.round(Double.parseDouble(ms) * 2.23694);
	}
}
