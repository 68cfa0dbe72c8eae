package Norlevan;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Audio playback state for a set of players, with a countdown timer.
 * Implements PlayerListener to handle media events.
 */
public final class MusicPlayer implements PlayerListener {

    private static long countdown = 0;
    private static boolean countingDown = false;

    private static Player[] players = null;
    private static int[] playStates;
    private static boolean[] loopingFlags;
    private static long[] mediaTimes;

    public MusicPlayer() {
        new String("no error");
    }

    /**
     * Counts down by one per tick and stops once it reaches zero.
     */
    private static void tickCountdown() {
        if (!countingDown) return;
        if (countdown <= 0) {
            countdown = 0;
            countingDown = false;
        } else {
            countdown--;
        }
    }

    /**
     * Advances the countdown timer.
     */
    public static void tick() {
        tickCountdown();
    }

    public final void playerUpdate(Player player, String event, Object data) {
        int index = 0;
        // Matched by identity. A player not in the array falls back to index 0.
        for (int j = 0; j < players.length; j++) {
            if (players[j] == player) {
                index = j;
            }
        }
        try {
            // State 0 is Player.CLOSED. Looping players ignore end-of-media.
            if (event.equals("endOfMedia") && player.getState() != 0) {
                if (loopingFlags[index]) return;
                playStates[index] = 0;
            } else if (event.equals("deviceUnavailable") && player.getState() != 0) {
                // The position is saved when another user takes the device.
                mediaTimes[index] = player.getMediaTime();
                player.stop();
            } else if (event.equals("deviceAvailable") && player.getState() != 0 && playStates[index] == 1) {
                if (loopingFlags[index]) {
                    player.setLoopCount(-1);
                } else {
                    player.setLoopCount(1);
                }
                player.start();
            }
        } catch(Exception e) {
            new StringBuffer().append("MADMedia::playerUpdate: ").append(e.getMessage()).toString();
        }
    }
}
