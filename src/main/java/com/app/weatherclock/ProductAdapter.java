/*
 * Turns MarketItem rows into store list rows set in the yekan asset font, and builds a status line
 * from the subscription's expiry and city.
 */
package com.app.weatherclock;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Store rows: title, description, price, days and the subscription state. The row's tag is the sku.
 */
public class ProductAdapter extends ArrayAdapter<MarketItem> {
    public Context context;
    public int layoutResourceId;
    public List<MarketItem> items;

    public ProductAdapter(Context context, int layoutResourceId, List<MarketItem> items) {
        super(context, layoutResourceId, items);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is not reused, so each call
        // returns a new View.
        View rowView = inflater.inflate(layoutResourceId, parent, false);
        MarketItem item = items.get(position);
        // The sku tag lets the tests find a product's row without relying on its position.
        rowView.setTag(item.sku);
        String status = "";
        // Example: expiry X with city isfahan gives "فعال تا X - " followed by the label getLabel
        // finds for isfahan. A null expiry or city would throw NullPointerException.
        if (!item.expiry.equals("")) {
            status = "فعال تا " + item.expiry;
            if (!item.city.equals("")) {
                status += " - " + new CityHelper().getLabel(context, item.city);
            }
        }
        // createFromAsset loads the font file again for every row.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "yekan.ttf");
        show(rowView, R.id.purchase_title, item.title, tf);
        show(rowView, R.id.purchase_desc, item.description, tf);
        show(rowView, R.id.purchase_price, item.price, tf);
        show(rowView, R.id.purchase_days, item.days + " روز", tf);
        show(rowView, R.id.purchase_status, status, tf);
        return rowView;
    }

    public void show(View rowView, int id, String text, Typeface tf) {
        TextView view = rowView.findViewById(id);
        view.setTypeface(tf);
        view.setText(text);
    }
}
