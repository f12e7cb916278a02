/*
 * A GridView that only hands its constructor arguments on, so layouts can inflate it by class
 * name.
 */
package com.raldelio.apps.crazyhomelite.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The two icon grids of IconsConfigurator.
 */
public class IconsGridView extends GridView {

	public IconsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
