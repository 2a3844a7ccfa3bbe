/*
 * Runs the level-select map: a horizontally scrolling strip of 33 level nodes and 16 decorations
 * over background layers. A bee cursor marks the selected level, and while BaseActivity reports a
 * free limit, a sale panel sits at the slot of level getMaxPlayLevels. The constructor calls init,
 * which reads progress and scroll position from the BeeApp preferences and places every node, then
 * flags needsInit so the first update builds the drawables, layers, cursor and animations that
 * draw uses. Each update applies the latest tap, then drains queued scroll deltas through
 * scrollBy, which clamps the offset and recenters the cursor. Level results arrive through the
 * static setPendingResult and are applied by finishLevel.
 */
package Solvalio.BeeDroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.concurrent.ArrayBlockingQueue;

final class LevelMapRenderer extends GameSurface {
    /**
     * Number of unlocked levels, shared statically: levels with an index below it are unlocked.
     * init reloads it from mOpenedLevels with a default of 1.
     */
    public static int openedLevels = 1;

    /**
     * Scenery items placed by init; each one's tileIndex picks an entry of decorationDrawables.
     */
    public MapLevel[] decorations = new MapLevel[16];
    /**
     * The first update fills entries 0 to 6 in the order stone, puddle, mushroom, herb, dirt,
     * point, hive.
     */
    public BitmapDrawable[] decorationDrawables = new BitmapDrawable[9];

    public MapLevel[] levels = new MapLevel[33];
    /**
     * Entries 0 to 5 draw an unlocked level by its rating, and entry 6 draws any locked level.
     */
    public BitmapDrawable[] levelDrawables = new BitmapDrawable[7];
    public Bee cursor;
    public LayerStack backgroundLayers;
    private SpriteLayout storyView;
    private LayerStack saleScreen;
    /**
     * Horizontal shift in pixels, kept at 0 or below, added to the x of every map item when
     * drawing and when hit testing.
     */
    public int scrollOffsetX=0;
    private int lastSecond=0;
    /**
     * Index of the level under the cursor. init and refreshUnlocked set it to the highest unlocked
     * level.
     */
    public int selectedIndex=0;
    private final float margin=0.15F;

    BeeAnimation beeAnimation;
    BeeAnimation featuresAnimation;
    BeeAnimation flowerAnimation;

    /**
     * Set by init so that the next update builds the drawables, layers and animations.
     */
    boolean needsInit;
    TouchState touchHandler;
    /**
     * Scroll deltas from postEvent waiting for update. offer drops a delta once 8 are already
     * waiting.
     */
    ArrayBlockingQueue eventQueue;
    private BaseActivity hostActivity;

    // Result of the last played level, applied in finishLevel
    private static int pendingLevel;
    private static float pendingScore;

    public LevelMapRenderer(SurfaceHolder holder, BaseActivity activity) {
        super(holder, activity, true);
        needsInit = false;
        touchHandler = new TouchState(this);
        eventQueue = new ArrayBlockingQueue(8);
        // Must be assigned before init, which reads the level ratings through hostActivity.
        hostActivity = activity;
        // init sets needsInit back to true after it was cleared above, so the first update builds
        // the scene.
        init(activity);
        return;
    }

    /**
     * Recomputes the locks after openedLevels may have changed. The loop leaves selectedIndex on
     * the highest unlocked level; for example, openedLevels 4 selects index 3.
     */
    private void refreshUnlocked() {
        int i=0;
        while(i<33) {
            levels[i].unlocked = i<openedLevels;
            if(levels[i].unlocked) {
                selectedIndex = i;
            }
            i++;
        }
    }

     /**
      * Keeps a finished level and its score fraction in static fields until finishLevel consumes
      * them on any instance.
      */
     public static void setPendingResult(int level, float score) {
        pendingLevel = level;
        pendingScore = score;
     }

     /**
      * drawableId becomes the MapLevel's tileIndex, an index into decorationDrawables.
      */
     private void addDecoration(int id, int size, int drawableId, int x, int y, boolean visible) {
        decorations[id] = new MapLevel(this, drawableId, x, y);
        decorations[id].size = size;
        decorations[id].visible = visible;
     }

     private void scrollBy(int scrollDelta) {
        scrollOffsetX += scrollDelta;
        // Leftmost allowed offset. On an 800x480 screen the limit is 6.6*480 - 0.6*800 = 2688, so
        // offsets stay within -2688..0.
        float limit= 6.6F * BeeDroidStartActivity.screenHeight - BeeDroidStartActivity.screenWidth*0.6F;
        // The background moves by the delta only when the offset stays in range, so clamped
        // scrolling leaves the background layers still.
        if(scrollOffsetX >=0) {
             scrollOffsetX =0;
        } else if(scrollOffsetX < -limit) {
             scrollOffsetX =(int)-limit;
        } else {
            backgroundLayers.update(scrollDelta); 
        }
        Bee bee=cursor;
        // keep the cursor centered over the selected level
        int x=(int)( scrollOffsetX + levels[selectedIndex].x + levels[selectedIndex].size*0.5F);
        // The cursor sits at the level's top edge and at its horizontal center; for example,
        // offset -200, x 480 and size 86 give x 323.
        int y=(int)levels[selectedIndex].y;
        bee.positionX=x;
        bee.positionY=y;
     }

    private void handleTouch() {
        if(touchHandler.isReady()) {
            touchHandler.reset();
            float touchX=touchHandler.getX();
            float touchY=touchHandler.getY();
            if(BaseActivity.isFreeLimitLeft()) {
                // hit areas on the sale screen that open the buy dialog
                int offset1=(int)(scrollOffsetX + BaseActivity.getMaxPlayLevels() * BeeDroidStartActivity.screenHeight * 0.2F);
                // offset1 is the screen x of level slot getMaxPlayLevels, the same origin t that
                // draw uses for the sale panel. The first buy area is a square 0.2 of the width
                // wide, placed 0.83 of the width right of offset1 and 0.1 of the height down.
                int size= (int)(0.2F * (float) BeeDroidStartActivity.screenWidth);
                int x=(int)(0.83F * (float) BeeDroidStartActivity.screenWidth)+offset1;
                int y=(int)(0.1F * (float) BeeDroidStartActivity.screenHeight);
                if(touchX > (float) x && touchX < (float)(x+ size) && touchY > (float) y && touchY < (float)(y+ size)) {
                    hostActivity.showBuyDialog();
                    return;
                }

                // The integer math multiplies before dividing, so small screens don't round the
                // term to 0; width 800 gives 10. This matches the second flower drawn in draw.
                int x1= offset1 +(int)(BeeDroidStartActivity.screenWidth* 10/800);
                int y1=(int)(BeeDroidStartActivity.screenHeight* 100/400);
                if (touchX > (float) x1 && touchX < (float)(x1+ size) && touchY > (float) y1 && touchY < (float)(y1+ size)) {
                    hostActivity.showBuyDialog();
                    return;
                }
            }
            // prev separates a first tap on a level, which only selects it, from a tap on the
            // level that is already selected.
            int prev=selectedIndex;
            // The story button is checked without returning, so the same tap is still tested
            // against the levels.
            int zoneId= storyView.hitTest(touchX, touchY,false);
            if(zoneId==1) {
                LevelSelectActivity.instance.openComix();
            }
            int tx=(int)touchX;
            int ty=(int)touchY;
            // Bounds are in screen coordinates: the stored x plus scrollOffsetX, with both width
            // and height equal to size.
            Rect bounds=new Rect();
            for(int i=0; i<33; i++) {
                int lx=(int)levels[i].x;
                int ly=(int)levels[i].y;
                int size=levels[i].size;
                bounds.set(scrollOffsetX+lx, ly, lx+ scrollOffsetX +size, ly+size);
                if(levels[i].unlocked && bounds.contains(tx, ty)) {
                    selectedIndex=i;
                    // a second tap on the selected level starts it
                    if(prev==selectedIndex) {
                        // Places the cursor at x 9999, far to the right, while the level opens.
                        cursor.positionX=9999.0F;
                        SharedPreferences prefs=BeeDroidStartActivity.instance.getSharedPreferences("BeeApp", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor=prefs.edit();
                        // Saving the scroll position lets init restore the same view when the map
                        // is built again.
                        editor.putInt("mCurOffsetX", scrollOffsetX);
                        editor.commit();
                        // On a fresh game (only level 0 open), tapping level 0 marks the intro as
                        // seen and goes through openHelp instead of startLevel.
                        if(i==0 && openedLevels==1) {
                            HelpActivity.gameRequested=true;
                            LevelSelectActivity.instance.openHelp();
                            return;
                        }
                        LevelSelectActivity.instance.startLevel(selectedIndex);
                        return;
                    }
                }
            }
            // Reached when the tap started no level. A zero-delta scroll leaves the offset as it
            // is but moves the cursor onto a newly selected level.
            scrollBy(0);
        }
    }

    @Override
    final void update(double unusedTimestamp) {
        int i;

         // draw uses the objects built in this block (storyView, cursor, the layer stacks and the
         // animations), so the block has to run before the first draw.
         if(needsInit) {
             needsInit=false;
             int layerCount;
             storyView=new SpriteLayout(LevelSelectActivity.instance, BeeDroidStartActivity.screenWidth, BeeDroidStartActivity.screenHeight, false);
             storyView.addItem(0,0, (int)(0.15F * BeeDroidStartActivity.screenWidth), R.drawable.view_story, 1);
             cursor = new Bee(LevelSelectActivity.instance,true);

             layerCount=0;
             backgroundLayers=new LayerStack();
             int[] mapLayerA={R.drawable.sel_grs_1, R.drawable.sel_grs_2, R.drawable.sel_grs_3};
             int[] mapLayerB={R.drawable.sky};
             int[] mapLayerC={R.drawable.sel_grnd};

             ScrollingTiles[] layers = new ScrollingTiles[3];
             ScrollingTiles tiles=new ScrollingTiles(LevelSelectActivity.instance, mapLayerB,0.8F,0.1F,0.0F,true);
             layers[layerCount]=tiles;
             ScrollingTiles grassLayer=new ScrollingTiles(LevelSelectActivity.instance, mapLayerA,0.45F,0.3F,0.5F,false);
             layers[1]=grassLayer;
             ScrollingTiles groundLayer = new ScrollingTiles(LevelSelectActivity.instance, mapLayerC,0.5F,0.6F,0.0F,false);
             layers[2]=groundLayer;

             backgroundLayers.setLayers(layers);
             // The sale panel is a separate one-layer stack that draw positions each frame, not
             // scrollBy.
             saleScreen=new LayerStack();
             int[] saleRes={R.drawable.sale_screen};
             tiles=new ScrollingTiles(LevelSelectActivity.instance, saleRes,1.0F,-1.0F,0.0F,true);
             saleScreen.setLayers(new ScrollingTiles[]{tiles});

             beeAnimation=new BeeAnimation(LevelSelectActivity.instance);
             // The bounds set below are replaced by draw on every draw while the sale screen
             // shows.
             beeAnimation.addTimedFrame(R.drawable.bee_1, 100, (int)(0.2F * BeeDroidStartActivity.screenHeight));
             beeAnimation.addTimedFrame(R.drawable.bee_2, 100, (int)(0.2F * BeeDroidStartActivity.screenHeight));
             int s=(int)(0.1F * (float) BeeDroidStartActivity.screenWidth);
             int x=(int)(0.83F * (float) BeeDroidStartActivity.screenWidth);
             int y=(int)(0.1F * (float) BeeDroidStartActivity.screenHeight);
             beeAnimation.setBounds(x, y, x+s, y+s);
             beeAnimation.setOneShot(false);
             beeAnimation.start();

             featuresAnimation=new BeeAnimation(LevelSelectActivity.instance);
             featuresAnimation.addTimedFrame(R.drawable.features, 100, (int)(0.2F * BeeDroidStartActivity.screenHeight));
             featuresAnimation.setOneShot(false);
             featuresAnimation.start();

             flowerAnimation=new BeeAnimation(LevelSelectActivity.instance);
             // Six flower frames at 60 ms each give a cycle of 360 ms.
             flowerAnimation.addTimedFrame(R.drawable.gf_1, 60, (int)(0.2F * BeeDroidStartActivity.screenHeight));
             flowerAnimation.addTimedFrame(R.drawable.gf_2, 60, (int)(0.2F * BeeDroidStartActivity.screenHeight));
             flowerAnimation.addTimedFrame(R.drawable.gf_3, 60, (int)(0.2F * BeeDroidStartActivity.screenHeight));
             flowerAnimation.addTimedFrame(R.drawable.gf_4, 60, (int)(0.2F * BeeDroidStartActivity.screenHeight));
             flowerAnimation.addTimedFrame(R.drawable.gf_5, 60, (int)(0.2F * BeeDroidStartActivity.screenHeight));
             flowerAnimation.addTimedFrame(R.drawable.gf_6, 60, (int)(0.2F * BeeDroidStartActivity.screenHeight));
             flowerAnimation.setOneShot(false);
             flowerAnimation.start();

             int[] decorationRes={R.drawable.stone, R.drawable.puddle, R.drawable.mushroom, R.drawable.herb, R.drawable.dirt, R.drawable.point, R.drawable.hive};
             int[] levelRes={R.drawable.level_0, R.drawable.level_1, R.drawable.level_2, R.drawable.level_3, R.drawable.level_4, R.drawable.level_5, R.drawable.level_dis};
             i = 0;
             // decorationRes has 7 entries, which fill slots 0 to 6 and cover every tileIndex that
             // init assigns.
             while(i<decorationRes.length) {
                 Bitmap image=BitmapCache.getBitmap(hostActivity, decorationRes[i]).bitmap;
                 decorationDrawables[i]=new BitmapDrawable(image);
                 i++;
             }
             i=0;
             // Order matters: levelRes[r] is drawn for rating r, and the last entry, level_dis, is
             // drawn for locked levels.
             while(i<levelRes.length) {
                 Bitmap image=BitmapCache.getBitmap(hostActivity, levelRes[i]).bitmap;
                 levelDrawables[i]=new BitmapDrawable(image);
                 i++;
             }
         }

         // Taps are handled before queued scrolls, so a tap is hit-tested against the offset left
         // by the previous update.
         handleTouch();

         while(true) {
            // Applies every queued delta in arrival order until the queue is empty.
            ScrollEvent e=(ScrollEvent)eventQueue.poll();
            if(e==null) {
                break;
            }
            scrollBy(e.scrollDelta);
         }

         // Whole seconds of uptime. lastScore grows by 5 each time this value differs between
         // updates, so a gap of several seconds still adds only 5.
         i=(int)(SystemClock.uptimeMillis()/1000L);
         if(i!=lastSecond) {
             lastSecond = i;
             HighscoreTable.lastScore+=5;
         }
         cursor.update();
    }

    /**
     * Hands a scroll delta to update through the thread-safe queue, and it takes effect on the
     * next update. postEvent(0) only recenters the cursor.
     */
    public final void postEvent(int scrollDelta) {
         ScrollEvent event= new ScrollEvent(this);
         event.scrollDelta=scrollDelta;
         eventQueue.offer(event);
    }

    @Override
    public final void init(Context context) {
        SharedPreferences prefs=context.getSharedPreferences("BeeApp", Context.MODE_PRIVATE);
        // Progress and scroll position default to 1 open level and no scroll when the preferences
        // hold none.
        openedLevels =prefs.getInt("mOpenedLevels", 1);
        scrollOffsetX =prefs.getInt("mCurOffsetX", 0);
        needsInit=true;
        // Horizontal spacing between levels. On a 480-pixel-high screen it is 96, so level 32 sits
        // at x 3072.
        int gap=(int)(0.2F * (float) BeeDroidStartActivity.screenHeight);
        int i=0;
        while(i<33) {
            // y follows a sine of the level index in radians, ranging between 0.4 and 0.8 of the
            // height. On a 480 screen, level 1 gets 288 + 0.841*96, about 368.
            levels[i]=new MapLevel(this,255,i * gap,(int)(BeeDroidStartActivity.screenHeight*0.6F+Math.sin(i)*(float)BeeDroidStartActivity.screenHeight*0.2F));
            // Each node is a square 0.18 of the height wide, which is 86 pixels on a 480 screen.
            levels[i].size=(int)(0.18F * (float)BeeDroidStartActivity.screenHeight);
            levels[i].unlocked=i<openedLevels;
            if(levels[i].unlocked) {
                selectedIndex=i;
            }
            i++;
        }

        SharedPreferences ratingPrefs=hostActivity.getSharedPreferences("BeeApp", Context.MODE_PRIVATE);
        i=0;
        while(i<33) {
            // Ratings are stored as levRating0 to levRating32 with a default of 0, and draw uses
            // each one as an index into levelDrawables.
            levels[i].rating=ratingPrefs.getInt("levRating"+i,0);
            i++;
        }

        // Arguments are id, size, drawable index, x and y. Most items sit on the bottom edge
        // because y is the height minus the size, and the extra subtracted terms lift a few of
        // them higher. Each x is a multiple of gap, so items line up with level slots, and ids 9
        // and 12 lie past the last level at 32*gap.
        addDecoration(0, (int)(BeeDroidStartActivity.screenHeight * 0.4F),1,4*gap,(int)(BeeDroidStartActivity.screenHeight-0.4F*BeeDroidStartActivity.screenHeight),true);
        // Ids 1 and 7 are created hidden, and draw skips them.
        addDecoration(1,(int)(BeeDroidStartActivity.screenHeight*0.2F),2,6*gap,(int)(BeeDroidStartActivity.screenHeight-0.2F*BeeDroidStartActivity.screenHeight),false);
        addDecoration(2,(int)(BeeDroidStartActivity.screenHeight*0.4F),4,7*gap,(int)(BeeDroidStartActivity.screenHeight-0.4F*BeeDroidStartActivity.screenHeight-(BeeDroidStartActivity.screenHeight*0.4F)),true);
        addDecoration(3,(int)(BeeDroidStartActivity.screenHeight*0.2F),2,10*gap,(int)(BeeDroidStartActivity.screenHeight-0.2F*BeeDroidStartActivity.screenHeight),true);
        addDecoration(4,(int)(BeeDroidStartActivity.screenHeight*0.4F),4,11*gap,(int)(BeeDroidStartActivity.screenHeight-0.4F*BeeDroidStartActivity.screenHeight),true);
        addDecoration(5,(int)(BeeDroidStartActivity.screenHeight*0.2F*0.6F),2,16*gap,(int)(BeeDroidStartActivity.screenHeight-0.2F*BeeDroidStartActivity.screenHeight),true);
        addDecoration(6,(int)(BeeDroidStartActivity.screenHeight*0.2F*0.3F),2,18*gap,(int)(BeeDroidStartActivity.screenHeight-0.2F*BeeDroidStartActivity.screenHeight),true);
        addDecoration(7,(int)(BeeDroidStartActivity.screenHeight*0.2F*0.1F),2,27*gap,(int)(BeeDroidStartActivity.screenHeight-0.2F*BeeDroidStartActivity.screenHeight),false);
        addDecoration(8,(int)(BeeDroidStartActivity.screenHeight*0.2F*0.7F),2,32*gap,(int)(BeeDroidStartActivity.screenHeight-0.2F*BeeDroidStartActivity.screenHeight-(BeeDroidStartActivity.screenHeight*0.3F)),true);
        addDecoration(9,(int)(BeeDroidStartActivity.screenHeight*0.3F),6,33*gap,(int)(BeeDroidStartActivity.screenHeight-0.3F*BeeDroidStartActivity.screenHeight),true);
        addDecoration(10,(int)(BeeDroidStartActivity.screenHeight*0.2F),3,27*gap,(int)(BeeDroidStartActivity.screenHeight-0.2F*BeeDroidStartActivity.screenHeight-(BeeDroidStartActivity.screenHeight*0.35F)),true);
        addDecoration(11,(int)(BeeDroidStartActivity.screenHeight*0.2F),3,14*gap,(int)(BeeDroidStartActivity.screenHeight-0.2F*BeeDroidStartActivity.screenHeight-(BeeDroidStartActivity.screenHeight*0.3F)),true);
        addDecoration(12,(int)(BeeDroidStartActivity.screenHeight*0.2F),3,35*gap,(int)(BeeDroidStartActivity.screenHeight-0.2F*BeeDroidStartActivity.screenHeight),true);
        addDecoration(13,(int)(BeeDroidStartActivity.screenHeight*0.4F),0,22*gap,(int)(BeeDroidStartActivity.screenHeight-0.4F*BeeDroidStartActivity.screenHeight),true);
        addDecoration(14,(int)(BeeDroidStartActivity.screenHeight*0.4F),4,24*gap,(int)(BeeDroidStartActivity.screenHeight-0.4F*BeeDroidStartActivity.screenHeight-(BeeDroidStartActivity.screenHeight*0.1F)),true);
        addDecoration(15,(int)(BeeDroidStartActivity.screenHeight*0.4F),4,30*gap,(int)(BeeDroidStartActivity.screenHeight-0.4F*BeeDroidStartActivity.screenHeight),true);
    }

    @Override
    final void draw(Canvas canvas) {
        backgroundLayers.draw(canvas);
        int i=0;

        int n;
        int index;
        int x;
        int y;
        int sized;

        // Decorations are drawn first, so level nodes, the cursor and the sale panel paint over
        // them.
        while(i<16) {
            index=decorations[i].tileIndex;
            x=(int)decorations[i].x;
            y=(int)decorations[i].y;
            sized=decorations[i].size;
            if(decorations[i].visible) {
                decorationDrawables[index].setBounds(scrollOffsetX +x,y, scrollOffsetX +x+sized,sized+y);
                decorationDrawables[index].draw(canvas);
            }
            i++;
        }

        i=0;
        while(i<33) {
            n=levels[i].rating;
            x=(int)levels[i].x;
            y=(int)levels[i].y;
            sized=levels[i].size;
            BitmapDrawable draw;
            // locked levels use the last drawable
            if(!levels[i].unlocked) {
                draw=levelDrawables[levelDrawables.length-1];
            } else {
                // Ratings 0 to 5 map directly to levelDrawables entries 0 to 5.
                draw=levelDrawables[n];
                // The selected level grows by 10% from its top-left corner; for example, size 86
                // becomes 94.
                if(i==selectedIndex) sized=(int)((float)sized*1.1F);
            }
            if(draw!=null) {
                draw.setBounds(scrollOffsetX +x,y, scrollOffsetX +x+sized,sized+y);
                draw.draw(canvas);
            }
            i++;
        }

        cursor.draw(canvas);

        // The sale panel follows the map at t, the screen x of level slot getMaxPlayLevels.
        if(BaseActivity.isFreeLimitLeft()) {
            int t=(int)(scrollOffsetX + BaseActivity.getMaxPlayLevels() * BeeDroidStartActivity.screenHeight * 0.2F);
            saleScreen.update(t-saleScreen.layers[0].tilesOffset);
            saleScreen.draw(canvas);
            beeAnimation.advanceFrame();
            int s=(int)(0.1F * (float) BeeDroidStartActivity.screenWidth);
            x=(int)(0.83F * (float) BeeDroidStartActivity.screenWidth)+t;
            y=(int)(0.25F * (float) BeeDroidStartActivity.screenHeight);
            beeAnimation.setBounds(x,y, x+s,y+s);
            beeAnimation.draw(canvas);
            if(featuresAnimation!=null) {
                // Sizes and positions are scaled from an 800x400 layout using integer math. On
                // 800x480 the features box is 185 by 81 at (430 + t, 72).
                n = BeeDroidStartActivity.screenWidth* 185/800;
                int h = BeeDroidStartActivity.screenHeight* 68/400;
                x = BeeDroidStartActivity.screenWidth* 430/800+t;
                y = BeeDroidStartActivity.screenHeight* 60/400;
                featuresAnimation.setBounds(x,y, x+n,y+h);
                featuresAnimation.draw(canvas);
            }
            if(flowerAnimation!=null) {
                n = BeeDroidStartActivity.screenWidth* 230/800;
                int h = BeeDroidStartActivity.screenHeight* 210/400;
                x = BeeDroidStartActivity.screenWidth* 570/800+t;
                // A negative y starts the flower slightly above the top edge: -12 on a 480 screen.
                y = BeeDroidStartActivity.screenHeight* -10/400;
                // The frame is stepped once and drawn twice with different bounds, so both flowers
                // always show the same frame.
                flowerAnimation.advanceFrame();
                flowerAnimation.setBounds(x,y, x+n,y+h);
                flowerAnimation.draw(canvas);
                x = BeeDroidStartActivity.screenWidth* 10/800+t;
                y = BeeDroidStartActivity.screenHeight* 100/400;
                flowerAnimation.setBounds(x,y, x+n,y+h);
                flowerAnimation.draw(canvas);
            }
        }
        // The story button is drawn last, over everything else.
        storyView.draw(canvas);
    }

     public final void finishLevel(boolean win) {
         if(win) {
             int n=0;
             // Ratings use strict thresholds: 0.7 gives 4, 0.9 gives 5, and exactly 0.1 gives 0. A
             // score of 0 skips both rating and saving.
             if(pendingScore!=0.0F) {
                 // map the score fraction to a 0..5 rating
                 if(pendingScore>0.85F) {
                     n=5;
                 } else if(pendingScore>0.65F) {
                     n=4;
                 } else if(pendingScore>0.45F) {
                     n =3;
                 } else if(pendingScore>0.25F) {
                     n=2;
                 } else if(pendingScore>0.1F) {
                     n=1;
                 }
                 // Keeps the best rating, so a weaker result never lowers it.
                 if (levels[pendingLevel].rating<n) {
                     levels[pendingLevel].rating=n;
                 }
                 SharedPreferences prefs=hostActivity.getSharedPreferences("BeeApp", Context.MODE_PRIVATE);
                 SharedPreferences.Editor editor=prefs.edit();
                 int i=0;
                 int rating;
                 // All 33 ratings are written back, not only the one that changed.
                 while(i<33) {
                     rating=levels[i].rating;
                     editor.putInt("levRating"+i,rating);
                     i++;
                 }
                 editor.commit();
             }
             // The pending values are cleared only after a win.
             pendingLevel=0;
             pendingScore=0.0F;
         }
         // refreshUnlocked reapplies openedLevels, and postEvent(0) makes the next update recenter
         // the cursor on the new selection.
         refreshUnlocked();
         postEvent(0);
     }

    @Override
    public final boolean onTouch(MotionEvent motionEvent) {
        // Only ACTION_DOWN records a tap; moves and releases are ignored, yet every event is
        // reported as handled.
        if(motionEvent.getAction()==MotionEvent.ACTION_DOWN) {
            touchHandler.set(motionEvent.getX(), motionEvent.getY());
        }
        return true;
    }
}
