/*
 * Plays level 0 and drives the pause menu opened by the right soft key: the game timer must stand
 * still while paused, help pages down, settings toggle sound and switch language, and resume lets
 * the timer move again. It then sets Intro.languageCount to 1, returns to the list, starts again
 * and finds the sound entry in the pause menu itself, then exits through the confirm. Each step
 * starts from the state the one before left.
 */
package Norlevan;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The pause menu during play: help, settings, resume and exit. */
class PauseTest {

    /**
     * Waits for scrollSpeed 0 after each press so every press moves from a settled cursor.
     */
    private static void down(int times) {
        for (int i = 0; i < times; i++) {
            Emulator.key(Emulator.DOWN);
            Emulator.waitFor(() -> PetMenuScreen.scrollSpeed == 0, 2000);
        }
    }

    @Test
    void pauseResumeAndExit() {
        Emulator.toMainList();
        Emulator.newGame();
        Emulator.key(Emulator.RIGHT_SOFT);
        assertTrue(NorlevanPets.paused);
        // nothing moves while paused
        int timer = NorlevanPets.game.timer;
        Emulator.pause(300);
        assertEquals(timer, NorlevanPets.game.timer);
        Emulator.paint();

        down(1);
        Emulator.key('5');
        assertEquals(1, PetMenuScreen.subState);
        Emulator.key(Emulator.DOWN);
        assertEquals(1, PetMenuScreen.listIndex);
        Emulator.key(Emulator.RIGHT_SOFT);
        down(1);
        Emulator.key('5');
        assertEquals(2, PetMenuScreen.subState);
        Emulator.key(Emulator.DOWN);
        Emulator.key('5');
        assertFalse(NorlevanPets.soundOn);
        // Back up to the language entry; subState 5 is the language list, and picking its second
        // row gives the German text checked below.
        Emulator.key(Emulator.UP);
        Emulator.key('5');
        assertEquals(5, PetMenuScreen.subState);
        Emulator.key(Emulator.DOWN);
        Emulator.key('5');
        Emulator.waitFor(() -> PetMenuScreen.subState == 2, 2000);
        assertEquals("Sprache", Intro.texts[14]);
        Emulator.key(Emulator.RIGHT_SOFT);

        // resume: play goes on
        down(3);
        assertEquals(27, PetMenuScreen.subItems[PetMenuScreen.subCursor]);
        // LEFT is pressed without a release when resume is chosen; the test then requires that
        // play goes on and resumeRequested stays clear.
        Emulator.display().keyPressed(Emulator.LEFT);
        Emulator.key('5');
        assertFalse(NorlevanPets.paused);
        Emulator.waitFor(() -> NorlevanPets.game.timer > timer, 2000);
        assertFalse(NorlevanPets.resumeRequested);

        // with one language the sound entry stands in the pause menu itself
        Intro.languageCount = 1;
        Emulator.key(Emulator.LEFT_SOFT);
        down(3);
        // The main menu entry and then its confirm bring the game back to the list.
        Emulator.key('5');
        Emulator.key('5');
        Emulator.waitFor(() -> GameScreen.state == 1 && !NorlevanPets.paused, 5000);
        Emulator.newGame();
        Emulator.key(Emulator.LEFT_SOFT);
        down(2);
        // Sound was turned off earlier in this test, so this press turns it back on.
        Emulator.key('5');
        assertTrue(NorlevanPets.soundOn);
        assertEquals(23, PetMenuScreen.subItems[PetMenuScreen.subCursor]);

        // exit from the pause menu, after the confirm
        down(2);
        assertEquals(25, PetMenuScreen.subItems[PetMenuScreen.subCursor]);
        // The first press opens the confirm (subState 4), the second ends the game loop.
        Emulator.key('5');
        assertEquals(4, PetMenuScreen.subState);
        Emulator.key('5');
        Emulator.waitFor(() -> !NorlevanPets.running, 2000);
    }
}
