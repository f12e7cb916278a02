/*
 * Drives the launcher's theme and icon screens the way a user would. A menu item starts an
 * activity for a result; started builds that activity from the recorded intent; the code clicks
 * its list or grid; and back hands the result to the caller, pausing it before and resuming it
 * after. installTheme fakes a theme app by registering an activity with an intent filter and a
 * Resources whose getIdentifier maps the theme's names onto this app's drawables. Outcomes are
 * checked on bitmaps: looksLike samples pixels against a drawable, assertBrowserIcon checks
 * drawer, dock and screen at once, and file and save read and write the launcher's private files.
 */
package com.raldelio.apps.crazyhomelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.raldelio.apps.crazyhomelite.extras.DockIcon;
import com.raldelio.apps.crazyhomelite.extras.IconChooser;
import com.raldelio.apps.crazyhomelite.extras.IconConfigurator;
import com.raldelio.apps.crazyhomelite.extras.IconsConfigurator;
import com.raldelio.apps.crazyhomelite.extras.Settings;
import com.raldelio.apps.crazyhomelite.extras.ThemeChooser;
import com.raldelio.apps.crazyhomelite.extras.ThemedIconInfo;
import com.raldelio.apps.crazyhomelite.extras.ThemesListAdapter;
import com.raldelio.apps.crazyhomelite.extras.WorkspaceSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * Themes and icons, from the Launcher's menu as a user runs them, then the rules they rest on.
 * Theme apps stand in as packages whose drawables are this app's, renamed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ThemesTest.PhoneWallpaper.class)
public class ThemesTest {

	/** Like a phone's wallpaper service, keeps a copy of the bitmap set, which its caller may recycle. */
	@Implements(WallpaperManager.class)
	public static class PhoneWallpaper extends ShadowWallpaperManager {
		/**
		 * Stores a copy instead of the caller's bitmap, so a wallpaper set and then recycled by
		 * its caller can still be read back from the shadow.
		 */
		@Implementation
		protected int setBitmap(Bitmap bitmap, Rect crop, boolean allowBackup, int which) {
			// The copy keeps the source's config and is made immutable (false).
			return super.setBitmap(bitmap.copy(bitmap.getConfig(), false), crop, allowBackup, which);
		}
	}

	/**
	 * Saving the star under desktop 0's dock, drawer and wallpaper names before a restart makes
	 * the launcher load them, so the tray is 48 wide, the saved star's width. Picking position 1
	 * gives "stock": the dock and drawer files are deleted, the tray is 320 wide, the wallpaper
	 * 960 wide and Browser shows the platform's default icon. Position 0 gives "default" and the
	 * app's own browser drawable.
	 */
	@Test
	public void setThemeStockThenDefault() throws Exception {
		Launcher launcher = startWithBrowser();
		for (String file : new String[] { "dockbg_0", "drawerbg_0", "wallpaper_0" }) save(launcher, file, R.drawable.icon_star);
		launcher = restart();
		assertEquals(48, tray(launcher).getWidth());

		pickTheme(launcher, "Set Theme", 1);
		assertEquals("stock", Settings.WorkspaceSettings[0].ThemePackageName);
		assertFalse(new File(launcher.getFilesDir(), "dockbg_0").exists());
		assertFalse(new File(launcher.getFilesDir(), "drawerbg_0").exists());
		assertEquals(320, tray(launcher).getWidth());
		assertEquals(960, file(launcher, "wallpaper_0").getWidth());
		// 0 asks assertBrowserIcon for the platform's default activity icon rather than a
		// drawable.
		assertBrowserIcon(launcher, 0);

		pickTheme(launcher, "Set Theme", 0);
		assertEquals("default", Settings.WorkspaceSettings[0].ThemePackageName);
		assertBrowserIcon(launcher, R.drawable.icon_browser);
	}

	@Test
	public void installedThemeWithTwoWallpapersAndTheSystemPicker() throws Exception {
		// The names come in pairs, theme name then this app's drawable. The theme's wallpaper,
		// dock, drawer and browser-icon names therefore stand for wallpaper, wallpaper2,
		// icon_star, icon_gear and icon_camera.
		Launcher launcher = startWithBrowser();
		installTheme("com.test.theme", "mobi.bbase.ahome.THEME", "wallpaper", "wallpaper", "wallpaper2", "wallpaper2", "dock_bg", "icon_star",
				"drawer_bg", "icon_gear", "com_android_browser_com_android_browser_browseractivity", "icon_camera");
		ThemeChooser chooser = menu(launcher, "Set Theme", ThemeChooser.class);
		// Position 2 is the first installed theme, after default and stock, as
		// listPositionGivesPackageAndType shows for the workspace list.
		shadowOf(list()).clickOnItem(2);
		WallpaperChooser wallpapers = started(chooser, WallpaperChooser.class);
		assertEquals("com.test.theme", wallpapers.getIntent().getStringExtra("packageName"));
		// The chooser offers the theme's two wallpapers. Position 1 is "wallpaper2", whose id
		// resolves through the fake resources to this app's R.drawable.wallpaper2, and that id
		// comes back as "wallpaperId".
		setWallpaper(wallpapers, 2, 1);
		assertEquals(R.drawable.wallpaper2, shadowOf(wallpapers).getResultIntent().getIntExtra("wallpaperId", 0));
		// Results go back in the order they were started: the wallpaper chooser's to ThemeChooser,
		// then ThemeChooser's to the launcher.
		back(chooser, wallpapers);
		back(launcher, chooser);

		assertEquals("com.test.theme", Settings.WorkspaceSettings[0].ThemePackageName);
		// The type follows the action the package was registered under, here the ahome theme
		// filter.
		assertEquals(ThemeChooser.THEMETYPE_AHOME, Settings.WorkspaceSettings[0].ThemeType);
		assertTrue(looksLike(file(launcher, "wallpaper_0"), R.drawable.wallpaper2));
		assertTrue(looksLike(tray(launcher), R.drawable.icon_star));
		Bitmap drawer = ((BitmapDrawable) launcher.findViewById(R.id.all_apps_view).getBackground()).getBitmap();
		assertTrue(looksLike(drawer, R.drawable.icon_gear));
		// Only the restarted launcher is checked for the browser icon, which the theme maps to
		// icon_camera.
		assertBrowserIcon(restart(), R.drawable.icon_camera);

		// The system's picker offers the wallpapers of the desktop's theme.
		Intent pick = new Intent(Intent.ACTION_SET_WALLPAPER);
		// The intent is given the component that answers ACTION_SET_WALLPAPER before the restart,
		// so the chooser built from it below has no packageName extra of its own.
		pick.setComponent(pick.resolveActivity(launcher.getPackageManager()));
		launcher = restart();
		// With no package in the intent, the chooser still offers two wallpapers, those of desktop
		// 0's theme, and position 0 is "wallpaper".
		setWallpaper(Robolectric.buildActivity(WallpaperChooser.class, pick).setup().get(), 2, 0);
		// The launcher is paused and resumed, as when the picker closes in front of it, before
		// wallpaper_0 is read back.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(launcher);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(launcher);
		assertTrue(looksLike(file(launcher, "wallpaper_0"), R.drawable.wallpaper));
	}

	@Test
	public void setIconsChangesOnlyTheCurrentDesktop() throws Exception {
		Launcher launcher = startWithBrowser();
		// The fake answers only to these two names. The camera and gmail icons seen below
		// therefore show the names under which browser and notes are looked up for this kind of
		// pack.
		installTheme("v2.pack", "raldelio.crazyicons", "com_android_browser_browseractivity", "icon_camera",
				"com_example_notes_notesactivity", "icon_gmail");
		// With only v2.pack installed, the icons list is default, stock, v2.pack, so position 2 is
		// the pack.
		pickTheme(launcher, "Set Icons", 2);
		assertBrowserIcon(launcher, R.drawable.icon_camera);
		assertTrue(looksLike(drawerIcon("com.example.notes"), R.drawable.icon_gmail));
		// Icons set this way belong to one desktop: desktop 1 keeps the app's icon, across a
		// restart as well, while desktop 0 keeps the camera.
		launcher.switchDesktop(1);
		assertBrowserIcon(launcher, R.drawable.icon_browser);
		launcher = restart();
		assertBrowserIcon(launcher, R.drawable.icon_browser);
		launcher.switchDesktop(0);
		assertBrowserIcon(launcher, R.drawable.icon_camera);
		assertTrue(looksLike(drawerIcon("com.example.notes"), R.drawable.icon_gmail));
	}

	@Test
	public void iconConfiguratorChangesIconAndTitleAndHides() throws Exception {
		Launcher launcher = startWithBrowser();
		IconConfigurator config = menu(launcher, "Icon Configurator", IconConfigurator.class);
		// Choice 0 changes the icon, which starts IconChooser. IconChooser in turn starts
		// ThemeChooser to pick the pack, where position 0 is default.
		edit(config, "Browser", 0);
		IconChooser icons = started(config, IconChooser.class);
		ThemeChooser packs = started(icons, ThemeChooser.class);
		shadowOf(list()).clickOnItem(0);
		back(icons, packs);
		((GridView) icons.findViewById(R.id.icons_grid)).performItemClick(null, 5, 5);
		back(config, icons);
		// An empty title is refused with a toast, and Notes keeps its title.
		setTitle(config, "Notes", "");
		assertEquals("Title cannot be empty!", ShadowToast.getTextOfLatestToast());
		// A comma in a title is kept whole. iconStringsParse shows the same with "My,
		// Notes,3,default", whose key stays "My, Notes".
		setTitle(config, "Browser", "Web, mail");
		// Choice 2 hides Calculator, so it is missing from the drawer below.
		edit(config, "Calculator", 2);
		button(config, "Save").performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		button(config, "Done").performClick();
		back(launcher, config);

		assertBrowserIcon(launcher, R.drawable.icon_camera);
		// The list has five titles; "Web, mail" is one of them, and its comma only looks like a
		// separator in toString.
		assertEquals("[Camera, Crazy Home Lite, Notes, Weather, Web, mail]", shown(launcher).toString());
		assertEquals("Web, mail", ((DockIcon) ((ViewGroup) launcher.findViewById(R.id.leftDock)).getChildAt(0)).mText);
		launcher = restart();
		assertBrowserIcon(launcher, R.drawable.icon_camera);
		assertEquals("[Camera, Crazy Home Lite, Notes, Weather, Web, mail]", shown(launcher).toString());
	}

	@Test
	public void unhiddenAppsAreThoseHiddenBeforeAndShownNow() throws Exception {
		Phone.firstStart();
		// Entries are component names, each followed by a comma, including the last.
		Settings.setHiddenAppsCName(RuntimeEnvironment.getApplication(), "com.android.calculator2/com.android.calculator2.Calculator,"
				+ "com.android.camera/com.android.camera.Camera,");
		Launcher launcher = restart();
		IconConfigurator config = menu(launcher, "Icon Configurator", IconConfigurator.class);
		// Choice 2 toggles hidden and shown, so the count of taps decides the end state.
		// Calculator goes hidden, shown, hidden, shown; Camera hidden, shown, hidden; Notes shown,
		// hidden, shown; Weather shown, hidden. Only Calculator went from hidden to shown.
		for (String app : new String[] { "Calculator", "Calculator", "Calculator", "Camera", "Camera", "Notes", "Notes", "Weather" }) {
			edit(config, app, 2);
		}
		button(config, "Done").performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		// Only apps hidden at the start and shown at the end are reported, so Notes, hidden and
		// shown again, is absent.
		assertEquals("com.android.calculator2/com.android.calculator2.Calculator,", shadowOf(config).getResultIntent().getStringExtra("unhiddenApps"));
		back(launcher, config);
		// Camera and Weather end hidden and are missing from the drawer.
		assertEquals("[Browser, Calculator, Crazy Home Lite, Notes]", shown(launcher).toString());
	}

	@Test
	public void iconsConfiguratorReplacesSavesResetsAndLoadsPacks() throws Exception {
		Launcher launcher = Phone.firstStart();
		installTheme("com.test.theme", "raldelio.ch.FLUBAR", "browser", "icon_browser", "camera", "icon_camera");
		// The pack is set as desktop 0's theme directly in Settings, with the crazyhome type,
		// before the configurator opens.
		Settings.WorkspaceSettings[0].setThemePackageName(launcher, "com.test.theme");
		Settings.WorkspaceSettings[0].setThemeType(launcher, ThemeChooser.THEMETYPE_CRAZYHOME);
		ActivityController<IconsConfigurator> turned = Robolectric.buildActivity(IconsConfigurator.class).setup();
		IconsConfigurator icons = turned.get();
		GridView library = (GridView) icons.findViewById(R.id.icon_library);
		// The library holds the pack's two icons, browser and camera, in that order.
		assertEquals(2, library.getCount());
		// Position 1 replaces Browser's icon with the camera.
		replace(icons, "Browser", 1);
		click(icons, "MENU_SAVE_ICONS");
		ok(ShadowAlertDialog.getLatestAlertDialog());
		// Saved, turned, then Back: the caller hears of the save.
		icons = turned.recreate().get();
		icons.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(icons).getResultCode());

		icons = Robolectric.buildActivity(IconsConfigurator.class).setup().get();
		assertTrue(looksLike(current(icons, "Browser"), R.drawable.icon_camera));
		replace(icons, "Browser", 0);
		assertTrue(looksLike(current(icons, "Browser"), R.drawable.icon_browser));
		// Reset goes back to the last save, so the unsaved change to the browser icon is dropped
		// and the camera returns.
		click(icons, "MENU_RESET_ICONS");
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(looksLike(current(icons, "Browser"), R.drawable.icon_camera));
		click(icons, "MENU_LOAD_ICONS");
		// Loading position 0, default, fills the library with all of Utilities.defaultIconIDs.
		shadowOf(list()).clickOnItem(0);
		assertEquals(Utilities.defaultIconIDs.length, ((GridView) icons.findViewById(R.id.icon_library)).getCount());

		// A pack that is gone: its library shows the built-in icons, and a pick saves as one.
		Settings.WorkspaceSettings[0].setThemePackageName(launcher, "com.gone");
		icons = Robolectric.buildActivity(IconsConfigurator.class).setup().get();
		assertEquals("Error loading icons, loading default instead...", ShadowToast.getTextOfLatestToast());
		replace(icons, "Browser", 4);
		click(icons, "MENU_SAVE_ICONS");
		ok(ShadowAlertDialog.getLatestAlertDialog());
		icons = Robolectric.buildActivity(IconsConfigurator.class).setup().get();
		// Position 4 of the fallback library is defaultIconIDs[4], and that icon is still there
		// after reopening.
		assertTrue(looksLike(current(icons, "Browser"), Utilities.defaultIconIDs[4]));
	}

	@Test
	public void listPositionGivesPackageAndType() {
		// Pairs of package and action. Each list shows only the actions of its kind: the workspace
		// lists take the ahome, betterandroid and FLUBAR actions with types 2, 3 and 1; the icon
		// lists add FLUCON and crazyicons as 10 and 11; the clock list takes only CRAZYCLOCK.
		// default, and stock where the kind allows it, come first with type -1.
		String[] themes = { "a.home", "mobi.bbase.ahome.THEME", "o.home", "com.betterandroid.launcher2.skins", "c.home",
				"raldelio.ch.FLUBAR", "v1.pack", "raldelio.ch.FLUCON", "v2.pack", "raldelio.crazyicons", "clock", "raldelio.ch.CRAZYCLOCK" };
		for (int i = 0; i < themes.length; i += 2) installTheme(themes[i], themes[i + 1]);
		assertEquals("default -1,stock -1,a.home 2,o.home 3,c.home 1,", themes(ThemesListAdapter.THEME_TYPE_WORKSPACE));
		assertEquals("default -1,a.home 2,o.home 3,c.home 1,", themes(ThemesListAdapter.THEME_TYPE_WORKSPACE_NOSTOCK));
		assertEquals("default -1,stock -1,a.home 2,o.home 3,c.home 1,v1.pack 10,v2.pack 11,", themes(ThemesListAdapter.THEME_TYPE_ICONS));
		assertEquals("default -1,a.home 2,o.home 3,c.home 1,v1.pack 10,v2.pack 11,", themes(ThemesListAdapter.THEME_TYPE_ICONS_NOSTOCK));
		assertEquals("default -1,clock 1,", themes(ThemesListAdapter.THEME_TYPE_CLOCK));
	}

	/**
	 * Builds the adapter for the list kind, loads the installed themes and writes each position as
	 * "package type,", so an empty adapter gives an empty string.
	 */
	private static String themes(int type) {
		Context app = RuntimeEnvironment.getApplication();
		ThemesListAdapter adapter = new ThemesListAdapter(app, type);
		adapter.loadThemes(app.getResources(), app.getPackageManager());
		String list = "";
		for (int i = 0; i < adapter.getCount(); i++) list += adapter.getSelectedPackageName(i) + " " + adapter.getSelectedPackageType(i) + ",";
		return list;
	}

	@Test
	public void iconStringsParse() {
		Context app = RuntimeEnvironment.getApplication();
		HashMap<String, Drawable> icons = new HashMap<String, Drawable>();
		HashMap<String, ThemedIconInfo> infos = new HashMap<String, ThemedIconInfo>();
		// Entries end with ';' and fields are split by ','. "junk" has no fields and adds nothing.
		// "Maps" names a package that is not installed, so it gets an info but no drawable. "My,
		// Notes" keeps its comma inside the key.
		Utilities.loadIconsFromString(app, icons, infos, "My, Notes,3,default;Browser,icon_camera,default;junk;Maps,icon_1,com.missing;");
		assertEquals("[Browser, Maps, My, Notes]", new TreeSet<String>(infos.keySet()).toString());
		assertEquals("[Browser, My, Notes]", new TreeSet<String>(icons.keySet()).toString());
		assertTrue(looksLike(((BitmapDrawable) icons.get("My, Notes")).getBitmap(), R.drawable.icon_calendar));
		assertEquals("icon_camera", infos.get("Browser").iconIdentifier);

		// A desktop's three lists, as InitScreen and ThemeChooser write them: entries as far as all go.
		WorkspaceSettings desktop = Settings.WorkspaceSettings[1];
		// Four icons and four components but only three package names. Index 3, c/c.C with
		// icon_maps, lies past the shortest list and is not mapped, which the assertFalse on c.C
		// checks.
		desktop.setIconString(app, "icon_camera,icon_gmail,nothere,icon_maps,");
		desktop.setIconPnameString(app, "default," + app.getPackageName() + ",default,");
		desktop.setComponentNameString(app, "a/a.A,bad,b/b.B,c/c.C,");
		IconCache cache = new IconCache(app);
		cache.loadIconSkins(desktop, 1);
		// getIcon reads the skins of the desktop that mWorkspaceIndex names, so the skins loaded
		// for desktop 1 show only while it is 1. Setting it back to 0 leaves the static as the
		// other checks expect.
		Launcher.mWorkspaceIndex = 1;
		assertTrue(looksLike(cache.getIcon(new Intent().setClassName("a", "a.A")), R.drawable.icon_camera));
		assertFalse(looksLike(cache.getIcon(new Intent().setClassName("c", "c.C")), R.drawable.icon_maps));
		Launcher.mWorkspaceIndex = 0;
		assertFalse(looksLike(cache.getIcon(new Intent().setClassName("a", "a.A")), R.drawable.icon_camera));
	}

	// --- the phone's steps ---

	/** Long-presses the app in IconsConfigurator's current icons, then the library's icon at position. */
	static void replace(IconsConfigurator icons, String title, int position) {
		// Every current icon whose title matches is long-pressed, then the library icon at
		// position.
		GridView current = (GridView) icons.findViewById(R.id.current_icons), library = (GridView) icons.findViewById(R.id.icon_library);
		for (int i = 0; i < current.getCount(); i++) {
			if (title.equals(((TextView) current.getAdapter().getView(i, null, current)).getText().toString())) {
				current.getOnItemLongClickListener().onItemLongClick(current, null, i, i);
			}
		}
		library.getOnItemLongClickListener().onItemLongClick(library, null, position, position);
	}

	static Bitmap current(IconsConfigurator icons, String title) {
		GridView current = (GridView) icons.findViewById(R.id.current_icons);
		for (int i = 0; i < current.getCount(); i++) {
			TextView view = (TextView) current.getAdapter().getView(i, null, current);
			// Index 1 of the compound drawables is the top one, the icon above the title. null
			// comes back when no title matches.
			if (title.equals(view.getText().toString())) return ((BitmapDrawable) view.getCompoundDrawables()[1]).getBitmap();
		}
		return null;
	}

	/** Taps the app in IconConfigurator's grid and picks the choice: change icon, edit text, hide or unhide. */
	static void edit(IconConfigurator config, String title, int choice) throws Exception {
		GridView grid = (GridView) config.findViewById(R.id.icon_configurator_grid);
		for (int i = 0; i < grid.getCount(); i++) {
			// Clicks every grid item with the title, then picks the choice in the list dialog that
			// opens.
			if (((ApplicationInfo) grid.getItemAtPosition(i)).title.toString().equals(title)) grid.performItemClick(null, i, i);
		}
		shadowOf(list()).clickOnItem(choice);
	}

	static void setTitle(IconConfigurator config, String title, String text) throws Exception {
		edit(config, title, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The edit field must come prefilled with the old title before it is replaced.
		assertEquals(title, ((EditText) dialog.findViewById(R.id.iconTitle)).getText().toString());
		((EditText) dialog.findViewById(R.id.iconTitle)).setText(text);
		ok(dialog);
	}

	static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the click before the caller asserts
		// anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View button(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains the given
		// text, ignoring case. The first match is used, and get(0) throws when there is none.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/** The titles the drawer shows. */
	static ArrayList<String> shown(Launcher launcher) {
		GridView drawer = (GridView) launcher.findViewById(R.id.all_apps_view);
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < drawer.getCount(); i++) titles.add(((ApplicationInfo) drawer.getItemAtPosition(i)).title.toString());
		return titles;
	}

	/** An app of another package with this app's drawables under a theme's names (name, ours, ...). */
	static void installTheme(String pkg, String action, String... names) {
		Context app = RuntimeEnvironment.getApplication();
		ComponentName theme = new ComponentName(pkg, pkg + ".Theme");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addActivityIfNotPresent(theme).applicationInfo.nonLocalizedLabel = pkg;
		pm.addIntentFilterForActivity(theme, new IntentFilter(action));
		HashMap<String, String> ours = new HashMap<String, String>();
		for (int i = 0; i < names.length; i += 2) ours.put(names[i], names[i + 1]);
		Resources res = app.getResources();
		ShadowPackageManager.resources.put(theme.getPackageName(), new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
			@Override
			public int getIdentifier(String name, String type, String pkg) {
				return ours.containsKey(name) ? super.getIdentifier(ours.get(name), type, app.getPackageName()) : 0;
			}
		});
	}

	/** Picks the wallpaper at position of the count the chooser offers, and sets it. */
	static void setWallpaper(WallpaperChooser chooser, int count, int position) {
		Gallery gallery = (Gallery) chooser.findViewById(R.id.gallery);
		// The count guards against the chooser offering wallpapers other than the expected ones.
		assertEquals(count, gallery.getCount());
		gallery.setSelection(position);
		chooser.findViewById(R.id.set).performClick();
		// Setting a wallpaper finishes the chooser.
		assertTrue(chooser.isFinishing());
	}

	/** A first start, then Browser put on the default screen and in the left dock, and a restart. */
	static Launcher startWithBrowser() throws Exception {
		// Browser's two shortcuts are written straight to the database, one for the desktop and
		// one for the dock. Only the restart puts them on the screen and in the dock.
		Launcher launcher = Phone.firstStart();
		for (ApplicationInfo app : AllApps2D.getApps()) {
			if (!app.title.equals("Browser")) continue;
			LauncherModel.addOrMoveItemInDatabase(launcher, new ShortcutInfo(app), ItemInfo.CONTAINER_DESKTOP, 0, 0, 2, 0);
			LauncherModel.addOrMoveItemInDatabase(launcher, new ShortcutInfo(app), ItemInfo.CONTAINER_DOCK, 0, 0, 0, 0);
		}
		return restart();
	}

	static Launcher restart() {
		// Builds a new Launcher from Phone.home(); the instance used before is left as it was.
		return Robolectric.buildActivity(Launcher.class, Phone.home()).setup().get();
	}

	/** Picks a menu item of the Launcher and the list position in ThemeChooser; back on the home screen. */
	static void pickTheme(Launcher launcher, String menu, int position) throws Exception {
		ThemeChooser chooser = menu(launcher, menu, ThemeChooser.class);
		shadowOf(list()).clickOnItem(position);
		back(launcher, chooser);
	}

	static <T extends Activity> T menu(Launcher launcher, String menu, Class<T> screen) throws Exception {
		Phone.menu(launcher, menu);
		return started(launcher, screen);
	}

	/** Picks IconsConfigurator's menu item of the constant named. */
	static void click(Activity activity, String menu) throws Exception {
		// The field is read with getInt(null), so it must be static. clickMenuItem returning
		// false, as for an unknown item, fails the assert.
		java.lang.reflect.Field id = activity.getClass().getDeclaredField(menu);
		id.setAccessible(true);
		assertTrue(shadowOf(activity).clickMenuItem(id.getInt(null)));
	}

	/**
	 * Maps each activity that started built to the intent that started it, so that back can hand
	 * the result over under the same request.
	 */
	private static final HashMap<Activity, Intent> sRequests = new HashMap<Activity, Intent>();

	/** The activity that from started for a result, as the phone starts it. */
	static <T extends Activity> T started(Activity from, Class<T> screen) throws Exception {
		// getNextStartedActivityForResult takes the request off the caller's queue, so each
		// request is read only once.
		IntentForResult next = Phone.waitFor(() -> shadowOf(from).getNextStartedActivityForResult());
		assertEquals(screen.getName(), next.intent.getComponent().getClassName());
		// The activity is built from the very intent that was started, so its extras, such as
		// packageName, reach it.
		T activity = Robolectric.buildActivity(screen, next.intent).setup().get();
		sRequests.put(activity, next.intent);
		return activity;
	}

	/** Waits until done finishes and hands its result to the activity that started it. */
	static void back(Activity to, Activity done) throws Exception {
		Phone.waitFor(done::isFinishing);
		// The caller is paused, gets the result, then resumes, the order in which a phone delivers
		// onActivityResult before onResume.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(to);
		shadowOf(to).receiveResult(sRequests.get(done), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(to);
	}

	/** The list dialog showing now. */
	static AlertDialog list() throws Exception {
		return Phone.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// A dialog counts only once it is showing a list with at least one item, so a
			// confirmation without a list is passed over.
			return d != null && d.isShowing() && d.getListView() != null && d.getListView().getCount() > 0 ? d : null;
		});
	}

	// --- what the home screen shows ---

	static Bitmap tray(Launcher launcher) {
		return ((BitmapDrawable) ((ImageView) launcher.findViewById(R.id.default_dock_tray_bg)).getDrawable()).getBitmap();
	}

	/**
	 * Browser's icon in the drawer, in the dock and, on desktop 0, on the screen is the drawable,
	 * or with 0 the app's own icon.
	 */
	static void assertBrowserIcon(Launcher launcher, int drawable) {
		ArrayList<Bitmap> icons = new ArrayList<Bitmap>();
		// The screen shortcut is checked only on desktop 0, where startWithBrowser put it as child
		// 0 of the current screen. The drawer and dock icons are checked on any desktop.
		icons.add(drawerIcon("com.android.browser"));
		if (Launcher.mWorkspaceIndex == 0) {
			View shortcut = ((Workspace) ((ViewGroup) launcher.findViewById(R.id.workspaces)).getChildAt(0)).getCurrentCellLayout().getChildAt(0);
			icons.add(((BitmapDrawable) ((TextView) shortcut).getCompoundDrawables()[1]).getBitmap());
		}
		DockIcon dock = (DockIcon) ((ViewGroup) launcher.findViewById(R.id.leftDock)).getChildAt(0);
		icons.add(((BitmapDrawable) dock.mAppIcon.getDrawable()).getBitmap());
		// The default activity icon goes through the same thumbnail step as the shown icons, so
		// with 0 they must match it exactly through sameAs.
		Bitmap own = ((BitmapDrawable) Utilities.createIconThumbnail(launcher.getPackageManager().getDefaultActivityIcon(), launcher)).getBitmap();
		for (Bitmap icon : icons) {
			assertTrue(drawable == 0 ? own.sameAs(icon) : looksLike(icon, drawable));
		}
	}

	static Bitmap drawerIcon(String pkg) {
		for (ApplicationInfo app : AllApps2D.getApps()) {
			if (app.componentName.getPackageName().equals(pkg)) return app.iconBitmap;
		}
		return null;
	}

	/** The bitmap shows the drawable, at some points seen, give or take a 16-bit colour's rounding. */
	static boolean looksLike(Bitmap bitmap, int drawable) {
		// Widths must be equal. Nine points on the diagonal at tenths are compared, for a 48-wide
		// drawable at 4,9,14,19,24,28,33,38,43. The shifts 0, 8 and 16 take blue, green and red,
		// leaving alpha out. A gap above 8 in any one of them fails the match.
		Bitmap want = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
		if (bitmap.getWidth() != want.getWidth()) return false;
		for (int i = 1; i < 10; i++) {
			int a = bitmap.getPixel(i * want.getWidth() / 10, i * want.getHeight() / 10), b = want.getPixel(i * want.getWidth() / 10, i * want.getHeight() / 10);
			for (int shift = 0; shift < 24; shift += 8) {
				if (Math.abs((a >> shift & 255) - (b >> shift & 255)) > 8) return false;
			}
		}
		return true;
	}

	static Bitmap file(Activity activity, String file) throws Exception {
		try (InputStream in = activity.openFileInput(file)) {
			// decodeStream returns null for data that is not an image.
			return BitmapFactory.decodeStream(in);
		}
	}

	static void save(Activity activity, String file, int drawable) throws Exception {
		try (FileOutputStream out = activity.openFileOutput(file, 0)) {
			// Mode 0 is MODE_PRIVATE, which overwrites the file. PNG is lossless, so the quality
			// of 0 has no effect.
			BitmapFactory.decodeResource(activity.getResources(), drawable).compress(Bitmap.CompressFormat.PNG, 0, out);
		}
	}
}
