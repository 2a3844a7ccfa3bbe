/*
 * Draws the main menu and handles its touches. The menu has a three-layer scrolling background and
 * a SpriteLayout of buttons. While the free limit lasts, it also shows a looping animation in the
 * top-right corner that opens the buy dialog when tapped. onTouch maps button ids to actions:
 * opening other screens, toggling the option buttons' visibility, and flipping sound and music
 * mute states, which are saved to the "BeeApp" preferences. The constructor calls init, which
 * creates the layout that draw and onTouch use.
 */
package Solvalio.BeeDroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public final class MainMenuView extends GameSurface
{
    float offset;
    LayerStack background;
    BeeAnimation animation;
    private SpriteLayout menu;
	private BaseActivity activity;

    public MainMenuView(SurfaceHolder surfaceholder, BaseActivity baseactivity)
    {
        super(surfaceholder, baseactivity, true);
        offset = 0.0F;
        activity = baseactivity;
        init(baseactivity);
    }

    /**
     * Nothing to do per tick. The corner animation advances in draw, once per drawn frame.
     */
    @Override
    final void update(double d)
    {
    }

    @Override
    final void init(Context context)
    {
        background = new LayerStack();
        int bgBottom[] =
        {
                R.drawable.bg1, R.drawable.bg2, R.drawable.bg3
        };
        int bgTop[] =
        {
            R.drawable.sky
        };
        int ground[] =
        {
                R.drawable.ground1, R.drawable.ground2, R.drawable.ground3
        };
        ScrollingTiles layers[] =
        {
                new ScrollingTiles(context, bgTop, 1.0F, 0.1F, 0.0F, true), new ScrollingTiles(context, bgBottom, 0.35F, 0.3F, 0.1F, false), new ScrollingTiles(context, ground, 0.2F, 0.6F, 0.0F, false)
        };
        background.setLayers(layers);
        menu = new SpriteLayout(context, BeeDroidStartActivity.screenWidth, BeeDroidStartActivity.screenHeight, true);
        // Ids: 1 options, 2 high scores, 3 story, 10 free play, 4 sound, 5 music, 7 help. No item
        // 6 is added here, which is why onTouch checks findItem(6) for null.
        menu.addItemAligned(-1, 3, 2, (int) ((float) BeeDroidStartActivity.screenWidth * .25F), R.drawable.options_but, 1, true, true);
        menu.addItemAligned(-1, 4, 2, (int) ((float) BeeDroidStartActivity.screenWidth * .25F), R.drawable.high_but, 2, true, true);
        menu.addItemAligned(-1, 5, 5, (int) ((float) BeeDroidStartActivity.screenWidth * .33F), R.drawable.playstory_but, 3, true, true);

        menu.addItemAligned(3, 5, 2, (int) ((float) BeeDroidStartActivity.screenWidth * .1F * 1.7f), R.drawable.freeplay, 10, true, false);

        menu.addItemAligned(1, 4, 2, (int) ((float) BeeDroidStartActivity.screenWidth * .07F), R.drawable.sound, 4, false, true);
        // Frame 1 of items 4 and 5 is the muted icon, and frame 0 the unmuted one.
        menu.findItem(4).addFrame(R.drawable.nsound);
        menu.addItemAligned(4, 4, 5, (int) ((float) BeeDroidStartActivity.screenWidth * .07F), R.drawable.music, 5, false, true);
        menu.findItem(5).addFrame(R.drawable.nmusic);
        menu.addItemAligned(5, 4, 5, (int) ((float) BeeDroidStartActivity.screenWidth * .07F), R.drawable.help, 7, false, true);

        // Shows the saved mute states when the menu is built.
        if(BeeDroidStartActivity.musicMuted)
            menu.findItem(5).setFrame(1);
        if(BeeDroidStartActivity.sfxMuted)
            menu.findItem(4).setFrame(1);
        animation = new BeeAnimation(LevelSelectActivity.instance);
        // Six frames, each sized to 20% of the screen height, loop continuously.
        animation.addTimedFrame(R.drawable.gf_1, 60, (int)((float)BeeDroidStartActivity.screenHeight * 0.2F));
        animation.addTimedFrame(R.drawable.gf_2, 60, (int)((float)BeeDroidStartActivity.screenHeight * 0.2F));
        animation.addTimedFrame(R.drawable.gf_3, 60, (int)((float)BeeDroidStartActivity.screenHeight * 0.2F));
        animation.addTimedFrame(R.drawable.gf_4, 60, (int)((float)BeeDroidStartActivity.screenHeight * 0.2F));
        animation.addTimedFrame(R.drawable.gf_5, 60, (int)((float)BeeDroidStartActivity.screenHeight * 0.2F));
        animation.addTimedFrame(R.drawable.gf_6, 60, (int)((float)BeeDroidStartActivity.screenHeight * 0.2F));
        animation.setOneShot(false);
        animation.start();
    }

    @Override
    final void draw(Canvas canvas)
    {
        background.draw(canvas);
        menu.draw(canvas);
        
        // The corner animation is drawn only while the free limit lasts.
        if(BaseActivity.isFreeLimitLeft())
        {
            if(animation != null)
            {
                // Box scaled from an 800x400 reference, multiplying before dividing. On 800x480 it
                // spans x 570 to 770 and y 0 to 228.
                int m_nWidth = (200 * BeeDroidStartActivity.screenWidth) / 800;
                int m_nHeight = (190 * BeeDroidStartActivity.screenHeight) / 400;
                int m_nStartX = (570 * BeeDroidStartActivity.screenWidth) / 800;
                int m_nStartY = (0 * BeeDroidStartActivity.screenHeight) / 400;
                // The animation advances once per drawn frame, not per update tick.
                animation.advanceFrame();
                animation.setBounds(m_nStartX,  m_nStartY, m_nStartX + m_nWidth, m_nStartY + m_nHeight);
                animation.draw(canvas);
            }
        }
    }

    @Override
    public final boolean onTouch(MotionEvent motionevent)
    {
        if(menu == null)
            return false;
        // Only down and move events reach the checks below.
        if(motionevent.getAction() != MotionEvent.ACTION_MOVE && motionevent.getAction() != MotionEvent.ACTION_DOWN)
        {
            return false;
        } else
        {
            // a tap on the animation in the corner opens the buy dialog
            if(BaseActivity.isFreeLimitLeft())
            {
                // Same box as in draw. Touches exactly on its edges do not count.
                int m_nWidth = (200 * BeeDroidStartActivity.screenWidth) / 800;
                int m_nHeight = (190 * BeeDroidStartActivity.screenHeight) / 400;
                int m_nStartX = (570 * BeeDroidStartActivity.screenWidth) / 800;
                int m_nStartY = (0 * BeeDroidStartActivity.screenHeight) / 400;
                // Strict comparisons: the corner box is tested before the buttons, so a hit there
                // wins over any overlapping button and skips hitTest.
                if(motionevent.getX() > m_nStartX && motionevent.getX() < m_nStartX + m_nWidth && motionevent.getY() > m_nStartY && motionevent.getY() < m_nStartY + m_nHeight)
                {
                	activity.showBuyDialog();
                    return true;
                }
            }


            int hit = menu.hitTest(motionevent.getX(), motionevent.getY(), motionevent.getAction() == MotionEvent.ACTION_MOVE);
            if(hit == 3)
            {
                BeeDroidStartActivity.instance.startLevelSelect();
            } else
            
            if(hit == 2)
            {
                BeeDroidStartActivity.instance.startHighscore();
            } else
            
            if(hit == 1)
            {
                // The options button shows or hides the sound, music and help buttons, plus item 6
                // if one exists.
                menu.findItem(4).visible = !menu.findItem(4).visible;
                menu.findItem(5).visible = !menu.findItem(5).visible;
                SpriteItem calibrateItem = menu.findItem(6);
                if(calibrateItem != null)
                    calibrateItem.visible = !calibrateItem.visible;
                menu.findItem(7).visible = !menu.findItem(7).visible;
            } else
            
            if(hit == 4)
            {
                // Frame index 0 means unmuted. The flag and the icon are flipped together.
                if (menu.findItem(4).getFrameIndex() == 0)
                {
                	BeeDroidStartActivity.sfxMuted = true ;
                	menu.findItem(4).setFrame(1);
                }
                else
                {
                	BeeDroidStartActivity.sfxMuted = false;
                	menu.findItem(4).setFrame(0);
                }
                        
                // Persists the new flag under "sIsSfxMute".
                SharedPreferences.Editor editor = activity.getSharedPreferences("BeeApp", Context.MODE_PRIVATE).edit();
                editor.putBoolean("sIsSfxMute", BeeDroidStartActivity.sfxMuted);
                editor.commit();
            }
            // This starts a new if chain. hit holds one value, so at most one branch runs.
            if (hit == 5) 
            {
                if(menu.findItem(5).getFrameIndex() == 0)
                {
                	menu.findItem(5).setFrame(1);
                	MusicPlayer.setMusicMuted(true, activity);
                }
                else
                {
                	menu.findItem(5).setFrame(0);
                	MusicPlayer.setMusicMuted(false , activity);
                	// Unmuting also restarts playback.
                	MusicPlayer.playMusic(activity);
                }
                        
                SharedPreferences.Editor editor1 = activity.getSharedPreferences("BeeApp", Context.MODE_PRIVATE).edit();
                // Saves BeeDroidStartActivity.musicMuted as it stands after the MusicPlayer call.
                editor1.putBoolean("sIsMusMute", BeeDroidStartActivity.musicMuted);
                editor1.commit();
            } else
            
            if(hit == 6)
            {
                BeeDroidStartActivity.instance.startCalibrate();
            } else
            
            if(hit == 7)
            {
                BeeDroidStartActivity.instance.startHelp();
            } else
            
            if(hit == 10)
            {
                BeeDroidStartActivity.instance.startGameplay();
            }
            // Returns true for every down or move event, even when no button was hit.
            return true;
        }
    }

}
