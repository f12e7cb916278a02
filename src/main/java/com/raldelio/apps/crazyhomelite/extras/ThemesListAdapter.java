/*
 * Builds a list of installed themes for a chooser by querying the activities that handle several
 * theme intent actions, keeping the results in mThemeResInfos and the displayed rows in mItems.
 * Each row stores an index into mThemeResInfos, whose first one or two slots are empty
 * placeholders that line up with the fixed "default" (0) and "stock" (1) rows. loadThemes must run
 * before the list shows anything, and it also records where each group of themes ends.
 * getSelectedPackageName and getSelectedPackageType map a list position back through that index to
 * a package name and a ThemeChooser type.
 */
package com.raldelio.apps.crazyhomelite.extras;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldelio.apps.crazyhomelite.R;

import java.util.ArrayList;

public class ThemesListAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	/**
	 * Displayed rows; a row's index can differ from its position because themes that fail to load
	 * are skipped.
	 */
	private final ArrayList<ListItem> mItems;
	/**
	 * Indexed by ListItem.index; slot 0, and slot 1 for every type except the NOSTOCK ones, holds
	 * an empty ResolveInfo.
	 */
	private final ArrayList<ResolveInfo> mThemeResInfos;

	/**
	 * The NOSTOCK variants omit the stock Android entry.
	 */
	public static final int THEME_TYPE_WORKSPACE = 0;
	public static final int THEME_TYPE_WORKSPACE_NOSTOCK = 1;
	public static final int THEME_TYPE_CLOCK = 2;
	public static final int THEME_TYPE_ICONS = 3;
	public static final int THEME_TYPE_ICONS_NOSTOCK = 4;

	private int mThemeType;

	/**
	 * Exclusive end indices of the theme groups in mThemeResInfos, filled by loadThemes;
	 * getSelectedPackageType compares against them in this order.
	 */
	private int mLastAhomeIndex;
	private int mLastOpenhomeIndex;
	private int mLastCrazyhomeIndex;
	// Exclusive end of the FLUCON icon packs; set only for icon lists.
	private int mLastFluconIndex;

	/**
	 * Shared by all instances and overwritten by each constructor with the intrinsic size of
	 * icon_home; ListItem sets every icon's bounds to it.
	 */
	public static int mIconWidth;
	public static int mIconHeight;

	public ThemesListAdapter(Context context) {
		this(context, THEME_TYPE_WORKSPACE);
	}

	public ThemesListAdapter(Context context, int themeType) {
		mItems = new ArrayList<ListItem>();
		mThemeResInfos = new ArrayList<ResolveInfo>();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mThemeType = themeType;

		final Resources resources = context.getResources();
		Drawable tempDrawable = resources.getDrawable(R.drawable.icon_home);
		mIconWidth = tempDrawable.getIntrinsicWidth();
		mIconHeight = tempDrawable.getIntrinsicHeight();

	}

	public ArrayList<ResolveInfo> getThemeResInfoList() {
		return mThemeResInfos;
	}

	public int getLastAhomeIndex() {
		return mLastAhomeIndex;
	}

	public int getLastOpenhomeIndex() {
		return mLastOpenhomeIndex;
	}

	public int getLastCrazyhomeIndex() {
		return mLastCrazyhomeIndex;
	}

	/**
	 * Rebuilds both lists from scratch and notifies the list. Example for a workspace list with 3
	 * themes from the first action and 1 from the second: the placeholders take slots 0 and 1 and
	 * the first group takes 2 to 4, so mLastAhomeIndex = 5; the next theme takes 5, so
	 * mLastOpenhomeIndex = 6. Clock lists query two clock actions, and their only fixed row is the
	 * default one.
	 */
	public void loadThemes(Resources res, PackageManager pManager) {

		mItems.clear();
		mThemeResInfos.clear();

		// Placeholder for the "default" row, so real themes start after the fixed entries.
		mThemeResInfos.add(0, new ResolveInfo());

		// add a second placeholder entry for the stock theme
		if (mThemeType != THEME_TYPE_ICONS_NOSTOCK && mThemeType != THEME_TYPE_WORKSPACE_NOSTOCK) {
			mThemeResInfos.add(0, new ResolveInfo());
		}

		Intent intent = new Intent();

		// Clock lists leave the group boundary fields unchanged.
		if (mThemeType == THEME_TYPE_CLOCK) {
			intent.setAction("raldelio.ch.CRAZYCLOCK");
			mThemeResInfos.addAll(pManager.queryIntentActivities(intent, 0));

			// get FluClock as well...
			intent.setAction("raldelio.ch.FLUCLOCK");

			mThemeResInfos.addAll(pManager.queryIntentActivities(intent, 0));

			mItems.add(new ListItem(res, "Default CrazyClock", R.drawable.icon_clock, 0));

		}

		else {
			// get ahome themes

			intent.setAction("mobi.bbase.ahome.THEME");
			mThemeResInfos.addAll(pManager.queryIntentActivities(intent, 0));
			mLastAhomeIndex = mThemeResInfos.size();

			// now get openhome theme
			intent.setAction("com.betterandroid.launcher2.skins");
			mThemeResInfos.addAll(pManager.queryIntentActivities(intent, 0));
			mLastOpenhomeIndex = mThemeResInfos.size();

			// get FluBar
			intent.setAction("raldelio.ch.FLUBAR");
			mThemeResInfos.addAll(pManager.queryIntentActivities(intent, 0));
			mLastCrazyhomeIndex = mThemeResInfos.size();

			// Icon lists add two more groups; entries at or after mLastFluconIndex count as
			// THEMETYPE_ICONPACK_V2.
			if (mThemeType == THEME_TYPE_ICONS || mThemeType == THEME_TYPE_ICONS_NOSTOCK) {
				intent.setAction("raldelio.ch.FLUCON");
				mThemeResInfos.addAll(pManager.queryIntentActivities(intent, 0));
				mLastFluconIndex = mThemeResInfos.size();

				intent.setAction("raldelio.crazyicons");
				mThemeResInfos.addAll(pManager.queryIntentActivities(intent, 0));

			}

			mItems.add(new ListItem(res, "Default Theme", R.drawable.icon_home, 0));

			if (mThemeType != THEME_TYPE_ICONS_NOSTOCK && mThemeType != THEME_TYPE_WORKSPACE_NOSTOCK)
				mItems.add(new ListItem(res, "Stock Android Theme", R.drawable.icon_home_stock, 1));

		}

		// Skips the placeholders; in clock lists slot 1 has no row of its own.
		int startInt;
		if (mThemeType == THEME_TYPE_ICONS_NOSTOCK || mThemeType == THEME_TYPE_WORKSPACE_NOSTOCK)
			startInt = 1;
		else
			startInt = 2;

		// add a list item for every installed theme found
		int N = mThemeResInfos.size();
		for (int i = startInt; i < N; i++) {
			try {
				ResolveInfo resInfo = mThemeResInfos.get(i);
				// A theme whose resources or label can't be read throws and gets no row, which
				// leaves a gap in the indices.
				Resources themeRes = pManager.getResourcesForApplication(resInfo.activityInfo.applicationInfo);
				String text = (String) pManager.getApplicationLabel(resInfo.activityInfo.applicationInfo);
				if (text == null) {
					text = "missing theme name";
				}

				// The icon id is resolved against the theme package's own resources.
				mItems.add(new ListItem(themeRes, text, resInfo.getIconResource(), i));

			} catch (Exception ex) {
				Log.d(getClass().getName(), "Problem retrieving theme" + ex.getMessage());
				ex.printStackTrace();
			}

		}

		this.notifyDataSetChanged();

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem item = (ListItem) getItem(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.add_list_item, parent, false);
		}
		// The cast requires the root of add_list_item to be a TextView; setCompoundDrawables draws
		// the icon with the bounds set in ListItem.
		TextView textView = (TextView) convertView;
		textView.setTag(item);
		textView.setText(item.text);
		textView.setCompoundDrawables(item.image, null, null, null);

		return convertView;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Takes a list position. Returns "default" or "stock" for the placeholder entries, else the
	 * theme's package name.
	 */
	public String getSelectedPackageName(int position) {
		// Index 1 means stock only in lists that have the stock placeholder; in NOSTOCK lists it
		// is the first real theme.
		int index = mItems.get(position).index;
		if (index == 0)
			return "default";
		else if (index == 1 && !isClockList() && !isIconNoStockList() && !isThemesNoStockList())
			return "stock";
		return mThemeResInfos.get(index).activityInfo.packageName;
	}

	/**
	 * Takes a list position. Returns -1 for default and stock, else a ThemeChooser.THEMETYPE_
	 * value from the group boundaries set in loadThemes.
	 */
	public int getSelectedPackageType(int position) {
		// Example: index 5 with mLastAhomeIndex 5 and mLastOpenhomeIndex 6 gives
		// THEMETYPE_OPENHOME; every clock theme counts as THEMETYPE_CRAZYHOME.
		int index = mItems.get(position).index;
		String pName = getSelectedPackageName(position);
		if (pName.equals("default") || pName.equals("stock"))
			return -1;
		else if (isClockList())
			return ThemeChooser.THEMETYPE_CRAZYHOME;
		else if (index < mLastAhomeIndex)
			return ThemeChooser.THEMETYPE_AHOME;
		else if (index < mLastOpenhomeIndex)
			return ThemeChooser.THEMETYPE_OPENHOME;
		else if (index < mLastCrazyhomeIndex)
			return ThemeChooser.THEMETYPE_CRAZYHOME;
		else if (index < mLastFluconIndex)
			return ThemeChooser.THEMETYPE_ICONPACK_V1;
		return ThemeChooser.THEMETYPE_ICONPACK_V2;
	}

	public boolean isClockList() {
		return mThemeType == THEME_TYPE_CLOCK;
	}

	public boolean isIconList() {
		return mThemeType == THEME_TYPE_ICONS;
	}

	public boolean isIconNoStockList() {
		return mThemeType == THEME_TYPE_ICONS_NOSTOCK;
	}

	public boolean isThemesNoStockList() {
		return mThemeType == THEME_TYPE_WORKSPACE_NOSTOCK;
	}

	public boolean isThemesList() {
		return mThemeType == THEME_TYPE_WORKSPACE;
	}

	/**
	 * One displayed row: its label, its icon and its index into mThemeResInfos.
	 */
	static class ListItem {
		CharSequence text;
		Drawable image;
		int index;

		/**
		 * image stays null when the icon can't be loaded, e.g. resourceId 0.
		 */
		ListItem(Resources res, String text, int resourceId, int index) {
			this.text = text;
			this.index = index;
			try {
				// Any failure to load or bound the drawable is caught, and the row then has no
				// icon.
				image = res.getDrawable(resourceId);
				image.setBounds(0, 0, mIconWidth, mIconHeight);
			} catch (Exception ex) {
				image = null;
				Log.d(ListItem.class.getName(), "No icon for theme " + text);
			}
		}
	}

}
