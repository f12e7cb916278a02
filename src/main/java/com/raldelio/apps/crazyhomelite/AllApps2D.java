package com.raldelio.apps.crazyhomelite;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.raldelio.apps.crazyhomelite.extras.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app drawer: a grid of the launchable apps by title, without the hidden ones. A tap starts
 * an app, a long press drags it out onto a screen or a dock.
 */
public class AllApps2D extends GridView implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, DragSource {

	/** Every launchable app, hidden ones too, sorted by title. */
	private static final ArrayList<ApplicationInfo> sApps = new ArrayList<ApplicationInfo>();
	/** The apps of sApps that Settings lists as hidden. */
	private static final ArrayList<ApplicationInfo> sHiddenApps = new ArrayList<ApplicationInfo>();

	private final ArrayList<ApplicationInfo> mShownApps = new ArrayList<ApplicationInfo>();
	private Launcher mLauncher;
	private DragController mDragController;

	public AllApps2D(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(this);
		setOnItemLongClickListener(this);
		setAdapter(new BaseAdapter() {
			public int getCount() {
				return mShownApps.size();
			}

			public Object getItem(int position) {
				return mShownApps.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				View view = mLauncher.createShortcut(R.layout.application, parent, new ShortcutInfo(mShownApps.get(position)));
				// The grid takes the taps and long presses of its cells.
				view.setClickable(false);
				return view;
			}
		});
	}

	public static ArrayList<ApplicationInfo> getApps() {
		return sApps;
	}

	public static ArrayList<ApplicationInfo> getHiddenApps() {
		return sHiddenApps;
	}

	void setLauncher(Launcher launcher) {
		mLauncher = launcher;
	}

	public void setDragController(DragController dragger) {
		mDragController = dragger;
	}

	/**
	 * Lists the apps again, with their custom titles and the current desktop's icons.
	 */
	void loadApps() {
		Context context = getContext();
		PackageManager pm = context.getPackageManager();
		IconCache iconCache = ((LauncherApplication) context.getApplicationContext()).getIconCache();
		List<String> titles = Arrays.asList(Settings.getCustomTitleText(context).split(","));
		List<String> titled = Arrays.asList(Settings.getCustomTitleCName(context).split(","));
		List<String> hidden = Arrays.asList(Settings.getHiddenAppsCName(context).split(","));

		sApps.clear();
		sHiddenApps.clear();
		mShownApps.clear();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		for (ResolveInfo info : pm.queryIntentActivities(mainIntent, 0)) {
			ComponentName name = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			int t = titled.indexOf(name.flattenToString());
			CharSequence title = t >= 0 && t < titles.size() ? Uri.decode(titles.get(t)) : info.loadLabel(pm);
			ApplicationInfo app = new ApplicationInfo(name, title, null);
			app.iconBitmap = iconCache.getIcon(app.intent);
			sApps.add(app);
		}
		Collections.sort(sApps, new Comparator<ApplicationInfo>() {
			public int compare(ApplicationInfo a, ApplicationInfo b) {
				return a.title.toString().compareToIgnoreCase(b.title.toString());
			}
		});
		for (ApplicationInfo app : sApps) {
			if (hidden.contains(app.componentName.flattenToString())) {
				sHiddenApps.add(app);
			} else {
				mShownApps.add(app);
			}
		}
		((BaseAdapter) getAdapter()).notifyDataSetChanged();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mLauncher.startActivitySafely(mShownApps.get(position).intent);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		mDragController.startDrag(view, this, mShownApps.get(position), DragController.DRAG_ACTION_COPY);
		mLauncher.closeAllApps();
		return true;
	}

	public void onDropCompleted(View target, boolean success) {
	}
}
