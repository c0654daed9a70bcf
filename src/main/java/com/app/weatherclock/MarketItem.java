/*
 * Immutable row data for ProductAdapter, which treats an empty expiry as no subscription and adds
 * the city label only when both expiry and city are set.
 */
package com.app.weatherclock;

/**
 * One store product, with the expiry and city of the user's subscription to it ("" when none).
 */
public class MarketItem {
	public final String sku, title, description, price, days, expiry, city;

	public MarketItem(String sku, String title, String description, String price, String days, String expiry, String city) {
		this.sku = sku;
		this.title = title;
		this.description = description;
		this.price = price;
		this.days = days;
		this.expiry = expiry;
		this.city = city;
	}
}
