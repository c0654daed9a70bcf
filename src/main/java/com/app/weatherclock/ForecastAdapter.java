/*
 * Renders ForecastItem rows with name, code, country, day, humidity percentage and a condition
 * icon, plus temperature and wind speed converted to the units chosen in AppPreferences. Tapping
 * the temperature block opens the item's coordinates in a map app if Google Maps was found at
 * construction; otherwise it shows a dialog offering to install it. The other stat blocks only
 * show a short label toast. First and last rows get extra margins from two LayoutParams objects
 * that are built once and shared by every row. Message 1 to the static handler sets enableClicks
 * back to true.
 */
package com.app.weatherclock;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public class ForecastAdapter extends ArrayAdapter<ForecastItem> {
	public Context context;
    public int layoutResourceId;
    public ArrayList<ForecastItem> items = new ArrayList<ForecastItem>();
    /**
     * Static and replaced by createHandler in every constructor call, so it belongs to the latest
     * adapter.
     */
    public static Handler handler;
    public boolean enableClicks = true;
    public AppPreferences prefs = new AppPreferences();
    /**
     * Checked once in the constructor, so installing or removing Maps later is not seen by an
     * existing adapter.
     */
    public Boolean googleMapInstalled = false;
    public UnitConverter converter = new UnitConverter();
    /**
     * Shared by all rows rather than created per row; top margin for the first row, bottom margin
     * for the last.
     */
    public LinearLayout.LayoutParams firstParams;
    public LinearLayout.LayoutParams lastParams;
    
    public void enableClicks() {
    	this.enableClicks = true;
    }
    
    public void showDialogUnavailableMap () {

		AlertDialog mapDialog =new AlertDialog.Builder(this.context).create();
        mapDialog.setMessage("خطا: کاربر گرامی، به نظر می\u200cرسد برنامه گوگل مپ روی دستگاه شما نصب نیست." +
				" برای مشاهده این مکان روی نقشه باید آن را نصب کنید!");
        mapDialog.setIcon(android.R.drawable.ic_menu_info_details);
        mapDialog.setButton(DialogInterface.BUTTON_POSITIVE, " الان نصب کن ",	new DialogInterface.OnClickListener() {
        	 public void onClick(DialogInterface dialog, int which) {
        		 // The store app URI is tried first; if no activity handles it,
        		 // ActivityNotFoundException is caught and the web store page is opened instead.
        		 try {
        		 	context.startActivity(new Intent(Intent.ACTION_VIEW,  
        		 	    			Uri.parse("market://details?id="+"com.google.android.apps.maps")));
        		 	} catch (ActivityNotFoundException anfe) {
        		 			context.startActivity(new Intent(Intent.ACTION_VIEW, 
        		 	    								Uri.parse("https://play.google.com/store/apps/details?id="+"com.google.android.apps.maps")));
        		 	}
        	 }
        });
        // The empty listener only closes the dialog, since AlertDialog buttons dismiss it by
        // default.
        mapDialog.setButton(DialogInterface.BUTTON_NEGATIVE, " بی\u200cخیال ", new DialogInterface.OnClickListener() {
        	 public void onClick(DialogInterface dialog, int which) {
        	 }
        });
        mapDialog.show();  
        Typeface tf = Typeface.createFromAsset(this.context.getAssets(), "yekan.ttf");
        // These lookups come after show(), because the dialog's content views are created then;
        // the null check skips styling when any of the three is absent.
        TextView message = mapDialog.findViewById(android.R.id.message);
        TextView button1 = mapDialog.findViewById(android.R.id.button1);
        TextView button2 = mapDialog.findViewById(android.R.id.button2);
        if (message != null && button1 != null && button2 != null) 
        {
          message.setTypeface(tf);
          button1.setTypeface(tf);
          button2.setTypeface(tf);
          // Sizes are in dip, so they scale with screen density.
          message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
          message.setTextColor(Color.parseColor("#565656"));
          button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
          button2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
    }
    
    public final void createHandler(){
		handler = new Handler() {
      	   public void handleMessage(Message msg) {
            // Only message 1 has an effect; any other code is ignored.
            switch (msg.what) {
              case 1:  enableClicks(); break;
              default: break;
            }
          }
        };      	
      }
    
    public final boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception is mapped to false.
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
	public ForecastAdapter(Context context, int layoutResourceId, ArrayList<ForecastItem> items) {
	    super(context, layoutResourceId, items);
	    this.context = context;
	    this.layoutResourceId = layoutResourceId;
	    this.items = items;
	    createHandler();
	    googleMapInstalled = isPackageInstalled("com.google.android.apps.maps", context.getPackageManager());
		firstParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels: 30 above the first row and 80 below the last.
        firstParams.setMargins(0, 30, 0, 0);
        lastParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lastParams.setMargins(0, 0, 0, 80);
     }
    
    public void openMap(String lat, String lon, String name, Context c) {
    	// If any argument is null, the method does nothing; non-numeric coordinates make
    	// parseDouble throw NumberFormatException.
    	if (lat != null && lon != null && name != null) {
    		double latitude = Double.parseDouble(lat);
            double longitude = Double.parseDouble(lon);
            String uriBegin = "geo:" + latitude + "," + longitude;
            // Example: lat "35.7", lon "51.4", name "Home" gives
            // "geo:35.7,51.4?q=35.7%2C51.4(Home)&z=8"; Uri.encode escapes the comma but leaves the
            // parentheses, and z=8 is the zoom level.
            String query = latitude + "," + longitude + "(" + name + ")";
            String encodedQuery = Uri.encode(query);
            String uriString = uriBegin + "?q=" + encodedQuery + "&z=8";
            Uri uri = Uri.parse(uriString);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
            c.startActivity(intent);
    	}
    }
    
    /**
     * Turns hyphenated condition names into drawable names, e.g. "partly-cloudy-day" to
     * "partlycloudy" and "clear-night" to "clear_night". Unmatched names are returned unchanged,
     * and null becomes "clear_day". No output equals a later input, so at most one rewrite
     * applies.
     */
    public String mapIconName (String name) {
    	if (name != null) {
    		if (name.equals("clear-day")) name = "clear_day";
        	if (name.equals("clear-night")) name = "clear_night";
        	if (name.equals("partly-cloudy-night")) name = "partlycloudynight";
        	if (name.equals("partly-cloudy-day")) name = "partlycloudy";
        	if (name.equals("rain")) name = "rain";
        	if (name.equals("snow")) name = "snow";
        	if (name.equals("sleet")) name = "sleet";
        	if (name.equals("wind")) name = "wind";
        	if (name.equals("fog")) name = "fog";
        	if (name.equals("cloudy")) name = "cloudy";
        	return name;
    	}
    	return "clear_day";
    }
    
    public void showToast(String message) {
    	Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View rowView = inflater.inflate(layoutResourceId, parent, false);
      TextView name = rowView.findViewById(R.id.name);
      TextView code = rowView.findViewById(R.id.code); 
      TextView country = rowView.findViewById(R.id.country); 
      TextView day = rowView.findViewById(R.id.day); 
      TextView temperature = rowView.findViewById(R.id.temperature);
      TextView temperatureUnit = rowView.findViewById(R.id.temperatureUnit); 
      TextView degree = rowView.findViewById(R.id.degree);
      TextView humidity = rowView.findViewById(R.id.humidity); 
      TextView windSpeed = rowView.findViewById(R.id.windSpeed);
      TextView windUnit = rowView.findViewById(R.id.windUnit); 
      RelativeLayout temp = rowView.findViewById(R.id.temp);  
      LinearLayout row = rowView.findViewById(R.id.row);  
      RelativeLayout divider = rowView.findViewById(R.id.divider);
      LinearLayout temperatureLayout = rowView.findViewById(R.id.temperatureLayout);
      LinearLayout speedLayout = rowView.findViewById(R.id.speedLayout);
      LinearLayout humidityLayout = rowView.findViewById(R.id.humidityLayout);
      LinearLayout conditionsLayout = rowView.findViewById(R.id.conditionsLayout);
      ImageView status = rowView.findViewById(R.id.status);  
      Typeface tf = Typeface.createFromAsset(this.context.getAssets(), "yekan.ttf");
      name.setTypeface(tf);
      code.setTypeface(tf);
      country.setTypeface(tf);
      day.setTypeface(tf);
      temperature.setTypeface(tf);
      temperatureUnit.setTypeface(tf);
      degree.setTypeface(tf);
      humidity.setTypeface(tf);
      windSpeed.setTypeface(tf);
      windUnit.setTypeface(tf);
      
      name.setText(this.items.get(position).name);
      code.setText("("+ this.items.get(position).code + ")");
      country.setText(this.items.get(position).country);
      day.setText(this.items.get(position).day);
      // Humidity is stored as a fraction string and scaled to a rounded percentage: "0.63" gives
      // 63 and the text "63%". A null or non-numeric value makes parseDouble throw.
      humidity.setText(String.valueOf(Math.round(Double.parseDouble(this.items.get(position).humidity) * 100)) + "%");
      
      String iconName = mapIconName(items.get(position).icon);
      // getIdentifier looks the drawable up by name at run time and returns 0 if no drawable with
      // that name exists.
      status.setImageResource(this.context.getResources().getIdentifier(iconName, "drawable", this.context.getPackageName()));
      
      // Position 0 always takes the first branch, so in a one-item list that row keeps its divider
      // and gets no bottom margin.
      if (position == 0) {
    	  row.setLayoutParams(this.firstParams);
      } else if (position == this.items.size() -1) {
    	  divider.setVisibility(View.GONE);
    	  row.setLayoutParams(this.lastParams);
      }
      
      // Preference value 1 means Celsius; any other value falls through to Fahrenheit.
      if (prefs.getTemperatureUnit(this.context) == 1) {
    	  temperature.setText(String.valueOf(converter.toCelsius(this.items.get(position).temperature, this.context)));
    	  temperatureUnit.setText("C") ;
      } else {
    	  temperature.setText(String.valueOf(converter.toFahrenheit(this.items.get(position).temperature, this.context)));
    	  temperatureUnit.setText("F") ;
      }
      
      // Value 1 selects kilometres; anything else selects miles per hour. The speed is turned into
      // a string because the converter methods take strings.
      if (prefs.getSpeedUnit(this.context) == 1) {
    	  windSpeed.setText(String.valueOf(converter.toKilometers(String.valueOf(this.items.get(position).windSpeed))));
    	  windUnit.setText(" KM") ;
      } else {
    	  windSpeed.setText(String.valueOf(converter.toMph(String.valueOf(this.items.get(position).windSpeed))));
    	  windUnit.setText(" MPH") ;
      }
      
      // position is final and captured, so the item is looked up again from items when the block
      // is tapped.
      temp.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	 if (googleMapInstalled) {
	    		 openMap(String.valueOf(items.get(position).latitude), String.valueOf(items.get(position).longitude), items.get(position).country, context);
	    	 } else {
	    		 showDialogUnavailableMap();
	    	 }
	      }
      });
      
      // The four stat blocks each show a toast naming the value they hold.
      temperatureLayout.setOnClickListener(new View.OnClickListener() { 
 	      @Override
 	      public void onClick (View v) {
 	    	 showToast("دمای هوا");
 	      }
       });
      
      speedLayout.setOnClickListener(new View.OnClickListener() { 
 	      @Override
 	      public void onClick (View v) {
 	    	 showToast("سرعت باد");
 	      }
       });
      
      humidityLayout.setOnClickListener(new View.OnClickListener() { 
 	      @Override
 	      public void onClick (View v) {
 	    	 showToast("رطوبت هوا");
 	      }
       });
      
      conditionsLayout.setOnClickListener(new View.OnClickListener() { 
 	      @Override
 	      public void onClick (View v) {
 	    	 showToast("وضعیت کلی هوا");
 	      }
       });
      
      return rowView;
	}
}
