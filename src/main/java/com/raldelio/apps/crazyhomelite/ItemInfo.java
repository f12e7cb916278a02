package com.raldelio.apps.crazyhomelite;

/**
 * Something the home screen holds: an app, a shortcut or a widget. container is -100 for a
 * desktop screen, -200 for a dock and -1 (NO_ID) for an item that is nowhere yet, such as an app
 * of the drawer.
 */
public class ItemInfo {

	public static final int NO_ID = -1;
	public static final int ITEM_TYPE_APPLICATION = 0;
	public static final int ITEM_TYPE_SHORTCUT = 1;
	public static final long CONTAINER_DESKTOP = -100;
	public static final long CONTAINER_DOCK = -200;

	public long id = NO_ID;
	public int itemType;
	public long container = NO_ID;
	public int desktop = -1;
	public int screen = -1;
	public int cellX = -1;
	public int cellY = -1;
	public int spanX = 1;
	public int spanY = 1;

	public ItemInfo() {
	}

	public ItemInfo(ItemInfo info) {
		id = info.id;
		itemType = info.itemType;
		container = info.container;
		desktop = info.desktop;
		screen = info.screen;
		cellX = info.cellX;
		cellY = info.cellY;
		spanX = info.spanX;
		spanY = info.spanY;
	}
}
