/*
 * Clock layout holding a dial image and two CrazyAnimation children, all looked up once inflation
 * finishes. The dial comes from the package named under "crazyclockpref_packagename", or from the
 * built-in drawable. startAnimating and stopAnimating forward to both children, so they only work
 * after onFinishInflate has filled the fields.
 */
package com.raldelio.apps.crazyhomelite.extras;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raldelio.apps.crazyhomelite.R;

public class AnimatedAnalogClock extends RelativeLayout {

	private CrazyAnimation mAnimation;
	private CrazyAnimation mSecond;
	private ImageView mDial;
	public AnimatedAnalogClock(Context context){
		this(context, null);
	}
	
	public AnimatedAnalogClock(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public AnimatedAnalogClock(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	public void stopAnimating(){
		mAnimation.stopAnimation();
		mSecond.stopAnimation();
	}
	
	public void startAnimating(){
		mAnimation.startAnimation();
		mSecond.startAnimation();
	}
	
	protected void onFinishInflate(){
		super.onFinishInflate();
		mSecond = (CrazyAnimation) findViewById(R.id.clock_second);
		mAnimation = (CrazyAnimation) findViewById(R.id.clock_animation);
		
		mDial = (ImageView) findViewById(R.id.dial);
		
		SharedPreferences appPrefs;
    	appPrefs = getContext().getSharedPreferences("crazyclockpref",
    			Context.MODE_PRIVATE);
    	
		String pName = appPrefs.getString("crazyclockpref_packagename",
				"default");
    	
    	// "default", which is also what an unset preference returns, selects the built-in dial.
    	if(pName.equals("default")){
    		mDial.setImageResource(R.drawable.clock_dial);
    	}else{
    		Resources res = null;
    		
    		try {
				res = getContext().getPackageManager().getResourcesForApplication(pName);
			} catch (PackageManager.NameNotFoundException e) {
				Log.d(getClass().getName(), "Cannot get resources...");
				e.printStackTrace();
			}
			
    		// The built-in dial is used when the package is missing, has no "clock_dial" drawable,
    		// or its getDrawable throws.
    		if (res != null){
				int wallpaperID = res.getIdentifier("clock_dial",
						"drawable", pName);
				
		    	if(wallpaperID != 0){
		    		try{
						Drawable wallDrawable = res.getDrawable(wallpaperID);
						mDial.setImageDrawable(wallDrawable);
						// The return skips the built-in fallback once the theme's dial is shown.
						return;
		    		}catch(Exception e){
		    		}
		    	}
			}
    		
    		mDial.setImageResource(R.drawable.clock_dial);
    	}
	}
}
