/*
 * Draws a clock animation one frame at a time from an AnimationDrawable named clock_anim, loaded
 * from a skin package chosen in the crazyclockpref preferences. The constructor loads the
 * drawable. onDraw paints the frame at index, and updateAnimation advances that index and wraps
 * it. Whenever animDrawable is null (no skin chosen, package or resource not found, or after
 * detaching), starting the animation and drawing both do nothing.
 */
package com.raldelio.apps.crazyhomelite.extras;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

public class FrameAnimation extends CrazyAnimation {
	private AnimationDrawable animDrawable;
	
	private int index = 0;
	private int numFrames = 0;
	
	public FrameAnimation(Context context, AttributeSet attrs){
		super(context, attrs);
		// Sets the inherited frameInterval before any animation is started.
		frameInterval = 500;
		
        // Load the "clock_anim" drawable from the selected clock skin package
        String pName = context.getSharedPreferences(
				"crazyclockpref", Context.MODE_PRIVATE).getString(
				"crazyclockpref_packagename", "default");
		
		// "default" means no skin package is chosen, so animDrawable stays null and the view draws
		// nothing.
		if(!pName.equals("default"))
		{
			Resources res = null;
			
			try 
			{
				res = context.getPackageManager().getResourcesForApplication(pName);
			} 
			catch (PackageManager.NameNotFoundException e) 
			{
				// If the package is not installed, res stays null and the load is skipped.
				Log.d(this.getClass().getName(), "Cannot get resources...");
				e.printStackTrace();
			}
			
			if(res != null)
			{
				int animID = res.getIdentifier("clock_anim", "drawable", pName);
		        
				// getIdentifier returns 0 when the package has no clock_anim drawable.
				if(animID != 0)
				{
					animDrawable = (AnimationDrawable) res.getDrawable(animID);
					numFrames = animDrawable.getNumberOfFrames();
				}
			}
		}
	}
	
	@Override
	public void stopAnimation()
	{
		super.stopAnimation();
		if (animDrawable != null)
		{
			animDrawable.setCallback(null);
		}
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Dropping the drawable after detaching makes later draws and startAnimation calls no-ops.
		animDrawable = null;
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		startAnimation();
	}
	
	@Override
	public void startAnimation()
	{
		// Only starts the inherited animation when a skin drawable was loaded.
		if(animDrawable != null)
		{
			super.startAnimation();
		}
	}
	
	@Override
    protected void onDraw(Canvas canvas) 
	{
		if(animDrawable != null)
		{
			Drawable drawable = animDrawable.getFrame(index);
	        drawable.setDither(true);
	        drawable.setBounds(0, 0, getWidth(), getHeight());
	        drawable.draw(canvas);
	        drawable.setCallback(null);
		}
    }
	
	protected void updateAnimation()
	{
		// Wraps the frame index. For example, with numFrames 3 the index goes 0, 1, 2 and then
		// back to 0.
		index++;
		
		if(index >= numFrames)
		{
			index = 0;
		}
	}
}
