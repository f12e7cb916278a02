package com.raldelio.apps.crazyhomelite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One screen of a desktop: a grid of COUNT_X by COUNT_Y cells. Each child carries its ItemInfo as
 * tag, whose cellX, cellY, spanX and spanY place it.
 */
public class CellLayout extends ViewGroup {

	static final int COUNT_X = 4;
	static final int COUNT_Y = 4;

	public CellLayout(Context context) {
		super(context);
	}

	private boolean[][] findOccupiedCells() {
		boolean[][] occupied = new boolean[COUNT_X][COUNT_Y];
		for (int i = 0; i < getChildCount(); i++) {
			ItemInfo info = (ItemInfo) getChildAt(i).getTag();
			for (int x = info.cellX; x < info.cellX + info.spanX && x < COUNT_X; x++) {
				for (int y = info.cellY; y < info.cellY + info.spanY && y < COUNT_Y; y++) {
					occupied[x][y] = true;
				}
			}
		}
		return occupied;
	}

	/**
	 * True when spanX by spanY cells from (cellX, cellY) lie on the screen and hold nothing.
	 */
	boolean isVacant(int cellX, int cellY, int spanX, int spanY) {
		if (cellX < 0 || cellY < 0 || cellX + spanX > COUNT_X || cellY + spanY > COUNT_Y) return false;
		boolean[][] occupied = findOccupiedCells();
		for (int x = cellX; x < cellX + spanX; x++) {
			for (int y = cellY; y < cellY + spanY; y++) {
				if (occupied[x][y]) return false;
			}
		}
		return true;
	}

	/**
	 * Puts into cell the first free place for spanX by spanY cells, row by row; false when the
	 * screen has none.
	 */
	boolean findVacantCell(int[] cell, int spanX, int spanY) {
		for (int y = 0; y + spanY <= COUNT_Y; y++) {
			for (int x = 0; x + spanX <= COUNT_X; x++) {
				if (isVacant(x, y, spanX, spanY)) {
					cell[0] = x;
					cell[1] = y;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The cell under a point of this screen.
	 */
	void cellFromPoint(int x, int y, int[] cell) {
		cell[0] = Math.max(0, Math.min(COUNT_X - 1, x * COUNT_X / Math.max(1, getWidth())));
		cell[1] = Math.max(0, Math.min(COUNT_Y - 1, y * COUNT_Y / Math.max(1, getHeight())));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			ItemInfo info = (ItemInfo) getChildAt(i).getTag();
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width / COUNT_X * info.spanX, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height / COUNT_Y * info.spanY, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cellWidth = (r - l) / COUNT_X;
		int cellHeight = (b - t) / COUNT_Y;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo info = (ItemInfo) child.getTag();
			int left = info.cellX * cellWidth;
			int top = info.cellY * cellHeight;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}
}
