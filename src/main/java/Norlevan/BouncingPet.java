package Norlevan;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Represents a bouncing pet entity that moves around the level.
 * Handles physics, state transitions, sprite animation, and user interaction.
 * Supports different pet types with unique behaviors (hop, slide, spin, idle, spawn, etc.).
 */
public final class BouncingPet extends Entity {

    // Constants for pet physics and animation
    public static final int jumpSpeed = 32 * NorlevanPets.scale; // Default vertical swing step
    /**
     * Added to posXFixed every update: 192 is 0.75 pixel per tick before NorlevanPets.scale.
     */
    public static final int slideSpeed = 192 * NorlevanPets.scale; // Horizontal slide speed
    public static final int maxStep = 40 * NorlevanPets.scale;
    /**
     * Static, so one value is shared by every pet, and any pet placed or reset sets it back to 0.
     */
    public static int slideTime = 0; // Slide timer
    public int drawWidth; // Width for drawing (scaled)
    public int drawHeight; // Height for drawing (scaled)
    public int spriteWidth; // Sprite width
    public int spriteHeight; // Sprite height
    public Animation body = null; // Main animation body
    public int pauseFrames; // Pause duration in frames
    public int posXFixed; // Fixed-point X position for smooth movement
    public int posYFixed; // Fixed-point Y position for smooth movement
    public int posX; // Current X position
    public int posY; // Current Y position
    public int prevX; // Previous X position
    public int prevY; // Previous Y position
    public int prevRow; // Previous tile row
    public int offsetX; // X offset for drawing
    public int offsetY; // Y offset for drawing
    public int groundLevel; // Ground level in pixels
    public int velocityX; // Horizontal velocity
    public int targetY; // Target vertical position
    public int bounceMargin; // Margin for bounce recovery
    public int heightOffset; // Vertical offset for bounce
    public int swingPhase; // Current phase of vertical oscillation
    public int swingStep; // Step for oscillation
    public int frameIndex; // Current animation frame index
    public int stageIndex; // Current stage index
    public int restoreFrame; // Frame to restore after blink
    public int blinkTimer; // Timer for blinking effect
    public int jumpSpeedInit; // Initial jump speed
    public int phaseOffset; // Phase offset for oscillation
    public int petType; // Type of pet
    public Level level; // Reference to current level
    public int startType; // Initial pet type
    public int spriteIndex; // Index of current sprite frame
    public int frameCount; // Number of frames for current state
    public int initialFrameCount; // Initial frame count
    public int baseFrame; // Base frame index for state
    public int[] heightTable; // Height table for stages
    public int[] currentHeights; // Current heights for stages
    public int points; // Points awarded for popping
    public int effectSize; // Size of pop effect
    public int scaleX; // X scale factor
    public int scaleY; // Y scale factor
    public Sprite icon; // Icon sprite
    private int iconWidth; // Icon width
    private int iconHeight; // Icon height
    private int iconTimer; // Timer for icon display
    public Effects effects; // Effects handler
    public PetState state; // Current state of the pet
    private boolean spawned; // Whether the pet is spawned
    private int startX; // Initial X position (tiles)
    private int startY; // Initial Y position (tiles)
    private int startFrame; // Initial frame
    private int startDirection; // Initial direction
    private boolean hitTop;
    private boolean hitBottom;
    private boolean hitLeft; // Collided with left
    private boolean hitRight; // Collided with right
    public int deltaX; // Change in X position
    private int deltaY; // Change in Y position
    private int ceilingY; // Y position of ceiling
    private int leftBound; // Left boundary
    private int floorY; // Y position of floor
    private int rightBound; // Right boundary
    public int spriteOffsetX; // Sprite X offset
    public int spriteOffsetY; // Sprite Y offset

    /**
     * Constructs a BouncingPet and initializes default values.
     */
    public BouncingPet() {
        bounceMargin = 10;
        blinkTimer = -1;
        jumpSpeedInit = jumpSpeed;
        phaseOffset = 0;
        spriteIndex = 0;
        frameCount = 3;
        initialFrameCount = frameCount;
        baseFrame = 14;
        // Stage heights as fractions of 256 of (groundLevel - tileHeight). With groundLevel 128
        // and 8-pixel tiles, 250 gives 250 * 120 >> 8 = 117.
        heightTable = (new int[] {
            250, 250, 180, 180, 100, 100
        });
        points = 8;
        effectSize = 16;
        // 256 means 1:1. drawWidth = spriteWidth * scaleX >> 8, so a 32 pixel sprite at 156 draws
        // 19 wide.
        scaleX = 256;
        scaleY = 256;
        iconTimer = -1;
        state = null;
        effects = new Effects();
    }

    /**
     * Creates the initial state for the pet based on its type.
     * @param type The pet type
     */
    private void createState(int type)
    {
        petType = type;
        // Any unlisted type gets IdleState. Types 6 and 7 assign no state and leave baseFrame as
        // it was.
        switch (petType) {
            default:
                state = new IdleState(this);
                baseFrame = 14;
                break;
            case 1: // hop pet
                state = new HopState(this);
                baseFrame = 40;
                break;
            case 2: // slide pet
                state = new SlideState(this);
                baseFrame = 57;
                break;
            case 3: // spin pet
                state = new SpinState(this);
                baseFrame = 30;
                break;
            case 4:
                state = new FallState(this);
                break;
            case 5: // spawn
                state = new SpawnState(this);
                break;
            case 6:
            case 7:
                break;
        }
    }

    /**
     * Updates the boundaries of the pet for collision detection.
     */
    private void updateBounds()
    {
        int height = 1;
        // The state's onEnter runs before the sizes are read, and it may use body, so body must
        // already exist.
        state.onEnter();
        spriteWidth = body.width;
        spriteHeight = body.height;
        drawWidth = spriteWidth * scaleX >> 8;
        drawHeight = spriteHeight * scaleY >> 8;
        if(spriteIndex < level.frameTable.length)
            height = level.frameTable[spriteIndex][1];
        if(petType >= 4)
            height++;
        // Centers the sprite in a box that is height tiles of 8 pixels wide. With 2 tiles and a 12
        // pixel sprite, the offset is (16 - 12) / 2 = 2. Pets of type 4 and above get one extra
        // tile.
        offsetX = (height * 8 - body.width) / 2;
        offsetY = (height * 8 - body.height) / 2;
        rightBound = 128 + NorlevanPets.originX;
        leftBound = NorlevanPets.originX;
        rightBound -= offsetX;
        leftBound += offsetX;
        ceilingY = NorlevanPets.originY - 5;
        slideTime = 0;
        spriteOffsetX = (height * 8 - body.width) / 2;
        spriteOffsetY = (height * 8 - body.height) / 2;
        floorY = NorlevanPets.originY + 128 - 8;
        // A sprite taller than its box gives a negative offset; the offset is made positive and
        // the floor is lowered by it minus 2.
        if(spriteOffsetY < 0)
        {
            spriteOffsetY = -spriteOffsetY;
            floorY = (NorlevanPets.originY + 128 - 8 + spriteOffsetY) - 2;
        }
        effects.active = false;
    }

    /**
     * Gets the sprite frame index for a given stage.
     * @param stage The stage index
     * @return The frame index or -1 if out of range
     */
    private int frameForIndex(int stage)
    {
        // spriteIndex is set even when the stage has no frame and -1 is returned.
        int frame = state.frameOf(stage);
        spriteIndex = frame;
        if(frame >= frameCount)
            return -1;
        else
            return baseFrame + frame;
    }

    /**
     * Gets the bounce height for a given stage.
     * @param stage The stage index
     * @return The height value
     */
    private int heightFor(int stage){
        int sizeIndex = state.frameOf(stage);
        // A stage past the height table targets groundLevel itself.
        if(sizeIndex >= currentHeights.length)
            return groundLevel;
        else
            return (currentHeights[sizeIndex] * (groundLevel - level.tileHeight)) >> 8;
    }

    /**
     * Places the pet at a given stage index and sets up state/frame.
     * @param stage The stage index
     * @return The frame index, or -1 if the stage has no frame
     */
    public final int placeAtIndex(int stage)
    {
        int frame = frameForIndex(stage);
        int slide = 1;
        if(frame == -1)
            return -1;
        // resetPosition shows frameIndex, so it must be set first. The targetY that resetPosition
        // sets is then replaced by the stage's height.
        frameIndex = frame;
        resetPosition();
        targetY = heightFor(stage);
        state.onStep(stage);
        stageIndex = stage;
        if(spriteIndex < level.frameTable.length)
            slide = level.frameTable[spriteIndex][1];
        spriteWidth = body.width;
        spriteHeight = body.height;
        drawWidth = spriteWidth * scaleX >> 8;
        drawHeight = spriteHeight * scaleY >> 8;
        if(petType >= 4)
            slide++;
        offsetX = (slide * 8 - body.width) / 2;
        offsetY = (slide * 8 - body.height) / 2;
        rightBound = 128 + NorlevanPets.originX;
        leftBound = NorlevanPets.originX;
        rightBound -= offsetX;
        leftBound += offsetX;
        slideTime = 0;
        spriteOffsetX = (slide * 8 - body.width) / 2;
        spriteOffsetY = (slide * 8 - body.height) / 2;
        ceilingY = NorlevanPets.originY - 5;
        floorY = NorlevanPets.originY + 128 - 8;
        if(spriteOffsetY < 0)
        {
            spriteOffsetY = -spriteOffsetY;
            floorY = (NorlevanPets.originY + 128 - 8 + spriteOffsetY) - 2;
        }
        return frame;
    }

    /**
     * Sets the pet position and resets animation state.
     * @param x X position
     * @param y Y position
     */
    public final void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
        prevX = posX;
        prevY = posY;
        // Positions are kept in 8.8 fixed point, so posX 10 becomes posXFixed 2560 and velocityX
        // is added in 1/256 pixel units.
        posXFixed = posX << 8;
        posYFixed = posY << 8;
        // Uses 128 rather than groundLevel; init sets groundLevel to 128.
        heightOffset = 128 - posY + phaseOffset;
        swingPhase = NorlevanPets.sqrt(phaseOffset) << 8;
        swingStep = -jumpSpeedInit;
        targetY = heightFor(stageIndex);
    }

    /**
     * Resets the pet's position and physics.
     * This is used to reset the pet's position and physics when it is spawned or placed.
     */
    private void resetPosition()
    {
        int slide = 1;
        body.setFrame(frameIndex);
        updateBounds();
        prevX = posX;
        prevY = posY;
        posXFixed = posX << 8;
        posYFixed = posY << 8;
        heightOffset = groundLevel - posY + phaseOffset;
        swingPhase = NorlevanPets.sqrt(phaseOffset) << 8;
        swingStep = -jumpSpeedInit;
        targetY = heightOffset;
        if(spriteIndex < level.frameTable.length)
            slide = level.frameTable[spriteIndex][1];
        if(petType >= 4)
            slide++;
        offsetX = (slide * 8 - body.width) / 2;
        offsetY = (slide * 8 - body.height) / 2;
        slideTime = 0;
        rightBound = 128 + NorlevanPets.originX;
        leftBound = NorlevanPets.originX;
        rightBound -= offsetX;
        leftBound += offsetX;
        ceilingY = NorlevanPets.originY - 5;
        spriteOffsetX = (slide * 8 - body.width) / 2;
        spriteOffsetY = (slide * 8 - body.height) / 2;
        floorY = NorlevanPets.originY + 128 - 8;
        if(spriteOffsetY < 0)
        {
            spriteOffsetY = -spriteOffsetY;
            floorY = (NorlevanPets.originY + 128 - 8 + spriteOffsetY) - 2;
        }
        // Pets of type 4 and above rest 2 pixels lower.
        if(petType >= 4)
            floorY += 2;
    }

    /**
     * Loads sprite frames for the current pet state.
     */
    private void loadFrames()
    {
        for(int i = 0; i < frameCount; i++)
            Assets.loadSprite(baseFrame + i);
    }

    /**
     * Resets the pet to its initial state and position.
     */
    public final void reset()
    {
        pauseFrames = 0;
        int startX = this.startX;
        int startY = this.startY;
        int startFrame = this.startFrame;
        int direction = this.startDirection;
        // A pet that was not spawned is taken off the board's object list on every reset.
        if(!spawned)
            NorlevanPets.game.board.objects.remove(this);
        // A start frame of -1 means the last stage.
        if(startFrame == -1)
            startFrame = frameCount-1;
        blinkTimer = -1; // reset blink timer
        slideTime = 0; // reset slide timer
        stageIndex = startFrame;
        frameIndex = frameForIndex(startFrame);
        body.setFrame(frameIndex);
        state.onStep(startFrame);
        // level must be set before the tile positions below are computed.
        level = NorlevanPets.game.board.level;
        posX = startX * level.tileWidth;
        posY = startY * level.tileHeight;
        if(direction == 0)
            velocityX = slideSpeed; // right
        else if(direction == 1)
            velocityX = 0; // no movement
        else
            velocityX = -slideSpeed; // left
        resetPosition();
        targetY = heightFor(startFrame);
        body.reset();
        prevRow = posY / level.tileHeight;
        state.restart();
    }

    /**
     * Initializes the pet with specified parameters and loads resources.
     * @param type Pet type
     * @param startX Start X (tiles)
     * @param startY Start Y (tiles)
     * @param startFrame Start frame
     * @param startDirection Start direction
     * @param spawned Whether spawned
     */
    public final void init(int type, int startX, int startY, int startFrame, int startDirection, boolean spawned)
    {
        pauseFrames = 0;
        this.spawned = spawned;
        this.startX = startX;
        this.startY = startY;
        this.startFrame = startFrame;
        this.startDirection = startDirection;
        startType = type;
        // The heights are copied so a state's build can overwrite currentHeights without changing
        // heightTable.
        currentHeights = new int[heightTable.length];
        for(int i = 0; i < heightTable.length; i++)
            currentHeights[i] = heightTable[i];
        
        createState(startType);
        
        for(int i = 0; i < heightTable.length; i++)
            currentHeights[i] = heightTable[i];    
        state.build();

        // Runs after build, because build may change baseFrame and frameCount.
        effects.start(baseFrame + frameCount, this);
        if(petType < 4)
            loadFrames();
        icon = Assets.loadSprite(23);
        iconWidth = icon.getWidth();
        iconHeight = icon.getHeight();
        body = new Animation();
        // reset reads groundLevel through heightFor, so it is set before the call.
        groundLevel = 128;
        reset();
    }

    /**
     * Releases the resources held by the pet.
     */
    public final void release()
    {
        body.release();
        body = null;
        level = null;
        state = null;
        heightTable = null;
        currentHeights = null;
        icon = null;
        effects.release();
        effects = null;
    }

    /**
     * Sets the active status of the pet.
     * @param active Whether the pet is active
     */
    public final void setActive(boolean active)
    {
        // Forwards only real changes.
        if(active != super.active)
            super.setActive(active);
    }

    /**
     * Renders the pet to the given graphics context.
     * @param g Graphics context
     */
    public final void paint(Graphics g)
    {
        // While the pop effect runs, it replaces the pet's own drawing.
        if(effects.active)
        {
            effects.paint(g);
            return;
        }
        if(super.active)
        {
            state.render(g);
            // showIcon sets 1, so the icon is drawn on two paints, at 1 and at 0, and stops at -1.
            // It is centered on the draw box.
            if(iconTimer >= 0)
            {
                iconTimer--;
                int iconLeft = posX + drawWidth / 2 - iconWidth / 2 + NorlevanPets.originX;
                int iconTop = posY + drawHeight / 2 - iconHeight / 2 + NorlevanPets.originY;
                icon.setPosition(iconLeft, iconTop);
                icon.paint(g);
            }
        }
    }

    /**
     * Reverses the vertical swing when the pet lands on the floor or on a tile.
     * @param axis 0 for the level boundary, 1 for a tile
     */
    private void bounceOffFloor(int axis)
    {
        // Acts only while falling, so a second contact in the same descent changes nothing.
        // heightOffset is clamped between clampY and threshold. Against the level floor (axis 0)
        // it is set to threshold unless it already equals it. The && binds tighter than the ||.
        if(swingStep > 0)
        {
            swingStep = -swingStep;
            int increase = groundLevel - posY - drawHeight;
            int threshold = increase + targetY;
            int clampY = increase + bounceMargin + drawHeight;
            if(heightOffset > threshold || axis == 0 && heightOffset < threshold)
            {
                heightOffset = threshold;
                // The shift binds looser than the minus, so (targetY - drawHeight) is what gets
                // shifted.
                swingPhase = NorlevanPets.sqrt(targetY - drawHeight << 16);
                posYFixed = (groundLevel - heightOffset << 8) + (swingPhase * swingPhase >> 8);
                posY = posYFixed >> 8;
            } else
            if(heightOffset < clampY)
            {
                heightOffset = clampY;
                swingPhase = NorlevanPets.sqrt(bounceMargin << 16);
                posYFixed = (groundLevel - heightOffset << 8) + (swingPhase * swingPhase >> 8);
                posY = posYFixed >> 8;
            } else
            {
                swingPhase = NorlevanPets.sqrt(heightOffset - (groundLevel - posY) << 16);
                posYFixed = (groundLevel - heightOffset << 8) + (swingPhase * swingPhase >> 8);
                posY = posYFixed >> 8;
            }
            // Only the speed changes; the sign of velocityX is kept, and a pet with zero
            // horizontal speed stays still.
            if(slideTime > 0)
            {
                if(velocityX > 0)
                    velocityX = slideSpeed + slideTime / 2 - NorlevanPets.decay(slideTime);
                else
                if(velocityX < 0)
                    velocityX = -slideSpeed + slideTime / 2 - NorlevanPets.decay(slideTime);
            } else
            if(velocityX > 0)
                velocityX = slideSpeed;
            else
            if(velocityX < 0)
                velocityX = -slideSpeed;
            state.onFloorHit();
        }
    }

    /**
     * Reverses the vertical swing when the pet hits the top boundary or a tile from below.
     * @param axis 0 for the level boundary, 1 for a tile
     */
    private void bounceOffCeiling(int axis)
    {
        // Acts only while rising, so repeated contacts in one climb flip the swing once.
        if(swingStep < 0)
        {
            swingStep = -swingStep;
            state.onCeilingHit();
        }
    }

    /**
     * Reflects the pet's velocity leftward on collision.
     */
    private void reflectLeft()
    {
        // Changes the speed only while moving right, so repeated hits against the same wall cannot
        // flip the pet back.
        if(velocityX > 0 && slideTime > 0)
            velocityX = -slideSpeed + slideTime / 2 - NorlevanPets.decay(slideTime);
        else
        if(velocityX > 0)
            velocityX = -slideSpeed;
    }

    /**
     * Reflects the pet's velocity rightward on collision.
     */
    private void reflectRight()
    {
        // Changes the speed only while moving left.
        if(velocityX < 0 && slideTime > 0)
            velocityX = slideSpeed + slideTime / 2 - NorlevanPets.decay(slideTime);
        else
        if(velocityX < 0)
            velocityX = slideSpeed;
    }

    /**
     * Animates the pet according to its current state and restores the frame when the blink timer runs out.
     * @param dt Time since last frame
     */
    private void animate(int dt)
    {
        state.animate(dt);
        // -1 means no blink is running; body.frame goes back to restoreFrame on the tick the timer
        // drops below zero.
        if(blinkTimer >= 0)
        {
            blinkTimer--;
            if(blinkTimer < 0)
                body.frame = restoreFrame;
        }
    }

    /**
     * Updates the pet's position, physics, and state.
     * @param dt Time since last frame
     */
    public final void update(int dt)
    {
        if(effects.active)
        {
            effects.advance();
            return;
        }

        // Freezes movement. On an even count the pet is visible: from 3 it shows at 2, hides at 1
        // and shows at 0.
        if (pauseFrames > 0) { // state-independent pause
            pauseFrames--;
            body.visible = pauseFrames % 2 == 0;
            return;
        }

        // A negative swingStep means rising toward the apex and a positive one means falling.
        // Reaching zero mirrors both, so the pet passes the apex and starts to fall.
        swingPhase += swingStep;
        if(swingPhase <= 0)
        {
            swingStep = -swingStep;
            swingPhase = -swingPhase;
        }
        // Vertical position is a parabola: (groundLevel - heightOffset) is the apex and swingPhase
        // squared, shifted back into 8.8 fixed point, is the drop below it. The shift binds looser
        // than the minus, so the whole difference is shifted.
        posYFixed = (groundLevel - heightOffset << 8) + (swingPhase * swingPhase >> 8);
        posXFixed += velocityX;
        posX = posXFixed >> 8;
        posY = posYFixed >> 8;
        deltaX = posX - prevX;
        deltaY = posY - prevY;
        int col = posX / 8;
        int row = posY / 8;
        hitLeft = false;
        hitRight = false;
        hitTop = false;
        hitBottom = false;
        // The bounds are in screen coordinates while posX is in level coordinates, hence originX.
        // The test only fires while moving toward the wall, so a pet already pushed past it can
        // still move back out.
        if(posX + NorlevanPets.originX + spriteOffsetX <= leftBound && deltaX < 0)
        {
            posX = leftBound - NorlevanPets.originX - spriteOffsetX;
            reflectRight();
            hitLeft = true;
        } else
        if(posX + NorlevanPets.originX + body.width + spriteOffsetX >= rightBound && deltaX > 0)
        {
            posX = (rightBound - NorlevanPets.originX - body.width) - spriteOffsetX;
            reflectLeft();
            hitRight = true;
        }
        if(posY + NorlevanPets.originY - spriteOffsetY + body.height >= floorY && deltaY > 0)
        {
            // Snaps the pet onto the floor, two pixels lower than the edge test, and reverses a
            // falling swing. The hit flag stops a tile under the pet from bouncing it again this
            // tick.
            posY = (floorY - NorlevanPets.originY + spriteOffsetY - body.height) + 2;
            bounceOffFloor(0);
            hitBottom = true;
        } else
        if(posY + NorlevanPets.originY + spriteOffsetY <= ceilingY && deltaY < 0)
        {
            bounceOffCeiling(0);
            hitTop = true;
        }
        
        int dy = row - prevRow;
        // When the pet crossed more than one row since the last tick, the rows in between are
        // tested in travel order, stopping at the first hit, so a fast fall cannot skip a thin
        // tile. For example, with prevRow 3 and row 6, rows 4, 5 and 6 are tested.
        if(dy > 1 || dy < -1)
        {
            int scan_incr = 0;
            if(dy < 0)
                scan_incr = -1;
            else
                scan_incr = 1;
            int dy_abs = Math.abs(dy);
            for(int scan_dy = 0; scan_dy < dy_abs; scan_dy++)
            {
                int scan_y = row - scan_incr * (dy_abs - scan_dy - 1);
                if(collideTile(col, scan_y))
                    break;
            }
            
        } else
        {
            collideTile(col, row);
        }
        // prevRow keeps the row taken before any snapping above, while prevX and prevY keep the
        // snapped position.
        prevRow = row;
        prevX = posX;
        prevY = posY;
        animate(dt);
    }

    /**
     * Handles tile collision logic for the pet.
     * @param col Tile column
     * @param row Tile row
     * @return True if collision handled
     */
    private boolean collideTile(int col, int row)
    {
        int flags;
        if((flags = level.flagsAt(col, row, spriteIndex)) != 0)
        {
            // Flag 8 stops leftward motion and flag 4 stops rightward motion. Flag 1 lands a
            // falling pet and flag 2 stops a rising one. Only a vertical response returns true,
            // which is what ends the row scan in update.
            if(!hitLeft && (flags & 8) != 0 && deltaX < 0)
            {
                posX = (col + 1) * 8;
                reflectRight();
            } else
            if(!hitRight && (flags & 4) != 0 && deltaX > 0)
            {
                posX = col * 8;
                reflectLeft();
            }
            if(!hitBottom && (flags & 1) != 0 && deltaY > 0)
            {
                // Cell size is 8 pixels; the landing snaps posY to the top of the tile row.
                posY = row * 8;
                bounceOffFloor(1);
                return true;
            } else
            if(!hitTop && (flags & 2) != 0 && deltaY < 0)
            {
                posY = (row + 1) * 8;
                bounceOffCeiling(1);
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if a given point is within the pet's bounding box.
     * Handles state-specific tap logic.
     * 
     * Used for user interaction.
     * @param x X coordinate
     * @param y Y coordinate
     * @return True if hit and the state reports it is done
     */
    public final boolean isHit(int x, int y)
    {
        int left = posX;
        int top = posY;
        // The point must lie strictly between the left and right edges and above the bottom edge.
        // A spin pet in stage 3, 6 or 8 pauses its state first. The result is whatever the state's
        // isDone reports.
        if(top + drawHeight > y && left < x && x < left + drawWidth)
        {

            if ((petType==3 && (stageIndex==3 || stageIndex==6 || stageIndex==8)))
                state.pause();
            return state.isDone();
        } else
        {
            return false;
        }
    }

    /**
     * Handles a tap on the pet, triggering state-specific behavior.
     * Used for user interaction.
     * @return always true
     */
    public final boolean onTap(boolean shift)
    {
        // Last stages are 2 for type 0, 4 for type 1, 2 for type 2 and 8 for type 3. Types 4 and
        // above always pop. With shift, the pop uses mode 0; otherwise it uses mode 2.
        if (petType==3 && (stageIndex==3 || stageIndex==6 || stageIndex==8))
            state.pause();
        else if (petType==0 && stageIndex<2
            || petType==1 && stageIndex<4
            || petType==2 && stageIndex<2
            || petType==3 && stageIndex<8) // not last stage 
            placeAtIndex(stageIndex+1);
        else // max stage
                if (shift)
                    popOut(0);
                else
                    popOut(2);
        return true;
    }

    /**
     * Returns the horizontal hit offset if the given point is within the pet's bounding box.
     * Used for collision detection or interaction feedback.
     * @param x X coordinate
     * @param y Y coordinate
     * @return Hit offset or 0 if no hit
     */
    public final int getHitOffset(int x, int y)
    {
        int dx = posX;
        int dy = posY;
        if(effects.active)
            return 0;
        if(dy + drawHeight > y && dx < x && x < dx + drawWidth)
        {
            int offset;
            // Positive when x lies left of the center. An exact hit on the center returns 1,
            // because 0 means a miss. With posX 10, drawWidth 20 and x 15, the result is 20 - 15 =
            // 5.
            if((offset = (dx + (drawWidth >> 1)) - x) == 0)
                offset = 1;
            return offset;
        } else
        {
            return 0;
        }
    }

    /**
     * Checks if the given bounding box overlaps with the pet's bounding box.
     * Used for collision detection or interaction feedback.
     * @param x X coordinate of the edge of the bounding box
     * @param y Y coordinate of the edge of the bounding box
     * @param length Length of the bounding box along the edge
     * @return True if the boxes overlap
     */
    public final boolean overlaps(int x, int y, int length)
    {
        int dx = posX;
        int dy = posY;
        if(effects.active)
            return false;
        // Overlap of the span x to x + length with the pet's draw span, with the pet's bottom
        // below y.
        if(dx + drawWidth > x && dx < x + length && dy + drawHeight > y)
            return true;
        else
            return false;
    }

    /**
     * Shows the icon for the pet.
     */
    public final void showIcon()
    {
        iconTimer = 1;
    }

    /**
     * Pops the pet, awards its points and triggers the pop effect.
     * @param mode Effect mode
     */
    public final void popOut(int mode)
    {
        // Ignored while the pop effect is active. stageIndex moves past the last stage.
        if(!effects.active)
        {
            stageIndex++;
            NorlevanPets.game.score += points;
            NorlevanPets.game.updateScore();
            effects.spawn(posX, posY, mode);
            NorlevanPets.game.board.spawnEffect(posX, posY, points);
        }
    }

    /**
     * Returns whether the pet is paused.
     * @return True if paused
     */
    public final boolean isPaused()
    {
        if(pauseFrames > 0)
            return true;
        return false;
    }
}
