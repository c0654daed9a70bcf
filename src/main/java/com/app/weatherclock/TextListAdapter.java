/*
 * Shows a list of plain strings, one per row, in the yekan.ttf asset font, and uses the same rows
 * for spinner drop-downs.
 */
package com.app.weatherclock;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class TextListAdapter extends ArrayAdapter<String> {

	public Context context;
    public int layoutResourceId;
    /**
     * Stored, but getDropDownView delegates to getView, which inflates layoutResourceId, so
     * drop-down rows use the main layout.
     */
    public int layoutDropDownResourceId;
    public ArrayList<String> items = new ArrayList<String>();
    public AppPreferences prefs = new AppPreferences();

    public TextListAdapter(Context context, int layoutResourceId, int layoutDropDownResourceId, ArrayList<String> items) {
	    super(context, layoutResourceId, items);
	    this.context = context;
	    this.layoutResourceId = layoutResourceId;
	    this.layoutDropDownResourceId = layoutDropDownResourceId;
	    this.items = items;
     }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position,convertView,parent);
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // The layout must contain a TextView with id text; a new row is inflated on every call.
      View rowView = inflater.inflate(this.layoutResourceId, parent, false);
      TextView text = rowView.findViewById(R.id.text);
      Typeface tf = Typeface.createFromAsset(this.context.getAssets(), "yekan.ttf");
      text.setTypeface(tf);
      text.setText(items.get(position));
      return rowView;
	}
}
