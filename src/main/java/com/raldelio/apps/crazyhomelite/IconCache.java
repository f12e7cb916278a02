package com.raldelio.apps.crazyhomelite;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.raldelio.apps.crazyhomelite.extras.WorkspaceSettings;

import java.util.HashMap;

/**
 * App icons by component, and the icon skins of each desktop. A skin replaces an app's own icon
 * on the desktop it belongs to.
 */
public class IconCache {

	private final Context mContext;
	private final HashMap<ComponentName, Bitmap> mIcons = new HashMap<ComponentName, Bitmap>();
	@SuppressWarnings("unchecked")
	private final HashMap<ComponentName, Bitmap>[] mSkins = new HashMap[] {
			new HashMap<ComponentName, Bitmap>(), new HashMap<ComponentName, Bitmap>(),
			new HashMap<ComponentName, Bitmap>() };

	public IconCache(Context context) {
		mContext = context;
	}

	/**
	 * The current desktop's skin for the intent's component, else the app's own icon.
	 */
	public Bitmap getIcon(Intent intent) {
		ComponentName name = intent.getComponent();
		Bitmap icon = mSkins[Launcher.mWorkspaceIndex].get(name);
		if (icon == null) {
			icon = mIcons.get(name);
		}
		if (icon == null) {
			PackageManager pm = mContext.getPackageManager();
			Drawable d;
			try {
				d = pm.getActivityIcon(name);
			} catch (PackageManager.NameNotFoundException e) {
				d = pm.getDefaultActivityIcon();
			}
			icon = ((BitmapDrawable) Utilities.createIconThumbnail(d, mContext)).getBitmap();
			mIcons.put(name, icon);
		}
		return icon;
	}

	public void clearCache(int desktop) {
		mSkins[desktop].clear();
	}

	public void addIconSkin(int desktop, ComponentName name, Bitmap icon) {
		mSkins[desktop].put(name, icon);
	}

	/**
	 * Loads a desktop's skins from the three parallel icon strings of its settings, as InitScreen,
	 * ThemeChooser and IconConfigurator write them.
	 */
	public void loadIconSkins(WorkspaceSettings settings, int desktop) {
		clearCache(desktop);
		String[] names = settings.getIconString(mContext).split(",");
		String[] pNames = settings.getIconPnameString(mContext).split(",");
		String[] cNames = settings.getComponentNameString(mContext).split(",");
		int n = Math.min(cNames.length, Math.min(names.length, pNames.length));
		for (int i = 0; i < n; i++) {
			ComponentName cName = ComponentName.unflattenFromString(cNames[i]);
			if (cName == null) continue;
			String pName = pNames[i].equals("default") ? mContext.getPackageName() : pNames[i];
			try {
				Resources res = pName.equals(mContext.getPackageName()) ? mContext.getResources()
						: mContext.getPackageManager().getResourcesForApplication(pName);
				int id = res.getIdentifier(names[i], "drawable", pName);
				Bitmap bitmap = id == 0 ? null : BitmapFactory.decodeResource(res, id);
				if (bitmap != null) addIconSkin(desktop, cName, bitmap);
			} catch (Exception e) {
				Log.d(getClass().getName(), "Cannot load icon skin " + names[i] + " of " + pName);
			}
		}
	}
}
