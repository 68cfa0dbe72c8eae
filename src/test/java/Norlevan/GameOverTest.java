package Norlevan;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Lives lost, game over with a name in the table, Continue, and the end of the game. */
class GameOverTest {

    /** Puts the first pet onto the player and waits for the fall to end. */
    private static void touchPet(int livesAfter) {
        synchronized (NorlevanPets.game) {
            Bouncer player = NorlevanPets.game.bouncer;
            BouncingPet pet = Emulator.pet(0);
            pet.setPosition(player.posX - 8, player.posY - 10);
            pet.velocityX = 0;
        }
        Emulator.waitFor(() -> NorlevanPets.playerFalling, 2000);
        Emulator.waitFor(() -> NorlevanPets.lives == livesAfter, 5000);
    }

    @Test
    void livesGameOverAndTheEnd() {
        Emulator.toMainList();
        Emulator.levelCode(2);
        int pets = NorlevanPets.game.board.objects.size;
        BouncingPet first = Emulator.pet(0);
        touchPet(1);
        // the level restarts with all its pets and the player
        assertEquals(1, NorlevanPets.displayedLives);
        assertEquals(pets, NorlevanPets.game.board.objects.size);
        assertNotSame(first, Emulator.pet(0));
        assertEquals(0, Emulator.pet(0).stageIndex);
        assertFalse(NorlevanPets.playerFalling);

        // the last life: the board empties, the tally shows, then the table takes the name
        synchronized (NorlevanPets.game) {
            NorlevanPets.setLives(0);
            NorlevanPets.game.score = 3500;
        }
        touchPet(-1);
        Emulator.waitFor(() -> GameScreen.state == 3, 5000);
        Emulator.key('5');
        Emulator.waitFor(() -> GameScreen.state == 1 && PetMenuScreen.state == 6, 5000);
        assertTrue(NorlevanPets.enteringName);
        assertEquals(3, NorlevanPets.newEntryIndex);
        assertEquals("3500", NorlevanPets.scores[3]);
        assertEquals("3000", NorlevanPets.scores[4]);
        Emulator.key('2');
        Emulator.key(Emulator.FIRE);
        assertTrue(NorlevanPets.enteringName);
        Emulator.pause(1200);
        Emulator.keys("22");
        Emulator.pause(1200);
        Emulator.keys("9999");
        Emulator.pause(1200);
        Emulator.paint();
        Emulator.key('5');
        assertFalse(NorlevanPets.enteringName);
        assertEquals("ABZ", NorlevanPets.names[3]);

        // with progress saved, New game asks first; Continue resumes at the level where the game
        // was lost
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(1, PetMenuScreen.rowSet);
        PetMenuScreen.cursor = 0;
        Emulator.key('5');
        assertEquals(10, PetMenuScreen.state);
        Emulator.paint();
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(1, PetMenuScreen.state);
        PetMenuScreen.cursor = 1;
        Board old = NorlevanPets.game.board;
        Emulator.key('5');
        Emulator.waitForLevel(2, old);
        assertEquals(2, NorlevanPets.lives);
        assertEquals(0, NorlevanPets.game.score);

        // back to the menu; the code for index 42 ends the game, which records the score
        Emulator.key(Emulator.LEFT_SOFT);
        for (int i = 0; i < 3; i++) {
            Emulator.key(Emulator.DOWN);
            Emulator.waitFor(() -> PetMenuScreen.scrollSpeed == 0, 2000);
        }
        assertEquals(37, PetMenuScreen.subItems[PetMenuScreen.subCursor]);
        Emulator.key('5');
        Emulator.key('5');
        Emulator.waitFor(() -> GameScreen.state == 1 && PetMenuScreen.state == 1, 5000);
        assertFalse(NorlevanPets.paused);
        Emulator.levelCode(42);
        Emulator.waitFor(() -> GameScreen.state == 1, 5000);
        assertEquals(0, NorlevanPets.savedLevel);
        assertEquals(2, NorlevanPets.lives);
        assertEquals(0, PetMenuScreen.rowSet);
    }
}
