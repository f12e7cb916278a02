package com.raldelio.apps.crazyhomelite;

import android.view.View;

/**
 * A view that items can be dragged out of.
 */
public interface DragSource {

	void setDragController(DragController dragger);

	/**
	 * @param target the drop target, or null when the item was dropped nowhere
	 */
	void onDropCompleted(View target, boolean success);
}
