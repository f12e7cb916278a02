package com.raldelio.apps.crazyhomelite.extras;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.raldelio.apps.crazyhomelite.R;

public class CrazySettings extends PreferenceActivity
{
	private CheckBoxPreference mVibeEnabled;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Called before super.onCreate, because PreferenceActivity sets its content view there and
		// the feature must be requested first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		// Must precede addPreferencesFromResource so the preferences are stored in Settings' file
		// rather than the default one.
		getPreferenceManager().setSharedPreferencesName(Settings.CRAZYHOME_PREFS);
		addPreferencesFromResource(R.xml.crazy_settings);
	}
}
