package com.raldelio.apps.crazyhomelite;

import android.app.Application;

/**
 * Holds what the home screen's activities share in one process: the icon cache.
 */
public class LauncherApplication extends Application {

	private IconCache mIconCache;

	@Override
	public void onCreate() {
		super.onCreate();
		mIconCache = new IconCache(this);
	}

	public IconCache getIconCache() {
		return mIconCache;
	}
}
