package com.beltetor.sdk.rewards.storage;

import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;

/**
 * Simple cross-process cursor adapter that fills a CursorWindow with the
 * wrapped cursor's rows, every field written as a string or null.
 * 
 */
public final class WindowCursor extends CursorWrapper implements CrossProcessCursor {

	public WindowCursor(final Cursor cursor) {
		super(cursor);
	}

	@Override
	public final boolean onMove(final int oldPosition, final int newPosition) {
		// Default return, we are retrieving the cursor based on position so
		// backing states remain the same
		return true;
	}

	@Override
	public final void fillWindow(final int position,
			final CursorWindow cursorWindow) {
		
		if ((position < 0) || (position > getCount())) {
			return;
		}

		cursorWindow.acquireReference();
		try {
			// Move the underlying cursor to the row position
			// The row position passed in this method represents the 0-indexed
			// position
			moveToPosition(position - 1);

			cursorWindow.clear();
			cursorWindow.setStartPosition(position);

			final int columnCount = getColumnCount();
			cursorWindow.setNumColumns(columnCount);

			while (moveToNext() && cursorWindow.allocRow()) {
				for (int i = 0; i < columnCount; i++) {
					final String field = getString(i);
					if (field != null) {
						if (!cursorWindow.putString(field, getPosition(), i)) {
							cursorWindow.freeLastRow();
							break;
						}
					} else {
						if (!cursorWindow.putNull(getPosition(), i)) {
							cursorWindow.freeLastRow();
							break;
						}
					}
				}
			}
		} catch (final IllegalStateException e) {
			e.printStackTrace();
		} finally {
			cursorWindow.releaseReference();
		}
	}

	@Override
	final public CursorWindow getWindow() { 
		return null;
	}
}
