package com.raldelio.apps.crazyhomelite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.function.Supplier;

/**
 * The phone the tests and the README's run use: its installed apps (phone-apps.txt), the home
 * button, and waiting for the app's own threads.
 */
final class Phone {

	static void installApps() throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(Phone.class.getResourceAsStream("/phone-apps.txt")));
		for (String line; (line = in.readLine()) != null;) {
			if (line.startsWith("#")) continue;
			String[] app = line.split("\t");
			ComponentName name = ComponentName.unflattenFromString(app[1]);
			ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
			ActivityInfo activity = pm.addActivityIfNotPresent(name);
			activity.nonLocalizedLabel = app[0];
			activity.applicationInfo.nonLocalizedLabel = app[0];
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			pm.addIntentFilterForActivity(name, filter);
		}
	}

	static Intent home() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
	}

	/**
	 * Runs the main looper until what is wanted shows, while the app's threads work.
	 */
	static <T> T waitFor(Supplier<T> wanted) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T t = wanted.get();
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			Thread.sleep(10);
		}
		throw new AssertionError("waited in vain");
	}

	/**
	 * Presses home on a phone where the app never ran: Launcher hands over to InitScreen, which
	 * starts the Launcher again when it is done.
	 */
	static Launcher firstStart() throws Exception {
		installApps();
		Activity first = Robolectric.buildActivity(Launcher.class, home()).setup().get();
		Activity init = Robolectric.buildActivity(InitScreen.class, shadowOf(first).getNextStartedActivity()).setup().get();
		Intent again = waitFor(() -> shadowOf(init).getNextStartedActivity());
		return Robolectric.buildActivity(Launcher.class, again).setup().get();
	}

	/** Picks an entry of the Launcher's menu, or of its Crazy Menu, by its title. */
	static void menu(Launcher launcher, String title) {
		RoboMenu menu = new RoboMenu(launcher);
		launcher.onCreateOptionsMenu(menu);
		MenuItem item = menu.findMenuItem(title);
		if (item == null) item = ((RoboMenu) menu.findMenuItem("Crazy Menu").getSubMenu()).findMenuItem(title);
		launcher.onOptionsItemSelected(item);
	}

	static void writePng(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
