package com.raldelio.apps.crazyhomelite.extras;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.raldelio.apps.crazyhomelite.ApplicationInfo;
import com.raldelio.apps.crazyhomelite.DragController;
import com.raldelio.apps.crazyhomelite.DragSource;
import com.raldelio.apps.crazyhomelite.DragView;
import com.raldelio.apps.crazyhomelite.DropTarget;
import com.raldelio.apps.crazyhomelite.IconCache;
import com.raldelio.apps.crazyhomelite.ItemInfo;
import com.raldelio.apps.crazyhomelite.Launcher;
import com.raldelio.apps.crazyhomelite.LauncherApplication;
import com.raldelio.apps.crazyhomelite.LauncherModel;
import com.raldelio.apps.crazyhomelite.R;
import com.raldelio.apps.crazyhomelite.ShortcutInfo;

/**
 * Horizontal dock of up to MAX_DOCK_ICONS shortcuts. It is both a drag source and a drop target.
 */
public class QuickDock extends LinearLayout implements DropTarget, DragSource, View.OnLongClickListener {
/**** Dock holding app shortcuts ****/
	
	private DragController mDragController;
	private int mIndex;
	private DockIcon mDragAppIcon;
	private Launcher mLauncher;
	
	private static int MAX_DOCK_ICONS = 2;
	
	public QuickDock(Context context, AttributeSet attrs) {
		super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QuickDock);
        // The styled attribute defaults to 0. It is passed as the screen argument when dock items
        // are saved to the database.
        mIndex = a.getInt(R.styleable.QuickDock_dockIndex, 0);
        a.recycle();
	}

	public void addNewAppIcon(ShortcutInfo info, int layoutIndex){
		//Make sure we don't exceed the max number of dock icons
		if(getChildCount() < MAX_DOCK_ICONS){
			//Set up the app icon for the Dock
			DockIcon icon = (DockIcon) LayoutInflater.from(getContext()).inflate(R.layout.dock_icon, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			params.weight = 1f;
			icon.setLayoutParams(params);
			icon.setInfo(info);
			icon.setOnLongClickListener(this);
			
			//Get the orientation, and adjust the index accordingly
			Display d = mLauncher.getWindowManager().getDefaultDisplay();
			// In landscape the order is mirrored. With 2 slots, index 0 becomes 1 and index 1
			// becomes 0.
			if(d.getWidth() > d.getHeight()){
				layoutIndex = MAX_DOCK_ICONS - layoutIndex - 1;
			}
			
			//Make sure we don't get an OOBE. In case the Dock is empty for some reason
			if(layoutIndex > getChildCount()){
				layoutIndex = getChildCount();
			}
			
			//Add the new icon to the Dock
			icon.mIndex = layoutIndex;
			addView(icon, layoutIndex);

			//Request a layout
			requestLayout();
		}
	}
	
	public void refreshTextLabels() {
        int count = getChildCount();
        for(int i = 0; i < count; i++){
        	DockIcon dock = (DockIcon) getChildAt(i);
        	dock.refreshText();
        }
	}

	@Override
	public boolean onLongClick(View v) {
		// Only DockIcons register this listener, so the cast holds.
		mDragAppIcon = (DockIcon) v;
		//Provide a little feedback for a long press
		mDragAppIcon.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
		//Get the item info, and check if its there before initiating the drag
		if(mDragAppIcon.mShortcutInfo != null){
			mDragController.startDrag(mDragAppIcon, this, mDragAppIcon.mShortcutInfo, DragController.DRAG_ACTION_MOVE);
			//Clear the onLongClickListener so no other long click events are triggered
			mDragAppIcon.setOnLongClickListener(null);
			//Finally, remove the icon from the dock
			removeView(mDragAppIcon);
		}
		return true;
	}

	public void setLauncher(Launcher l){
		mLauncher = l;
	}
	
	@Override
	public void setDragController(DragController dragger) {
		mDragController = dragger;
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
		if(!success){
			//If the drop wasn't successful, then add the icon back to the dock
			mDragAppIcon.setOnLongClickListener(this);
			// The view is re-added at its old index. The other icons keep their indices because
			// none were renumbered on removal.
			addView(mDragAppIcon, mDragAppIcon.mIndex);
		}else{
			//If the drop was successful, clear out the ShortcutInfo reference
			mDragAppIcon.mShortcutInfo = null;
			// Renumbers the remaining icons to 0..N-1 so later re-inserts use valid positions.
			int N = getChildCount();
			for(int i = 0; i < N; i++){
				DockIcon icon = (DockIcon) getChildAt(i);
				icon.mIndex = i;
			}
		}
		//Clear the reference for memory reasons
		mDragAppIcon = null;
	}

	@Override
	public void onDrop(DragSource src, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		ItemInfo info = (ItemInfo) dragInfo;
		
		//Check to make sure that the view was properly created
		if(info.container == ItemInfo.NO_ID && info instanceof ApplicationInfo){
			info = new ShortcutInfo((ApplicationInfo) info);
			mLauncher.createShortcut(R.layout.application, this, (ShortcutInfo) info);
		}
		
		//Get the dropped-on location, and snap to the closest specified layout coordinate
		Rect r = new Rect();
		getDrawingRect(r);
		Display display = mLauncher.getWindowManager().getDefaultDisplay();
		int layoutIndex = 0;
		
		//This might need to be dynamically set depending on what the view size is
		//For now it is hard coded
		if(MAX_DOCK_ICONS == 3){
			if(display.getHeight() > display.getWidth()){
				//Portrait
				if(x > r.left + (r.width()/3)){
					layoutIndex = 1;
					if(x > r.right - (r.width()/3)){
						layoutIndex = 2;
					}
				}
			}else{
				//Landscape
				if(y < r.bottom - (r.height()/3)){
					layoutIndex = 1;
					if(y < r.top + (r.height()/3)){
						layoutIndex = 2;
					}
				}
			}
		}else{
			if(display.getHeight() > display.getWidth()){
				//Portrait
				if(x > r.left + (r.width()/2)){
					layoutIndex = 1;
				}
			}else{
				//Landscape
				if(y < r.bottom - (r.height()/2)){
					layoutIndex = 1;
				}
			}
		}
		
		//Add the new app icon to the Dock
		if(getChildCount() < MAX_DOCK_ICONS){
			//The dock still has room, so just add the icon
			addNewAppIcon((ShortcutInfo) info, layoutIndex);
		}else{
			//The icon we want to add is going to replace the existing one
			//We have to first remove it from the database, so its added when we move it in
			int childIndex = layoutIndex;
			// Mirrors the slot the same way addNewAppIcon did, so it replaces the view actually
			// shown at that spot.
			if(display.getWidth() > display.getHeight()){
				childIndex = MAX_DOCK_ICONS - childIndex - 1;
			}
			LauncherModel.deleteItemFromDatabase(mLauncher, ((DockIcon)getChildAt(childIndex)).mShortcutInfo);
			//Now just replace the current info with the new info
			((DockIcon)getChildAt(childIndex)).setInfo((ShortcutInfo) info);
		}
		
		//Update the icon in the database
		LauncherModel.addOrMoveItemInDatabase(mLauncher, info, ItemInfo.CONTAINER_DOCK, 0, 0, mIndex, layoutIndex);
	}

	@Override
	public void onDragEnter(DragSource src, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		//Do nothing for now
	}

	@Override
	public void onDragOver(DragSource src, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		//Do nothing for now
	}

	@Override
	public void onDragExit(DragSource src, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		//Do nothing for now
	}

	@Override
	public boolean acceptDrop(DragSource src, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo){
		//Accept applications, shortcuts and items already in the dock
		ItemInfo info = (ItemInfo) dragInfo;
		return (info.itemType == ItemInfo.ITEM_TYPE_APPLICATION ||
				 info.itemType == ItemInfo.ITEM_TYPE_SHORTCUT ||
				 info.container == ItemInfo.CONTAINER_DOCK);
	}
	
	@Override
	public Rect estimateDropLocation(DragSource src, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo, Rect recycle) {
		//Do nothing
		return null;
	}

	@Override
	public boolean isVisible() {
		//The dock is always visible
		return true;
	}

	//Called to update app icons for a dock item
	public void updateAllShortcuts(){
		IconCache iconCache = ((LauncherApplication) getContext().getApplicationContext()).getIconCache();
		int N = getChildCount();
		for(int i = 0; i < N; i++){
			DockIcon v = (DockIcon) getChildAt(i);
			ShortcutInfo info = v.mShortcutInfo;
			//Use the intent we know we stored with the info
	        final Intent intent = info.intent;

	        //Get the ComponentName, which may be null
	        final ComponentName name = intent.getComponent();

	        //Check to make sure the information is an application launch intent with a component name,
	        //and update the icon if so
	        if (info.itemType == ItemInfo.ITEM_TYPE_APPLICATION &&
	                Intent.ACTION_MAIN.equals(intent.getAction()) && name != null) {
	            info.setIcon(iconCache.getIcon(info.intent));
	            v.setInfo(info);
	        }
		}
	}
	
}
