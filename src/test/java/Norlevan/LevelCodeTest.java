package Norlevan;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The level code in the main list. */
class LevelCodeTest {

    @Test
    void codeStartsItsLevelAndBadCodesAreCleared() {
        Emulator.toMainList();
        // a wrong second key clears the digits; entry stays on
        Emulator.key(Emulator.HASH);
        Emulator.keys("32");
        assertEquals(-1, NorlevanPets.cheatDigits[0]);
        assertTrue(NorlevanPets.cheatEntry);
        // 44 is past the last level: cleared, the menu stays
        Emulator.keys("3144");
        Emulator.key(Emulator.HASH);
        assertEquals(-1, NorlevanPets.cheatDigits[3]);
        assertEquals(1, GameScreen.state);
        // 04 gives index 3
        Emulator.keys("3104");
        Emulator.key(Emulator.HASH);
        Emulator.waitForLevel(3, null);
        assertEquals(2, NorlevanPets.lives);
        assertEquals(3, NorlevanPets.savedLevel);
    }
}
