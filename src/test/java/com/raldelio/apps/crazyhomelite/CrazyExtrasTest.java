/*
 * Robolectric tests that start the app as on a first run and then reach each extra from the home
 * screen through menu entries, button clicks and dialog items. They check what the launcher, its
 * settings and the stored items show afterwards. Every test calls start(), which keeps the
 * Quickstart Guide intent in mGuide, so later reads of started activities see only what the test
 * itself causes. Activities the launcher starts are built by hand from the recorded intents, and
 * results are handed back with receiveResult, since nothing runs them on its own here. idle() runs
 * the main looper after each step whose effect is posted rather than done at once.
 */
package com.raldelio.apps.crazyhomelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.raldelio.apps.crazyhomelite.extras.CrazyHelp;
import com.raldelio.apps.crazyhomelite.extras.CrazySettings;
import com.raldelio.apps.crazyhomelite.extras.DockIcon;
import com.raldelio.apps.crazyhomelite.extras.QuickDock;
import com.raldelio.apps.crazyhomelite.extras.QuickstartGuide;
import com.raldelio.apps.crazyhomelite.extras.SendLogActivity;
import com.raldelio.apps.crazyhomelite.extras.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Crazy Settings, Crazy Help with the log sender, the Quickstart Guide, backup and restore, and
 * the safety catch with RestartAlarm, each reached from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CrazyExtrasTest {

	/** What the first start started besides the home screen: the Quickstart Guide. */
	private Intent mGuide;

	/**
	 * Phone.firstStart runs Launcher, then InitScreen, then a second Launcher; the guide that
	 * launcher started is taken off the queue here, so the tests' own reads of started activities
	 * begin from what they cause.
	 */
	private Launcher start() throws Exception {
		Launcher launcher = Phone.firstStart();
		mGuide = shadowOf(launcher).getNextStartedActivity();
		return launcher;
	}

	/**
	 * Runs the tasks queued on the main looper, such as posted clicks and dialog updates, so their
	 * results can be read right after.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void crazySettingsTakeEffectOnTheHomeScreen() throws Exception {
		Launcher launcher = start();
		QuickDock dock = (QuickDock) launcher.findViewById(R.id.leftDock);
		// Puts the drawer's first app into the left dock as its first icon, so that an icon's top
		// padding can show the tray style: it is 0 now, and the test expects 8 once the settings
		// have come back.
		dock.addNewAppIcon(new ShortcutInfo(AllApps2D.getApps().get(0)), 0);
		DockIcon icon = (DockIcon) dock.getChildAt(0);
		assertEquals(0, icon.mAppIcon.getPaddingTop());

		Phone.menu(launcher, "Crazy Settings");
		IntentForResult request = shadowOf(launcher).getNextStartedActivityForResult();
		CrazySettings settings = Robolectric.buildActivity(CrazySettings.class, request.intent).setup().get();
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each entry tapped once: every check box turns over, the tray style list opens.
			list.performItemClick(null, i, i);
			idle();
			// Tapping the tray style entry opens a list dialog; its second item is picked, while
			// the other entries only turn over.
			if (((Preference) list.getAdapter().getItem(i)).getKey().equals("crazypref_docktraystyle")) {
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
				idle();
			}
		}
		// Eight entries means the loop tapped eight preferences, the tray style among them.
		assertEquals(8, list.getAdapter().getCount());
		settings.finish();
		// CrazySettings was started for a result, so passing RESULT_CANCELED back is what reaches
		// the launcher's result handling; the assertions below expect each setting applied then:
		// no full screen, sensor orientation, tray background gone, padded dock icon.
		shadowOf(launcher).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		idle();

		assertEquals(0, launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, launcher.getRequestedOrientation());
		assertEquals(View.GONE, launcher.findViewById(R.id.default_dock_tray_bg).getVisibility());
		assertEquals(8, icon.mAppIcon.getPaddingTop());
		Workspace workspace = (Workspace) ((ViewGroup) launcher.findViewById(R.id.workspaces)).getChildAt(0);
		// Draws the current desktop into a bitmap of the workspace's size; translating by the
		// negative scroll puts the current screen's area under the bitmap, and a centre pixel of 0
		// is fully transparent.
		Bitmap picture = Bitmap.createBitmap(workspace.getWidth(), workspace.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.translate(-workspace.getScrollX(), 0);
		workspace.draw(canvas);
		assertEquals("single wallpaper: the desktop draws none", 0, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
		// The faster-preview check box, off before, is on after its single tap.
		assertTrue(launcher.getSharedPreferences(Settings.CRAZYHOME_PREFS, 0).getBoolean("crazypref_fasterpreview", false));
		// The guide, off since the first start, is on again: the next start shows it.
		Robolectric.buildActivity(Launcher.class, Phone.home()).setup();
		// The new launcher's start is read through the first launcher's shadow; the test relies on
		// both seeing one record of started activities.
		assertEquals(QuickstartGuide.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void crazyHelpEntriesWork() throws Exception {
		Launcher launcher = start();
		Phone.menu(launcher, "Crazy Help");
		CrazyHelp help = Robolectric.buildActivity(CrazyHelp.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		// Each of the nine entries is clicked in turn and writes one line: a dialog's title when
		// nothing was started, the short class name for an intent with a component, or else the
		// action without its android.intent.action. prefix followed by the wrapped intent's action
		// and subject, or by the data URI.
		StringBuilder seen = new StringBuilder();
		Intent sendLog = null;
		for (int id : new int[] { R.id.troubleshooting, R.id.report_bug, R.id.featured_themes, R.id.search_crazythemes,
				R.id.search_crazyicons, R.id.email, R.id.version_notes, R.id.upgrade, R.id.send_log }) {
			help.findViewById(id).performClick();
			Intent started = shadowOf(help).getNextStartedActivity();
			if (started == null) {
				seen.append(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			} else if (started.getComponent() != null) {
				// Only the send-log entry gives a component here, so its intent is kept for the
				// log sender check below.
				sendLog = started;
				seen.append(started.getComponent().getShortClassName());
			} else {
				Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
				seen.append(started.getAction().replace("android.intent.action.", "") + " " + (inner == null
						? started.getData() : inner.getAction().replace("android.intent.action.", "") + " "
						+ inner.getStringExtra(Intent.EXTRA_SUBJECT)));
			}
			seen.append('\n');
		}
		// The email entry's chooser has no subject, so getStringExtra returns null and the
		// concatenation writes CHOOSER SEND null.
		assertEquals("Quickstart Guide\nCHOOSER SEND CRAZY HOME BUG REPORT\nFeatured Themes\n"
				+ "VIEW http://market.android.com/search?q=crazy home\nVIEW http://market.android.com/search?q=crazy icon pack\n"
				+ "CHOOSER SEND null\nVersion 1.0.6\nVIEW http://market.android.com/search?q=pname:com.raldelio.apps.crazyhome\n"
				+ ".extras.SendLogActivity\n", seen.toString());

		// The log sender: no logcat here, so what it sends is the error text.
		SendLogActivity sender = Robolectric.buildActivity(SendLogActivity.class, sendLog).setup().get();
		// SendLogActivity reads the log on its own thread and posts the chooser to the UI thread,
		// so waitFor idles the looper and polls until that post has run.
		Intent chooser = Phone.waitFor(() -> shadowOf(sender).getNextStartedActivity());
		// Intent.createChooser wraps the real send intent in the chooser's EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("CRAZY HOME LOG", send.getStringExtra(Intent.EXTRA_SUBJECT));
		System.out.println("Send Log sends: " + send.getStringExtra(Intent.EXTRA_TEXT));
		// Only a non-empty text is checked: without logcat it is the error message, with it the
		// log.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).length() > 0);
		// The sender finishes itself right after starting the chooser.
		assertTrue(sender.isFinishing());
	}

	@Test
	public void quickstartGuideShowsOnceAndItsTopicsOpen() throws Exception {
		Launcher launcher = start();
		assertEquals(QuickstartGuide.class.getName(), mGuide.getComponent().getClassName());
		Robolectric.buildActivity(Launcher.class, Phone.home()).setup();
		// Null means the second home start started nothing, since start() already took the guide
		// off the queue.
		assertNull("shown once only", shadowOf(launcher).getNextStartedActivity());

		QuickstartGuide quickstart = Robolectric.buildActivity(QuickstartGuide.class, mGuide).setup().get();
		// Once the guide is set up, its topic menu is the latest dialog shown.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		String[] topics = { "Quick Tips", "Desktops", "Live Wallpapers", "Themes", "Icons", "Hiding Apps",
				"Notifications Bar", "App Dock", "Crazy Clock" };
		assertEquals(topics.length, shadowOf(menu).getItems().length);
		// For each topic in order, clicking opens a dialog titled with it, and cancelling that
		// dialog must leave the menu showing.
		for (int i = 0; i < topics.length; i++) {
			shadowOf(menu).clickOnItem(i);
			idle();
			AlertDialog topic = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(topics[i], shadowOf(topic).getTitle());
			topic.cancel();
			idle();
			assertTrue("back on a topic shows the menu again", menu.isShowing());
		}
		// Cancelling the menu itself ends the guide.
		menu.cancel();
		idle();
		assertTrue(quickstart.isFinishing());
	}

	@Test
	public void backupAndRestoreRoundTrip() throws Exception {
		Launcher launcher = start();
		// No backup exists yet, so the restore shows its error toast.
		Phone.menu(launcher, "Restore");
		assertEquals("Cannot find backup data on SD card", ShadowToast.getTextOfLatestToast());

		// State that differs from a fresh start: two desktops, four screens on the first desktop
		// and one stored search widget, which the test later finds alone on that desktop's second
		// screen.
		Settings.setNumberOfDesktops(launcher, 2);
		Settings.WorkspaceSettings[0].setNumberOfScreens(launcher, 4);
		LauncherModel.addOrMoveItemInDatabase(launcher, Widget.makeSearch(), ItemInfo.CONTAINER_DESKTOP, 0, 0, 1, 0);
		// The first desktop's wallpaper file; after the restore it must have the same length
		// again.
		File wallpaper = new File(launcher.getFilesDir(), "wallpaper_0");
		long length = wallpaper.length();
		Phone.menu(launcher, "Backup");
		assertEquals("OK", ShadowToast.getTextOfLatestToast());

		// Settings, database and wallpaper file are all removed, so the restore has to bring each
		// one back from the backup.
		Settings.wipeAllSettings(launcher);
		launcher.deleteDatabase(LauncherModel.DATABASE_NAME);
		assertTrue(wallpaper.delete());
		Phone.menu(launcher, "Restore");
		assertEquals("OK", ShadowToast.getTextOfLatestToast());

		assertEquals(2, Settings.getAppVersion(launcher));
		assertEquals(length, wallpaper.length());
		ViewGroup workspaces = (ViewGroup) launcher.findViewById(R.id.workspaces);
		assertEquals(2, workspaces.getChildCount());
		Workspace workspace = (Workspace) workspaces.getChildAt(0);
		assertEquals(4, workspace.getChildCount());
		assertEquals(1, ((CellLayout) workspace.getChildAt(1)).getChildCount());

		// A backup without its database: the restore says so and keeps the saved items.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "crazyhomelite/" + LauncherModel.DATABASE_NAME).delete());
		Phone.menu(launcher, "Restore");
		assertEquals("Couldn't restore the database from SD card", ShadowToast.getTextOfLatestToast());
		assertEquals(1, LauncherModel.loadItems(launcher).size());
	}

	@Test
	public void safetyCatchRestartsUntilACrashLoop() throws Exception {
		Launcher launcher = start();
		Context app = launcher.getApplicationContext();
		// The alarm service's shadow lists the alarms scheduled when the app handles a crash.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Three crashes in a row: the first two each schedule a restart alarm, and after the third
		// none is scheduled.
		for (int crash = 1; crash <= 3; crash++) {
			// Calling the default uncaught exception handler directly acts like a crash on this
			// thread.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("crash"));
			ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
			if (crash == 3) {
				assertNull("a crash loop: no more restarts", alarm);
				break;
			}
			// Firing the alarm's pending intent and idling lets the restart start the launcher.
			alarm.operation.send();
			idle();
			Intent restart = shadowOf(launcher).getNextStartedActivity();
			assertEquals(Launcher.class.getName(), restart.getComponent().getClassName());
			// The restart runs in a new process, which crashes again before it runs normally.
			Settings.ForceCloseCount = 0;
			// create() alone stops before the activity resumes, so this start does not count as a
			// normal run; the count read back equals the crashes so far, so it comes from stored
			// settings rather than the static field just cleared.
			Robolectric.buildActivity(Launcher.class, restart).create();
			assertEquals(crash, Settings.ForceCloseCount);
		}
		// The third crash still raised the count, to three.
		assertEquals(3, Settings.ForceCloseCount);
		Robolectric.buildActivity(Launcher.class, Phone.home()).setup();
		assertEquals("a start that runs normally sets the count back", 0,
				app.getSharedPreferences(Settings.CRAZYHOME_PREFS, 0).getInt("crazypref_forceclosecount", -1));
	}
}
