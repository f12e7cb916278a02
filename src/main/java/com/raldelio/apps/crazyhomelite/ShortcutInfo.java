package com.raldelio.apps.crazyhomelite;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * A shortcut on a desktop screen or in a dock.
 */
public class ShortcutInfo extends ItemInfo {

	public CharSequence title;
	public Intent intent;
	public Bitmap mIcon;

	public ShortcutInfo() {
		itemType = ITEM_TYPE_SHORTCUT;
	}

	public ShortcutInfo(ApplicationInfo info) {
		super(info);
		title = info.title;
		intent = new Intent(info.intent);
		mIcon = info.iconBitmap;
	}

	public void setIcon(Bitmap icon) {
		mIcon = icon;
	}
}
