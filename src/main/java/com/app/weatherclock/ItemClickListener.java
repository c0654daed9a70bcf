/*
 * Handles a tap on a city row. While the adapter's enableClicks is set, it sends message 4 to
 * CityActivity and slides the row left. It hands itself to an ItemAnimationListener, which uses
 * the adapter, the name view's tag and the pin icon once the slide ends.
 */
package com.app.weatherclock;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemClickListener implements View.OnClickListener {
	  public final CityListAdapter adapter;
	  public final TextView nameView;
	  public final ImageView iconView;
	  public final View rowView;

	  public ItemClickListener(CityListAdapter adapter, TextView nameView, ImageView iconView, View rowView) {
	    this.adapter = adapter;
	    this.nameView = nameView;
	    this.iconView = iconView;
	    this.rowView = rowView;
	  }

	  @Override
	  public void onClick(View v) {
		if (adapter.enableClicks) {
		      Animation slide = AnimationUtils.loadAnimation(adapter.context, R.anim.slide_left);
		      if (CityActivity.handler != null) {
		    	  CityActivity.handler.sendEmptyMessage(4);
		      }
		      // The listener is attached before startAnimation, so its start callback fires and
		      // disables clicks.
		      slide.setAnimationListener(new ItemAnimationListener(this));
	          rowView.startAnimation(slide);
		    }
	  }
	  
	}
