/*
 * Offers screen and desktop editing choices and reports the one picked to the starting activity,
 * as a string in the result intent's "action" extra. Adding a screen on either side and setting
 * the default report at once. Removing a screen or desktop and adding a desktop first ask for
 * confirmation in a managed dialog. Each way out, a chosen action or Back, goes through onClose,
 * which plays a zoom-out and finishes only when it ends, so setResult always runs before finish.
 */
package com.raldelio.apps.crazyhomelite.extras;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.raldelio.apps.crazyhomelite.R;

public class ScreenEditor extends Activity {	

	/**
	 * Keys for the managed dialog cache, so each value must be distinct.
	 */
	private static final int DIALOG_CONFIRM_SCREEN_REMOVE = 0;
	private static final int DIALOG_CONFIRM_DESKTOP_REMOVE = 1;
	private static final int DIALOG_CONFIRM_DESKTOP_ADD = 3;
	
	private TextView mScreenAddLeft;
	private TextView mScreenAddRight;
	private TextView mScreenRemove;
	private TextView mSetToDefault;
	private TextView mDesktopRemove;
	private TextView mDesktopAdd;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_editor);
		
		// screenEditorClickListener is a field initialized when the object is constructed, before
		// onCreate runs, so it is already non-null here even though it is declared further down.
		mScreenAddLeft = (TextView) findViewById(R.id.screen_add_left);
		mScreenAddLeft.setOnClickListener(screenEditorClickListener);
		mScreenAddRight = (TextView) findViewById(R.id.screen_add_right);
		mScreenAddRight.setOnClickListener(screenEditorClickListener);
		mScreenRemove = (TextView) findViewById(R.id.screen_remove);
		mScreenRemove.setOnClickListener(screenEditorClickListener);
		mSetToDefault = (TextView) findViewById(R.id.screen_default);
		mSetToDefault.setOnClickListener(screenEditorClickListener);
		
		mDesktopRemove = (TextView) findViewById(R.id.desktop_remove);
		mDesktopAdd = (TextView) findViewById(R.id.desktop_add);
		
		mDesktopRemove.setOnClickListener(screenEditorClickListener);
		// Both desktop buttons are forced visible whatever the layout's initial setting is.
		mDesktopRemove.setVisibility(View.VISIBLE);
		mDesktopAdd.setOnClickListener(screenEditorClickListener);
		mDesktopAdd.setVisibility(View.VISIBLE);
		
		View layout = findViewById(R.id.main_layout);
		layout.setVisibility(View.VISIBLE);
		
		Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_enter);
		// The zoom-in starts 200 ms after startAnimation is called.
		zoomIn.setStartOffset(200);
		layout.startAnimation(zoomIn);	
	}
	
	private View.OnClickListener screenEditorClickListener = new View.OnClickListener() {
		public void onClick(View v)
		{
			vibe();
			
			// Views are matched by identity against the stored fields. A view that matches none of
			// them only vibrates.
			if (v == mScreenAddLeft)
			{
				Intent result = new Intent();
				result.putExtra("action", "add_screen_left");
				// The result is stored before onClose because finish comes only later, at the end
				// of the animation. The caller then gets RESULT_OK with action "add_screen_left".
				setResult(RESULT_OK, result);
				onClose();
			}
			else if (v == mScreenAddRight)
			{
				Intent result = new Intent();
				result.putExtra("action", "add_screen_right");
				setResult(RESULT_OK, result);
				onClose();
			}
			else if (v == mScreenRemove)
			{
				// Nothing is reported yet. A result is set only if the dialog's positive button is
				// pressed.
				showDialog(DIALOG_CONFIRM_SCREEN_REMOVE);
			}
			else if (v == mDesktopRemove)
			{
				showDialog(DIALOG_CONFIRM_DESKTOP_REMOVE);
			}
			else if (v == mDesktopAdd)
			{
			    showDialog(DIALOG_CONFIRM_DESKTOP_ADD);
			}
			else if (v == mSetToDefault)
			{
				Intent result = new Intent();
				result.putExtra("action", "set_default");
				setResult(RESULT_OK, result);
				onClose();
			}
		}
		
	};
	
	protected Dialog onCreateDialog(int id) {
		// A builder is made on every call, but only the three handled ids use it. Any other id
		// returns null.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alert = null;

		switch (id) {
		case DIALOG_CONFIRM_SCREEN_REMOVE:	
			builder.setTitle("Confirm Remove");
			builder.setCancelable(true);
			builder.setMessage("Remove the current screen?");
			// A null listener means Cancel only dismisses the dialog: the editor stays open and no
			// result is set.
			builder.setNegativeButton("Cancel", null);
			builder.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)  
				{
					Intent result = new Intent();
					result.putExtra("action", "remove_screen");
					setResult(RESULT_OK, result);
					onClose();
				}
			});
			
			alert = builder.create();
		break;
		
		case DIALOG_CONFIRM_DESKTOP_REMOVE:
	        builder.setTitle("Confirm Remove");
	        builder.setCancelable(true);
	        builder.setMessage("Remove the current desktop?");
	        builder.setNegativeButton("Cancel", null);
	        builder.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) 
	            {
                    Intent result = new Intent();
                    result.putExtra("action", "remove_desktop");
                    setResult(RESULT_OK, result);
                    onClose();
	            }
	        });
	        
	        alert = builder.create();
		break;
		
		case DIALOG_CONFIRM_DESKTOP_ADD:
            builder.setTitle("Confirm Add");
            builder.setCancelable(true);
            builder.setMessage("Add new desktop?");
            builder.setNegativeButton("Cancel", null);
            builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) 
                {
                    Intent result = new Intent();
                    result.putExtra("action", "add_desktop");
                    setResult(RESULT_OK, result);
                    onClose();
                }
            });
            
            alert = builder.create();
        break;
		}
		
		return alert;
	}
	
	private void onClose()
	{
		// The animation is loaded fresh on each call, and finishing is deferred to
		// zoomOut_Listener.onAnimationEnd.
		Animation zoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_exit);
		zoomOut.setAnimationListener(zoomOut_Listener);
		findViewById(R.id.main_layout).startAnimation(zoomOut);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back sets no result, so the caller gets the default RESULT_CANCELED. Returning true
		// consumes the key, so the platform's own finish does not cut the zoom-out short.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			onClose();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
private Animation.AnimationListener zoomOut_Listener = new Animation.AnimationListener() {
		
		public void onAnimationStart(Animation animation) {}
		public void onAnimationRepeat(Animation animation) {}

		// The only place this activity finishes, so every exit waits for the zoom-out to complete.
		public void onAnimationEnd(Animation animation) {
			finish();
		}};
		
	public void vibe()
	{
		// Gives a 35 ms pulse on each click before the click is handled.
		Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibe.vibrate(35);
	}
	
}
