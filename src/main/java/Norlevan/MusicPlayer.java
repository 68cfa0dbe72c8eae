package Norlevan;

import javax.microedition.media.Manager;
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

    /** Tracks /0.mid to /3.mid: 0 menu and spawn, 1 game over, 2 next level, 3 level clear. */
    private static final int trackCount = 4;

    public MusicPlayer() {
        players = new Player[trackCount];
        playStates = new int[trackCount];
        loopingFlags = new boolean[trackCount];
        mediaTimes = new long[trackCount];
        for (int i = 0; i < trackCount; i++) load(i);
    }

    /** Creates the player of a track and listens to it; a machine that can't play leaves it out. */
    private void load(int track) {
        try {
            players[track] = Manager.createPlayer(getClass().getResourceAsStream("/" + track + ".mid"), "audio/midi");
            players[track].addPlayerListener(this);
            players[track].realize();
            players[track].prefetch();
        } catch (Exception e) {
            players[track] = null;
        }
    }

    /** Plays a track once. */
    public final void play(int track) {
        play(track, false);
    }

    /**
     * Stops the other tracks and starts this one, looping or once, while sound is on. A player
     * that was closed at its end is made again.
     */
    public final void play(int track, boolean loop) {
        if (!NorlevanPets.soundOn) return;
        stopAll();
        if (players[track] == null || players[track].getState() == Player.CLOSED) load(track);
        if (players[track] == null) return;
        try {
            loopingFlags[track] = loop;
            players[track].setLoopCount(loop ? -1 : 1);
            players[track].setMediaTime(0);
            players[track].start();
            playStates[track] = 1;
        } catch (Exception e) {
            playStates[track] = 0;
        }
    }

    public static void stopAll() {
        for (int i = 0; i < trackCount; i++) {
            if (players[i] == null || playStates[i] == 0) continue;
            playStates[i] = 0;
            try {
                players[i].stop();
            } catch (Exception e) {
                // already stopped
            }
        }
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
            // Looping players ignore end-of-media.
            if (event.equals("endOfMedia") && player.getState() != Player.CLOSED) {
                if (loopingFlags[index]) return;
                playStates[index] = 0;
            } else if (event.equals("deviceUnavailable") && player.getState() != Player.CLOSED) {
                // The position is saved when another user takes the device.
                mediaTimes[index] = player.getMediaTime();
                player.stop();
            } else if (event.equals("deviceAvailable") && player.getState() != Player.CLOSED && playStates[index] == 1) {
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
