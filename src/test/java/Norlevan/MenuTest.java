package Norlevan;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The main list and the screens it opens, ending with Exit. */
class MenuTest {

    private static byte entry() {
        return PetMenuScreen.menuLayouts[PetMenuScreen.rowSet][PetMenuScreen.cursor];
    }

    /** Moves the list cursor to an entry, scrolling down. */
    private static void select(int item) {
        for (int i = 0; i < 10 && entry() != item; i++) {
            Emulator.key(Emulator.DOWN);
            Emulator.waitFor(() -> PetMenuScreen.scrollSpeed == 0, 2000);
        }
        assertEquals(item, entry());
        Emulator.key('5');
    }

    static int menuTrackState() {
        try {
            Field f = MusicPlayer.class.getDeclaredField("players");
            f.setAccessible(true);
            return ((Player[]) f.get(null))[0].getState();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void everyEntryOpensItsScreen() {
        Emulator.toMainList();
        assertEquals(0, PetMenuScreen.rowSet);
        // up from the first entry wraps to the last: exit
        Emulator.key(Emulator.UP);
        Emulator.waitFor(() -> PetMenuScreen.scrollSpeed == 0, 2000);
        assertEquals(25, entry());
        Emulator.key(Emulator.DOWN);
        Emulator.waitFor(() -> PetMenuScreen.scrollSpeed == 0, 2000);
        assertEquals(12, entry());

        // story, help and credits page by four lines and go back
        int[][] lists = {{31, 5}, {15, 7}, {10, 8}};
        String[][] lines = {Intro.storyLines, Intro.helpLines, Intro.creditsLines};
        for (int i = 0; i < 3; i++) {
            select(lists[i][0]);
            assertEquals(lists[i][1], PetMenuScreen.state);
            for (int k = 0; k < 5; k++) Emulator.key(Emulator.DOWN);
            assertEquals((lines[i].length - 1) / 4, PetMenuScreen.listIndex);
            Emulator.paint();
            Emulator.key(Emulator.UP);
            assertEquals((lines[i].length - 1) / 4 - 1, PetMenuScreen.listIndex);
            Emulator.key(Emulator.RIGHT_SOFT);
            assertEquals(1, PetMenuScreen.state);
        }

        // high scores: six entries
        select(13);
        assertEquals(6, PetMenuScreen.state);
        Emulator.paint();
        Emulator.key(Emulator.RIGHT_SOFT);

        // settings: the language list changes every text at once
        Emulator.waitFor(() -> menuTrackState() == Player.STARTED, 2000);
        select(11);
        assertEquals(2, PetMenuScreen.state);
        String newGame = Intro.texts[12];
        Emulator.key('5');
        assertEquals(3, PetMenuScreen.state);
        Emulator.key(Emulator.DOWN);
        Emulator.key('5');
        Emulator.waitFor(() -> PetMenuScreen.state == 2, 2000);
        assertEquals(1, NorlevanPets.language);
        assertNotEquals(newGame, Intro.texts[12]);
        Emulator.paint();

        // the sound toggle stops and starts the looping menu track
        Emulator.key(Emulator.DOWN);
        Emulator.key('5');
        assertFalse(NorlevanPets.soundOn);
        Emulator.waitFor(() -> menuTrackState() != Player.STARTED, 2000);
        Emulator.key('5');
        assertTrue(NorlevanPets.soundOn);
        Emulator.waitFor(() -> menuTrackState() == Player.STARTED, 2000);
        Emulator.key(Emulator.RIGHT_SOFT);

        // exit asks first, then the loop ends and the MIDlet is destroyed
        select(25);
        assertEquals(9, PetMenuScreen.state);
        Emulator.key('5');
        Emulator.waitFor(() -> !NorlevanPets.running, 2000);
        Emulator.waitFor(() -> org.microemu.MIDletBridge.getMIDletAccess() == null || org.microemu.MIDletBridge.getCurrentMIDlet() != NorlevanPets.instance, 3000);
    }
}
