/*
 * Factories for the built-in widgets. Each call returns a new Widget with its item type, its grid
 * span in cells and the layout it inflates: search is 4x1, and the large, medium and small clocks
 * are 4x4, 3x3 and 2x2.
 */
package com.raldelio.apps.crazyhomelite;

class Widget extends ItemInfo {

    /**
     * Layout resource inflated to show this widget.
     */
    int layoutResource;
    
	static Widget makeSearch(){
		Widget w = new Widget();
		w.itemType = 1001;
    	w.spanX = 4;
    	w.spanY = 1;
    	w.layoutResource = R.layout.widget_search;
    	return w;
	}
	
	static Widget makeCrazyClockLarge(){
		Widget w = new Widget();
		w.itemType = 1002;
    	w.spanX = 4;
    	w.spanY = 4;
    	w.layoutResource = R.layout.widget_crazyclock_large;
    	return w;
	}
	
	static Widget makeCrazyClockMedium(){
		Widget w = new Widget();
		w.itemType = 1003;
    	w.spanX = 3;
    	w.spanY = 3;
    	w.layoutResource = R.layout.widget_crazyclock_medium;
    	return w;
	}
	
	static Widget makeCrazyClockSmall(){
		Widget w = new Widget();
		w.itemType = 1004;
    	w.spanX = 2;
    	w.spanY = 2;
    	w.layoutResource = R.layout.widget_crazyclock_small;
    	return w;
	}
}
