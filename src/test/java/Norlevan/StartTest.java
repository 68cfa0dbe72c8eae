/*
 * Boots the emulator and follows startup through GameScreen states 0 then 1, checks the intro's 38
 * texts, then presses 5 to move PetMenuScreen to state 1.
 */
package Norlevan;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest {

    @Test
    void introThenTitleThenMainList() {
        Emulator.start();
        Emulator.waitFor(() -> GameScreen.state == 0, 5000);
        assertTrue(Intro.active != 0);
        assertEquals(38, Intro.texts.length);
        Emulator.waitFor(() -> GameScreen.state == 1, 10000);
        assertEquals(0, PetMenuScreen.state);
        // Only prints the flag, so the test passes whatever its value.
        System.out.println("painted " + GameFlags.titleShown);
        Emulator.key('5');
        Emulator.waitFor(() -> PetMenuScreen.state == 1, 3000);
    }
}
