/*
 * Relaunches the Launcher activity on any broadcast. It uses a new task, because a receiver's
 * context has no activity task to join.
 */
package com.raldelio.apps.crazyhomelite.extras;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raldelio.apps.crazyhomelite.Launcher;

public class RestartAlarm extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, Launcher.class);
		
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		
		context.startActivity(i);

	}

}
