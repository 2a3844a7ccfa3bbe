/*
 * Draws a horizontally scrolling strip of randomly chosen tiles at a fixed height. A 32-slot ring
 * holds random indices into the tile sprites. update advances tilesOffset and moves headIndex by
 * one slot each time the offset wraps, and draw lays tiles outward from the head toward both
 * screen edges. A negative scrollSpeed instead gives one screen-wide tile that is drawn once at
 * tilesOffset and whose offset is never wrapped.
 */
package Solvalio.BeeDroid;

import android.content.Context;
import android.graphics.Canvas;

public final class ScrollingTiles
{
	public ScrollingTiles(Context context, int[] tilesIds, float heightFraction, 
			float scrollSpeed, float initialPos, boolean fromTop)
	{
		bufferSize = 32;
		tileIndices = new int[bufferSize];
		headIndex = 0;
		looping = true;
		
		for(int i = 0; i < bufferSize; i++){
			tileIndices[i] = LayerStack.random.nextInt(tilesIds.length);
		}		
		
		//tile data
		tiles = new ScaledSprite[tilesIds.length];
		for(int i = 0; i < tilesIds.length; i++)
		{	
			CachedBitmap b = BitmapCache.getBitmap(context, tilesIds[i]);			

			// These are overwritten on each pass, so the last tile id's bitmap sets the scaled
			// size used for every tile.
			tileWidth = b.bitmap.getWidth();
			tileHeight = b.bitmap.getHeight();			
			// Tiles are scaled to a fraction of the screen height, keeping aspect ratio. Example:
			// screen height 480, heightFraction 0.25, and a 64x32 tile give 120 high and 240 wide.
			tileScaledHeight = BeeDroidStartActivity.screenHeight * heightFraction;
			tileScaledWidth = tileScaledHeight / tileHeight * tileWidth;
			if(scrollSpeed < 0)
			{
				// A negative speed makes the tile span the screen width and turns looping off;
				// only the speed's magnitude is kept below.
				tileScaledWidth = BeeDroidStartActivity.screenWidth;
				looping = false;
			}
			
			tiles[i] = new ScaledSprite(b);
			tiles[i].drawable.setAntiAlias(false);
				tiles[i].drawable.setDither(false);
				tiles[i].drawable.setFilterBitmap(false);
		}		
		tileSpeed = Math.abs(scrollSpeed);
		
		tileY = BeeDroidStartActivity.screenHeight * initialPos;
		if(fromTop == false){
			// Measured from the bottom, initialPos becomes the gap under the tile: a height of
			// 480, a tile 120 high and initialPos 0.1 give 480 - 120 - 48 = 312.
			tileY = BeeDroidStartActivity.screenHeight - tileScaledHeight - BeeDroidStartActivity.screenHeight * initialPos;
		}
		tilesOffset = 0.0f;
	}

	public final void update(float deltaTime)
	{
		prevOffset = tilesOffset;
		tilesOffset += tileSpeed * deltaTime;
		if(looping)
		{
			// Wraps first by screen width, then by tile width: with an 800 screen and 240 tiles,
			// an offset of 830 becomes 30.
			tilesOffset %= (float) BeeDroidStartActivity.screenWidth;
			tilesOffset %= tileScaledWidth;
		}
		
		// A wrap shows up as the offset dropping, for example 230 + 20 = 250, which wraps to 10,
		// so the head moves on one slot. Java's % keeps the sign, so backward scrolling goes
		// negative and wraps upward instead.
		if (deltaTime >= 0 && tilesOffset < prevOffset) {
			headIndex = (headIndex + 1) % bufferSize;
		} else if (deltaTime < 0 && tilesOffset > prevOffset) {
			headIndex = previousIndex(headIndex);
		}
		
	}
	
	public final void draw(Canvas canvas)
	{
		int drawX = (int) tilesOffset;
		// Draws rightward from the offset, stepping back through the ring, until past the screen's
		// right edge; without looping only the head tile is drawn.
		for (int index = headIndex; drawX < BeeDroidStartActivity.screenWidth; drawX += tileScaledWidth) {
			tiles[tileIndices[index]].placeAt(drawX, (int) tileY, (int) tileScaledWidth + drawX, (int) tileY + (int) tileScaledHeight);
			tiles[tileIndices[index]].drawable.draw(canvas);
			if (!looping) {
				break;
			}
			index = previousIndex(index);
		}

		if (looping) {
			// Fills the gap left of the offset with the following ring slots: an offset of 30 with
			// 240-wide tiles draws at -210 and stops at -450.
			drawX = (int) (tilesOffset - tileScaledWidth);
			for (int index = headIndex; drawX > -tileScaledWidth; drawX -= tileScaledWidth) {
				index = (index + 1) % bufferSize;
				tiles[tileIndices[index]].placeAt(drawX, (int) tileY, (int) tileScaledWidth + drawX, (int) tileY + (int) tileScaledHeight);
				tiles[tileIndices[index]].drawable.draw(canvas);
			}
		}
	}
	
	// previous slot in the 32 entry ring buffer
	private static int previousIndex(int ind) {
		// The literal 31 only matches while bufferSize is 32.
		return ind - 1 < 0 ? 31 : ind - 1;
	}

	private float tileSpeed, tileY;
	private float tileWidth, tileHeight;
	private float tileScaledWidth, tileScaledHeight;
	private float prevOffset;
	private int headIndex;
	private final int bufferSize;
	private int[] tileIndices;
	boolean looping;
	public float tilesOffset;
	private ScaledSprite[] tiles;
}
