/*
 * Holds a themed icon's title, identifier and package name in public fields set by the
 * constructor.
 */
package com.raldelio.apps.crazyhomelite.extras;

public class ThemedIconInfo {
	public ThemedIconInfo(String title, String identifier, String pName) {
		iconTitle = title;
		iconIdentifier = identifier;
		packageName = pName;
	}

	public String iconTitle;
	public String iconIdentifier;
	public String packageName;

}
