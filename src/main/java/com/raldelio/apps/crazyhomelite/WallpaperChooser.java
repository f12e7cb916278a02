/*
 * Lets the user pick a wallpaper from a theme package's drawables, preview it, and install it as
 * the system wallpaper. onCreate takes the theme from intent extras or from the current workspace
 * layer's settings, and findWallpapers fills mImages with drawable ids. ImageAdapter decodes those
 * ids as gallery thumbnails, and onItemSelected decodes the selected one as the large preview. The
 * set button calls selectWallpaper, which saves the choice in per-layer preferences and returns
 * the id to the caller. The choose button opens a dialog of installed themes, and picking one
 * replaces themeRes, themeName and themeType, reruns findWallpapers and refreshes the gallery.
 */
package com.raldelio.apps.crazyhomelite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.raldelio.apps.crazyhomelite.extras.Settings;
import com.raldelio.apps.crazyhomelite.extras.ThemeChooser;
import com.raldelio.apps.crazyhomelite.extras.ThemesListAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class WallpaperChooser extends Activity implements AdapterView.OnItemSelectedListener,
        View.OnClickListener {
	
    /**
     * Id passed to showDialog; onCreateDialog ignores its id and always builds the theme list.
     */
    private static final int DIALOG_THEMES_LIST = 52;
	
    private ImageView mImageView;

    /**
     * Stops repeated taps on set from installing the wallpaper more than once; onResume clears it.
     */
    private boolean mIsWallpaperSet;

    /**
     * The preview bitmap now on screen, kept so it can be recycled once the next preview replaces
     * it.
     */
    private Bitmap mBitmap;

    private Gallery mGallery;

    private BitmapFactory.Options mOptions;
    private BitmapFactory.Options mSmallOptions;

    /**
     * Drawable ids in the current theme package, in gallery order, so gallery position N reads
     * index N.
     */
    private ArrayList<Integer> mImages = new ArrayList<Integer>();

    private Button set;
    
    private Button choose;

	/**
	 * Stays null if the package lookup in onCreate fails, and then findWallpapers leaves mImages
	 * untouched.
	 */
	private Resources themeRes;

	private String themeName;

	/**
	 * -1 when the launcher's own resources are used; otherwise a ThemeChooser type constant, saved
	 * with the chosen wallpaper.
	 */
	private int themeType;

	private int mLayerIndex;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        SharedPreferences prefs;
        prefs = getSharedPreferences(Settings.CRAZYHOME_PREFS,
    			MODE_PRIVATE);
        
        // The default is true, so the activity runs full screen unless the preference was
        // explicitly stored as false.
        if(prefs.getBoolean("crazypref_statusbarhidden", true)){
        	getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        
        // Theme preferences are kept per workspace layer, so this index selects the desktop whose
        // theme is read here and whose "crazythemepref_N" file is written in selectWallpaper.
        mLayerIndex = prefs.getInt("crazypref_workspaceindex", 0);
        
		// ThemeChooser passes its theme as extras; the system's picker passes none.
		Settings.init(this);
		themeName = getIntent().hasExtra("packageName") ? getIntent().getStringExtra("packageName") : Settings.WorkspaceSettings[mLayerIndex].ThemePackageName;
		// When the intent carries no "themeType" extra, the current layer's stored type is used.
		themeType = getIntent().getIntExtra("themeType", Settings.WorkspaceSettings[mLayerIndex].ThemeType);
		
		// "default" and "stock" stand for the launcher's own resources, and type -1 marks that case.
		if(themeName.equals("default") || themeName.equals("stock")){
       	   	themeRes =  getResources();
       		themeName = getPackageName();
       		themeType = -1;
       	}else{
       		try {
				themeRes = getPackageManager().getResourcesForApplication(themeName);
			} catch (PackageManager.NameNotFoundException e) {
				Log.d(getClass().getName(), "Error getting theme resources");
				e.printStackTrace();
			}
       	}
		// Runs before the adapter is attached, so the gallery's first layout already counts the
		// found ids.
		findWallpapers();
        setContentView(R.layout.wallpaper_chooser);

        // Decode the preview at half size
        mOptions = new BitmapFactory.Options();
        mOptions.inDither = true;
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        mOptions.inSampleSize = 2;
        
        mSmallOptions = new BitmapFactory.Options();
        mSmallOptions.inDither = true;
        mSmallOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // Thumbnails are decoded at one eighth of each side; for example, a 480x800 drawable
        // becomes 60x100.
        mSmallOptions.inSampleSize = 8;

        mGallery = (Gallery) findViewById(R.id.gallery);
        mGallery.setAdapter(new ImageAdapter(this));
        mGallery.setOnItemSelectedListener(this);
        // With this off, the full-size preview decode in onItemSelected runs once the fling
        // settles, not for every item passed.
        mGallery.setCallbackDuringFling(false);

        set = (Button) findViewById(R.id.set);
        set.setOnClickListener(this);
        
        choose = (Button) findViewById(R.id.choose);
        choose.setOnClickListener(this);
        
        mImageView = (ImageView) findViewById(R.id.wallpaper);
    }

	/**
	 * For OpenHome themes, a "newwallpaper" drawable, if present, is the only entry. Otherwise the
	 * scan adds "wallpaper", then "wallpaper2", "wallpaper3" and so on, stopping at the first
	 * missing name. A theme with wallpaper, wallpaper2 and wallpaper4 therefore yields two
	 * entries. With themeRes null nothing runs and the previous list stays.
	 */
	private void findWallpapers() {
		if(themeRes != null){			
			mImages.clear();
			
			if(themeType == ThemeChooser.THEMETYPE_OPENHOME){
				int wallpaperID = themeRes.getIdentifier("newwallpaper",
    					"drawable", themeName);
    			
    	    	if(wallpaperID != 0){
    	    		mImages.add(wallpaperID);
    	    		return;
    	    	}
			}
			
			int wallpaperID = themeRes.getIdentifier("wallpaper",
					"drawable", themeName);
			
	    	if(wallpaperID != 0){
	    		mImages.add(wallpaperID);
	    	}
	    	
	    	// Numbering starts at 2 because the unnumbered "wallpaper" counts as the first.
	    	int count = 2;
	    	while((wallpaperID = themeRes.getIdentifier("wallpaper" + count,
					"drawable", themeName)) != 0){
	    		mImages.add(wallpaperID);
	    		count++;
	    	}
	    	
	
	    	// An empty list leaves the gallery empty, and the toast is the only sign of it.
	    	if(mImages.size() == 0){
	    		Toast.makeText(this, "Theme does not have wallpapers or is not compatible with Crazy Home", Toast.LENGTH_LONG).show();
	    		return;
	    	}
		}
		
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this activity allows set to work again.
        mIsWallpaperSet = false;
    }

    /**
     * Decodes the selected drawable at half size for the large view.
     */
    public void onItemSelected(AdapterView parent, View v, int position, long id) {
        ImageView view = mImageView;

        Bitmap b = BitmapFactory.decodeResource(themeRes,
                mImages.get(position), mOptions);

        view.setImageBitmap(b);

        // The old bitmap is recycled only after the view has been given the new one, so the view
        // never shows a recycled bitmap.
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        mBitmap = b;
    }

    /**
     * Streams the raw drawable to the system wallpaper, then records package, type and position in
     * "crazythemepref_<layer>" and returns the id with RESULT_OK. On IOException it only logs and
     * the activity stays open, with mIsWallpaperSet still true until the next resume.
     */
    private void selectWallpaper(int position) {
        if (!mIsWallpaperSet) {
            mIsWallpaperSet = true;
            try {
                InputStream stream = themeRes.openRawResource(mImages.get(position));
                Workspace.mJustSetCrazyWallpaper = true;
                try {
                    setWallpaper(stream);
                } finally {
                    // The finally block closes the stream even when setWallpaper throws.
                    stream.close();
                }
                
                SharedPreferences prefs = getSharedPreferences("crazythemepref_" + mLayerIndex, MODE_PRIVATE);
    			SharedPreferences.Editor editor = prefs.edit();
    			
    			
    			
    			// Just in case for clean up
    			if(prefs.getString("crazythemepref_wallpaper_packagename",
    			"none").equals("load_file"))
    				deleteFile("wallpaper_" + mLayerIndex);
    			
    			editor.putString("crazythemepref_wallpaper_packagename", themeName);
    			editor.putInt("crazythemepref_wallpaper_packagetype", themeType);
    			// Saved as a 1-based index, so gallery position 0 is stored as 1.
    			editor.putInt("crazythemepref_wallpaper_index", position + 1);
    			editor.commit();
                
                // The cast unboxes the Integer so the extra is stored as an int.
                setResult(RESULT_OK, new Intent().putExtra("wallpaperId", (int) mImages.get(position)));
                finish();
            } catch (IOException e) {
                Log.e("Crazy Home", "Failed to set wallpaper: " + e);
            }
        }
    }

    public void onNothingSelected(AdapterView parent) {
    }

    private class ImageAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        ImageAdapter(WallpaperChooser context) {
            mLayoutInflater = context.getLayoutInflater();
        }

        /**
         * The count is read live from mImages, which is why notifyDataSetChanged after
         * findWallpapers shows the new theme's list.
         */
        public int getCount() {
            return mImages.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the recycled view when there is one, but decodes a fresh eighth-size thumbnail on
         * every call.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image;

            if (convertView == null) {
                image = (ImageView) mLayoutInflater.inflate(R.layout.wallpaper_item, parent, false);
            } else {
                image = (ImageView) convertView;
            }
            
            Bitmap b = BitmapFactory.decodeResource(themeRes,
                    mImages.get(position), mSmallOptions);

            image.setImageBitmap(b);

            return image;
        }
    }

	/**
	 * Only the set button is tested; any other clicked view opens the theme dialog. A position of
	 * -1, as with an empty gallery, sets nothing.
	 */
	public void onClick(View v) {
		if (v == set) {
            int pos = mGallery.getSelectedItemPosition();
            if (pos > -1) {
            	selectWallpaper(pos);
            }
        }else{
			showDialog(DIALOG_THEMES_LIST);	
		}
	}

    
	@Override
	protected Dialog onCreateDialog(int id) {
		// A managed dialog is created once and then cached by the Activity, so the theme list is
		// loaded only on the first showDialog.
		return new ThemesList().createDialog();
	}
	
	/**
	 * Builds the installed-themes dialog and maps the tapped row to new theme resources. A cancel
	 * or a tap dismisses the dialog through cleanup.
	 */
	private class ThemesList implements DialogInterface.OnClickListener,
			DialogInterface.OnCancelListener {

		private ThemesListAdapter mAdapter;

		Dialog createDialog() {
			mAdapter = new ThemesListAdapter(WallpaperChooser.this, ThemesListAdapter.THEME_TYPE_WORKSPACE_NOSTOCK);
			mAdapter.loadThemes(getResources(), getPackageManager());
			
			AlertDialog.Builder builder = new AlertDialog.Builder(
					WallpaperChooser.this);
			
			builder.setTitle("Installed Themes");

			builder.setAdapter(mAdapter, this);
			builder.setInverseBackgroundForced(true);

			AlertDialog dialog = builder.create();
			dialog.setOnCancelListener(this);
			return dialog;
		}

		public void onCancel(DialogInterface dialog) {
			cleanup();
		}

		private void cleanup() {
			// Using dismissDialog instead of dismiss keeps this managed dialog in the Activity's
			// cache for the next showDialog.
			dismissDialog(DIALOG_THEMES_LIST);
		}

		public void onClick(DialogInterface dialog, int which) {
			cleanup();
			
			// Row 0 stands for the launcher's own resources.
			if (which == 0) {
				themeRes = getResources();
				themeName = getPackageName();
				themeType = -1;
	       	} else {
	       		
	       	    // Any other row takes its package from the adapter's list at the same index.
	       	    String packageName = mAdapter.getThemeResInfoList().get(which).activityInfo.packageName;
	       		
	       		// A theme that is gone leaves the wallpapers shown as they were.
	       		try {
					themeRes = getPackageManager().getResourcesForApplication(packageName);
				} catch (PackageManager.NameNotFoundException e) {
					Log.d(getClass().getName(), "Error getting theme resources");
					e.printStackTrace();
					return;
				}
	       		themeName = packageName;
	       		
	       		// The type comes from the band the row falls in, using bounds from the adapter.
	       		// For example, if the last ahome index is 3 and the last openhome index is 6, row
	       		// 4 gets THEMETYPE_OPENHOME. Rows at or past the last crazyhome index get -1.
	       		if(which < mAdapter.getLastAhomeIndex()){
	       			themeType = ThemeChooser.THEMETYPE_AHOME;
				}else if(which < mAdapter.getLastOpenhomeIndex()){
					themeType = ThemeChooser.THEMETYPE_OPENHOME;
				}else if(which < mAdapter.getLastCrazyhomeIndex()){
					themeType = ThemeChooser.THEMETYPE_CRAZYHOME;
				}else{
					themeType = -1;
				}
	       	}
			
			// Reloads the ids for the new theme, then tells the gallery to redraw from them.
			findWallpapers();
			((BaseAdapter)mGallery.getAdapter()).notifyDataSetChanged();
			mGallery.invalidate();
		}
	}
}
