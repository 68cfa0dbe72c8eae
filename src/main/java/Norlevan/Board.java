package Norlevan;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One level in play: loads its level data step by step (progress 0 to 26), then runs the pets and
 * the player, draws them with the score popups and the HUD, and reports the end of the level.
 */
public final class Board {

    public ObjectList objects = new ObjectList();
    public MusicPlayer music = NorlevanPets.game.sound;
    public Level level;
    /** Loading steps done, 0 to 26. */
    public int progress = 0;
    /** Ticks left for the time bonus. */
    public int timeLeft = 3000;

    private final int number;
    private Image background;
    /** Score popups: x, y, value and ticks left for each of four slots. */
    private final int[][] popups = new int[4][4];
    private int clearTicks = -1;

    public Board(int number) {
        this.number = number;
    }

    public final void update(int dt) {
        if (progress < 26) {
            load();
            progress++;
            return;
        }
        Game game = NorlevanPets.game;
        game.timer++;
        if (timeLeft > 0) timeLeft--;
        game.bouncer.update(dt);
        for (int i = 0; i < objects.size; i++) {
            ((BouncingPet) objects.get(i)).update(dt);
        }
        for (int i = 0; i < popups.length; i++) {
            if (popups[i][3] > 0) {
                popups[i][3]--;
                popups[i][1]--;
            }
        }
        // With no pet left the player is surprised for a moment, then the level ends.
        if (objects.size == 0 && clearTicks < 0) {
            game.bouncer.triggerSurprise();
            clearTicks = 25;
            game.timeBonus = NorlevanPets.lives < 0 ? 0 : timeLeft;
            game.petBonus = NorlevanPets.lives < 0 ? 0 : game.combo * 100;
        } else if (clearTicks > 0) {
            clearTicks--;
        }
    }

    private void load() {
        Game game = NorlevanPets.game;
        switch (progress) {
            case 0:
                level = Level.load(number);
                game.altItem = level.altItem;
                background = PetMenuScreen.createBackground(true);
                break;
            case 1:
                spawnPets();
                break;
            case 2:
                game.bouncer = new Bouncer(6, 90, 50);
                game.bouncer.load();
                game.bouncer.reset();
                game.refreshScore();
                break;
        }
    }

    /** Places every pet of the level at its start. */
    public final void spawnPets() {
        for (int i = 0; i < level.pets.length; i++) {
            int[] p = level.pets[i];
            BouncingPet pet = new BouncingPet();
            objects.add(pet);
            pet.init(p[0], p[1], p[2], p[3], p[4], true);
        }
    }

    public final void spawnEffect(int x, int y, int value) {
        for (int i = 0; i < popups.length; i++) {
            if (popups[i][3] <= 0) {
                popups[i][0] = x;
                popups[i][1] = y;
                popups[i][2] = value;
                popups[i][3] = 20;
                return;
            }
        }
    }

    public final void paint(Graphics g) {
        g.drawImage(background, NorlevanPets.originX, NorlevanPets.originY, 0);
        level.map.draw(g, NorlevanPets.originX, NorlevanPets.originY);
        for (int i = 0; i < objects.size; i++) {
            ((BouncingPet) objects.get(i)).paint(g);
        }
        NorlevanPets.game.bouncer.paint(g);
        for (int i = 0; i < popups.length; i++) {
            if (popups[i][3] > 0) Assets.drawText(g, true, String.valueOf(popups[i][2]), popups[i][0], popups[i][1], false);
        }
        Assets.drawText(g, false, NorlevanPets.game.hud, 2, 1, false);
    }

    public final void release() {
        for (int i = 0; i < objects.size; i++) {
            ((BouncingPet) objects.get(i)).release();
        }
        objects.clear();
        if (NorlevanPets.game.bouncer != null) NorlevanPets.game.bouncer.unload();
        NorlevanPets.game.bouncer = null;
        level = null;
        background = null;
    }

    public final boolean isFinished() {
        return progress >= 26;
    }

    public final boolean isComplete() {
        return clearTicks == 0;
    }
}
