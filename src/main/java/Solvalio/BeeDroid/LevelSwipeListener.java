/*
 * Forwards horizontal scroll gestures to the level view. GestureDetector reports distanceX as
 * previous minus current x, so negating it gives the finger's movement: a 12-pixel drag to the
 * right posts 12.
 */
package Solvalio.BeeDroid;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class LevelSwipeListener extends GestureDetector.SimpleOnGestureListener
{
	final LevelSelectActivity owner; 
	
	LevelSwipeListener(LevelSelectActivity owner)
	{ this.owner = owner; }
	
	@Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{ 
		owner.levelView.postEvent((int)-distanceX); return true; 
	}
}
