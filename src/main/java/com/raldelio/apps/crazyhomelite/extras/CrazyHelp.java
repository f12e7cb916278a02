/*
 * Presents a help screen of tappable text rows, each of which opens an in-app dialog, an email
 * chooser, a store search page or a log-sending screen. onCreate inflates the layout, looks up the
 * nine rows and registers the activity itself as the one click listener for all of them. onClick
 * then finds the tapped row by comparing view references. The three informational dialogs are
 * built on demand in onCreateDialog, keyed by the DIALOG_ ids that onClick passes to showDialog.
 */
package com.raldelio.apps.crazyhomelite.extras;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.raldelio.apps.crazyhomelite.R;

public class CrazyHelp extends Activity implements OnClickListener
{	
	/**
	 * These ids are passed to showDialog and matched in the switch in onCreateDialog, so each must
	 * stay distinct.
	 */
	private static final int DIALOG_FAQ = 0;
	private static final int DIALOG_FEATURED_THEMES = 1;
	private static final int DIALOG_VERSION_NOTES = 2;
	
	/**
	 * Used as the message of the version-notes dialog; that dialog's title comes from the version
	 * string resource, not from this text.
	 */
	private static final String VERSION_NOTES_TEXT = "What's New?\n" +
		"\n" +
		"Version 1.0.6\n" +
		"Fixed screen preview crash\n" +
		"Fixed zooming wallpaper issue\n" +
		"Fixed major FC bug\n" +
		"Added safety catch against FC loops\n" +
		"Added a bunch of new Crazy Settings\n" +
		"\n" +
		"V.1.0.5\n" +
		"Fixed wallpaper not scrolling bug\n" +
		"Fixed screen defaults not sticking\n" +
		"Fixed quick contacts popup positioning\n" +
		"Added support for 3rd party Crazy Icon Packs\n" +
		"\n" +
		"V.1.0.4\n" +
		"Fixed widgets not updating bug\n" +
		"Centered screen previews\n" +
		"Slightly faster screen previews\n" +
		"Fixed theme wallpaper chooser crash\n" +
		"Configurable number of desktops (Menu Key -> Crazy Menu -> Config Screens/Desktops)\n" +
		"Configurable default screens\n" +
		"Ongoing effort to minimize force closes and memory usage.\n" +
		"If you start seeing force closes, try using less widgets.\n" +
		"\n" +
		"V.1.0.3 Optomized theme loading.  Added theme quality checker.  Centered screen preview\n" +
		"\n" +
		"V.1.0.2 Fixed several theme-related crash issues.  Added Stock Android Theme option.  Added Crazy Settings " +
		"and vibe toggle.  Added log collector for debugging issues.\n" +
		"\n" +
		"V.1.0.1 Added the quickstart popup after initial install to help new users with Crazy Home features.";
	
	/**
	 * Used as the message of the featured-themes dialog.
	 */
	private static final String FEATURED_THEMES_TEXT =
		"Will be added to in future releases.\n\n" +
		"Interested in becoming featured?  Release 3 or more free themes from Crazy Home and " +
		"then send me an email with the names of your themes.";
		
	/**
	 * Each field holds one row of the crazy_help layout. It is assigned once in onCreate and
	 * compared by identity in onClick.
	 */
	private TextView mReportBug;
	private TextView mThemes;
	private TextView mIconPacks;
	private TextView mFaq;
	private TextView mFeaturedThemes;
	private TextView mEmail;
	private TextView mVersion;
	private TextView mUpgrade;
	private TextView mSendLog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.crazy_help);
		
		// Each id must exist in crazy_help. If one is missing, findViewById returns null and the
		// matching setOnClickListener call below throws NullPointerException.
		mFaq = (TextView) this.findViewById(R.id.troubleshooting);
		mReportBug = (TextView) this.findViewById(R.id.report_bug);
		mFeaturedThemes = (TextView) this.findViewById(R.id.featured_themes);
		mThemes = (TextView) this.findViewById(R.id.search_crazythemes);
		mIconPacks = (TextView) this.findViewById(R.id.search_crazyicons);
		mEmail = (TextView) this.findViewById(R.id.email);
		mVersion = (TextView) this.findViewById(R.id.version_notes);
		mUpgrade = (TextView) this.findViewById(R.id.upgrade);
		mSendLog = (TextView) this.findViewById(R.id.send_log);
		
		// All rows share this activity as their listener, so one onClick method handles every tap.
		mFaq.setOnClickListener(this);
		mReportBug.setOnClickListener(this);
		mFeaturedThemes.setOnClickListener(this);
		mThemes.setOnClickListener(this);
		mIconPacks.setOnClickListener(this);
		mEmail.setOnClickListener(this);
		mVersion.setOnClickListener(this);
		mUpgrade.setOnClickListener(this);
		mSendLog.setOnClickListener(this);
	}
	
	/**
	 * Matches the clicked view by reference against the stored rows; a view that matches none of
	 * them is ignored.
	 */
	public void onClick(View v)
	{
		if(v == mFaq)
		{
			showDialog(DIALOG_FAQ);
		}
		else if(v == mReportBug)
		{
			// A plain-text ACTION_SEND addressed to the support mailbox with a fixed subject, so
			// incoming bug reports can be told apart from general mail. createChooser makes the
			// user pick an app each time instead of a default handler.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@apps.example"});
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "CRAZY HOME BUG REPORT");
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, "Email"));
		}
		else if(v == mFeaturedThemes)
		{
			showDialog(DIALOG_FEATURED_THEMES);
		}
		else if(v == mThemes)
		{
			// An ACTION_VIEW on an http URI goes to whatever app handles web links, which can be a
			// browser or the store app.
			Intent searchIntent = new Intent(Intent.ACTION_VIEW, 
		        	Uri.parse("http://market.android.com/search?q=crazy home"));
			startActivity(searchIntent);
		}
		else if(v == mIconPacks)
		{
			Intent searchIntent = new Intent(Intent.ACTION_VIEW, 
		        	Uri.parse("http://market.android.com/search?q=crazy icon pack"));
			startActivity(searchIntent);
		}
		else if(v == mEmail)
		{
			// Same as the bug-report email, except no subject is filled in.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@apps.example"});
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, "Email"));
		}
		else if(v == mVersion)
		{
			showDialog(DIALOG_VERSION_NOTES);
		}
		else if(v == mUpgrade)
		{
			// The pname: query narrows the store search to the single package named.
			Intent searchIntent = new Intent(Intent.ACTION_VIEW, 
		        	Uri.parse("http://market.android.com/search?q=pname:com.raldelio.apps.crazyhome"));
			startActivity(searchIntent);
		}
		else if (v == mSendLog)
		{
			// An explicit intent, so the log screen inside this app is started directly rather
			// than resolved by the system.
			startActivity(new Intent(this, SendLogActivity.class));
		}
	}
	
	/**
	 * The framework calls this the first time showDialog is used with a given id and then reuses
	 * the returned dialog, so each dialog's text is built at most once per activity instance.
	 */
	@Override 
    protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		
		switch(id)
		{
			case DIALOG_FAQ:			
				// The dialog has no buttons and stays cancelable, so the user closes it with the
				// Back key.
				dialog = new AlertDialog.Builder(CrazyHelp.this)
		        .setIcon(R.drawable.icon_help)
		        .setTitle("Quickstart Guide")
		        .setMessage("Welcome to Crazy Home!\n\n" +
		        		"This is just a quick intro of some of the major features of Crazy Home and how to use them. " +
		        		"You can view this message at any time by pressing the Menu Key -> Crazy Help -> Quickstart Guide.\n\n" +
		        		"Notification Bar: The notification/status bar up top is hidden by default. You can fully " +
		        		"expand the bar by clicking on the bottom left icon of the screen or toggle hide/unhide by " +
		        		"long-pressing that icon.\n\n" +
		        		"Screen Preview: Click the bottom right icon of the screen to bring up thumbnails of all " +
		        		"your screens. Click on any of the thumbnails to jump to that screen.\n\n" +
		        		"Desktops: Crazy Home uses 3 separate desktops that can each hold anywhere from 1-5 screens. " +
		        		"Swipe up/down to switch between desktops. Press the Menu Key -> Crazy Menu -> Config Screens/Desktops " +
		        		"to dynamically add or remove screens and desktops.  You can also set the default " +
		        		"screen for each desktop from this menu.  Pressing back or the home key from the home screen will " +
		        		"scroll you to your default screen.\n\n" +
		        		"Themes: Each desktop retains its own theme setting allowing you to set a separate theme for " +
		        		"each desktop. Press the Menu Key -> Crazy Menu -> Set Theme to bring up a list of installed themes. " +
		        		"Currently Crazy Home, aHome, and 3rd party Open Home themes are supported.\n\n" +
		        		"Icons: From the Crazy Menu you can either apply an entire icon set from an installed theme/icon " +
		        		"pack or you can use the Icon Configurator to manually skin any or all of the icons in your app drawer. " +
		        		"Icons will stay skinned when dragging to the desktop. Only Crazy Home Icon Packs are supported right now, " +
		        		"but tutorials making 3rd party icon packs will be out soon.\n\n" +
		        		"Crazy Clock: From the Crazy Menu you can also add a Crazy Clock to your desktop.  It is an " +
		        		"analog clock with an animated second hand. This will eventually be skinnable and include a " +
		        		"digital version as well.\n\n" +
		        		"Press the Menu Key -> Crazy Help for links to more themes/icon packs or to contact ExampleDev.")
		        .create();
				break;
			
			case DIALOG_FEATURED_THEMES:			
				dialog = new AlertDialog.Builder(CrazyHelp.this)
		        .setIcon(R.drawable.icon_circle)
		        .setTitle("Featured Themes")
		        .setMessage(FEATURED_THEMES_TEXT)
		        .create();
				break;
				
			case DIALOG_VERSION_NOTES:			
				// The title is "Version " followed by the R.string.version resource value. The
				// body is the fixed notes text.
				dialog = new AlertDialog.Builder(CrazyHelp.this)
		        .setIcon(R.drawable.icon_circle)
		        .setTitle("Version " + getResources().getString(R.string.version))
		        .setMessage(VERSION_NOTES_TEXT)
		        .create();
				break;
		}
		
		// Returns null for any id not handled in the switch.
		return dialog;
	}
	
}
