/*
 * Plays the game end to end in MicroEmulator with no window: start boots the MIDlet once per JVM
 * on a 128x128 device with an in-memory record store, and the other helpers send key and pointer
 * events through the running MIDlet's DisplayAccess. Helpers that read or change game objects do
 * so inside synchronized (NorlevanPets.game). Waits poll a condition and fail the test on timeout.
 * start, or toMainList, must run before any other helper, since display() needs a running MIDlet.
 */
package Norlevan;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Starts the whole MIDlet in MicroEmulator, as a player would, and plays it by keys. */
final class Emulator {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, HASH = 35;

    /**
     * Guarded by the class monitor through synchronized start, so later test classes in the same
     * JVM reuse the MIDlet already running.
     */
    private static boolean started;

    static synchronized void start() {
        if (started) return;
        started = true;
        // Context for a headless run: a NoUiDisplayComponent instead of a window, resources read
        // from the test class path, and every platformRequest refused.
        EmulatorContext ctx = new EmulatorContext() {
            final DisplayComponent dc = new NoUiDisplayComponent();
            final InputMethod im = new J2SEInputMethod();
            final DeviceDisplay dd = new J2SEDeviceDisplay(this);
            final FontManager fm = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return dc; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            public InputStream getResourceAsStream(String n) { return getClass().getResourceAsStream(n); }
            public boolean platformRequest(String u) { return false; }
        };
        Common common = new Common(ctx);
        // In-memory record store, a resizable 128x128 device, the system class loader so the tests
        // and the game share the same static fields, and the MIDlet class to launch.
        common.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--resizableDevice", "128", "128",
                "--appclassloader", "system", "Norlevan.NorlevanPets")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        common.initMIDlet(true);
    }

    /** Starts the game and waits for the main list. */
    static void toMainList() {
        start();
        waitFor(() -> GameScreen.state == 1, 10000);
        key('5');
        waitFor(() -> PetMenuScreen.state == 1, 3000);
    }

    /** From the main list, starts a new game and waits until level 0 is loaded. */
    static void newGame() {
        // The board is captured before the key so waitForLevel can tell the newly loaded board
        // from the one still shown.
        Board old = NorlevanPets.game.board;
        key('5');
        waitForLevel(0, old);
    }

    /** The level code in the main list: #, 3, 1, two digits, #. */
    static void levelCode(int level) {
        Board old = NorlevanPets.game.board;
        key(HASH);
        // Example: level 3 gives (4)/10 = 0 and 4%10 = 4, so the keys are "3104"; level 42 gives
        // "3143", for which no board loads, so nothing is awaited.
        keys("31" + (level + 1) / 10 + (level + 1) % 10);
        key(HASH);
        if (level < 42) waitForLevel(level, old);
    }

    /** Waits until a board other than old has loaded the level. */
    static void waitForLevel(int level, Board old) {
        // Needs play state 2, a board object other than old, the right index and finished loading;
        // without the identity check a leftover board from an earlier test would pass.
        waitFor(() -> GameScreen.state == 2 && NorlevanPets.game.board != old && NorlevanPets.game.board != null
                && NorlevanPets.index == level && NorlevanPets.game.board.isFinished(), 8000);
        // the first paint of the board frees the loading bar and rests a second, holding the game
        pause(200);
        // notifyAll wakes any thread waiting on the game object; the monitor must be held to call
        // it, or IllegalMonitorStateException is thrown.
        synchronized (NorlevanPets.game) {
            NorlevanPets.game.notifyAll();
        }
    }

    /**
     * Throws ClassCastException if the object is not a pet, and an index error at or past
     * objects.size.
     */
    static BouncingPet pet(int i) {
        return (BouncingPet) NorlevanPets.game.board.objects.get(i);
    }

    /** A pointer press inside a pet. */
    static void tap(BouncingPet pet) {
        int x, y;
        // The centre is read and pressed while holding the game lock, so no code synchronized on
        // the game moves the pet in between; for example posX 40 and drawWidth 16 give x 48.
        synchronized (NorlevanPets.game) {
            x = pet.posX + pet.drawWidth / 2;
            y = pet.posY + pet.drawHeight / 2;
            display().pointerPressed(x, y);
        }
        display().pointerReleased(x, y);
        pause(100);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * A full press and release, then 120 ms so the game can react before the caller asserts; to
     * hold a key, tests call display().keyPressed alone.
     */
    static void key(int code) {
        display().keyPressed(code);
        display().keyReleased(code);
        pause(120);
    }

    /**
     * Each character is sent as its char code, so '3' is sent as 51.
     */
    static void keys(String digits) {
        for (int i = 0; i < digits.length(); i++) key(digits.charAt(i));
    }

    /** Paints the screen once into an image, as the display does. */
    static Image paint() {
        // An off-screen image the size of the device; painting under the game lock runs the
        // screen's paint code without the display.
        Image image = Image.createImage(128, 128);
        synchronized (NorlevanPets.game) {
            NorlevanPets.game.screen.paint(image.getGraphics());
        }
        return image;
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // A condition already true returns at once; otherwise it is polled every 20 ms until the
        // deadline fails the test.
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            pause(20);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Wrapped as unchecked so the helpers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
