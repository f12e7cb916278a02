/*
 * Places widgets through touch. longPress sends a down and an up at a cell's centre with a second
 * of main-looper time between them, which brings up the launcher's dialog for adding to that spot.
 * Item 0 adds the search widget. Item 1 starts ThemeChooser for a Crazy Clock, whose result
 * pickSize hands to the launcher before picking from the "Clock Size" dialog. widgets reads
 * placement back from view geometry in cells. animationThreads finds live clock animation threads
 * by class name, so thread sets from before and after a pause can be compared.
 */
package com.raldelio.apps.crazyhomelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.raldelio.apps.crazyhomelite.extras.ClockChooser;
import com.raldelio.apps.crazyhomelite.extras.CrazyClock;
import com.raldelio.apps.crazyhomelite.extras.ThemeChooser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * A long press on an empty spot of a screen adds the search widget or a Crazy Clock.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * From the start: a small default clock and the search widget; the clock shows this app's dial,
	 * its second hand turns and stops with the Launcher; both come back after a restart.
	 */
	@Test
	public void addTheClockAndTheSearchWidget() throws Exception {
		Launcher launcher = Phone.firstStart();
		// The threads are taken before any clock exists, so later sets can be told apart from what
		// was already running.
		Set<Thread> before = animationThreads();
		ThemeChooser chooser = openClockThemes(launcher, 1, 1);
		AlertDialog themes = dialog("Clock Themes");
		// No clock theme is installed, so the list holds only the default.
		assertEquals(1, themes.getListView().getCount());
		shadowOf(themes).clickOnItem(0);
		// Size 2, small, gives a 2x2 clock. It was pressed at 1,1 but lands at 0,0, the first free
		// place that fits. The search widget added at 3,3 lands at 0,2 and spans 4x1.
		pickSize(launcher, chooser, 2);
		shadowOf(longPress(launcher, 3, 3)).clickOnItem(0);
		assertEquals("1004 at 0,0 2x2; 1001 at 0,2 4x1; ", widgets(launcher));

		View clock = screen(launcher).getChildAt(0);
		assertEquals(R.drawable.clock_dial, shadowOf(((ImageView) clock.findViewById(R.id.dial)).getDrawable()).getCreatedFromResId());
		Bitmap now = picture(clock);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		// After 15 seconds of looper time the clock's drawing must change, which shows its second
		// hand moving.
		Phone.waitFor(() -> !picture(clock).sameAs(now));

		screen(launcher).getChildAt(1).performClick();
		assertEquals(Intent.ACTION_WEB_SEARCH, shadowOf(launcher).getNextStartedActivity().getAction());

		InstrumentationRegistry.getInstrumentation().callActivityOnPause(launcher);
		// After the pause, no animation thread beyond those of the start may remain.
		Phone.waitFor(() -> before.containsAll(animationThreads()));
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(launcher);
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(launcher);
		// The old window is taken out of the window manager so that its views do not linger beside
		// the new Launcher's.
		launcher.getWindowManager().removeViewImmediate(launcher.getWindow().getDecorView());

		ActivityController<Launcher> again = Robolectric.buildActivity(Launcher.class, Phone.home()).setup();
		// The two widgets come back in the same places from what was saved.
		assertEquals("1004 at 0,0 2x2; 1001 at 0,2 4x1; ", widgets(again.get()));
		assertTrue(screen(again.get()).getChildAt(0) instanceof CrazyClock);
		// A pause and a quick resume leave one turning second hand.
		again.pause().resume();
		// The animation runs on its own thread, so real time has to pass for it to start. The
		// sleep waits in real time rather than looper time.
		Thread.sleep(1500);
		Set<Thread> running = animationThreads();
		running.removeAll(before);
		assertEquals(1, running.size());
		again.pause().stop().destroy();
	}

	/**
	 * A widget takes the first free place that its spans fit; a screen without one refuses it with
	 * a word; a long press on a widget offers nothing.
	 */
	@Test
	public void aWidgetNeedsRoomForItsSpans() throws Exception {
		Launcher launcher = Phone.firstStart();
		ThemeChooser chooser = openClockThemes(launcher, 2, 2);
		shadowOf(dialog("Clock Themes")).clickOnItem(0);
		pickSize(launcher, chooser, 1);
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		// Pressing on the 3x3 clock opens no new dialog, so the latest dialog is still the one
		// from before.
		assertSame(last, longPress(launcher, 1, 1));

		chooser = openClockThemes(launcher, 3, 0);
		shadowOf(dialog("Clock Themes")).clickOnItem(0);
		pickSize(launcher, chooser, 2);
		// No free 2x2 place is left beside the 3x3 clock, so the add is refused with a toast.
		assertEquals("No room on this screen", ShadowToast.getTextOfLatestToast());
		shadowOf(longPress(launcher, 3, 3)).clickOnItem(0);
		assertEquals("1003 at 0,0 3x3; 1001 at 0,3 4x1; ", widgets(launcher));
		// Only the first clock and the search widget were saved; the refused clock is not in the
		// database.
		assertEquals(2, LauncherModel.loadItems(launcher).size());
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(launcher);
	}

	/**
	 * A clock theme with several dials goes through ClockChooser; the clock then shows the theme's
	 * dial and second hand. A theme without hands keeps the chooser at the step that has none.
	 */
	@Test
	public void aThemeWithSeveralDialsGoesThroughClockChooser() throws Exception {
		ComponentName theme = new ComponentName("com.example.clocks", "com.example.clocks.Theme");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(theme);
		pm.addIntentFilterForActivity(theme, new IntentFilter("raldelio.ch.CRAZYCLOCK"));
		Resources own = RuntimeEnvironment.getApplication().getResources();
		ShadowPackageManager.resources.put(theme.getPackageName(), new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
			@Override
			public int getIdentifier(String name, String type, String pkg) {
				// The fake theme has two dials, clock_dial and clock_dial_1, and answers with this
				// app's icons for the dials and hands, so the shown drawables can be traced back.
				return name.equals("clock_dial") || name.equals("clock_dial_1") ? R.drawable.icon_star
						: name.matches("clock_(hour|minute)") ? R.drawable.icon_down : name.equals("clock_second") ? R.drawable.icon_circle : 0;
			}
		});
		Launcher launcher = Phone.firstStart();
		ThemeChooser chooser = openClockThemes(launcher, 0, 0);
		// Position 1 is the installed theme, after the default one.
		shadowOf(dialog("Clock Themes")).clickOnItem(1);
		// Polls the chooser's started intents with peek, without taking them, until ClockChooser
		// is the next one.
		Intent pick = Phone.waitFor(() -> {
			Intent started = shadowOf(chooser).peekNextStartedActivity();
			return started != null && started.getComponent().getClassName().equals(ClockChooser.class.getName()) ? started : null;
		});
		ClockChooser clocks = Robolectric.buildActivity(ClockChooser.class, pick).setup().get();
		// Four presses of the right button step the chooser through to its end, and it finishes.
		for (int step = 0; step < 4; step++) clocks.findViewById(R.id.rightButton).performClick();
		assertTrue(clocks.isFinishing());
		shadowOf(chooser).receiveResult(pick, shadowOf(clocks).getResultCode(), shadowOf(clocks).getResultIntent());
		pickSize(launcher, chooser, 0);

		View clock = screen(launcher).getChildAt(0);
		assertEquals(R.drawable.icon_star, shadowOf(((ImageView) clock.findViewById(R.id.dial)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icon_circle, shadowOf(((ImageView) clock.findViewById(R.id.clock_second)).getDrawable()).getCreatedFromResId());
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(launcher);

		// A theme with dials but no hour or minute hands: the chooser stays at the hour step.
		pm.addActivityIfNotPresent(new ComponentName("com.example.dials", "com.example.dials.Theme"));
		ShadowPackageManager.resources.put("com.example.dials", new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
			@Override
			public int getIdentifier(String name, String type, String pkg) {
				return name.matches("clock_dial(_1)?") ? R.drawable.icon_star : 0;
			}
		});
		clocks = Robolectric.buildActivity(ClockChooser.class, new Intent(pick).putExtra("packageName", "com.example.dials")).setup().get();
		// Three presses with idling between them stop at the hour step, where the theme has no
		// hand to offer.
		for (int step = 0; step < 3; step++) {
			clocks.findViewById(R.id.rightButton).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Pick Hour Hand", ((TextView) clocks.findViewById(R.id.stepInstructions)).getText().toString());
		assertFalse(clocks.isFinishing());
	}

	/**
	 * Long-presses the middle of a cell of the current screen, as a finger would; returns the
	 * dialog shown last.
	 */
	private static AlertDialog longPress(Launcher launcher, int cellX, int cellY) {
		CellLayout screen = screen(launcher);
		int[] at = new int[2];
		((View) screen.getParent()).getLocationInWindow(at);
		// The cell's centre is cell plus half, times the cell width, added to the window position
		// of the screen's parent. For a 480-wide screen split into 4 columns, cell 3's centre
		// would be 420 past that position.
		float x = at[0] + (cellX + 0.5f) * screen.getWidth() / CellLayout.COUNT_X;
		float y = at[1] + (cellY + 0.5f) * screen.getHeight() / CellLayout.COUNT_Y;
		long down = SystemClock.uptimeMillis();
		launcher.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// A second of looper time between down and up exceeds the platform's long-press timeout,
		// so the long press fires before the up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		launcher.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Long press, "Crazy Clock": the ThemeChooser that the Launcher starts, showing its list. */
	private static ThemeChooser openClockThemes(Launcher launcher, int cellX, int cellY) throws Exception {
		shadowOf(longPress(launcher, cellX, cellY)).clickOnItem(1);
		// The request is taken from the launcher's queue of started activities, so a later call
		// reads the next request.
		Intent request = shadowOf(launcher).getNextStartedActivityForResult().intent;
		ThemeChooser chooser = Robolectric.buildActivity(ThemeChooser.class, request).setup().get();
		Phone.waitFor(() -> dialog("Clock Themes"));
		return chooser;
	}

	/** Hands the chooser's result to the Launcher and picks a size (0 large, 1 medium, 2 small). */
	private static void pickSize(Launcher launcher, ThemeChooser chooser, int size) throws Exception {
		Phone.waitFor(() -> chooser.isFinishing());
		// The launcher gets the chooser's result under the intent that started the chooser, then
		// shows the size dialog.
		shadowOf(launcher).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(dialog("Clock Size")).clickOnItem(size);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// getTitle is a CharSequence and may be null; String.valueOf turns it into text that never
		// equals a title string.
		return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle())) ? dialog : null;
	}

	private static CellLayout screen(Launcher launcher) {
		ViewGroup desktops = (ViewGroup) launcher.findViewById(R.id.workspaces);
		return ((Workspace) desktops.getChildAt(Launcher.mWorkspaceIndex)).getCurrentCellLayout();
	}

	/** The current screen's widgets as the user sees them placed: kind, cell and size in cells. */
	private static String widgets(Launcher launcher) {
		// 100 ms of looper time lets queued work add and lay out the views before their geometry
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		CellLayout screen = screen(launcher);
		String text = "";
		for (int i = 0; i < screen.getChildCount(); i++) {
			View view = screen.getChildAt(i);
			int cellWidth = screen.getWidth() / CellLayout.COUNT_X, cellHeight = screen.getHeight() / CellLayout.COUNT_Y;
			// Integer division turns pixels into cells. With a cell width of 120, a view at left 0
			// that is 240 wide reads as column 0 and 2 cells wide.
			text += ((ItemInfo) view.getTag()).itemType + " at " + view.getLeft() / cellWidth + "," + view.getTop() / cellHeight
					+ " " + view.getWidth() / cellWidth + "x" + view.getHeight() / cellHeight + "; ";
		}
		return text;
	}

	private static Bitmap picture(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the view into a new ARGB_8888 bitmap of its size, so two calls can be compared
		// with sameAs.
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static Set<Thread> animationThreads() {
		Set<Thread> threads = new HashSet<Thread>();
		// The thread set is copied before filtering. The nested AnimationThread class of
		// CrazyAnimation has a binary name ending in "CrazyAnimation$AnimationThread".
		for (Thread thread : new ArrayList<Thread>(Thread.getAllStackTraces().keySet())) {
			if (thread.isAlive() && thread.getClass().getName().endsWith("CrazyAnimation$AnimationThread")) threads.add(thread);
		}
		return threads;
	}
}
