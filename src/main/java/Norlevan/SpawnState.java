package Norlevan;

import javax.microedition.lcdui.Graphics;

/**
 * Pet state that draws an overlay sprite over the owner pet
 * and releases a new pet once the overlay is hit.
 */
public final class SpawnState extends PetState {

    // Spawn sprite object for the overlay animation
    private Animation sprite;
    /** Pet released by this state */
    private BouncingPet pet;
    /** Horizontal offset that centers the overlay sprite on the owner */
    private int spriteOffset;
    /** Current overlay sprite frame */
    private int frame;
    // Number of ticks elapsed in the spawn animation
    private int tick;
    /** Frames left to show the hit frame of the owner */
    private int hitTimer;
    /**
     * Stage heights copied into the owner's height table.
     */
    public int stageHeights[] = {
        200, 150, 150, 150, 150, 150
    };



    /**
     * Constructor for SpawnState.
     * @param owner The pet instance associated with this state.
     */
    public SpawnState(BouncingPet owner) {
        super(owner);
    }

    /**
     * Configures the owner pet, loads the overlay sprite and
     * creates the pet of type 1 that this state releases.
     */
    @Override
    public final void build() {
        owner.points = 400;
        owner.effectSize = 200;
        owner.frameCount = 39;
        owner.initialFrameCount = owner.frameCount;
        owner.baseFrame = 6;
        // 156/256 scale, so sprites draw at about 0.61 size.
        owner.scaleX = 156;
        owner.scaleY = 156;
        owner.phaseOffset = 20;
        sprite = new Animation();
        sprite.setSprite(Assets.loadSprite(4));
        // Replaces the owner's stage heights. This needs stageHeights to be no longer than
        // owner.currentHeights, which is six entries.
        for(int i = 0; i < stageHeights.length; i++)
            owner.currentHeights[i] = stageHeights[i];
        pet = new BouncingPet();
        // Added and then taken off again by its own init, which resets with spawned false. The pet
        // only appears on the board when onCeilingHit adds it.
        NorlevanPets.game.board.objects.add(pet);
        pet.init(1, 0, 0, 0, 0, false);
        frame = 0;
        sprite.frame = frame;
    }

    /**
     * Nothing to draw here.
     */
    @Override
    public final void paint(Graphics g) {
    }

    /**
     * Plays track 0 and recomputes the overlay offset.
     */
    @Override
    public final void onEnter() {
        NorlevanPets.game.board.music.play(0);
        // Centers the overlay on the owner. A 40 pixel overlay over a 24 pixel body gives an
        // offset of 8.
        spriteOffset = (sprite.width - owner.body.width) / 2;
    }
    
    /**
     * No pause logic for spawn.
     */
    @Override
    public final void pause() {
    }

    /**
     * Restarts the spawn state and sets frames.
     */
    @Override
    public final void restart() {
        hitTimer = 0; 
        tick = 0;
        frame = 0;
        sprite.reset();
        sprite.frame = frame;
    }

    /**
     * Renders the owner pet with the overlay sprite on top.
     * @param g Graphics context for rendering.
     */
    @Override
    public final void render(Graphics g) {
        int left = owner.posX + owner.offsetX + NorlevanPets.originX;
        int top = owner.posY + owner.offsetY + NorlevanPets.originY - 5;
        owner.body.setPosition(left, top);
        owner.body.paint(g);
        sprite.setPosition(left - spriteOffset, top);
        sprite.paint(g);
    }

    /**
     * Advances the owner's animation, showing frame 2 while the hit timer runs
     * and alternating frames 0 and 1 otherwise.
     * @param dt Time since last frame.
     */
    @Override
    public final void animate(int dt) {
        tick++;
        owner.body.update(dt);
        if(hitTimer > 0)
        {
            hitTimer--;
            owner.body.frame = 2;
        } else
        {
            // Alternates frames 0 and 1 on every tick.
            owner.body.frame = tick % 2;
        }
    }

    /**
     * Called when reached a new stage.
     * @param step Index of the stage (unused).
     */
    @Override
    public final void onStep(int step) {
    }

    /**
     * Advances the overlay sprite; while it is still visible,
     * places and releases the linked pet, removes the owner and awards points.
     * The overlay is hidden once its last frame has passed.
     */
    @Override
    public final void onCeilingHit()
    {
        // The linked pet appears at the owner's current position.
        if(sprite.visible)
        {
            pet.setPosition(owner.posX, owner.posY);
            Board board = NorlevanPets.game.board;
            board.objects.add(pet);
            board.objects.remove(owner);
            board.music.play(0);
            pet.showIcon();

            NorlevanPets.game.score += owner.points;
            NorlevanPets.game.updateScore();
            NorlevanPets.game.board.spawnEffect(owner.posX, owner.posY, owner.effectSize);
        }
        frame++;
        // Each ceiling contact advances the overlay one frame. It is hidden after its last raw
        // frame.
        if(frame >= sprite.frameSprite.getRawFrameCount())
        {
            sprite.visible = false;
        } else
        {
            sprite.frame = frame;
        }
        // Shows the owner's frame 2 for the next three animate ticks.
        hitTimer = 3;
    }

    /**
     * Always false, since this state is not triggered by user input.
     */
    @Override
    public final boolean isDone() {
        // isHit on the owner therefore never reports a hit for this state.
        return false;
    }
}
