package Norlevan;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Each pet type, met on its level: how it moves, and how many taps pop it. */
class PetsTest {

    /** From play, the pause menu's main menu entry, then the level code. */
    private static BouncingPet level(int n, int type) {
        if (GameScreen.state == 2) {
            Emulator.key(Emulator.RIGHT_SOFT);
            for (int i = 0; i < 3; i++) {
                Emulator.key(Emulator.DOWN);
                Emulator.waitFor(() -> PetMenuScreen.scrollSpeed == 0, 2000);
            }
            Emulator.key('5');
            Emulator.key('5');
            Emulator.waitFor(() -> GameScreen.state == 1 && !NorlevanPets.paused, 5000);
        }
        Emulator.levelCode(n);
        NorlevanPets.game.lifeLossEnabled = false;
        BouncingPet pet = Emulator.pet(0);
        assertEquals(type, pet.petType);
        return pet;
    }

    /** Taps the pet until it pops, and returns the number of taps. */
    private static int tapsToPop(BouncingPet pet) {
        int taps = 0;
        while (!pet.effects.active) {
            Emulator.tap(pet);
            taps++;
        }
        return taps;
    }

    @Test
    void eachTypeMovesByItsRuleAndPops() {
        Emulator.toMainList();
        BouncingPet idle = level(0, 0);
        assertEquals(117, idle.targetY);
        assertEquals(3, tapsToPop(idle));

        BouncingPet hop = level(1, 1);
        assertTrue(hop.targetY < 117 / 2);
        assertTrue(hop.jumpSpeedInit > idle.jumpSpeedInit);
        assertEquals(5, tapsToPop(hop));

        BouncingPet slide = level(2, 2);
        Emulator.waitFor(() -> BouncingPet.slideTime > 0, 8000);
        assertEquals(3, tapsToPop(slide));

        BouncingPet spin = level(3, 3);
        assertEquals(256, spin.body.direction);
        int frame = spin.body.frame;
        Emulator.waitFor(() -> spin.body.frame > frame + 2, 2000);
        for (int i = 0; i < 3; i++) Emulator.tap(spin);
        assertEquals(3, spin.stageIndex);
        // stage 3: a tap stops the spin and holds it
        Emulator.tap(spin);
        assertEquals(3, spin.stageIndex);
        assertEquals(0, spin.body.direction);
        assertTrue(spin.isPaused());

        BouncingPet fall = level(10, 4);
        Emulator.waitFor(() -> fall.posY > 60, 8000);
        Emulator.waitFor(() -> fall.posY < 8, 8000);
        assertEquals(1, tapsToPop(fall));

        BouncingPet spawn = level(5, 5);
        int score = NorlevanPets.game.score;
        // the first time it hits the platform above it, while its overlay still shows, it lets a hop
        // pet out
        Emulator.waitFor(() -> {
            synchronized (NorlevanPets.game) {
                return spawn.body.frame == 2;
            }
        }, 30000);
        synchronized (NorlevanPets.game) {
            assertEquals(1, NorlevanPets.game.board.objects.size);
            assertEquals(1, Emulator.pet(0).petType);
            assertEquals(score + 400, NorlevanPets.game.score);
        }
    }
}
