/*
 * Lets the user pick an installed theme, icon pack or clock theme from a list dialog, then either
 * returns the choice to the caller or applies it. onCreate reads the intent extras on a worker
 * thread to choose a mode and list adapter, loads the list, and posts back to the UI thread to
 * show it. onClick runs the chosen mode on another worker thread. Applying a theme sets the
 * wallpaper, saves dock and drawer background PNGs for the workspace and reloads icon skins, while
 * clock themes return drawable ids. When a theme offers several wallpapers or clock dials, a
 * chooser activity is started and onActivityResult resumes the work, with mPackageName,
 * mPackageType and mWorkspaceIndex carrying state across these steps.
 */
package com.raldelio.apps.crazyhomelite.extras;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.raldelio.apps.crazyhomelite.IconCache;
import com.raldelio.apps.crazyhomelite.LauncherApplication;
import com.raldelio.apps.crazyhomelite.R;
import com.raldelio.apps.crazyhomelite.WallpaperChooser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class ThemeChooser extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	/**
	 * Theme type codes returned to callers as "themeType" and saved per workspace;
	 * finishSettingCrazyTheme and loadThemedIcons switch on them to decide which resource names to
	 * look up in the theme package.
	 */
	public static final int THEMETYPE_CRAZYHOME = 1;
	public static final int THEMETYPE_AHOME = 2;
	public static final int THEMETYPE_OPENHOME = 3;
	public static final int THEMETYPE_ADW = 4;
	public static final int THEMETYPE_ICONPACK_V1 = 10;
	public static final int THEMETYPE_ICONPACK_V2 = 11;

	/**
	 * Dialog ids for showDialog and removeDialog. Each dialog is removed rather than dismissed, so
	 * the next showDialog rebuilds it through onCreateDialog with the current adapter and title.
	 */
	private static final int DIALOG_THEMES = 0;
	private static final int DIALOG_PROGRESS = 1;
	private static final int DIALOG_LOADING = 2;

	/**
	 * Chosen from the intent extras in onCreate. MODE_JUST_POPUP is the default and is kept for
	 * "otherIcons", which only changes the title and adapter.
	 */
	private static final int MODE_JUST_POPUP = 0;
	private static final int MODE_SET_THEME = 1;
	private static final int MODE_SET_ICONS = 2;
	private static final int MODE_SET_CLOCK = 3;

	/**
	 * Request codes for the chooser activities. onActivityResult treats any code other than
	 * REQUEST_WALLPAPER_CHOOSER as a clock chooser result.
	 */
	private static final int REQUEST_WALLPAPER_CHOOSER = 0;
	private static final int REQUEST_CLOCK_CHOOSER = 1;
	
	private ThemesListAdapter mAdapter;
	/**
	 * Index into Settings.WorkspaceSettings and suffix of the saved dockbg_ and drawerbg_ files.
	 * It stays 0 when the "index" extra is absent, because Bundle.getInt returns 0 for a missing
	 * key.
	 */
	private int mWorkspaceIndex = 0;
	private int mMode = MODE_JUST_POPUP;
	/**
	 * title is read only when the themes dialog is built, so the worker in onCreate must set it
	 * before DIALOG_THEMES is shown.
	 */
	private String mPackageName, title = "Installed Themes";
	private int mPackageType;
	/**
	 * 0 means the wallpaper is auto-detected by resource name. A non-zero value comes from
	 * WallpaperChooser's "wallpaperId" result and is decoded directly from the theme resources.
	 */
	private int mWallpaperId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blank_dialog_activity);

		Bundle extras = getIntent().getExtras();

		// Created on the UI thread, so the Runnable posted from the worker below runs on the main
		// thread, where dialogs may be touched.
		final Handler handler = new Handler();

		// The loading dialog covers the time the worker spends building the list; the posted
		// Runnable removes it.
		showDialog(DIALOG_LOADING);
		Thread t = new Thread() {
			public void run() {
				if(extras != null) {
					mWorkspaceIndex = extras.getInt("index");
					// The flags are tested in order and the first true one wins. For example, with
					// both "setTheme" and "setIcons" true, the mode is MODE_SET_THEME.
					if(extras.getBoolean("setTheme")) {
						mMode = MODE_SET_THEME;
						mAdapter = new ThemesListAdapter(ThemeChooser.this, ThemesListAdapter.THEME_TYPE_WORKSPACE);
					} else if (extras.getBoolean("setIcons")) {
						mMode = MODE_SET_ICONS;
						title = "Icon Packs";
						mAdapter = new ThemesListAdapter(ThemeChooser.this, ThemesListAdapter.THEME_TYPE_ICONS);
					} else if (extras.getBoolean("setClock")) {
						mMode = MODE_SET_CLOCK;
						title = "Clock Themes";
						mAdapter = new ThemesListAdapter(ThemeChooser.this, ThemesListAdapter.THEME_TYPE_CLOCK);
					} else if (extras.getBoolean("otherIcons")) {
						title = "Icon Packs";
						mAdapter = new ThemesListAdapter(ThemeChooser.this, ThemesListAdapter.THEME_TYPE_ICONS_NOSTOCK);
					}
				}

				// No extras, or no recognised flag, leaves the default adapter and
				// MODE_JUST_POPUP.
				if(mAdapter == null) {
					mAdapter = new ThemesListAdapter(ThemeChooser.this);
				}
				// Package manager queries run here on the worker thread, not on the UI thread.
				mAdapter.loadThemes(getResources(), getPackageManager());

				handler.post(new Runnable() {
					@Override
					public void run() {						
						// Any exception from removing the loading dialog is ignored, so the themes
						// list is still shown.
						try { removeDialog(DIALOG_LOADING);	} catch (Exception ex) {}
						showDialog(DIALOG_THEMES);						
					}
				});
			}
		};
		t.start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case DIALOG_THEMES:
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setTitle(title);
			build.setAdapter(mAdapter, this);
			build.setInverseBackgroundForced(true);
			dialog = build.create();
			dialog.setOnCancelListener(this);
			break;
		case DIALOG_PROGRESS:
			ProgressDialog pDialog = new ProgressDialog(this);
			pDialog.setMessage("Doing Crazy Stuffs...");
			dialog = pDialog;
			break;
		case DIALOG_LOADING:
			ProgressDialog loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage("Loading Crazy Stuffs\nPlease Wait...");
			dialog = loadingDialog;
			break;
		}
		return dialog;
	}

	/**
	 * Returns null when the package cannot be found. loadThemedIcons treats a null here as a
	 * request for the bundled stock icons.
	 */
	private Resources getThemeResources(String pName) {
		PackageManager pManager = getPackageManager();
		Resources res = null;
		try {
			res = pManager.getResourcesForApplication(pName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(getClass().getName(), "Cannot get resources...");
			e.printStackTrace();
		}
		return res;
	}
	
	@Override
	public void onClick(DialogInterface dialog, final int index) {
		removeDialog(DIALOG_THEMES);
		showDialog(DIALOG_PROGRESS);
		Thread t = new Thread() {
			public void run() {
				// Kept in fields rather than locals so that onActivityResult can reuse the
				// selection after a chooser returns.
				mPackageName = mAdapter.getSelectedPackageName(index);
				mPackageType = mAdapter.getSelectedPackageType(index);

				switch (mMode) {
				case MODE_JUST_POPUP:
					// Returns the selection to the caller without applying anything.
					Intent result = new Intent();
					result.putExtra("packageName", mPackageName);
					result.putExtra("themeType", mPackageType);
					setResult(RESULT_OK, result);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							removeDialog(DIALOG_PROGRESS);
							finish();
						}
					});

					break;
				case MODE_SET_THEME:
					Resources res = getThemeResources(mPackageName);
				// A false return means WallpaperChooser is running and the progress dialog has
				// already been removed, so nothing is finished here.
				if(startSettingCrazyTheme(res, mPackageName, mPackageType)) {
					setResult(RESULT_OK);	
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							removeDialog(DIALOG_PROGRESS);
							finish();
						}
					});
				}
				break;
				// Changes icons only; the wallpaper and the dock and drawer backgrounds are left
				// as they are.
				case MODE_SET_ICONS:
					Resources res2 = getThemeResources(mPackageName);
					loadThemedIcons(res2, mPackageName, mPackageType);

					setResult(RESULT_OK);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							removeDialog(DIALOG_PROGRESS);
							finish();
						}
					});
					break;
				case MODE_SET_CLOCK:
					// "default" selects the app's own clock drawables, so this app's Resources are
					// used instead of another package's.
					Resources res3 = mPackageName.equals("default") ? getResources() : getThemeResources(mPackageName);
					if(checkForMultipleClocks(res3, mPackageName, mPackageType)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								removeDialog(DIALOG_PROGRESS);
								finish();
							}
						});
					}
					break;
				}
			}
		};
		t.start();
	}

	/**
	 * A theme package with a clock_dial_1 drawable is treated as offering several dials: the
	 * progress dialog is hidden, ClockChooser is started with the package name, and false is
	 * returned so the activity stays open. Otherwise the ids of clock_dial, clock_hour,
	 * clock_minute and clock_second go into the result. getIdentifier gives 0 for any that is
	 * missing. The method returns true even after logging an exception, so onClick still closes
	 * the activity.
	 */
	private boolean checkForMultipleClocks(Resources res, String pName, int pType) {
		try {
			if(!pName.equals("default")) {
				int clockID = res.getIdentifier("clock_dial_1", "drawable", pName);
				if(clockID != 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Posted because this method runs on onClick's worker thread.
							removeDialog(DIALOG_PROGRESS);
						}
					});

					Intent intent = new Intent();
					intent.setClass(this, ClockChooser.class);
					intent.putExtra("packageName", pName);
					startActivityForResult(intent, REQUEST_CLOCK_CHOOSER);
					return false;
				}//else continue...
			}//else continue...
			Intent result = new Intent();
			result.putExtra("packageName", mPackageName);
			result.putExtra("themeType", mPackageType);
			result.putExtra("dialId", res.getIdentifier("clock_dial", "drawable", pName));
			result.putExtra("hourId", res.getIdentifier("clock_hour", "drawable", pName));
			result.putExtra("minuteId", res.getIdentifier("clock_minute", "drawable", pName));
			result.putExtra("secondId", res.getIdentifier("clock_second", "drawable", pName));
			setResult(RESULT_OK, result);
		} catch (Exception ex) {
			Log.d(getClass().getName(), "issue loading clocks for " + pName);
			ex.printStackTrace();
		}
		return true;
	}

	/**
	 * Finds the theme's wallpaper by theme type, then hands it to finishSettingCrazyTheme.
	 * inScaled=false keeps the resource's own pixel size instead of density scaling it, RGB_565
	 * stores 2 bytes per pixel instead of ARGB_8888's 4, and inPurgeable marks the decoded pixels
	 * as reclaimable. The method returns false only after starting WallpaperChooser, and in that
	 * case finishSettingCrazyTheme is not called yet.
	 */
	private boolean startSettingCrazyTheme(Resources res, String pName, int pType) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		try {
			// OpenHome themes use only "newwallpaper" and ignore mWallpaperId, so they never start
			// the chooser.
			if(pType == THEMETYPE_OPENHOME) {
				int wallpaperID = res.getIdentifier("newwallpaper", "drawable", pName);
				if (wallpaperID != 0) {
					bitmap = BitmapFactory.decodeResource(res, wallpaperID, options);
				}
			} else if (pType == THEMETYPE_ADW) {
				// ADW detection order is: "wallpaper", where an extra "wallpaper_2" means there is
				// a choice; else "wallpaper_0", where "wallpaper_1" means there is a choice; else
				// "theme_wallpaper". For example, a theme with wallpaper_0 and wallpaper_1 but no
				// plain wallpaper opens the chooser.
				if(mWallpaperId == 0) { //use auto detection mode
					int wallpaperID = res.getIdentifier("wallpaper", "drawable", pName);
					if (wallpaperID != 0) {
						int wallpaperID2 = res.getIdentifier("wallpaper_2", "drawable", pName);
						if(wallpaperID2 != 0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									removeDialog(DIALOG_PROGRESS);
								}
							});
							Intent intent = new Intent();
							intent.setClass(this, WallpaperChooser.class);
							intent.putExtra("packageName", pName);
							intent.putExtra("themeType", pType);
							// The chooser's pick returns in onActivityResult, which sets
							// mWallpaperId and calls this method again, taking the user-selected
							// branch.
							startActivityForResult(intent, REQUEST_WALLPAPER_CHOOSER);
							return false; //no error, but it's gonna continue when they're done with it
						}//else continue...
						bitmap = BitmapFactory.decodeResource(res, wallpaperID, options);
					} else { //keep digging?
						int wallpaperID0 = res.getIdentifier("wallpaper_0", "drawable", pName);
						if (wallpaperID0 != 0) {
							int wallpaperID1 = res.getIdentifier("wallpaper_1", "drawable", pName);
							if(wallpaperID1 != 0) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										removeDialog(DIALOG_PROGRESS);
									}
								});
								Intent intent = new Intent();
								intent.setClass(this, WallpaperChooser.class);
								intent.putExtra("packageName", pName);
								intent.putExtra("themeType", pType);
								startActivityForResult(intent, REQUEST_WALLPAPER_CHOOSER);
								return false; //no error, but it's gonna continue when they're done with it
							}//else continue...
							bitmap = BitmapFactory.decodeResource(res, wallpaperID0, options);
						} else {
							int wallpaperIDOther = res.getIdentifier("theme_wallpaper", "drawable", pName);
							if (wallpaperIDOther != 0) {
								bitmap = BitmapFactory.decodeResource(res, wallpaperIDOther, options);
							} //else we can't find it, so continue
						}
					}
				} else { //user selected wallpaper
					bitmap = BitmapFactory.decodeResource(res, mWallpaperId, options);
				}
			} else {
				// Other types follow the same idea with "wallpaper" plus "wallpaper2", which has
				// no underscore.
				if(mWallpaperId == 0) { //use auto detection mode
					int wallpaperID = res.getIdentifier("wallpaper", "drawable", pName);
					if (wallpaperID != 0) {
						int wallpaperID2 = res.getIdentifier("wallpaper2", "drawable", pName);
						if(wallpaperID2 != 0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									removeDialog(DIALOG_PROGRESS);
								}
							});
							Intent intent = new Intent();
							intent.setClass(this, WallpaperChooser.class);
							intent.putExtra("packageName", pName);
							intent.putExtra("themeType", pType);
							startActivityForResult(intent, REQUEST_WALLPAPER_CHOOSER);
							return false; //no error, but it's gonna continue when they're done with it
						}//else continue...
						bitmap = BitmapFactory.decodeResource(res, wallpaperID, options);
					} //else we can't find it, so continue
				} else { //user selected wallpaper
					bitmap = BitmapFactory.decodeResource(res, mWallpaperId, options);
				}
			}
		} catch (Exception e) { 
			Log.d(getClass().getName(), "Caught Exception loading theme wallpaper");
			e.printStackTrace();
		}//continue...

		finishSettingCrazyTheme(bitmap, res, pName, pType);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null) { 
			finish();
			return;
		}
		
		final Bundle extras = data.getExtras();
		if (extras != null) {
			// With mWallpaperId now non-zero, the second startSettingCrazyTheme call skips
			// detection and reaches finishSettingCrazyTheme, so its return value is not needed.
			if(requestCode == REQUEST_WALLPAPER_CHOOSER) {
				showDialog(DIALOG_PROGRESS);
				Thread t = new Thread() {
					public void run() {
						mWallpaperId = extras.getInt("wallpaperId");
						Resources res = getThemeResources(mPackageName);
						startSettingCrazyTheme(res, mPackageName, mPackageType);
						setResult(RESULT_OK);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								removeDialog(DIALOG_PROGRESS);
								finish();
							}
						});
					}
				};
				t.start();
			} else { //clock chooser
				// The four ids from ClockChooser are passed through to the caller along with the
				// saved package name and type. getInt gives 0 for any that ClockChooser left out.
				Intent result = new Intent();
				result.putExtra("packageName", mPackageName);
				result.putExtra("themeType", mPackageType);
				result.putExtra("dialId", extras.getInt("dialId"));
				result.putExtra("hourId", extras.getInt("hourId"));
				result.putExtra("minuteId", extras.getInt("minuteId"));
				result.putExtra("secondId", extras.getInt("secondId"));
				setResult(RESULT_OK, result);
				finish();
			}
		}
	}

	/**
	 * Records the package and type for the workspace, then sets the wallpaper: the theme's bitmap,
	 * or the bundled one for this workspace. Next it writes or deletes the dock and drawer
	 * background files, and finally it loads icons. The single bitmap variable is reused by each
	 * step: it is recycled and set back to null after use, so each later null check reflects only
	 * that step's lookup, not an already recycled bitmap.
	 */
	private void finishSettingCrazyTheme(Bitmap bitmap, Resources res, String pName, int pType) {

		Settings.WorkspaceSettings[mWorkspaceIndex].setThemePackageName(this, pName);
		Settings.WorkspaceSettings[mWorkspaceIndex].setThemeType(this, pType);

		if (bitmap != null) {
			WallpaperManager manager = WallpaperManager.getInstance(this);
			try {
				manager.setBitmap(bitmap);
			} catch (IOException e) { e.printStackTrace(); }
			bitmap.recycle();
			bitmap = null;
		} else { //fall back to the bundled default wallpaper for this workspace
			// Workspace 0 gets wallpaper, workspace 1 gets wallpaper2, and any other index, such
			// as 2 or 5, gets wallpaper3.
			if(mWorkspaceIndex == 0)
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wallpaper);
			else if(mWorkspaceIndex == 1)
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wallpaper2);
			else
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wallpaper3);
			WallpaperManager manager = WallpaperManager.getInstance(this);
			try {
				manager.setBitmap(bitmap);
			} catch (IOException e) { e.printStackTrace(); }
			
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		// CrazyHome, aHome and ADW themes use "dock_bg" and OpenHome uses "tray_handle_normal".
		// For icon pack types no dock image is looked up, so bitmap stays null and any saved dock
		// file is deleted.
		switch (pType) {
		case THEMETYPE_CRAZYHOME:
		case THEMETYPE_AHOME:
		case THEMETYPE_ADW:
			try {
				int handleID = res.getIdentifier("dock_bg", "drawable", pName);
				if (handleID != 0) {
					bitmap = BitmapFactory.decodeResource(res, handleID, options);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.d(getClass().getName(), "Issue getting Dock BG for pName: " + pName + " pType: " + pType + " on workspaces " + mWorkspaceIndex);
			}
			break;
		case THEMETYPE_OPENHOME:
			try {
				int handleID = res.getIdentifier("tray_handle_normal", "drawable", pName);
				if (handleID != 0) {
					bitmap = BitmapFactory.decodeResource(res, handleID, options);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.d(getClass().getName(), "Issue getting Dock BG for pName: " + pName + " pType: " + pType + " on workspaces " + mWorkspaceIndex);
			}
			break;
		}

		if (bitmap != null) {
			try {
				// Written as a PNG to the app's private files, for example "dockbg_1" for
				// workspace 1. PNG is lossless, so the quality argument 0 has no effect.
				FileOutputStream outputStream = openFileOutput("dockbg_" + mWorkspaceIndex, Context.MODE_PRIVATE);
				bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
				outputStream.close();
			} catch (Exception e) { Log.d(getClass().getName(), "Error saving dock bg #" + mWorkspaceIndex + "!"); e.printStackTrace(); }
			bitmap.recycle();
			bitmap = null;
		} else { //none found, so remove any previously saved one
			// Deleted so that an earlier theme's dock image is not kept for this workspace.
			try {
				File dock_bg = new File(getFilesDir(), "dockbg_" + mWorkspaceIndex);
				if (dock_bg.exists())
					dock_bg.delete();
			} catch (Exception e) { Log.d(getClass().getName(), "Error deleting dock bg #" + mWorkspaceIndex + "!"); e.printStackTrace(); }
		}

		// Every theme type is checked for "drawer_bg". bitmap is null on entry because the dock
		// step nulled it, so a file is saved only when this lookup succeeds.
		try { //drawer background
			int drawerBgID = res.getIdentifier("drawer_bg", "drawable", pName);
			if (drawerBgID != 0) {
				bitmap = BitmapFactory.decodeResource(res, drawerBgID, options);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(getClass().getName(), "Issue getting Drawer BG for pName: " + pName + " pType: " + pType + " on workspaces " + mWorkspaceIndex);
		}

		if (bitmap != null) {
			try {
				FileOutputStream outputStream = openFileOutput("drawerbg_" + mWorkspaceIndex, Context.MODE_PRIVATE);
				bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
				outputStream.close();
			} catch (Exception e) { Log.d(getClass().getName(), "Error saving drawer bg #" + mWorkspaceIndex + "!"); e.printStackTrace(); }
			bitmap.recycle();
		} else { //none found, so remove any previously saved one
			try {
				File drawer_bg = new File(getFilesDir(), "drawerbg_" + mWorkspaceIndex);
				if (drawer_bg.exists())
					drawer_bg.delete();
			} catch (Exception e) { Log.d(getClass().getName(), "Error deleting drawer bg #" + mWorkspaceIndex + "!"); e.printStackTrace(); }
		}	

		// Icons are loaded last, using the same resources and type as the wallpaper.
		loadThemedIcons(res, pName, pType);
	}

	/**
	 * The workspace's cached skins are cleared first so that icons from the previous theme do not
	 * remain. "stock" only blanks the three saved strings. A null res switches to type -1, which
	 * loads the app's own default icons. Each theme type selects its icon name list. A type with
	 * no case, such as an unrecognised code, loads nothing beyond the cache clear.
	 */
	private void loadThemedIcons(Resources res, String pName, int pType) {
		//now let's load the icons from the theme
		IconCache iconCache = ((LauncherApplication)(getApplicationContext())).getIconCache();
		iconCache.clearCache(mWorkspaceIndex);

		if(pName.equals("stock")) { //just reset the saved icon settings
			WorkspaceSettings wSettings = Settings.WorkspaceSettings[mWorkspaceIndex];
			wSettings.setIconString(this, "");
			wSettings.setIconPnameString(this, "");
			wSettings.setComponentNameString(this, "");
		} else { //some other theme type
			if(res == null)
				pType = -1;
			switch(pType) {
			case -1: //our internal/stock icons
				loadIcons(Constants.getManufacturerHashMap(), getResources(), getPackageName(), Constants.defaultIconNames, Constants.componentNames);
				break;
			case THEMETYPE_CRAZYHOME:
				loadIcons(Constants.getManufacturerHashMap(), res, pName, Constants.crazyHomeIconNames, Constants.componentNames);
				break;
			case THEMETYPE_AHOME:
			case THEMETYPE_OPENHOME:
				loadIcons(Constants.getManufacturerHashMap(), res, pName, Constants.aHomeIconNames, Constants.componentNames);
				break;
			case THEMETYPE_ADW:
			// Named icons are loaded first. loadExtendedIcons then adds the per-app icons on top
			// and appends them to the strings loadIcons saved.
			case THEMETYPE_ICONPACK_V2:
				loadIcons(Constants.getManufacturerHashMap(), res, pName, Constants.adwIconNames, Constants.adwComponentNames);
				loadExtendedIcons(res, pName);
				break;
			case THEMETYPE_ICONPACK_V1:
				loadIcons(Constants.getManufacturerHashMap(), res, pName, Constants.crazyIconPackV1IconNames, Constants.componentNames);
				break;
			}
		}
	}

	/**
	 * Queries every launcher activity. For each, the class name is lower-cased with dots turned
	 * into underscores, so com.example.app.MainActivity becomes com_example_app_mainactivity, and
	 * the theme is searched for a drawable of that name. This must run after loadIcons, because
	 * loadIcons overwrites the three saved strings while this method appends to them.
	 */
	private void loadExtendedIcons(Resources res, String pName) {
		PackageManager packageManager = this.getPackageManager();
		IconCache iconCache = ((LauncherApplication)(getApplicationContext())).getIconCache();
		String saveIconNamesString = "", saveIconPnamesString = "", saveComponentNamesString = "";

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
		int N = apps.size(); 
		for (int i = 0; i < N; i++) {
			ActivityInfo aInfo = apps.get(i).activityInfo;
			String name = aInfo.name.toLowerCase().replace(".", "_");
			int iconId = res.getIdentifier(name, "drawable", pName);
			if (iconId != 0) {
				try {
					Bitmap bitmap = BitmapFactory.decodeResource(res, iconId);
					// decodeResource returns null for XML drawables. The XML is then parsed as a
					// state list and the bitmap of its current state is used. Other drawable kinds
					// fail the casts, and that exception is caught and logged.
					if (bitmap == null) { //must be a selector/9patch or maybe even something else?
						XmlResourceParser xParser = res.getXml(iconId);
						StateListDrawable stateList = (StateListDrawable) Drawable.createFromXml(res, xParser);
						xParser.close();
						BitmapDrawable bD = (BitmapDrawable) stateList.getCurrent();
						bitmap = bD.getBitmap();

						if (bitmap == null) { //still nothing
							// Skips this app without saving any entry for it.
							continue; //go to next app
						}
					}
					//else move on
					ComponentName cName = new ComponentName(aInfo.packageName, aInfo.name);
					iconCache.addIconSkin(mWorkspaceIndex, cName, bitmap);

					// Each entry ends with a comma, so the three strings stay parallel: entry n of
					// each describes the same skin.
					saveIconNamesString += name + ",";
					saveIconPnamesString += pName + ",";
					saveComponentNamesString += cName.flattenToString() + ",";
				} catch (Exception e) { 
					e.printStackTrace();
					Log.d(getClass().getName(), "Issue loading info for icon " + name);
				}
			}
			//if icon can't be loaded, continue to the next icon
		}

		WorkspaceSettings wSettings = Settings.WorkspaceSettings[mWorkspaceIndex];
		// The per-app entries are appended after the named icons that loadIcons saved.
		wSettings.setIconString(this, wSettings.getIconString(this) + saveIconNamesString);
		wSettings.setIconPnameString(this, wSettings.getIconPnameString(this) + saveIconPnamesString);
		wSettings.setComponentNameString(this, wSettings.getComponentNameString(this) + saveComponentNamesString);
	}

	/**
	 * Walks iconNames and componentNames in step by index, so componentNames needs an entry for
	 * every non-empty icon name. Empty names are skipped. Each loaded icon is added as a skin for
	 * its component. If hashMap maps the icon name to a further component, the same bitmap is
	 * added for that one too, so one icon can produce two entries in each saved string.
	 */
	private void loadIcons(HashMap<String, ComponentName> hashMap, Resources res, String pName, String[] iconNames, ComponentName[] componentNames) {
		IconCache iconCache = ((LauncherApplication)(getApplicationContext())).getIconCache();

		int N = iconNames.length;
		String saveIconNamesString = "", saveIconPnamesString = "", saveComponentNamesString = "";
		for (int i = 0; i < N; i++) {
			String iconName = iconNames[i];
			if(!iconName.equals("")) {
				ComponentName componentName = componentNames[i];
				int iconId = res.getIdentifier(iconName, "drawable", pName);
				if (iconId != 0) {
					try {

						Bitmap bitmap = BitmapFactory.decodeResource(res, iconId);
						// Same fallback as in loadExtendedIcons: a null decode means an XML state
						// list, whose current bitmap is used instead.
						if (bitmap == null) { //must be a selector/9patch or maybe even something else?
							XmlResourceParser xParser = res.getXml(iconId);
							StateListDrawable stateList = (StateListDrawable) Drawable.createFromXml(res, xParser);
							xParser.close();
							BitmapDrawable bD = (BitmapDrawable) stateList.getCurrent();
							bitmap = bD.getBitmap();
							
							if (bitmap == null) { //still nothing
								continue; //go to next icon
							}
						}
						//else move on
						iconCache.addIconSkin(mWorkspaceIndex, componentName, bitmap);

						saveIconNamesString += iconName + ",";
						saveIconPnamesString += pName + ",";
						saveComponentNamesString += componentName.flattenToString() + ",";

						if(hashMap != null) {
							ComponentName comName = hashMap.get(iconName);
							if (comName != null) { //additional component name for this skin
								iconCache.addIconSkin(mWorkspaceIndex, comName, bitmap);

								saveIconNamesString += iconName + ",";
								saveIconPnamesString += pName + ",";
								saveComponentNamesString += comName.flattenToString() + ",";
							}
						}

					} catch (Exception e) { 
						e.printStackTrace();
						Log.d(getClass().getName(), "Issue loading info for icon " + iconName);
					}
				}
				//if icon can't be loaded, continue to the next icon
			}
		}

		WorkspaceSettings wSettings = Settings.WorkspaceSettings[mWorkspaceIndex];
		// These calls replace the saved strings instead of appending, so only icons from this call
		// remain until loadExtendedIcons adds more.
		wSettings.setIconString(this, saveIconNamesString);
		wSettings.setIconPnameString(this, saveIconPnamesString);
		wSettings.setComponentNameString(this, saveComponentNamesString);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	@SuppressWarnings("unused")
	private void testStuff(Resources res, String pName) {
		Log.d("TESTSTUFF", "pName = " + pName);
		int isID = res.getIdentifier("icon_pack", "xml", pName);
		Log.d("TESTSTUFF", "icon_pack = " + isID);
		int isManifest = res.getIdentifier("AndroidManifest", "xml", pName);
		Log.d("TESTSTUFF", "manifest = " + isManifest);
		isID = res.getIdentifier("com_android_vending_com_android_vending_assetbrowseractivity", "drawable", pName);
		Log.d("TESTSTUFF", "com_android_vending_com_android_vending_assetbrowseractivity = " + isID);
		isID = res.getIdentifier("com_android_vending_assetbrowseractivity", "drawable", pName);
		Log.d("TESTSTUFF", "com_android_vending_assetbrowseractivity = " + isID);
		isID = res.getIdentifier("com_android_vending_assetbrowseractivity.xml", "drawable", pName);
		Log.d("TESTSTUFF", "com_android_vending_assetbrowseractivity.xml = " + isID);

		//list the root of our own assets
		AssetManager assetManager = getResources().getAssets();
		try {
			Log.d(getClass().getName(), "trying /");
			String[] files = assetManager.list("/");
			if(files.length == 0)
				Log.d(getClass().getName(), "list size is 0");
			else
				for(int i = 0 ; i < files.length ; i ++)
					Log.d(getClass().getName(), files[i]);
		} catch (IOException e) { e.printStackTrace(); }
	}

}
