/*
 * Lets the user re-skin launcher icons for one workspace by pairing an app in the current-icons
 * grid with an image from an icon library grid. The library comes from the built-in set or an
 * installed theme package. A long press on a current icon selects it, and a long press on a
 * library image assigns it. Each assignment is recorded in mSkinnedIcons, keyed by title. Saving
 * writes the assignments as one "title,identifier,package;" string into the workspace's theme
 * preferences. Unsaved edits survive recreation through the instance state, and the back key
 * offers to save before leaving.
 */
package com.raldelio.apps.crazyhomelite.extras;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.raldelio.apps.crazyhomelite.R;
import com.raldelio.apps.crazyhomelite.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class IconsConfigurator extends Activity {
	/**
	 * Ids handed to showDialog and resolved in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ICONPACK_LIST = 0;
	private static final int DIALOG_CONFIRM_RESET = 1;
	private static final int DIALOG_CONFIRM_SAVE = 2;
	
	/**
	 * Item ids for the options menu; the display order passed to menu.add is a separate value.
	 */
	private static final int MENU_LOAD_ICONS = 0;
	private static final int MENU_RESET_ICONS = 1;
	private static final int MENU_SAVE_ICONS = 2;
	
	private TextView mCenterText;
	
	/**
	 * Becomes true once saveIcons has written preferences, so leaving later still reports
	 * RESULT_OK even if newer edits are discarded.
	 */
	private boolean mManualSaved = false;
	/**
	 * True between the long press on a current icon and the long press on a library image that
	 * completes the swap.
	 */
	private boolean mIconSelected;
	/**
	 * Marks in-memory assignments not yet written; it gates the save and reset dialogs and whether
	 * onSaveInstanceState stores the pending string.
	 */
	private boolean mIconsChanged;
	/**
	 * Grid position in the current-icons grid chosen by the first long press.
	 */
	private int mOldIcon;
	private IconsGridView mCurrentIcons,mIconLibrary;
	
	/**
	 * Workspace whose theme preferences file ("crazythemepref_" plus this index) and settings
	 * entry are edited.
	 */
	private int mLayerIndex;
	/**
	 * Library source; the name "default" means the built-in icons, and type -1 means a package
	 * read by probing drawables named icon_0, icon_1 and so on.
	 */
	private int mLibraryPackageType;
	private String mLibraryPackageName;
	/**
	 * Icon string as last loaded or saved; resetIcons rebuilds the grid from it.
	 */
	private String origStringData;
	/**
	 * Adapter made together with the icon-pack dialog; onPrepareDialog reloads its theme list.
	 */
	private ThemesListAdapter mIconPacks;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		SharedPreferences prefs = getSharedPreferences(Settings.CRAZYHOME_PREFS, MODE_PRIVATE);
		
		// Fullscreen is the default; only an explicit false keeps the status bar.
		if (prefs.getBoolean("crazypref_statusbarhidden", true))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
		mLayerIndex = prefs.getInt("crazypref_workspaceindex", 0);
		setContentView(R.layout.icons_configurator);
		
		mCenterText = (TextView)findViewById(R.id.center_text);
		mCurrentIcons = (IconsGridView)findViewById(R.id.current_icons);
		mIconLibrary = (IconsGridView)findViewById(R.id.icon_library);
		
		// Each workspace has its own preferences file, so the index picks which saved icon string
		// is edited.
		SharedPreferences themePrefs = getSharedPreferences("crazythemepref_"+mLayerIndex,MODE_PRIVATE);
		// Settings must be initialised before WorkspaceSettings is read for the starting library.
		Settings.init(this);
		mLibraryPackageName = Settings.WorkspaceSettings[mLayerIndex].ThemePackageName;
		mLibraryPackageType = Settings.WorkspaceSettings[mLayerIndex].ThemeType;
		
		// Falls back to "default" when this workspace has no icon string stored yet.
		String iconString = themePrefs.getString("crazythemepref_icon_string", "default");
		origStringData = iconString;
		
		// On recreation the library choice is restored. A stored savedIconString exists only when
		// edits were pending, so it replaces the preference string while the pre-edit string is
		// kept for reset.
		if (icicle != null) {
			mLibraryPackageName = icicle.getString("mLibraryPackageName");
			mLibraryPackageType = icicle.getInt("mLibraryPackageType");
			mManualSaved = icicle.getBoolean("mManualSaved");
			
			String savedIconString = icicle.getString("savedIconString");
			String origIconString = icicle.getString("origIconString");
			if (savedIconString != null) {
				iconString = savedIconString;
				origStringData = origIconString;
				mIconsChanged = true;
			} else {
				mIconsChanged = false;
			}
		} else {
			mIconsChanged = false;
		}
		
		// A half-finished selection is never carried across recreation.
		mIconSelected = false;
		
		//change iconpack to default if stock
		if (mLibraryPackageName.equals("stock")) {
			mLibraryPackageName = "default";
		}
						
		HashMap<String, Drawable> currentIconsMap = new HashMap<String, Drawable>();
		ArrayList<String> currentIconsOrder = new ArrayList<String>();
		// Fills the map and order and also rebuilds mSkinnedIcons from the string, so assignments
		// restored here can be saved again.
		loadCurrentIcons(iconString,currentIconsMap,currentIconsOrder);
		
		mCurrentIcons.setAdapter(new IconsAdapter(this, currentIconsMap, currentIconsOrder));
		// The library adapter gets a null order, which switches it to looking images up by "icon_"
		// plus position.
		mIconLibrary.setAdapter(new IconsAdapter(this,loadIconPack(mLibraryPackageName,mLibraryPackageType),null));
		
		mCurrentIcons.setOnItemLongClickListener(currentIconsLongClickListener);
		mIconLibrary.setOnItemLongClickListener(iconLibraryLongClickListener);
	}
	
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {		
		outState.putString("mLibraryPackageName", mLibraryPackageName);
		outState.putInt("mLibraryPackageType", mLibraryPackageType);
		outState.putBoolean("mManualSaved", mManualSaved);
		
		// Pending edits are serialised in the same format saveIcons writes, so onCreate can reload
		// them as if they were stored.
		if (mIconsChanged) {
			HashMap<String, ThemedIconInfo> skinnedIcons = mSkinnedIcons;
			int N = skinnedIcons.size();
			Iterator<String> iterator = skinnedIcons.keySet().iterator();
			
			String iconData = "";
			for (int i = 0; i < N; i++) {
				ThemedIconInfo info = skinnedIcons.get(iterator.next());
				// One entry per assignment, for example a built-in pick for "Mail" at library
				// position 3 becomes "Mail,3,default;"; HashMap iteration gives no fixed entry
				// order.
				iconData += info.iconTitle + "," + info.iconIdentifier + "," + info.packageName + ";";
			}
			
			outState.putString("savedIconString", iconData);
			outState.putString("origIconString", origStringData);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// Order values 0, 1 and 3 list Save, Load and Reset in that sequence.
		menu.add(0, MENU_SAVE_ICONS, 0,R.string.iconmenu_save_icons).setIcon(R.drawable.icon_save);
		menu.add(0, MENU_LOAD_ICONS, 1,R.string.iconmenu_load_icons).setIcon(R.drawable.icon_circle);
		menu.add(0, MENU_RESET_ICONS, 3,R.string.iconmenu_reset_icons).setIcon(R.drawable.icon_reset);
		
		
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_SAVE_ICONS:
				// With nothing changed, Save quietly does nothing.
				if (mIconsChanged)
					showDialog(DIALOG_CONFIRM_SAVE);
				return true;
			case MENU_LOAD_ICONS:
				showDialog(DIALOG_ICONPACK_LIST);
				return true;
			case MENU_RESET_ICONS:
				if (mIconsChanged)
					showDialog(DIALOG_CONFIRM_RESET);
				else
					Toast.makeText(this,"You haven't changed any icons",Toast.LENGTH_SHORT).show();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	protected Dialog onCreateDialog(int id) {
		
		switch (id) {
		case DIALOG_ICONPACK_LIST:
			ThemesList listDialog = new ThemesList();
			// mIconPacks is assigned inside the call so onPrepareDialog can reach the same adapter
			// the dialog shows.
			return listDialog.createDialog("Installed Themes/Icon Packs", mIconPacks = new ThemesListAdapter(this,ThemesListAdapter.THEME_TYPE_ICONS_NOSTOCK));
		case DIALOG_CONFIRM_RESET:
			return new AlertDialog.Builder(IconsConfigurator.this)
			.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Undo All Changes?")
			.setPositiveButton("Reset", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					resetIcons();		
				}
			}).setNegativeButton("Cancel", null).create();
		case DIALOG_CONFIRM_SAVE:			
			return new AlertDialog.Builder(IconsConfigurator.this)
			.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Save Changes?").setPositiveButton("Save", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					saveIcons();
					// mFinishAfterSave is set only by the back key, so saving from the menu keeps
					// the screen open.
					if (mFinishAfterSave) {
						setResult(RESULT_OK);
						finish();
					}
				}
			}).setNegativeButton("Don't Save", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Declining only matters on the back-key path; the result is still OK if an
					// earlier save happened.
					if (mFinishAfterSave) {
						if (mManualSaved)
							setResult(RESULT_OK);
						else
							setResult(RESULT_CANCELED);
						
						finish();
					}
				}
			}).create();
		}
		
		return super.onCreateDialog(id);
	}
		
	/**
	 * Runs before every showing of a dialog, so the installed-theme list is refreshed each time it
	 * opens.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
		case DIALOG_ICONPACK_LIST:
			// The dialog's list view gets its adapter only when first shown, after this runs.
			ThemesListAdapter adapter = mIconPacks;
			adapter.loadThemes(getResources(), getPackageManager());
			break;
		}
	}
		
	/**
	 * Builds the icon-pack list dialog over its adapter and, on a pick, swaps the library grid to
	 * that pack.
	 */
	private class ThemesList implements DialogInterface.OnClickListener,
	AlertDialog.OnCancelListener, AlertDialog.OnDismissListener {
		
		private ThemesListAdapter mAdapter;
		
		Dialog createDialog(String title, ThemesListAdapter adapter) {
			mAdapter = adapter;
			AlertDialog.Builder builder = new AlertDialog.Builder(IconsConfigurator.this);
			builder.setTitle(title);
			builder.setAdapter(mAdapter, this);
			builder.setInverseBackgroundForced(true);
			
			AlertDialog dialog = builder.create();
			dialog.setOnCancelListener(this);
			dialog.setOnDismissListener(this);
			
			return dialog;
		}
		
		public void onCancel(DialogInterface dialog) {
			cleanup();
		}
		
		public void onDismiss(DialogInterface dialog) {

		}
		
		/**
		 * The dialog is managed by id, so it is dismissed through dismissDialog rather than the
		 * dialog object.
		 */
		private void cleanup() { 
			dismissDialog(DIALOG_ICONPACK_LIST);
		}
		
		public void onClick(DialogInterface dialog, int which) {
			
			String packageName;
			int packageType;
			
			ThemesListAdapter adapter = mAdapter;
			// Row 0 always stands for the built-in icons; other rows read the package from the
			// ResolveInfo at the same index.
			if (which == 0) {
				packageName = "default";
			} else {
				ResolveInfo info = adapter.getThemeResInfoList().get(which);
				packageName = info.activityInfo.packageName;
			}
			
			// The adapter's last-index values are exclusive upper bounds for each theme family.
			// For example, with an AHOME bound of 3, row 2 is AHOME. Type does not matter for row
			// 0 because loadIconPack ignores it for "default".
			if (which < adapter.getLastAhomeIndex()) {
				packageType = ThemeChooser.THEMETYPE_AHOME;
			} else if (which < adapter.getLastOpenhomeIndex()) {
				packageType = ThemeChooser.THEMETYPE_OPENHOME;
			} else if (which < adapter.getLastCrazyhomeIndex()) {
				packageType = ThemeChooser.THEMETYPE_CRAZYHOME;
			} else {
				packageType = -1; // unknown
			}
			
			mLibraryPackageName = packageName;
			mLibraryPackageType = packageType;
			
			((IconsAdapter)mIconLibrary.getAdapter()).setIconMap(loadIconPack(packageName,packageType));
			
			
			cleanup();
		}

	}
			
	/**
	 * First half of the swap: remembers which current icon will change and returns true so the
	 * long press is consumed.
	 */
	private AdapterView.OnItemLongClickListener currentIconsLongClickListener = new AdapterView.OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			mCenterText.setText("Changing "+((IconsAdapter)(mCurrentIcons.getAdapter())).getTitle(position));
			mOldIcon = position;
			mIconSelected = true;
			return true;
		}
		
	};
	
	/**
	 * Title to ThemedIconInfo for every icon that will be serialised, including the two launcher
	 * entries that loadCurrentIcons always adds.
	 */
	private HashMap<String, ThemedIconInfo> mSkinnedIcons = new HashMap<String, ThemedIconInfo>();
	
	/**
	 * Ascending positions, recorded by loadIconPack, at which a named icon was missing or failed
	 * to load; used to map a library grid position back to its index in the name array.
	 */
	private ArrayList<Integer> mSkippedSpaces = new ArrayList<Integer>();
	
	/**
	 * Set by the back key so the save dialog finishes the activity after either answer.
	 */
	private boolean mFinishAfterSave = false;
	
	/**
	 * Second half of the swap: shows the library image on the chosen current icon at once and
	 * records its identifier. Without a selection it toasts and returns false, leaving the long
	 * press unconsumed.
	 */
	private AdapterView.OnItemLongClickListener iconLibraryLongClickListener = new AdapterView.OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (mIconSelected) {
				IconsAdapter currAdapter = ((IconsAdapter)(mCurrentIcons.getAdapter()));
				IconsAdapter libAdapter = ((IconsAdapter)(mIconLibrary.getAdapter()));
				
				currAdapter.setDrawable(mOldIcon, (Drawable)libAdapter.getItem(position));
				String title = currAdapter.getTitle(mOldIcon);
				
				//find out how many spaces before this icon's space were skipped
				ArrayList<Integer> spaces = mSkippedSpaces;
				int N = spaces.size();
				int offset = 0;
				for (int i=0 ; i<N ; i++) {
					if (spaces.get(i).intValue()>position) {
						break;
					} else {
						offset++;
					}
				}
				
				int adjustedPosition = position+offset;
				
				// The identifier form follows the library. The built-in set stores the bare index
				// into defaultIconIDs, type -1 stores "icon_N", and named families store the name
				// from the matching array. For the built-in set and type -1 no skips are recorded,
				// so the offset there is 0.
				if (mSkinnedIcons.containsKey(title)) {
					ThemedIconInfo info = mSkinnedIcons.get(title);
					if (mLibraryPackageName.equals("default"))
						info.iconIdentifier = ""+adjustedPosition;
					else if (mLibraryPackageType==-1)
						info.iconIdentifier = "icon_"+adjustedPosition;
					else if (mLibraryPackageType==ThemeChooser.THEMETYPE_CRAZYHOME)
						// use internal names for crazyhome themes
						info.iconIdentifier = Utilities.internalIconNames[adjustedPosition];
					else 
						info.iconIdentifier = Utilities.iconNames[adjustedPosition];
						
					// Updates the existing entry in place, so re-skinning the same title never
					// adds a second record.
					mSkinnedIcons.get(title).packageName = mLibraryPackageName;
				} else {
					if (mLibraryPackageName.equals("default"))
						mSkinnedIcons.put(title, new ThemedIconInfo(title,""+adjustedPosition,mLibraryPackageName));
					else if (mLibraryPackageType==-1)
						
						mSkinnedIcons.put(title, new ThemedIconInfo(title,"icon_"+adjustedPosition,mLibraryPackageName));
					else if (mLibraryPackageType==ThemeChooser.THEMETYPE_CRAZYHOME)
						// use internal names for crazyhome themes
						mSkinnedIcons.put(title, new ThemedIconInfo(title,Utilities.internalIconNames[adjustedPosition],mLibraryPackageName));
					else 
						mSkinnedIcons.put(title, new ThemedIconInfo(title,Utilities.iconNames[adjustedPosition],mLibraryPackageName));
						
				}
				
				mCenterText.setText("Long Click Icon To Replace");
				mIconSelected = false;
				mIconsChanged = true;
			} else {
				Toast.makeText(IconsConfigurator.this, "Please long click on an icon to replace first", Toast.LENGTH_SHORT).show();
				return false;
			}
			
			
			return true;
		}
		
	};
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts on key down only. With pending edits the press is consumed and the save dialog
		// shown instead of finishing. Otherwise the default handling finishes, with RESULT_OK set
		// first if an earlier save happened.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {				
				case KeyEvent.KEYCODE_BACK:
					if (mIconsChanged) {
						if (mFinishAfterSave == false)
							mFinishAfterSave = true;
						
						showDialog(DIALOG_CONFIRM_SAVE);
						return true;
					}
					
					if (mManualSaved)
						setResult(RESULT_OK);
					
					break;
			}
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Rebuilding from origStringData also refills mSkinnedIcons from that string, dropping
	 * in-memory assignments; the library grid is left as it is.
	 */
	private void resetIcons() {
		HashMap<String, Drawable> currentIconsMap = new HashMap<String, Drawable>();
		ArrayList<String> currentIconsOrder = new ArrayList<String>();
		// setIconMap notifies the grid before the order is replaced, and setIconOrder does not
		// notify.
		loadCurrentIcons(origStringData,currentIconsMap,currentIconsOrder);
		((IconsAdapter)mCurrentIcons.getAdapter()).setIconMap(currentIconsMap);
		((IconsAdapter)mCurrentIcons.getAdapter()).setIconOrder(currentIconsOrder);
		mIconsChanged = false;
	}
	
	/**
	 * Writes every assignment, not just the new ones, because the stored string fully replaces the
	 * previous one.
	 */
	private void saveIcons() {
		if (mIconsChanged) {
			SharedPreferences prefs = getSharedPreferences("crazythemepref_"+mLayerIndex,MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			
			HashMap<String, ThemedIconInfo> skinnedIcons = mSkinnedIcons;
			int N = skinnedIcons.size();
			Iterator<String> iterator = skinnedIcons.keySet().iterator();
			
			String iconData = "";
			for (int i = 0; i < N; i++) {
				ThemedIconInfo info = skinnedIcons.get(iterator.next());
				iconData += info.iconTitle + "," + info.iconIdentifier + "," + info.packageName + ";";
			}

			edit.putString("crazythemepref_icon_string", iconData);
			// commit writes synchronously, so the preferences hold the new string before the
			// dialog callback may finish the activity.
			edit.commit();
			// Moving the reset baseline here makes a later reset return to this saved state.
			origStringData = iconData;
			
			mIconsChanged = false;
			mManualSaved = true;

			return;
		}
	}
	
	/**
	 * Builds the current grid. Every launcher activity appears once by title, using its skinned
	 * drawable when the string has one and a thumbnail of its own icon otherwise. Titles are
	 * sorted, and then two pseudo-entries are inserted at positions 0 and 1.
	 */
	private void loadCurrentIcons(String iconString, HashMap<String, Drawable> iMap, ArrayList<String> iOrder) {
		PackageManager pManager = getPackageManager();
		HashMap<String, Drawable> skinnedIcons = new HashMap<String, Drawable>();
		HashMap<String, ThemedIconInfo> infoList = mSkinnedIcons;
		
		// Clearing first keeps assignments from an earlier load or from unsaved edits out of the
		// rebuilt set.
		infoList.clear(); // start with no skinned icons
		Utilities.loadIconsFromString(this, skinnedIcons, infoList, iconString);
		
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		List<ResolveInfo> apps = pManager.queryIntentActivities(mainIntent, 0);

		int N = apps.size();
		
		for (int i = 0; i < N; i++) {
			ResolveInfo resInfo = apps.get(i);

			String title = resInfo.loadLabel(pManager).toString();
			if (title == null)
				title = resInfo.activityInfo.name;
			// Skins are kept by title, so an app whose title is already listed shares its entry.
			if (iMap.containsKey(title))
				continue;
			
			// A skin recorded for this title wins over the app's own icon.
			iMap.put(title, skinnedIcons.containsKey(title)?skinnedIcons.get(title):
				Utilities.createIconThumbnail(resInfo.activityInfo.loadIcon(pManager),
				this));
			iOrder.add(title);
		}
		
		// Sorting happens before the pseudo-entries are inserted, so they stay at positions 0 and
		// 1, which getView labels specially.
		Collections.sort(iOrder);
		
		Resources res = getResources();
		// use substitute icon for our custom launchers (if not already skinned)
		String launcherName = "_sgLauncher";
		// If not already skinned, each pseudo-entry gets a built-in image and a default info
		// record, so it is always part of the saved string.
		if  (skinnedIcons.containsKey(launcherName))
			iMap.put(launcherName, skinnedIcons.get(launcherName));
		else {
			iMap.put(launcherName, res.getDrawable(R.drawable.icon_monitor));
			infoList.put(launcherName, new ThemedIconInfo(launcherName,"app_drawer","default"));
		}
		
		iOrder.add(0, launcherName);
		
		launcherName = "_sbLauncher";
		if  (skinnedIcons.containsKey(launcherName))
			iMap.put(launcherName, skinnedIcons.get(launcherName));
		else {
			iMap.put(launcherName, res.getDrawable(R.drawable.icon_down));
			infoList.put(launcherName, new ThemedIconInfo(launcherName,"widget_drawer","default"));
		}
		
		iOrder.add(1, launcherName);
	}
	
	/**
	 * Returns images keyed "icon_0" up to "icon_(n-1)" with no gaps, which the library adapter
	 * relies on for getCount and getItem. Named families walk a name array, type -1 probes
	 * numbered drawables until the first miss, and "default" or any failure uses defaultIconIDs.
	 */
	private HashMap<String, Drawable> loadIconPack(String packageName, int packageType) {
		HashMap<String, Drawable> iconMap = new HashMap<String, Drawable>();
		
		int iconID;
		
		//clean skipped spaces array
		mSkippedSpaces.clear();
		
		// getResourcesForApplication throws when the package is not installed, which lands in the
		// fallback below.
		if (!packageName.equals("default")) {
			
			try {
				PackageManager pManager = getPackageManager();
				Resources res = pManager.getResourcesForApplication(packageName);
				
				if (packageType != -1) {
					String[] iconList;
					if (packageType==ThemeChooser.THEMETYPE_CRAZYHOME)
						iconList = Utilities.internalIconNames;
					else 
						iconList = Utilities.iconNames;
					
					int N = iconList.length;
					// iconIndex counts only loaded images, so keys stay consecutive; a skip
					// records the index the next loaded image will take.
					int iconIndex = 0;
					for (int i=0 ; i<N ; i++) {
						iconID = res.getIdentifier(iconList[i], "drawable",packageName);
						if (iconID!=0) {
							try {
								Drawable iconDrawable = res.getDrawable(iconID);
								iconMap.put("icon_"+iconIndex,iconDrawable);
								iconIndex++;
							} catch (Exception e) {
								// icon could not be loaded, add to skipped spaces
								mSkippedSpaces.add(iconIndex);
							}
						} else {
							// icon does not exist, add to skipped spaces
							mSkippedSpaces.add(iconIndex);
						}
					}
				} else {
					// Stops at the first missing or unloadable number, so an icon pack with a gap
					// shows only the images before it.
					int i = 0;
					while (true) {
						iconID = res.getIdentifier("icon_"+i, "drawable",packageName);
						if (iconID!=0) {
							try {
								Drawable iconDrawable = res.getDrawable(iconID);
								iconMap.put("icon_"+i,iconDrawable);
								i++;
							} catch (Exception e) {
								break;
							}
						} else {
							break;
						}
					}
				}
				return iconMap;
			} catch (Exception e) {
				// Any failure falls back to the built-in icons; entries already loaded are dropped
				// so the two packs never mix in one map, and picks are saved as built-in ones.
				Log.d(getClass().getName(),"Error loading icon pack, loading default instead");
				Toast.makeText(this, "Error loading icons, loading default instead...", Toast.LENGTH_SHORT).show();
				//clean up icon map
				iconMap.clear();
				// Switching the name to "default" makes the listener store built-in identifiers
				// for this library.
				mLibraryPackageName = "default";
			}
			
		} 
		
		
		// Reached for the built-in set and after a failed package load.
		Resources res = getResources();
		
		int[] iconIDs = Utilities.defaultIconIDs;
		int N = iconIDs.length;
		for (int i=0 ; i<N ; i++) {
			iconMap.put("icon_"+i, res.getDrawable(iconIDs[i]));
		}
		
		return iconMap;
		
	}
		
	/**
	 * Works in two modes. With an order list, entries are keyed by title in display order; with a
	 * null order, images are keyed "icon_" plus position.
	 */
	private class IconsAdapter extends BaseAdapter  {
		private HashMap<String,Drawable> iconMap;
	    private ArrayList<String> iconOrder;
	    private final LayoutInflater mInflater;
	    
		public IconsAdapter(Context context, HashMap<String,Drawable> map, ArrayList<String> order) {
			mInflater = LayoutInflater.from(context);
			iconMap = map;
			iconOrder = order;
		}
		
		public void setIconMap(HashMap<String,Drawable> map) {
			// The previous map is emptied in place before being replaced, so any other holder of
			// it sees it empty.
			iconMap.clear();
			iconMap = map;
			notifyDataSetChanged();
		}
		
		/**
		 * Does not notify the grid; resetIcons relies on setIconMap having already done so.
		 */
		public void setIconOrder(ArrayList<String> order) {
			iconOrder.clear();
			iconOrder = order;
		}
		
		/**
		 * Needs an order list, so it is only valid for the current-icons grid.
		 */
		public void setDrawable(int position, Drawable drawable) {
			iconMap.put(iconOrder.get(position),drawable);
			notifyDataSetChanged();
		}
		
		public int getCount() {
			// In ordered mode the map holds exactly the titles in the order list, so its size
			// matches the grid length.
			return iconMap.size();
		}

		public Object getItem(int position) {
			if (iconOrder!=null) 
				return iconMap.get(iconOrder.get(position));
			else
				return iconMap.get("icon_"+position);
		}
		
		public String getTitle(int position) {
			if (iconOrder!=null) 
				return iconOrder.get(position);
			else 
				return " ";
		}


		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v;
			
			if (convertView == null) {
				v = mInflater.inflate(R.layout.application_boxed, parent, false);
			} else {
				v = convertView;
			}
			
			// The inflated layout is cast directly, so its root must be a TextView.
			TextView textView = (TextView)v;
			if (iconOrder!=null) {
				// Positions 0 and 1 are the two pseudo-entries, shown with fixed labels instead of
				// their internal names.
				if (position > 1)
					textView.setText(iconOrder.get(position));
				else if (position==1)
					textView.setText("Status Bar");
				else
					textView.setText("Screen Preview");
				textView.setCompoundDrawablesWithIntrinsicBounds(null, iconMap.get(iconOrder.get(position)), null, null);
			} else {
				textView.setText(" ");
				textView.setCompoundDrawablesWithIntrinsicBounds(null, iconMap.get("icon_"+position), null, null);
			}

			return v;
		}
		
	}
	
}
