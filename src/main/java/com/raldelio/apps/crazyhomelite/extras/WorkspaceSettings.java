/*
 * Keeps one workspace's launcher settings, holding five of them in public fields and writing each
 * change through to a private preferences file named workspaceprefs_ plus the workspace index.
 * init fills the fields from a preferences object the caller supplies, each setter updates a field
 * and commits it, and the three icon and component strings live only in the per-index file.
 * BackupSettings serialises the fields and strings into one semicolon-separated line on external
 * storage, and RestoreSettings parses that line back into the preferences file; both return "OK"
 * or an error message.
 */
package com.raldelio.apps.crazyhomelite.extras;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.raldelio.apps.crazyhomelite.Launcher;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class WorkspaceSettings {

	/**
	 * Keys shared by the setters, getters, backup and restore, so renaming one leaves values
	 * already stored under the old name unread.
	 */
	private static final String WORKSPACE_NUMBEROFSCREENS = "workspace_numberofscreens";
	private static final String WORKSPACE_DEFAULT_SCREEN = "workspace_defaultscreen";
	private static final String WORKSPACE_USE_WALLPAPER_MANAGER = "workspace_usewallpapermanager";
	private static final String WORKSPACE_THEMEPACKAGENAME = "workspace_themepackagename";
	private static final String WORKSPACE_THEMETYPE = "workspace_themetype";
	private static final String WORKSPACE_ICON_STRING = "workspace_icon_string";
	private static final String WORKSPACE_ICON_PNAME_STRING = "workspace_icon_pname_string";
	private static final String WORKSPACE_COMPONENTNAME_STRING = "workspace_componentname_string";

		public int DefaultScreen;
		public int NumberOfScreens;
		public boolean UseWallpaperManager;
		public String ThemePackageName;
		public int ThemeType;

		/**
		 * Selects both the preferences file and the backup file name, so two instances with the
		 * same index read and write the same data.
		 */
		private int mIndex;

		public WorkspaceSettings(int index) {
			this.mIndex = index;
		}

		/**
		 * Reads from the preferences passed in, not from the per-index file the setters write to.
		 */
		public void init(SharedPreferences mainPrefs) {
			// the default screen falls back to the middle one
			this.NumberOfScreens = mainPrefs.getInt(WORKSPACE_NUMBEROFSCREENS, 5);
			// With the default of 5 screens, integer division gives 5 / 2 = 2, the middle of
			// indexes 0 to 4; a stored count of 4 also gives 2.
			this.DefaultScreen = mainPrefs.getInt(WORKSPACE_DEFAULT_SCREEN, (this.NumberOfScreens / 2));
			
			this.UseWallpaperManager = mainPrefs.getBoolean(WORKSPACE_USE_WALLPAPER_MANAGER, false);
			this.ThemePackageName = mainPrefs.getString(WORKSPACE_THEMEPACKAGENAME, "default");
			this.ThemeType = mainPrefs.getInt(WORKSPACE_THEMETYPE, -1);
		}

		/**
		 * Each setter assigns the field before writing, so the in-memory value changes even if the
		 * commit does not succeed.
		 */
		public void setNumberOfScreens(Context context, int val) {
			this.NumberOfScreens = val;
			this.updateSetting(context, WORKSPACE_NUMBEROFSCREENS, this.NumberOfScreens);
		}

		public void setDefaultScreen(Context context, int val) {
			this.DefaultScreen = val;
			this.updateSetting(context, WORKSPACE_DEFAULT_SCREEN, this.DefaultScreen);
		}

		public void setUseWallpaperManager(Context context, boolean val) {
			this.UseWallpaperManager = val;
			this.updateSetting(context, WORKSPACE_USE_WALLPAPER_MANAGER, this.UseWallpaperManager);
		}

		public void setThemePackageName(Context context, String val) {
			this.ThemePackageName = val;
			this.updateSetting(context, WORKSPACE_THEMEPACKAGENAME, this.ThemePackageName);
		}

		public void setThemeType(Context context, int val) {
			this.ThemeType = val;
			this.updateSetting(context, WORKSPACE_THEMETYPE, this.ThemeType);
		}

		/**
		 * These three values have no field; each getter reads them back from the per-index file on
		 * every call.
		 */
		public void setIconString(Context context, String val) {
			this.updateSetting(context, WORKSPACE_ICON_STRING, val);
		}

		public void setIconPnameString(Context context, String val) {
			this.updateSetting(context, WORKSPACE_ICON_PNAME_STRING, val);
		}

		public void setComponentNameString(Context context, String val) {
			this.updateSetting(context, WORKSPACE_COMPONENTNAME_STRING, val);
		}

		/**
		 * Returns an empty string when the key has never been written.
		 */
		public String getIconString(Context context) {
			return context.getSharedPreferences("workspaceprefs_" + mIndex, Context.MODE_PRIVATE).getString(
					WORKSPACE_ICON_STRING, "");
		}

		public String getIconPnameString(Context context) {
			return context.getSharedPreferences("workspaceprefs_" + mIndex, Context.MODE_PRIVATE).getString(
					WORKSPACE_ICON_PNAME_STRING, "");
		}

		public String getComponentNameString(Context context) {
			return context.getSharedPreferences("workspaceprefs_" + mIndex, Context.MODE_PRIVATE).getString(
					WORKSPACE_COMPONENTNAME_STRING, "");
		}

		/**
		 * commit writes synchronously, blocking the calling thread until the file is stored.
		 */
		private void updateSetting(Context context, String preferenceKey, boolean preferenceValue) {
			SharedPreferences m_sharedPreferences = context.getSharedPreferences("workspaceprefs_" + this.mIndex,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = m_sharedPreferences.edit();
			editor.putBoolean(preferenceKey, preferenceValue);
			editor.commit();
		}

		private void updateSetting(Context context, String preferenceKey, int preferenceValue) {
			SharedPreferences m_sharedPreferences = context.getSharedPreferences("workspaceprefs_" + this.mIndex,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = m_sharedPreferences.edit();
			editor.putInt(preferenceKey, preferenceValue);
			editor.commit();
		}

		private void updateSetting(Context context, String preferenceKey, String preferenceValue) {
			SharedPreferences m_sharedPreferences = context.getSharedPreferences("workspaceprefs_" + this.mIndex,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = m_sharedPreferences.edit();
			editor.putString(preferenceKey, preferenceValue);
			editor.commit();
		}

		
		public String BackupSettings(Launcher mLauncher) {
			/*
			 * Method to write the current workspace preferences to a file on
			 * external storage, named workspaceprefs_ + index
			 */

			try {
				// Settings order:
				// NumberOfScreens
				// DefaultScreen
				// UseWallpaperManager
				// ThemePackageName
				// ThemeType
				// IconString
				// IconPnameString
				// ComponentNameString

				String SaveBuffer = "";
				// Fields go in the order listed above with no trailing separator, so defaults with
				// no icon data give "5;2;0;default;-1;;;", eight fields.
				SaveBuffer += NumberOfScreens + ";";
				SaveBuffer += DefaultScreen + ";";
				// The boolean is stored as 1 or 0, which RestoreSettings compares against "1".
				SaveBuffer += (UseWallpaperManager ? "1" : "0") + ";";
				SaveBuffer += ThemePackageName + ";";
				SaveBuffer += ThemeType + ";";
				// The first five values come from the in-memory fields, the last three from the
				// preferences file.
				SaveBuffer += getIconString(mLauncher) + ";";
				SaveBuffer += getIconPnameString(mLauncher) + ";";				
				SaveBuffer += getComponentNameString(mLauncher);

				// If the crazyhomelite directory is missing, the open throws and the failure is
				// returned.
				FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory()
						+ "/crazyhomelite/workspaceprefs_" + this.mIndex);
				// getBytes uses the platform default charset, and RestoreSettings decodes with the
				// same default through new String.
				fos.write(SaveBuffer.getBytes());
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(Globals.class.getName(), "There was an issue backing up workspace settings #" + this.mIndex);
				// Any exception, such as a missing directory or a write error, becomes this
				// message instead of propagating.
				return "Couldn't back up workspace settings #" + this.mIndex;
			}
			return "OK";
		}

		public String RestoreSettings(Launcher mLauncher) {
			try {
				// Read the Blob from the file
				FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory()
						+ "/crazyhomelite/workspaceprefs_" + this.mIndex);
				// The buffer is sized by available(), which for a local file is its remaining
				// length, so one read takes the whole file.
				byte[] Buffer = new byte[fis.available()];
				int bytesRead = fis.read(Buffer);
				fis.close();
				// An empty file reads 0 bytes or -1, so it takes the error branch.
				if (bytesRead > 0) {
					// first, we split the buffer by ; (keeping trailing empty values)
					String pref_items[] = new String(Buffer).split(";", -1);
					// .. and then write all the settings onto the preference
					// file
					SharedPreferences settings = mLauncher.getSharedPreferences("workspaceprefs_" + this.mIndex,
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// Without the -1 split limit, "5;2;0;default;-1;;;" would lose its trailing
					// empty strings and index 5 would throw; that, a non-numeric first, second or
					// fifth field, or fewer than eight fields all throw before commit runs, so the
					// stored preferences stay untouched.
					editor.putInt(WORKSPACE_NUMBEROFSCREENS, Integer.parseInt(pref_items[0]));
					editor.putInt(WORKSPACE_DEFAULT_SCREEN, Integer.parseInt(pref_items[1]));
					editor.putBoolean(WORKSPACE_USE_WALLPAPER_MANAGER, pref_items[2].equals("1"));
					editor.putString(WORKSPACE_THEMEPACKAGENAME, pref_items[3]);
					editor.putInt(WORKSPACE_THEMETYPE, Integer.parseInt(pref_items[4]));
					editor.putString(WORKSPACE_ICON_STRING, pref_items[5]);
					editor.putString(WORKSPACE_ICON_PNAME_STRING, pref_items[6]);
					// This method writes only the preferences file and does not update the public
					// fields.
					editor.putString(WORKSPACE_COMPONENTNAME_STRING, pref_items[7]);
					
					// .. and commit them
					editor.commit();
				} else {
					Log.d(Globals.class.getName(), "Error reading crazy theme pref file " + this.mIndex);
					return "Couldn't read workspace settings #" + this.mIndex;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(Globals.class.getName(), "There was an issue loading crazy theme pref file " + this.mIndex);
				return "Couldn't read workspace settings #" + this.mIndex;
			}

			return "OK";
		}


	
}
