/*
 * Runs the game's screens and menus as one state machine kept in static fields. A loop in run
 * calls updateFrame, sleeps frameDelayMs and asks the loading screen to repaint. updateFrame reads
 * the state field and sends keys through handleInput, moves play forward with updateGameplay for
 * states 0 to 2, or animates menus with updateWorld for states 100 and up; render draws whatever
 * state is current. Menu changes go through setPendingState, which stamps a fade frame; updateZoom
 * counts frames from that stamp against transitionFrames and then copies pendingScreen into state.
 * layoutText wraps a message into wrappedLines and sets activeRect, which dialogs, text screens
 * and scroll arrows then share along with scrollOffset and contentHeight.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScreen2 {
    /**
     * Source for star positions, sizes and twinkle flags; question marks and previews draw from
     * FlippysFlyingFrenzy.random instead.
     */
    Random random;
    /**
     * Loading percentage from 0 to 100, set through setLoadProgress. drawLoading maps it to the
     * UFO's x, so 50 on a 176-pixel-wide screen puts the UFO at 88.
     */
    private static int loadProgress;
    /**
     * Screen width and height as percentages of a 176 by 208 layout, computed with fixedDiv; a
     * 240-pixel-wide screen gives scaleX 136. The constructor scales orbit offsets and ring sizes
     * by the larger of the two.
     */
    static int scaleX;
    static int scaleY;
    /**
     * Zero-based level. enterLevel passes currentLevel + 1 to Effects.resetLevel, and in campaign
     * mode level 17 is the last one before the completion screen.
     */
    static int currentLevel;
    /**
     * 0 when play starts from the first main menu entry, where levels unlock and bonus lives are
     * added; 1 when a single level is picked from the level list, after which finishing the level
     * returns to the menu.
     */
    static int gameMode;
    /**
     * Created by enterLevel on the first level and reused after that through placeSegments.
     */
    static Tether player;
    static Effects stage;
    protected boolean running;
    /**
     * render advances this counter only while the pause menu is closed, so fades, blinking and
     * preview animations all stop during a pause. The fade stamps in fadeInFrame and fadeOutFrame
     * hold values of this counter.
     */
    protected static int frameCount;
    /**
     * Sleep between updates in run; 55 ms gives roughly 18 updates per second.
     */
    protected static long frameDelayMs;
    /**
     * When true, the side and vertical keys set moveDx and moveDy directly in handleInput instead
     * of changing moveVelocity, and updateGameplay holds the stage speed at 0.
     */
    private boolean controlLocked;
    /**
     * Set by the first onLevelCompleted call of a level, so repeated calls in later frames do
     * nothing; enterLevel clears it. While it is set, updateGameplay holds the velocity and
     * vertical movement at zero.
     */
    static boolean levelCompleteShown;
    /**
     * Set when finishing a campaign level unlocks a level that was locked. enterLevel consumes it
     * to show the new item dialog (state 3) before the level starts.
     */
    static boolean newLevelUnlocked;
    /**
     * Marks that the final score should go to name entry. endGame reads it in campaign mode to
     * choose state 109 or 110, then clears it.
     */
    static boolean gameOver;
    /**
     * Indexed by item id, this gives the zero-based level whose "levellock" setting must be 1 for
     * the item to be shown. drawLevelPreview and drawMessageScreen show question marks for an item
     * whose level is still locked.
     */
    static final int[] levelIndexOfTile;
    /**
     * Indexed by level, this gives the item id introduced there; drawNewItemDialog shows it while
     * state 3 is drawn.
     */
    static final int[] itemForLevel;
    /**
     * Item id for each of the 24 positions the items screen steps through with itemIndex.
     */
    static final int[] slotItem;
    /**
     * Arguments for player.dragHead on each play frame. moveVelocity is 8-bit fixed point, so
     * moveVelocity >> 8 is its whole part, which is compared against limits such as 10 and 100.
     */
    int moveDx;
    int moveDy;
    int moveVelocity;
    /**
     * While true, updateGameplay only animates the pause list, handleInput in state 0 sends keys
     * to the two pause rows, frameCount stops and drawHud draws drawPauseMenu over the level.
     */
    protected static boolean pauseMenuOpen;
    /**
     * Lives added when the bonus screen (state 4) is entered, either from enterLevel or after the
     * new item dialog.
     */
    private int bonusLives;
    static String[] menuItems;
    static int menuSelection;
    /**
     * Frame stamps of the last fade started by setPendingState or endGame, or -1 when there is
     * none. The larger stamp is the running fade: a newer fadeInFrame zooms toward 300 and a newer
     * fadeOutFrame zooms toward 100. resetToMenu sets both to -1, which lets updateStars settle
     * the zoom at 100.
     */
    static int fadeInFrame;
    static int fadeOutFrame;
    /**
     * Number of frames a fade lasts before updateZoom copies pendingScreen into state.
     */
    static int transitionFrames;
    /**
     * Current screen: 0 play, 1 life-lost or game-over message, 2 level finished, 3 new item, 4
     * bonus lives, 5 get ready, 100 main menu, 101 to 110 submenus and end screens, 200 level
     * loading. updateFrame, handleInput and render all read it.
     */
    protected static int state;
    /**
     * Screen that updateZoom switches to when the fade ends.
     */
    private static int pendingScreen;
    /**
     * True from setPendingState until updateZoom finishes the fade. While it is set, further
     * setPendingState calls are ignored and render draws only the starfield and the borders.
     */
    private static boolean transitioning;
    /**
     * Center of rotation used by updateStars, which is the screen's middle.
     */
    static int[] centerPoint;
    /**
     * Six orbits stored as x,y offset pairs. The base values are scaled once by the constructor,
     * the working copies are scaled by zoomLevel on each idle frame, and orbitPoints holds the
     * rotated positions around centerPoint.
     */
    static int[] baseOrbitOffsets;
    static int[] orbitOffsets;
    static int[] orbitPoints;
    /**
     * One size per orbit; ringSizes is baseRingSizes times zoomLevel percent.
     */
    static int[] baseRingSizes;
    static int[] ringSizes;
    /**
     * Zoom percentage: 100 at rest, rising toward 300 on fades into a submenu and falling back to
     * 100 on fades out. drawBorders caps its own use of it at 100.
     */
    static int zoomLevel;
    /**
     * Counts up by 4 once zoomLevel passes 20 and stops at 102.
     */
    static int zoomCounter;
    /**
     * Set to boxRect's x and y, so the corner sprites in drawStarfield sit that far outside the
     * panel, at the screen's edge.
     */
    static int borderInsetX;
    static int borderInsetY;
    /**
     * Marquee offsets, one slot for each text too wide for its space. waveIndex is reset to 0 on
     * each update and advanced by each such text drawn, so a text keeps its slot as long as the
     * draw order stays the same. At most 10 such texts fit.
     */
    private static int[] waveTable;
    private static int waveIndex;
    /**
     * Alignment codes compared by drawButton, drawButtonInBox and drawFooterText.
     */
    protected static int alignLeft;
    protected static int alignCenter;
    protected static int alignRight;
    /**
     * Widest a footer text can be before it scrolls: a third of the screen less 10 pixels.
     */
    private static int wrapWidth;
    /**
     * Button ids that drawButton and drawButtonInBox map to sprites.
     */
    private int buttonBack;
    private int buttonClose;
    private int buttonOk;
    private static int margin;
    /**
     * Layout rectangles stored as {x, y, width, height}, built in the constructor from margin,
     * padding and the font heights.
     */
    private static int[] boxRect;
    private static int[] listRect;
    private static int[] dialogRect;
    private static int[] dialogRectAlt;
    private static int[] optionRect;
    private static int[] messageRect;
    private static int padding;
    /**
     * Output of layoutText, one wrapped line per entry up to the first null; drawTextLines draws
     * these lines. rawWords is layoutText's scratch token list and is emptied again before
     * layoutText returns.
     */
    private static String[] wrappedLines;
    private static String[] rawWords;
    /**
     * Rectangle that the current text, dialog box, scroll limit and arrows refer to. layoutText,
     * openPauseMenu, drawPauseMenu, drawBonusPlus, drawHighscores and several key handlers replace
     * it, so a draw method sees whichever rectangle was set last.
     */
    private static int[] activeRect;
    /**
     * Vertical content offset in pixels. It is 0 at the top and negative when text or high scores
     * are scrolled down; the level and option lists copy their window top into it so drawArrows
     * can tell whether more rows lie above.
     */
    private static int scrollOffset;
    private static int lineCount;
    /**
     * Total height of the scrollable content. It is compared with activeRect[3] to limit scrolling
     * and to decide whether to show the down arrow.
     */
    private static int contentHeight;
    /**
     * Height of the high score list at two font heights per entry, matching the row spacing in
     * drawHighscores.
     */
    private static int highscoreHeight;
    /**
     * Position in slotItem shown by the items screen, wrapping between 0 and 23.
     */
    private int itemIndex;
    private static FrameSprite arrowSprite;
    private static FrameSprite ufoSprite;
    private static FrameSprite borderBotSprite;
    private static FrameSprite borderLeftSprite;
    private static FrameSprite borderRightSprite;
    private static FrameSprite peteySprite;
    private static FrameSprite jaydeeSprite;
    private static FrameSprite backButtonSprite;
    private static FrameSprite closeButtonSprite;
    private static FrameSprite okButtonSprite;
    private static FrameSprite lockSprite;
    private static FrameSprite unlockSprite;
    private static FrameSprite megaphoneSprite;
    private static FrameSprite eraseButtonSprite;
    private static FrameSprite highscoreOkSprite;
    private static FrameSprite menuCornerSprite;
    private static FrameSprite logoSprite;
    /**
     * Height of one row in the level list and the pause menu. It starts from the font height and
     * is replaced in the constructor by the lock sprite's height less 5.
     */
    private static int rowHeight;
    /**
     * Pixels added to levelScrollY on the next frame. Each key press adds half a row, and
     * updateLevelScroll halves the value every frame.
     */
    private static int scrollVelocity;
    /**
     * Row picked in the level list or the pause menu; both screens share this field and the
     * levelScroll fields.
     */
    private static int selectedRow;
    private int levelCount;
    /**
     * levelScrollY is the highlight's animated position in pixels. levelScrollTarget is the top of
     * the visible window, moved down or up so the highlight stays inside it.
     */
    private static int levelScrollY;
    private static int levelScrollTarget;
    /**
     * 1 after a downward step and -1 after an upward one; it decides which window edge
     * updateLevelScroll checks.
     */
    private int scrollDirection;
    /**
     * Cursor over the 7 by 4 name entry grid.
     */
    private static int cursorCol;
    private static int cursorRow;
    /**
     * Name typed on the name entry screen, up to 8 letters.
     */
    private static String enteredName;
    /**
     * Option list counterparts of rowHeight, scrollVelocity, selectedRow, levelScrollY,
     * levelScrollTarget and scrollDirection, animated by updateOptionScroll.
     */
    private int optionRowHeight;
    private int optionScrollVelocity;
    private int optionSelected;
    private int optionScrollY;
    private int optionScrollTarget;
    private int optionScrollDir;
    /**
     * Slide-in percentages for the two character sprites, from 0 (hidden) to 100 (fully raised);
     * logoY moves between the screen bottom and logoMinY.
     */
    private static int peteyOffset;
    private static int jaydeeOffset;
    private static int logoY;
    private static int logoMinY;
    /**
     * Five blinking question marks, each with a position inside a 40-pixel square, a color, a fade
     * direction of 1 or -1, and an even phase from 0 to 100.
     */
    private static int[] qmarkX;
    private static int[] qmarkY;
    private static int[] qmarkColor;
    private static int[] qmarkDir;
    private static int[] qmarkPhase;
    /**
     * Base color of the question marks and the depth each channel fades by; updateQuestionMarks
     * combines them with the phase.
     */
    protected static int colorBase;
    private static int colorOffsetR;
    private static int colorOffsetG;
    private static int colorOffsetB;
    /**
     * 45 stars of five values each: x and y in 8-bit fixed point, a twinkle flag of 0 or 1, a
     * value from 20 to 96, and a size from 1 to 3.
     */
    private int[][] stars;


    /**
     * Packs three channels as red << 16, green << 8 and blue. The channels are added without
     * masking, so each must already lie between 0 and 255 or it spills into its neighbor.
     */
    private static int rgb(int red, int green, int blue) {
        int unused = 0;
        int color = red << 16;
        color = color + (green << 8) + blue;
        return color;
    }

    /**
     * Loops for the life of the application and never returns: one update, a sleep, then a repaint
     * request. An exception from the sleep or the repaint request is printed and the loop carries
     * on.
     */
    public final void run() {
        this.running = true;

        while(true) {
            this.updateFrame();

            try {
                Thread.sleep(frameDelayMs);
                FlippysFlyingFrenzy.loadingScreen.requestPaint();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes one life before checking, so entering with 1 life leads to a game over text. The high
     * score variant, which also sets gameOver, is shown only in campaign mode with a qualifying
     * score. State 1 then waits for the confirm key in handleInput.
     */
    protected static void showLifeMessage() {
        Tether.lives--;
        if(Tether.lives > 0) {
            layoutText(Localization.getString("GetReadyLife"),
                    FlippysFlyingFrenzy.boldSmallFont, dialogRect);
        } else if(HighScores.qualifies(Tether.score) && gameMode == 0) {
            layoutText(Localization.getString("GameOverHS"),
                    FlippysFlyingFrenzy.boldSmallFont, dialogRect);
            gameOver = true;
        } else {
            layoutText(Localization.getString("GameOverText"),
                    FlippysFlyingFrenzy.boldSmallFont, dialogRect);
        }
        state = 1;
    }

    /**
     * Handles the end of a level once per level. In campaign mode, finishing level 17 shows the
     * completion text in dialogRectAlt and calls endGame(true), which leads to state 110. Any
     * other level advances currentLevel, unlocks and saves its "levellock" setting, and flags
     * newLevelUnlocked if the setting was 0 before. Practice mode only shows its own text; both
     * non-final cases set state 2, where the confirm key loads the next level or returns to the
     * menu.
     */
    protected static void onLevelCompleted() {
        if(!levelCompleteShown) {
            levelCompleteShown = true;
            if(gameMode == 0) {
                if(currentLevel == 17) {
                    layoutText(Localization.getString("GameCompleted"),
                            FlippysFlyingFrenzy.boldSmallFont, dialogRectAlt);
                    gameOver = true;
                    endGame(true);
                    return;
                }

                layoutText(Localization.getString("LevelCompletedText"),
                        FlippysFlyingFrenzy.boldSmallFont, dialogRect);
                ++currentLevel;
                // Reading the setting before writing it tells a fresh unlock from a replay:
                // finishing the same level a second time flags nothing new.
                if(Settings.getSetting("levellock" + currentLevel) == 0) {
                    newLevelUnlocked = true;
                }

                Settings.setSetting("levellock" + currentLevel, 1);
                Settings.saveSetting("levellock" + currentLevel);

                state = 2;
            } else if(gameMode == 1) {
                layoutText(Localization.getString("LevelCompletedArcadeText"),
                        FlippysFlyingFrenzy.boldSmallFont, dialogRect);
                state = 2;
            }
        }

    }

    /**
     * Starts a fade toward screen unless one is already running, in which case the request is
     * dropped. With immediate true it stamps fadeInFrame and resets the camera, so the zoom grows;
     * otherwise it stamps fadeOutFrame, so the zoom shrinks. State itself changes only when
     * updateZoom finishes the fade.
     */
    private static void setPendingState(int screen, boolean immediate) {
        System.out.println("set menu pending: " + screen);
        if(!transitioning) {
            transitioning = true;
            pendingScreen = screen;
            if(immediate) {
                Effects.cameraX = 0;
                Effects.scrollAccum = 0L;
                Effects.view.x = 0;
                fadeInFrame = frameCount;
            } else {
                fadeOutFrame = frameCount;
            }

        }
    }

    /**
     * Steps the running fade by 200 / transitionFrames percent per frame, which is 28 with 7
     * frames, so a fade starting at 100 reaches about 296 before being set to 300. Once
     * transitionFrames frames have passed since the stamp, it moves state to pendingScreen and
     * clears transitioning.
     */
    private static void updateZoom() {
        int frameCounter;
        if(fadeInFrame > fadeOutFrame && fadeInFrame != -1) {
            frameCounter = frameCount - fadeInFrame;
            if(frameCounter < transitionFrames) {
                if(zoomLevel <= 300) {
                    zoomLevel += 200 / transitionFrames;
                } else {
                    zoomLevel = 300;
                }
            } else {
                state = pendingScreen;
                transitioning = false;
                zoomLevel = 300;
            }
        }

        if(fadeOutFrame > fadeInFrame && fadeOutFrame != -1) {
            frameCounter = frameCount - fadeOutFrame;
            if(frameCounter < transitionFrames) {
                if(zoomLevel >= 100) {
                    zoomLevel -= 200 / transitionFrames;
                } else {
                    zoomLevel = 100;
                }
            } else {
                state = pendingScreen;
                transitioning = false;
                zoomLevel = 100;
            }

            // Subtracting 28 from a value just above 100 can undershoot, for example 110 becomes
            // 82, so the zoom is pinned back at 100.
            if(zoomLevel < 100) {
                zoomLevel = 100;
            }
        }

        // The end screen always shows at normal scale.
        if(state == 110) {
            zoomLevel = 100;
        }

        // Steps through the x,y pairs, but only pairs at indices 0, 4 and 8 resize a ring here,
        // which means ringSizes 0, 2 and 4. updateStars resizes all six when no fade is active.
        for(frameCounter = 0; frameCounter < orbitPoints.length; frameCounter += 2) {
            if(frameCounter % 4 == 0) {
                ringSizes[frameCounter / 2] = fixedMul(baseRingSizes[frameCounter / 2], zoomLevel);
            }
        }

    }

    /**
     * State 200 spends a whole update on enterLevel and reads no input. Otherwise keys are handled
     * first, so gameplay and menu animation see this frame's presses; states 3 to 5 take input
     * while the world stays frozen.
     */
    private void updateFrame() {
        if(state == 200) {
            this.enterLevel();
        } else {
            // Marquee slots are handed out again from 0 in draw order.
            waveIndex = 0;
            this.handleInput();
            if(state == 0 || state == 1 || state == 2) {
                this.updateGameplay();
            }

            if(state >= 100) {
                this.updateWorld();
            }

        }
    }

    /**
     * Per-frame menu animation: star twinkle, orbits, fade zoom, the slide-in of characters and
     * logo, and the list scroll or question marks of the current screen.
     */
    private void updateWorld() {
        this.initStarsTick();
        updateStars();
        updateZoom();
        updateSlideIn();
        if(state == 108) {
            this.updateLevelScroll();
        }

        if(state == 102) {
            this.updateOptionScroll();
        }

        // Four calls move each mark's phase by 8 per frame, so a full fade out to 100 and back
        // takes 25 frames.
        if(state == 105) {
            updateQuestionMarks();
            updateQuestionMarks();
            updateQuestionMarks();
            updateQuestionMarks();
        }

    }

    /**
     * On the main menu the character sprites rise 7 and 10 percent per frame and the logo climbs
     * 17 pixels toward logoMinY; on any other screen they move back. For example, peteyOffset
     * reaches its cap of 100 after 15 frames.
     */
    private static void updateSlideIn() {
        if(state == 100) {
            peteyOffset += 7;
            if(peteyOffset >= 100) {
                peteyOffset = 100;
            }

            jaydeeOffset += 10;
            if(jaydeeOffset >= 100) {
                jaydeeOffset = 100;
            }

            logoY -= 17;
            if(logoY < logoMinY) {
                logoY = logoMinY;
            }
        } else {
            peteyOffset -= 7;
            if(peteyOffset < 0) {
                peteyOffset = 0;
            }

            jaydeeOffset -= 10;
            if(jaydeeOffset < 0) {
                jaydeeOffset = 0;
            }

            logoY += 17;
            if(logoY > FlippysFlyingFrenzy.screenHeight) {
                logoY = FlippysFlyingFrenzy.screenHeight;
            }
        }

    }

    /**
     * Eases the highlight toward selectedRow * rowHeight: the velocity is added and then halved,
     * and when it reaches 0 the position snaps to the row. With rowHeight 20, one press gives
     * velocity 10 and positions 10, 15, 17, 18, then 20. The window top then moves only as far as
     * needed to keep the highlighted row inside activeRect's height, checking the bottom edge when
     * moving down and the top edge when moving up.
     */
    private void updateLevelScroll() {
        if(levelScrollY != selectedRow * rowHeight) {
            levelScrollY += scrollVelocity;
        }

        scrollVelocity /= 2;
        if(scrollVelocity == 0) {
            levelScrollY = selectedRow * rowHeight;
        }

        if(levelScrollY + rowHeight - levelScrollTarget > activeRect[3]
                && this.scrollDirection == 1) {
            levelScrollTarget = levelScrollY + rowHeight - activeRect[3];
        }

        if(this.scrollDirection == -1 && levelScrollY < levelScrollTarget) {
            levelScrollTarget = levelScrollY;
        }

        scrollOffset = levelScrollTarget;
    }

    /**
     * Applies the same easing and window rule as updateLevelScroll to the option list fields.
     */
    private void updateOptionScroll() {
        if(this.optionScrollY != this.optionSelected * this.optionRowHeight) {
            this.optionScrollY += this.optionScrollVelocity;
        }

        this.optionScrollVelocity /= 2;
        if(this.optionScrollVelocity == 0) {
            this.optionScrollY = this.optionSelected * this.optionRowHeight;
        }

        if(this.optionScrollY + this.optionRowHeight - this.optionScrollTarget > activeRect[3]
                && this.optionScrollDir == 1) {
            this.optionScrollTarget = this.optionScrollY + this.optionRowHeight - activeRect[3];
        }

        if(this.optionScrollDir == -1 && this.optionScrollY < this.optionScrollTarget) {
            this.optionScrollTarget = this.optionScrollY;
        }

        scrollOffset = this.optionScrollTarget;
    }

    /**
     * Prepares a level: clears the completion flag, creates or repositions the player, stops sound
     * and resets Effects for the one-based level number. Campaign level 0 starts with score 0 and
     * 5 lives. The dialogs then run in order: new item (3) if something was unlocked, bonus lives
     * (4) on later campaign levels, and get ready (5). Each confirm press moves to the next
     * dialog, and state 5 goes on to play.
     */
    private void enterLevel() {
        levelCompleteShown = false;
        if(player == null) {
            player = new Tether(9, 30, 25, 104);
        } else {
            player.placeSegments(25, 104, 9);
        }

        SoundPlayer.stopAll();
        Effects.resetLevel(currentLevel + 1);
        Tether.ticks = 0;
        if(gameMode == 0 && currentLevel == 0) {
            Tether.score = 0;
            Tether.lives = 5;
        }

        if(newLevelUnlocked) {
            state = 3;
            activeRect = optionRect;
            newLevelUnlocked = false;
        } else if(currentLevel >= 1 && gameMode == 0) {
            // layoutText with an empty string clears the wrapped lines and makes messageRect the
            // active rectangle for the bonus screen.
            layoutText("", FlippysFlyingFrenzy.boldSmallFont, messageRect);
            Tether.lives += this.bonusLives;
            state = 4;
        } else {
            // layoutText below replaces this with messageRect, so the get ready box is drawn in
            // messageRect.
            activeRect = dialogRect;
            layoutText("", FlippysFlyingFrenzy.boldSmallFont, messageRect);
            state = 5;
        }

    }

    /**
     * Moves play forward one frame unless paused, when only the pause list animates. Without
     * control lock, the forward speed grows each frame by 100 plus a sixteenth of its size while
     * its whole part is under 10 and key 0 is not held, or always once player.alerted is set. Then
     * the stage and the player update. The stage scrolls at 1024 only while player.shotCount is at
     * most 1, player.grounded is false, and play is neither locked nor finished.
     */
    private void updateGameplay() {
        if(!pauseMenuOpen) {
            if(!this.controlLocked && !Effects.returning) {
                if(!levelCompleteShown) {
                    // Reads as (whole part below 10 and key 0 not held) or alerted. Starting from
                    // 0, the speed goes 100, 206, 318 and so on.
                    if(this.moveVelocity >> 8 < 10 && !GameScreen3.keyHeld[0] || player.alerted) {
                        int absVelocity = Math.abs(this.moveVelocity);
                        this.moveVelocity = this.moveVelocity + 100 + Math.abs(absVelocity / 16);
                    }

                    // When not alerted, a speed whose whole part is above 10 is cut to exactly
                    // 2560 (10 << 8); when alerted, the cap is 25600 (100 << 8).
                    if(this.moveVelocity >> 8 > 10) {
                        if(!player.alerted) {
                            this.moveVelocity = 2560;
                        } else if(this.moveVelocity >> 8 > 100) {
                            this.moveVelocity = 25600;
                        }
                    }
                } else {
                    this.moveVelocity = 0;
                    this.moveDy = 0;
                }

                // Horizontal drag is fixed at 4 on each unlocked frame, replacing any value the
                // side keys left.
                this.moveDx = 4;
            }

            stage.update();
            // In state 1 the head stays where it is while the message shows.
            if(state != 1 && !Effects.returning) {
                player.dragHead(this.moveDx, this.moveDy, this.moveVelocity);
            }

            player.update();
            if(player.shotCount <= 1 && !player.grounded) {
                if(!this.controlLocked && !levelCompleteShown) {
                    stage.setSpeed(1024);
                } else {
                    stage.setSpeed(0);
                }
            } else {
                stage.setSpeed(0);
            }
        } else {
            this.updateLevelScroll();
        }

    }

    /**
     * Reads keys for the current state. keyCopy entries are cleared at the end of each call, so
     * they act as single presses, while keyHeld reflects keys being held. Menu choices and screen
     * changes happen here, the faded ones through setPendingState. Early returns clear keyCopy
     * themselves so a press is not read twice.
     */
    private void handleInput() {
        int absVelocity;
        if(state == 0) {
            if(!player.alerted) {
                // Taken before any change, so every adjustment this frame scales from the starting
                // speed.
                absVelocity = Math.abs(this.moveVelocity);
                if(GameScreen3.keyHeld[3]) {
                    if(this.controlLocked) {
                        this.moveDx = -5;
                    }
                } else if(GameScreen3.keyHeld[4]) {
                    if(this.controlLocked) {
                        this.moveDx = 5;
                    }
                } else {
                    this.moveDx = 0;
                }

                if(GameScreen3.keyHeld[0]) {
                    // Key 0 lowers the speed by half its size plus 100 while the whole part is
                    // above -4; for example, 2560 drops to 1180.
                    if(!this.controlLocked && this.moveVelocity >> 8 > -4) {
                        this.moveVelocity = this.moveVelocity - absVelocity / 2 - 100;
                    }
                } else if(GameScreen3.keyHeld[5]) {
                    if(this.controlLocked) {
                        this.moveDy = -5;
                    } else if(Math.abs(this.moveVelocity >> 8) <= 2) {
                        this.moveVelocity = this.moveVelocity - absVelocity / 16 - 100;
                    }
                } else if(GameScreen3.keyHeld[6]) {
                    if(this.controlLocked) {
                        this.moveDy = 5;
                    } else if(Math.abs(this.moveVelocity >> 8) <= 6) {
                        this.moveVelocity = 100 + this.moveVelocity + absVelocity / 8;
                    }
                } else {
                    this.moveDy = 0;
                }
            }

            // The pause menu takes over input and skips the scroll handling below. Row 0 resumes;
            // row 1 resets score, lives and level, plays sound 6 if sound is on, and goes straight
            // to the main menu.
            if(pauseMenuOpen) {
                if(GameScreen3.keyCopy[6] && selectedRow < 1) {
                    this.scrollDirection = 1;
                    ++selectedRow;
                    scrollVelocity += rowHeight / 2;
                }

                if(GameScreen3.keyCopy[5]) {
                    this.scrollDirection = -1;
                    if(selectedRow > 0) {
                        --selectedRow;
                        scrollVelocity -= rowHeight / 2;
                    }
                }

                if(GameScreen3.keyCopy[0]) {
                    if(selectedRow == 0) {
                        pauseMenuOpen = false;
                    }

                    if(selectedRow == 1) {
                        Tether.ticks = 0;
                        Tether.score = 0;
                        Tether.lives = 5;
                        currentLevel = 0;
                        if(Settings.getSetting("sound") == 1) {
                            SoundPlayer.play(6);
                        }

                        resetToMenu();
                        pauseMenuOpen = false;
                    }
                }

                GameScreen3.clearKeyCopy();
                return;
            }

            // Key 2 opens the pause menu; openPauseMenu itself refuses while the player is
            // alerted.
            if(GameScreen3.keyCopy[2]) {
                openPauseMenu();
            }
        } else if(state == 1) {
            if(GameScreen3.keyCopy[1]) {
                this.moveVelocity = 0;
                player.reset();
                // showLifeMessage has already taken the life, so a count of 0 here ends the game.
                if(Tether.lives > 0) {
                    System.out.println("LIFES: " + Tether.lives);
                    state = 0;
                } else {
                    endGame(false);
                }

                GameScreen3.clearKeyCopy();
                return;
            }
        } else if(state == 110) {
            // After the completion screen, endGame sends a qualifying campaign score to name
            // entry; otherwise the game returns to the menu.
            if(GameScreen3.keyCopy[1]) {
                gameOver = false;
                if(HighScores.qualifies(Tether.score) && gameMode == 0) {
                    gameOver = true;
                }

                endGame(false);
                GameScreen3.clearKeyCopy();
                return;
            }
        } else if(state == 3) {
            // Leaving the new item dialog clears the preview particles, adds the bonus lives and
            // shows state 4.
            if(GameScreen3.keyCopy[1]) {
                Effects.clearParticles();
                Tether.lives += this.bonusLives;
                layoutText("", FlippysFlyingFrenzy.boldSmallFont, messageRect);
                state = 4;
            }
        } else if(state == 4) {
            if(GameScreen3.keyCopy[1]) {
                // As in enterLevel, layoutText leaves messageRect active for the get ready box.
                activeRect = dialogRect;
                layoutText("", FlippysFlyingFrenzy.boldSmallFont, messageRect);
                state = 5;
            }
        } else if(state == 5) {
            if(GameScreen3.keyCopy[1]) {
                state = 0;
            }
        } else if(state == 2) {
            // In campaign mode, state 200 loads the level that onLevelCompleted already advanced
            // to. In practice mode the music loop starts and play returns to the menu.
            if(GameScreen3.keyCopy[1]) {
                if(gameMode == 0) {
                    this.moveVelocity = 0;
                    player.reset();
                    state = 200;
                } else if(gameMode == 1) {
                    if(Settings.getSetting("sound") == 1) {
                        SoundPlayer.playLoop(6, true);
                    }

                    resetToMenu();
                }
            }
        } else if(state == 100) {
            // Key 0 acts on the entry under menuSelection. Keys 3 and 4 step through the entries
            // with wrap-around, so the entry after 7 is 0 and the entry before 0 is 7.
            if(GameScreen3.keyCopy[0]) {
                if(menuSelection == 0) {
                    System.out.println("FRAME: " + frameCount);
                    // Starting play skips the fade and goes straight to loading.
                    gameMode = 0;
                    state = 200;
                    pendingScreen = 200;
                }

                if(menuSelection == 3) {
                    // The about text is followed by the MIDlet-Version application property.
                    layoutText(Localization.getString("AboutText") + " "
                            + GameUtils.game.getAppProperty("MIDlet-Version"),
                            FlippysFlyingFrenzy.boldSmallFont, listRect);
                    setPendingState(103, true);
                }

                if(menuSelection == 2) {
                    layoutText(Localization.getString("InstrText"),
                            FlippysFlyingFrenzy.boldSmallFont, listRect);
                    setPendingState(104, true);
                }

                if(menuSelection == 5) {
                    // High scores scroll from the top over their fixed height.
                    contentHeight = highscoreHeight;
                    scrollOffset = 0;
                    setPendingState(101, true);
                }

                if(menuSelection == 4) {
                    setPendingState(105, true);
                }

                if(menuSelection == 6) {
                    activeRect = listRect;
                    setPendingState(102, true);
                }

                if(menuSelection == 1) {
                    activeRect = listRect;
                    levelScrollY = 0;
                    selectedRow = 0;
                    // The list holds 18 levels at one row each.
                    contentHeight = this.levelCount * rowHeight;
                    setPendingState(108, true);
                }

                if(menuSelection == 7) {
                    // Exit stops all sound and destroys the MIDlet.
                    SoundPlayer.stopAll();
                    GameUtils.game.destroyApp(true);
                }
            }

            if(GameScreen3.keyCopy[4]) {
                ++menuSelection;
                menuSelection %= menuItems.length;
            }

            if(GameScreen3.keyCopy[3]) {
                --menuSelection;
                if(menuSelection < 0) {
                    menuSelection = menuItems.length - 1;
                }
            }
        } else if(state == 103) {
            if(GameScreen3.keyCopy[2]) {
                setPendingState(100, false);
            }
        } else if(state == 102) {
            if(GameScreen3.keyCopy[2]) {
                // Leaving options saves both the sound and the vibra settings.
                setPendingState(100, false);
                Settings.saveSetting("sound");
                Settings.saveSetting("vibra");
            }

            // Key 0 on the first option toggles sound, stopping all audio when it is turned off
            // and starting loop 6 when it is turned on.
            if(GameScreen3.keyCopy[0] && this.optionSelected == 0) {
                if(Settings.getSetting("sound") == 1) {
                    Settings.setSetting("sound", 0);
                    SoundPlayer.stopAll();
                } else if(Settings.getSetting("sound") == 0) {
                    Settings.setSetting("sound", 1);
                    SoundPlayer.playLoop(6, true);
                }
            }
        } else if(state == 104) {
            if(GameScreen3.keyCopy[2]) {
                setPendingState(100, false);
            }
        } else if(state == 101) {
            if(GameScreen3.keyCopy[2]) {
                setPendingState(100, false);
            }
        } else if(state == 109) {
            // Keys 3 and 4 move the name entry cursor across 7 columns and keys 5 and 6 move it
            // over 4 rows, both with wrap-around.
            if(GameScreen3.keyCopy[4]) {
                ++cursorCol;
                cursorCol %= 7;
            }

            if(GameScreen3.keyCopy[3]) {
                --cursorCol;
                if(cursorCol < 0) {
                    cursorCol = 6;
                }
            }

            if(GameScreen3.keyCopy[6]) {
                ++cursorRow;
                cursorRow %= 4;
            }

            if(GameScreen3.keyCopy[5]) {
                --cursorRow;
                if(cursorRow < 0) {
                    cursorRow = 3;
                }
            }

            // The last two cells of row 3 are erase (column 5) and done (column 6). Every other
            // cell adds the letter 'A' plus row * 7 + column, so row 3, column 4 gives 'Z'.
            // Erasing an empty name does nothing, and the name stops growing at 8 letters.
            if(GameScreen3.keyCopy[0]) {
                if(cursorCol == 6 && cursorRow == 3) {
                    int score = Tether.score;
                    HighScores.addScore(enteredName, score);
                    FlippysFlyingFrenzy.menu.saveScores();
                    // transitioning is cleared first so setPendingState does not ignore the
                    // request.
                    transitioning = false;
                    setPendingState(100, false);
                    if(Settings.getSetting("sound") == 1) {
                        SoundPlayer.playLoop(6, true);
                    }
                } else if(cursorCol == 5 && cursorRow == 3) {
                    if(enteredName.length() > 0) {
                        enteredName = enteredName.substring(0, enteredName.length() - 1);
                    }
                } else if(enteredName.length() < 8) {
                    enteredName = enteredName + (char) (65 + (cursorRow * 7 + cursorCol));
                }
            }
        } else if(state == 108) {
            if(GameScreen3.keyCopy[2]) {
                setPendingState(100, false);
            }

            // Moving down stops at the last level; moving up stops at row 0 but still sets the
            // direction.
            if(GameScreen3.keyCopy[6] && selectedRow < this.levelCount - 1) {
                this.scrollDirection = 1;
                ++selectedRow;
                scrollVelocity += rowHeight / 2;
            }

            if(GameScreen3.keyCopy[5]) {
                this.scrollDirection = -1;
                if(selectedRow > 0) {
                    --selectedRow;
                    scrollVelocity -= rowHeight / 2;
                }
            }

            // Only unlocked rows start a level. Practice sets mode 1, the chosen level and 5
            // lives, and skips the fade.
            if((GameScreen3.keyCopy[1] || GameScreen3.keyCopy[0])
                    && Settings.getSetting("levellock" + selectedRow) == 1) {
                gameMode = 1;
                currentLevel = selectedRow;
                selectedRow = 0;
                levelScrollY = 0;
                levelScrollTarget = 0;
                state = 200;
                pendingScreen = 200;
                transitioning = false;
                Tether.lives = 5;
            }
        } else if(state == 105) {
            if(GameScreen3.keyCopy[2]) {
                setPendingState(100, false);
            }

            // Keys 4 and 3 step the items screen between 0 and 23 with wrap-around, clearing
            // particles so the previous preview leaves none behind.
            if(GameScreen3.keyCopy[4]) {
                ++this.itemIndex;
                if(this.itemIndex > 23) {
                    this.itemIndex = 0;
                }

                Effects.clearParticles();
            }

            if(GameScreen3.keyCopy[3]) {
                --this.itemIndex;
                if(this.itemIndex < 0) {
                    this.itemIndex = 23;
                }

                Effects.clearParticles();
            }
        }

        // Parsed as (state above 100 and not 108 or 102) or state 1 or 2. Held keys scroll text
        // screens and dialogs by 4 pixels per frame: down while content still reaches past the
        // visible height, up until back at 0. With contentHeight 200 and a 120-pixel-tall rect,
        // scrolling stops at -80. The level and option lists are left out because they scroll by
        // rows.
        if(state > 100 && state != 108 && state != 102 || state == 1 || state == 2) {
            if(GameScreen3.keyHeld[6] && Math.abs(scrollOffset) < contentHeight - activeRect[3]) {
                scrollOffset -= 4;
            }

            if(GameScreen3.keyHeld[5] && Math.abs(scrollOffset) > 0) {
                scrollOffset += 4;
            }
        }

        GameScreen3.clearKeyCopy();
    }

    /**
     * Draws the current state. Menu-range states get the starfield first. During a fade only the
     * starfield and the sliding borders are drawn, so the next screen appears only once updateZoom
     * has changed state and cleared transitioning.
     */
    public final void render(Graphics g) {
        if(!pauseMenuOpen) {
            ++frameCount;
        }

        if(state > 99) {
            this.drawStarfield(g);
        }

        if(!transitioning) {
            if(state == 200) {
                this.drawLoading(g);
                System.out.println("paint_LoadingLevel");
            } else {
                if(state == 0) {
                    this.drawHud(g);
                }

                if(state == 1) {
                    this.drawHud(g);
                    drawDialogBox(g);
                    this.drawButtonInBox(g, this.buttonOk, alignLeft);
                }

                if(state == 2) {
                    this.drawHud(g);
                    drawDialogBox(g);
                    this.drawButtonInBox(g, this.buttonOk, alignLeft);
                }

                if(state == 5) {
                    this.drawHud(g);
                    drawDialogBox(g);
                    g.setColor(255, 255, 255);
                    g.setFont(FlippysFlyingFrenzy.boldSmallFont);
                    drawCenteredText(g, Localization.getString("GetReady"),
                            FlippysFlyingFrenzy.screenHeight / 2 - FlippysFlyingFrenzy.boldSmallFont.getHeight() / 2,
                            activeRect[2]);
                    this.drawButtonInBox(g, this.buttonOk, alignLeft);
                }

                if(state == 3) {
                    this.drawHud(g);
                    this.drawNewItemDialog(g, itemForLevel[currentLevel]);
                    this.drawButtonInBox(g, this.buttonOk, alignLeft);
                }

                if(state == 4) {
                    this.drawHud(g);
                    drawBonusPlus(g, this.bonusLives);
                    this.drawButtonInBox(g, this.buttonOk, alignLeft);
                }

                if(state == 100) {
                    this.drawMainMenu(g);
                }

                if(state == 104) {
                    this.drawInstructions(g);
                }

                if(state == 103) {
                    this.drawAboutScreen(g);
                }

                if(state == 102) {
                    this.drawOptionsScreen(g);
                }

                if(state == 101) {
                    this.drawHighscores(g);
                }

                if(state == 105) {
                    this.drawMessageScreen(g);
                }

                if(state == 108) {
                    this.drawLevelSelect(g);
                }

                if(state == 109) {
                    drawNameEntry(g);
                }

                if(state == 110) {
                    this.drawItemScreen(g);
                }
            }
        }

        if(transitioning) {
            drawBorders(g);
        }

    }

    /**
     * Centers the logo at logoY and stands the two characters side by side about the screen's
     * middle, each raised by its offset percent of its own height; at 100 they sit 10 pixels above
     * the bottom edge.
     */
    private static void drawLogoAndShips(Graphics g) {
        logoSprite.setPosition(
                FlippysFlyingFrenzy.screenWidth - logoSprite.getFrameWidth() >> 1, logoY);
        logoSprite.drawAt(g, logoSprite.tileX, logoSprite.tileY);
        peteySprite.setPosition((FlippysFlyingFrenzy.screenWidth >> 1) + 5,
                FlippysFlyingFrenzy.screenHeight
                        - fixedMul(peteySprite.getFrameHeight(), peteyOffset) - 10);
        peteySprite.drawAt(g, peteySprite.tileX, peteySprite.tileY);
        jaydeeSprite.setPosition(
                (FlippysFlyingFrenzy.screenWidth >> 1) - jaydeeSprite.getFrameWidth() + 5,
                FlippysFlyingFrenzy.screenHeight
                        - fixedMul(jaydeeSprite.getFrameHeight(), jaydeeOffset) - 10);
        jaydeeSprite.drawAt(g, jaydeeSprite.tileX, jaydeeSprite.tileY);
    }

    /**
     * Also draws the logo and characters, then slides the frame pieces in by min(zoomLevel, 100)
     * percent: at 100 they are fully on screen, and at 50 half of each piece shows. The side
     * pieces rest on top of the bottom strip, which is tiled across the full width.
     */
    private static void drawBorders(Graphics g) {
        drawLogoAndShips(g);
        int scale = 100;
        if(zoomLevel < 100) {
            scale = zoomLevel;
        }

        borderLeftSprite.setPosition(
                -borderLeftSprite.getFrameWidth() + fixedMul(borderLeftSprite.getFrameWidth(), scale),
                FlippysFlyingFrenzy.screenHeight - fixedMul(borderBotSprite.getFrameHeight(), scale)
                        - borderLeftSprite.getFrameHeight());
        borderLeftSprite.drawAt(g, borderLeftSprite.tileX, borderLeftSprite.tileY);
        borderRightSprite.setPosition(
                FlippysFlyingFrenzy.screenWidth - fixedMul(borderRightSprite.getFrameWidth(), scale),
                FlippysFlyingFrenzy.screenHeight - fixedMul(borderBotSprite.getFrameHeight(), scale)
                        - borderRightSprite.getFrameHeight());
        borderRightSprite.drawAt(g, borderRightSprite.tileX, borderRightSprite.tileY);

        for(int tile = 0; tile * borderBotSprite.getFrameWidth() < FlippysFlyingFrenzy.screenWidth; ++tile) {
            borderBotSprite.setPosition(tile * borderBotSprite.getFrameWidth(),
                    FlippysFlyingFrenzy.screenHeight - fixedMul(borderBotSprite.getFrameHeight(), scale));
            borderBotSprite.drawAt(g, borderBotSprite.tileX, borderBotSprite.tileY);
        }

    }

    /**
     * Moves the UFO across the screen with loadProgress and shows the one-based level number below
     * the middle.
     */
    private void drawLoading(Graphics g) {
        drawStarfield(g);
        int ufoX = FlippysFlyingFrenzy.screenWidth * loadProgress / 100;
        ufoSprite.drawAt(g, ufoX,
                (FlippysFlyingFrenzy.screenHeight >> 1) - ufoSprite.getFrameHeight() - 5);
        g.setFont(FlippysFlyingFrenzy.boldSmallFont);
        drawCenteredText(g,
                Localization.getString("LoadingLevel") + " " + (currentLevel + 1),
                (FlippysFlyingFrenzy.screenHeight >> 1) + padding, FlippysFlyingFrenzy.screenWidth);
    }

    /**
     * Draws the level, the player and the level's HUD, then a progress bar across the bottom whose
     * marker follows cameraX. The marker uses 16-bit fixed point: with levelLength 1000 on a
     * 176-pixel screen, the divisor is (1000 << 16) / 172 = 381023, so cameraX 500 places the
     * marker at 86. This works while levelLength << 16 fits in an int.
     */
    private void drawHud(Graphics g) {
        stage.paint(g);
        g.setColor(0);
        player.paint(g);
        stage.paintHud(g);
        // The value equals the maximum, so the whole bar is filled in the second color.
        drawBar(g, 2, FlippysFlyingFrenzy.screenHeight - 5, FlippysFlyingFrenzy.screenWidth - 4, 3,
                Effects.levelLength, Effects.levelLength, 3298642, 8182218);
        int markerX = (Effects.cameraX << 16)
                / ((Effects.levelLength << 16) / (FlippysFlyingFrenzy.screenWidth - 4));
        // Small end caps mark the start and the finish of the bar.
        g.setColor(3298642);
        g.fillRect(1, FlippysFlyingFrenzy.screenHeight - 6, 4, 5);
        g.setColor(255, 255, 255);
        g.fillRect(2, FlippysFlyingFrenzy.screenHeight - 6 + 1, 2, 3);
        g.setColor(3298642);
        g.fillRect(FlippysFlyingFrenzy.screenWidth - 5, FlippysFlyingFrenzy.screenHeight - 6, 4, 5);
        g.setColor(255, 255, 255);
        g.fillRect(FlippysFlyingFrenzy.screenWidth - 4, FlippysFlyingFrenzy.screenHeight - 6 + 1, 2, 3);
        g.setColor(3298642);
        g.fillRect(1 + markerX, FlippysFlyingFrenzy.screenHeight - 6, 5, 5);
        g.setColor(255, 255, 255);
        g.fillRect(2 + markerX, FlippysFlyingFrenzy.screenHeight - 6 + 1, 3, 3);
        if(pauseMenuOpen) {
            drawPauseMenu(g);
        }

    }

    /**
     * Draws two nested rounded boxes around activeRect, with the outer rim 6 pixels beyond the
     * padding, then scroll arrows below the box and the wrapped text clipped to the box.
     */
    private static void drawDialogBox(Graphics g) {
        g.setColor(398892);
        g.fillRoundRect(activeRect[0] - padding - 6, activeRect[1] - padding - 6,
                activeRect[2] + padding * 2 + 12, activeRect[3] + padding * 2 + 12, 10, 10);
        g.setColor(928595);
        g.fillRoundRect(activeRect[0] - padding, activeRect[1] - padding, activeRect[2] + padding * 2,
                activeRect[3] + padding * 2, 10, 10);
        drawArrows(g, FlippysFlyingFrenzy.screenWidth / 2 - arrowSprite.getFrameWidth() - 3, activeRect[1] + activeRect[3]);
        g.setColor(16777215);
        drawTextLines(g);
    }

    /**
     * Switches activeRect to messageRect, draws its box and centers the life icon and the "+n"
     * label as one unit. The label blinks, showing on frames where frameCount % 11 is 6 to 10.
     */
    private static void drawBonusPlus(Graphics g, int bonus) {
        activeRect = messageRect;
        drawDialogBox(g);
        int contentWidth = Effects.lifeSprite.getFrameWidth() + g.getFont().stringWidth(
                new StringBuffer().append("+").append(bonus).toString());
        Effects.lifeSprite.setPosition(activeRect[0] + activeRect[2] / 2 - contentWidth / 2,
                activeRect[1] + activeRect[3] / 2 - Effects.lifeSprite.getFrameHeight() / 2);
        Effects.lifeSprite.drawAt(g, Effects.lifeSprite.tileX, Effects.lifeSprite.tileY);
        if(frameCount % 11 > 5) {
            g.drawString(new StringBuffer("+").append(bonus).toString(),
                    activeRect[0] + activeRect[2] / 2 - contentWidth / 2 + Effects.lifeSprite.getFrameWidth(),
                    FlippysFlyingFrenzy.screenHeight / 2
                            - FlippysFlyingFrenzy.boldSmallFont.getHeight() / 2, 0);
        }

    }

    /**
     * Draws the new item dialog inside activeRect: a heading above an inner box that holds the
     * item's localized name, a 70-pixel preview panel and a damage bar of spinStepValues[item] out
     * of 200. The preview is clipped to a 54-pixel band inside the panel, and the clip is reset to
     * the full screen before the bar is drawn.
     */
    private void drawNewItemDialog(Graphics g, int item) {
        g.setColor(398892);
        g.fillRoundRect(activeRect[0] - padding - 6, activeRect[1] - padding - 6,
                activeRect[2] + padding * 2 + 12, activeRect[3] + padding * 2 + 12, 10, 10);
        g.setColor(255, 255, 255);
        g.setFont(FlippysFlyingFrenzy.boldSmallFont);
        drawCenteredText(g, Localization.getString("NewItem"), activeRect[1] - 6,
                activeRect[2]);
        g.setColor(928595);
        g.fillRoundRect(activeRect[0] - 6,
                activeRect[1] - 6 + FlippysFlyingFrenzy.boldSmallFont.getHeight() + 6,
                activeRect[2] + 12,
                activeRect[3] + 12 - (FlippysFlyingFrenzy.boldSmallFont.getHeight() + 6), 10, 10);
        g.setColor(255, 255, 255);
        drawCenteredText(g, Localization.getString(
                new StringBuffer().append("OBS").append(item).toString()),
                activeRect[1] + FlippysFlyingFrenzy.boldSmallFont.getHeight() + 6,
                activeRect[2] - 2 * padding);
        g.setColor(6920598);
        g.fillRoundRect(activeRect[0] - 6 + padding,
                activeRect[1] - 6 + 2 * FlippysFlyingFrenzy.boldSmallFont.getHeight() + 6 + 12,
                activeRect[2] - padding, 70, 10, 10);
        g.setClip(FlippysFlyingFrenzy.screenWidth / 2 - (activeRect[2] - padding) / 2,
                activeRect[1] - 6 + 2 * FlippysFlyingFrenzy.boldSmallFont.getHeight() + 6 + 12 + 8,
                activeRect[2] - padding, 54);
        drawLevelPreview(g, item, FlippysFlyingFrenzy.screenWidth / 2,
                activeRect[1] - 6 + 2 * FlippysFlyingFrenzy.boldSmallFont.getHeight() + 6 + 12 + 27);
        g.setClip(0, 0, FlippysFlyingFrenzy.screenWidth, FlippysFlyingFrenzy.screenHeight);
        int damage = Effects.spinStepValues[item];
        drawBar(g, FlippysFlyingFrenzy.screenWidth / 2 - (activeRect[2] - padding * 3) / 2,
                activeRect[1] - 6 + 2 * FlippysFlyingFrenzy.boldSmallFont.getHeight() + 6 + 12
                        + (76 + FlippysFlyingFrenzy.boldSmallFont.getHeight() / 2), activeRect[2] - padding * 3, 8, damage,
                200, 398892, 13639715);
    }

    /**
     * Uses dialogRect for the box. The highlight follows levelScrollY minus levelScrollTarget, the
     * same fields the level list uses, so updateLevelScroll animates it; the two labels are
     * centered in rows of rowHeight.
     */
    private static void drawPauseMenu(Graphics g) {
        g.setFont(FlippysFlyingFrenzy.boldSmallFont);
        g.setColor(255, 255, 255);
        activeRect = dialogRect;
        g.setColor(398892);
        g.fillRoundRect(activeRect[0] - padding - 6, activeRect[1] - padding - 6,
                activeRect[2] + padding * 2 + 12, activeRect[3] + padding * 2 + 12, 10, 10);
        g.setColor(928595);
        g.fillRoundRect(activeRect[0] - padding, activeRect[1] - padding,
                activeRect[2] + padding * 2, activeRect[3] + padding * 2, 10, 10);
        g.setColor(398892);
        g.fillRoundRect(activeRect[0] - 5,
                activeRect[1] + levelScrollY - levelScrollTarget + rowHeight / 2 - g.getFont().getHeight() / 2
                        - rowHeight / 4, activeRect[2] + 10, g.getFont().getHeight() + rowHeight / 4 * 2, 6, 6);
        g.setColor(255, 255, 255);
        drawCenteredText(g, Localization.getString("Resume"),
                activeRect[1] + 0 * rowHeight + rowHeight / 2 - g.getFont().getHeight() / 2,
                activeRect[2]);
        drawCenteredText(g, Localization.getString("ExitToMenu"),
                activeRect[1] + 1 * rowHeight + rowHeight / 2 - g.getFont().getHeight() / 2,
                activeRect[2]);
        drawArrows(g, FlippysFlyingFrenzy.screenWidth / 2 - arrowSprite.getFrameWidth() - 3, activeRect[1] + activeRect[3]);
    }

    /**
     * Shows the selected entry as the title, scrolling when it is wider than the screen less 30,
     * with an arrow on each side level with the text and the OK button at the bottom center.
     */
    private void drawMainMenu(Graphics g) {
        g.setColor(255, 255, 255);
        g.setFont(FlippysFlyingFrenzy.boldLargeFont);
        drawScrollingText(g, menuItems[menuSelection],
                FlippysFlyingFrenzy.screenWidth / 2 - Math.min(g.getFont().stringWidth(menuItems[menuSelection]), FlippysFlyingFrenzy.screenWidth - 30) / 2,
                10, Math.min(g.getFont().stringWidth(menuItems[menuSelection]), FlippysFlyingFrenzy.screenWidth - 30));
        int arrowY = 10 + (g.getFont().getHeight() / 2 - 1) - (arrowSprite.getFrameHeight() >> 1);
        arrowSprite.transform = 0;
        arrowSprite.setPosition(10, arrowY);
        arrowSprite.drawAt(g, arrowSprite.tileX, arrowSprite.tileY);
        arrowSprite.transform = 2;
        arrowSprite.setPosition(FlippysFlyingFrenzy.screenWidth - 10 - arrowSprite.getFrameWidth(), arrowY);
        arrowSprite.drawAt(g, arrowSprite.tileX, arrowSprite.tileY);
        drawBorders(g);
        this.drawButton(g, this.buttonOk, alignCenter);
    }

    private void drawAboutScreen(Graphics g) {
        drawTitle(g, menuItems[3]);
        drawTextLines(g);
        drawBorders(g);
        this.drawButton(g, this.buttonBack, alignRight);
        drawScrollArrows(g);
    }

    /**
     * Draws the option highlight at optionScrollY minus optionScrollTarget, the "Sound" label with
     * its On or Off value one font height lower, and the megaphone at the right end of the first
     * row.
     */
    private void drawOptionsScreen(Graphics g) {
        drawTitle(g, menuItems[6]);
        drawBorders(g);
        g.setColor(398892);
        g.setFont(FlippysFlyingFrenzy.boldSmallFont);
        g.fillRoundRect(activeRect[0] - 5,
                activeRect[1] + this.optionScrollY - this.optionScrollTarget, activeRect[2] + 10,
                g.getFont().getHeight() + this.optionRowHeight / 4 * 2, 6, 6);
        g.setColor(255, 255, 255);
        String soundState = Localization.getString("On");
        megaphoneSprite.setPosition(activeRect[0] + activeRect[2] - megaphoneSprite.getFrameWidth(),
                activeRect[1] + this.optionRowHeight / 2 - g.getFont().getHeight() / 2
                        - this.optionRowHeight / 4 + g.getFont().getHeight() - megaphoneSprite.getFrameHeight() / 2);
        megaphoneSprite.drawAt(g, megaphoneSprite.tileX, megaphoneSprite.tileY);
        drawScrollingText(g, Localization.getString("Sound"), activeRect[0],
                activeRect[1] + this.optionRowHeight / 2 - g.getFont().getHeight() / 2
                        - this.optionRowHeight / 4,
                145);
        if(Settings.getSetting("sound") == 0) {
            soundState = Localization.getString("Off");
        }

        drawScrollingText(g, soundState, activeRect[0],
                activeRect[1] + this.optionRowHeight / 2 - g.getFont().getHeight() / 2
                        - this.optionRowHeight / 4 + g.getFont().getHeight(),
                145);
        this.drawButton(g, this.buttonBack, alignRight);
    }

    /**
     * Draws the practice list clipped to listRect, one row per level, shifted by the window top.
     * The lock or unlock icon for the selected row appears only once scrollVelocity is 0, so it
     * never shows while the highlight is moving.
     */
    private void drawLevelSelect(Graphics g) {
        if(state != 200) {
            drawTitle(g, Localization.getString("Practice"));
            g.setFont(FlippysFlyingFrenzy.boldSmallFont);
            g.setColor(398892);
            g.fillRoundRect(listRect[0] - 5,
                    listRect[1] + levelScrollY - levelScrollTarget + rowHeight / 2 - g.getFont().getHeight() / 2
                            - rowHeight / 4, listRect[2] + 10, g.getFont().getHeight() + rowHeight / 4 * 2, 6, 6);
            g.setClip(listRect[0], listRect[1], listRect[2], listRect[3]);
            g.setColor(255, 255, 255);

            // Each label is centered vertically in its row; rows outside listRect are cut off by
            // the clip.
            for(int level = 0; level < this.levelCount; ++level) {
                g.drawString(Localization.getString("Level") + " " + (level + 1), listRect[0],
                        listRect[1] + level * rowHeight - levelScrollTarget + rowHeight / 2 - g.getFont().getHeight() / 2,
                        0);
            }

            g.setClip(0, 0, FlippysFlyingFrenzy.screenWidth, FlippysFlyingFrenzy.screenHeight);

            if(scrollVelocity == 0) {
                FrameSprite lockIcon = lockSprite;
                if(Settings.getSetting("levellock" + selectedRow) == 1) {
                    lockIcon = unlockSprite;
                }

                lockIcon.setPosition(listRect[0] + listRect[2] - lockIcon.getFrameWidth() - 5,
                        listRect[1] + selectedRow * rowHeight - levelScrollTarget + rowHeight / 2 - lockIcon.getFrameHeight() / 2);
                lockIcon.drawAt(g, lockIcon.tileX, lockIcon.tileY);
            }

            drawBorders(g);
            this.drawButton(g, this.buttonBack, alignRight);
            this.drawButton(g, this.buttonOk, alignLeft);
            drawScrollArrows(g);
        }
    }

    private void drawInstructions(Graphics g) {
        drawTitle(g, menuItems[2]);
        drawTextLines(g);
        drawBorders(g);
        this.drawButton(g, this.buttonBack, alignRight);
        drawScrollArrows(g);
    }

    /**
     * Draws the five marks relative to the top left corner of their 40-pixel square.
     */
    private static void drawQuestionMarks(Graphics g, int x, int y) {
        g.setFont(FlippysFlyingFrenzy.boldSmallFont);

        for(int i = 0; i < qmarkX.length; ++i) {
            g.setColor(qmarkColor[i]);
            g.drawString("?", x + qmarkX[i], y + qmarkY[i], 0);
        }

    }

    /**
     * Moves each phase 2 toward its end and recolors the mark; phase 0 gives colorBase itself.
     * Phases start even and move by 2, so they hit 0 and 100 exactly. At 100 the mark turns back,
     * and at 0 it turns and jumps to a new random spot 0 to 39 pixels in each direction.
     */
    private static void updateQuestionMarks() {
        for(int i = 0; i < qmarkX.length; ++i) {
            qmarkPhase[i] += qmarkDir[i] * 2;
            qmarkColor[i] = rgb((colorBase >> 16 & 255)
                            - fixedMul(colorOffsetR, qmarkPhase[i]),
                    (colorBase >> 8 & 255)
                            - fixedMul(colorOffsetG, qmarkPhase[i]),
                    (colorBase & 255)
                            - fixedMul(colorOffsetB, qmarkPhase[i]));
            if(qmarkDir[i] == -1 && qmarkPhase[i] == 0) {
                qmarkDir[i] = 1;
                qmarkX[i] = Math.abs(FlippysFlyingFrenzy.random.nextInt() % 40);
                qmarkY[i] = Math.abs(FlippysFlyingFrenzy.random.nextInt() % 40);
            }

            if(qmarkDir[i] == 1 && qmarkPhase[i] == 100) {
                qmarkDir[i] = -1;
            }
        }

    }

    /**
     * Items screen: draws the preview box, arrows on both sides of the panel, the level number and
     * item name above the box, and a damage bar out of 200 below it. An item whose level is still
     * locked shows "?" and an empty bar.
     */
    private void drawMessageScreen(Graphics g) {
        drawTitle(g, menuItems[4]);
        int referenceWidth = 176;
        // fixedDiv gives the screen width as a percentage of 176, so the box keeps its proportion:
        // 171 pixels on a 240-pixel-wide screen.
        int boxWidth = fixedMul(126, fixedDiv(referenceWidth, FlippysFlyingFrenzy.screenWidth));
        int boxY = listRect[1] + listRect[3] / 2 - 35;
        g.setColor(1850219);
        g.fillRoundRect(FlippysFlyingFrenzy.screenWidth / 2 - boxWidth / 2, boxY, boxWidth, 70, 8, 8);
        g.setClip(FlippysFlyingFrenzy.screenWidth / 2 - boxWidth / 2, boxY + 8, boxWidth, 54);
        // The preview is moved by the size of Effects.cameraY.
        drawLevelPreview(g, slotItem[this.itemIndex], FlippysFlyingFrenzy.screenWidth / 2, boxY + 35 - Math.abs(Effects.cameraY));
        g.setClip(0, 0, FlippysFlyingFrenzy.screenWidth, FlippysFlyingFrenzy.screenHeight);
        arrowSprite.transform = 0;
        arrowSprite.setPosition(boxRect[0] + 2 - 0, boxY + 35 - arrowSprite.getFrameHeight() / 2);
        arrowSprite.drawAt(g, arrowSprite.tileX, arrowSprite.tileY);
        arrowSprite.transform = 2;
        // Only x changes, so the right arrow keeps the y set for the left one.
        arrowSprite.tileX = boxRect[0] + boxRect[2] - 2 - arrowSprite.getFrameWidth() + 0;
        arrowSprite.drawAt(g, arrowSprite.tileX, arrowSprite.tileY);
        g.setFont(FlippysFlyingFrenzy.boldSmallFont);
        g.setColor(16777215);
        boolean locked = false;
        if(Settings.getSetting("levellock" + levelIndexOfTile[slotItem[this.itemIndex]]) == 0) {
            locked = true;
        }

        drawCenteredText(g, Localization.getString("Level") + " " + (levelIndexOfTile[slotItem[this.itemIndex]] + 1),
                listRect[1] + listRect[3] / 2 - 35 - 2 * g.getFont().getHeight() - 7, listRect[2]);
        String itemName = Localization.getString("OBS" + slotItem[this.itemIndex]);
        if(locked) {
            itemName = "?";
        }

        drawCenteredText(g, itemName, listRect[1] + listRect[3] / 2 - 35 - g.getFont().getHeight() - 7,
                listRect[2]);
        drawCenteredText(g, Localization.getString("Damage"), listRect[1] + listRect[3] / 2 - 35 + 70 + 7,
                listRect[2]);
        int damage = Effects.spinStepValues[slotItem[this.itemIndex]];
        if(locked) {
            damage = 0;
        }

        drawBar(g, FlippysFlyingFrenzy.screenWidth / 2 - boxWidth / 2 + 5,
                listRect[1] + listRect[3] / 2 - 35 + 70 + 23, boxWidth - 10, 8, damage, 200, 398892, 13639715);
        drawBorders(g);
        this.drawButton(g, this.buttonBack, alignRight);
    }

    /**
     * Shows question marks while the item's level is locked; otherwise draws that item's preview
     * centered on x, y. Previews with particles emit into and update the shared stage lists each
     * time they are drawn, so they animate at the draw rate. Item ids without a case draw nothing.
     */
    private static void drawLevelPreview(Graphics g, int item, int x, int y) {
        if(Settings.getSetting("levellock" + levelIndexOfTile[item]) == 0) {
            drawQuestionMarks(g, x - 20, y - 20);
        } else {
            switch(item) {
                case 1:
                    Effects.drawLogs(g, x, y + 15);
                    Effects.updateSparks();
                    break;
                case 2:
                    Effects.drawLake(g, x, y, 60);
                    // nextInt() > 0 holds about half the time, so an emission happens on roughly
                    // half of the frames divisible by 5, at a random x within 24 pixels of the
                    // center.
                    if(frameCount % 5 == 0 && FlippysFlyingFrenzy.random.nextInt() > 0) {
                        Effects.emit(3, x + FlippysFlyingFrenzy.random.nextInt() % 25, y, true);
                    }

                    stage.updateParticles(Effects.smallParticles);
                    stage.drawParticles(g, Effects.smallParticles);
                    break;
                case 3:
                    Effects.drawPowerline(g, x, y - 10, 60, 30, null, false);
                    // Within each 30-frame cycle the first bolt shows on frames 0 to 7 and the
                    // second on frames 6 to 10, so both show on frames 6 and 7.
                    if(frameCount % 30 < 8) {
                        Effects.drawLightning(g, x - 30, y - 10, x + 30, y + 10 - 10, false, 10, false);
                    }

                    if(frameCount % 30 >= 6 && frameCount % 30 < 11) {
                        Effects.drawLightning(g, x, y + 23 - 10, x + 30, y + 10 - 10, false, 10, false);
                    }
                    break;
                case 4: {
                    // The vertical swing reads only the first half of the sine table; the
                    // horizontal shift reads the whole table at half the rate.
                    int swingY = y + GameUtils.sineTable[frameCount * 12 % (GameUtils.sineTable.length / 2)] / 24;
                    Effects.drawLog(g, x - Math.abs(GameUtils.sineTable[frameCount * 6 % GameUtils.sineTable.length] / 5) + 25, swingY,
                            64, 20, x, y - 50);
                    break;
                }
                case 5:
                    Effects.drawSaw(g, x, y);
                    break;
                case 6:
                    Effects.drawBowling(g, x, y);
                    break;
                case 7:
                    Effects.drawGranate(g, x, y, -1, false, -1, null);
                    break;
                case 8:
                    Effects.drawFlamethrower(g, x + 10, y);
                    Effects.emit(6, x + 10, y, false);
                    Effects.emit(6, x + 10, y, false);
                    stage.updateParticles(Effects.particles);
                    stage.drawParticles(g, Effects.particles);
                    break;
                case 9:
                    Effects.drawLaserGadget(g, x - 15, y - 15, x + 20, y + 20, null, false);
                    stage.updateParticles(Effects.particles);
                    stage.drawParticles(g, Effects.particles);
                    break;
                case 10:
                    Effects.drawTorch(g, x + 10, y);
                    break;
                case 11:
                    Effects.drawFan(g, x, y);
                    break;
                case 12: {
                    int spriteX = x - Effects.chainsawSprite.getFrameWidth() / 2;
                    int spriteY = y - Effects.chainsawSprite.getFrameHeight() / 2;
                    Effects.drawChainsaw(g, spriteX, spriteY);
                    if(frameCount % 8 == 0) {
                        Effects.emit(101, spriteX + 27, spriteY + 19, true);
                    }

                    stage.updateParticles(Effects.smallParticles);
                    stage.drawParticles(g, Effects.smallParticles);
                    break;
                }
                case 13:
                    Effects.drawBird(g, x, y);
                    break;
                case 15:
                    Effects.drawBattery(g, x, y, null, false);
                    break;
                case 16:
                    Effects.drawFireworks(g, x, y);
                    break;
                case 17:
                    Effects.drawBarbwire(g, x, y);
                    break;
                case 18:
                    Effects.drawSaw(g, x, y);
                    break;
                case 19:
                    Effects.drawMirror(g, x, y);
                    break;
                case 20:
                    Effects.drawRock(g, x, y);
                    break;
                case 21:
                    Effects.drawIron(g, x, y);
                    if(frameCount % 5 == 0) {
                        Effects.emit(1, x, y, true);
                    }

                    stage.updateParticles(Effects.smallParticles);
                    stage.drawParticles(g, Effects.smallParticles);
                    break;
                case 22:
                    Effects.drawMixer(g, x - (Effects.mixerSprite.getFrameWidth() >> 1), y - (Effects.mixerSprite.getFrameHeight() >> 1));
                    break;
                case 23:
                    Effects.drawHaeksaks(g, x - (Effects.haeksaksSprite.getFrameWidth() >> 1), y - (Effects.haeksaksSprite.getFrameHeight() >> 1));
                    break;
                case 24:
                    Effects.drawBeeHiveAndBees(g, x - (Effects.beeHiveSprite.getFrameWidth() >> 1), y - (Effects.beeHiveSprite.getFrameHeight() >> 1));
                    break;
                case 26:
                    Effects.drawGasolineIdle(g, x - (Effects.signSprite.getFrameWidth() >> 1), y - (Effects.signSprite.getFrameHeight() >> 1));
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Draws an up arrow once the content is scrolled away from the top and a down arrow while
     * content remains below. The two arrows bob one pixel in opposite directions, switching every
     * 5 frames.
     */
    private static void drawArrows(Graphics g, int x, int y) {
        if(Math.abs(scrollOffset) > 0) {
            arrowSprite.transform = 5;
            arrowSprite.setPosition(x - 1, y - frameCount / 5 % 2);
            arrowSprite.drawAt(g, arrowSprite.tileX, arrowSprite.tileY);
        }

        if(Math.abs(scrollOffset) < contentHeight - activeRect[3]) {
            arrowSprite.transform = 6;
            arrowSprite.setPosition(x + arrowSprite.getFrameWidth() + 2 + 1,
                    y + frameCount / 5 % 2);
            arrowSprite.drawAt(g, arrowSprite.tileX, arrowSprite.tileY);
        }

    }

    /**
     * Lists names on the left and scores right-aligned inside listRect, two font heights apart and
     * shifted by scrollOffset, then draws the frame, the arrows and the Back button.
     */
    private void drawHighscores(Graphics g) {
        drawTitle(g, menuItems[5]);
        activeRect = listRect;
        g.setFont(FlippysFlyingFrenzy.boldSmallFont);
        g.setClip(activeRect[0], activeRect[1], activeRect[2], activeRect[3]);

        for(int i = 0; i < HighScores.scores.length; ++i) {
            g.drawString(HighScores.playerNames[i], activeRect[0],
                    activeRect[1] + i * 2 * g.getFont().getHeight() + scrollOffset, 0);
            g.drawString(HighScores.scores[i],
                    activeRect[0] + activeRect[2] - g.getFont().stringWidth(HighScores.scores[i]),
                    activeRect[1] + i * 2 * g.getFont().getHeight() + scrollOffset, 0);
        }

        g.setClip(0, 0, FlippysFlyingFrenzy.screenWidth, FlippysFlyingFrenzy.screenHeight);
        drawBorders(g);
        drawScrollArrows(g);
        this.drawButton(g, this.buttonBack, alignRight);
    }

    /**
     * Shows the current wrapped text with an OK button; for the completion screen this is the text
     * laid out in dialogRectAlt.
     */
    private void drawItemScreen(Graphics g) {
        drawDialogBox(g);
        this.drawButton(g, this.buttonOk, alignLeft);
    }

    /**
     * Lays out the letter grid in cells of listRect width / 7 by font height + 5. The cursor cell
     * gets a rounded highlight, the last two cells of row 3 are the erase and OK sprites, and the
     * name typed so far is drawn in quotes below the grid.
     */
    private static void drawNameEntry(Graphics g) {
        drawTitle(g, Localization.getString("EnterHS"));
        Font font = FlippysFlyingFrenzy.boldLargeFont;
        int[] cell = new int[]{listRect[2] / 7, font.getHeight() + 5};
        // The four letter rows and the name line make five cells, so starting two and a half cells
        // above listRect's middle centers them vertically.
        int gridY = listRect[3] / 2 - 2 * cell[1] - cell[1] / 2;
        g.setColor(66, 110, 128);
        // The half-cell terms cancel, so the highlight starts at the cell's left edge.
        g.fillRoundRect(listRect[0] + cursorCol * cell[0] + cell[0] / 2 - cell[0] / 2,
                listRect[1] + cursorRow * cell[1] + gridY - 2, cell[0], font.getHeight() + 2, 6, 6);
        g.setColor(255, 255, 255);

        for(int row = 0; row < 4; ++row) {
            for(int col = 0; col < 7; ++col) {
                if(row == 3 && col > 4) {
                    if(col == 5) {
                        eraseButtonSprite.setPosition(listRect[0] + col * cell[0] + cell[0] / 2
                                        - eraseButtonSprite.getFrameWidth() / 2,
                                listRect[1] + row * cell[1] + gridY + (font.getHeight() / 2 - 1)
                                        - eraseButtonSprite.getFrameHeight() / 2);
                        eraseButtonSprite.drawAt(g, eraseButtonSprite.tileX, eraseButtonSprite.tileY);
                    }

                    if(col == 6) {
                        highscoreOkSprite.setPosition(listRect[0] + col * cell[0] + cell[0] / 2
                                        - highscoreOkSprite.getFrameWidth() / 2,
                                listRect[1] + row * cell[1] + gridY
                                        + (font.getHeight() / 2 - 1) - highscoreOkSprite.getFrameHeight() / 2);
                        highscoreOkSprite.drawAt(g, highscoreOkSprite.tileX, highscoreOkSprite.tileY);
                    }
                } else {
                    String letter = "" + (char) (65 + (row * 7 + col));
                    g.drawString(letter, listRect[0] + col * cell[0] + cell[0] / 2 - font.stringWidth(letter) / 2,
                            listRect[1] + row * cell[1] + gridY, 0);
                }
            }
        }

        drawCenteredText(g, new StringBuffer().append("\"").append(enteredName).append("\"").toString(),
                listRect[1] + 4 * cell[1] + gridY, FlippysFlyingFrenzy.screenWidth - 30);
    }

    /**
     * Places the scroll arrows centered just above the screen's bottom edge.
     */
    private static void drawScrollArrows(Graphics g) {
        drawArrows(g, FlippysFlyingFrenzy.screenWidth / 2 - arrowSprite.getFrameWidth(),
                FlippysFlyingFrenzy.screenHeight - arrowSprite.getFrameHeight() - 3);
    }

    /**
     * Draws a background strip one pixel wider on each side and a fill covering value/max of the
     * width, inset one pixel from top and bottom. The ratio uses 16-bit fixed point: value 50, max
     * 200 and width 100 give (200 << 16) / 100 = 131072, then (50 << 16) / 131072 = 25. width must
     * be positive, max << 16 must fit in an int, and (max << 16) / width must not be 0.
     */
    private static void drawBar(Graphics g, int x, int y, int width, int height, int value, int max, int backColor, int barColor) {
        int fillWidth = (value << 16) / ((max << 16) / width);
        g.setColor(backColor);
        g.fillRect(x - 1, y, width + 2, height);
        g.setColor(barColor);
        g.fillRect(x, y + 1, fillWidth, height - 2);
    }

    /**
     * Draws a title in the large font centered at y 10, scrolling when it is wider than the screen
     * less 30.
     */
    private static void drawTitle(Graphics g, String text) {
        g.setColor(255, 255, 255);
        g.setFont(FlippysFlyingFrenzy.boldLargeFont);
        drawScrollingText(g, text,
                FlippysFlyingFrenzy.screenWidth / 2 - Math.min(g.getFont().stringWidth(text), FlippysFlyingFrenzy.screenWidth - 30) / 2,
                10, Math.min(g.getFont().stringWidth(text), FlippysFlyingFrenzy.screenWidth - 30));
    }

    /**
     * When no fade is active, the zoom grows by 8 per frame up to 100 (13 frames from 0), and once
     * it is there the camera is reset each frame. Each orbit pair is then rescaled to the zoom
     * when idle and rotated about the screen center by (frameCount + k * 11) * 8 degrees mod 360
     * for orbit k, so each orbit turns 8 degrees per frame and neighbors stay 88 degrees apart.
     */
    private static void updateStars() {
        if(fadeOutFrame == -1 && fadeInFrame == -1) {
            if(zoomLevel < 100) {
                zoomLevel += 8;
                if(zoomLevel > 100) {
                    zoomLevel = 100;
                }
            } else {
                Effects.cameraX = 0;
                Effects.view.x = 0;
                Effects.scrollAccum = 0L;
                zoomLevel = 100;
            }
        }

        // The end screen stays at normal scale.
        if(state == 110) {
            zoomLevel = 100;
        }

        if(zoomLevel > 20) {
            if(zoomCounter < 100) {
                zoomCounter += 4;
            } else {
                zoomCounter = 102;
            }
        }

        for(int i = 0; i < orbitPoints.length; i += 2) {
            if(fadeOutFrame == -1 && fadeInFrame == -1) {
                ringSizes[i / 2] = fixedMul(baseRingSizes[i / 2], zoomLevel);
                orbitOffsets[i] = fixedMul(baseOrbitOffsets[i], zoomLevel);
                orbitOffsets[i + 1] = fixedMul(baseOrbitOffsets[i + 1], zoomLevel);
            }

            int[] rotated = rotatePoint(centerPoint[0], centerPoint[1], orbitOffsets[i], orbitOffsets[i + 1],
                    (frameCount + i / 2 * 11) * 8 % 360);
            orbitPoints[i] = rotated[0];
            orbitPoints[i + 1] = rotated[1];
        }

    }

    // Scales a value by a percentage using 8-bit fixed point.
    protected static int fixedMul(int value, int percent) {
        // Example: fixedMul(200, 50) gives 51200 / 100 = 512, times 50 = 25600, shifted back =
        // 100. Dividing before multiplying loses a little, so fixedMul(99, 100) gives 98. value *
        // 256 / 100 * percent must fit in an int.
        value <<= 8;
        value /= 100;
        value *= percent;
        value >>= 8;
        return value;
    }

    // Returns value as a percentage of base using 8-bit fixed point.
    protected static int fixedDiv(int base, int value) {
        // Computes value * 256 / (base * 256 / 100); for example, fixedDiv(176, 240) is 61440 /
        // 450 = 136. base must be at least 1, or the divisor becomes 0.
        value <<= 8;
        base <<= 8;
        base /= 100;
        value /= base;
        return value;
    }

    /**
     * Rotates the offset by angle degrees and adds the center. Table entries are shifted up 8 and
     * the products down 16, so each product is scaled by the entry / 256; the cosine is read 90
     * entries further on. angle must not be negative, because % keeps the sign.
     */
    private static int[] rotatePoint(int centerX, int centerY, int offsetX, int offsetY, int angle) {
        int[] result = new int[2];
        int sin = GameUtils.sineTable[angle % 360] << 8;
        int cos = GameUtils.sineTable[(angle + 90) % 360] << 8;
        result[0] = (offsetX * cos - offsetY * sin >> 16) + centerX;
        result[1] = (offsetY * cos + offsetX * sin >> 16) + centerY;
        return result;
    }

    /**
     * Text that fits the width is drawn as is. Wider text is clipped to a band that wide and drawn
     * twice, one loop width apart, shifted left by its marquee offset, which then grows by 1 pixel
     * modulo the loop width; the two copies make the wrap seamless. The clip is always reset to
     * the full screen afterwards, which drops any clip the caller had set.
     */
    private static void drawScrollingText(Graphics g, String text, int x, int y, int width) {
        int textWidth = g.getFont().stringWidth(text);
        if(textWidth < width + 1) {
            g.drawString(text, x, y, 0);
        } else {
            // The loop width includes one space, so the end of the text and its restart are
            // separated.
            int loopWidth = textWidth + g.getFont().stringWidth(" ");
            g.setClip(x, 0, width, FlippysFlyingFrenzy.screenHeight);
            String padded = text + " ";
            g.drawString(padded, -getWaveOffset() + x, y, 0);
            g.drawString(padded, -getWaveOffset() + loopWidth + x, y, 0);
            advanceWave(loopWidth);
        }

        g.setClip(0, 0, FlippysFlyingFrenzy.screenWidth, FlippysFlyingFrenzy.screenHeight);
    }

    /**
     * Centers about the screen's middle rather than about any rectangle, and limits the shown
     * width to maxWidth.
     */
    private static void drawCenteredText(Graphics g, String text, int y, int maxWidth) {
        int textWidth = g.getFont().stringWidth(text);
        drawScrollingText(g, text,
                FlippysFlyingFrenzy.screenWidth / 2 - Math.min(textWidth, maxWidth) / 2, y,
                Math.min(textWidth, maxWidth));
    }

    private static void advanceWave(int loopWidth) {
        // Advances the slot just used and moves on to the next one; it is called only after
        // getWaveOffset has read the slot.
        waveTable[waveIndex]++;
        waveTable[waveIndex] %= loopWidth;
        ++waveIndex;
    }

    private static int getWaveOffset() {
        return waveTable[waveIndex];
    }

    /**
     * Draws black small-font text on the bottom line at the left, center or right, scrolling when
     * it is wider than wrapWidth.
     */
    protected static void drawFooterText(Graphics g, String text, int align) {
        g.setColor(0, 0, 0);
        g.setFont(FlippysFlyingFrenzy.smallFont);
        int textWidth = g.getFont().stringWidth(text);
        int textHeight = g.getFont().getHeight();
        if(align == alignLeft) {
            drawScrollingText(g, text, 2, FlippysFlyingFrenzy.screenHeight - textHeight + 1,
                    Math.min(textWidth, wrapWidth));
        }

        if(align == alignCenter) {
            drawScrollingText(g, text,
                    FlippysFlyingFrenzy.screenWidth / 2 - Math.min(textWidth, wrapWidth) / 2,
                    FlippysFlyingFrenzy.screenHeight - textHeight + 1, Math.min(textWidth, wrapWidth));
        }

        if(align == alignRight) {
            drawScrollingText(g, text,
                    FlippysFlyingFrenzy.screenWidth - 2 - Math.min(textWidth, wrapWidth),
                    FlippysFlyingFrenzy.screenHeight - textHeight + 1, Math.min(textWidth, wrapWidth));
        }

    }

    /**
     * Maps the button id to its sprite and puts it in a bottom corner or at the bottom center, 2
     * pixels from the edges. button must be one of the three ids, or no sprite is chosen.
     */
    private void drawButton(Graphics g, int button, int align) {
        FrameSprite sprite = null;
        if(button == this.buttonBack) {
            sprite = backButtonSprite;
        }

        if(button == this.buttonClose) {
            sprite = closeButtonSprite;
        }

        if(button == this.buttonOk) {
            sprite = okButtonSprite;
        }

        if(align == alignLeft) {
            sprite.setPosition(2,
                    FlippysFlyingFrenzy.screenHeight - 2 - sprite.getFrameHeight());
        }

        if(align == alignCenter) {
            sprite.setPosition(FlippysFlyingFrenzy.screenWidth / 2 - sprite.getFrameWidth() / 2,
                    FlippysFlyingFrenzy.screenHeight - 2 - sprite.getFrameHeight());
        }

        if(align == alignRight) {
            sprite.setPosition(FlippysFlyingFrenzy.screenWidth - sprite.getFrameWidth() - 2,
                    FlippysFlyingFrenzy.screenHeight - 2 - sprite.getFrameHeight());
        }

        sprite.drawAt(g, sprite.tileX, sprite.tileY);
    }

    /**
     * Works like drawButton but anchors the sprite to activeRect: it straddles the rectangle's
     * bottom edge, shifted by padding less 6, at the left end, the middle or the right end.
     */
    private void drawButtonInBox(Graphics g, int button, int align) {
        FrameSprite sprite = null;
        if(button == this.buttonBack) {
            sprite = backButtonSprite;
        }

        if(button == this.buttonClose) {
            sprite = closeButtonSprite;
        }

        if(button == this.buttonOk) {
            sprite = okButtonSprite;
        }

        if(align == alignLeft) {
            sprite.setPosition(
                    activeRect[0] - 2 * padding + 6,
                    activeRect[1] + activeRect[3] - sprite.getFrameHeight() / 2 + padding - 6);
        }

        if(align == alignCenter) {
            sprite.setPosition(
                    activeRect[0] + activeRect[2] / 2 - sprite.getFrameWidth() / 2,
                    activeRect[1] + activeRect[3] - sprite.getFrameHeight() / 2 + padding - 6);
        }

        if(align == alignRight) {
            sprite.setPosition(
                    activeRect[0] + activeRect[2] - sprite.getFrameWidth() / 2 + padding - 6,
                    activeRect[1] + activeRect[3] - sprite.getFrameHeight() / 2 + padding - 6);
        }

        sprite.drawAt(g, sprite.tileX, sprite.tileY);
    }

    /**
     * Wraps text to rect's width in font, makes rect the active rectangle and resets the scroll to
     * the top. Spaces and newlines split the text into words, and a newline also adds a line-break
     * token; words wider than the rectangle are first cut by splitWord. The words then fill lines
     * greedily, each with a trailing space, as long as the line stays narrower than the width.
     * contentHeight becomes the line count times the font height; an empty string gives one blank
     * line.
     */
    private static void layoutText(String text, Font font, int[] rect) {
        activeRect = rect;
        scrollOffset = 0;
        int wordCount = 0;
        int lineIndex = 0;
        String word = "";

        int i;
        for(i = 0; i < wrappedLines.length; ++i) {
            wrappedLines[i] = null;
        }

        for(i = 0; i < rawWords.length; ++i) {
            rawWords[i] = null;
        }

        // Consecutive spaces leave empty words, which still add a space to the line.
        for(i = 0; i < text.length(); ++i) {
            if(text.charAt(i) == ' ' || text.charAt(i) == '\n') {
                if(font.stringWidth(word) > rect[2]) {
                    String[] parts = splitWord(word, rect[2], font);

                    for(int j = 0; j < parts.length - 1; ++j) {
                        rawWords[wordCount] = parts[j];
                        ++wordCount;
                    }

                    word = parts[parts.length - 1];
                }

                rawWords[wordCount] = word;
                word = "";
                ++wordCount;
                if(text.charAt(i) == '\n') {
                    rawWords[wordCount] = "\n";
                    ++wordCount;
                }
            } else {
                word = word + text.charAt(i);
            }
        }

        // The last word has no separator after it, so it is stored here, even when it is empty.
        rawWords[wordCount] = word;

        // Example: "Get ready" in a wide enough rect gives the single line "Get ready ". At most
        // 400 tokens and 80 lines fit the arrays.
        for(i = 0; i <= wordCount; ++i) {
            if(wrappedLines[lineIndex] == null) {
                wrappedLines[lineIndex] = "";
            }

            if(rawWords[i].equals("\n")) {
                ++lineIndex;
                if(wrappedLines[lineIndex] == null) {
                    wrappedLines[lineIndex] = "";
                }
            } else if(font.stringWidth(wrappedLines[lineIndex].toString() + rawWords[i] + " ") < activeRect[2]) {
                wrappedLines[lineIndex] = wrappedLines[lineIndex] + rawWords[i] + " ";
            } else {
                ++lineIndex;
                if(wrappedLines[lineIndex] == null) {
                    wrappedLines[lineIndex] = "";
                }

                wrappedLines[lineIndex] = wrappedLines[lineIndex] + rawWords[i] + " ";
            }

            rawWords[i] = null;
        }

        // lineIndex is the index of the last line, so contentHeight adds one: three lines give 3
        // font heights.
        lineCount = lineIndex;
        contentHeight = (lineCount + 1) * font.getHeight();

        for(i = 0; i < rawWords.length; ++i) {
            rawWords[i] = null;
        }

    }

    /**
     * Cuts a word into countLines pieces of equal character count, each followed by a space, with
     * the last piece taking the rest. Example: a 20-character word 250 pixels wide in a 100-pixel
     * rect gives 4 pieces of 6 characters at 0 to 6, 6 to 12 and 12 to 18, and a last piece of 2
     * characters.
     */
    private static String[] splitWord(String word, int width, Font font) {
        String[] parts = new String[countLines(font.stringWidth(word), width)];
        int partLength = word.length() / parts.length;
        if(font.stringWidth(word) % width != 0) {
            ++partLength;
        }

        for(int i = 0; i < parts.length; ++i) {
            if(i == parts.length - 1) {
                parts[i] = word.substring(i * partLength, word.length()) + " ";
            } else {
                parts[i] = word.substring(i * partLength, i * partLength + partLength) + " ";
            }
        }

        return parts;
    }

    private static int countLines(int textWidth, int maxWidth) {
        // Returns the number of whole widths plus 1, or plus 2 when there is a remainder: 200 in
        // 100 gives 3, and 250 in 100 gives 4.
        return textWidth % maxWidth == 0 ? textWidth / maxWidth + 1 : textWidth / maxWidth + 2;
    }

    /**
     * Draws wrappedLines from the top of activeRect, shifted by scrollOffset and clipped to the
     * rectangle. It stops at the first empty slot and skips lines that lie wholly outside the
     * visible band.
     */
    private static void drawTextLines(Graphics g) {
        g.setFont(FlippysFlyingFrenzy.boldSmallFont);
        g.setClip(activeRect[0], activeRect[1], activeRect[2], activeRect[3]);

        for(int i = 0; i < wrappedLines.length; ++i) {
            int lineY = activeRect[1] + i * g.getFont().getHeight() + scrollOffset;
            if(wrappedLines[i] == null) {
                break;
            }

            if(lineY + g.getFont().getHeight() > activeRect[1]
                    && lineY < activeRect[1] + activeRect[3]) {
                g.drawString(wrappedLines[i].toString(), activeRect[0],
                        activeRect[1] + i * g.getFont().getHeight() + scrollOffset, 0);
            }
        }

        g.setClip(0, 0, FlippysFlyingFrenzy.screenWidth, FlippysFlyingFrenzy.screenHeight);
    }

    /**
     * Ends a run and resets the level to 0. A campaign game with gameOver set goes to name entry
     * when completed is false, or to the completion screen when it is true. Both fade stamps are
     * set in the past so the fade already counts as done at zoom 300: with frameCount 500 and 7
     * frames, fadeInFrame is 492 and fadeOutFrame is 485. Any other case plays sound 6 if sound is
     * on and goes to the main menu.
     */
    private static void endGame(boolean completed) {
        currentLevel = 0;
        if(gameOver && gameMode == 0) {
            cursorCol = 0;
            cursorRow = 0;
            zoomLevel = 300;
            fadeInFrame = frameCount - transitionFrames - 1;
            fadeOutFrame = frameCount - transitionFrames * 2 - 1;
            if(!completed && gameOver) {
                state = 109;
                pendingScreen = 109;
            } else {
                state = 110;
                pendingScreen = 110;
                if(Settings.getSetting("sound") == 1) {
                    SoundPlayer.play(6);
                }
            }

            gameOver = false;
        } else {
            if(Settings.getSetting("sound") == 1) {
                SoundPlayer.play(6);
            }

            resetToMenu();
        }

    }

    /**
     * Goes straight to the main menu without a fade. Both stamps become -1 so updateStars grows
     * the zoom again, and the level list window returns to the top.
     */
    private static void resetToMenu() {
        currentLevel = 0;
        Tether.score = 0;
        fadeInFrame = -1;
        fadeOutFrame = -1;
        levelScrollTarget = 0;
        state = 100;
    }

    /**
     * Opens the two-row pause menu only during play, when it is not already open and
     * player.alerted is false. It starts at row 0 with no scroll and makes dialogRect active.
     */
    public static void openPauseMenu() {
        if(state == 0 && !pauseMenuOpen && !player.alerted) {
            levelScrollY = 0;
            levelScrollTarget = 0;
            scrollVelocity = 0;
            selectedRow = 0;
            contentHeight = 2 * rowHeight;
            activeRect = dialogRect;
            pauseMenuOpen = true;
        }

    }

    private void initStarsTick() {
        // On frames where frameCount % 6 is 1, every star gets a fresh twinkle flag.
        if(frameCount % 6 == 1) {
            for(int i = 0; i < this.stars.length; ++i) {
                this.stars[i][2] = Math.abs(this.random.nextInt()) % 2;
            }
        }

    }

    /**
     * Fills the background and draws each star at its fixed-point position, in a second color when
     * its flag is 1, with a cross around flagged size-3 stars. Outside loading it adds the four
     * panel corners around boxRect, and fills the panel itself once a fade into a submenu has
     * finished.
     */
    private void drawStarfield(Graphics g) {
        g.setColor(398892);
        g.fillRect(0, 0, FlippysFlyingFrenzy.screenWidth, FlippysFlyingFrenzy.screenHeight);

        int i;
        for(i = 0; i < this.stars.length; ++i) {
            g.setColor(16777215);
            if(this.stars[i][4] == 3 && this.stars[i][2] == 1) {
                g.setColor(4360679);
                g.drawLine((this.stars[i][0] >> 8) + 1,
                        (this.stars[i][1] >> 8) - 1, (this.stars[i][0] >> 8) + 1,
                        (this.stars[i][1] >> 8) + 3);
                g.drawLine((this.stars[i][0] >> 8) - 1,
                        (this.stars[i][1] >> 8) + 1, (this.stars[i][0] >> 8) + 3,
                        (this.stars[i][1] >> 8) + 1);
            }

            if(this.stars[i][2] == 1) {
                g.setColor(14149370);
            }

            g.fillArc(this.stars[i][0] >> 8, this.stars[i][1] >> 8, this.stars[i][4],
                    this.stars[i][4], 0, 360);
        }

        if(state != 200) {
            // True only when a fade-in is newer than any fade-out and transitionFrames frames have
            // passed, which means a submenu or end screen is showing.
            if(fadeInFrame > fadeOutFrame && fadeInFrame != -1
                    && frameCount - fadeInFrame >= transitionFrames) {
                g.setColor(928595);
                g.fillRect(boxRect[0], boxRect[1], boxRect[2], boxRect[3]);
            }

            menuCornerSprite.transform = 0;
            menuCornerSprite.setPosition(boxRect[0] - borderInsetX, boxRect[1] - borderInsetY);
            menuCornerSprite.drawAt(g, menuCornerSprite.tileX, menuCornerSprite.tileY);
            menuCornerSprite.transform = 5;
            menuCornerSprite.setPosition(
                    1 + boxRect[0] - borderInsetX + boxRect[2] + 2 * borderInsetX
                            - menuCornerSprite.getFrameWidth(),
                    boxRect[1] - borderInsetY);
            menuCornerSprite.drawAt(g, menuCornerSprite.tileX, menuCornerSprite.tileY);
            menuCornerSprite.transform = 3;
            menuCornerSprite.setPosition(
                    1 + boxRect[0] - borderInsetX + boxRect[2] + 2 * borderInsetX
                            - menuCornerSprite.getFrameWidth(),
                    boxRect[1] - borderInsetY + boxRect[3] + 2 * borderInsetY
                            - menuCornerSprite.getFrameHeight() + 1);
            menuCornerSprite.drawAt(g, menuCornerSprite.tileX, menuCornerSprite.tileY);
            menuCornerSprite.transform = 6;
            menuCornerSprite.setPosition(boxRect[0] - borderInsetX,
                    boxRect[1] - borderInsetY + boxRect[3] + 2 * borderInsetY
                            - menuCornerSprite.getFrameHeight() + 1);
            menuCornerSprite.drawAt(g, menuCornerSprite.tileX, menuCornerSprite.tileY);
        }

    }

    /**
     * Places each star at a random pixel stored shifted left by 8, with a random flag, a value
     * from 20 to 96 in steps of 4, and a size from 1 to 3.
     */
    private void initStars() {
        for(int i = 0; i < this.stars.length; ++i) {
            // % binds before <<, so this is (random % width) << 8.
            this.stars[i][0] = Math.abs(this.random.nextInt()) % FlippysFlyingFrenzy.screenWidth << 8;
            this.stars[i][1] = Math.abs(this.random.nextInt()) % FlippysFlyingFrenzy.screenHeight << 8;
            this.stars[i][2] = Math.abs(this.random.nextInt()) % 2;
            this.stars[i][3] = (Math.abs(this.random.nextInt()) % 20 << 2) + 20;
            this.stars[i][4] = Math.abs(this.random.nextInt()) % 3 + 1;
        }

        System.out.println("made starfield");
    }

    public static int getLoadProgress() {
        return loadProgress;
    }

    /**
     * Stores the loading percentage and, when redraw is true, asks the loading screen to repaint
     * at once.
     */
    public static void setLoadProgress(int progress, boolean redraw) {
        loadProgress = progress;
        if(redraw) {
            FlippysFlyingFrenzy.loadingScreen.requestPaint();
        }

    }

    /**
     * Builds the lookup tables, scaling values, sprites, layout rectangles, menu labels and
     * question marks. It writes static arrays in place, so a second instance scales the orbit
     * offsets and ring sizes again.
     */
    public GameScreen2() {
        this.random = new Random();
        this.running = false;
        this.controlLocked = false;
        this.moveDx = 0;
        this.moveDy = 0;
        this.moveVelocity = 0;
        this.bonusLives = 2;
        this.buttonBack = 0;
        this.buttonClose = 1;
        this.buttonOk = 2;
        this.itemIndex = 0;
        this.levelCount = 18;
        this.scrollDirection = 0;
        this.optionRowHeight = FlippysFlyingFrenzy.boldSmallFont.getHeight() + 10;
        this.optionScrollVelocity = 0;
        this.optionSelected = 0;
        this.optionScrollY = 0;
        this.optionScrollTarget = 0;
        this.optionScrollDir = 0;

        // 45 stars, randomized right away.
        this.stars = new int[45][5];
        this.initStars();
        // Item id to the level whose unlock reveals it.
        levelIndexOfTile[18] = 0;
        levelIndexOfTile[3] = 0;
        levelIndexOfTile[5] = 0;
        levelIndexOfTile[6] = 0;
        levelIndexOfTile[13] = 1;
        levelIndexOfTile[24] = 2;
        levelIndexOfTile[10] = 3;
        levelIndexOfTile[11] = 4;
        levelIndexOfTile[23] = 4;
        levelIndexOfTile[9] = 5;
        levelIndexOfTile[15] = 6;
        levelIndexOfTile[21] = 7;
        levelIndexOfTile[22] = 7;
        levelIndexOfTile[1] = 8;
        levelIndexOfTile[26] = 8;
        levelIndexOfTile[7] = 9;
        levelIndexOfTile[2] = 10;
        levelIndexOfTile[4] = 11;
        levelIndexOfTile[20] = 12;
        levelIndexOfTile[17] = 13;
        levelIndexOfTile[16] = 14;
        levelIndexOfTile[12] = 15;
        levelIndexOfTile[8] = 16;
        levelIndexOfTile[19] = 17;
        // Level to the item shown by the new item dialog.
        itemForLevel[1] = 13;
        itemForLevel[2] = 24;
        itemForLevel[3] = 10;
        itemForLevel[4] = 11;
        itemForLevel[4] = 23;
        itemForLevel[5] = 9;
        itemForLevel[6] = 15;
        itemForLevel[7] = 21;
        itemForLevel[7] = 22;
        itemForLevel[8] = 1;
        itemForLevel[8] = 26;
        itemForLevel[9] = 7;
        itemForLevel[10] = 2;
        itemForLevel[11] = 4;
        itemForLevel[12] = 20;
        itemForLevel[13] = 17;
        itemForLevel[14] = 16;
        itemForLevel[15] = 12;
        itemForLevel[16] = 8;
        itemForLevel[17] = 19;
        // Order of items on the items screen, indices 0 to 23.
        slotItem[0] = 5;
        slotItem[1] = 6;
        slotItem[2] = 18;
        slotItem[3] = 3;
        slotItem[4] = 13;
        slotItem[5] = 24;
        slotItem[6] = 10;
        slotItem[7] = 11;
        slotItem[8] = 23;
        slotItem[9] = 9;
        slotItem[10] = 15;
        slotItem[11] = 21;
        slotItem[12] = 22;
        slotItem[13] = 1;
        slotItem[14] = 26;
        slotItem[15] = 7;
        slotItem[16] = 2;
        slotItem[17] = 4;
        slotItem[18] = 20;
        slotItem[19] = 17;
        slotItem[20] = 16;
        slotItem[21] = 12;
        slotItem[22] = 8;
        slotItem[23] = 19;
        // 176 by 208 is the reference layout. On a 240 by 320 screen these give 136 and 153, and
        // the orbit sizes are scaled by 153, so a 10-pixel offset becomes 14.
        scaleX = fixedDiv(176, FlippysFlyingFrenzy.screenWidth);
        scaleY = fixedDiv(208, FlippysFlyingFrenzy.screenHeight);

        for(int i = 0; i < baseOrbitOffsets.length; ++i) {
            baseOrbitOffsets[i] = fixedMul(baseOrbitOffsets[i], Math.max(scaleX, scaleY));
        }

        for(int i = 0; i < baseRingSizes.length; ++i) {
            baseRingSizes[i] = fixedMul(baseRingSizes[i], Math.max(scaleX, scaleY));
        }

        ufoSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("ufo.s"));
        arrowSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("arrow.s"));
        borderBotSprite = new FrameSprite(
                ResourceLoader.getInstance().getSprite("border_bot.s"));
        borderLeftSprite = new FrameSprite(
                ResourceLoader.getInstance().getSprite("border_left.s"));
        borderRightSprite = new FrameSprite(
                ResourceLoader.getInstance().getSprite("border_right.s"));
        backButtonSprite = new FrameSprite(
                ResourceLoader.getInstance().getSprite("pil_back.s"));
        closeButtonSprite = new FrameSprite(
                ResourceLoader.getInstance().getSprite("pil_close.s"));
        okButtonSprite = new FrameSprite(
                ResourceLoader.getInstance().getSprite("pil_ok.s"));
        lockSprite = new FrameSprite(ResourceLoader.getInstance().getSprite("lock.s"));
        unlockSprite = new FrameSprite(
                ResourceLoader.getInstance().getSprite("unlock.s"));
        megaphoneSprite = new FrameSprite(
                ResourceLoader.getInstance().getSprite("megafon.s"));
        eraseButtonSprite = new FrameSprite(
                ResourceLoader.getInstance().getSprite("highscore_erase.s"));
        highscoreOkSprite = new FrameSprite(
                ResourceLoader.getInstance().getSprite("highscore_ok.s"));
        new FrameSprite(
                ResourceLoader.getInstance().getSprite("jackhammer.s"));
        menuCornerSprite = new FrameSprite(
                ResourceLoader.getInstance().getSprite("menuCorner.s"));
        peteySprite = new FrameSprite(
                ResourceLoader.getInstance().getSprite("petey.s"));
        jaydeeSprite = new FrameSprite(
                ResourceLoader.getInstance().getSprite("jaydee.s"));
        logoSprite = new FrameSprite(
                ResourceLoader.getInstance().getSprite("gamelogo.s"));
        // Highest logo position: its bottom ends 4 pixels above the height of a standing character
        // sprite.
        logoMinY = FlippysFlyingFrenzy.screenHeight - jaydeeSprite.getFrameHeight() - logoSprite.getFrameHeight() - 4;
        highscoreHeight = HighScores.scores.length * FlippysFlyingFrenzy.boldSmallFont.getHeight() * 2;
        // The main panel: one margin from each side, below the large title with one margin above
        // and below it, ending one margin above the bottom.
        boxRect = new int[]{margin,
                margin * 2 + FlippysFlyingFrenzy.boldLargeFont.getHeight(), FlippysFlyingFrenzy.screenWidth
                - 2 * margin,
                FlippysFlyingFrenzy.screenHeight - 3 * margin - FlippysFlyingFrenzy.boldLargeFont.getHeight()};
        borderInsetX = boxRect[0];
        borderInsetY = boxRect[1];
        // boxRect inset by padding on every side, with its bottom another margin higher.
        listRect = new int[]{margin + padding,
                margin * 2 + FlippysFlyingFrenzy.boldLargeFont.getHeight() + padding, FlippysFlyingFrenzy.screenWidth
                - 2 * margin - padding * 2,
                FlippysFlyingFrenzy.screenHeight - 4 * margin - FlippysFlyingFrenzy.boldLargeFont.getHeight()
                        - padding * 2};
        int[] headerRect = new int[]{margin + padding, margin + FlippysFlyingFrenzy.boldLargeFont.getHeight(), FlippysFlyingFrenzy.screenWidth
                        - 2 * margin - 2 * padding,
                boxRect[3] / 2};
        // dialogRect is built while rowHeight still has its font-based value, so its height of two
        // and a half rows uses that value, not the lock-sprite height set further down.
        dialogRect = new int[]{margin + padding,
                FlippysFlyingFrenzy.screenHeight / 2 - rowHeight - rowHeight / 4, FlippysFlyingFrenzy.screenWidth
                - 2 * margin - 2 * padding,
                2 * rowHeight + rowHeight / 2};
        // Same size as dialogRect, moved up by half of its y.
        dialogRectAlt = new int[]{dialogRect[0],
                dialogRect[1] - dialogRect[1] / 2, dialogRect[2], dialogRect[3]};
        // One text line tall, centered vertically.
        messageRect = new int[]{margin + padding,
                FlippysFlyingFrenzy.screenHeight / 2 - FlippysFlyingFrenzy.boldSmallFont.getHeight() / 2, FlippysFlyingFrenzy.screenWidth
                - 2 * margin - 2 * padding,
                FlippysFlyingFrenzy.boldSmallFont.getHeight()};
        // Tall enough for a 70-pixel preview, three lines of text and three paddings, centered
        // vertically.
        optionRect = new int[]{margin + padding,
                FlippysFlyingFrenzy.screenHeight / 2 - (70 + 3 * FlippysFlyingFrenzy.boldSmallFont.getHeight() + 3 * padding) / 2,
                FlippysFlyingFrenzy.screenWidth - 2 * margin - 2 * padding,
                70 + 3 * FlippysFlyingFrenzy.boldSmallFont.getHeight() + 3 * padding};
        // Replaces the font-based option row height set earlier.
        this.optionRowHeight = listRect[3] / 2 - 10;
        stage = new Effects();
        menuItems[0] = Localization.getString("Start");
        menuItems[1] = Localization.getString("Practice");
        menuItems[2] = Localization.getString("Instructions");
        menuItems[3] = Localization.getString("About");
        menuItems[4] = Localization.getString("Items");
        menuItems[5] = Localization.getString("Highscore");
        menuItems[6] = Localization.getString("Options");
        menuItems[7] = Localization.getString("Exit");
        // From here on, the level list and pause menu rows follow the lock icon's height.
        rowHeight = lockSprite.getFrameHeight() - 5;

        // Each mark starts at a random spot with an even phase from 2 to 100, its matching color
        // and a random direction, so the marks fade out of step.
        for(int i = 0; i < qmarkX.length; ++i) {
            qmarkX[i] = Math.abs(FlippysFlyingFrenzy.random.nextInt() % 40);
            qmarkY[i] = Math.abs(FlippysFlyingFrenzy.random.nextInt() % 40);
            int phase = 2 + 2 * Math.abs(FlippysFlyingFrenzy.random.nextInt() % 50);
            qmarkColor[i] = rgb(
                    (colorBase >> 16 & 255) - fixedMul(colorOffsetR, phase),
                    (colorBase >> 8 & 255) - fixedMul(colorOffsetG, phase),
                    (colorBase & 255) - fixedMul(colorOffsetB, phase));
            qmarkDir[i] = 1;
            if(FlippysFlyingFrenzy.random.nextInt() > 0) {
                qmarkDir[i] = -1;
            }

            qmarkPhase[i] = phase;
        }

    }

    static {
        // Runs when the class loads and reads FlippysFlyingFrenzy's screen size and fonts, so
        // those must be set before this class is first used.
        scaleX = 0;
        scaleY = 0;
        currentLevel = 0;
        gameMode = 0;
        frameCount = 1;
        frameDelayMs = 55L;
        gameOver = false;
        levelIndexOfTile = new int[27];
        itemForLevel = new int[27];
        slotItem = new int[26];
        pauseMenuOpen = false;
        menuItems = new String[8];
        menuSelection = 0;
        fadeInFrame = -1;
        fadeOutFrame = -1;
        // 7 frames at 55 ms make a fade last about 0.4 seconds.
        transitionFrames = 7;
        // The game opens on the main menu.
        state = 100;
        pendingScreen = -1;
        transitioning = false;
        centerPoint = new int[]{FlippysFlyingFrenzy.screenWidth / 2, FlippysFlyingFrenzy.screenHeight / 2};
        baseOrbitOffsets = (new int[]{5, 0, 10, 0, 10, 0, 10, 0, 10, 0, 10, 0});
        orbitOffsets = (new int[]{5, 0, 10, 0, 10, 0, 10, 0, 10, 0, 10, 0});
        // The static field is reached through the class type, so the null reference is never
        // dereferenced; orbitPoints gets 12 entries.
        orbitPoints = new int[((GameScreen2) null).baseOrbitOffsets.length];
        baseRingSizes = new int[]{35, 60, 130, 180, 230, 300};
        ringSizes = new int[]{35, 60, 130, 180, 230, 300};
        // The zoom starts at 0, so updateStars grows it in steps of 8 and the border pieces slide
        // in over 13 frames.
        zoomLevel = 0;
        zoomCounter = 0;
        borderInsetX = 0;
        borderInsetY = 0;
        waveTable = new int[10];
        waveIndex = 0;
        FlippysFlyingFrenzy.boldLargeFont.getHeight();
        FlippysFlyingFrenzy.boldSmallFont.getHeight();
        alignLeft = 0;
        alignCenter = 1;
        alignRight = 2;
        wrapWidth = FlippysFlyingFrenzy.screenWidth / 3 - 10;
        margin = 15;
        boxRect = new int[4];
        listRect = new int[4];
        dialogRect = new int[4];
        dialogRectAlt = new int[4];
        optionRect = new int[4];
        messageRect = new int[4];
        padding = 10;
        // Layout capacity: 80 wrapped lines and 400 tokens per text.
        wrappedLines = new String[80];
        rawWords = new String[400];
        rowHeight = FlippysFlyingFrenzy.boldSmallFont.getHeight() + 10;
        scrollVelocity = 0;
        selectedRow = 0;
        levelScrollY = 0;
        levelScrollTarget = 0;
        cursorCol = 0;
        cursorRow = 0;
        enteredName = "";
        peteyOffset = 0;
        jaydeeOffset = 0;
        // The logo starts below the screen and the characters start hidden.
        logoY = FlippysFlyingFrenzy.screenHeight;
        logoMinY = 28;
        qmarkX = new int[5];
        qmarkY = new int[5];
        qmarkColor = new int[5];
        qmarkDir = new int[5];
        qmarkPhase = new int[5];
        // Each offset is a channel of colorBase minus 6, 22 or 44, so at phase 100 a mark's
        // channels come close to those floor values.
        colorBase = 6920598;
        colorOffsetR = (colorBase >> 16 & 255) - 6;
        colorOffsetG = (colorBase >> 8 & 255) - 22;
        colorOffsetB = (colorBase & 255) - 44;
    }
}
