package Norlevan;

/**
 * Pet type 1: low, quick hops; five stages.
 */
public final class HopState extends PetState {

    /** Low bounce heights, as fractions of 256, for each size. */
    public int hopHeights[] = {
        110, 100, 90, 80, 70, 60
    };

    public HopState(BouncingPet owner) {
        super(owner);
    }

    @Override
    public final void build() {
        owner.points = 20;
        owner.effectSize = 16;
        owner.frameCount = 5;
        owner.initialFrameCount = owner.frameCount;
        owner.jumpSpeedInit = 64;
        for (int i = 0; i < hopHeights.length; i++)
            owner.currentHeights[i] = hopHeights[i];
    }
}
