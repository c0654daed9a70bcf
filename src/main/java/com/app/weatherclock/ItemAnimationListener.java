/*
 * Acts on a tapped city once its row has finished sliding, based on the mode stored in
 * AppPreferences. In mode 0, when online, a city that hasCity does not report is saved to
 * FavoriteStore and CityActivity is notified. Modes 1 to 3 store the city as the choice for one of
 * three screens, reset the mode to 0 and message the static handlers of the activities involved;
 * modes 2 and 3 also finish the hosting activity. Taps on the adapter are disabled from the start
 * of the animation, and only the mode 0 failure paths turn them back on here.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.view.animation.Animation;
import android.widget.Toast;

public class ItemAnimationListener implements Animation.AnimationListener {
	  public final ItemClickListener listener;

	  public ItemAnimationListener(ItemClickListener listener) {
	    this.listener = listener;
	  }

	  @Override
	  public void onAnimationStart(Animation animation) {
		  // Clearing the flag at the start makes ItemClickListener ignore further taps while this
		  // slide runs.
		  listener.adapter.enableClicks = false;
	  }
	  
	  @Override
	  public void onAnimationEnd(Animation animation) {
		  		// The mode is read again in each branch test, and exactly one branch runs for
		  		// values 0 to 3; any other value does nothing.
		  		if (listener.adapter.prefs.getMode(listener.adapter.context) ==  0) {
		    		if (listener.adapter.prefs.isOnline(listener.adapter.context)) {
		    			CityHelper cityHelper = new CityHelper();
			    		String name = listener.nameView.getTag().toString();
			    		// When hasCity is false, the pin turns coloured, the key is saved with 1
			    		// and CityActivity gets message 2, and clicks stay disabled here. When it
			    		// is true, CityActivity gets message 5 and clicks are re-enabled.
			    		listener.adapter.pending = cityHelper.hasCity(listener.adapter.context, name);
			    		if (!listener.adapter.pending) {
							listener.iconView.setImageResource(R.drawable.pin_color);
					    	FavoriteStore store = new FavoriteStore();
					    	store.save(listener.adapter.context, name, 1);
					    	if (CityActivity.handler != null) {
					    		CityActivity.handler.sendEmptyMessage(2);
					    	}
						} else {
							if (CityActivity.handler != null) {
					    		CityActivity.handler.sendEmptyMessage(5);
					    	}
							listener.adapter.enableClicks = true;
						}
		    		} else {
		    			// With no connection, nothing is saved and taps are allowed again.
		    			Toast.makeText(listener.adapter.context, "اتصال اینترنتی یافت نشد", Toast.LENGTH_LONG).show();
						listener.adapter.enableClicks = true;
		    		}
				} else if (listener.adapter.prefs.getMode(listener.adapter.context) ==  1) {
					//Set city
					listener.adapter.prefs.setMode(listener.adapter.context, 0);
					// The mode was just reset to 0, so the next tap on this list is handled as
					// mode 0; the tag holds the raw key set by CityListAdapter.
					String name = listener.nameView.getTag().toString();
					listener.adapter.prefs.setTimeMachineCity(listener.adapter.context, name);  
					if (TimeMachineActivity.mHandler != null) {
						// Each send is wrapped on its own, so an exception is printed and the
						// remaining handlers are still notified.
						try {
							TimeMachineActivity.mHandler.sendEmptyMessage(1);  
						} catch (Exception e) {
							e.printStackTrace();
						}
				    }
					if (ProvinceActivity.mHandler != null) {
						try {
							ProvinceActivity.mHandler.sendEmptyMessage(2);  
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (CityActivity.handler != null) {
						try {
							CityActivity.handler.sendEmptyMessage(6);  
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (listener.adapter.prefs.getMode(listener.adapter.context) ==  2) {
					//Set city
					listener.adapter.prefs.setMode(listener.adapter.context, 0);
					String name = listener.nameView.getTag().toString();
					listener.adapter.prefs.setMarketCity(listener.adapter.context, name);
					if (MarketActivity.mHandler != null) {
						MarketActivity.mHandler.sendEmptyMessage(6);
					}
					if (ProvinceActivity.mHandler != null) {
						ProvinceActivity.mHandler.sendEmptyMessage(2);
					}
					//Finish
					Activity activity = (Activity) listener.adapter.context;
					// The cast assumes the adapter was built with an Activity as its context; any
					// other Context would throw ClassCastException.
					activity.finish();
					
				} else if (listener.adapter.prefs.getMode(listener.adapter.context) ==  3) {
					//Set city
					listener.adapter.prefs.setMode(listener.adapter.context, 0);
					String name = listener.nameView.getTag().toString();
					listener.adapter.prefs.setOfflineCity(listener.adapter.context, name);
					if (OfflineActivity.mHandler != null) {
						OfflineActivity.mHandler.sendEmptyMessage(1);
					}
					if (ProvinceActivity.mHandler != null) {
						ProvinceActivity.mHandler.sendEmptyMessage(2);
					}
					//Finish
					Activity activity = (Activity) listener.adapter.context;
					activity.finish();
				}
	  }
	  
	  @Override
	  public void onAnimationRepeat(Animation animation) {
	  }
	}
