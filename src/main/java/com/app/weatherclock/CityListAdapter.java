/*
 * Turns a list of city keys into rows, showing a label looked up through CityHelper while each row
 * keeps its raw key as a tag, and attaches an ItemClickListener to every row. The enableClicks
 * flag is shared with ItemClickListener and ItemAnimationListener: it blocks taps while a row
 * animation runs and is set back either by those listeners or by sending message 1 to the static
 * handler. Each constructor call replaces that static handler, so only the most recently built
 * adapter reacts to it.
 */
package com.app.weatherclock;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CityListAdapter extends ArrayAdapter<String> {
	public Context context;
    public int layoutResourceId;
    public ArrayList<String> items = new ArrayList<String>();
    /**
     * Static, so it is shared across instances and holds the handler of whichever adapter was
     * constructed last.
     */
    public static Handler handler;
    public boolean enableClicks = true;
    /**
     * Written by ItemAnimationListener with CityHelper.hasCity's result for the tapped city.
     */
    public boolean pending;
    public ArrayList<String> names = new ArrayList<String>();
    public AppPreferences prefs = new AppPreferences();
    
    public void enableClicks() {
    	this.enableClicks = true;
    }

    public final void createHandler(){
		handler = new Handler() {
       	   public void handleMessage(Message msg) {
             switch (msg.what) {
               case 1: enableClicks(); break;
             }
           }        
       };      	
     }
    
	public CityListAdapter(Context context, int layoutResourceId, ArrayList<String> items) {
	    super(context, layoutResourceId, items);
	    this.context = context;
	    this.layoutResourceId = layoutResourceId;
	    this.items = items;
	    createHandler();
     }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // A new row is inflated on every call without using convertView, so nothing from a previous
      // row carries over.
      View rowView = inflater.inflate(this.layoutResourceId, parent, false);
      TextView row = rowView.findViewById(R.id.row);
      final ImageView pin = rowView.findViewById(R.id.pin);
      Typeface tf = Typeface.createFromAsset(this.context.getAssets(), "yekan.ttf");
      row.setTypeface(tf);
      CityHelper helper = new CityHelper();
      String label = helper.getLabel(this.context, this.items.get(position));
      row.setText(label);
      // The tag keeps the raw key, while the visible text is the label; ItemAnimationListener
      // reads the key back from this tag.
      row.setTag(this.items.get(position));
      rowView.setOnClickListener(new ItemClickListener(this, row, pin, rowView));
      return rowView;
	}
	
}
