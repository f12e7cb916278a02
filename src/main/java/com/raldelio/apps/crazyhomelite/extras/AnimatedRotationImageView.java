/*
 * Second hand drawn as an image rotated about the view's centre. The animation thread ticks once a
 * second; each tick reads the clock, sets the angle and redraws. The constructor takes the
 * "clock_second" drawable from the chosen clock package, or the built-in one for "default".
 */
package com.raldelio.apps.crazyhomelite.extras;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;

import com.raldelio.apps.crazyhomelite.R;

public class AnimatedRotationImageView extends CrazyAnimation {

	private float degrees = 0;
	private int midX;
	private int midY;
	final Time time = new Time();
	
	public AnimatedRotationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// One-second ticks instead of the base class's one-minute default.
		frameInterval = 1000;
		SharedPreferences appPrefs;
		appPrefs = context.getSharedPreferences(
				"crazyclockpref", Context.MODE_PRIVATE);

		String pName = appPrefs.getString(
				"crazyclockpref_packagename", "default");

		if (!pName.equals("default")) {
			Resources res = null;

			try {
				res = context.getPackageManager()
						.getResourcesForApplication(pName);
			} catch (PackageManager.NameNotFoundException e) {
				Log.d(getClass().getName(),
						"Cannot get resources...");
				e.printStackTrace();
			}

			if (res != null) {
				int secondID = res.getIdentifier("clock_second",
						"drawable", pName);

				// If the package is missing or has no "clock_second", no drawable is set, and
				// startAnimation and onDraw then do nothing.
				if (secondID != 0) {
					Drawable secondDrawable = res
							.getDrawable(secondID);
					setImageDrawable(secondDrawable);
				}
			}
		} else {
			Drawable secondDrawable = getResources()
					.getDrawable(R.drawable.clock_second);
			setImageDrawable(secondDrawable);

		}
	}
	
	protected void onFinishInflate(){
		super.onFinishInflate();
		
		// Starts ticking as soon as the view is inflated.
		startAnimation();
	}
	
	public void startAnimation(){
		if(getDrawable() != null)
			super.startAnimation();
	}
	
	/**
	 * The rotation pivot is kept at the view's centre.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		midX = w / 2;
		midY = h / 2;
	}
	
	protected void onDraw(Canvas c){
		if(getDrawable() == null)
			return;
		
		// Save and restore keep the rotation to this image's drawing only.
		c.save();
		c.rotate(degrees, midX, midY);
		super.onDraw(c);
		
		c.restore();
	}
	
	protected void updateAnimation() {
		time.setToNow();
		// Six degrees per second: at second 14 the angle is (14 + 1) * 6 = 90, and at second 59 it
		// is 360, the same as 0.
		degrees = (time.second + 1) * 6;
		postInvalidate();
	}
}
