package Norlevan;

import javax.microedition.lcdui.Graphics;

/**
 * How a pet of one type moves and looks. build sets the owner up; the other calls come from the
 * owner's update and paint. The defaults draw and animate the body and let every hit count.
 */
public abstract class PetState {

    protected BouncingPet owner;

    public PetState(BouncingPet owner) {
        this.owner = owner;
    }

    /** Sets the owner's points, frames and speeds. */
    public abstract void build();

    public void paint(Graphics g) {
    }

    /** Runs when the owner is placed, before its sizes are read. */
    public void onEnter() {
    }

    public void pause() {
    }

    public void restart() {
    }

    public void render(Graphics g) {
        owner.body.setPosition(owner.posX + owner.offsetX + NorlevanPets.originX, owner.posY + owner.offsetY + NorlevanPets.originY);
        owner.body.paint(g);
    }

    public void animate(int dt) {
        owner.body.update(dt);
    }

    /** Runs when the owner is placed at a stage. */
    public void onStep(int step) {
    }

    /** The owner touched the ceiling or a tile above it. */
    public void onCeilingHit() {
    }

    /** The owner landed on the floor or a tile. */
    public void onFloorHit() {
    }

    /** Whether a hit on the owner counts. */
    public boolean isDone() {
        return true;
    }

    /** The size index of a stage. */
    public int frameOf(int stage) {
        return stage;
    }
}
