package Norlevan;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The pop effect of a pet: plays its image's frames once, drifting to the side the hit came from,
 * then takes the popped pet off the board.
 */
public final class Effects {

    public boolean active = false;
    private Sprite sprite;
    private BouncingPet owner;
    private int x, y, dx, ticks;

    public final void start(int imageIndex, BouncingPet owner) {
        sprite = Assets.loadSprite(imageIndex);
        this.owner = owner;
    }

    public final void spawn(int x, int y, int mode) {
        this.x = x;
        this.y = y;
        dx = mode > 0 ? 1 : (mode < 0 ? -1 : 0);
        ticks = 0;
        active = true;
    }

    /** Advances the effect by a tick; at its end the pet leaves the board. */
    public final void advance() {
        x += dx;
        if (++ticks >= sprite.getRawFrameCount() * 3) {
            active = false;
            NorlevanPets.game.board.objects.remove(owner);
        }
    }

    public final void paint(Graphics g) {
        sprite.setFrame(ticks / 3 % sprite.getRawFrameCount());
        sprite.setPosition(x + NorlevanPets.originX, y + NorlevanPets.originY);
        sprite.paint(g);
    }

    public final void release() {
        sprite = null;
        owner = null;
    }
}
