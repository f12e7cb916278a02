/*
 * Shows a list of apps in a GridView through an inner adapter that reads mApps. setApps and
 * setHiddenApps copy the lists they are given and notify the adapter, so the grid redraws.
 * hideApp, unHideApp and updateApp edit those copies in place. getHiddenApps hands back the grid's
 * own hidden list.
 */
package com.raldelio.apps.crazyhomelite.extras;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.raldelio.apps.crazyhomelite.ApplicationInfo;
import com.raldelio.apps.crazyhomelite.R;

import java.util.ArrayList;

/**
 * IconConfigurator's grid of apps. It keeps its own copies of the app and hidden lists, so edits
 * stay here until IconConfigurator saves them. Apps are matched by flattened component name, and
 * hidden ones are drawn dimmed.
 */
public class IconConfiguratorGrid extends GridView {

	private ArrayList<ApplicationInfo> mApps = new ArrayList<ApplicationInfo>();
	private ArrayList<ApplicationInfo> mHiddenApps = new ArrayList<ApplicationInfo>();
	private final AppsAdapter mAdapter;

	public IconConfiguratorGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new AppsAdapter(context);
		setAdapter(mAdapter);
	}

	public void setApps(ArrayList<ApplicationInfo> apps) {
		// Copying keeps later changes to the caller's list out of the grid, and the grid's changes
		// out of it.
		mApps = new ArrayList<ApplicationInfo>(apps);
		mAdapter.notifyDataSetChanged();
	}

	public void setOnIconClickListener(AdapterView.OnItemClickListener listener) {
		setOnItemClickListener(listener);
	}

	public void setHiddenApps(ArrayList<ApplicationInfo> hiddenApps) {
		mHiddenApps = new ArrayList<ApplicationInfo>(hiddenApps);
		mAdapter.notifyDataSetChanged();
	}

	public ArrayList<ApplicationInfo> getHiddenApps() {
		// This is the live list: changing it alters which apps are dimmed, and no redraw is
		// triggered.
		return mHiddenApps;
	}

	public boolean isHiddenApp(ApplicationInfo info) {
		return indexOf(mHiddenApps, info) >= 0;
	}

	public void hideApp(ApplicationInfo info) {
		// The membership check means hiding an app twice still leaves one entry.
		if (!isHiddenApp(info))
			mHiddenApps.add(info);
		mAdapter.notifyDataSetChanged();
	}

	public void unHideApp(ApplicationInfo info) {
		int index = indexOf(mHiddenApps, info);
		// Removal goes by index, so a different ApplicationInfo instance for the same component
		// still un-hides it.
		if (index >= 0)
			mHiddenApps.remove(index);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the app with the same component, e.g. after its icon or title was edited.
	 */
	public void updateApp(ApplicationInfo info) {
		int index = indexOf(mApps, info);
		// An app not in the grid is not added.
		if (index >= 0)
			mApps.set(index, info);
		mAdapter.notifyDataSetChanged();
	}

	private static int indexOf(ArrayList<ApplicationInfo> apps, ApplicationInfo info) {
		String name = info.componentName.flattenToString();
		int N = apps.size();
		for (int i = 0; i < N; i++) {
			// Linear scan; since getView calls isHiddenApp for every row, drawing costs apps times
			// hidden comparisons.
			if (apps.get(i).componentName.flattenToString().equals(name))
				return i;
		}
		return -1;
	}

	private class AppsAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		AppsAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mApps.size();
		}

		public Object getItem(int position) {
			return mApps.get(position);
		}

		public long getItemId(int position) {
			// Ids are positions, so they change whenever the list changes.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			if (convertView == null) {
				textView = (TextView) mInflater.inflate(R.layout.application_boxed, parent, false);
			} else {
				textView = (TextView) convertView;
			}

			ApplicationInfo info = mApps.get(position);
			textView.setCompoundDrawablesWithIntrinsicBounds(null,
					new BitmapDrawable(getResources(), info.iconBitmap), null, null);
			textView.setText(info.title);
			// Alpha is set on every bind because a recycled view keeps the alpha of the row it
			// last showed.
			textView.setAlpha(isHiddenApp(info) ? 0.4f : 1.0f);

			return textView;
		}
	}
}
