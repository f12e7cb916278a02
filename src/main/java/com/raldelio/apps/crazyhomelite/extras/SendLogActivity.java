package com.raldelio.apps.crazyhomelite.extras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.raldelio.apps.crazyhomelite.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Reads the log with logcat and hands it to a mail chooser, then finishes. If logcat can't be
 * run, the error text is sent instead.
 */
public class SendLogActivity extends Activity {

	/**
	 * Only the newest part of a longer log is sent, so the intent stays within the binder's size
	 * limit.
	 */
	private static final int MAX_LOG_LENGTH = 100000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blank_dialog_activity);
		// Runs off the UI thread because reading the whole log can take a while.
		Thread t = new Thread() {
			@Override
			public void run() {
				final String log = readLog();
				runOnUiThread(new Runnable() {
					public void run() {
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@apps.example"});
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, "CRAZY HOME LOG");
						sendIntent.putExtra(Intent.EXTRA_TEXT, log);
						sendIntent.setType("text/plain");
						startActivity(Intent.createChooser(sendIntent, "Send Log"));
						SendLogActivity.this.finish();
					}
				});
			}
		};
		t.start();
	}

	private String readLog() {
		StringBuilder log = new StringBuilder();
		try {
			Process process = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-v", "time"});
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				log.append(line).append('\n');
			}
			reader.close();
		} catch (Exception e) {
			Log.d(getClass().getName(), "issue reading the log");
			e.printStackTrace();
			log.append("Could not read the log: ").append(e.toString()).append('\n');
		}
		if (log.length() > MAX_LOG_LENGTH)
			log.delete(0, log.length() - MAX_LOG_LENGTH);
		return log.toString();
	}
}
