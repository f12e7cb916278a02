package com.raldelio.apps.crazyhomelite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * One desktop (a layer of the home screen): its screens side by side, one screen wide each. A
 * sideways fling moves to the next screen, a fling up or down asks the Launcher for another
 * desktop. The desktop's wallpaper is drawn behind the screens and scrolls with them.
 */
public class Workspace extends ViewGroup implements DropTarget {

	/**
	 * Set when a wallpaper was just set from this app, so that the Launcher takes the system
	 * wallpaper onto the current desktop when it comes back.
	 */
	public static boolean mJustSetCrazyWallpaper;

	private final Launcher mLauncher;
	private final int mLayerIndex;
	private int mCurrentScreen;
	private final Scroller mScroller;
	private final GestureDetector mGestureDetector;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private Bitmap mWallpaper;
	private final Rect mWallpaperRect = new Rect();

	public Workspace(Launcher launcher, int layerIndex) {
		super(launcher);
		mLauncher = launcher;
		mLayerIndex = layerIndex;
		mScroller = new Scroller(launcher);
		mTouchSlop = ViewConfiguration.get(launcher).getScaledTouchSlop();
		mGestureDetector = new GestureDetector(launcher, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					snapToScreen(mCurrentScreen + (velocityX < 0 ? 1 : -1));
				} else {
					mLauncher.switchDesktop(mLayerIndex + (velocityY < 0 ? 1 : -1));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				CellLayout screen = getCurrentCellLayout();
				int x = (int) e.getX();
				int y = (int) e.getY();
				for (int i = 0; i < screen.getChildCount(); i++) {
					View child = screen.getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
						return;
					}
				}
				mLauncher.showAddWidgetDialog();
			}
		});
	}

	public int getLayerIndex() {
		return mLayerIndex;
	}

	int getCurrentScreen() {
		return mCurrentScreen;
	}

	CellLayout getCurrentCellLayout() {
		return (CellLayout) getChildAt(mCurrentScreen);
	}

	void setCurrentScreen(int screen) {
		mCurrentScreen = Math.max(0, Math.min(getChildCount() - 1, screen));
		mScroller.forceFinished(true);
		scrollTo(mCurrentScreen * getWidth(), 0);
		invalidate();
	}

	void snapToScreen(int screen) {
		mCurrentScreen = Math.max(0, Math.min(getChildCount() - 1, screen));
		int delta = mCurrentScreen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(600, Math.abs(delta)));
		invalidate();
	}

	void setWallpaper(Bitmap wallpaper) {
		mWallpaper = wallpaper;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (changed && mScroller.isFinished()) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	/**
	 * Draws the wallpaper at the workspace's height; it moves across its spare width as the
	 * screens scroll from the first to the last.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mWallpaper != null && getHeight() > 0) {
			int width = mWallpaper.getWidth() * getHeight() / mWallpaper.getHeight();
			int spare = Math.max(0, width - getWidth());
			int range = Math.max(1, (getChildCount() - 1) * getWidth());
			int left = getScrollX() - spare * Math.min(getScrollX(), range) / range;
			mWallpaperRect.set(left, 0, left + Math.max(width, getWidth()), getHeight());
			canvas.drawBitmap(mWallpaper, null, mWallpaperRect, null);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		return true;
	}

	/**
	 * Takes the touch from the items once it moves further than a tap, so a fling starts no app.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			return false;
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return true;
	}

	/**
	 * Takes apps from the drawer and icons out of a dock, while the current screen has room.
	 */
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
			Object dragInfo) {
		ItemInfo info = (ItemInfo) dragInfo;
		return (info instanceof ApplicationInfo || info.container == ItemInfo.CONTAINER_DOCK)
				&& getCurrentCellLayout().findVacantCell(new int[2], 1, 1);
	}

	/**
	 * Places the item in the cell under the drop, or in the first free cell when that one is taken,
	 * and saves it there.
	 */
	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
			Object dragInfo) {
		ShortcutInfo info = dragInfo instanceof ApplicationInfo ? new ShortcutInfo((ApplicationInfo) dragInfo)
				: (ShortcutInfo) dragInfo;
		CellLayout screen = getCurrentCellLayout();
		int[] cell = new int[2];
		screen.cellFromPoint(x, y, cell);
		if (!screen.isVacant(cell[0], cell[1], 1, 1)) {
			screen.findVacantCell(cell, 1, 1);
		}
		LauncherModel.addOrMoveItemInDatabase(mLauncher, info, ItemInfo.CONTAINER_DESKTOP, mLayerIndex, cell[1],
				mCurrentScreen, cell[0]);
		screen.addView(mLauncher.createShortcut(R.layout.application, screen, info));
	}

	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
			Object dragInfo) {
	}

	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
			Object dragInfo) {
	}

	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
			Object dragInfo) {
	}

	public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
			Object dragInfo, Rect recycle) {
		return null;
	}

	public boolean isVisible() {
		return getVisibility() == VISIBLE && isShown();
	}
}
