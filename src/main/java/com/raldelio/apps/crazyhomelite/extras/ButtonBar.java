/*
 * Shows and hides the dock's left and right groups, the all-apps handle and the tray background as
 * one animated set. The constructor loads all eight animations once, and showIcons and hideIcons
 * reuse them, looking up the four child views by id on each call. A shared flag makes each call
 * act only when it changes the state, so repeated show or hide calls do nothing until the other
 * one is called.
 */
package com.raldelio.apps.crazyhomelite.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.raldelio.apps.crazyhomelite.R;

public class ButtonBar extends RelativeLayout
{
	private Animation slideInLeft;
	private Animation slideInRight;
	private Animation slideInBottom;
	private Animation slideOutLeft;
	private Animation slideOutRight;
	private Animation slideOutBottom;
	private Animation zoomIn;
	private Animation zoomOut;
	
	/**
	 * Starts false, so a hideIcons call made before any showIcons is ignored.
	 */
	private boolean isShowingIcons;
	
    public ButtonBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        this.slideInLeft = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
        this.slideInRight = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
        this.slideInBottom = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        this.slideOutLeft = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);
        this.slideOutRight = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
        this.slideOutBottom = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
        this.zoomIn = AnimationUtils.loadAnimation(context, R.anim.zoom_enter);
        this.zoomOut = AnimationUtils.loadAnimation(context, R.anim.zoom_exit);
        
        this.isShowingIcons = false;
    }
    
    /**
     * Children are found by id at call time, so the bar must already hold all four views, or the
     * first setVisibility call fails on a null reference.
     */
    public void showIcons()
    {
    	if (!this.isShowingIcons)
    	{
	    	// Set visibility
	    	View leftDock = this.findViewById(R.id.leftDock);
	    	View rightDock = this.findViewById(R.id.rightDock);
	    	View handleView = this.findViewById(R.id.all_apps_button);
	    	View dockTray = this.findViewById(R.id.default_dock_tray_bg);
	    	leftDock.setVisibility(View.VISIBLE);
	    	rightDock.setVisibility(View.VISIBLE);
	    	handleView.setVisibility(View.VISIBLE);
	    	// The tray background is only shown and zoomed when the setting is on; otherwise it is
	    	// removed from layout with GONE.
	    	if (Settings.ShowDockTrayBg)
	    	{
            	dockTray.setVisibility(View.VISIBLE);
	    		dockTray.startAnimation(this.zoomIn);
	    	}
	    	else
            	dockTray.setVisibility(View.GONE);
	    	
	    	// Start Animations
	    	leftDock.startAnimation(this.slideInLeft);
	    	rightDock.startAnimation(this.slideInRight);
	    	handleView.startAnimation(this.slideInBottom);
	    	
	    	this.isShowingIcons = true;
    	}
    }
    
    public void hideIcons()
    {
    	if (this.isShowingIcons)
    	{
	    	// Set visibility
    		View leftDock = this.findViewById(R.id.leftDock);
	    	View rightDock = this.findViewById(R.id.rightDock);
	    	View handleView = this.findViewById(R.id.all_apps_button);
	    	View dockTray = this.findViewById(R.id.default_dock_tray_bg);

	    	// Start animations
	    	leftDock.startAnimation(this.slideOutLeft);
	    	rightDock.startAnimation(this.slideOutRight);
	    	handleView.startAnimation(this.slideOutBottom);
	    	// The tray zooms out only when the setting is on, but it is set GONE below either way.
	    	if (Settings.ShowDockTrayBg)
    			dockTray.startAnimation(this.zoomOut);
	    	
	    	// Reset Visibility
	    	leftDock.setVisibility(View.INVISIBLE);
	    	rightDock.setVisibility(View.INVISIBLE);
	    	handleView.setVisibility(View.INVISIBLE);
	    	dockTray.setVisibility(View.GONE);
	    	
	    	this.isShowingIcons = false;
    	}
    }
}
