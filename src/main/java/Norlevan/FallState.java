package Norlevan;

/**
 * Pet type 4: drops from above; each time it lands it drops again from the top at another place.
 * One stage, so any hit pops it.
 */
public final class FallState extends PetState {

    public FallState(BouncingPet owner) {
        super(owner);
    }

    @Override
    public final void build() {
        owner.points = 50;
        owner.effectSize = 16;
        owner.frameCount = 1;
        owner.initialFrameCount = owner.frameCount;
        owner.baseFrame = 46;
    }

    @Override
    public final void onFloorHit() {
        owner.setPosition(NorlevanPets.random(128 - owner.drawWidth), 0);
    }
}
