package Norlevan;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * A pet's body: one sprite, the frame shown of it and where it is drawn. A direction other than 0
 * spins it through its frames, mirrored when negative.
 */
public final class Animation {

    public Sprite frameSprite;
    public int frame;
    public int width, height;
    public boolean visible = true;
    public int direction = 0;
    private int x, y, ticks;

    public final void setSprite(Sprite sprite) {
        frameSprite = sprite;
        width = sprite.getWidth();
        height = sprite.getHeight();
    }

    /** Shows image imageIndex; -1, a stage without an image, keeps the current one. */
    public final void setFrame(int imageIndex) {
        if (imageIndex >= 0) setSprite(Assets.loadSprite(imageIndex));
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void paint(Graphics g) {
        if (!visible || frameSprite == null) return;
        frameSprite.setFrame(frame % frameSprite.getRawFrameCount());
        frameSprite.setTransform(direction < 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
        frameSprite.setPosition(x, y);
        frameSprite.paint(g);
    }

    /** Steps to the next frame every 8 ticks, or every 2 while spinning. */
    public final void update(int dt) {
        if (++ticks % (direction != 0 ? 2 : 8) == 0) frame++;
    }

    public final void reset() {
        frame = 0;
        ticks = 0;
        visible = true;
        direction = 0;
    }

    public final void release() {
        frameSprite = null;
    }
}
