package Norlevan;

/**
 * Pet type 2: runs along the floor in flat bounces, and every landing raises the slide boost
 * (BouncingPet.slideTime) until it has faded out; three stages.
 */
public final class SlideState extends PetState {

    public SlideState(BouncingPet owner) {
        super(owner);
    }

    @Override
    public final void build() {
        owner.points = 30;
        owner.effectSize = 16;
        owner.frameCount = 3;
        owner.initialFrameCount = owner.frameCount;
        owner.jumpSpeedInit = 48;
        for (int i = 0; i < owner.currentHeights.length; i++)
            owner.currentHeights[i] = 80 - i * 6;
    }

    @Override
    public final void onFloorHit() {
        if (BouncingPet.slideTime < 256)
            BouncingPet.slideTime += 32;
    }
}
