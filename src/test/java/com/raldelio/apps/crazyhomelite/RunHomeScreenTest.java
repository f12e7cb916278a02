/*
 * Starts the launcher for the first time through Phone.firstStart and checks what that start
 * leaves behind. It expects app version 2, a non-empty wallpaper file and an icon string for each
 * of three desktops, and three desktops of five screens with the third current. It then prints the
 * current screen's items, both docks and the drawer, and writes a PNG of the launcher to
 * target/home-screen.png. Every lookup reads the launcher's view tree or the static state of
 * Launcher and AllApps2D, so all of it must come after firstStart.
 */
package com.raldelio.apps.crazyhomelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.raldelio.apps.crazyhomelite.extras.DockIcon;
import com.raldelio.apps.crazyhomelite.extras.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The README's run: a first start on a phone with a few apps, then what the home screen holds,
 * printed, and its picture in target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class RunHomeScreenTest {

	@Test
	public void firstStartShowsTheHomeScreen() throws Exception {
		Launcher launcher = Phone.firstStart();

		assertEquals(2, Settings.getAppVersion(launcher));
		// The index runs over desktops 0 to 2, the same three that the workspaces count asserts
		// below.
		for (int i = 0; i < 3; i++) {
			assertTrue(new File(launcher.getFilesDir(), "wallpaper_" + i).length() > 0);
			assertTrue(Settings.WorkspaceSettings[i].getIconString(launcher).startsWith("icon_alarmclock,"));
		}
		ViewGroup workspaces = (ViewGroup) launcher.findViewById(R.id.workspaces);
		// mWorkspaceIndex is a static field of Launcher, so the desktop read here is whichever one
		// the launcher last made current.
		Workspace workspace = (Workspace) workspaces.getChildAt(Launcher.mWorkspaceIndex);
		assertEquals(3, workspaces.getChildCount());
		assertEquals(5, workspace.getChildCount());
		// Screens count from zero, so 2 is the middle one of five and is printed as "screen 3 of
		// 5".
		assertEquals(2, workspace.getCurrentScreen());

		System.out.println("Desktop " + (Launcher.mWorkspaceIndex + 1) + " of " + workspaces.getChildCount()
				+ ", screen " + (workspace.getCurrentScreen() + 1) + " of " + workspace.getChildCount());
		CellLayout screen = workspace.getCurrentCellLayout();
		for (int i = 0; i < screen.getChildCount(); i++) {
			// Each child of a cell layout carries its ItemInfo as the view's tag, and the cast
			// below depends on that.
			ItemInfo item = (ItemInfo) screen.getChildAt(i).getTag();
			System.out.println("  on the screen: " + describe(item) + " at cell " + item.cellX + "," + item.cellY);
		}
		for (int id : new int[] { R.id.leftDock, R.id.rightDock }) {
			ViewGroup dock = (ViewGroup) launcher.findViewById(id);
			for (int i = 0; i < dock.getChildCount(); i++) {
				System.out.println("  in the " + (id == R.id.leftDock ? "left" : "right") + " dock: "
						+ ((DockIcon) dock.getChildAt(i)).mText);
			}
		}
		// Hidden apps are still part of getApps, so they are printed with a "(hidden)" mark rather
		// than left out.
		for (ApplicationInfo app : AllApps2D.getApps()) {
			System.out.println("  in the drawer: " + app.title + (AllApps2D.getHiddenApps().contains(app) ? " (hidden)" : ""));
		}
		// The target directory is made relative to the working directory of the run, before the
		// picture is written into it.
		new File("target").mkdirs();
		Phone.writePng(launcher, "target/home-screen.png");
		System.out.println("Picture of the home screen: " + new File("target/home-screen.png").getAbsolutePath());
	}

	private static String describe(ItemInfo item) {
		// Any item that is not a ShortcutInfo is printed as a widget with its numeric itemType.
		return item instanceof ShortcutInfo ? "shortcut " + ((ShortcutInfo) item).title : "widget " + item.itemType;
	}
}
