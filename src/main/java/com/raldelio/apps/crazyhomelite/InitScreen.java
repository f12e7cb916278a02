/*
 * Shows the init layout while a background thread deletes the app's databases, saves three bundled
 * wallpapers as private files and stores a default shortcut list for each workspace. It records
 * app version 2 only if that work throws nothing. In every case it then starts Launcher on the UI
 * thread and finishes itself.
 */
package com.raldelio.apps.crazyhomelite;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.raldelio.apps.crazyhomelite.extras.Constants;
import com.raldelio.apps.crazyhomelite.extras.Settings;
import com.raldelio.apps.crazyhomelite.extras.WorkspaceSettings;

import java.io.FileOutputStream;
import java.util.HashMap;

public class InitScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_screen);
		// The setup runs off the UI thread so the init layout can draw while files and databases
		// are written.
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					firstTimeInit();
					// This is skipped when firstTimeInit throws, so a failed run leaves the stored
					// version unchanged.
					Settings.setAppVersion(InitScreen.this, 2);
				}catch(Exception e) {
					Log.d("InitScreen","issue initializing for the first time");
				}finally { //after we have finished with the first run, we must startup the app
					// finally makes sure the launcher opens even after an error; starting
					// activities and finishing must happen on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							startActivity(new Intent(InitScreen.this, Launcher.class));
							InitScreen.this.finish();
						}
					});
				}
			}
		};
		t.start();
	}
	//clears old databases and writes the default wallpapers and shortcuts on the initial run
	private void firstTimeInit() {
		String[] oldDbs = databaseList();
		for(int i = 0 ; i < oldDbs.length ; i++) deleteDatabase(oldDbs[i]);
		final String pName = getPackageName();
		ComponentName comeName = null;
		Resources res = getResources();
		//creates the wallpapers
		Bitmap image = null;
		// Each pass i picks one wallpaper, writes it as file wallpaper_i, and fills
		// Settings.WorkspaceSettings[i].
		for(int i = 0 ; i < 3 ; i++) {
			switch(i) {
				case 0:
					image = BitmapFactory.decodeResource(res, R.drawable.wallpaper);
						break;
				case 1:
					image = BitmapFactory.decodeResource(res, R.drawable.wallpaper2);
					break;
				case 2:
					image = BitmapFactory.decodeResource(res, R.drawable.wallpaper3);
					break;
			}
			try {
				FileOutputStream stream = openFileOutput("wallpaper_"+i,Context.MODE_PRIVATE);
				// PNG is lossless, so the quality argument of 0 has no effect.
				image.compress(CompressFormat.PNG, 0, stream);
				stream.close();
				// Recycling the bitmap frees its memory before the next wallpaper is decoded.
				image.recycle();
				image = null;
				System.gc();
			}catch(Exception e) {
				Log.d(this.getClass().getName(),"Error saving system wallpaper #"+i+"!");
				e.printStackTrace();
			}	
		//creates a starting set of shortcuts
			String icons = "";
			String iconPnames = "";
			String componentNames = "";
			String[] names = Constants.defaultIconNames;
			ComponentName[] comNames = Constants.componentNames;
			int length = names.length;
			String name = null;
			final HashMap<String,ComponentName> map = Constants.getManufacturerHashMap();
			for(int j = 0 ; j < length ; j++) {
				name = names[j];
				// Empty names are skipped. comNames is read at the same index, so it must be at
				// least as long as names.
				if(name.equals("")) continue;
				icons+=name+",";
				iconPnames+=pName+",";
				componentNames+=comNames[j].flattenToString()+",";
				//adds the manufacturer's component for this icon, if there is one
				if(map != null) {
					// A match adds a second entry with the same name, so "Phone" becomes
					// "Phone,Phone,".
					comeName = map.get(name);
					if(comeName == null) continue;
					icons+=name+",";
					iconPnames+=pName+",";
					componentNames+=comeName.flattenToString()+",";
				}
			}
			WorkspaceSettings settings = Settings.WorkspaceSettings[i];
			settings.setIconString(this, icons);
			settings.setIconPnameString(this, iconPnames);
			settings.setComponentNameString(this, componentNames);
		}
	}
}
