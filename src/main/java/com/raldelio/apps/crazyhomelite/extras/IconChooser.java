/*
 * Shows a grid of icons taken from a theme or icon pack and returns the chosen icon's drawable
 * name and package to the caller. onCreate first launches ThemeChooser to pick the source.
 * onActivityResult then sets packageName, empties the shared image list and runs one of three
 * loaders according to the theme type. Each loader adds IconItem entries to the adapter and
 * rebuilds iconNames in the same order, so that onItemClick can map a grid position to a name.
 * Closing plays a zoom-out animation, and its end listener finishes the activity.
 */
package com.raldelio.apps.crazyhomelite.extras;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.raldelio.apps.crazyhomelite.R;

import java.util.ArrayList;
import java.util.List;

public class IconChooser extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Backing list shared with mImagesAdapter; clearing it here removes the grid's items.
	 */
	private ArrayList<IconItem> mAllImagesList = new ArrayList<IconItem>();
	private ImagesAdapter mImagesAdapter;
	private GridView mIconsGrid;
	/**
	 * Drawable names, index-aligned with the adapter's items; each loader replaces this array
	 * after filling the grid.
	 */
	private String[] iconNames;
	/**
	 * Package whose resources hold the icons, or this app's own package when the picker returned
	 * "default".
	 */
	private String packageName;

	private static final int REQUEST_OTHER_ICONS = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.icon_chooser);

		mImagesAdapter = new ImagesAdapter(IconChooser.this, mAllImagesList);

		mIconsGrid = (GridView) findViewById(R.id.icons_grid);
		mIconsGrid.setAdapter(mImagesAdapter);
		mIconsGrid.setOnItemClickListener(this);
		
		// Opens the source picker straight away, so the grid stays empty until a theme result
		// arrives.
		onOtherIconsClick(null);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent retData = new Intent();
		// Relies on iconNames being in the same order as the adapter items added by the last
		// loader.
		retData.putExtra("iconName", iconNames[position]);
		retData.putExtra("packageName", packageName);
		setResult(RESULT_OK, retData);
		onClose();
	}
	
	public void onOtherIconsClick(View view) {
		Intent opts = new Intent(IconChooser.this, ThemeChooser.class);
		opts.putExtra("otherIcons", true);
		startActivityForResult(opts, REQUEST_OTHER_ICONS);
	}
	
	public void onCancelClick(View view) {
		onClose();
	}

	/**
	 * Looks up every name from the theme's name table and keeps only the names whose drawable can
	 * be decoded. The array is then shrunk to those names, in adapter order.
	 */
	private void loadImages() {
		ArrayList<String> addedNames = new ArrayList<String>();
		PackageManager pManager = getPackageManager();
		Resources res = null;

		// "default" selects this app's own resources. A missing package leaves res null, so
		// nothing is added and iconNames is left unchanged.
		if (packageName.equals("default")) {
			res = getResources();
		} else {
			try {
				res = pManager.getResourcesForApplication(packageName);
			} catch (PackageManager.NameNotFoundException e) {
				Log.d(getClass().getName(), "Cannot get resources...");
				e.printStackTrace();
			}
		}

		if (res != null) {
			int N = iconNames.length;

			for (int i = 0; i < N; i++) {
				String iconName = iconNames[i];

				// Empty entries in the name table are skipped rather than looked up.
				if (!iconName.equals("")) {
					int iconId = res.getIdentifier(iconName, "drawable", packageName);

					// getIdentifier returns 0 when the pack has no drawable of that name.
					if (iconId != 0) {
						try {
							Bitmap bitmap = BitmapFactory.decodeResource(res, iconId);

							// decodeResource gives null for XML drawables, so the drawable is
							// parsed as a state list and the bitmap of its current state is used;
							// any other drawable type throws a ClassCastException, which the catch
							// below logs.
							if (bitmap == null) {
								XmlResourceParser xParser = res.getXml(iconId);
								Drawable theDrawable = Drawable.createFromXml(
										res, xParser);
								xParser.close();
								StateListDrawable mStateListDrawable = (StateListDrawable) theDrawable;
								BitmapDrawable mBitmapDrawable = (BitmapDrawable) mStateListDrawable
										.getCurrent();
								bitmap = mBitmapDrawable.getBitmap();
							}

							if (bitmap != null) {
								addedNames.add(iconName);
								mImagesAdapter
										.add(new IconItem(res, iconId));
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.d(getClass().getName(), "Issue loading info for icon " + iconName);
						}
					}
				}
			}

			int count = addedNames.size();
			iconNames = new String[count];
			
			for (int i = 0; i < count; i++) {
				iconNames[i] = addedNames.get(i);
			}
		}
	}

	/**
	 * Probes icon_1, icon_2, … until a lookup fails or an icon throws. iconNames becomes icon_1
	 * through icon_i, where i is the last index probed.
	 */
	private void loadIconPackV1Images() {
		PackageManager pManager = getPackageManager();
		Resources res = null;

		try {
			res = pManager.getResourcesForApplication(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(getClass().getName(), "Cannot get resources...");
			e.printStackTrace();
		}

		if (res != null) {
			int iconId = -1;
			int i = 0;

			// Example: if icon_1 to icon_3 exist, the lookup of icon_4 returns 0, the loop ends
			// with i = 4, and iconNames holds icon_1 to icon_4.
			do {
				i++;
				String iconName = "icon_" + i;
				iconId = res.getIdentifier(iconName, "drawable", packageName);

				if (iconId > 0) {
					try {
						Bitmap bitmap = BitmapFactory.decodeResource(res, iconId);

						if (bitmap == null) {
							XmlResourceParser xParser = res.getXml(iconId);
							Drawable theDrawable = Drawable.createFromXml(
									res, xParser);
							xParser.close();
							StateListDrawable mStateListDrawable = (StateListDrawable) theDrawable;
							BitmapDrawable mBitmapDrawable = (BitmapDrawable) mStateListDrawable
									.getCurrent();
							bitmap = mBitmapDrawable.getBitmap();
						}

						if (bitmap != null) {
							mImagesAdapter
									.add(new IconItem(res, iconId));
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.d(getClass().getName(), "Issue loading info for icon " + iconName);
						// An error stops the scan at this index instead of moving on to the next
						// number.
						break;
					}
				}
			} while (iconId > 0);

			iconNames = new String[i];
			for (int j = 0; j < i; j++) {
				iconNames[j] = "icon_" + (j + 1);
			}
		}
	}

	/**
	 * Collects icons in three passes: drawables named after installed launcher activities, then
	 * the names in Constants.adwIconNames, then numbered icons from icon_0 up.
	 */
	private void loadIconPackV2Images() {
		ArrayList<String> addedNames = new ArrayList<String>();
		PackageManager pManager = getPackageManager();
		Resources res = null;

		try {
			res = pManager.getResourcesForApplication(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(getClass().getName(), "Cannot get resources...");
			e.printStackTrace();
		}

		if (res != null) {
			// Take care of the installed apps
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<ResolveInfo> apps = pManager.queryIntentActivities(mainIntent, 0);
			
			int N = apps.size();
			
			for (int i = 0; i < N; i++){
				ActivityInfo aInfo = apps.get(i).activityInfo;
				// Class names become resource names, e.g. "com.example.Main" becomes
				// "com_example_main".
				String name = aInfo.name.toLowerCase().replace(".", "_");
							
				int iconId = res.getIdentifier(name, "drawable", packageName);
				
				if (iconId != 0) {
					try {
						Bitmap bitmap = BitmapFactory.decodeResource(res, iconId);
						
						if (bitmap == null) {
							XmlResourceParser xParser = res.getXml(iconId);
							Drawable theDrawable = Drawable.createFromXml(
									res, xParser);
							xParser.close();
							StateListDrawable mStateListDrawable = (StateListDrawable) theDrawable;
							BitmapDrawable mBitmapDrawable = (BitmapDrawable) mStateListDrawable
									.getCurrent();
							bitmap = mBitmapDrawable.getBitmap();
						}
						
						if (bitmap != null) {
							addedNames.add(name);
							mImagesAdapter.add(new IconItem(res, iconId));
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.d(getClass().getName(), "Issue loading info for icon " + name);
					}
				}
			}
			
			String[] names = Constants.adwIconNames;
			N = names.length;
			
			for (int i = 0; i < N; i++) {
				String iconName = names[i];
				int iconId = res.getIdentifier(iconName, "drawable", packageName);

				if (iconId != 0) {
					try {
						Bitmap bitmap = BitmapFactory.decodeResource(res,
								iconId);

						if (bitmap == null) {
							XmlResourceParser xParser = res.getXml(iconId);
							Drawable theDrawable = Drawable.createFromXml(res,
									xParser);
							xParser.close();
							StateListDrawable mStateListDrawable = (StateListDrawable) theDrawable;
							BitmapDrawable mBitmapDrawable = (BitmapDrawable) mStateListDrawable
									.getCurrent();
							bitmap = mBitmapDrawable.getBitmap();
						}

						if (bitmap != null) {
							// A name already added in the launcher-activity pass is not added a
							// second time.
							if (!addedNames.contains(iconName)) {
								addedNames.add(iconName);
								mImagesAdapter.add(new IconItem(res, iconId));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.d(getClass().getName(), "Issue loading info for icon " + iconName);
					}
				}
			}
			
			int iconId = -1;
			// Starts at -1 so that the first pre-increment probes icon_0.
			int i = -1;

			// Numbered icons start at icon_0
			do {
				i++;
				String iconName = "icon_" + i;
				iconId = res.getIdentifier(iconName, "drawable", packageName);

				if (iconId > 0) {
					try {
						Bitmap bitmap = BitmapFactory.decodeResource(res,
								iconId);

						if (bitmap == null) {
							XmlResourceParser xParser = res.getXml(iconId);
							Drawable theDrawable = Drawable.createFromXml(res,
									xParser);
							xParser.close();
							StateListDrawable mStateListDrawable = (StateListDrawable) theDrawable;
							BitmapDrawable mBitmapDrawable = (BitmapDrawable) mStateListDrawable
									.getCurrent();
							bitmap = mBitmapDrawable.getBitmap();
						}

						if (bitmap != null) {
							mImagesAdapter.add(new IconItem(res, iconId));
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.d(getClass().getName(), "Issue loading info for icon " + iconName);
						break;
					}
				}
			} while (iconId > 0);
			
			int count = addedNames.size();
			// After the loop, i equals the number of numbered icons found; with 2 named icons and
			// icon_0 to icon_2 present, i = 3 and the array is {name0, name1, icon_0, icon_1,
			// icon_2}.
			iconNames = new String[count + i];
			for (int j = 0; j < (count + i); j++) {
				if (j < count) {
					iconNames[j] = addedNames.get(j);
				} else {
					// Numbered names restart at 0 after the count collected names, matching the
					// icon_0 start of the scan.
					iconNames[j] = "icon_" + (j - count);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_OTHER_ICONS) {
			if ((resultCode == RESULT_OK) && (data != null)) {
				Bundle resData = data.getExtras();
				
				if (resData != null) {
					int themeType = resData.getInt("themeType");
					
					// getString returns null if the extra is absent, which would throw here.
					if (resData.getString("packageName").equals("default")) {
						packageName = getPackageName();
					} else {
						packageName = resData.getString("packageName");
					}
					
					// Empties the grid before the loader refills it for the newly chosen source.
					mAllImagesList.clear();
										
					if (themeType == ThemeChooser.THEMETYPE_ICONPACK_V1) {
						loadIconPackV1Images();
					} else if ((themeType == ThemeChooser.THEMETYPE_ICONPACK_V2) || (themeType == ThemeChooser.THEMETYPE_ADW)) {
						loadIconPackV2Images();
					} else {
						iconNames = Constants.getIconNames(themeType);
						loadImages();
					}
				}
			}
		}
			
		// Runs for every result, including a cancelled picker, so the chooser becomes visible and
		// zooms in after a 200 ms delay.
		View mainLayout = findViewById(R.id.main_layout);
		if (mainLayout.getVisibility() != View.VISIBLE) {
			mainLayout.setVisibility(View.VISIBLE);
			
			Animation a = AnimationUtils.loadAnimation(this, R.anim.zoom_enter);
			a.setStartOffset(200);
			mainLayout.startAnimation(a);
		}
	}

	/**
	 * Finishing is delayed until the zoom-out ends, so the exit animation can play completely.
	 */
	private Animation.AnimationListener zoomOut_Listener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			IconChooser.this.finish();
		}
	};

	/**
	 * Every exit path (pick, cancel, back key) goes through here. Any result must therefore be set
	 * before this is called.
	 */
	private void onClose() {
		Animation a = AnimationUtils.loadAnimation(this, R.anim.zoom_exit);
		a.setAnimationListener(zoomOut_Listener);
		findViewById(R.id.main_layout).startAnimation(a);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so that it plays the exit animation instead of finishing at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClose();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Keeps the resources and id rather than a bitmap, so each icon is decoded again whenever its
	 * view is bound.
	 */
	class IconItem {
		public Resources res;
		public int iconId;

		public IconItem(Resources r, int i) {
			res = r;
			iconId = i;
		}
	}

	class ImagesAdapter extends ArrayAdapter<IconItem> {
		private final LayoutInflater mInflater;

		public ImagesAdapter(Context context, ArrayList<IconItem> images) {
			super(context, 0, images);

			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			IconItem item = getItem(position);
			// Uses the same decode steps as the loaders: bitmap first, then the current state of
			// an XML state-list drawable.
			Bitmap bitmap = BitmapFactory.decodeResource(item.res, item.iconId);

			if (bitmap == null) {
				try {
					XmlResourceParser xParser = item.res.getXml(item.iconId);
					Drawable theDrawable = Drawable.createFromXml(item.res,
							xParser);
					xParser.close();
					StateListDrawable mStateListDrawable = (StateListDrawable) theDrawable;
					BitmapDrawable mBitmapDrawable = (BitmapDrawable) mStateListDrawable
							.getCurrent();
					bitmap = mBitmapDrawable.getBitmap();
				} catch (Exception e) {
					Log.d("ICON CHOOSER", "issue decoding an icon");
					e.printStackTrace();
				}
			}

			// Falls back to the app's generic launcher icon when both decode attempts fail.
			if (bitmap == null) {
				bitmap = BitmapFactory
						.decodeResource(
								IconChooser.this.getResources(),
								R.drawable.ic_launcher_application);
			}

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.icon_chooser_icon,
						container, false);
			}

			ImageView imageView = (ImageView) convertView;
			// Clearing the density draws the bitmap at its pixel size, so icons from packs with
			// different densities are not rescaled.
			bitmap.setDensity(Bitmap.DENSITY_NONE);
			imageView.setImageBitmap(bitmap);

			return convertView;
		}
	}
}
