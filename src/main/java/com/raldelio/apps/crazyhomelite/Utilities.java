package com.raldelio.apps.crazyhomelite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.raldelio.apps.crazyhomelite.extras.Constants;
import com.raldelio.apps.crazyhomelite.extras.ThemedIconInfo;

import java.util.HashMap;

public final class Utilities {

	/**
	 * Icon names of Crazy Home themes.
	 */
	public static final String[] internalIconNames = Constants.crazyHomeIconNames;

	/**
	 * Icon names of other themes (aHome, Open Home).
	 */
	public static final String[] iconNames = Constants.aHomeIconNames;

	/**
	 * This app's own icons in the order of Constants.defaultIconNames, without its "" spacer. A
	 * "default" icon saved by number is an index into this array.
	 */
	public static final int[] defaultIconIDs = new int[] {
			R.drawable.icon_alarmclock,
			R.drawable.icon_browser,
			R.drawable.icon_calculator,
			R.drawable.icon_calendar,
			R.drawable.icon_camcorder,
			R.drawable.icon_camera,
			R.drawable.icon_portfolio,
			R.drawable.icon_dialer,
			R.drawable.icon_email,
			R.drawable.icon_gallery,
			R.drawable.icon_gmail,
			R.drawable.icon_googletalk,
			R.drawable.icon_im,
			R.drawable.icon_maps,
			R.drawable.icon_market,
			R.drawable.icon_messaging,
			R.drawable.icon_music,
			R.drawable.icon_settings,
			R.drawable.icon_voicedialer,
			R.drawable.icon_search,
			R.drawable.icon_youtube,
	};

	/**
	 * Parses "title,identifier,package;" entries as IconsConfigurator.saveIcons writes them. The
	 * last two commas split an entry, so a title may itself hold commas. Every such entry goes into
	 * infoList; its drawable goes into skinnedIcons only when it loads.
	 */
	public static void loadIconsFromString(Context context, HashMap<String, Drawable> skinnedIcons, HashMap<String, ThemedIconInfo> infoList, String iconString) {
		String[] entries = iconString.split(";");
		for (int i = 0; i < entries.length; i++) {
			String entry = entries[i];
			int pComma = entry.lastIndexOf(',');
			int iComma = pComma > 0 ? entry.lastIndexOf(',', pComma - 1) : -1;
			if (iComma <= 0)
				continue;
			String title = entry.substring(0, iComma);
			String identifier = entry.substring(iComma + 1, pComma);
			String pName = entry.substring(pComma + 1);
			infoList.put(title, new ThemedIconInfo(title, identifier, pName));

			try {
				Resources res;
				int id;
				if (pName.equals("default")) {
					res = context.getResources();
					if (identifier.matches("\\d+"))
						id = defaultIconIDs[Integer.parseInt(identifier)];
					else
						id = res.getIdentifier(identifier, "drawable", context.getPackageName());
				} else {
					res = context.getPackageManager().getResourcesForApplication(pName);
					id = res.getIdentifier(identifier, "drawable", pName);
				}
				if (id != 0)
					skinnedIcons.put(title, res.getDrawable(id));
				else
					Log.d(Utilities.class.getName(), "No icon " + identifier + " in " + pName);
			} catch (Exception e) {
				Log.d(Utilities.class.getName(), "Issue loading icon " + identifier + " from " + pName + ": " + e);
			}
		}
	}

	/**
	 * Draws any drawable into a square bitmap of the launcher icon size, keeping its aspect ratio
	 * when it has an intrinsic size. The drawable's own bounds are restored afterwards.
	 */
	public static Drawable createIconThumbnail(Drawable icon, Context context) {
		Resources res = context.getResources();
		int size = res.getDimensionPixelSize(android.R.dimen.app_icon_size);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		int width = size, height = size;
		int iconWidth = icon.getIntrinsicWidth(), iconHeight = icon.getIntrinsicHeight();
		if (iconWidth > 0 && iconHeight > 0) {
			if (iconWidth > iconHeight)
				height = size * iconHeight / iconWidth;
			else
				width = size * iconWidth / iconHeight;
		}
		int left = (size - width) / 2, top = (size - height) / 2;

		Rect oldBounds = icon.copyBounds();
		icon.setBounds(left, top, left + width, top + height);
		icon.draw(canvas);
		icon.setBounds(oldBounds);

		return new BitmapDrawable(res, bitmap);
	}
}
