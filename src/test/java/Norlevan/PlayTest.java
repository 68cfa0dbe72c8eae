package Norlevan;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A new game: the loading bar, then level 0 played by keys and a tap. */
class PlayTest {

    @Test
    void walkThrowHitAndPop() {
        Emulator.toMainList();
        Emulator.key('5');
        Emulator.waitFor(() -> GameScreen.state == 2 && NorlevanPets.game.board != null, 5000);
        Board board = NorlevanPets.game.board;
        Emulator.waitFor(() -> board.progress > 0, 2000);
        assertFalse(board.isFinished());
        Emulator.waitFor(board::isFinished, 5000);
        assertEquals(0, NorlevanPets.index);
        assertEquals(1, board.objects.size);
        Emulator.paint();

        Bouncer player = NorlevanPets.game.bouncer;
        BouncingPet pet = Emulator.pet(0);
        // the player walks right while the key is held
        int x = player.posX;
        Emulator.display().keyPressed(Emulator.RIGHT);
        Emulator.pause(200);
        Emulator.display().keyReleased(Emulator.RIGHT);
        Emulator.pause(100);
        assertTrue(player.posX > x);
        assertEquals(0, player.moveSpeed);

        // the item thrown at a pet above the player takes it one stage on and pushes it
        synchronized (NorlevanPets.game) {
            pet.setPosition(player.posX - 12, 30);
            pet.velocityX = 0;
        }
        Emulator.key(Emulator.FIRE);
        assertTrue(player.launched);
        Emulator.paint();
        Emulator.waitFor(() -> pet.stageIndex == 1, 3000);
        assertTrue(pet.velocityX != 0);
        Emulator.waitFor(() -> !player.launched, 3000);

        // taps take it to its last stage, then pop it for its points
        Emulator.tap(pet);
        assertEquals(2, pet.stageIndex);
        Emulator.tap(pet);
        assertEquals(10, NorlevanPets.game.score);
        assertTrue(pet.effects.active);
        Emulator.paint();
        // the pop effect ends, the pet leaves the board and the level ends
        Emulator.waitFor(() -> board.objects.size == 0, 3000);
        Emulator.waitFor(() -> GameScreen.state == 3, 5000);
    }
}
