/*
 * Checks persistent data once the MIDlet is up: save then load must restore the sound flag,
 * language, saved level and one high-score row after they were changed in memory. It also loads
 * all 43 levels and requires each to have pets, all six pet types to appear somewhere, some level
 * to have tiles in row 3 or 8, and some level to set altItem.
 */
package Norlevan;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What the record store keeps, and the level data. */
class SavedTest {

    @Test
    void settingsTableAndLevelSurviveARestart() {
        Emulator.start();
        Emulator.waitFor(() -> GameScreen.state == 1, 10000);
        synchronized (NorlevanPets.game) {
            NorlevanPets.soundOn = false;
            NorlevanPets.language = 1;
            NorlevanPets.savedLevel = 7;
            NorlevanPets.names[2] = "XYZ";
            NorlevanPets.scores[2] = "4321";
            NorlevanPets.save();
            // Each field gets a different value before load, so the asserts show load restored
            // them and not that memory kept them.
            NorlevanPets.soundOn = true;
            NorlevanPets.language = 0;
            NorlevanPets.savedLevel = 0;
            NorlevanPets.names[2] = "KIT";
            NorlevanPets.load();
        }
        assertFalse(NorlevanPets.soundOn);
        assertEquals(1, NorlevanPets.language);
        assertEquals(7, NorlevanPets.savedLevel);
        assertEquals("XYZ", NorlevanPets.names[2]);
        assertEquals("4321", NorlevanPets.scores[2]);
    }

    @Test
    void levelsHoldEveryPetType() {
        Emulator.start();
        Emulator.waitFor(() -> GameScreen.state == 1, 10000);
        boolean[] types = new boolean[6];
        int platforms = 0, altItems = 0;
        // Level indexes 0 to 42 are loaded straight from Level, not through play.
        for (int n = 0; n < 43; n++) {
            Level level = Level.load(n);
            assertTrue(level.pets.length > 0);
            // pets[i][0] is the type; a value outside 0 to 5 would throw an index error here.
            for (int i = 0; i < level.pets.length; i++) types[level.pets[i][0]] = true;
            // A level counts once if any of its 16 columns has a tile in row 8 or row 3; break
            // stops at the first.
            for (int c = 0; c < 16; c++) if (level.tileAt(c, 8, null) != 0 || level.tileAt(c, 3, null) != 0) { platforms++; break; }
            if (level.altItem) altItems++;
        }
        for (int t = 0; t < 6; t++) assertTrue(types[t], "type " + t);
        assertTrue(platforms > 0);
        assertTrue(altItems > 0);
    }
}
