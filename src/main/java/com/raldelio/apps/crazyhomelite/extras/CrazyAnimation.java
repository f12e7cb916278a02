/*
 * ImageView base that runs a background thread calling updateAnimation and postInvalidate every
 * frameInterval milliseconds until it is stopped or the view is detached. Subclasses override
 * updateAnimation and may shorten frameInterval.
 */
package com.raldelio.apps.crazyhomelite.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CrazyAnimation extends ImageView {

	private boolean stopThread = false;
	/**
	 * Sleep between frames in milliseconds; the default of 60000 gives one frame a minute.
	 */
	protected int frameInterval = 60000;
	
	public CrazyAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected void onFinishInflate(){
		super.onFinishInflate();
	}
	
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		stopAnimation();
	}
	
	/**
	 * Stops the thread while the view is not shown and starts it when the view is shown.
	 */
	public void refresh(){
		if(!isShown()){
			stopAnimation();
		}else{
			startAnimation();	
		}
	}
	
	/**
	 * A new thread starts only when none is current, so repeated calls keep a single ticking
	 * thread.
	 */
	public void startAnimation(){
		if(animThread == null){
			stopThread = false;
			animThread = new AnimationThread();
			animThread.start();
		}
	}
	
	public void stopAnimation(){
		// Clearing the reference also makes a thread that is still sleeping exit when it wakes,
		// because its loop checks that it is still animThread.
		stopThread = true;
		animThread = null;
	}
	
	protected void updateAnimation() {
		
	}
	
	/**
	 * Volatile, so the worker thread sees the reference that the calling thread changes.
	 */
	private volatile Thread animThread;
	private class AnimationThread extends Thread{
		public void run(){
			// A thread that a stop has let go ends, even when a start came before it woke.
			while(!stopThread && animThread == this){
				updateAnimation();
				// postInvalidate is used because this runs off the UI thread.
				postInvalidate();
				try {
					sleep(frameInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
