package Norlevan;

/**
 * Pet type 0: bounces high across the level; three stages.
 */
public final class IdleState extends PetState {

    public IdleState(BouncingPet owner) {
        super(owner);
    }

    @Override
    public final void build() {
        owner.points = 10;
        owner.effectSize = 16;
        owner.frameCount = 3;
        owner.initialFrameCount = owner.frameCount;
    }
}
