package Norlevan;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** MusicPlayer's tracks and how it answers its players' events. */
class SoundTest {

    static Object field(String name) {
        try {
            Field f = MusicPlayer.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void playerEvents() throws Exception {
        Emulator.toMainList();
        MusicPlayer sound = NorlevanPets.game.sound;
        Player[] players = (Player[]) field("players");
        int[] playStates = (int[]) field("playStates");
        synchronized (NorlevanPets.game) {
            // a track played once ends with its media; a looping one goes on
            sound.play(2);
            assertEquals(Player.STARTED, players[2].getState());
            sound.playerUpdate(players[2], "endOfMedia", null);
            assertEquals(0, playStates[2]);
            NorlevanPets.playSound((byte) 0, true);
            assertEquals(Player.STARTED, players[0].getState());
            sound.playerUpdate(players[0], "endOfMedia", null);
            assertEquals(1, playStates[0]);
            // another user takes the device and gives it back
            sound.playerUpdate(players[0], "deviceUnavailable", null);
            assertTrue(players[0].getState() != Player.STARTED);
            sound.playerUpdate(players[0], "deviceAvailable", null);
            assertEquals(Player.STARTED, players[0].getState());
            // nothing starts while sound is off
            NorlevanPets.stopSound();
            NorlevanPets.soundOn = false;
            sound.play(3);
            assertTrue(players[3].getState() != Player.STARTED);
            NorlevanPets.soundOn = true;
        }
    }
}
