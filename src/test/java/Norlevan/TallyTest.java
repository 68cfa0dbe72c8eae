package Norlevan;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Clearing a level: the tally, the extra life, the next level, and the level code on the tally. */
class TallyTest {

    private static int playState(int track) {
        return ((int[]) SoundTest.field("playStates"))[track];
    }

    /** Pops every pet of the level by taps and waits for the tally to count up. */
    private static void clearLevel() {
        while (NorlevanPets.game.board.objects.size > 0) {
            BouncingPet pet = Emulator.pet(0);
            if (!pet.effects.active) Emulator.tap(pet);
            Emulator.pause(50);
        }
        Emulator.waitFor(() -> NorlevanPets.frozen, 2000);
        Emulator.waitFor(() -> GameScreen.state == 3, 5000);
        assertEquals(1, playState(3));
        Emulator.waitFor(() -> GameScreen.stage > 3, 5000);
    }

    @Test
    void tallyThenNextLevel() {
        Emulator.toMainList();
        Emulator.key(Emulator.HASH);
        Emulator.newGame();
        synchronized (NorlevanPets.game) {
            NorlevanPets.game.score = 9000;
        }
        clearLevel();
        assertTrue(NorlevanPets.game.timeBonus > 0);
        assertEquals(100, NorlevanPets.game.petBonus);
        // the total passed the bonus target: an extra life
        assertEquals(3, NorlevanPets.lives);
        assertTrue(NorlevanPets.bonusTarget > 10000);
        long total = GameScreen.lastScore;
        assertEquals(9010 + NorlevanPets.game.timeBonus + 100, total);

        Emulator.key('5');
        Emulator.waitForLevel(1, null);
        assertEquals(1, playState(2));
        assertEquals(total, NorlevanPets.game.score);
        assertEquals(3, NorlevanPets.lives);
        assertEquals(1, NorlevanPets.savedLevel);
        assertTrue(!NorlevanPets.frozen);

        // on the tally, the level code picks the next level
        clearLevel();
        Emulator.keys("3104");
        Emulator.key(Emulator.HASH);
        Emulator.waitForLevel(3, null);
        assertEquals(3, NorlevanPets.savedLevel);
        assertEquals(3, NorlevanPets.lives);
    }
}
