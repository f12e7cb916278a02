package com.raldelio.apps.crazyhomelite;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * A launchable app as the drawer lists it.
 */
public class ApplicationInfo extends ItemInfo {

	public CharSequence title;
	public Intent intent;
	public Bitmap iconBitmap;
	public ComponentName componentName;

	public ApplicationInfo(ComponentName name, CharSequence title, Bitmap icon) {
		itemType = ITEM_TYPE_APPLICATION;
		componentName = name;
		this.title = title;
		iconBitmap = icon;
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(name);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	}

	public ApplicationInfo(ApplicationInfo info) {
		super(info);
		title = info.title;
		intent = new Intent(info.intent);
		iconBitmap = info.iconBitmap;
		componentName = info.componentName;
	}
}
