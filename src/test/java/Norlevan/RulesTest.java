package Norlevan;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules under the pets' moves: tile collision flags and the integer square roots. */
class RulesTest {

    @Test
    void flagsTellWhereTheSolidTilesAre() {
        Level level = new Level();
        level.map.setSize(16, 16);
        // size index 2: a box of 2x2 tiles at (5, 5)
        assertEquals(0, level.flagsAt(5, 5, 2));
        level.map.setTile(5, 7, 1);
        assertEquals(1, level.flagsAt(5, 5, 2));
        level.map.setTile(5, 7, 0);
        level.map.setTile(6, 5, 2);
        assertEquals(2, level.flagsAt(5, 5, 2));
        level.map.setTile(6, 5, 0);
        level.map.setTile(5, 6, 1);
        assertEquals(8, level.flagsAt(5, 5, 2));
        level.map.setTile(5, 6, 0);
        level.map.setTile(7, 6, 1);
        assertEquals(4, level.flagsAt(5, 5, 2));
        // a tile beside the top row is a ceiling, not a wall; outside the map nothing is solid
        level.map.setTile(7, 6, 0);
        level.map.setTile(5, 5, 1);
        assertEquals(2, level.flagsAt(5, 5, 2));
        assertEquals(0, level.flagsAt(15, 15, 0));
    }

    @Test
    void breakableTilesGoWhenHit() {
        Level level = new Level();
        level.map.setSize(16, 16);
        level.map.setTile(3, 4, 2);
        level.map.setTile(4, 4, 1);
        level.hitTile(level.tileAt(3, 4, null), 3, 4, null, 0);
        level.hitTile(level.tileAt(4, 4, null), 4, 4, null, 0);
        assertEquals(0, level.tileAt(3, 4, null));
        assertEquals(1, level.tileAt(4, 4, null));
    }

    @Test
    void swingAndFallStartWhereTheBodyIs() {
        for (int h = 0; h < 200; h += 7) {
            // the phase's square gives the height back to within a pixel
            int phase = NorlevanPets.sqrt(h << 16);
            assertTrue(Math.abs((h << 8) - (phase * phase >> 8)) < 256);
        }
        for (int k = 0; k < 12; k++) {
            // the player's fall starts at its own height
            int velocity = -NorlevanPets.jumpSpeed(k * k) << 8;
            assertEquals(k * k, velocity * velocity >> 16);
        }
        assertEquals(4, NorlevanPets.sqrt(20));
        assertEquals(0, NorlevanPets.sqrt(-3));
        // the slide boost has faded out at 256
        assertEquals(128, NorlevanPets.decay(256));
    }
}
