package com.raldelio.apps.crazyhomelite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Moves an item from a DragSource to the DropTarget under the finger. The Launcher hands it every
 * touch event of its window; while a drag runs it keeps them.
 */
public class DragController {

	public static final int DRAG_ACTION_MOVE = 0;
	public static final int DRAG_ACTION_COPY = 1;

	private final ViewGroup mDragLayer;
	private final ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();
	private final int[] mLocation = new int[2];
	private int mMotionX;
	private int mMotionY;
	private boolean mDragging;
	private DragSource mDragSource;
	private Object mDragInfo;
	private DragView mDragView;
	private DropTarget mLastDropTarget;

	public DragController(ViewGroup dragLayer) {
		mDragLayer = dragLayer;
	}

	public void addDropTarget(DropTarget target) {
		mDropTargets.add(target);
	}

	public void removeDropTarget(DropTarget target) {
		mDropTargets.remove(target);
	}

	public boolean isDragging() {
		return mDragging;
	}

	/**
	 * Starts dragging the item that v shows from where the finger last touched.
	 */
	public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
				Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		mDragView = new DragView(mDragLayer.getContext(), bitmap);
		mDragLayer.addView(mDragView, new ViewGroup.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
		mDragView.move(mMotionX, mMotionY);
		mDragSource = source;
		mDragInfo = dragInfo;
		mLastDropTarget = null;
		mDragging = true;
	}

	/**
	 * Gets every touch event of the window, in window coordinates; true while a drag uses it.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		mMotionX = (int) ev.getX();
		mMotionY = (int) ev.getY();
		if (!mDragging) return false;

		DropTarget target = findDropTarget(mMotionX, mMotionY);
		int x = mMotionX - mLocation[0];
		int y = mMotionY - mLocation[1];
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mDragView.move(mMotionX, mMotionY);
			if (target != mLastDropTarget && mLastDropTarget != null) {
				mLastDropTarget.onDragExit(mDragSource, x, y, 0, 0, mDragView, mDragInfo);
			}
			if (target != null) {
				if (target != mLastDropTarget) {
					target.onDragEnter(mDragSource, x, y, 0, 0, mDragView, mDragInfo);
				}
				target.onDragOver(mDragSource, x, y, 0, 0, mDragView, mDragInfo);
			}
			mLastDropTarget = target;
			break;
		case MotionEvent.ACTION_UP:
			boolean success = false;
			if (target != null) {
				target.onDragExit(mDragSource, x, y, 0, 0, mDragView, mDragInfo);
				if (target.acceptDrop(mDragSource, x, y, 0, 0, mDragView, mDragInfo)) {
					target.onDrop(mDragSource, x, y, 0, 0, mDragView, mDragInfo);
					success = true;
				}
			}
			endDrag((View) target, success);
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag(null, false);
			break;
		}
		return true;
	}

	private void endDrag(View target, boolean success) {
		mDragging = false;
		mDragLayer.removeView(mDragView);
		mDragView = null;
		mDragSource.onDropCompleted(target, success);
	}

	/**
	 * The visible target under a window point; leaves its place in the window in mLocation.
	 */
	private DropTarget findDropTarget(int x, int y) {
		for (DropTarget target : mDropTargets) {
			View view = (View) target;
			if (!target.isVisible()) continue;
			view.getLocationInWindow(mLocation);
			if (x >= mLocation[0] && x < mLocation[0] + view.getWidth() && y >= mLocation[1]
					&& y < mLocation[1] + view.getHeight()) {
				return target;
			}
		}
		return null;
	}
}
