/*
 * Wrapper layout around an AnimatedAnalogClock that is found after inflation. Its start and stop
 * calls forward to that clock, and detaching from the window sets the public remove flag.
 */
package com.raldelio.apps.crazyhomelite.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.raldelio.apps.crazyhomelite.R;

public class CrazyClock extends RelativeLayout implements View.OnClickListener{

	private AnimatedAnalogClock animatedClock;
	
	public CrazyClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected void onFinishInflate(){
		super.onFinishInflate();
		animatedClock = (AnimatedAnalogClock) findViewById(R.id.animated_analog_clock);
	}

	public boolean remove = false;
	public void onClick(View v) {
	}
	
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		// Set once the view leaves the window; nothing here resets it.
		remove = true;
	}
	
	public void stopAnimating(){
		animatedClock.stopAnimating();
	}
	
	public void startAnimating(){
		animatedClock.startAnimating();
	}

	
}
