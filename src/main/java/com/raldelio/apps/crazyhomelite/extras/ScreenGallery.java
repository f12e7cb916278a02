/*
 * Shows small previews of each workspace's screens in up to three stacked Gallery rows, one per
 * desk, and reports which screen the user taps. showScreens builds one bitmap per screen by
 * drawing the screen's drawing cache at quarter scale. It draws it either over a slice of that
 * desk's wallpaper, loaded from a private file, a theme package or the app's own drawables, or
 * over a fixed color, and hands the arrays to ImageAdapter instances. A tap hides the rows,
 * recycling their bitmaps through ImageAdapter.cleanup, and then passes the desk and screen number
 * to ScreenGalleryListener. showScreens relies on onFinishInflate having already found the three
 * galleries.
 */
package com.raldelio.apps.crazyhomelite.extras;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raldelio.apps.crazyhomelite.Launcher;
import com.raldelio.apps.crazyhomelite.R;
import com.raldelio.apps.crazyhomelite.Workspace;

import java.io.FileInputStream;
import java.util.ArrayList;

public class ScreenGallery extends RelativeLayout implements View.OnClickListener {
	/**
	 * Receives the tapped desk, counted from 0 in the order of the layers passed to showScreens,
	 * and the screen's position within that desk.
	 */
	public interface ScreenGalleryListener {
		public void OnScreenChoose(int deskNum, int screenNum);
	}

	/**
	 * Set through setScreenGalleryListener; when it is null, taps still hide the previews but
	 * report nothing.
	 */
	private ScreenGalleryListener listener;

	private Gallery gallery_1;

	private Gallery gallery_2;

	private Gallery gallery_3;

	/**
	 * Thumbnail size in pixels, a quarter of the current desk's first screen; set by showScreens
	 * before any previews are built and read by getScreens and getFasterScreens.
	 */
	private int viewWidth;

	private int viewHeight;

	/**
	 * Number of layers from the last showScreens call; the click listeners use it to turn a
	 * gallery row into a desk number.
	 */
	private int numDesks;

	public ScreenGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScreenGalleryListener(ScreenGalleryListener l) {
		listener = l;
	}

	/**
	 * Resolves the three rows once inflation is done; the other methods use these fields without
	 * checking them for null.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		gallery_1 = (Gallery) findViewById(R.id.gallery_1);
		gallery_2 = (Gallery) findViewById(R.id.gallery_2);
		gallery_3 = (Gallery) findViewById(R.id.gallery_3);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public void onClick(View v) {
		// nothing done here.
	}

	/**
	 * Loads the wallpaper for desk workIndex from that desk's own preferences file. It uses a
	 * saved file when the package name is "load_file", a drawable of the named theme package for
	 * any other non-default name, and the app's own numbered drawable when neither applies or
	 * loading fails. Decoding uses inSampleSize 4, so each side comes out at a quarter, e.g.
	 * 960x800 gives 240x200.
	 */
	private Bitmap getWallpaper(int workIndex) {

		Context c = getContext();

		SharedPreferences prefs = c.getSharedPreferences("crazythemepref_" + workIndex, Context.MODE_PRIVATE);
		String wall_pName = prefs.getString("crazythemepref_wallpaper_packagename", "default");
		int wall_pType = prefs.getInt("crazythemepref_wallpaper_packagetype", -1);
		// The stored index defaults to workIndex + 1, so desk 0 asks for wallpaper 1.
		String wallIndex = "" + prefs.getInt("crazythemepref_wallpaper_index", workIndex + 1);
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		int wallpaperResource = 0;
		Resources res = getResources();

		if (wall_pName.equals("load_file")) {
			try {
				FileInputStream in = c.openFileInput("wallpaper_" + workIndex);
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				// A null decode or a thrown exception falls through to the app's own wallpaper
				// below.
				if (bitmap != null) return resizeIfNeccessary(bitmap);
			} catch (Exception ex) {
				Log.d(getClass().getName(), "Error loading wallpaper from file!");
			}
		} else if (!wall_pName.equals("default")) {
			PackageManager packageManager = c.getPackageManager();
			Resources wallRes;
			try {
				wallRes = packageManager.getResourcesForApplication(wall_pName);
				// Indices 0 and 1 both map to the unsuffixed name, so index 1 looks up "wallpaper"
				// and index 3 looks up "wallpaper3".
				if (Integer.parseInt(wallIndex) < 2)
					wallIndex = "";

				// OpenHome themes try "newwallpaper" first and fall through to the numbered
				// wallpaper when it is absent.
				if (wall_pType == ThemeChooser.THEMETYPE_OPENHOME) {
					wallpaperResource = wallRes.getIdentifier("newwallpaper", "drawable", wall_pName);
					if (wallpaperResource != 0) {
						bitmap = BitmapFactory.decodeResource(wallRes, wallpaperResource, options);
						bitmap = resizeIfNeccessary(bitmap);
						return bitmap;
					}
				}

				wallpaperResource = wallRes.getIdentifier("wallpaper" + wallIndex, "drawable", wall_pName);
				if (wallpaperResource != 0) {
					bitmap = BitmapFactory.decodeResource(wallRes, wallpaperResource, options);
					bitmap = resizeIfNeccessary(bitmap);
					return bitmap;
				}

			} catch (PackageManager.NameNotFoundException e) {
				Log.d(getClass().getName(), "Cannot get resources...");
				e.printStackTrace();
			}
		}

		// no theme wallpaper found, use default
		wallpaperResource = res.getIdentifier("wallpaper" + (workIndex < 1 ? "" : workIndex + 1), "drawable",
				getContext().getPackageName());
		// The name built above is "wallpaper" for desk 0 and "wallpaper" + (n + 1) for desk n,
		// e.g. desk 2 gets "wallpaper3". This bitmap is not passed through resizeIfNeccessary, so
		// it keeps the sampled resource size.
		bitmap = BitmapFactory.decodeResource(res, wallpaperResource, options);

		return bitmap;
	}

	/**
	 * Fits the bitmap to a quarter of the launcher's desired wallpaper size: it scales the image
	 * until it covers that area, then crops the overflow evenly on both sides. Unless the input
	 * already has exactly the target size, it is recycled and replaced by a new RGB_565 bitmap;
	 * null gives null. Example: target 240x200 (aspect 1.2), source 200x200 (aspect 1.0). The
	 * source is narrower, so scale = 240/200 = 1.2, the scaled height is 240, dy = (240 - 200) / 2
	 * = 20, and shifting up by 20 keeps the middle 200 rows.
	 */
	private Bitmap resizeIfNeccessary(Bitmap bitmap) {
		if (bitmap != null) {
			int bWidth = bitmap.getWidth();
			int bHeight = bitmap.getHeight();
			int sizeW = Launcher.mDesiredWallWidth / 4;
			int sizeH = Launcher.mDesiredWallHeight / 4;

			if (bWidth != sizeW || bHeight != sizeH) {
				Bitmap background;
				Canvas canvas;
				Paint paint = new Paint();
				float scale;
				float dx, dy;
				Matrix matrix = new Matrix();
				float sourceAspect = (float) bWidth / (float) bHeight;
				float dispAspect = (float) sizeW / (float) sizeH;
				background = Bitmap.createBitmap(sizeW, sizeH, Bitmap.Config.RGB_565);
				canvas = new Canvas(background);
				// Black shows wherever the scaled image does not reach.
				canvas.drawColor(Color.BLACK);
				paint.setDither(true);
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				// Exact float equality only; a nearly equal aspect goes through one of the
				// cropping branches, which give almost the same picture.
				if (sourceAspect == dispAspect) {
					matrix.setScale(sizeW / (float) bWidth, sizeH / (float) bHeight);
					canvas.drawBitmap(bitmap, matrix, paint);
				} else if (sourceAspect < dispAspect) {
					scale = sizeW / (float) bWidth;
					dy = (int) (((bHeight * scale) - sizeH) / 2);
					matrix.setScale(scale, scale);
					matrix.postTranslate(0, -dy);
					canvas.drawBitmap(bitmap, matrix, paint);
				} else {
					scale = sizeH / (float) bHeight;
					dx = (int) (((bWidth * scale) - sizeW) / 2);
					matrix.setScale(scale, scale);
					matrix.postTranslate(-dx, 0);
					canvas.drawBitmap(bitmap, matrix, paint);
				}
				// The caller's bitmap is no longer usable after this; only the returned one may be
				// drawn.
				bitmap.recycle();
				bitmap = background;
			}
			return bitmap;
		}
		return null;

	}

	/**
	 * Builds one thumbnail per child of layer. With the wallpaper, each thumbnail takes a
	 * viewWidth-wide slice starting at i * spacing, so the slices pan across the wallpaper from
	 * screen to screen. Example: wallpaper 240 wide, viewWidth 120, 3 screens gives spacing = 120
	 * / 3 = 40, and the slices start at 0, 40 and 80.
	 */
	private Bitmap[] getScreens(Workspace layer, Paint paint, boolean isFasterPreview) {
		Bitmap[] screens;
		if (!isFasterPreview) {
			int N = layer.getChildCount();
			Bitmap wallpaper = getWallpaper(layer.getLayerIndex());
			// Integer division happens before the float conversion, so the spacing is a whole
			// number.
			float spacing = (wallpaper.getWidth() - viewWidth) / N;
			ArrayList<Bitmap> screenList = new ArrayList<Bitmap>();
			for (int i = 0; i < N; i++) {
				View screen = layer.getChildAt(i);
				// The screen's own cache flag is saved so it can be restored after the temporary
				// cache is built and destroyed.
				boolean isCaching = screen.willNotCacheDrawing();
				screen.setWillNotCacheDrawing(false);
				screen.buildDrawingCache();
				Bitmap scr = screen.getDrawingCache();
				int finalWidth = viewWidth;
				// The height is capped at the wallpaper's height so the slice taken by
				// createBitmap stays inside it.
				int finalHeight = (wallpaper.getHeight() < viewHeight) ? wallpaper.getHeight() : viewHeight;
				Matrix mat2 = new Matrix();
				// The drawing cache is full size; 0.25 matches the quarter-size thumbnails.
				mat2.setScale(.25f, .25f);
				Bitmap screenItem = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(screenItem);
				canvas.drawBitmap(Bitmap.createBitmap(wallpaper, (int) (i * spacing), 0, finalWidth, finalHeight), 0, 0, paint);
				// Without a cache, the thumbnail shows only the wallpaper slice.
				if (scr == null) {
					Log.d(getClass().getName(), "drawingCache is NULL!");
				} else {
					canvas.drawBitmap(Bitmap.createBitmap(scr, 0, 0, scr.getWidth(), scr.getHeight(), mat2, true), 0, 0, paint);
				}
				screenList.add(screenItem);
				screen.destroyDrawingCache();
				screen.setWillNotCacheDrawing(isCaching);
			}
			int M = screenList.size();
			screens = new Bitmap[M];
			for (int i = 0; i < M; i++) {
				screens[i] = screenList.get(i);
			}
			screenList.clear();
			// The wallpaper is only needed for slicing, so it is freed once every screen is drawn.
			wallpaper.recycle();
		} else {
			// draw the screens onto a plain background, without the wallpaper
			screens = getFasterScreens(layer, paint);
		}
		return screens;

	}

	/**
	 * Runs the same per-screen loop as getScreens. Each full viewWidth x viewHeight thumbnail
	 * starts as a fixed fill color instead of a wallpaper slice, so no wallpaper is decoded.
	 */
	private Bitmap[] getFasterScreens(Workspace layer, Paint paint) {
		int N = layer.getChildCount();
		ArrayList<Bitmap> screenList = new ArrayList<Bitmap>();
		for (int i = 0; i < N; i++) {
			View screen = layer.getChildAt(i);
			boolean isCaching = screen.willNotCacheDrawing();
			screen.setWillNotCacheDrawing(false);
			screen.buildDrawingCache();
			Bitmap scr = screen.getDrawingCache();
			int finalWidth = viewWidth;
			int finalHeight = viewHeight;
			Matrix mat2 = new Matrix();
			mat2.setScale(.25f, .25f);
			// ARGB_4444 stores an alpha channel, unlike the RGB_565 used for wallpaper thumbnails.
			Bitmap screenItem = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(screenItem);
			canvas.drawColor(0x88444444);
			if (scr == null) {
				Log.d(getClass().getName(), "drawingCache is NULL!");
			} else {
				canvas.drawBitmap(Bitmap.createBitmap(scr, 0, 0, scr.getWidth(), scr.getHeight(), mat2, true), 0, 0, paint);
			}
			screenList.add(screenItem);
			screen.destroyDrawingCache();
			screen.setWillNotCacheDrawing(isCaching);
		}
		int M = screenList.size();
		Bitmap[] screens = new Bitmap[M];
		for (int i = 0; i < M; i++) {
			screens[i] = screenList.get(i);
		}
		screenList.clear();
		return screens;

	}

	/**
	 * Fills the rows for layers and shows the view. One layer uses only the middle row. Two layers
	 * use the top and bottom rows and hide the middle one. Three or more use all three rows,
	 * showing layers 0 to 2. The "crazypref_fasterpreview" setting picks plain-background
	 * thumbnails. Each row starts on its middle screen, (count - 1) / 2: 5 screens give position 2
	 * and 4 screens give 1.
	 */
	public void showScreens(Workspace[] layers, int currLayer) {

		SharedPreferences prefs = getContext().getSharedPreferences(Settings.CRAZYHOME_PREFS, Context.MODE_PRIVATE);
		boolean isFasterPreview = prefs.getBoolean("crazypref_fasterpreview", false);

		Paint paint = new Paint();
		// The thumbnail size comes from the current layer's first screen and is used for every
		// layer, so currLayer must have at least one child.
		viewWidth = layers[currLayer].getChildAt(0).getWidth() / 4;
		viewHeight = layers[currLayer].getChildAt(0).getHeight() / 4;
		int num = layers.length;
		numDesks = num;
		// only 1 layer, so show only the middle Gallery
		if (num == 1) {
			gallery_2.setVisibility(View.VISIBLE);
			gallery_2.setAdapter(new ImageAdapter(getContext(), getScreens(layers[0], paint, isFasterPreview)));
			gallery_2.setCallbackDuringFling(false);
			gallery_2.setOnItemClickListener(gallery_2_ClickListener);
			gallery_2.setSelection(((gallery_2.getCount() - 1) / 2), true);
			gallery_1.setVisibility(View.GONE);
			gallery_3.setVisibility(View.GONE);

		} else {
			gallery_1.setVisibility(View.VISIBLE);
			gallery_1.setAdapter(new ImageAdapter(getContext(), getScreens(layers[0], paint, isFasterPreview)));
			gallery_1.setCallbackDuringFling(false);
			gallery_1.setOnItemClickListener(gallery_1_ClickListener);
			gallery_1.setSelection(((gallery_1.getCount() - 1) / 2), true);

			// two layers, so disable second Gallery
			if (num == 2) {
				gallery_2.setVisibility(View.GONE);
			} else {
				gallery_2.setVisibility(View.VISIBLE);
				gallery_2.setAdapter(new ImageAdapter(getContext(), getScreens(layers[1], paint, isFasterPreview)));
				gallery_2.setCallbackDuringFling(false);
				gallery_2.setOnItemClickListener(gallery_2_ClickListener);
				gallery_2.setSelection(((gallery_2.getCount() - 1) / 2), true);
			}

			gallery_3.setVisibility(View.VISIBLE);
			if (num == 2) {
				// since there are only 2 desks, 2nd desk is layers[1]
				gallery_3.setAdapter(new ImageAdapter(getContext(), getScreens(layers[1], paint, isFasterPreview)));
			} else {
				// otherwise layers[2]
				gallery_3.setAdapter(new ImageAdapter(getContext(), getScreens(layers[2], paint, isFasterPreview)));
			}
			gallery_3.setCallbackDuringFling(false);
			gallery_3.setOnItemClickListener(gallery_3_ClickListener);
			gallery_3.setSelection(((gallery_3.getCount() - 1) / 2), true);
		}

		setVisibility(View.VISIBLE);
		System.gc();
	}

	/**
	 * Recycles the bitmaps of each visible row, detaches its adapter and listener, then hides the
	 * view. Visibility is what marks a row as filled, so it must still match the rows showScreens
	 * set up.
	 */
	public void hideScreens() {
		if (gallery_1.getVisibility() == View.VISIBLE) {
			((ImageAdapter) gallery_1.getAdapter()).cleanup();
			gallery_1.setAdapter(null);
			gallery_1.setOnItemClickListener(null);
		}
		if (gallery_2.getVisibility() == View.VISIBLE) {
			((ImageAdapter) gallery_2.getAdapter()).cleanup();
			gallery_2.setAdapter(null);
			gallery_2.setOnItemClickListener(null);
		}
		if (gallery_3.getVisibility() == View.VISIBLE) {
			((ImageAdapter) gallery_3.getAdapter()).cleanup();
			gallery_3.setAdapter(null);
			gallery_3.setOnItemClickListener(null);
		}
		setVisibility(View.GONE);
		System.gc();
	}

	/**
	 * The top row is visible only with two or more desks and always shows desk 0.
	 */
	private android.widget.AdapterView.OnItemClickListener gallery_1_ClickListener = new android.widget.AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The previews are hidden and their bitmaps recycled before the listener runs.
			ScreenGallery.this.hideScreens();
			if (listener != null) {
				listener.OnScreenChoose(0, position);
			}
		}

	};

	/**
	 * The middle row shows desk 0 when it is the only row, and desk 1 otherwise.
	 */
	private android.widget.AdapterView.OnItemClickListener gallery_2_ClickListener = new android.widget.AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			ScreenGallery.this.hideScreens();
			if (listener != null) {
				if (numDesks == 1) {
					listener.OnScreenChoose(0, position);
				} else {
					listener.OnScreenChoose(1, position);
				}
			}
		}

	};

	/**
	 * The bottom row shows the second of two desks (1) or the third desk (2).
	 */
	private android.widget.AdapterView.OnItemClickListener gallery_3_ClickListener = new android.widget.AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			ScreenGallery.this.hideScreens();
			if (listener != null) {
				if (numDesks == 2) {
					listener.OnScreenChoose(1, position);
				} else {
					listener.OnScreenChoose(2, position);
				}
			}
		}

	};


	// ============================================================================================================
	// IMAGE ADAPTER CLASS
	// ============================================================================================================

	/**
	 * The Adapter class to serve images to Gallery
	 */
	public class ImageAdapter extends BaseAdapter {
		/**
		 * Drawable resource id set as the background of every item view.
		 */
		int mGalleryItemBackground;

		private Context mContext;

		/**
		 * cleanup recycles these, so nothing else may still be drawing them when it runs.
		 */
		Bitmap[] mBitmaps;

		public ImageAdapter(Context c, Bitmap[] bitmaps) {
			mContext = c;
			mBitmaps = bitmaps;
			mGalleryItemBackground = R.drawable.gallery_default;
		}

		/**
		 * Recycles every bitmap and drops the context, so the adapter can no longer serve views;
		 * hideScreens removes it from its gallery right after.
		 */
		public void cleanup() {
			int N = mBitmaps.length;
			for (int i = 0; i < N; i++) {
				mBitmaps[i].recycle();
			}
			mContext = null;
		}

		@Override
		public int getCount() {
			return mBitmaps.length;
		}

		/**
		 * Returns the position itself; the click listeners use only the position.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i;

			if (convertView == null) {
				i = new ImageView(mContext);
			} else {
				i = (ImageView) convertView;
			}
			i.setImageBitmap(mBitmaps[position]);
			i.setScaleType(ImageView.ScaleType.CENTER);
			i.setLayoutParams(new Gallery.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			// Set the background
			i.setBackgroundResource(mGalleryItemBackground);
			return i;
		}
	}
}
