package com.app.weatherclock;

/**
 * The store's city picker (mode 2): the province picker, whose mHandler this instance sets.
 */
public class NatCityActivity extends ProvinceActivity {
}
