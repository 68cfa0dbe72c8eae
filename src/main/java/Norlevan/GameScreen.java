/*
 * Runs the game's top-level screen state machine: state 0 is the intro, 1 the pet menu, 2 level
 * play and 3 the score tally. setMode queues a state and drops the intro, pet menu and level, then
 * the next update call prepares the queued screen through updateState and commits it, after which
 * update and paint both dispatch on state. Level play builds a Board for the index held in
 * NorlevanPets.game and draws a loading bar from level.progress until level.isFinished() returns
 * true; a board that reports isComplete() switches to the tally. The tally counts the bonuses up
 * over ticks, one of three keys ends it, and startLevel then either begins the move to the next
 * level or records the score. All of this shares static fields, so a new state shows only after
 * update has committed it.
 */
package Norlevan;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

    public GameScreen() {
        // pendingState starts at 0, so this runs only when an earlier setMode(2) is still waiting
        // to be applied.
        if (pendingState == 2) NorlevanPets.game.selectLevel(0);
    }

    /**
     * Prepares the screen for pendingState before update commits it. Returning false leaves
     * pendingState as it is, so the next update call tries again and state stays -1 meanwhile.
     */
    private static boolean updateState() {
        switch (pendingState) {
            case 0:  // Intro screen
                if (introScreen == null) {
                    introScreen = new Intro();
                }
                // Intro.update() decides whether state 0 may take effect yet; while it returns
                // false, paint draws nothing and update retries each call.
                return Intro.update();

            case 1:  // Pet menu
                if (menuScreen == null) {
                    menuScreen = new PetMenuScreen();
                }
                menuScreen.loadImages();
                return true;

            case 2:
                return true;

            case 3:  // Score tally setup
                // resetTimers must run first, because it reads timeBonus and petBonus into
                // bonusTotal before tickTally later sets them to zero.
                resetTimers();
                return loadTally();

            default:
                // An unknown state clears both fields, which leaves the screen idle until setMode
                // is called.
                state = -1;
                pendingState = -1;
                return true;
        }
    }

    /**
     * Draws the current state. From a setMode call until the next update commits the new state,
     * state is -1 and nothing is drawn.
     */
    public final void paint(Graphics g) {
        switch (state) {
            case 0:
                // introScreen is not null here, because state only becomes 0 after updateState has
                // created it.
                introScreen.paint(g);
                return;

            case 1:  // Pet menu overlay
                if (menuScreen != null) menuScreen.paint(g);
                return;

            case 2:  // Level gameplay
                barState = -1;
                skipRequested = false;
                // Index 42 ends the game. bonusTarget is raised so high that the tally earns no
                // further extra lives, the stage is set to -1, the board is dropped and the last
                // tally total goes to the high-score table.
                if (NorlevanPets.index == 42) {
                    // Game complete — show final score
                    NorlevanPets.resetGame();
                    if (level != null) level.timeLeft = 5000;
                    NorlevanPets.bonusTarget = 99999999;
                    NorlevanPets.setStage(-1);
                    level = null;
                    recordScore(lastScore);
                }
                if (skipRequested && barState <= 320) {
                    barState = -1;
                    skipRequested = false;
                    return;
                }
                if (level != null && level.isFinished()) {
                    // barState of -1 means no bar was drawn. 320 or more means the bar was
                    // drawn (321) or a key skipped it (320).
                    if (barState == -1 || barState >= 320) {
                        // barFrameLeft is set to null below, so this release of the loading-bar
                        // images happens only on the first finished paint.
                        if (barFrameLeft != null) {
                            loadStage = -1;
                            barState = -1;
                            barStage4 = null;
                            barStage3 = null;
                            barStage2 = null;
                            barStage1 = null;
                            barFrameLeft = null;
                            barFrameRight = null;
                            barFrameCenter = null;
                            barHead = null;
                            barBackground = null;
                            barSheet = null;
                            // System.gc runs after every bar image reference is dropped so the
                            // memory can be reclaimed before the level draws itself. The sleep
                            // then blocks the paint call for one second.
                            System.gc();
                            try {
                                Thread.sleep(1000L);
                            } catch(Exception e) {}
                        }
                        level.paint(g);
                        return;
                    }
                    break;
                } else {
                    // Load progress bar assets
                    Image frameTop = null;
                    try {
                        // A loadStage of 0 (the field default) or -1 (after a release) means the
                        // shared bar images are not loaded yet. The sheet is cut into three equal
                        // frames: center is the first third, left the middle third and right the
                        // last third. For example, a 90 px sheet gives frameWidth 30 and frames at
                        // x 0, 30 and 60.
                        if (loadStage == 0 || loadStage == -1) {
                            barBackground = Assets.loadImage(34);
                            barSheet = Assets.loadImage(25);
                            frameWidth = barSheet.getWidth() / 3;
                            frameHeight = barSheet.getHeight();
                            barFrameLeft = Image.createImage(barSheet, frameWidth, 0, frameWidth, frameHeight, 0);
                            barFrameRight = Image.createImage(barSheet, frameWidth * 2, 0, frameWidth, frameHeight, 0);
                            barFrameCenter = Image.createImage(barSheet, 0, 0, frameWidth, frameHeight, 0);
                            barHead = Assets.loadImage(23);
                            // The switch below handles loadStage values 1 to 4, each loading its
                            // own set of images. Each sets loadStage to 5, so later paints skip
                            // all loading until a release sets it back to -1.
                            loadStage = NorlevanPets.random(4) + 1;
                            // Clears the 128 by 128 play area at the screen offset, either to
                            // black or with the pet-menu background, depending on which level kind
                            // update created.
                            if (!fillBackground) {
                                g.setColor(0);
                                g.fillRect(NorlevanPets.offsetX, NorlevanPets.offsetY, 128, 128);
                            } else {
                                g.drawImage(background, NorlevanPets.offsetX, NorlevanPets.offsetY, 0);
                            }
                        }
                        Image stageWrapper;
                        Image frameCenter;
                        // Each case keeps only the first frame of its three sheets by cutting a
                        // width of the full image, a half or a quarter. For example, in case 3 a
                        // sheet 64 px wide yields a first frame 16 px wide.
                        switch (loadStage) {
                            case 1:
                                frameTop = Assets.loadImage(14);
                                frameCenter = Assets.loadImage(15);
                                stageWrapper = Assets.loadImage(16);
                                barStage1 = Assets.loadImage(17);
                                barStage2 = Image.createImage(stageWrapper, 0, 0, stageWrapper.getWidth() / 2, stageWrapper.getHeight(), 0);
                                barStage3 = Image.createImage(frameCenter, 0, 0, frameCenter.getWidth() / 2, frameCenter.getHeight(), 0);
                                barStage4 = Image.createImage(frameTop, 0, 0, frameTop.getWidth() / 2, frameTop.getHeight(), 0);
                                loadStage = 5;
                                break;
                            case 2:
                                frameTop = Assets.loadImage(40);
                                frameCenter = Assets.loadImage(42);
                                stageWrapper = Assets.loadImage(44);
                                barStage1 = Assets.loadImage(45);
                                barStage2 = Image.createImage(stageWrapper, 0, 0, stageWrapper.getWidth(), stageWrapper.getHeight(), 0);
                                barStage3 = Image.createImage(frameCenter, 0, 0, frameCenter.getWidth(), frameCenter.getHeight(), 0);
                                barStage4 = Image.createImage(frameTop, 0, 0, frameTop.getWidth(), frameTop.getHeight(), 0);
                                loadStage = 5;
                                break;
                            case 3:
                                frameTop = Assets.loadImage(57);
                                frameCenter = Assets.loadImage(58);
                                stageWrapper = Assets.loadImage(59);
                                barStage1 = Assets.loadImage(60);
                                barStage2 = Image.createImage(stageWrapper, 0, 0, stageWrapper.getWidth() / 4, stageWrapper.getHeight(), 0);
                                barStage3 = Image.createImage(frameCenter, 0, 0, frameCenter.getWidth() / 4, frameCenter.getHeight(), 0);
                                barStage4 = Image.createImage(frameTop, 0, 0, frameTop.getWidth() / 4, frameTop.getHeight(), 0);
                                loadStage = 5;
                                break;
                            case 4:
                                frameTop = Assets.loadImage(30);
                                frameCenter = Assets.loadImage(31);
                                stageWrapper = Assets.loadImage(32);
                                barStage1 = Assets.loadImage(33);
                                barStage2 = Image.createImage(stageWrapper, 0, 0, stageWrapper.getWidth() / 2, stageWrapper.getHeight(), 0);
                                barStage3 = Image.createImage(frameCenter, 0, 0, frameCenter.getWidth() / 4, frameCenter.getHeight(), 0);
                                barStage4 = Image.createImage(frameTop, 0, 0, frameTop.getWidth() / 4, frameTop.getHeight(), 0);
                                loadStage = 5;
                                break;
                        }
                        // Any exception while loading is caught and ignored below, so some bar
                        // images may stay null; the drawing below tests only barFrameCenter and
                        // barHead for null.
                        frameTop = null;
                    } catch (Exception e) {}
                }
                progressPercent = 0;
                if (level != null) {
                    // Progress is scaled from 0–26 to a percentage, with integer division, and
                    // capped at 100. For example, progress 13 gives 50, progress 1 gives 3 and
                    // progress 30 gives 115, which becomes 100.
                    progressPercent = 100 * level.progress / 26;
                    if (progressPercent > 100) progressPercent = 100;
                    // The toggle flips on every paint while a level exists, so below 80 percent
                    // the left and right frames alternate from one frame to the next.
                    blinkToggle = !blinkToggle;
                }
                // At 100 percent nothing is drawn here and control falls through to the break.
                if (progressPercent < 100) {
                    if (!fillBackground) {
                        g.setColor(0);
                        g.fillRect(NorlevanPets.offsetX, NorlevanPets.offsetY, 128, 128);
                    } else {
                        g.drawImage(background, NorlevanPets.offsetX, NorlevanPets.offsetY, 0);
                    }
                    if (level != null) {
                        // x 64 is the middle of the 128 px area, so the bar is centered, with the
                        // walking frame 20 px left and the stage image 20 px right of it.
                        g.drawImage(barBackground, 64 + NorlevanPets.offsetX, 64 + NorlevanPets.offsetY, Graphics.HCENTER | Graphics.TOP);
                        if (progressPercent < 80) {
                            if (blinkToggle) {
                                g.drawImage(barFrameRight, 64 + NorlevanPets.offsetX - 20, 64 + NorlevanPets.offsetY, Graphics.HCENTER | Graphics.BOTTOM);
                            } else {
                                g.drawImage(barFrameLeft, 64 + NorlevanPets.offsetX - 20, 64 + NorlevanPets.offsetY, Graphics.HCENTER | Graphics.BOTTOM);
                            }
                        }
                        // The stage image is picked in bands of 20 points. For example, 45 percent
                        // draws barStage3 and 80 or more draws the center frame with the head
                        // raised by half its height.
                        if (progressPercent < 20) {
                            g.drawImage(barStage1, 64 + NorlevanPets.offsetX + 20, 64 + NorlevanPets.offsetY, Graphics.HCENTER | Graphics.BOTTOM);
                        } else if (progressPercent >= 20 && progressPercent < 40) {
                            g.drawImage(barStage2, 64 + NorlevanPets.offsetX + 20, 64 + NorlevanPets.offsetY, Graphics.HCENTER | Graphics.BOTTOM);
                        } else if (progressPercent >= 40 && progressPercent < 60) {
                            g.drawImage(barStage3, 64 + NorlevanPets.offsetX + 20, 64 + NorlevanPets.offsetY, Graphics.HCENTER | Graphics.BOTTOM);
                        } else if (progressPercent >= 60 && progressPercent < 80) {
                            g.drawImage(barStage4, 64 + NorlevanPets.offsetX + 20, 64 + NorlevanPets.offsetY, Graphics.HCENTER | Graphics.BOTTOM);
                        } else if (progressPercent >= 80 && barFrameCenter != null && barHead != null) {
                            g.drawImage(barFrameCenter, 64 + NorlevanPets.offsetX - 20, 64 + NorlevanPets.offsetY, Graphics.HCENTER | Graphics.BOTTOM);
                            g.drawImage(barHead, 64 + NorlevanPets.offsetX + 20, 64 + NorlevanPets.offsetY - barHead.getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
                        }
                        // 321 marks that the bar was drawn on this paint.
                        barState = 321;
                        return;
                    }
                }
                break;

            case 3:
                drawTally(g);
                break;
        }
    }

    /**
     * Commits a queued state first. If updateState returns false, this call ends without ticking
     * any screen.
     */
    public final void update(int elapsed) {
        if (pendingState > -1) {
            if (!updateState()) return;
            state = pendingState;
            pendingState = -1;
        }
        switch (state) {
            case 0:
                introScreen.step();
                return;

            case 1:
                menuScreen.tick();
                return;

            case 2:
                // pendingLevel is set by the tally key handler. It is applied once and then
                // cleared to -1.
                if (pendingLevel >= 0) {
                    barState = -1;
                    NorlevanPets.game.levelIndex = pendingLevel;
                    NorlevanPets.game.selectLevel(pendingLevel);
                    pendingLevel = -1;
                }
                // Levels 1 to 41 other than 21 get the pet-menu background and no skip. Setting
                // levelIndex to -1 after createBoard keeps this branch from running again once the
                // board is dropped.
                if (level == null && NorlevanPets.game.levelIndex >= 1 && NorlevanPets.game.levelIndex != 21 && NorlevanPets.game.levelIndex != 42) {
                    try {
                        Thread.sleep(1000L);
                    } catch(Exception e) {}
                    skipRequested = false;
                    fillBackground = true;
                    background = PetMenuScreen.createBackground(true);
                    NorlevanPets.game.createBoard(NorlevanPets.game.levelIndex);
                    level = NorlevanPets.game.board;
                    NorlevanPets.game.levelIndex = -1;
                    return;
                }
                // Levels 0, 21 and 42 get a black fill and allow the skip keys. levelIndex is left
                // unchanged here; it is the non-null level that stops this branch from repeating.
                if (level == null && barState < 0 && (NorlevanPets.game.levelIndex == 0 || NorlevanPets.game.levelIndex == 21 || NorlevanPets.game.levelIndex == 42)) {
                    try {
                        Thread.sleep(1000L);
                    } catch(Exception e) {}
                    skipRequested = true;
                    barState = -1;
                    fillBackground = false;
                    NorlevanPets.game.createBoard(NorlevanPets.game.levelIndex);
                    level = NorlevanPets.game.board;
                    return;
                }
                if (level != null) {
                    level.update(elapsed);
                    if (level.isComplete()) {
                        // The next level is NorlevanPets.index, plus one unless play runs in
                        // reverse. Clearing level lets the branches above build that board.
                        NorlevanPets.game.levelIndex = NorlevanPets.index;
                        if (!NorlevanPets.reverse) NorlevanPets.game.levelIndex++;
                        level.release();
                        level = null;
                        NorlevanPets.game.board = null;
                        // After the sound, setMode(3) queues the tally. level is already null, so
                        // setMode releases nothing more, and the next update runs resetTimers and
                        // loadTally.
                        NorlevanPets.game.sound.play(3);
                        finished = false;
                        setMode(3);
                        return;
                    }
                    return;
                }
                return;

            case 3:
                tickTally();
                return;

            default:
                return;
        }
    }

    /**
     * Releases the intro, the pet menu and any running board, so calling this during play throws
     * away the current board. state is set to -1, so paint draws nothing until update commits
     * newState.
     */
    public final void setMode(int newState) {
        if (introScreen != null) {
            Intro.release();
            introScreen = null;
        }
        if (menuScreen != null) menuScreen = null;
        if (level != null) {
            level.release();
            level = null;
        }
        pendingState = newState;
        state = -1;
    }

    /**
     * Every key appends "3" to GameFlags.flagsLog. The intro gets the key only while Intro.active
     * is nonzero, the tally only in state 3, and the menu whenever it exists. Any exception from
     * these handlers is caught and ignored.
     */
    public final void keyPressed(int keyCode) {
        try {
            GameFlags.flagsLog += "3";
            if (introScreen != null && Intro.active != 0) {
                introScreen.handleKey(keyCode);
            }
            if (state == 3) handleKey(keyCode);
            if (menuScreen != null) menuScreen.handleKey(keyCode);
            // Keys -5, -6 and 53 set barState to 320 when skipping is allowed and barState is
            // above 1.
            if ((keyCode == -5 || keyCode == -6 || keyCode == 53) && skipRequested && barState > 1) {
                barState = 320;
            }
        } catch(Exception e) {}
    }

    /**
     * Keeps a six-entry table in scores[0..5], highest first and stored as strings. The outer
     * check means the score beats scores[5], so the loop always finds an i of 5 or less and never
     * reads past the end. Entries from i to 4 move down one place, and the old entry 5 is dropped.
     * For example, with 900, 800, 700, 600, 500, 400 and a score of 650, i is 3, 600 and 500 move
     * to places 4 and 5, and 400 is dropped.
     */
    private static void recordScore(long score) {
        NorlevanPets.busy = true;
        if (score > Integer.parseInt(NorlevanPets.scores[5])) {
            int i = -1;
            while (i <= 5) {
                i++;
                if (score > Integer.parseInt(NorlevanPets.scores[i])) {
                    if (i < 5) {
                        for (int j = 5; j > i; j--) {
                            NorlevanPets.scores[j] = NorlevanPets.scores[j - 1];
                            NorlevanPets.names[j] = NorlevanPets.names[j - 1];
                        }
                    }
                    NorlevanPets.scores[i] = String.valueOf(score);
                    NorlevanPets.names[i] = "   ";
                    NorlevanPets.enteringName = true;
                    NorlevanPets.newEntryIndex = i;
                    // Setting i to 20 ends the while loop after the first insert.
                    i = 20;
                }
            }
            PetMenuScreen.state = 6;
        }
        // The lines below run whether or not a record was set: the next level index stays the
        // current one with two lives, the score base returns to zero and the transition starts.
        NorlevanPets.scoreBase = 0L;
        NorlevanPets.nextIndex = NorlevanPets.index;
        NorlevanPets.nextLives = 2;
        NorlevanPets.beginTransition();
        NorlevanPets.game.sound.play(1);
        try {
            Assets.overlayImage = Assets.loadImage(56);
        } catch(Exception e) {}
        // busy is true only while this method runs.
        NorlevanPets.busy = false;
    }

    private static void resetTimers() {
        // bonusTotal is kept here because tickTally sets both bonuses to zero once the tally is
        // finished.
        bonusTotal = NorlevanPets.game.timeBonus + NorlevanPets.game.petBonus;
        finished = false;
        stage = 0;
        animFrame = 0;
        tick = 0;
    }

    /**
     * Builds the tally backdrop once on entering state 3. The back tiles are drawn into it 24 px
     * higher than its top. It returns true, so state 3 is committed on the same update call.
     */
    private static boolean loadTally() {
        backTiles = Assets.loadTileMap(3);
        frontTiles = Assets.loadTileMap(8);
        tallyImage = PetMenuScreen.createBackground(true);
        backTiles.setRect(0, 0, tallyImage.getWidth(), tallyImage.getHeight());
        frontTiles.setRect(0, 0, tallyImage.getWidth(), tallyImage.getHeight());
        backTiles.draw(tallyImage.getGraphics(), 0, -24);
        return true;
    }

    //==========================================================
    // Score tally
    //==========================================================

    /**
     * Draws a single score line during the score tally animation.
     * Uses the staggered animation frame to reveal values gradually.
     */
    private int drawStat(Graphics g, String label, int value, int lineIndex, boolean isScrolling) {
        // While scrolling, lines after the current stage are hidden and add 0 to the total.
        if (stage < lineIndex && isScrolling) {
            return 0;
        }
        int revealed = value;
        // The current line counts up in eighths. For example, a value of 400 at animFrame 3 shows
        // 150.
        if (stage == lineIndex && isScrolling) {
            revealed = value * animFrame / 8;
        }
        // Each line is lineHeight + 2 pixels tall, and line 0 sits six rows down. Text is drawn 24
        // px higher.
        int y = (lineIndex + 6) * (NorlevanPets.lineHeight + 2);
        String valStr = String.valueOf(revealed);
        Assets.drawText(g, false, label, 14, y + 5 - 24, false);
        // The value is right-aligned so that its right edge sits at x 119 (143 minus 24).
        Assets.drawText(g, false, valStr, 143 - Assets.textWidth(valStr) - 24, y + 5 - 24, false);
        return revealed;
    }

    /**
     * Draws the tally on every paint. It adds up the revealed bonus values so the total line
     * counts up along with them, and it grants extra lives when lastScore reaches bonusTarget.
     */
    private void drawTally(Graphics g) {
        // Past stage 3 nothing more is tallied. Once finished, the tally images are released and
        // the next level starts.
        if (finished || stage > 3) {
            if (finished) {
                tallyImage = PetMenuScreen.createBackground(true);
                g.drawImage(tallyImage, NorlevanPets.offsetX, NorlevanPets.offsetY, 0);
                tallyImage = null;
                backTiles = frontTiles = null;
                barState = -1;
                System.gc();
                startLevel();
            }
            return;
        }

        // Draw background
        g.drawImage(tallyImage, NorlevanPets.offsetX, NorlevanPets.offsetY, 0);
        // Title label
        Assets.drawText(g, false, Intro.texts[6], 32 + 7 * (Intro.texts[6].length() + 3) / Assets.charWidth / 2 - 24, 31, false);

        // Score stats
        int lineIndex = 0;
        // total holds only the revealed part of each bonus, so the shown total grows with the
        // animation.
        int total = 0;
        total += drawStat(g, Intro.texts[7], NorlevanPets.game.timeBonus, 0, true);
        total += drawStat(g, Intro.texts[8], NorlevanPets.game.petBonus, 1, true);

        // Up to stage 2 the back tiles are drawn again into tallyImage. At stage 3 the busy flag
        // clears and a soft key label is drawn.
        if (stage <= 2) {
            backTiles.draw(tallyImage.getGraphics(), 0, -24);
        } else if (stage > 2 && !finished) {
            NorlevanPets.busy = false;
            PetMenuScreen.drawSoftKeys(Intro.texts[30], null, g);
        }

        // Bonus level icons
        if (lastScore >= NorlevanPets.bonusTarget) {
            // The target grows by half its value plus 1000 × (lives + 1). A target of 10000
            // at level 0 becomes 16000.
            NorlevanPets.bonusTarget += NorlevanPets.bonusTarget / 2 + 1000 * (NorlevanPets.lives + 1);
            // Lives go no higher than 9, but bonusTarget still grows each time it is reached.
            if (NorlevanPets.lives < 9) NorlevanPets.lives++;
        }
        // The hearts are centered on x 64. For example, with 3 lives and 8 px hearts they start at
        // x 52, then 60 and 68, before the screen offset is added.
        for (int i = 0; i < NorlevanPets.lives; i++) {
            g.drawImage(Assets.heartImage,
                64 + i * Assets.heartImage.getWidth() + NorlevanPets.offsetX - NorlevanPets.lives * Assets.heartImage.getWidth() / 2,
                98 + NorlevanPets.offsetY - 24, 0);
        }

        // Total score
        drawStat(g, Intro.texts[9], NorlevanPets.game.score + total, 4, false);
        // lastScore is stored on every paint. The next paint checks it against bonusTarget, and
        // startLevel and recordScore use it.
        lastScore = NorlevanPets.game.score + total;
    }

    //==========================================================
    // Score tally state machine
    //==========================================================

    private static void tickTally() {
        if (!finished) {
            tick++;
            animFrame = tick % 8;
            if (animFrame == 0) stage++;
        }
        // While finished, each tick sets both bonuses to zero and adds bonusTotal, which
        // resetTimers captured, to the game score.
        if (finished) {
            NorlevanPets.game.timeBonus = 0;
            NorlevanPets.game.petBonus = 0;
            NorlevanPets.game.score += bonusTotal;
            NorlevanPets.game.refreshScore();
        }
    }

    /**
     * A cheat code is entered while cheatEntry is set: the first key must be '3' (51), the second
     * '1' (49), and the next two may be any keys. '#' (35) ends the entry. The switch below also
     * runs for code keys, so a '5' typed as part of the code ends the tally as well.
     */
    private static void handleKey(int keyCode) {
        if (NorlevanPets.cheatEntry && keyCode != 35) {
            if (NorlevanPets.cheatDigits[0] == -1) {
                if (keyCode == 51) NorlevanPets.cheatDigits[0] = 3;
                else NorlevanPets.resetCheat();
            } else if (NorlevanPets.cheatDigits[1] == -1) {
                if (keyCode == 49) NorlevanPets.cheatDigits[1] = 1;
                else NorlevanPets.resetCheat();
            } else if (NorlevanPets.cheatDigits[2] == -1) {
                // Subtracting 48 maps the key codes for '0' to '9' onto 0 to 9. Other keys give
                // numbers outside that range, which the range check at '#' can reject.
                NorlevanPets.cheatDigits[2] = keyCode - 48;
            } else if (NorlevanPets.cheatDigits[3] == -1) {
                NorlevanPets.cheatDigits[3] = keyCode - 48;
            } else {
                NorlevanPets.resetCheat();
            }
        }
        switch (keyCode) {
            case -6:
            case -5:
            case 53:
                // finished makes the next paint release the tally images and call startLevel, and
                // it makes tickTally add the bonuses.
                finished = true;
                return;
            case 35:
                NorlevanPets.cheatEntry = false;
                if (NorlevanPets.cheatDigits[0] == 3 && NorlevanPets.cheatDigits[1] == 1 && NorlevanPets.cheatDigits[2] != -1 && NorlevanPets.cheatDigits[3] != -1) {
                    // The two free digits form a level number counted from 1. For example, 3, 1,
                    // 0, 5 then '#' gives cheatLevel 4, and only results from 0 to 42 are
                    // accepted.
                    NorlevanPets.cheatLevel = NorlevanPets.cheatDigits[2] * 10 + NorlevanPets.cheatDigits[3] - 1;
                    if (NorlevanPets.cheatLevel >= 0 && NorlevanPets.cheatLevel < 43) {
                        pendingLevel = NorlevanPets.cheatLevel;
                        NorlevanPets.setStage(2);
                        NorlevanPets.cheatEntry = false;
                        // pendingLevel is applied by update in state 2, where it becomes
                        // NorlevanPets.game.levelIndex and is passed to selectLevel.
                        startLevel();
                        return;
                    }
                    NorlevanPets.resetCheat();
                    return;
                }
                NorlevanPets.resetCheat();
                return;
            default:
                return;
        }
    }

    private static void startLevel() {
        // A negative lives count records the score instead of moving on.
        if (NorlevanPets.lives >= 0) {
            // Moves on to the level after NorlevanPets.index, keeping the current lives and
            // carrying the tally total forward as the score base.
            NorlevanPets.game.sound.play(2);
            NorlevanPets.scoreBase = lastScore;
            NorlevanPets.nextIndex = NorlevanPets.index + 1;
            NorlevanPets.nextLives = NorlevanPets.lives;
            NorlevanPets.beginTransition();
        } else {
            recordScore(lastScore);
        }
    }

    //==========================================================
    // Fields
    //==========================================================

    private boolean fillBackground = true;
    /**
     * Pet-menu background used as the play-area fill in state 2 while fillBackground is true.
     */
    private Image background;
    /**
     * 0 or -1 means the bar images must be loaded, 1 to 4 picks an image set and 5 means that set
     * is loaded.
     */
    private int loadStage;

    /**
     * -1 means no bar was drawn, 320 means a key skipped it and 321 means it was drawn.
     */
    public static int barState = -1;
    public static int state = -1;
    /**
     * pendingState -1 means no state is queued, and state -1 means no screen is active.
     */
    private static int pendingState = 0;

    private boolean blinkToggle = false;

    /**
     * Set only when a board for level 0, 21 or 42 is created; it lets keys -5, -6 and 53 mark the
     * bar as skipped.
     */
    public static boolean skipRequested = false;
    public static PetMenuScreen menuScreen;

    /**
     * The running board; null between levels and after setMode.
     */
    private static Board level;
    private static Intro introScreen;

    // Progress bar
    private static int progressPercent;
    /**
     * Size of one third of the bar sheet, set when the bar images load.
     */
    public static int frameWidth, frameHeight;
    public static Image barFrameLeft, barFrameRight, barFrameCenter;
    public static Image barStage1, barStage2, barStage3, barStage4;
    public static Image barHead, barBackground, barSheet;

    // Level selection
    public static int pendingLevel = -1;

    // Score tally state
    private static int tick = 0;
    /**
     * Both are loaded and sized in loadTally; only backTiles is drawn into tallyImage.
     */
    private static TileMap backTiles, frontTiles;
    private static Image tallyImage;
    /**
     * Tally total as of the last paint, including the revealed bonuses.
     */
    public static long lastScore;
    /**
     * Set by a key in the tally; cleared when a level completes and in resetTimers.
     */
    private static boolean finished = false;
    public static long bonusTotal;
    /**
     * Index of the tally line being revealed; above 3, drawTally stops drawing until finished is
     * set.
     */
    public static int stage = 0;
    private static int animFrame = 0;
}
