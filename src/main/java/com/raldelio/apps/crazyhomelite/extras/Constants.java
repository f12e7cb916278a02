/*
 * Keeps static launch-target tables for a home-screen icon set. It holds parallel arrays of
 * ComponentName targets and icon resource names under several icon-pack naming schemes, plus two
 * per-device override maps keyed by those same names. getIconNames picks a name array for a theme
 * type, and getManufacturerHashMap picks an override map from Build.MANUFACTURER and Build.MODEL,
 * or returns null when no test matches. The override maps start empty and are filled only by init,
 * so init has to run before any lookup in the map that getManufacturerHashMap returns. Every array
 * and map is shared static state, and the getters hand back those same instances rather than
 * copies.
 */
package com.raldelio.apps.crazyhomelite.extras;

import android.content.ComponentName;
import android.os.Build;

import java.util.HashMap;

/**
 * Every member is static, so the tables are reached through the class name; final only fixes each
 * field's reference, so array elements and map entries can still be changed by any caller, and
 * that change is seen everywhere.
 */
public class Constants {
	
	/**
	 * 22 stock targets in a fixed order. aHomeIconNames, crazyHomeIconNames and
	 * crazyIconPackV1IconNames each hold the entry for the same slot at the same index, and
	 * defaultIconNames lines up from index 1 onward. For example, index 4 is the calendar
	 * LaunchActivity, which pairs with "com_android_calendar_com_android_calendar_launchactivity",
	 * "calendar", "icon_5" and "icon_calendar". Inserting or reordering an entry here shifts that
	 * pairing unless every parallel array is changed the same way.
	 */
	public static final ComponentName[] componentNames = new ComponentName[] {
			new ComponentName("com.amazon.mp3", "com.amazon.mp3.android.client.homeactivity"), // Amazon mp3
			new ComponentName("com.android.alarmclock", "com.android.alarmclock.AlarmClock"), // Alarm
			new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"), // Browser
			new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator"), // Calculator
			new ComponentName("com.android.calendar", "com.android.calendar.LaunchActivity"), // Calendar
			new ComponentName("com.android.camera", "com.android.camera.VideoCamera"), // Camcorder
			new ComponentName("com.android.camera", "com.android.camera.Camera"), // Camera
			new ComponentName("com.android.contacts", "com.android.contacts.DialtactsContactsEntryActivity"), // Contacts
			new ComponentName("com.android.contacts", "com.android.contacts.DialtactsActivity"), // Dialer
			new ComponentName("com.android.email", "com.android.email.activity.Welcome"), // Email
			new ComponentName("com.android.camera", "com.android.camera.GalleryPicker"), // Gallery
			new ComponentName("com.google.android.gm", "com.google.android.gm.ConversationListActivityGmail"), // Gmail
			new ComponentName("com.google.android.talk", "com.google.android.talk.SigningInActivity"), // Gtalk
			new ComponentName("com.android.im", "com.android.im.app.ChooseAccountActivity"), // IM
			new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"), // Maps
			new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"), // Market
			new ComponentName("com.android.mms", "com.android.mms.ui.ConversationList"), // Messaging
			new ComponentName("com.android.music", "com.android.music.MusicBrowserActivity"), // Music
			new ComponentName("com.android.settings", "com.android.settings.Settings"), // Settings
			new ComponentName("com.android.voicedialer",	"com.android.voicedialer.VoiceDialerActivity"), // Voice dialer
			new ComponentName("com.google.android.voicesearch",	"com.google.android.voicesearch.RecognitionActivity"), // Voice search
			new ComponentName("com.google.android.youtube", "com.google.android.youtube.Homepage") // Youtube
	};

	/**
	 * 14 replacement targets, the same values that loadHtcHashMap stores; the maps are built from
	 * their own literals, so editing this array does not change htcHashMap and the two must be
	 * kept in step by hand.
	 */
	public static final ComponentName[] htcComponentNames = new ComponentName[] {
			new ComponentName("com.htc.calendar", "com.htc.calendar.LaunchActivity"), // Calendar
			new ComponentName("com.android.camera", "com.android.camera.CamcorderEntry"), // Camcorder
			new ComponentName("com.android.camera", "com.android.camera.CameraEntry"), // Camera
			new ComponentName("com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"), // Clock
			new ComponentName("com.htc.android.worldclock", "com.htc.android.worldclock.NightClock"), // Dock
			new ComponentName("com.htc.album", "com.htc.album.AlbumTabSwitchActivity"), // Gallery
			new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchActivity"), // Google Search
			new ComponentName("com.htc.android.mail", "com.htc.android.mail.MailListTab"), // Email
			new ComponentName("com.android.mms", "com.android.mms.ui.MessageTabActivity"), // Messaging
			new ComponentName("com.htc.music", "com.htc.music.HtcMusic"), // Music
			new ComponentName("com.android.htccontacts", "com.android.htccontacts.ContactsTabActivity"), // Portfolio
			new ComponentName("com.android.htcdialer", "com.android.htcdialer.Dialer"), // Phone
			new ComponentName("com.android.settings", "com.android.settings.framework.activity.HtcSettings"), // Settings
			new ComponentName("com.google.android.youtube", "com.google.android.youtube.HomeActivity") // YouTube
	};

	/**
	 * Empty until init calls loadHtcHashMap; it then maps an icon name in any of the naming
	 * schemes above (default, aHome, ADW-style, crazyHome or numbered) to one replacement target,
	 * so several keys share each value.
	 */
	public static final HashMap<String, ComponentName> htcHashMap = new HashMap<String, ComponentName>();
	/**
	 * Empty until init calls loadDroidxHashMap; it is keyed by the same naming schemes as
	 * htcHashMap but holds a smaller set of slots.
	 */
	public static final HashMap<String, ComponentName> droidxHashMap = new HashMap<String, ComponentName>();
	
	/**
	 * 22 entries whose index 0 is an empty spacer, which puts "icon_alarmclock" at index 1 beside
	 * the alarm entry of componentNames. These are also the "icon_" keys in both override maps,
	 * and getIconNames falls back to this array for any theme type it does not list.
	 */
	public static final String[] defaultIconNames = new String[] {
			"", // spacing
			"icon_alarmclock", // Icon 1
			"icon_browser", // Icon 2
			"icon_calculator", // Icon 3
			"icon_calendar", // Icon 4
			"icon_camcorder", // Icon 5
			"icon_camera", // Icon 6
			"icon_portfolio", // Icon 7
			"icon_dialer", // Icon 8
			"icon_email", // Icon 9
			"icon_gallery", // Icon 10
			"icon_gmail", // Icon 11
			"icon_googletalk", // Icon 12
			"icon_im", // Icon 13
			"icon_maps", // Icon 14
			"icon_market", // Icon 15
			"icon_messaging", // Icon 16
			"icon_music", // Icon 17
			"icon_settings", // Icon 18
			"icon_voicedialer", // Icon 19
			"icon_search", // Icon 20
			"icon_youtube", // Icon 21
	};

	/**
	 * Each name is the package and full class name of the componentNames entry at the same index,
	 * lowercased, with dots turned into underscores and an underscore between the two parts. For
	 * example, com.android.browser with com.android.browser.BrowserActivity gives
	 * "com_android_browser_com_android_browser_browseractivity". The override maps use these
	 * strings as keys too.
	 */
	public static final String[] aHomeIconNames = new String[] {
			"com_amazon_mp3_com_amazon_mp3_android_client_homeactivity", 
			"com_android_alarmclock_com_android_alarmclock_alarmclock", 
			"com_android_browser_com_android_browser_browseractivity", 
			"com_android_calculator2_com_android_calculator2_calculator", 
			"com_android_calendar_com_android_calendar_launchactivity", 
			"com_android_camera_com_android_camera_videocamera", 
			"com_android_camera_com_android_camera_camera", 
			"com_android_contacts_com_android_contacts_dialtactscontactsentryactivity", 
			"com_android_contacts_com_android_contacts_dialtactsactivity", 
			"com_android_email_com_android_email_activity_welcome", 
			"com_android_camera_com_android_camera_gallerypicker", 
			"com_google_android_gm_com_google_android_gm_conversationlistactivitygmail", 
			"com_google_android_talk_com_google_android_talk_signinginactivity", 
			"com_android_im_com_android_im_app_chooseaccountactivity",
			"com_google_android_apps_maps_com_google_android_maps_mapsactivity",
			"com_android_vending_com_android_vending_assetbrowseractivity",
			"com_android_mms_com_android_mms_ui_conversationlist",
			"com_android_music_com_android_music_musicbrowseractivity", 
			"com_android_settings_com_android_settings_settings",
			"com_android_voicedialer_com_android_voicedialer_voicedialeractivity", 
			"com_google_android_voicesearch_com_google_android_voicesearch_recognitionactivity",
			"com_google_android_youtube_com_google_android_youtube_homepage"
	};
	
	/**
	 * Short lowercase labels in componentNames order; both override maps reuse some of them as
	 * keys. For example, "camera" at index 6 is looked up directly in htcHashMap.
	 */
	public static final String[] crazyHomeIconNames = new String[] {
			"amazonmp3", // Icon 1
			"alarmclock", // Icon 2
			"browser", // Icon 3
			"calculator", // Icon 4
			"calendar", // Icon 5
			"camcorder", // Icon 6
			"camera", // Icon 7
			"contacts", // Icon 8
			"dialer", // Icon 9
			"email", // Icon 10
			"gallery", // Icon 11
			"gmail", // Icon 12
			"googletalk", // Icon 13
			"im", // Icon 14
			"maps", // Icon 15
			"market", // Icon 16
			"messaging", // Icon 17
			"music", // Icon 18
			"settings", // Icon 19
			"voicedialer", // Icon 20
			"voicesearch", // Icon 21
			"youtube", // Icon 22
	};

	/**
	 * Each name is "icon_" followed by index plus one, so "icon_5" sits at index 4, the calendar
	 * slot. loadHtcHashMap's numbered keys follow the same numbering.
	 */
	public static final String[] crazyIconPackV1IconNames = new String[] {
			"icon_1", // Icon 1
			"icon_2", // Icon 2
			"icon_3", // Icon 3
			"icon_4", // Icon 4
			"icon_5", // Icon 5
			"icon_6", // Icon 6
			"icon_7", // Icon 7
			"icon_8", // Icon 8
			"icon_9", // Icon 9
			"icon_10", // Icon 10
			"icon_11", // Icon 11
			"icon_12", // Icon 12
			"icon_13", // Icon 13
			"icon_14", // Icon 14
			"icon_15", // Icon 15
			"icon_16", // Icon 16
			"icon_17", // Icon 17
			"icon_18", // Icon 18
			"icon_19", // Icon 19
			"icon_20", // Icon 20
			"icon_21", // Icon 21
			"icon_22", // Icon 22
	};

	/**
	 * 34 names in adwComponentNames order, not componentNames order: Market comes first. Each name
	 * is the package plus the lowercased simple class name, with dots as underscores, so the
	 * package is not repeated as it is in aHomeIconNames. For example, com.android.vending with
	 * AssetBrowserActivity gives "com_android_vending_assetbrowseractivity".
	 */
	public static final String[] adwIconNames = new String[] {
			"com_android_vending_assetbrowseractivity", // Market
			"com_android_alarmclock_alarmclock", // Alarm
			"com_android_browser_browseractivity", // Browser
			"com_android_calculator2_calculator", // Calculator
			"com_android_calendar_launchactivity", // Calendar
			"com_android_camera_camera", // Camera
			"com_android_camera_videocamera", // Camcorder
			"com_android_cardock_cardockactivity", // Car Dock
			"com_android_contacts_dialtactscontactsentryactivity", // Contacts
			"com_android_deskclock_deskclock", // Clock
			"com_android_contacts_dialtactsactivity", // Dialer
			"com_android_providers_downloads_ui_downloadlist", // Downloads
			"com_android_email_activity_welcome", // Email
			"com_facebook_katana_loginactivity", // Facebook
			"com_cooliris_media_gallery", // Gallery 3D
			"com_android_camera_gallerypicker", // Gallery
			"com_google_android_gm_conversationlistactivitygmail", // Gmail
			"com_google_android_talk_signinginactivity", // Gtalk
			"com_google_android_googlequicksearchbox_searchactivity", // Google Search
			"com_google_android_maps_latitudeactivity", // Latitude
			"com_google_android_maps_mapsactivity", // Maps
			"com_android_mms_ui_conversationlist", // Messaging
			"com_android_music_musicbrowseractivity", // Music Player
			"com_google_android_music_musicbrowseractivity", // Music
			"com_google_android_maps_driveabout_app_destinationactivity", // Navigation
			"com_google_android_apps_genie_geniewidget_activities_newsactivity", // News
			"com_google_android_maps_placesactivity", // Places
			"com_android_settings_settings", // Settings
			"com_android_soundrecorder_soundrecorder", // Sound Recorder
			"com_android_speechrecorder_speechrecorderactivity", // Speech Recorder
			"com_twitter_android_loginactivity", // Twitter
			"com_android_voicedialer_voicedialeractivity", // Voice dialer
			"com_google_android_voicesearch_recognitionactivity", // Voice Search
			"com_google_android_youtube_homeactivity", // Youtube
	};

	/**
	 * 34 targets paired by index with adwIconNames. unflattenFromString takes "package/class" and
	 * prefixes the package to a class that starts with a dot, so
	 * "com.android.deskclock/.DeskClock" yields class com.android.deskclock.DeskClock. It returns
	 * null for a string with no '/', so each short-form string here needs one or its slot becomes
	 * null.
	 */
	public static final ComponentName[] adwComponentNames = new ComponentName[] {
			new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"), // Market
			new ComponentName("com.android.alarmclock", "com.android.alarmclock.AlarmClock"), // Alarm
			new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"), // Browser
			new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator"), // Calculator
			new ComponentName("com.android.calendar", "com.android.calendar.LaunchActivity"), // Calendar
			new ComponentName("com.android.camera", "com.android.camera.Camera"), // Camera
			ComponentName.unflattenFromString("com.android.camera/.Videocamera"), // Camcorder
			ComponentName.unflattenFromString("com.android.cardock/.CarDockActivity"), // Car Dock
			new ComponentName("com.android.contacts", "com.android.contacts.DialtactsContactsEntryActivity"), // Contacts
			ComponentName.unflattenFromString("com.android.deskclock/.DeskClock"), // Clock
			new ComponentName("com.android.contacts", "com.android.contacts.DialtactsActivity"), // Dialer
			ComponentName.unflattenFromString("com.android.providers.downloads.ui/.DownloadList"), // Downloads
			new ComponentName("com.android.email", "com.android.email.activity.Welcome"), // Email
			ComponentName.unflattenFromString("com.facebook.katana/.LoginActivity"), // Facebook
			new ComponentName("com.cooliris.media", "com.cooliris.media.Gallery"), // Gallery 3D
			new ComponentName("com.android.camera", "com.android.camera.GalleryPicker"), // Gallery
			new ComponentName("com.google.android.gm", "com.google.android.gm.ConversationListActivityGmail"), // Gmail
			new ComponentName("com.google.android.talk", "com.google.android.talk.SigningInActivity"), // Gtalk
			ComponentName.unflattenFromString("com.google.android.googlequicksearchbox/.SearchActivity"), // Google Search
			ComponentName.unflattenFromString("com.google.android.maps/.LatitudeActivity"), // Latitude
			new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"), // Maps
			new ComponentName("com.android.mms", "com.android.mms.ui.ConversationList"), // Messaging
			new ComponentName("com.android.music", "com.android.music.MusicBrowserActivity"), // Music Player
			ComponentName.unflattenFromString("com.google.android.music/.MusicBrowserActivity"), // Music
			ComponentName.unflattenFromString("com.google.android.maps.driveabout.app/.DestinationActivity"), // Navigation
			ComponentName.unflattenFromString("com.google.android.apps.genie.geniewidget.activities/.NewsActivity"), // News
			ComponentName.unflattenFromString("com.google.android.maps/.PlacesActivity"), // Places
			new ComponentName("com.android.settings", "com.android.settings.Settings"), // Settings
			ComponentName.unflattenFromString("com.android.soundrecorder/.SoundRecorder"), // Sound Recorder
			ComponentName.unflattenFromString("com.android.speechrecorder/.SpeechRecorderActivity"), // Speech Recorder
			ComponentName.unflattenFromString("com.twitter.android/.LoginActivity"), // Twitter
			new ComponentName("com.android.voicedialer",	"com.android.voicedialer.VoiceDialerActivity"), // Voice dialer
			new ComponentName("com.google.android.voicesearch",	"com.google.android.voicesearch.RecognitionActivity"), // Voice Search
			ComponentName.unflattenFromString("com.google.android.youtube/.HomeActivity") // Youtube
	};

	/**
	 * Maps a ThemeChooser type constant to one of the name arrays with a switch. The array
	 * returned is the shared static field itself, so a caller that writes into it changes the
	 * names for every later call. An unrecognised type yields defaultIconNames, so the result is
	 * never null.
	 */
	public static String[] getIconNames(int iconpackType) {
		String[] iconNames;
		
		switch (iconpackType) {
			case ThemeChooser.THEMETYPE_CRAZYHOME :
				iconNames = crazyHomeIconNames;
				break;
			// The two labels fall through to one assignment, so both theme types get identical
			// names.
			case ThemeChooser.THEMETYPE_AHOME :
			case ThemeChooser.THEMETYPE_OPENHOME :
				iconNames = aHomeIconNames;
				break;
			// adwIconNames has 34 entries, not 22, so a caller that indexes it with componentNames
			// positions reaches different slots.
			case ThemeChooser.THEMETYPE_ADW :
				iconNames = adwIconNames;
				break;
			// Any type not matched above, including unknown or negative values, lands here.
			default :
				iconNames = defaultIconNames;
				break;
		}
		
		return iconNames;
	}

	/**
	 * Chooses an override map from the device's build strings. The first test compares the
	 * lowercased manufacturer with a single literal; the second requires another manufacturer
	 * literal and also a model substring. If neither test passes, the method returns null.
	 */
	public static HashMap<String, ComponentName> getManufacturerHashMap() {
		// Stays null when neither branch assigns it, so callers have to check for null before any
		// get.
		HashMap<String, ComponentName> hashMap = null;
		// equals after lowercasing is an exact match, so an upper-case manufacturer string still
		// matches but one with extra words or spaces does not; a device that passes this test
		// never reaches the model check.
		if (Build.MANUFACTURER.toLowerCase().equals("htc")) {
			hashMap = htcHashMap;
		} else if (Build.MANUFACTURER.toLowerCase().equals("motorola")
				&& Build.MODEL.toLowerCase().contains("droidx")) {
			// The model test uses contains on the lowercased string, so a longer model name that
			// holds the substring matches, while one with a space inside the substring does not.
			hashMap = droidxHashMap;
		}

		// Returns the live static map, not a copy; if init has not run yet the map is empty, so
		// every get returns null exactly as for a missing key.
		return hashMap;
	}

	/**
	 * Fills both override maps; the two loaders write to separate maps, so their order does not
	 * matter. A second call puts the same keys with equal values again, so the contents stay the
	 * same.
	 */
	public static void init() {
		loadHtcHashMap();
		loadDroidxHashMap();
	}

	/**
	 * Load a hashmap with the same names of the blur/generic components but use
	 * the HTC ones.
	 */
	private static void loadHtcHashMap() {
		// Load some common icons (by internal icon name)
		htcHashMap.put("icon_calendar", new ComponentName("com.htc.calendar", "com.htc.calendar.LaunchActivity")); // calendar
		// In this group each "icon_" key comes from defaultIconNames; "icon_camcorder" is index 5
		// there, the same slot as aHomeIconNames[5], so both names resolve to CamcorderEntry.
		htcHashMap.put("icon_camcorder", new ComponentName("com.android.camera", "com.android.camera.CamcorderEntry")); // videocamera
		htcHashMap.put("icon_camera", new ComponentName("com.android.camera", "com.android.camera.CameraEntry")); // camera
		htcHashMap.put("icon_alarmclock", new ComponentName("com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl")); // alarmclock
		// "icon_clock" does not appear in defaultIconNames, so it only matches callers that build
		// this exact key themselves.
		htcHashMap.put("icon_clock", new ComponentName("com.htc.android.worldclock", "com.htc.android.worldclock.NightClock")); // clock
		htcHashMap.put("icon_gallery", new ComponentName("com.htc.album", "com.htc.album.AlbumTabSwitchActivity")); // gallery
		// "icon_search" is defaultIconNames[20], the voice search slot of componentNames, so that
		// slot resolves to the quick search box activity.
		htcHashMap.put("icon_search", new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchActivity")); // search
		htcHashMap.put("icon_email", new ComponentName("com.htc.android.mail", "com.htc.android.mail.MailListTab")); // email
		htcHashMap.put("icon_messaging", new ComponentName("com.android.mms", "com.android.mms.ui.MessageTabActivity")); // messaging
		htcHashMap.put("icon_music", new ComponentName("com.htc.music", "com.htc.music.HtcMusic")); // music
		htcHashMap.put("icon_portfolio", new ComponentName("com.android.htccontacts", "com.android.htccontacts.ContactsTabActivity")); // portfolio
		htcHashMap.put("icon_dialer", new ComponentName("com.android.htcdialer", "com.android.htcdialer.Dialer")); // dialer
		htcHashMap.put("icon_settings", new ComponentName("com.android.settings", "com.android.settings.framework.activity.HtcSettings")); // settings
		htcHashMap.put("icon_youtube", new ComponentName("com.google.android.youtube", "com.google.android.youtube.HomeActivity")); // youtube

		// Load some common icons (by internal component name)
		htcHashMap.put("com_android_calendar_com_android_calendar_launchactivity", new ComponentName("com.htc.calendar", "com.htc.calendar.LaunchActivity")); // calendar
		// aHomeIconNames[5] for the camcorder slot; each key in this group gets the same target as
		// its default-name key in the group above.
		htcHashMap.put("com_android_camera_com_android_camera_videocamera", new ComponentName("com.android.camera", "com.android.camera.CamcorderEntry")); // videocamera
		htcHashMap.put("com_android_camera_com_android_camera_camera", new ComponentName("com.android.camera", "com.android.camera.CameraEntry")); // camera
		htcHashMap.put("com_android_alarmclock_com_android_alarmclock_alarmclock", new ComponentName("com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl")); // alarmclock
		// Same key as the line above; HashMap.put replaces the earlier value, so after this line
		// the key maps to the NightClock target and the WorldClockTabControl value is discarded.
		htcHashMap.put("com_android_alarmclock_com_android_alarmclock_alarmclock", new ComponentName("com.htc.android.worldclock", "com.htc.android.worldclock.NightClock")); // clock
		htcHashMap.put("com_android_camera_com_android_camera_gallerypicker", new ComponentName("com.htc.album", "com.htc.album.AlbumTabSwitchActivity")); // gallery
		// This is aHomeIconNames[20], the voice search slot, and it takes the search activity just
		// as "icon_search" does.
		htcHashMap.put("com_google_android_voicesearch_com_google_android_voicesearch_recognitionactivity", new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchActivity")); // search
		htcHashMap.put("com_android_email_com_android_email_activity_welcome", new ComponentName("com.htc.android.mail", "com.htc.android.mail.MailListTab")); // email
		htcHashMap.put("com_android_mms_com_android_mms_ui_conversationlist", new ComponentName("com.android.mms", "com.android.mms.ui.MessageTabActivity")); // messaging
		htcHashMap.put("com_android_music_com_android_music_musicbrowseractivity", new ComponentName("com.htc.music", "com.htc.music.HtcMusic")); // music
		// The contacts slot (aHomeIconNames[7]) takes the ContactsTabActivity target, the same one
		// as "icon_portfolio".
		htcHashMap.put("com_android_contacts_com_android_contacts_dialtactscontactsentryactivity", new ComponentName("com.android.htccontacts", "com.android.htccontacts.ContactsTabActivity")); // portfolio
		htcHashMap.put("com_android_contacts_com_android_contacts_dialtactsactivity", new ComponentName("com.android.htcdialer", "com.android.htcdialer.Dialer")); // dialer
		htcHashMap.put("com_android_settings_com_android_settings_settings", new ComponentName("com.android.settings", "com.android.settings.framework.activity.HtcSettings")); // settings
		htcHashMap.put("com_google_android_youtube_com_google_android_youtube_homepage", new ComponentName("com.google.android.youtube", "com.google.android.youtube.HomeActivity")); // youtube

		// Load some common icons (by ADW-style component name)
		htcHashMap.put("com_android_calendar_launchactivity", new ComponentName("com.htc.calendar", "com.htc.calendar.LaunchActivity")); // calendar
		// Matches adwIconNames[6]; keys in this group follow the package-plus-simple-class pattern
		// of adwIconNames.
		htcHashMap.put("com_android_camera_videocamera", new ComponentName("com.android.camera", "com.android.camera.CamcorderEntry")); // videocamera
		htcHashMap.put("com_android_camera_camera", new ComponentName("com.android.camera", "com.android.camera.CameraEntry")); // camera
		htcHashMap.put("com_android_alarmclock_alarmclock", new ComponentName("com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl")); // alarmclock
		// Repeats the key from the previous line, so the map keeps only the NightClock target for
		// it.
		htcHashMap.put("com_android_alarmclock_alarmclock", new ComponentName("com.htc.android.worldclock", "com.htc.android.worldclock.NightClock")); // clock
		htcHashMap.put("com_android_camera_gallerypicker", new ComponentName("com.htc.album", "com.htc.album.AlbumTabSwitchActivity")); // gallery
		htcHashMap.put("com_google_android_voicesearch_recognitionactivity", new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchActivity")); // search
		htcHashMap.put("com_android_email_activity_welcome", new ComponentName("com.htc.android.mail", "com.htc.android.mail.MailListTab")); // email
		htcHashMap.put("com_android_mms_ui_conversationlist", new ComponentName("com.android.mms", "com.android.mms.ui.MessageTabActivity")); // messaging
		htcHashMap.put("com_android_music_musicbrowseractivity", new ComponentName("com.htc.music", "com.htc.music.HtcMusic")); // music
		htcHashMap.put("com_android_contacts_dialtactscontactsentryactivity", new ComponentName("com.android.htccontacts", "com.android.htccontacts.ContactsTabActivity")); // portfolio
		htcHashMap.put("com_android_contacts_dialtactsactivity", new ComponentName("com.android.htcdialer", "com.android.htcdialer.Dialer")); // dialer
		htcHashMap.put("com_android_settings_settings", new ComponentName("com.android.settings", "com.android.settings.framework.activity.HtcSettings")); // settings
		// This key takes the ADW-style form of the youtube Homepage class from componentNames, not
		// the HomeActivity class used by adwIconNames[33], so only the first of those two names is
		// found here.
		htcHashMap.put("com_google_android_youtube_homepage", new ComponentName("com.google.android.youtube", "com.google.android.youtube.HomeActivity")); // youtube
		
		// Load some common icons (by crazyhome icon name)
		htcHashMap.put("calendar", new ComponentName("com.htc.calendar", "com.htc.calendar.LaunchActivity")); // calendar
		// Keys in this group are crazyHomeIconNames entries; "camcorder" is index 5 there.
		htcHashMap.put("camcorder", new ComponentName("com.android.camera", "com.android.camera.CamcorderEntry")); // videocamera
		htcHashMap.put("camera", new ComponentName("com.android.camera", "com.android.camera.CameraEntry")); // camera
		htcHashMap.put("alarmclock", new ComponentName("com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl")); // alarmclock
		// The second put for "alarmclock" replaces the first, so this crazyHome key ends up on the
		// NightClock target.
		htcHashMap.put("alarmclock", new ComponentName("com.htc.android.worldclock", "com.htc.android.worldclock.NightClock")); // clock
		htcHashMap.put("gallery", new ComponentName("com.htc.album", "com.htc.album.AlbumTabSwitchActivity")); // gallery
		htcHashMap.put("voicesearch", new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchActivity")); // search
		htcHashMap.put("email", new ComponentName("com.htc.android.mail", "com.htc.android.mail.MailListTab")); // email
		htcHashMap.put("messaging", new ComponentName("com.android.mms", "com.android.mms.ui.MessageTabActivity")); // messaging
		htcHashMap.put("music", new ComponentName("com.htc.music", "com.htc.music.HtcMusic")); // music
		// "contacts" is crazyHomeIconNames[7] and gets the same target as "icon_portfolio" in the
		// first group.
		htcHashMap.put("contacts", new ComponentName("com.android.htccontacts", "com.android.htccontacts.ContactsTabActivity")); // portfolio
		htcHashMap.put("dialer", new ComponentName("com.android.htcdialer", "com.android.htcdialer.Dialer")); // dialer
		htcHashMap.put("settings", new ComponentName("com.android.settings", "com.android.settings.framework.activity.HtcSettings")); // settings
		htcHashMap.put("youtube", new ComponentName("com.google.android.youtube", "com.google.android.youtube.HomeActivity")); // youtube
		
		// Load some common icons (by icon number, generic)
		htcHashMap.put("icon_5", new ComponentName("com.htc.calendar", "com.htc.calendar.LaunchActivity")); // calendar
		// A numbered key "icon_N" stands for slot N minus one, so "icon_6" is index 5, the
		// camcorder slot, matching crazyIconPackV1IconNames[5].
		htcHashMap.put("icon_6", new ComponentName("com.android.camera", "com.android.camera.CamcorderEntry")); // videocamera
		htcHashMap.put("icon_7", new ComponentName("com.android.camera", "com.android.camera.CameraEntry")); // camera
		htcHashMap.put("icon_2", new ComponentName("com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl")); // alarmclock
		// "icon_2" is put twice; the map keeps this NightClock value for slot 1, the alarm slot.
		htcHashMap.put("icon_2", new ComponentName("com.htc.android.worldclock", "com.htc.android.worldclock.NightClock")); // clock
		htcHashMap.put("icon_11", new ComponentName("com.htc.album", "com.htc.album.AlbumTabSwitchActivity")); // gallery
		// "icon_21" is index 20, the voice search slot, so it takes the same search target as
		// "icon_search".
		htcHashMap.put("icon_21", new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchActivity")); // search
		htcHashMap.put("icon_10", new ComponentName("com.htc.android.mail", "com.htc.android.mail.MailListTab")); // email
		htcHashMap.put("icon_17", new ComponentName("com.android.mms", "com.android.mms.ui.MessageTabActivity")); // messaging
		htcHashMap.put("icon_18", new ComponentName("com.htc.music", "com.htc.music.HtcMusic")); // music
		htcHashMap.put("icon_8", new ComponentName("com.android.htccontacts", "com.android.htccontacts.ContactsTabActivity")); // portfolio
		htcHashMap.put("icon_9", new ComponentName("com.android.htcdialer", "com.android.htcdialer.Dialer")); // dialer
		htcHashMap.put("icon_19", new ComponentName("com.android.settings", "com.android.settings.framework.activity.HtcSettings")); // settings
		// "icon_22" is index 21, the last slot, so numbered keys run from icon_2 up to icon_22
		// with gaps for slots that have no replacement.
		htcHashMap.put("icon_22", new ComponentName("com.google.android.youtube", "com.google.android.youtube.HomeActivity")); // youtube
	}

	/**
	 * Fills droidxHashMap using only the short "package/.Class" form, so each value's class is the
	 * text before the slash followed by the class name after it. Each replacement target is
	 * entered under several naming schemes, in the same way as loadHtcHashMap.
	 */
	private static void loadDroidxHashMap() {
		// Load some common icons (by internal icon name)
		droidxHashMap.put("icon_clock", ComponentName.unflattenFromString("com.motorola.blur.alarmclock/.AlarmClock")); // alarmclock
		droidxHashMap.put("icon_camcorder", ComponentName.unflattenFromString("com.motorola.camera/.Camcorder")); // videocamera
		droidxHashMap.put("icon_camera", ComponentName.unflattenFromString("com.motorola.camera/.Camera")); // camera
		// The package is com.android.phone, so the leading-dot class expands to
		// com.android.phone.DialtactsContactsEntryActivity.
		droidxHashMap.put("icon_dialer", ComponentName.unflattenFromString("com.android.phone/.DialtactsContactsEntryActivity")); // dialer
		droidxHashMap.put("icon_email", ComponentName.unflattenFromString("com.motorola.blur.email.mailbox/.MailListActivity")); // email
		droidxHashMap.put("icon_gallery", ComponentName.unflattenFromString("com.motorola.gallery/.TopScreen")); // gallery
		droidxHashMap.put("icon_gmail", ComponentName.unflattenFromString("com.motorola.blur.conversations.ui/.ConversationList")); // gmail
		droidxHashMap.put("icon_messaging", ComponentName.unflattenFromString("com.motorola.blur.messaging/.MessagingActivity")); // messaging
		// The text before the slash is taken whole as the package, so the class becomes that
		// entire string followed by ".PlacesActivity".
		droidxHashMap.put("icon_maps", ComponentName.unflattenFromString("com.google.android.apps.maps.com.google.android.maps/.PlacesActivity")); // maps
		
		// Load some common icons (by internal component name)
		droidxHashMap.put("com_android_alarmclock_com_android_alarmclock_alarmclock", ComponentName.unflattenFromString("com.motorola.blur.alarmclock/.AlarmClock")); // alarmclock
		droidxHashMap.put("com_android_camera_com_android_camera_videocamera", ComponentName.unflattenFromString("com.motorola.camera/.Camcorder")); // videocamera
		droidxHashMap.put("com_android_camera_com_android_camera_camera", ComponentName.unflattenFromString("com.motorola.camera/.Camera")); // camera
		droidxHashMap.put("com_android_contacts_com_android_contacts_dialtactsactivity", ComponentName.unflattenFromString("com.android.phone/.DialtactsContactsEntryActivity")); // dialer
		droidxHashMap.put("com_android_email_com_android_email_activity_welcome", ComponentName.unflattenFromString("com.motorola.blur.email.mailbox/.MailListActivity")); // email
		droidxHashMap.put("com_android_camera_com_android_camera_gallerypicker", ComponentName.unflattenFromString("com.motorola.gallery/.TopScreen")); // gallery
		droidxHashMap.put("com_google_android_gm_com_google_android_gm_conversationlistactivitygmail", ComponentName.unflattenFromString("com.motorola.blur.conversations.ui/.ConversationList")); // gmail
		droidxHashMap.put("com_android_mms_com_android_mms_ui_conversationlist", ComponentName.unflattenFromString("com.motorola.blur.messaging/.MessagingActivity")); // messaging
		// aHomeIconNames[14], the maps slot, gets the same expanded PlacesActivity target as
		// "icon_maps".
		droidxHashMap.put("com_google_android_apps_maps_com_google_android_maps_mapsactivity", ComponentName.unflattenFromString("com.google.android.apps.maps.com.google.android.maps/.PlacesActivity")); // maps

		// Load some common icons (by somewhat generic component name)
		droidxHashMap.put("com_android_alarmclock_alarmclock", ComponentName.unflattenFromString("com.motorola.blur.alarmclock/.AlarmClock")); // alarmclock
		droidxHashMap.put("com_android_camera_videocamera", ComponentName.unflattenFromString("com.motorola.camera/.Camcorder")); // videocamera
		droidxHashMap.put("com_android_camera_camera", ComponentName.unflattenFromString("com.motorola.camera/.Camera")); // camera
		// This key is adwIconNames[7], the car dock slot, and appears in no other group of this
		// map.
		droidxHashMap.put("com_android_cardock_cardockactivity", ComponentName.unflattenFromString("com.motorola.cardock.main/.CarDockMainActivity")); // cardock
		droidxHashMap.put("com_android_contacts_dialtactsactivity", ComponentName.unflattenFromString("com.android.phone/.DialtactsContactsEntryActivity")); // dialer
		droidxHashMap.put("com_android_email_activity_welcome", ComponentName.unflattenFromString("com.motorola.blur.email.mailbox/.MailListActivity")); // email
		droidxHashMap.put("com_android_camera_gallerypicker", ComponentName.unflattenFromString("com.motorola.gallery/.TopScreen")); // gallery
		// adwIconNames[16], the Gmail slot, which takes the same conversations target as
		// "icon_gmail".
		droidxHashMap.put("com_google_android_gm_conversationlistactivitygmail", ComponentName.unflattenFromString("com.motorola.blur.conversations.ui/.ConversationList")); // gmail
		droidxHashMap.put("com_android_mms_ui_conversationlist", ComponentName.unflattenFromString("com.motorola.blur.messaging/.MessagingActivity")); // messaging
		droidxHashMap.put("com_google_android_maps_mapsactivity", ComponentName.unflattenFromString("com.google.android.apps.maps.com.google.android.maps/.PlacesActivity")); // maps

		// Load some common icons (by icon name)
		droidxHashMap.put("alarmclock", ComponentName.unflattenFromString("com.motorola.blur.alarmclock/.AlarmClock")); // alarmclock
		droidxHashMap.put("camcorder", ComponentName.unflattenFromString("com.motorola.camera/.Camcorder")); // videocamera
		droidxHashMap.put("camera", ComponentName.unflattenFromString("com.motorola.camera/.Camera")); // camera
		droidxHashMap.put("dialer", ComponentName.unflattenFromString("com.android.phone/.DialtactsContactsEntryActivity")); // dialer
		droidxHashMap.put("email", ComponentName.unflattenFromString("com.motorola.blur.email.mailbox/.MailListActivity")); // email
		droidxHashMap.put("gallery", ComponentName.unflattenFromString("com.motorola.gallery/.TopScreen")); // gallery
		// "gmail" is crazyHomeIconNames[11] and resolves to the same target as the other
		// Gmail-slot keys above.
		droidxHashMap.put("gmail", ComponentName.unflattenFromString("com.motorola.blur.conversations.ui/.ConversationList")); // gmail
		droidxHashMap.put("messaging", ComponentName.unflattenFromString("com.motorola.blur.messaging/.MessagingActivity")); // messaging
		// "maps" is crazyHomeIconNames[14], the last slot this map overrides.
		droidxHashMap.put("maps", ComponentName.unflattenFromString("com.google.android.apps.maps.com.google.android.maps/.PlacesActivity")); // maps
	}
}
