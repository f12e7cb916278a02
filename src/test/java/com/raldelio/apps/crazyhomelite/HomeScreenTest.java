/*
 * Robolectric tests that drive the home screen as a user would, by dispatching touch sequences to
 * the Launcher, clicking views and picking menu entries. They then check views, the static
 * Launcher and Settings state, stored items and drawn pixels. Each test begins with
 * Phone.firstStart, so the app starts with its default desktops and the phone's installed apps.
 * The helpers build on one another: centre gives window coordinates, touch turns two points into a
 * down, move, up sequence, dragApp joins openDrawer with a long-press touch, and editScreens hands
 * the launcher a screen editor result without running the editor.
 */
package com.raldelio.apps.crazyhomelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldelio.apps.crazyhomelite.extras.DockIcon;
import com.raldelio.apps.crazyhomelite.extras.ScreenEditor;
import com.raldelio.apps.crazyhomelite.extras.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Desktops, drawer, shortcuts and docks, screen preview, status bar and the screen editor, from
 * the program's start.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/**
	 * The workspaces container holds one Workspace per desktop, and the static
	 * Launcher.mWorkspaceIndex picks the one now shown, so this follows desktop switches.
	 */
	static Workspace workspace(Launcher launcher) {
		return (Workspace) ((ViewGroup) launcher.findViewById(R.id.workspaces)).getChildAt(Launcher.mWorkspaceIndex);
	}

	/**
	 * Centre of a view in window coordinates, the space dispatchTouchEvent works in; a 100 by 50
	 * view at (20, 40) gives (70, 65).
	 */
	static int[] centre(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return new int[] { at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2 };
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger going down at from, moving to to, and lifting there, in 30 ms or after a long press. */
	static void touch(Launcher launcher, int[] from, int[] to, boolean longPress) {
		// All four events share one down time. A long press idles the looper for three long-press
		// timeouts so the pending long-press action runs before the finger moves; the moves go
		// halfway and then to the end, 10 ms apart, and the final idle runs what the lift posted.
		long down = SystemClock.uptimeMillis();
		launcher.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
		if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 3));
		long t = SystemClock.uptimeMillis();
		launcher.dispatchTouchEvent(MotionEvent.obtain(down, t + 10, MotionEvent.ACTION_MOVE, (from[0] + to[0]) / 2, (from[1] + to[1]) / 2, 0));
		launcher.dispatchTouchEvent(MotionEvent.obtain(down, t + 20, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
		launcher.dispatchTouchEvent(MotionEvent.obtain(down, t + 30, MotionEvent.ACTION_UP, to[0], to[1], 0));
		idle();
	}

	static AllApps2D openDrawer(Launcher launcher) {
		// The all apps button shows the drawer; idling lets it lay out, so its children can be
		// found by position.
		launcher.findViewById(R.id.all_apps_button).performClick();
		idle();
		return (AllApps2D) launcher.findViewById(R.id.all_apps_view);
	}

	/** Drags the drawer's app at position onto the centre of a view. */
	static void dragApp(Launcher launcher, int position, View target) {
		// The long press on the drawer icon starts the drag, which ends at the target's centre.
		touch(launcher, centre(openDrawer(launcher).getChildAt(position)), centre(target), true);
	}

	static int pixel(View view) {
		// Draws the whole window from its root view and reads one pixel near the top-left corner;
		// the tests use it to tell desktops' wallpapers apart.
		view = view.getRootView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(5, 5);
	}

	static void editScreens(Launcher launcher, String action) {
		// The editor itself is skipped: the activity started for a result is answered at once with
		// RESULT_OK and an action extra, the form the tests expect the editor to return.
		Phone.menu(launcher, "Config Screens/Desktops");
		shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
				new Intent().putExtra("action", action));
		idle();
	}

	@Test
	public void screensScrollDesktopsSwitchAndBackGoesToTheDefaultScreen() throws Exception {
		Launcher launcher = Phone.firstStart();
		Workspace first = workspace(launcher);
		int[] mid = centre(first);
		int firstWallpaper = pixel(first);

		// A swipe from right to left moves one screen on, from the default screen 2 to 3.
		touch(launcher, new int[] { mid[0] + 100, mid[1] }, new int[] { mid[0] - 100, mid[1] }, false);
		assertEquals(3, first.getCurrentScreen());
		// An upward swipe switches to the next desktop, index 1.
		touch(launcher, new int[] { mid[0], mid[1] + 100 }, new int[] { mid[0], mid[1] - 100 }, false);
		assertEquals(1, Launcher.mWorkspaceIndex);
		// Settings.init reloads the stored settings, so the new desktop index was saved as well.
		Settings.init(launcher);
		assertEquals(1, Settings.WorkspaceIndex);
		assertTrue(workspace(launcher).isShown());
		assertFalse(first.isShown());
		// Each desktop draws its own wallpaper, so the corner pixel differs.
		assertNotEquals(firstWallpaper, pixel(workspace(launcher)));

		touch(launcher, new int[] { mid[0], mid[1] - 100 }, new int[] { mid[0], mid[1] + 100 }, false);
		assertEquals(0, Launcher.mWorkspaceIndex);
		// Back on a desktop returns to its default screen, 2.
		launcher.onBackPressed();
		assertEquals(2, first.getCurrentScreen());
		touch(launcher, new int[] { mid[0] - 100, mid[1] }, new int[] { mid[0] + 100, mid[1] }, false);
		assertEquals(1, first.getCurrentScreen());
		// A home intent also sends the desktop back to its default screen.
		launcher.onNewIntent(Phone.home());
		assertEquals(2, first.getCurrentScreen());
	}

	@Test
	public void drawerListsShownAppsByTitleWithSkinsAndStartsThem() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		// Hidden apps, custom titles and the components they belong to are stored as
		// comma-terminated lists before the first start reads them.
		Settings.setHiddenAppsCName(context, "com.example.weather/com.example.weather.MainActivity,");
		Settings.setCustomTitleText(context, "A Notebook,");
		Settings.setCustomTitleCName(context, "com.example.notes/com.example.notes.NotesActivity,");
		Launcher launcher = Phone.firstStart();
		AllApps2D drawer = openDrawer(launcher);

		// The left dock hides while the drawer is open.
		assertEquals(View.INVISIBLE, launcher.findViewById(R.id.leftDock).getVisibility());
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < drawer.getCount(); i++) titles.add(((ApplicationInfo) drawer.getItemAtPosition(i)).title.toString());
		// Titles come sorted; the custom title is listed in place of that app's label, and the
		// hidden app is missing.
		assertEquals("[A Notebook, Browser, Calculator, Camera, Crazy Home Lite]", titles.toString());
		assertEquals("Weather", AllApps2D.getHiddenApps().get(0).title);
		// The drawer's Browser icon must equal the bundled icon_browser drawable pixel for pixel.
		Bitmap skin = BitmapFactory.decodeResource(launcher.getResources(), R.drawable.icon_browser);
		assertTrue(skin.sameAs(((ApplicationInfo) drawer.getItemAtPosition(1)).iconBitmap));

		// Clicking position 1, the Browser, starts its package.
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		assertEquals("com.android.browser", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
		launcher.onBackPressed();
		// Back closes the drawer and brings the dock back.
		assertEquals(View.GONE, drawer.getVisibility());
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.leftDock).getVisibility());
	}

	@Test
	public void shortcutsDroppedOnScreenAndDockComeBackAndStartTheirApps() throws Exception {
		Launcher launcher = Phone.firstStart();
		View dock = launcher.findViewById(R.id.leftDock);
		// Browser goes onto the current screen, Calculator into the left dock.
		dragApp(launcher, 0, workspace(launcher));
		dragApp(launcher, 1, dock);

		// A new Launcher must read both back from the database.
		Launcher again = Robolectric.buildActivity(Launcher.class, Phone.home()).setup().get();
		CellLayout screen = workspace(again).getCurrentCellLayout();
		assertEquals(1, screen.getChildCount());
		TextView shortcut = (TextView) screen.getChildAt(0);
		assertEquals("Browser", shortcut.getText().toString());
		// The workspace centre falls on cell column 2.
		assertEquals(2, ((ItemInfo) shortcut.getTag()).cellX);
		shortcut.performClick();
		assertEquals("com.android.browser", shadowOf(again).getNextStartedActivity().getComponent().getPackageName());
		ViewGroup againDock = (ViewGroup) again.findViewById(R.id.leftDock);
		assertEquals("Calculator", ((DockIcon) againDock.getChildAt(0)).mText);
		againDock.getChildAt(0).performClick();
		assertEquals("com.android.calculator2", shadowOf(again).getNextStartedActivity().getComponent().getPackageName());

		// A dock icon dropped where nothing takes it goes back; dropped on the screen it moves there.
		touch(again, centre(againDock.getChildAt(0)), centre(again.findViewById(R.id.all_apps_button)), true);
		// The all apps button takes no drop, so the icon goes back into the dock.
		assertEquals(1, againDock.getChildCount());
		// The window's top-left corner lies over cell 0,0 of the current screen.
		touch(again, centre(againDock.getChildAt(0)), new int[] { 10, 10 }, true);
		assertEquals(0, againDock.getChildCount());
		assertEquals(2, screen.getChildCount());
		ItemInfo moved = (ItemInfo) screen.getChildAt(1).getTag();
		assertEquals(ItemInfo.CONTAINER_DESKTOP, moved.container);
		assertEquals(0, moved.cellX);
		// Exactly one stored item sits at 0,0, so the move rewrote the dock icon's record instead
		// of adding one.
		assertEquals(1, LauncherModel.loadItems(again).stream().filter(i -> i.cellX == 0 && i.cellY == 0).count());
	}

	@Test
	public void aDropOnAFullDockReplacesThatSlot() throws Exception {
		Launcher launcher = Phone.firstStart();
		ViewGroup dock = (ViewGroup) launcher.findViewById(R.id.leftDock);
		// A point a quarter of the dock's width right of its centre, where the test expects the
		// dock's second slot.
		int[] right = centre(dock);
		right[0] += dock.getWidth() / 4;
		// Browser is dropped at the dock's centre first.
		dragApp(launcher, 0, dock);
		// Calculator and then Camera are dropped at the same point, so Camera takes Calculator's
		// slot.
		touch(launcher, centre(openDrawer(launcher).getChildAt(1)), right, true);
		touch(launcher, centre(openDrawer(launcher).getChildAt(2)), right, true);

		assertEquals(2, dock.getChildCount());
		assertEquals("Browser", ((DockIcon) dock.getChildAt(0)).mText);
		assertEquals("Camera", ((DockIcon) dock.getChildAt(1)).mText);
		// Calculator's record is gone too: two stored items, one per dock icon.
		assertEquals(2, LauncherModel.loadItems(launcher).size());
	}

	@Test
	public void screenPreviewJumpsToTheChosenDesktopAndScreen() throws Exception {
		Launcher launcher = Phone.firstStart();
		// Desktop 1's wallpaper file, four times as wide as high: blue, with a red middle.
		Bitmap wide = Bitmap.createBitmap(936, 234, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		// The red band spans x 400 to 536 of 936, so it covers the centre column 468.
		new Canvas(wide).drawRect(400, 0, 536, 234, red);
		try (FileOutputStream out = launcher.openFileOutput("wallpaper_0", 0)) {
			wide.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The first desktop's theme preferences point its wallpaper at the file just written.
		launcher.getSharedPreferences("crazythemepref_0", 0).edit().putString("crazythemepref_wallpaper_packagename", "load_file").commit();
		launcher.findViewById(R.id.screen_preview_button).performClick();
		idle();
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.screen_gallery).getVisibility());
		Gallery first = (Gallery) launcher.findViewById(R.id.gallery_1);
		// Tile 2 is the middle one of five screens, so its centre should fall on the red band.
		Bitmap tile = ((BitmapDrawable) ((ImageView) first.getAdapter().getView(2, null, first)).getDrawable()).getBitmap();
		assertEquals("the middle screen's preview shows the wallpaper's middle", Color.RED, tile.getPixel(tile.getWidth() / 2, tile.getHeight() / 2));
		// The right dock hides while the preview shows.
		assertEquals(View.INVISIBLE, launcher.findViewById(R.id.rightDock).getVisibility());

		Gallery third = (Gallery) launcher.findViewById(R.id.gallery_3);
		assertEquals(5, third.getCount());
		// Position 4 of the third row means desktop index 2, screen 4.
		third.performItemClick(third.getChildAt(0), 4, 4);
		assertEquals(2, Launcher.mWorkspaceIndex);
		assertEquals(4, workspace(launcher).getCurrentScreen());
		assertEquals(View.GONE, launcher.findViewById(R.id.screen_gallery).getVisibility());
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.rightDock).getVisibility());
	}

	@Test
	public void removedDesktopsTakeTheirPreviewsAlong() throws Exception {
		Launcher launcher = Phone.firstStart();
		// Makes desktop index 1 current, so the next removal deletes it.
		launcher.OnScreenChoose(1, 0);
		editScreens(launcher, "remove_desktop");              // desktop 2 goes, desktop 3 moves down
		assertPreview(launcher, R.id.gallery_3, R.drawable.wallpaper3);
		launcher.OnScreenChoose(0, 0);
		editScreens(launcher, "remove_desktop");              // desktop 1 goes at the front
		// The second check runs on a newly started launcher, so its previews are built from stored
		// settings.
		assertPreview(Robolectric.buildActivity(Launcher.class, Phone.home()).setup().get(), R.id.gallery_2, R.drawable.wallpaper3);
	}

	/** The screen preview's row shows the wallpaper, as the desktop draws it. */
	static void assertPreview(Launcher launcher, int row, int wallpaper) {
		// Opens the preview and compares the first tile's top-left pixel with the wallpaper
		// resource's, one channel at a time.
		launcher.findViewById(R.id.screen_preview_button).performClick();
		idle();
		Gallery gallery = (Gallery) launcher.findViewById(row);
		Bitmap tile = ((BitmapDrawable) ((ImageView) gallery.getAdapter().getView(0, null, gallery)).getDrawable()).getBitmap();
		int want = BitmapFactory.decodeResource(launcher.getResources(), wallpaper).getPixel(0, 0);
		// Shifts 0, 8 and 16 pick blue, green and red, each allowed to differ by 8 since scaling
		// blends colours, and alpha is not compared; for 0xFF336699 the wanted channels are 0x99,
		// 0x66 and 0x33.
		for (int shift = 0; shift < 24; shift += 8) assertEquals(want >> shift & 255, tile.getPixel(0, 0) >> shift & 255, 8);
		// Back closes the preview, so the next call finds the launcher as before.
		launcher.onBackPressed();
	}

	@Test
	public void aLongPressOnTheStatusBarButtonTogglesTheStatusBar() throws Exception {
		Launcher launcher = Phone.firstStart();
		View button = launcher.findViewById(R.id.status_bar_button);
		// A plain click hides the status bar.
		button.performClick();
		assertTrue(Settings.StatusBarHidden);
		// A long press shows it again and clears full screen.
		button.performLongClick();
		assertFalse(Settings.StatusBarHidden);
		assertEquals(0, launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A second long press hides it, stored in preferences and applied as full screen.
		button.performLongClick();
		assertTrue(launcher.getSharedPreferences(Settings.CRAZYHOME_PREFS, 0).getBoolean("crazypref_statusbarhidden", false));
		assertTrue((launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void screenEditorRemovesTheCurrentScreenAfterConfirming() throws Exception {
		Launcher launcher = Phone.firstStart();
		Phone.menu(launcher, "Config Screens/Desktops");
		Intent started = shadowOf(launcher).getNextStartedActivityForResult().intent;
		ScreenEditor editor = Robolectric.buildActivity(ScreenEditor.class, started).setup().get();
		// Removing asks for confirmation, which the positive button gives.
		editor.findViewById(R.id.screen_remove).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles one second of looper time so delayed work after the confirmation has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(editor.isFinishing());
		// The editor's own result code and intent are handed to the launcher.
		shadowOf(launcher).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

		// The first desktop goes from five screens to four.
		assertEquals(4, workspace(launcher).getChildCount());
		assertEquals(4, Settings.WorkspaceSettings[0].NumberOfScreens);
	}

	@Test
	public void screensAndDesktopsChangeWithinTheirBoundsAndItemsFollow() throws Exception {
		Launcher launcher = Phone.firstStart();
		dragApp(launcher, 0, workspace(launcher));           // Browser, desktop 0, screen 2
		workspace(launcher).setCurrentScreen(3);
		dragApp(launcher, 1, workspace(launcher));           // Calculator, desktop 0, screen 3

		// Five screens is the limit, so nothing is added.
		editScreens(launcher, "add_screen_left");            // 5 screens already
		assertEquals(5, workspace(launcher).getChildCount());
		editScreens(launcher, "remove_screen");              // removes screen 3 and Calculator
		assertEquals(4, Settings.WorkspaceSettings[0].NumberOfScreens);
		// Calculator's record went with its screen.
		assertEquals(1, LauncherModel.loadItems(launcher).size());
		workspace(launcher).setCurrentScreen(1);
		editScreens(launcher, "add_screen_left");            // Browser moves from screen 2 to 3
		assertEquals(5, workspace(launcher).getChildCount());
		assertEquals(3, LauncherModel.loadItems(launcher).get(0).screen);
		assertEquals(1, workspace(launcher).getCurrentScreen());
		// The default screen moved with the insertion, from 2 to 3.
		assertEquals(3, Settings.WorkspaceSettings[0].DefaultScreen);
		// set_default makes the current screen, 1, the default.
		editScreens(launcher, "set_default");
		assertEquals(1, Settings.WorkspaceSettings[0].DefaultScreen);

		// Three desktops is the limit, so nothing is added.
		editScreens(launcher, "add_desktop");                 // 3 desktops already
		assertEquals(3, Settings.NumberOfDesktops);
		launcher.OnScreenChoose(1, 0);
		dragApp(launcher, 2, workspace(launcher));           // Camera, desktop 1
		launcher.OnScreenChoose(0, 0);
		editScreens(launcher, "remove_desktop");              // Browser goes, Camera moves to desktop 0
		assertEquals(2, Settings.NumberOfDesktops);
		assertEquals(2, ((ViewGroup) launcher.findViewById(R.id.workspaces)).getChildCount());
		ArrayList<ItemInfo> items = LauncherModel.loadItems(launcher);
		assertEquals(1, items.size());
		// Camera's record moved to desktop 0 and shows on its first screen.
		assertEquals(0, items.get(0).desktop);
		assertEquals(1, ((ViewGroup) workspace(launcher).getChildAt(0)).getChildCount());
		editScreens(launcher, "remove_desktop");
		assertEquals(1, Settings.NumberOfDesktops);
		editScreens(launcher, "remove_desktop");              // the last desktop stays
		assertEquals(1, Settings.NumberOfDesktops);
		editScreens(launcher, "add_desktop");
		assertEquals(2, Settings.NumberOfDesktops);
		// The added desktop becomes the one shown, index 1, with five screens.
		assertEquals(1, Launcher.mWorkspaceIndex);
		assertEquals(5, workspace(launcher).getChildCount());
	}
}
