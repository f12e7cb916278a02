/*
 * Pairs an icon name with a ComponentName as two public fields set by the constructor.
 */
package com.raldelio.apps.crazyhomelite.extras;

import android.content.ComponentName;

public class ThemeIconInfo{
	
	public String iconName;
	public ComponentName componentName;
	
	public ThemeIconInfo(String _iconName, ComponentName _componentName){
		iconName = _iconName;
		componentName = _componentName;
	}

}
