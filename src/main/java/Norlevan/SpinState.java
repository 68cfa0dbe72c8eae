package Norlevan;

/**
 * Pet type 3: spins, and turns the way body.direction says. Nine stages, three per size; at
 * stages 3, 6 and 8 a hit pauses it, and only a paused one takes a hit from either side.
 */
public final class SpinState extends PetState {

    public SpinState(BouncingPet owner) {
        super(owner);
    }

    @Override
    public final void build() {
        owner.points = 40;
        owner.effectSize = 16;
        owner.frameCount = 9;
        owner.initialFrameCount = owner.frameCount;
    }

    /** Stops the spin and holds the pet for a moment. */
    @Override
    public final void pause() {
        owner.body.direction = 0;
        owner.pauseFrames = 8;
    }

    @Override
    public final void restart() {
        owner.body.direction = 256;
    }

    @Override
    public final boolean isDone() {
        return owner.body.direction == 0;
    }

    @Override
    public final int frameOf(int stage) {
        return stage < 0 ? 0 : stage / 3;
    }
}
