package com.raldelio.apps.crazyhomelite.extras;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.raldelio.apps.crazyhomelite.AllApps2D;
import com.raldelio.apps.crazyhomelite.ApplicationInfo;
import com.raldelio.apps.crazyhomelite.Launcher;
import com.raldelio.apps.crazyhomelite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Screen for changing the icon, title and hidden state of each app in the current workspace. Edits
 * stay in memory until saveChanges writes them to Settings.
 */
public class IconConfigurator extends Activity implements AdapterView.OnItemClickListener {

	private static final int DIALOG_EDIT_CHOICES = 0;
	private static final int DIALOG_CONFIRM_SAVE = 1;
	private static final int DIALOG_CONFIRM_SAVE_EXIT = 2;
	private static final int DIALOG_EDIT_TEXT = 3;
	private static final int REQUEST_CHOOSE_ICON = 0;

	private static final String[] CHOICES_HIDE = new String[]{"Change Icon", "Edit Text", "Hide Icon"};
	private static final String[] CHOICES_UNHIDE = new String[]{"Change Icon", "Edit Text", "Unhide Icon"};

	/**
	 * Custom icons keyed by component. This is loaded from the stored lists and written back in
	 * full by saveChanges, so removing an entry here drops it from storage.
	 */
	private HashMap<ComponentName, IconInfo> mIconMap = new HashMap<ComponentName, IconInfo>();
	private HashMap<ComponentName, String> mTitleMap = new HashMap<ComponentName, String>();
	private IconConfiguratorGrid mIconsGrid;
	private ApplicationInfo mSelectedIcon;
	/**
	 * Apps that were hidden when the screen opened and have since been unhidden. They are returned
	 * to the caller as the "unhiddenApps" extra.
	 */
	private ArrayList<ApplicationInfo> mUnhiddenApps = new ArrayList<ApplicationInfo>();

	/**
	 * Cleared by every icon click and set by saveChanges. Done and Back only skip the save prompt
	 * while this is true.
	 */
	private boolean changesSaved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Assign the activity title
		setTitle("Icon Configurator");

		//If the status bar is set to hidden, flag it
		if(Settings.StatusBarHidden){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);			
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		//Set the content view
		setContentView(R.layout.icon_configurator);

		//Set up the grid view so that we can modify icons
		mIconsGrid = (IconConfiguratorGrid) findViewById(R.id.icon_configurator_grid);
		//Set the adapter, item click listener, etc...
		mIconsGrid.setApps(AllApps2D.getApps());
		mIconsGrid.setOnIconClickListener(this);
		mIconsGrid.setWillNotDraw(false);
		mIconsGrid.setFocusable(false);
		
		//Load up some icon info into hash maps for future reference
		loadIconHashMap();
		loadTitleHashMap();
		loadHiddenApps();
	}

	//This method loads up the IconMap hash map
	private void loadIconHashMap(){
		//Get a reference to the current workspace settings
		WorkspaceSettings wSettings = Settings.WorkspaceSettings[Launcher.mWorkspaceIndex];
		//Parse the string lists
		String iconNameString = wSettings.getIconString(this);
		// The three stored lists are parallel, so entry i of each describes the same component.
		// String.split drops trailing empty strings, so a saved "a,b," yields 2 elements.
		String[] iconNames = iconNameString.split(",");
		String iconPNameString = wSettings.getIconPnameString(this);
		String[] iconPnames = iconPNameString.split(",");
		String cnameString = wSettings.getComponentNameString(this);
		String[] componentNameStrings = cnameString.split(",");
		int N = componentNameStrings.length;
		//For each componentName, put an iconinfo +  that componentName in the list
		if(N != 1 || !componentNameStrings[0].equals("")){
			for(int i = 0; i < N; i++){
				// Indexes the icon and package lists by the component count, so those lists must
				// have at least N entries or this throws.
				mIconMap.put(ComponentName.unflattenFromString(componentNameStrings[i]), new IconInfo(iconNames[i], iconPnames[i]));
			}
		}
	}

	//This method loads up the TitleMap hash map with icons that have custom titles
	private void loadTitleHashMap(){
		String customTitleText = Settings.getCustomTitleText(this);
		String[] customTitles = customTitleText.split(",");
		String customCName = Settings.getCustomTitleCName(this);
		String[] customCnames = customCName.split(",");
		int N = customCnames.length;
		// Same empty-string rule as loadIconHashMap. Titles and component names are parallel
		// lists.
		if(N != 1 || !customCnames[0].equals("")){
			for(int i = 0; i < N; i++){
				mTitleMap.put(ComponentName.unflattenFromString(customCnames[i]), Uri.decode(customTitles[i]));
			}
		}
	}

	//This method tells the grid which icons have been hidden so that they can be flagged
	private void loadHiddenApps(){
		mIconsGrid.setHiddenApps(AllApps2D.getHiddenApps());
	}

	/**
	 * Rebuilds every stored list from the in-memory state, replacing what was stored before, then
	 * sets the activity result.
	 */
	private void saveChanges(){
		//First we update the custom icons
		//We build string lists from the current ComponentNames and other values in the hash maps
		HashMap<ComponentName, IconInfo> iconMap = mIconMap;
		Set<ComponentName> set = iconMap.keySet();
		Iterator<ComponentName> iterator = set.iterator();
		String iconNames = "";
		String iconPNames = "";
		String componentNames = "";
		while(iterator.hasNext()){
			ComponentName cName = iterator.next();
			IconInfo iconInfo = iconMap.get(cName);
			// Each value is followed by a comma, so two entries give "x,y,". HashMap order is
			// arbitrary, but all three strings are built in the same pass, so they stay aligned.
			iconNames += iconInfo.iconName + ",";
			iconPNames += iconInfo.packageName + ",";
			componentNames += cName.flattenToString() + ",";
		}
		//Now we set all these values
		WorkspaceSettings wSettings = Settings.WorkspaceSettings[Launcher.mWorkspaceIndex];
		wSettings.setIconString(this, iconNames);
		wSettings.setIconPnameString(this, iconPNames);
		wSettings.setComponentNameString(this, componentNames);

		//Next, same procedure for updating the custom icon titles
		HashMap<ComponentName, String> titleMap = mTitleMap;
		set = titleMap.keySet();
		iterator = set.iterator();
		String customTitles = "";
		String customCNames = "";
		while(iterator.hasNext()){
			ComponentName cName = iterator.next();
			// Encoded, so a comma or semicolon in a title can't split the list.
			customTitles += Uri.encode(titleMap.get(cName)) + ",";
			customCNames += cName.flattenToString() + ",";
		}
		Settings.setCustomTitleText(this, customTitles);
		Settings.setCustomTitleCName(this, customCNames);
		
		//Next, change the list of hidden apps, by getting them from the grid
		ArrayList<ApplicationInfo> hiddenApps = mIconsGrid.getHiddenApps();
		int N = hiddenApps.size();
		String hiddenApp = "";
		for(int i = 0; i < N; i++){
			hiddenApp += hiddenApps.get(i).componentName.flattenToString() + ",";
		}
		Settings.setHiddenAppsCName(this, hiddenApp);
		
		//We also need to provide a list of newly unhidden apps, because those may have been created earlier
		ArrayList<ApplicationInfo> unhiddenApps = mUnhiddenApps;
		N = unhiddenApps.size();
		String unhiddenApp = "";
		for(int i = 0; i < N; i++){
			unhiddenApp += unhiddenApps.get(i).componentName.flattenToString() + ",";
		}
		
		// The extra is always present. It is an empty string when nothing was unhidden.
		Intent i = new Intent();
		i.putExtra("unhiddenApps", unhiddenApp);
		IconConfigurator.this.setResult(RESULT_OK, i);
		
		changesSaved = true;
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		//The user just clicked on an icon, so prepare the icon for editing
		changesSaved = false;
		// Edits are made on a new ApplicationInfo built from the clicked item.
		mSelectedIcon = new ApplicationInfo((ApplicationInfo)parent.getItemAtPosition(position));
		showDialog(DIALOG_EDIT_CHOICES);
	}

	public void onSaveClick(View v){
		// Does nothing when there is nothing new to save.
		if(!changesSaved){
			showDialog(DIALOG_CONFIRM_SAVE);
		}
	}
	
	public void onDoneClick(View v){
		if(changesSaved){
			finish();
		}else{
			showDialog(DIALOG_CONFIRM_SAVE_EXIT);
		}
	}
	
	/**
	 * Matches apps by flattened component name rather than by object identity.
	 */
	public boolean containsAppInfo(ArrayList<ApplicationInfo> apps, ApplicationInfo info){
		boolean found = false;
		int N = apps.size();
		for(int i = 0; i < N; i++){
			if(apps.get(i).componentName.flattenToString().equals(info.componentName.flattenToString())){
				found = true;
				break;
			}
		}
		return found;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		//Create the proper dialog for the current ID
		switch(id){
		case DIALOG_EDIT_CHOICES:
			//The options a user chooses when editing an app will depend on whether the app is hidden or not
			String[] choices;
			// The choices are fixed when the dialog is built. removeDialog below makes the next
			// showDialog rebuild the dialog for whichever icon is then selected.
			if(mIconsGrid.isHiddenApp(mSelectedIcon)){
				choices = CHOICES_UNHIDE;
			}else{
				choices = CHOICES_HIDE;
			}
			//Set up a drawable to represent the selected icon
			Drawable drawable = new BitmapDrawable(mSelectedIcon.iconBitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			//Create the dialog
			d = new AlertDialog.Builder(this)
			.setTitle(mSelectedIcon.title)
			.setIcon(drawable)
			.setItems(choices, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					switch(which){
					case 0:
						//The user selected change icon, so start the activity to do so
						Intent chooserIntent = new Intent(IconConfigurator.this, IconChooser.class);
						startActivityForResult(chooserIntent, REQUEST_CHOOSE_ICON);
						break;
					case 1:
						//The user selected edit text, so show the dialog to do so
						showDialog(DIALOG_EDIT_TEXT);
						break;
					case 2:
						//The user selected either hide icon or unhide icon, depending on the state of the icon
						if(choices.equals(CHOICES_HIDE)){
							//The user chose to hide the icon, so set the current icon as hidden
							mIconsGrid.hideApp(mSelectedIcon);
							//Also, the app can't be unhidden after clicking save (but possibly will be again), so remove it from unhidden list
							// mSelectedIcon is a new copy, so the entry is found by component, not by identity.
							for(int i = mUnhiddenApps.size() - 1; i >= 0; i--){
								if(mUnhiddenApps.get(i).componentName.equals(mSelectedIcon.componentName)) mUnhiddenApps.remove(i);
							}
						}else{
							//The user chose to unhide the icon, so set the current icon as not hidden
							//First check if the original list of hidden apps contains it. If it does, add it to unhidden list
							if(containsAppInfo(AllApps2D.getHiddenApps(), mSelectedIcon)){
								mUnhiddenApps.add(mSelectedIcon);
							}
							mIconsGrid.unHideApp(mSelectedIcon);
						}
						break;
					}
					//Close dialog
					removeDialog(DIALOG_EDIT_CHOICES);
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					//Close the dialog if the user clicks outside of it
					removeDialog(DIALOG_EDIT_CHOICES);
				}
			})
			.create();
			break;
		case DIALOG_CONFIRM_SAVE:
			//Show the user a confirmation dialog, before we perform a save action
			d = new AlertDialog.Builder(this)
			.setTitle("Confirm")
			.setMessage("Save Changes?")
			.setPositiveButton("Save", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					//Handle saving the changes
					saveChanges();
				}
			})
			.setNegativeButton("Cancel", null)
			.create();
			break;
	    case DIALOG_CONFIRM_SAVE_EXIT:
			//Show the user a confirmation dialog, before we perform a save action
			d = new AlertDialog.Builder(this)
			.setTitle("Confirm")
			.setMessage("Save Changes?")
			.setPositiveButton("Save", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					//Handle saving the changes
					saveChanges();
					IconConfigurator.this.finish();
				}
			})
			.setNegativeButton("Cancel", null)
			.setNeutralButton("No", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					IconConfigurator.this.finish();					
				}				
			})
			.create();
			break;
		case DIALOG_EDIT_TEXT:
			//Show the text entry dialog so the user can set the app to have custom title text
			drawable = new BitmapDrawable(mSelectedIcon.iconBitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			View textEntryView = LayoutInflater.from(this).inflate(R.layout.icon_title_edit_layout,
					null);
			final EditText iconTitleText = (EditText) textEntryView.findViewById(R.id.iconTitle);
			iconTitleText.setText(mSelectedIcon.title);
			d = new AlertDialog.Builder(this)
					.setIcon(drawable)
					.setTitle("Enter New Icon Text")
					.setView(textEntryView)
					.setPositiveButton("Set Text",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									//See what the text entry box reads
									String newIconTitle = iconTitleText.getText().toString();
									//First check if it is blank
									if(newIconTitle.equals("")){
										//Show a Toast message if the user enters a blank title
										runOnUiThread(new Runnable(){
											@Override
											public void run() {
												Toast.makeText(IconConfigurator.this, "Title cannot be empty!", Toast.LENGTH_SHORT).show();
											}
										});
										removeDialog(DIALOG_EDIT_TEXT);
									}else{
										//Change the live, on screen icon
										mSelectedIcon.title = newIconTitle;
										//Update the map of titles
										mTitleMap.put(mSelectedIcon.componentName, newIconTitle);
										//Update the grid
										mIconsGrid.updateApp(mSelectedIcon);	
										//Close the text editing dialog
										removeDialog(DIALOG_EDIT_TEXT);
									}
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									//Close the dialog
									removeDialog(DIALOG_EDIT_TEXT);
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener(){
						public void onCancel(DialogInterface dialog) {
							//Close the dialog
							removeDialog(DIALOG_EDIT_TEXT);
						}						
					})
					.create();
			break;
		default:
			d = super.onCreateDialog(id);
			break;
		}
		return d;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//This method handles the results from any called activities
		switch(requestCode){
		case REQUEST_CHOOSE_ICON:
			//For selecting icons
			if(resultCode == RESULT_OK){
				//The user chose a resource ID, so that the resource will be our new icon
				String iconName = data.getStringExtra("iconName");
				String packageName = data.getStringExtra("packageName");
				//In order to get the resource, we need to know who owns it, so do a few steps here
				Resources res = null;
				PackageManager pManager = getPackageManager();
				// "default" selects this app's own resources instead of looking up another
				// package.
				if(packageName.equals("default")){
					//Just use ourself
					res = getResources();
				}else{
					//We'll have to try and get whatever package owns the icon
					try {
						res = pManager.getResourcesForApplication(packageName);
					} catch (PackageManager.NameNotFoundException e) {
						res = null;
						Log.d(getClass().getName(), "Cannot get resources...");
						e.printStackTrace();
					}
				}
				//Only continue if we were able to get the resources
				if(res != null){
					//If it is not a system icon, we can then get the bitmap for the new icon
					int id = res.getIdentifier(iconName, "drawable", packageName.equals("default") ? getPackageName() : packageName);
					//In case someone chose a system icon, we still will try the get, but check for success
					if(id != 0){
						//Try to decode the id into a drawable. If that doesn't work, try as an xml
						Bitmap bitmap = BitmapFactory.decodeResource(res, id);
						if(bitmap == null){
							try(XmlResourceParser xmlParser = res.getXml(id)){
								// This assumes the XML is a state list whose current drawable is a
								// BitmapDrawable. A cast or parse failure is caught below and
								// leaves the icon unchanged.
								StateListDrawable d = (StateListDrawable) StateListDrawable.createFromXml(res, xmlParser);
								bitmap = ((BitmapDrawable)d.getCurrent()).getBitmap();
								if(bitmap == null){
									//Give up, if this didn't work
									return;
								}
							}catch(Exception e){
								Log.d(getClass().getName(), "issue getting resource");
								e.printStackTrace();
								return;
							}
						}
						//Set the selected ApplicationInfo with the new bitmap
						mSelectedIcon.iconBitmap = bitmap;
						//Update the icon
						mIconsGrid.updateApp(mSelectedIcon);
						//Update the Icon HashMap
						IconInfo info = mIconMap.get(mSelectedIcon.componentName);
						// The first custom icon for a component adds a map entry. Later picks
						// update that entry in place.
						if(info == null){
							mIconMap.put(mSelectedIcon.componentName, new IconInfo(iconName, packageName));
						}else{
							info.iconName = iconName;
							info.packageName = packageName;
						}
					}
				}
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in both branches, so the activity only closes through finish().
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(changesSaved){
				finish();
				return true;
			}else{
				showDialog(DIALOG_CONFIRM_SAVE_EXIT);
				return true;
			}
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	//Holds the icon resource name and the package that owns it
	class IconInfo{
		public String iconName;
		public String packageName;

		public IconInfo(String iName, String pName){
			iconName = iName;
			packageName = pName;
		}
	}

}
