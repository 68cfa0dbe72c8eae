package Norlevan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet. Holds the state shared by the screens, the settings and the high-score table, and
 * keeps them in a record store.
 */
public final class NorlevanPets extends MIDlet {

    public static NorlevanPets instance;
    /** The game object; NorlevanPets.instance.game reads the same static field. */
    public static Game game;

    public static final int scale = 1;
    /** Screen offsets of the 128x128 area for the menus, the pets and the player. */
    public static int offsetX = 0, offsetY = 0, originX = 0, originY = 0, scrollX = 0, scrollY = 0;

    // Lives: the hearts of the tally and the player's falls read the same value.
    public static int lives = 2;
    public static int displayedLives = 2;
    public static int delay = 5000, minDelay = 2000;
    public static boolean frozen, playerFalling;

    // Flow
    public static int index = 0;
    public static int nextIndex, nextLives;
    public static long scoreBase;
    public static int bonusTarget = 10000;
    public static boolean reverse, busy;
    /** Line height of the score tally. */
    public static int lineHeight = 10;
    public static int stateTimer, focusIndex;
    public static boolean inMenu = true, paused, resumeRequested;
    public static boolean running = true;
    public static int savedLevel = 0;

    // High-score table: six decimal scores, best first, and their names.
    public static String[] scores = {"6000", "5000", "4000", "3000", "2000", "1000"};
    public static String[] names = {"BOB", "ZOE", "KIT", "REX", "MAX", "SAM"};
    public static boolean enteringName;
    public static int newEntryIndex;
    public static int keyIdleTicks;

    // Level code
    public static int[] cheatDigits = {-1, -1, -1, -1};
    public static boolean cheatEntry;
    public static int cheatLevel;

    // Settings
    public static boolean soundOn = true;
    public static int language = 0;

    private static final Random rnd = new Random();

    protected void startApp() {
        if (game != null) {
            Display.getDisplay(this).setCurrent(game);
            return;
        }
        instance = this;
        load();
        game = new Game();
        game.screen = new GameScreen();
        Display.getDisplay(this).setCurrent(game);
        new Thread(game).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
        save();
    }

    /** Ends the program once the game loop has stopped. */
    public final void quit() {
        save();
        notifyDestroyed();
    }

    /** Integer square root: the swing phase whose square is the height. */
    public static int sqrt(int n) {
        if (n <= 0) return 0;
        int r = (int) Math.sqrt(n);
        while (r * r > n) r--;
        while ((r + 1) * (r + 1) <= n) r++;
        return r;
    }

    /** The start speed of the player's fall, whose square is the height h. */
    public static int jumpSpeed(int h) {
        return sqrt(h);
    }

    /** The part of the slide boost (t / 2) that has faded after t; all of it at 256. */
    public static int decay(int t) {
        return t * t >> 9;
    }

    public static int random(int n) {
        return (rnd.nextInt() >>> 1) % n;
    }

    public static void setLives(int n) {
        lives = n;
    }

    /** A new game: two lives left, no score, first level. */
    public static void resetGame() {
        setLives(2);
        displayedLives = lives;
        bonusTarget = 10000;
        index = 0;
        game.score = 0;
        game.refreshScore();
    }

    public static void setStage(int mode) {
        game.screen.setMode(mode);
    }

    /**
     * Carries lives and score to the next level and keeps it as the Continue point. While a score
     * is being recorded (busy) the menu opens instead.
     */
    public static void beginTransition() {
        setLives(nextLives);
        displayedLives = lives;
        game.score = (int) scoreBase;
        game.refreshScore();
        game.selectLevel(nextIndex);
        save();
        setStage(busy ? 1 : 2);
    }

    public static void resetCheat() {
        for (int i = 0; i < cheatDigits.length; i++) cheatDigits[i] = -1;
    }

    public static void unloadTexts() {
        Intro.texts = null;
        Intro.storyLines = null;
        Intro.helpLines = null;
        Intro.creditsLines = null;
    }

    public static void playSound(byte track, boolean loop) {
        game.sound.play(track, loop);
    }

    public static void stopSound() {
        MusicPlayer.stopAll();
    }

    static void load() {
        try {
            RecordStore rs = RecordStore.openRecordStore("NorlevanPets", true);
            if (rs.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                soundOn = in.readBoolean();
                language = in.readInt();
                savedLevel = in.readInt();
                for (int i = 0; i < 6; i++) {
                    names[i] = in.readUTF();
                    scores[i] = in.readUTF();
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            // the defaults stay
        }
    }

    /** Keeps the settings, the table and the saved level. */
    public static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(soundOn);
            out.writeInt(language);
            out.writeInt(savedLevel);
            for (int i = 0; i < 6; i++) {
                out.writeUTF(names[i]);
                out.writeUTF(scores[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("NorlevanPets", true);
            if (rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
            else rs.setRecord(1, data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            // nothing is kept this time
        }
    }
}
