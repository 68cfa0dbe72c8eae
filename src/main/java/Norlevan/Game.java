package Norlevan;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game object: the full-screen canvas that runs the game loop, and the state of the game in
 * play (board, player, score).
 */
public final class Game extends Canvas implements Runnable {

    /** Milliseconds per tick. */
    private static final int tickMillis = 40;

    public GameScreen screen;
    public Board board;
    public Bouncer bouncer;
    public MusicPlayer sound = new MusicPlayer();
    public int score, combo, timer, timeBonus, petBonus;
    public int levelIndex = -1;
    public boolean altItem, throwEnabled = true, lifeLossEnabled = true;
    /** The HUD line: score and lives. */
    public String hud = "";

    public Game() {
        setFullScreenMode(true);
    }

    public final void run() {
        while (NorlevanPets.running) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                if (NorlevanPets.resumeRequested) {
                    NorlevanPets.resumeRequested = false;
                    if (bouncer != null) bouncer.moveSpeed = 0;
                }
                if (NorlevanPets.paused) PetMenuScreen.tickSub();
                else screen.update(tickMillis);
                // The multi-tap pause: a letter is taken once no key came for a while.
                if (NorlevanPets.enteringName && ++NorlevanPets.keyIdleTicks > 20) PetMenuScreen.advanceNameChar();
                MusicPlayer.tick();
            }
            repaint();
            serviceRepaints();
            long left = tickMillis - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 5 ? left : 5);
            } catch (InterruptedException e) {
                // go on
            }
        }
        NorlevanPets.stopSound();
        NorlevanPets.instance.quit();
    }

    protected synchronized void paint(Graphics g) {
        screen.paint(g);
        if (NorlevanPets.paused) PetMenuScreen.paintSub(g);
    }

    protected synchronized void keyPressed(int keyCode) {
        if (NorlevanPets.paused) {
            PetMenuScreen.handleSubKey(keyCode);
            return;
        }
        screen.keyPressed(keyCode);
        if (!playing()) return;
        switch (keyCode) {
            case -6:
            case -7:
                PetMenuScreen.resetSubState();
                NorlevanPets.paused = true;
                break;
            case -3:
            case 52:
                bouncer.moveSpeed = -bouncer.speed;
                break;
            case -4:
            case 54:
                bouncer.moveSpeed = bouncer.speed;
                break;
            case -5:
            case 53:
                bouncer.tryThrow();
                break;
        }
    }

    /**
     * A held key repeats its press. The host also sends every # after the first as a repeat, since
     * it takes the release of the shifted key for another key.
     */
    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected synchronized void keyReleased(int keyCode) {
        if (playing() && (keyCode == -3 || keyCode == 52 || keyCode == -4 || keyCode == 54)) bouncer.moveSpeed = 0;
    }

    /** A pointer press on a pet during play hands it the tap. */
    protected synchronized void pointerPressed(int x, int y) {
        if (NorlevanPets.paused || !playing()) return;
        for (int i = 0; i < board.objects.size; i++) {
            BouncingPet pet = (BouncingPet) board.objects.get(i);
            if (pet.active && x >= pet.posX && x < pet.posX + pet.drawWidth && y >= pet.posY && y < pet.posY + pet.drawHeight) {
                pet.onTap(false);
                return;
            }
        }
    }

    private boolean playing() {
        return GameScreen.state == 2 && board != null && board.isFinished() && bouncer != null;
    }

    public final void updateScore() {
        combo++;
        refreshScore();
    }

    public final void refreshScore() {
        hud = score + "  \u2665" + NorlevanPets.displayedLives;
    }

    /** A level chosen by code on the tally; lives and score go on. */
    public final void selectLevel(int n) {
        levelIndex = n;
        NorlevanPets.savedLevel = n;
    }

    /** A new game from level n; the menu and its music are left. */
    public final void startLevel(int n) {
        NorlevanPets.stopSound();
        NorlevanPets.resetGame();
        selectLevel(n);
        NorlevanPets.save();
        PetMenuScreen.state = 1;
    }

    public final void continueGame() {
        startLevel(NorlevanPets.savedLevel);
    }

    public final void createBoard(int n) {
        NorlevanPets.frozen = false;
        NorlevanPets.playerFalling = false;
        combo = 0;
        timer = 0;
        board = new Board(n);
        NorlevanPets.index = n;
    }

    /** After a life is lost: every pet of the level and the player come back. */
    public final void restart() {
        board.objects.clear();
        board.spawnPets();
        bouncer.reset();
        NorlevanPets.frozen = false;
    }

    /** The player was hit by a pet: the run of pops ends. */
    public final void petHit() {
        combo = 0;
    }

    /** 0 reloads the texts, 3 the shared images. */
    public final void reloadAssets(int part) {
        if (part == 0) Intro.loadTexts();
        else Intro.loadImages();
    }
}
