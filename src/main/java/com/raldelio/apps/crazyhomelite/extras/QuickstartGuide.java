/*
 * Shows a help guide built entirely from managed dialogs. onCreate puts up an index list of
 * topics, and picking a topic opens a dialog holding one of the fixed text strings. Cancelling a
 * topic dialog, for example with Back, reopens the index through cancelListener. Cancelling the
 * index itself reaches the activity's onCancel and ends the activity. Dialogs are built by id in
 * onCreateDialog, and each entry's position in GUIDE_OPTIONS must line up with its case in
 * guideOptionsClickListener.
 */
package com.raldelio.apps.crazyhomelite.extras;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.raldelio.apps.crazyhomelite.R;

public class QuickstartGuide extends Activity implements DialogInterface.OnCancelListener {
	
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog. DIALOG_INIT is the index, and
	 * each topic id is one higher than the list position of its title in GUIDE_OPTIONS.
	 */
	private static final int DIALOG_INIT = 0;
	private static final int DIALOG_QUICK_TIPS = 1;
	private static final int DIALOG_DESKTOPS = 2;
	private static final int DIALOG_LWP = 3;
	private static final int DIALOG_THEMES = 4;
	private static final int DIALOG_ICONS = 5;
	private static final int DIALOG_HIDINGAPPS = 6;
	private static final int DIALOG_NOTEBAR = 7;
	private static final int DIALOG_APPDOCK = 8;
    private static final int DIALOG_CRAZYCLOCK = 9;
	
	/**
	 * Rows of the index list. Their order fixes the position handed to guideOptionsClickListener
	 * as which, so a new topic needs a title here, an id, a text string and a case in both
	 * switches.
	 */
	private static final String[] GUIDE_OPTIONS = {"Quick Tips", 
													"Desktops", 
													"Live Wallpapers", 
													"Themes", 
													"Icons", 
													"Hiding Apps", 
													"Notifications Bar", 
													"App Dock",
	                                                "Crazy Clock"};
	
	/**
	 * Topic text shown as a dialog message. The blank line between tips comes from each "\n\n".
	 */
	private static final String QUICK_TIPS = 
			" - Double Tap left/right sides of screen to auto scroll to end of desktop\n\n" + 
			" - Double Tap top of screen (when notifications bar is hidden) to expand top bar\n\n" +
			" - Press Menu Key -> Crazy Menu -> Crazy Settings to configure what Triple Tapping the desktop does\n\n" +
            " - Press Menu Key -> Crazy Menu -> Crazy Settings to configure what sliding the apps button down does\n\n" + 
			" - Swipe up/down to change desktops\n\n" +
			" - Drag and drop icons onto your app dock";
	
	private static final String DESKTOPS = 
			"Crazy Home uses 3 separate desktops that can each hold anywhere from 1-5 screens. Swipe up/down " +
			"to switch between desktops. Press the Menu Key -> Crazy Menu -> Appearance -> Config Screens/Desktops " + 
			"to dynamically add or remove screens and desktops.  You can also set the default screen for each desktop from this menu.  " +
			"Pressing back or the home key from the home screen will scroll you to your default screen.  " +
			"A separate theme can be set for each desktop.";
	
	private static final String LWP = 
			"Live wallpapers can be used with Crazy Home, but the same wallpaper must be used across all the desktops.  " +
			"The Use Single Wallpaper setting will always be enabled when using a live wallpaper.  " + 
			"Press the Menu Key -> Crazy Menu -> Crazy Settings to disable single wallpaper mode and return to using 3 separate wallpapers.";
	
	private static final String THEMES = 
			"To set a theme, press the Menu Key -> Crazy Menu -> Appearance -> Set Theme.  " +
			"Find hundreds of themes on the marketplace.  Crazy Home supports Crazy Home, aHome, ADW, and 3rd party Open Home themes!  " +
			"Check out the featured themers in the Crazy Help section";
	
	private static final String ICONS =
			"To set icons from a theme or icon pack, press the Menu Key -> Crazy Menu -> Appearance -> Set Icons.  " +
			"Full icon skinning is available in the Icon Configurator, Menu Key -> Crazy Menu -> Appearance -> Icon Configurator.  " + 
			"Skin any icon in your app drawer or customize the icon name!";
	
	private static final String HIDEAPPS =
			"To hide apps in your app drawer, use the Icon Configurator.  Menu Key -> Crazy Menu -> Appearance -> Icon Configurator.";
	
	private static final String NOTEBAR =
			"The top notifications bar is disabled by default, you expand it by double tapping the top of the screen or you can " + 
			"reenable the top notifications bar from Crazy Settings.  Menu Key -> Crazy Menu -> Crazy Settings.";
	
	private static final String APPDOCK = 
			"Drag and drop your most used apps onto the dock tray.  You can customize what draggin the apps button down does in Crazy Settings." +
			"  Menu Key -> Crazy Menu -> Crazy Settings.  The default dock tray bg can also be hidden.";
    
    private static final String CRAZYCLOCK = 
            "Add a crazy clock to your desktop by long pressing on your desktop and clicking on Crazy Clock.  " +
            "A list of clock themes will show up.  Pick your clock theme and then pick your clock size.";
	
	
	/**
	 * Shared by every topic dialog. Managed dialogs are created once per id and then reused, so
	 * calling showDialog(DIALOG_INIT) here brings back the same index dialog rather than building
	 * a new one.
	 */
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			showDialog(DIALOG_INIT);
		}
	};
	
	private DialogInterface.OnClickListener guideOptionsClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// which is the zero-based row in GUIDE_OPTIONS. For example, tapping "Themes" gives 3
			// and opens DIALOG_THEMES (4). A row past 8 matches no case and opens nothing. The
			// list dialog closes itself on a tap, so only the topic stays on screen.
			switch (which) {
			case 0:
				showDialog(DIALOG_QUICK_TIPS);
			break;
			
			case 1:
				showDialog(DIALOG_DESKTOPS);
			break;
			
			case 2:
				showDialog(DIALOG_LWP);
			break;
			
			case 3:
				showDialog(DIALOG_THEMES);
			break;
			
			case 4:
				showDialog(DIALOG_ICONS);
			break;
			
			case 5:
				showDialog(DIALOG_HIDINGAPPS);
			break;
			
			case 6:
				showDialog(DIALOG_NOTEBAR);
			break;
			
			case 7:
				showDialog(DIALOG_APPDOCK);
			break;
            
            case 8:
                showDialog(DIALOG_CRAZYCLOCK);
            break;
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, otherwise the platform throws,
		// so this line has to stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quickstart_guide);
		// The guide opens straight onto the topic index, with no further user action needed.
		showDialog(DIALOG_INIT);
	}
	
	/**
	 * The framework calls this only the first time each id is shown and keeps the returned dialog
	 * for later calls. The topic cases differ only in icon, title and message.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog;
		switch (id) {
		case DIALOG_INIT:
			dialog = new AlertDialog.Builder(this)
						 .setIcon(R.drawable.icon_help)
						 .setTitle("Crazy Home Guide")
						 .setItems(GUIDE_OPTIONS, guideOptionsClickListener)
						 .create();
			
			// The index reports cancellation to this activity's onCancel, which finishes it, so
			// backing out of the index leaves the guide.
			dialog.setOnCancelListener(this);
		break;
		
		case DIALOG_QUICK_TIPS:
			dialog = new AlertDialog.Builder(this)
						 .setIcon(R.drawable.icon_star)
						 .setTitle("Quick Tips")
						 .setMessage(QUICK_TIPS)
						 .create();
			
			// Topic dialogs have no buttons, so cancelling is the only way out of them, and it
			// leads back to the index.
			dialog.setOnCancelListener(cancelListener);
		break;
		
		case DIALOG_DESKTOPS:
			dialog = new AlertDialog.Builder(this)
						 .setIcon(R.drawable.icon_monitor)
						 .setTitle("Desktops")
						 .setMessage(DESKTOPS)
						 .create();
			
			dialog.setOnCancelListener(cancelListener);
		break;
		
		case DIALOG_LWP:
			dialog = new AlertDialog.Builder(this)
						 .setIcon(R.drawable.icon_gallery)
						 .setTitle("Live Wallpapers")
						 .setMessage(LWP)
						 .create();
			
			dialog.setOnCancelListener(cancelListener);
		break;
		
		case DIALOG_THEMES:
			dialog = new AlertDialog.Builder(this)
						 .setIcon(R.drawable.icon_themes)
						 .setTitle("Themes")
						 .setMessage(THEMES)
						 .create();
			
			dialog.setOnCancelListener(cancelListener);
		break;
		
		case DIALOG_ICONS:
			dialog = new AlertDialog.Builder(this)
						 .setIcon(R.drawable.icon_circle)
						 .setTitle("Icons")
						 .setMessage(ICONS)
						 .create();
			
			dialog.setOnCancelListener(cancelListener);
		break;
		
		case DIALOG_HIDINGAPPS:
			dialog = new AlertDialog.Builder(this)
						 .setIcon(R.drawable.icon_gear)
						 .setTitle("Hiding Apps")
						 .setMessage(HIDEAPPS)
						 .create();
			
			dialog.setOnCancelListener(cancelListener);
		break;
		
		case DIALOG_NOTEBAR:
			dialog = new AlertDialog.Builder(this)
						 .setIcon(R.drawable.icon_gear)
						 .setTitle("Notifications Bar")
						 .setMessage(NOTEBAR)
						 .create();
			
			dialog.setOnCancelListener(cancelListener);
		break;
		
		case DIALOG_APPDOCK:
			dialog = new AlertDialog.Builder(this)
						 .setIcon(R.drawable.icon_gear)
						 .setTitle("App Dock")
						 .setMessage(APPDOCK)
						 .create();
			
			dialog.setOnCancelListener(cancelListener);
		break;
        
        case DIALOG_CRAZYCLOCK:
            dialog = new AlertDialog.Builder(this)
                         .setIcon(R.drawable.icon_clock)
                         .setTitle("Crazy Clock")
                         .setMessage(CRAZYCLOCK)
                         .create();
            
            dialog.setOnCancelListener(cancelListener);
        break;

		// Any id not handled above yields null.
		default: dialog = null;
		}
		
		return dialog;
	}

	/**
	 * Only the index dialog registers the activity itself as its cancel listener, so only leaving
	 * the index closes the activity.
	 */
	public void onCancel(DialogInterface dialog) {
		finish();
	}
}
