/*
 * Keeps the launcher's global preferences as static fields loaded from one SharedPreferences file,
 * plus three per-workspace preference files held in the WorkspaceSettings slots 0 to 2. init must
 * run before the static fields mean anything. Each setter writes its static field and commits the
 * same key at once, while the custom title, hidden apps and app version values are read straight
 * from storage. backupSettings writes the globals as one ';'-separated line to a crazy_pref file
 * on external storage, then the workspace backups, the app's files directory and the
 * crazyhomelite.db database. restoreSettings reads them back in the same order and ends by calling
 * init.
 */
package com.raldelio.apps.crazyhomelite.extras;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.raldelio.apps.crazyhomelite.Launcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Map;

public class Settings {
	
	/**
	 * Name of the shared preferences file for the global settings; each CRAZYPREF_ constant below
	 * is a key inside it.
	 */
	public static final String CRAZYHOME_PREFS = "crazyhomeprefs";
	private static final String CRAZYPREF_SINGLEWALLPAPER = "crazypref_singlewallpaper";
	private static final String CRAZYPREF_WORKSPACEINDEX = "crazypref_workspaceindex";
	private static final String CRAZYPREF_STATUSBARHIDDEN = "crazypref_statusbarhidden";
	/**
	 * Backs AutoRotate, which init reads but no setter in this class writes.
	 */
	private static final String CRAZYPREF_AUTOROTATE = "crazypref_screenrotation";
	private static final String CRAZYPREF_NUMBEROFDESKTOPS = "crazypref_numberofdesktops";
	private static final String CRAZYPREF_SHOWDOCKTRAYBG = "crazypref_showdocktraybg";
	/**
	 * The triple-tap, slide-down and dock tray style values are stored as strings and parsed to
	 * int by init, unlike the other numeric keys, which use putInt.
	 */
	private static final String CRAZYPREF_TRIPLETAPINDEX = "crazypref_tripletapindex";
	private static final String CRAZYPREF_SLIDEDOWNINDEX = "crazypref_slidedownindex";
	private static final String CRAZYPREF_SHOWQUICKSTART = "crazypref_showquickstart";	
	private static final String CRAZYPREF_SHOWQUICKDOCKLABELS = "crazypref_showquickdocklabels";	
	private static final String CRAZYPREF_DOCKTRAYSTYLE = "crazypref_docktraystyle";	
	private static final String CRAZYPREF_CUSTOMTITLE_TEXT = "crazypref_customtitle_text";	
	private static final String CRAZYPREF_CUSTOMTITLE_CNAME = "crazypref_customtitle_cname";	
	private static final String CRAZYPREF_HIDDENAPPS_CNAME = "crazypref_hiddenapps_cname";	
	private static final String CRAZYPREF_APPVERSION = "crazypref_appversion";
	private static final String CRAZYPREF_FORCECLOSECOUNT = "crazypref_forceclosecount";

	/**
	 * Prefix for the per-workspace preference files; the workspace number 0, 1 or 2 is appended,
	 * as copyWorkspaceSettings and clearWorkspaceSettings also do.
	 */
	public final static String WORKSPACE_PREFS_BASE = "workspaceprefs_";
	private final static String WORKSPACE_PREFS_1 = WORKSPACE_PREFS_BASE + "0";
	private final static String WORKSPACE_PREFS_2 = WORKSPACE_PREFS_BASE + "1";
	private final static String WORKSPACE_PREFS_3 = WORKSPACE_PREFS_BASE + "2";
	
	private final static boolean DEBUG = false;
	
	/**
	 * In-memory copies of the global preferences; they hold Java defaults until init runs, and the
	 * setters and restoreSettings refresh them.
	 */
	public static boolean SingleWallpaperEnabled;
	public static int WorkspaceIndex;
	public static boolean StatusBarHidden;
	public static boolean AutoRotate;
	public static int NumberOfDesktops;
	public static boolean ShowDockTrayBg;
	public static int TripleTapIndex;
	public static int SlideDownIndex;
	public static boolean ShowQuickstart;
	public static boolean ShowQuickDockLabels;
	public static int DockTrayStyle;
	public static int ForceCloseCount;
	/**
	 * One slot per workspace file; the length of 3 bounds every workspace index passed to the
	 * methods below, and the backup and restore loops assume exactly three.
	 */
	public static WorkspaceSettings WorkspaceSettings[] = { new WorkspaceSettings(0), new WorkspaceSettings(1), new WorkspaceSettings(2) };
	
	/**
	 * Replaces the destination workspace file with the source's entries. Clearing first means keys
	 * found only in the old destination do not survive. An index outside 0 to 2 throws when the
	 * slot array is indexed.
	 */
	static public void copyWorkspaceSettings(Context context, int from, int to){
		SharedPreferences fromPrefs = context.getSharedPreferences(WORKSPACE_PREFS_BASE + from, Context.MODE_PRIVATE);
		
		// Clear the destination prefs
		clearWorkspaceSettings(context, to);
		
		// Get the destination prefs
		SharedPreferences toPrefs = context.getSharedPreferences(WORKSPACE_PREFS_BASE + to, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = toPrefs.edit();
		
		// Create a map for all the prefs
		Map<String, ?> prefs = fromPrefs.getAll();

		// Iterate through all the prefs
		for (String key : prefs.keySet()) {
			// Only Boolean, Integer and String values are copied; Long, Float or string-set
			// entries in the source are dropped without notice.
			Object val = prefs.get(key);
			
			if(val instanceof Boolean){
				editor.putBoolean(key, (Boolean)val);
			}else if(val instanceof Integer){
				editor.putInt(key, (Integer)val);
			}else if(val instanceof String){
				editor.putString(key, (String)val);
			}
		}
		
		// Nothing reaches the destination file until this commit; the committed preferences are
		// then handed to that slot's init.
		editor.commit();
		
		// Re-init the destination pref
		WorkspaceSettings[to].init(toPrefs);
	}
	
	/**
	 * Empties one workspace preference file and re-inits its slot from the now empty preferences;
	 * for an index above 2, the file is cleared before the array access throws.
	 */
	static public void clearWorkspaceSettings(Context context, int workspace){
		SharedPreferences prefs = context.getSharedPreferences(WORKSPACE_PREFS_BASE + workspace, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
		
		// Re-init the pref
		WorkspaceSettings[workspace].init(prefs);
	}
	
	/**
	 * Loads every global field from the main file, using the defaults given here when a key is
	 * absent (three desktops, status bar hidden, tray background shown), then initialises the
	 * three workspace slots.
	 */
	static public void init(Context context){
		SharedPreferences prefs = context.getSharedPreferences(CRAZYHOME_PREFS, Context.MODE_PRIVATE);
	
		SingleWallpaperEnabled = prefs.getBoolean(CRAZYPREF_SINGLEWALLPAPER, false);
		WorkspaceIndex = prefs.getInt(CRAZYPREF_WORKSPACEINDEX, 0);
		StatusBarHidden = prefs.getBoolean(CRAZYPREF_STATUSBARHIDDEN, true);
		AutoRotate = prefs.getBoolean(CRAZYPREF_AUTOROTATE, false);
		NumberOfDesktops = prefs.getInt(CRAZYPREF_NUMBEROFDESKTOPS, 3);
		ShowDockTrayBg = prefs.getBoolean(CRAZYPREF_SHOWDOCKTRAYBG, true);
		// Integer.parseInt throws NumberFormatException if a stored value is not numeric; with no
		// stored value, the default "0" gives 0.
		TripleTapIndex = Integer.parseInt(prefs.getString(CRAZYPREF_TRIPLETAPINDEX, "0"));
		SlideDownIndex = Integer.parseInt(prefs.getString(CRAZYPREF_SLIDEDOWNINDEX, "0"));
		ShowQuickstart = prefs.getBoolean(CRAZYPREF_SHOWQUICKSTART, true);
		ShowQuickDockLabels = prefs.getBoolean(CRAZYPREF_SHOWQUICKDOCKLABELS, true);
		DockTrayStyle = Integer.parseInt(prefs.getString(CRAZYPREF_DOCKTRAYSTYLE, "0"));
		ForceCloseCount = prefs.getInt(CRAZYPREF_FORCECLOSECOUNT, 0);
		
		// Init the workspace specific prefs
		WorkspaceSettings[0].init(context.getSharedPreferences(WORKSPACE_PREFS_1, Context.MODE_PRIVATE));
		WorkspaceSettings[1].init(context.getSharedPreferences(WORKSPACE_PREFS_2, Context.MODE_PRIVATE));
		WorkspaceSettings[2].init(context.getSharedPreferences(WORKSPACE_PREFS_3, Context.MODE_PRIVATE));
	}
	
	/**
	 * Compares the cached flag with the committed one, so it is true only when the file changed
	 * without going through setSingleWallpaperEnabled, which updates both.
	 */
	static public boolean SingleWallpaperChanged(Context context){
		SharedPreferences prefs = context.getSharedPreferences(CRAZYHOME_PREFS, Context.MODE_PRIVATE);
		
		return SingleWallpaperEnabled != prefs.getBoolean(CRAZYPREF_SINGLEWALLPAPER, false);
	}
	
	/**
	 * Each setter updates the static field first and then commits the key synchronously through
	 * updateSetting.
	 */
	static public void setSingleWallpaperEnabled(Context context, boolean enabled){
		SingleWallpaperEnabled = enabled;
		updateSetting(context, CRAZYPREF_SINGLEWALLPAPER, enabled);
	}
	
	static public void setWorkspaceIndex(Context context, int index){
		WorkspaceIndex = index;
		updateSetting(context, CRAZYPREF_WORKSPACEINDEX, index);
	}
	
	static public void setStatusBarHidden(Context context, boolean hidden){
		StatusBarHidden = hidden;
		updateSetting(context, CRAZYPREF_STATUSBARHIDDEN, hidden);
	}
	
	static public void setNumberOfDesktops(Context context, int numberOfDesktops){
		NumberOfDesktops = numberOfDesktops;
		updateSetting(context, CRAZYPREF_NUMBEROFDESKTOPS, numberOfDesktops);
	}	
	
	static public void setShowQuickstart(Context context, boolean showQuickStart){
		ShowQuickstart = showQuickStart;
		updateSetting(context, CRAZYPREF_SHOWQUICKSTART, showQuickStart);
	}	
	
	/**
	 * These three values have no static field; they are written here and read back from storage by
	 * the matching getters.
	 */
	static public void setCustomTitleText(Context context, String text){
		updateSetting(context, CRAZYPREF_CUSTOMTITLE_TEXT, text);
	}
	
	static public void setCustomTitleCName(Context context, String cName){
		updateSetting(context, CRAZYPREF_CUSTOMTITLE_CNAME, cName);
	}

	static public void setHiddenAppsCName(Context context, String cName){
		updateSetting(context, CRAZYPREF_HIDDENAPPS_CNAME, cName);
	}
	
	static public void setForceCloseCount(Context context, int forceCloseCount){
		ForceCloseCount = forceCloseCount;
		updateSetting(context, CRAZYPREF_FORCECLOSECOUNT, forceCloseCount);
	}	
	
	/**
	 * Returns an empty string when the key has never been written.
	 */
	static public String getCustomTitleText(Context context){
		SharedPreferences prefs = context.getSharedPreferences(CRAZYHOME_PREFS, Context.MODE_PRIVATE);
		return prefs.getString(CRAZYPREF_CUSTOMTITLE_TEXT, "");
	}
	
	static public String getCustomTitleCName(Context context){
		SharedPreferences prefs = context.getSharedPreferences(CRAZYHOME_PREFS, Context.MODE_PRIVATE);
		return prefs.getString(CRAZYPREF_CUSTOMTITLE_CNAME, "");
	}
	
	static public String getHiddenAppsCName(Context context){
		SharedPreferences prefs = context.getSharedPreferences(CRAZYHOME_PREFS, Context.MODE_PRIVATE);
		return prefs.getString(CRAZYPREF_HIDDENAPPS_CNAME, "");
	}	
	
	static public void setAppVersion(Context context, int version){
		updateSetting(context, CRAZYPREF_APPVERSION, version);
	}	
	
	/**
	 * Returns 0 when no version has been stored.
	 */
	static public int getAppVersion(Context context){
		SharedPreferences prefs = context.getSharedPreferences(CRAZYHOME_PREFS, Context.MODE_PRIVATE);
		return prefs.getInt(CRAZYPREF_APPVERSION, 0);
	}
	
	/**
	 * The three overloads differ only in the put call; each opens the main file, writes one key
	 * and commits before returning.
	 */
	static private void updateSetting(Context context, String setting, boolean enabled){
		SharedPreferences prefs = context.getSharedPreferences(CRAZYHOME_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(setting, enabled);
		editor.commit();
	}
	
	static private void updateSetting(Context context, String setting, int value){
		SharedPreferences prefs = context.getSharedPreferences(CRAZYHOME_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(setting, value);
		editor.commit();
	}	
	
	static private void updateSetting(Context context, String setting, String value){
		SharedPreferences prefs = context.getSharedPreferences(CRAZYHOME_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(setting, value);
		editor.commit();
	}	

	private static void copyFile(File sourceFile, File destFile) throws IOException {
		
		// The source is opened before the try, so if opening the destination throws, the finally
		// block still closes it.
		FileChannel source = new FileInputStream(sourceFile).getChannel();
		FileChannel destination = null;
	
		try{
			destination = new FileOutputStream(destFile).getChannel();
	        // Copies from position 0 for source.size() bytes in one transferTo call;
	        // FileOutputStream has already truncated any existing destination.
	        source.transferTo(0, source.size(), destination);
		}finally{
			if (source != null) {
		        source.close();
		    }
		    if (destination != null) {
		        destination.close();
		    } 	
		}
	}
	
	/**
	 * Clears the main file and all three workspace files, but the static fields and
	 * WorkspaceSettings slots keep their values until init runs again.
	 */
	static public void wipeAllSettings(Context context){
		SharedPreferences prefs = context.getSharedPreferences(CRAZYHOME_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
		editor = context.getSharedPreferences(WORKSPACE_PREFS_1, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
		editor = context.getSharedPreferences(WORKSPACE_PREFS_2, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
		editor = context.getSharedPreferences(WORKSPACE_PREFS_3, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();		
	}
	
	/**
	 * Returns "OK" on success, or else a short message; the first failing stage stops the backup,
	 * except single icon files, which are logged and skipped.
	 */
	static public String backupSettings(Launcher launcher){

		File exportDir;
		File exportFilesDir;
		
		try{
			// Both directories sit under external storage; exportFilesDir receives copies of the
			// app's files directory.
			exportDir = new File(Environment.getExternalStorageDirectory(), "crazyhomelite");
		    if (!exportDir.exists()){
		    	exportDir.mkdirs();
		    }
		    exportFilesDir = new File(exportDir, "files");
		    if (!exportFilesDir.exists()){
		    	exportFilesDir.mkdirs();
		    }
		}catch(Exception ex){
			ex.printStackTrace();
			Log.d(Globals.class.getName(), "There was an issue creating the Crazy Home dir on the SD Card");
			return("Couldn't create backup directory");				
		}		

		try{
			// First write the main preferences
			StringBuffer preferences = new StringBuffer();
			// Fifteen fields in a fixed order that restoreSettings reads back by position;
			// booleans become 1 or 0, and DockTrayStyle ends the line with no trailing separator.
			preferences.append(SingleWallpaperEnabled ? "1;" : "0;");
			preferences.append(WorkspaceIndex + ";");
			preferences.append(StatusBarHidden ? "1;" : "0;");
			preferences.append(AutoRotate ? "1;" : "0;");
			preferences.append(NumberOfDesktops + ";");
			preferences.append(ShowDockTrayBg ? "1;" : "0;");
			preferences.append(TripleTapIndex + ";");
			preferences.append(SlideDownIndex + ";");
			preferences.append(getCustomTitleText(launcher) + ";");
			preferences.append(getCustomTitleCName(launcher) + ";");
			preferences.append(getHiddenAppsCName(launcher) + ";");
			preferences.append(getAppVersion(launcher) + ";");
			preferences.append(ShowQuickstart ? "1;" : "0;");
			preferences.append(ShowQuickDockLabels ? "1;" : "0;");
			preferences.append(DockTrayStyle);
		
			// The same location as exportDir/crazy_pref, rebuilt from the storage root; an
			// existing file is overwritten.
			FileOutputStream fOut = new FileOutputStream(Environment.getExternalStorageDirectory() + "/crazyhomelite/crazy_pref");				
			fOut.write(preferences.toString().getBytes());				
			fOut.flush();
			fOut.close();
			
		}catch(Exception ex){
			ex.printStackTrace();
			Log.d(Globals.class.getName(), "There was an issue writing Crazy Prefs to SD Card");
			return("Couldn't write prefs to SD card");
		}
		
		// Next backup the workspace preferences
		for(int i = 0; i < 3; i++){
			// Each slot's BackupSettings must return OK; the first slot that does not ends the
			// backup before icons and the database are copied.
			if(!WorkspaceSettings[i].BackupSettings(launcher).equals("OK")) return("Couldn't write workspace prefs to SD card");
		}		
		
		// Copy the icon files
		File saveFile;
		File savedFile;
		File dir = launcher.getFilesDir();
		// File.list returns null when the directory cannot be listed, in which case no files are
		// copied.
		String[] fileList = dir.list();

		if(fileList != null){
			for(int i=0, count=fileList.length; i<count; i++){
				try{
					saveFile = new File(dir, fileList[i]);
					savedFile = new File (exportFilesDir, saveFile.getName());
					savedFile.createNewFile();
					// createNewFile does nothing if the copy already exists; copyFile then
					// overwrites its contents.
					copyFile(saveFile, savedFile);					
				}catch(Exception ex){
					Log.d("Settings Backup", "Error saving "+dir+"/"+fileList[i]+"!");	
					ex.printStackTrace();
				}			
			}
		}
		
		try{
			// Now copy the DB file
	    	File crazyHomeDBFile = launcher.getDatabasePath("crazyhomelite.db");
	    	File savedCrazyHomeDBFile = new File(exportDir, crazyHomeDBFile.getName());
	    	savedCrazyHomeDBFile.createNewFile();
	    	copyFile(crazyHomeDBFile, savedCrazyHomeDBFile);
	    	
		}catch(Exception ex){
			ex.printStackTrace();
			Log.d(Globals.class.getName(), "There was an issue writing Crazy DB to SD Card");
			return("Couldn't backup icons");			
		}
		
		return "OK";
	}
	
	/**
	 * Restores in the same order as backupSettings, but a failing stage only records its message
	 * in result and the later stages still run, so the returned string names the last stage that
	 * failed.
	 */
	static public String restoreSettings(Launcher launcher){
		
		File exportDir = null;	
		File exportFilesDir = null;
		String result = "OK";
		
		try{
			// Locate the backup dirs
			exportDir = new File(Environment.getExternalStorageDirectory(), "crazyhomelite");
			exportFilesDir = new File(exportDir, "files");
		}catch(Exception ex){
			ex.printStackTrace();
			Log.d(Globals.class.getName(), "There was an issue creating the Crazy Home dir on the SD Card");	
		}		
		
		// Only the parent directory is checked; a missing crazy_pref or files directory is handled
		// by the later stages.
		if(exportDir == null || !exportDir.exists()) return "Cannot find backup data on SD card";
			
		try{
			
			FileInputStream fIn = new FileInputStream(Environment.getExternalStorageDirectory() + "/crazyhomelite/crazy_pref");		
			
			// The buffer is sized from available() and filled by a single read; an empty file
			// gives count 0 and is reported as a read failure.
			byte[] buffer = new byte[fIn.available()];
			int count = fIn.read(buffer);
			fIn.close();
			if(count > 0){
				String line = new String(buffer);					
				// String.split drops only trailing empty strings, and the last field is always a
				// number, so empty title or name fields keep their positions.
				String settings[] = line.split(";");
				
				// Get the main shared preferences ready for editing
				SharedPreferences prefs = launcher.getSharedPreferences(CRAZYHOME_PREFS, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				
				int index = 0;
				// Indices follow the backup order. For 0;1;1;0;3;1;0;0;;;;5;1;1;0 this stores
				// single wallpaper off, workspace index 1, status bar hidden, auto rotate off,
				// three desktops, tray background on, tap and slide indices 0, three empty
				// strings, version 5, quickstart and labels on, and dock style 0.
				editor.putBoolean(CRAZYPREF_SINGLEWALLPAPER, settings[index++].equals("1"));
				editor.putInt(CRAZYPREF_WORKSPACEINDEX, Integer.parseInt(settings[index++]));
				editor.putBoolean(CRAZYPREF_STATUSBARHIDDEN, settings[index++].equals("1"));
				editor.putBoolean(CRAZYPREF_AUTOROTATE, settings[index++].equals("1"));
				editor.putInt(CRAZYPREF_NUMBEROFDESKTOPS, Integer.parseInt(settings[index++]));
				editor.putBoolean(CRAZYPREF_SHOWDOCKTRAYBG, settings[index++].equals("1"));
				// Put back as strings because init reads these keys with getString and parses them
				// itself.
				editor.putString(CRAZYPREF_TRIPLETAPINDEX, settings[index++]);
				editor.putString(CRAZYPREF_SLIDEDOWNINDEX, settings[index++]);
				editor.putString(CRAZYPREF_CUSTOMTITLE_TEXT, settings[index++]);
				editor.putString(CRAZYPREF_CUSTOMTITLE_CNAME, settings[index++]);
				editor.putString(CRAZYPREF_HIDDENAPPS_CNAME, settings[index++]);
				editor.putInt(CRAZYPREF_APPVERSION, Integer.parseInt(settings[index++]));
				editor.putBoolean(CRAZYPREF_SHOWQUICKSTART, settings[index++].equals("1"));
				editor.putBoolean(CRAZYPREF_SHOWQUICKDOCKLABELS, settings[index++].equals("1"));
				editor.putString(CRAZYPREF_DOCKTRAYSTYLE, settings[index++]);
				
				// The main file changes only if every field parses; a bad number or too few fields
				// throws before this commit, and the catch leaves all main preferences as they
				// were.
				editor.commit();	
			}else{
				Log.d(Globals.class.getName(), "Error reading crazy prefs file");	
				result = "Couldn't read prefs from SD card";
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
			Log.d(Globals.class.getName(), "There was an issue loading Crazy Prefs from SD Card");	
			result = "Couldn't read prefs from SD card";
		}
			
		// Next restore the workspace preferences
		for(int i = 0; i < 3; i++){
			// Every slot is restored even if an earlier one fails.
			if(!WorkspaceSettings[i].RestoreSettings(launcher).equals("OK")) result = "Couldn't read workspace prefs from SD card";
		}
		
		// Restore icon files
		File saveFile;
		File restoredFile;
		// File.list returns null if the files directory is absent, which skips the icon restore.
		String fileList[] = exportFilesDir.list();
		
		if(fileList != null){
			
			for(int i = 0, count = fileList.length; i<count; i++){
				try{
					saveFile = new File(exportFilesDir, fileList[i]);
					restoredFile = new File(launcher.getFilesDir(), saveFile.getName());
					// Existing files with the same name are overwritten; files in the app
					// directory that are not in the backup stay in place.
					restoredFile.createNewFile();
					copyFile(saveFile, restoredFile);
				}catch(Exception ex){
					Log.d("Settings Backup", "Error restoring "+exportFilesDir+fileList[i]+"!");	
					ex.printStackTrace();
				}
			}
		}
		
        // Restore the crazyhomelite DB file
        FileInputStream src = null;
        FileOutputStream dst = null;
        try{        	
            File currentDB = launcher.getDatabasePath("crazyhomelite.db");
			// The backup is opened first, so a missing one leaves the live database as it is.
			src = new FileInputStream(new File(exportDir, "crazyhomelite.db"));
            // The live database is replaced, not merged: it is deleted, recreated empty, then
            // filled in 1024-byte chunks until read returns no more bytes.
            currentDB.delete();
            currentDB.createNewFile();
            
			dst = new FileOutputStream(currentDB);			
			byte buf[]=new byte[1024];
			int len;
			while((len=src.read(buf))>0){
				dst.write(buf, 0, len);
			}
			dst.flush();
			dst.close();
			src.close();
			
        }catch(Exception ex){
        	ex.printStackTrace();
        	Log.d(Globals.class.getName(), "There was an issue reading Crazy DB from the SD Card");        	
        	result = "Couldn't restore the database from SD card";
        	// Closes whichever streams were opened before the failure; an error while closing is
        	// only printed.
        	try{
        		if(dst != null) dst.close();
        		if(src != null) src.close();
        	}catch(IOException e){
        		e.printStackTrace();
        	}
        }

		// Reloads the static fields and all three workspace slots from the restored preferences,
		// whatever the earlier stages returned.
		init(launcher);
		
		return result;
	}
}
