package Solvalio.BeeDroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Holds GUI sprite items in a layout area of fixed size, places them absolutely or aligned to the
 * page or to another item, draws them in insertion order and maps touches to them. Type 1 items
 * are tappable images, type 2 items are drawn as plain images, and type 3 is a slider with item id
 * 50 that has a track frame and a thumb frame. hitTest returns the id of the first visible type-1
 * item under a released touch. Each touch that does not return an id moves a visible slider's
 * thumb to the touched x.
 */
public class SpriteLayout
{
	public SpriteLayout(Context context, int layoutWidth, int layoutHeight, boolean fixedThumb)
	{
		items = new ArrayList<SpriteItem>(8);
		
		this.context = context;
		this.width = layoutWidth;
		this.height = layoutHeight;
		this.fixedThumb = fixedThumb;
	}
	
	public final int hitTest(float Xpos,float Ypos, boolean touchDown){
		// Only on release are visible type-1 items checked, in insertion order, so an earlier item
		// wins where items overlap.
		if(!touchDown)
		{
			Rect itemBounds = new Rect();
			int Xposi = (int) Xpos;
			int Yposi = (int) Ypos;
			for(int i=0; i < items.size(); i++)
			{
				SpriteItem item = items.get(i);
				if(item.type == 1)
				{
					item.fillBounds(itemBounds);
					if(itemBounds.contains(Xposi, Yposi))
					{
						if(item.visible) return item.itemId;					
					}				
				}
			}
		}
		// Runs on press, and on a release that hit no item: the thumb offset is taken relative to
		// the slider's left, so a touch at 160 on a slider at 100 gives 60.
		Rect itemBounds = new Rect();
		int Xposi = (int) Xpos;
		int Yposi = (int) Ypos;
		for(int i=0; i < items.size(); i++)
		{
			SpriteItem item = items.get(i);
			if(item.type == 3)
			{
				item.fillBounds(itemBounds);
				if(itemBounds.contains(Xposi, Yposi))
				{
					if(item.visible) item.sliderOffset = Xposi - itemBounds.left;					
				}				
			}
		}		
		// -1 means no tappable item was hit.
		return -1;		
	}
	
	public final SpriteItem findItem(int itemId)
	{
		for(int i=0; i < items.size(); i++){
			SpriteItem item = items.get(i);
			// Returns the first match, so a later item with a duplicate id is never found.
			if(item.itemId == itemId) return item;
		}
		
		return null;
	}
	
	public final void addItemFrame(int resId, int thumbOffset)
	{
			// addSlider must come first: with no item 50, findItem returns null and this call
			// throws a NullPointerException.
			findItem(50).addSliderFrame(resId, thumbOffset);
	}
	
	public final void addSlider(int itemPosX, int itemPosY, int itemWidth, int backgroundResId)
	{
		items.add(new SpriteItem(this, 3, itemPosX, itemPosY, itemWidth, backgroundResId, 50, true));	
	}
	
	public final void addItem(int itemPosX,int itemPosY,int itemWidth,int resId,int itemId)
	{
		items.add(new SpriteItem(this, 1, itemPosX, itemPosY, itemWidth, resId, itemId, true));
	}
	
	public final void addItemAligned(int anchorItem,int alignMode, int alignVert, int itemWidth,int resId, int itemId, boolean itemVisible, boolean alignBottoms)
	{
		// Built at 0,0 first so its width and its derived height are known before it is aligned.
		SpriteItem item = new SpriteItem(this, 1, 0,0, itemWidth, resId, itemId, itemVisible);
		int left=0, top=0;
		
		// Page alignment: centring a 100-wide item in a 480-wide layout gives 240 - 50 = 190.
		// Modes not listed leave 0.
		if(anchorItem < 0) //align to page
		{
			//horizontal
			switch(alignMode)
			{
			case 4://right
				left = this.width - item.width;
				break;
			case 5: //CENTER_HOR
				left = (int) (this.width*.5f - item.width*.5f);
				break;
			case 3: //left (default)
				left = 0;
				break;
			}
			//vertical
			switch(alignVert)
			{
			case 2: //bottom
				top = this.height - item.height;
				break;
			case 1:
				top = 0;
				break;
			case 5:
				top = (int) (this.height*.5f - item.height*.5f);
				break;
			}				
		}
		else
		{
			SpriteItem relativeTo = findItem(anchorItem);
			// An unknown anchor id leaves the item at 0,0.
			if(relativeTo != null){
				int leftRel = relativeTo.left;
				int rightRel = relativeTo.left + relativeTo.width;
				int topRel = relativeTo.top;
				int bottomRel = relativeTo.top + relativeTo.height;
				//horizontal
				switch(alignMode)
				{
				case 3://left
					// Places the item entirely left of the anchor.
					left = leftRel - item.width;
					break;
				case 4: //right
					left = rightRel;
					break;
				case 5: //center_hor
					left = (int) (leftRel + (rightRel-leftRel)*.5f - item.width*.5f);
					break;
				}
				//vertical
				switch(alignVert)
				{
				case 2: //bottom: below relativeTo
					top = bottomRel;
					break;
				case 1: //top
					// Places the item entirely above the anchor.
					top = topRel - item.height;
					break;
				case 5: //center_ver
					top = (int) (topRel + (bottomRel-topRel)*.5f - item.height*.5f);
					break;
				}
				// With bottom mode this overrides "below" and lines up the bottom edges: an anchor
				// at top 50 that is 40 high and a 20-high item give a top of 70.
				if(alignBottoms)
				{
					switch(alignVert)
					{
					case 2: //bottom
						top = topRel + relativeTo.height - item.height;
						break;
					}
				}
			}
		}
		
		item.left = left;
		item.top = top;
		items.add(item);
	}
	
	public final void draw(Canvas canvas)
	{
		for(int i=0; i < items.size(); i++)
		{
			SpriteItem item = items.get(i);
			if(!item.visible) continue;
			
			if(item.type == 1 || item.type == 2) //gui or background item
			{
				item.getDrawable().setBounds(item.left, item.top, item.left+item.width, item.top+item.height);
				item.getDrawable().draw(canvas);					
			}
			else if(item.type == 3) //slider
			{
				// Frame 0 is the track, stretched over the item; frame 1, the thumb, must have
				// been added with addItemFrame.
				item.getFrame(0).setBounds(item.left, item.top, item.left+item.width, item.top+item.height);
				item.getFrame(0).draw(canvas);
				int thumbLeft;
				// With fixedThumb the offset is an absolute x. Otherwise it is relative to the
				// slider, and a square thumb of side height is kept inside the right edge: left
				// 100, width 300, height 40 and offset 280 clamp to 360.
				if(fixedThumb){
					thumbLeft = item.sliderOffset;					
				}
				else
				{
					thumbLeft = (int) (item.left+item.sliderOffset);
					thumbLeft = thumbLeft+item.height >= item.left + item.width ? item.left + item.width - item.height : thumbLeft;
				}
					
				item.getFrame(1).setBounds(thumbLeft, item.top, thumbLeft+item.height, item.top+item.height);
				item.getFrame(1).draw(canvas);
			}
		}
	}

	Context context;
	int width, height;
	private ArrayList<SpriteItem> items;
	private boolean fixedThumb;
}
