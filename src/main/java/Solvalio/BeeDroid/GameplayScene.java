/*
 * Runs one play session of the bee game on a surface. The constructor loads the level and sounds,
 * and the first update builds the scrolling layers, scene, HUD, bee and sale sprites. Each later
 * update reads touch and tilt, scrolls the world, fills new columns and decides between a win and
 * game over. draw paints what update built, so update must run once before it. Tilt comes from
 * updateTilt through volatile fields that update copies each frame, and several static values
 * (speed, tilt, practiceMode, the sounds, the HUD's lives and won flags) are shared with other
 * screens.
 */
package Solvalio.BeeDroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.SensorEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Random;

final class GameplayScene extends GameSurface {

    private BeeScene beeScene;
    private LayerStack backLayers, saleLayers;
    public Bee bee;
    private LevelLoader levelLoader;
    private HudRenderer hud;
    /**
     * Zero-based index of the level being played. (levelIndex + 1) % 5 selects every fifth level
     * for the sale screen, and a win stores it as lastWinLevel.
     */
    private int levelIndex;
    private BaseActivity hostActivity;
    private Paint paint;

    public static Random random = new Random();
    /**
     * True from construction until the first update, which uses it to build the heavy objects
     * exactly once.
     */
    boolean initialized = false;
    int frameCount = 0;

    /**
     * Base scroll speed per unit of dt. update raises it by 2.5 per unit of dt and caps it at 800;
     * because it is static, the constructor resets it to 120 for each new scene.
     */
    public static float speed = 120.0f;
    /**
     * When true, rows are spawned at random and no level is loaded. LevelSelectActivity.startLevel
     * clears it before opening a level.
     */
    public static boolean practiceMode = false;
    /**
     * Smoothed horizontal tilt, held between 0 and 40, which adds to the scroll speed and sets the
     * scene's wind.
     */
    public static float tilt = 0.0f;
    /**
     * Latest scaled sensor readings, written by updateTilt and read once per update; volatile so
     * the update loop sees fresh values.
     */
    volatile float tiltX, tiltY;
    float prevTiltX = 0.0f, prevTiltY = 0.0f;

    BeeAnimation beeSprite;

    public static SoundHandle bonusSound;
    public static SoundHandle flowerSound;
    public static SoundHandle hurtSound;
    public static SoundHandle gameOverSound;
    public static SoundHandle winSound;

    /**
     * saleActive switches on the sale overlay in draw. saleTimer stays -1 until the first touch
     * after a win, then counts 30 scene ticks down to 0, after which a touch ends the level.
     */
    boolean saleActive = false;
    int saleTimer = -1;
    BeeAnimation flowerSprite;
    BeeAnimation featuresSprite;

    TouchState touch = new TouchState(this);
    /**
     * Scratch buffer reused for every sensor event; only indices 1 and 2 are read after
     * mapSensorToScreen fills it.
     */
    float[] sensorValues = new float[3];

    public GameplayScene(SurfaceHolder holder, BaseActivity activity, int levelIndex) {
        super(holder, activity, true);

        this.levelIndex = levelIndex;
        this.hostActivity = activity;

        System.gc();
        // levelLoader stays null in practice mode. Every later use of it sits behind a practiceMode
        // check.
        if (this.practiceMode) {
            this.levelLoader = null;
        } else {
            this.levelLoader = new LevelLoader(activity);
            this.levelLoader.loadLevel(levelIndex);
        }

        // Sound handles live in static fields, and all five are reloaded for every new scene.
        this.bonusSound = BeeDroidStartActivity.instance.soundManager.loadSound(R.raw.take_bonus);
        this.flowerSound = BeeDroidStartActivity.instance.soundManager.loadSound(R.raw.take_flower);
        this.hurtSound = BeeDroidStartActivity.instance.soundManager.loadSound(R.raw.get_hurt);
        this.winSound = BeeDroidStartActivity.instance.soundManager.loadSound(R.raw.win);
        this.gameOverSound = BeeDroidStartActivity.instance.soundManager.loadSound(R.raw.game_over);
        // The run's score starts at zero. update adds 5 per scene tick, and the win path divides
        // it by the level's total.
        HighscoreTable.lastScore = 0;
        this.saleActive = false;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setARGB(255, 120, 180, 0);
        // speed and tilt are static and would otherwise carry over from the previous run.
        this.speed = 120.0f;
        this.tilt = 0.0f;
        // Heavy objects are built on the first update call. draw reads them, so update must run
        // first.
        this.initialized = true;
    }

    /**
     * Opens one more level on the map: the app engine supplies the value that follows
     * openedLevels, and the result is clamped to getMaxPlayLevels. Only the in-memory count
     * changes here; the win path in update writes it to preferences afterwards.
     */
    public static void unlockNextLevel() {
        int nextLevel = BeeApp.getInstance().engine.next(LevelMapRenderer.openedLevels);
        LevelMapRenderer.openedLevels = nextLevel;
        int siteLimit = BaseActivity.getMaxPlayLevels();
        if (LevelMapRenderer.openedLevels > siteLimit) {
            LevelMapRenderer.openedLevels = siteLimit;
        }
    }

    @Override
    final void draw(Canvas canvas) {
        this.backLayers.draw(canvas);
        this.beeScene.draw(canvas);
        this.hud.draw(canvas);
        this.bee.draw(canvas);
        if (this.saleActive) {
            this.saleLayers.draw(canvas);
            if (this.saleLayers.layers[0].tilesOffset > 0.0f) {
                this.saleLayers.update(-BeeDroidStartActivity.screenWidth * 0.025f);
            } else {
                this.beeSprite.advanceFrame();
                this.beeSprite.draw(canvas);
                if (this.featuresSprite != null) {
                    // Boxes are laid out on an 800 by 400 reference grid and scaled with integer
                    // math, multiplying before dividing. On a 1600 by 800 screen the features box
                    // has left 860, top 120, width 370 and height 136.
                    int width = BeeDroidStartActivity.screenWidth * 185 / 800;
                    int height = BeeDroidStartActivity.screenHeight * 68 / 400;
                    int left = BeeDroidStartActivity.screenWidth * 430 / 800;
                    int top = BeeDroidStartActivity.screenHeight * 60 / 400;

                    this.featuresSprite.setBounds(left, top, width + left, height + top);
                    this.featuresSprite.draw(canvas);
                }
                if (this.flowerSprite != null) {
                    int width = BeeDroidStartActivity.screenWidth * 230 / 800;
                    int height = BeeDroidStartActivity.screenHeight * 210 / 400;
                    int left = BeeDroidStartActivity.screenWidth * 570 / 800;
                    // A negative top lets the flower reach above the screen edge; on a
                    // 400-pixel-high screen it starts at -10.
                    int top = BeeDroidStartActivity.screenHeight * -10 / 400;

                    this.flowerSprite.advanceFrame();
                    this.flowerSprite.setBounds(left, top, width + left, height + top);
                    this.flowerSprite.draw(canvas);
                }
            }
        }
    }

    @Override
    final void update(double dt) {
        // Runs only on the first call. Every object that draw reads is created here, on the update
        // path.
        if (this.initialized) {
            this.initialized = false;
            this.bee = new Bee(GameplayActivity.instance, false);
            GameplayActivity gameplay = GameplayActivity.instance;
            this.backLayers = new LayerStack();
            int[] bgBottom = new int[]{
                R.drawable.bg1,
                R.drawable.bg2,
                R.drawable.bg3};
            int[] bgTop = new int[]{R.drawable.sky};
            int[] ground = new int[]{
                R.drawable.ground1,
                R.drawable.ground2,
                R.drawable.ground3};
            // Layers are drawn in array order, so the sky is painted first and the ground last.
            this.backLayers.setLayers(new ScrollingTiles[]{
                new ScrollingTiles(GameplayActivity.instance, bgTop, 1.0f, 0.1f, 0.0f, true),
                new ScrollingTiles(GameplayActivity.instance, bgBottom, 0.35f, 0.3f, 0.1f, false),
                new ScrollingTiles(GameplayActivity.instance, ground, 0.2f, 0.6f, 0.0f, false),});
            this.saleLayers = new LayerStack();
            int[] saleArr = new int[]{R.drawable.sale_screen};
            this.saleLayers.setLayers(new ScrollingTiles[]{
                new ScrollingTiles(GameplayActivity.instance, saleArr, 1.0f, -1.0f, 0.0f, true),});
            // Pre-shifts the sale layer by 90% of screen width. draw slides it in from there.
            this.saleLayers.update(BeeDroidStartActivity.screenWidth * 0.9f);
            this.beeScene = new BeeScene(GameplayActivity.instance);
            this.hud = new HudRenderer(GameplayActivity.instance, this.bee);
            // The HUD count is 1 in practice mode, where no level is loaded, and the level's row
            // length otherwise.
            if (this.practiceMode) {
                this.hud.resetCount(1);
            } else {
                this.hud.resetCount(this.levelLoader.rowLength());
            }
            this.beeSprite = new BeeAnimation(GameplayActivity.instance);
            this.beeSprite.addTimedFrame(R.drawable.bee_1, 100, (int) (BeeDroidStartActivity.screenHeight * 0.2f));
            this.beeSprite.addTimedFrame(R.drawable.bee_2, 100, (int) (BeeDroidStartActivity.screenHeight * 0.2f));
            // The sale-screen bee is a square one tenth of the screen width wide, placed 83%
            // across and 25% down.
            int beeSize = (int) (BeeDroidStartActivity.screenWidth * 0.1f);
            int beeX = (int) (BeeDroidStartActivity.screenWidth * 0.83f);
            int beeY = (int) (BeeDroidStartActivity.screenHeight * 0.25f);
            this.beeSprite.setBounds(beeX, beeY, beeX + beeSize, beeY + beeSize);
            this.beeSprite.setOneShot(false);
            this.beeSprite.start();
            this.featuresSprite = new BeeAnimation(LevelSelectActivity.instance);
            this.featuresSprite.addTimedFrame(R.drawable.features, 100, (int) (BeeDroidStartActivity.screenHeight * 0.2f));
            this.featuresSprite.setOneShot(false);
            this.featuresSprite.start();
            this.flowerSprite = new BeeAnimation(LevelSelectActivity.instance);
            this.flowerSprite.addTimedFrame(R.drawable.gf_1, 60, (int) (BeeDroidStartActivity.screenHeight * 0.2f));
            this.flowerSprite.addTimedFrame(R.drawable.gf_2, 60, (int) (BeeDroidStartActivity.screenHeight * 0.2f));
            this.flowerSprite.addTimedFrame(R.drawable.gf_3, 60, (int) (BeeDroidStartActivity.screenHeight * 0.2f));
            this.flowerSprite.addTimedFrame(R.drawable.gf_4, 60, (int) (BeeDroidStartActivity.screenHeight * 0.2f));
            this.flowerSprite.addTimedFrame(R.drawable.gf_5, 60, (int) (BeeDroidStartActivity.screenHeight * 0.2f));
            this.flowerSprite.addTimedFrame(R.drawable.gf_6, 60, (int) (BeeDroidStartActivity.screenHeight * 0.2f));
            this.flowerSprite.setOneShot(false);
            this.flowerSprite.start();
        }

        // The label lets a tap on the buy button leave this block early. That skips the game-over
        // handling for this frame, while the movement code below still runs.
        touchHandling:
        if (this.touch.isReady()) {
            this.touch.reset();
            float touchX = this.touch.getX();
            float touchY = this.touch.getY();

            // Both coordinates below -1000, such as the -5000 that resetTouch stores, count as
            // quitting, but only while the level is not won. Having no lives left ends the run in
            // every case.
            boolean gameOver = (HudRenderer.lives <= 0 || (!HudRenderer.won && (touchX < -1000.0f && touchY < -1000.0f)));
            if (HudRenderer.won) {
                boolean showSale = BaseActivity.isFreeLimitLeft();
                // the sale screen is only offered after every fifth level
                if ((this.levelIndex + 1) % 5 != 0) {
                    showSale = false;
                }
                // The first touch after a win hides the ad and, if the sale applies, starts a
                // 30-tick countdown. Without a sale, saleTimer stays -1, so the check below ends
                // the level on that same touch.
                if (this.saleTimer == -1) {
                    if (showSale) {
                        this.saleTimer = 30;
                        this.saleActive = true;
                    }
                    GameplayActivity.instance.hideAd();
                } else if (showSale) {
                    // The buy button is a square 30% of screen width wide at the top right. On an
                    // 800 by 480 screen it spans x from 560 to 800 and y from 4 to 244.
                    int buttonWidth = (int) (BeeDroidStartActivity.screenWidth * 0.3f);
                    int buttonX = (int) (BeeDroidStartActivity.screenWidth * 0.7f);
                    int buttonY = (int) (BeeDroidStartActivity.screenHeight * 0.01f);
                    if (touchX > buttonX && touchX < buttonX + buttonWidth 
                        && touchY > buttonY && touchY < buttonY + buttonWidth) {
                        this.hostActivity.showBuyDialog();
                        break touchHandling;
                    }
                }
                // Once the countdown has reached 0, or when no sale was started, this touch ends
                // the level and sets saleTimer back to -1.
                if (this.saleTimer <= 0) {
                    gameOver = true;
                    this.saleTimer = -1;
                }
            }

            if (gameOver) {
                if (this.practiceMode) {
                    // In practice mode the run leaves for name entry when the score qualifies,
                    // otherwise back to the menu.
                    if (new HighscoreTable(this.hostActivity).qualifiesForHighscore(HighscoreTable.lastScore)) {
                        GameplayActivity.instance.openEnterName();
                    } else {
                        GameplayActivity.instance.finish();
                    }
                } else {
                    // A won level raises the stored lastWinLevel only if this index is higher,
                    // opens the next level, and passes the score to the map as a fraction of the
                    // level's total. For example, 450 of 600 points gives 0.75.
                    if (HudRenderer.won) {
                        SharedPreferences prefs = BeeDroidStartActivity.instance.getSharedPreferences("BeeApp", Context.MODE_PRIVATE);
                        int lastWin = prefs.getInt("lastWinLevel", 0);
                        if (this.levelIndex > lastWin) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("lastWinLevel", this.levelIndex);
                            editor.commit();
                        }
                        unlockNextLevel();
                        LevelMapRenderer.setPendingResult(
                                this.levelIndex,
                                ((float) HighscoreTable.lastScore) / this.levelLoader.totalScore());

                        // The opened-level count, updated by unlockNextLevel just above, is
                        // written under mOpenedLevels in the same preferences file.
                        SharedPreferences sharedPreference = this.hostActivity.getSharedPreferences("BeeApp", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreference.edit();
                        editor.putInt("mOpenedLevels", LevelMapRenderer.openedLevels);
                        editor.commit();
                    }
                    // A lost level also returns to level select, but without saving any progress.
                    GameplayActivity.instance.returnToLevelSelect();
                }
            }
        }

        // Copies the volatile readings once, so this frame uses one consistent pair even if a
        // sensor event arrives mid-update.
        this.prevTiltX = this.tiltX;
        this.prevTiltY = this.tiltY;

        // Exponential blend that weights the new reading at 0.8: from tilt 10 and tiltX 30 it
        // becomes 2 + 24 = 26. The clamp below runs after the blend, so each blend starts from a
        // value between 0 and 40.
        this.tilt = this.tilt * 0.2f + this.tiltX * 0.8f;
        this.bee.move(this.prevTiltY);

        if (this.tilt < 0.0f) {
            this.tilt = 0.0f;
        }

        if (this.tilt > 40.0f) {
            this.tilt = 40.0f;
        }

        // This frame's scroll distance grows with speed and tilt. At speed 120, tilt 40 and dt
        // 0.02 it is (120 + 800) * 0.02 = 18.4, and the scene moves by the same distance as the
        // background.
        float amount = (float) ((this.speed + this.tilt * 20.0f) * dt);
        this.backLayers.update(amount);
        this.beeScene.update(amount, this.bee);
        this.beeScene.setWindSpeed(this.tilt);

        this.bee.update();
        // Speed rises by 2.5 per unit of dt; starting from 120 it reaches the 800 cap after 272
        // units.
        this.speed = (float) (this.speed + 2.50d * dt);
        // tickReady marks a scene step. Each step scores 5 points and adds a new column.
        if (this.beeScene.tickReady) {
            HighscoreTable.lastScore += 5;
            // Practice mode fills columns at random: 30% of ticks get a column. In it, each of the
            // 10 rows gets a special item with chance 0.15, otherwise an x-type item with chance
            // 0.3, otherwise '.'. A given row therefore gets 'w' or 'W' with chance 0.3 * 0.15 *
            // 0.8 = 0.036 per tick.
            if (this.practiceMode) {
                if (this.random.nextFloat() < 0.3f) {
                    for (int i = 0; i < 10; i++) {
                        if (this.random.nextFloat() < 0.15f) {
                            float category = this.random.nextFloat();
                            // Category bands: up to 0.8 picks w or W evenly, 0.8 to 0.81 picks one
                            // of six letters, then come bands of 4%, 5% and 5% holding four, three
                            // and four letters, and the top 5% gives '.'.
                            if (category <= 0.8f) {
                                if (this.random.nextFloat() <= 0.5f) {
                                    this.beeScene.spawnSprite(i, 'w');
                                } else {
                                    this.beeScene.spawnSprite(i, 'W');
                                }
                            } else if (category <= 0.81f) {
                                float item = this.random.nextFloat();
                                if (item <= 0.16f) {
                                    this.beeScene.spawnSprite(i, 'U');
                                } else if (item <= 0.32f) {
                                    this.beeScene.spawnSprite(i, 'u');
                                } else if (item <= 0.48f) {
                                    this.beeScene.spawnSprite(i, 'D');
                                } else if (item <= 0.64f) {
                                    this.beeScene.spawnSprite(i, 'd');
                                } else if (item <= 0.8f) {
                                    this.beeScene.spawnSprite(i, 'p');
                                } else if (item <= 1.0f) {
                                    this.beeScene.spawnSprite(i, 'P');
                                }
                            } else if (category <= 0.85f) {
                                float item = this.random.nextFloat();
                                if (item <= 0.25f) {
                                    this.beeScene.spawnSprite(i, 'B');
                                } else if (item <= 0.5f) {
                                    this.beeScene.spawnSprite(i, 'b');
                                } else if (item <= 0.75f) {
                                    this.beeScene.spawnSprite(i, 'V');
                                } else if (item <= 1.0f) {
                                    this.beeScene.spawnSprite(i, 'v');
                                }
                            } else if (category <= 0.9f) {
                                float item = this.random.nextFloat();
                                if (item <= 0.33f) {
                                    this.beeScene.spawnSprite(i, 'S');
                                } else if (item <= 0.66f) {
                                    this.beeScene.spawnSprite(i, 's');
                                } else if (item <= 1.0f) {
                                    this.beeScene.spawnSprite(i, 'z');
                                }
                            } else if (category <= 0.95f) {
                                float item = this.random.nextFloat();
                                if (item <= 0.25f) {
                                    this.beeScene.spawnSprite(i, 'J');
                                } else if (item <= 0.5f) {
                                    this.beeScene.spawnSprite(i, 'j');
                                } else if (item <= 0.75f) {
                                    this.beeScene.spawnSprite(i, 'K');
                                } else if (item <= 1.0f) {
                                    this.beeScene.spawnSprite(i, 'k');
                                }
                            } else {
                                this.beeScene.spawnSprite(i, '.');
                            }
                        } else {
                            if (this.random.nextFloat() < 0.3f) {
                                if (this.random.nextFloat() < 0.1f) {
                                    this.beeScene.spawnSprite(i, 'X');
                                } else {
                                    this.beeScene.spawnSprite(i, 'x');
                                }
                            } else {
                                this.beeScene.spawnSprite(i, '.');
                            }
                        }
                    }
                }
            } else {
                // In level mode each tick asks the loader for the next column. When none is left
                // and the bee still has lives, the level is won.
                boolean advanced = this.levelLoader.advanceColumn();
                if (advanced) {
                    this.levelLoader.spawnColumn(this.beeScene);
                    this.hud.advance(this.beeScene.tickReady);
                } else if (HudRenderer.lives > 0) {
                    // won is still false only on the first tick after the last column, so the win
                    // sound plays once.
                    if (!HudRenderer.won && !BeeDroidStartActivity.sfxMuted && this.winSound != null) {
                        BeeDroidStartActivity.instance.soundManager.play(this.winSound);
                    }
                    HudRenderer.won = true;
                    // Each later tick counts the sale timer down toward 0. A value of -1 or 0 is
                    // left unchanged.
                    if (this.saleTimer > 0) {
                        this.saleTimer--;
                    }
                }
            }
        }

        // The cap is applied after this frame's scroll has been computed, so the next frame starts
        // from at most 800.
        if (this.speed > 800.0f) {
            this.speed = 800.0f;
        }

        // From here on hideAd is called every frame. The counter stops at 451, so it cannot
        // overflow.
        if (this.frameCount > 450) {
            GameplayActivity.instance.hideAd();
        } else {
            this.frameCount++;
        }
    }

    /**
     * Called for each sensor event. It maps the event to screen axes and stores scaled readings
     * for update: index 1 drives the horizontal tilt, and index 2, minus the calibration offset,
     * drives the bee's vertical move. Both are multiplied by the calibrated sensitivity.
     */
    public final void updateTilt(SensorEvent event) {
        // Readings are ignored until the loop runs and the first update has built the bee.
        if (this.loopThread != null && this.bee != null) {
            this.mapSensorToScreen(event, this.sensorValues);
            float screenX = this.sensorValues[1];
            float screenY = this.sensorValues[2];

            this.tiltX = screenX * CalibrateActivity.sensitivity;
            this.tiltY = (screenY - CalibrateActivity.accelCorrection) * CalibrateActivity.sensitivity;
        }

    }

    @Override
    public final boolean onTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.touch.set(event.getX(), event.getY());
        }
        return false;
    }

    /**
     * Stores -5000 on both axes, which update's below -1000 check treats as a quit request while
     * the level is not won.
     */
    public final void resetTouch() {
        this.touch.set(-5000.0f, -5000.0f);
    }

}
