/*
 * Controls a player that walks left and right inside a band, falls and costs a life when an enemy
 * touches it, and throws an item upward that strikes level tiles and enemies. The constructor sets
 * the walk ends and the start spot. load() must run before reset, paint or update, because it
 * fetches the sprites, sizes the hit box and sets up the item through initItem(). Each tick,
 * update() moves and clamps the player, advances the item with updateItem() and checks enemy
 * overlaps. paint() draws the item, then the player, then a short popup, and state is shared
 * through static NorlevanPets fields such as playerFalling, frozen, scrollX and scrollY.
 */
package Norlevan;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Bouncer
{
  public static final int unit = 1 * NorlevanPets.scale;
  public int velocity = 0;
  public int startY = 0;
  public int posY;
  public int posX;
  public int speed;
  public int boxHeight;
  public int boxWidth;
  public int percent;
  private ObjectList enemies;
  private Sprite sprite;
  private int  groundLimit;
  public int moveSpeed = 0;
  private int  tick = 0, turnCooldown = 0;
  private boolean facingRight = false;
  private Sprite popupSprite;
  private int popupWidth;
  private int popupHeight;
    /**
     * Below 0 the popup is hidden. tryThrow sets it to 1, and paint decrements it before drawing,
     * so the popup shows on two paints.
     */
    private int popupTimer = -1;
  public int frameWidth, frameHeight;
  private int leftX = 0, rightX = 0, startPercent;
  private int minX, maxX;
  private Graphics graphics;
  /**
   * This is an 8.8 fixed-point speed per tick. updateItem moves the item by 1.5 times its
   * velocity, so at scale 1 a throw rises 480/256, about 1.9 pixels, per tick.
   */
  private static final int throwSpeed = 320 * NorlevanPets.scale; 

  /** Thrown item state */
  
  public boolean  launched;
  
  // itemYFixed holds itemY in 8.8 fixed point
  private int  itemX, itemY, itemYFixed, itemVelocity;
  private int  itemWidth, itemHeight;
  private int  imageWidth;
  private int  markerWidth;
  private int  markerHeight;
  private int  areaWidth, areaHeight;
  private Image itemImage;
  private Sprite itemSprite;
  private Sprite normalSprite;
  private Sprite alternateSprite;

  private ObjectList objects;
  private Bouncer player;
  private Level level;
  private int frameCount;
  private int markerTimer = -1;
  private Sprite marker;
  /**
   * Holds the tile row above the item's centre row from the previous tick, so the next tick can
   * sweep every row crossed in between.
   */
  private int lastRow;
  private int mode;
  /**
   * Counts only the ticks with a positive (downward) item velocity since the last throw.
   */
  private int fallTicks;
  /**
   * Set when a mode 1 item has lodged in an enemy and is sinking slowly.
   */
  private boolean stuck = false;

  
  public Bouncer(int left, int right, int start)
  {
    this.startPercent = start;
    this.percent = this.startPercent;
    // left, right and start are percentages of 128, so 50 gives 64: the two ends of the walk and
    // where the player starts; the height comes from the frame.
    this.leftX = ((left * 128) / 100);
    this.rightX = ((right * 128) / 100);
  }
  
  public final void reset()
  {
    this.velocity = 0;
    this.percent = startPercent;
    NorlevanPets.playerFalling = false;
    this.sprite.setFrame(0);
    // The width is 128, so a percent of 50 gives 64, and the box is centred there by subtracting
    // half its width.
    int hScale = (128 * percent) / 100;
    this.posX = (hScale - this.boxWidth / 2);
    // Places the sprite's bottom 8 pixels above the 128 bottom edge, shifted by the vertical
    // scroll.
    this.posY = (128 + NorlevanPets.scrollY - (8 + this.frameHeight));
  }
  
  public final void load()
  {
    try
    {
      this.sprite = Assets.loadSprite(36);
      this.popupSprite = Assets.loadSprite(55);
      this.popupWidth = this.popupSprite.getWidth();
      this.popupHeight = this.popupSprite.getHeight();
      this.frameWidth = this.sprite.getWidth();
      this.frameHeight = this.sprite.getHeight();
      // Box width is frameWidth*80/256, about 31 percent, and box height is half the frame height.
      // A 32x32 frame gives a 10x16 box.
      this.boxWidth = (this.frameWidth * 80 >> 8);
      this.boxHeight = (this.frameHeight * 128 >> 8);
      this.groundLimit = 128;
      // This works out to speedFactor itself for non-negative values. For example, factor 3 gives
      // 6144/8 = 768, and 768>>8 = 3.
      this.speed = (2048 * NorlevanPets.instance.game.board.level.speedFactor / 8 >> 8);
      this.posX = (128 * this.percent / 100);
      this.posY = (128 + NorlevanPets.scrollY - (8 + this.frameHeight));
      if (NorlevanPets.instance.game.altItem)
      {
        initItem(1);
      }
      else
      {
        initItem(0);
      }
      this.enemies = NorlevanPets.instance.game.board.objects;
      this.velocity = 0;
      // The clamp bounds pull each end in by half the box width and then 3 pixels inward. For
      // example, leftX 0 with box width 10 gives minX -2.
      this.minX = (this.leftX - (this.boxWidth >> 1) + 3);
      this.maxX = (this.rightX - (this.boxWidth >> 1) - 3);
    }
    catch (Exception e)
    {
      return;
    }
  }
  
  public final void unload()
  {
    this.sprite = null;
    this.popupSprite = null;
    this.enemies = null;
    releaseItem();
  }
  
  public final void paint(Graphics display)
  {
    graphics = display;
    // The item is painted before the player so the player covers it. It is hidden during a fall.
    if (!NorlevanPets.playerFalling) {
      paintItem(graphics);
    }
    int drawX = this.posX;
    int drawY = this.posY;
    this.sprite.setPosition(drawX + NorlevanPets.scrollX - this.frameWidth / 2 + 4, drawY);
    
    this.sprite.paint(this.graphics);
    if (this.popupTimer >= 0)
    {
      // Centres the popup over the hit box and places its bottom edge on the player's top.
      int labelX = this.posX + this.boxWidth / 2 - this.popupWidth / 2;
      int labelY = this.posY - this.popupHeight;
      this.popupSprite.setPosition(labelX + NorlevanPets.scrollX, labelY);
      this.popupTimer -= 1;
      this.popupSprite.paint(this.graphics);
    }
  }
  
  public final void update(int ticks)
  {
    // The tick count still advances while frozen, and its low bit picks the walking frame.
    this.tick += 1;
    if (NorlevanPets.frozen) {
      return;
    }
    this.posX += this.moveSpeed;
    
    updateItem();
    
    boolean wasFacing = this.facingRight;
    if (NorlevanPets.playerFalling)
    {
      this.velocity += 256;
      // Velocity gains one pixel (256) per tick. After the k-th falling tick it equals (k-J)*256,
      // where J is the jump speed, so posY = startY + (k-J)². With J=4 the offsets run 9, 4, 1, 0,
      // 1, 4…
      this.posY = (this.startY + (this.velocity * this.velocity >> 16));
      // While falling, every tick returns here, so the player never walks or collides. Only passing
      // below groundLimit with life loss enabled ends the fall.
      if ((this.posY > this.groundLimit) && (NorlevanPets.instance.game.lifeLossEnabled))
      {
        NorlevanPets.setLives(NorlevanPets.lives - 1);
        NorlevanPets.displayedLives = NorlevanPets.lives;
        NorlevanPets.game.refreshScore();
        // The delay drops by 1000 only while it stays above minDelay.
        if (NorlevanPets.minDelay < NorlevanPets.delay - 1000) {
          NorlevanPets.delay -= 1000;
        }
        // With lives left, restart ends this frame. Otherwise enemies are cleared and the player
        // keeps falling.
        if (NorlevanPets.lives >= 0)
        {
          NorlevanPets.instance.game.restart();
          return;
        }
        this.enemies.clear();
      }
      return;
    }
    if (this.posX < this.minX) {
      this.posX = this.minX;
    }
    if (this.posX > this.maxX) {
      this.posX = this.maxX;
    }
    if (this.turnCooldown <= 0)
    {
        int transform = 0;
        int frame = 0;
        if (this.moveSpeed != 0)
        {
          // Walking frames alternate each tick between 1 and 2. A standing player gets frame 0.
          frame = 1 + (this.tick & 0x1);
          this.facingRight = (this.moveSpeed > 0);
        }
        if (this.facingRight) {
          // Mirrored, the sprite faces right.
          transform = Sprite.TRANS_MIRROR;
        }
        if (wasFacing != this.facingRight)
        {
          // On a turn, frame 0 is shown for this tick. The decrement below brings the cooldown
          // back to 0 in the same tick, so the next tick updates frames again. Without a turn the
          // counter keeps going negative, which still passes the check.
          this.turnCooldown = 1;
          frame = 0;
          if (this.facingRight) {
            transform = Sprite.TRANS_MIRROR;
          } else {
            transform = 0;
          }
        }
        this.sprite.setFrame(frame);
        this.sprite.setTransform(transform);
    }
        this.turnCooldown -= 1;
    int count = this.enemies.size;
    for (int idx = 0; idx < count; idx++)
    {
      BouncingPet enemy = (BouncingPet) this.enemies.get(idx);
      // A point 10 pixels below the top is tested only when scrollY is not negative. Whenever that
      // test fails, a point 20 pixels below is tried. petHit runs once for each overlapping enemy,
      // so two overlaps in one tick call it twice.
      if (enemy.overlaps(this.posX, this.posY + 10, this.boxWidth) && NorlevanPets.scrollY >= 0)
      {
          launch();
          NorlevanPets.instance.game.petHit();
      }
      else if (enemy.overlaps(this.posX, this.posY + 20, this.boxWidth))
      {
        launch();
        NorlevanPets.instance.game.petHit();
      }
    }
  }
  
  public final void triggerSurprise()
  {
    // Only the first call acts. After that, frozen makes update return early.
    if (NorlevanPets.frozen) {
      return;
    }
    NorlevanPets.frozen = true;
    this.sprite.setFrame(4);
  }
  
  private void launch()
  {
    if (!NorlevanPets.playerFalling)
    {
      // Horizontal drift stops so the fall follows only the vertical arc.
      this.moveSpeed = 0;
      this.sprite.setFrame(3);
      NorlevanPets.playerFalling = true;
      // Negative 8.8 velocity makes the player rise first, and startY, one box above the current
      // spot, is the apex.
      this.velocity = (-NorlevanPets.jumpSpeed(this.boxHeight) << 8);
      this.startY = (this.posY - this.boxHeight);
    }
  }
  
  private int getCenterX()
  {
    return this.posX + this.boxWidth / 2;
  }
  
  public final void tryThrow()
  {
    // A throw needs the previous item to be back, the player standing, a game present and throwing
    // enabled.
    if ((this.launched) || (NorlevanPets.playerFalling) || (NorlevanPets.instance.game == null) || (!NorlevanPets.instance.game.throwEnabled)) {
      return;
    }
    this.popupTimer = 1;
    throwItem();
  }
  
  private void cacheSizes()
  {
    // Must be rerun whenever itemSprite changes. It reads itemImage and marker, so those must be
    // loaded first.
    this.itemWidth = this.itemSprite.getWidth();
    this.itemHeight = this.itemSprite.getHeight();
    this.imageWidth = this.itemImage.getWidth();
    this.markerWidth = this.marker.getWidth();
    this.markerHeight = this.marker.getHeight();
  }
  
  private void initItem(int mode)
  {
    this.mode = mode;
    try
    {
      this.itemImage = Assets.loadImage(27);
    }
    catch (Exception e) {}
    this.normalSprite = Assets.loadSprite(28);
    this.itemSprite = this.normalSprite;
    this.alternateSprite = null;
    if (this.mode == 1)
    {
      this.alternateSprite = Assets.loadSprite(29);
      this.itemSprite = this.alternateSprite;
    }
    this.marker = Assets.loadSprite(23);
    
    cacheSizes();
    
    this.areaWidth = 128;
    this.areaHeight = 128;
    // Rests the item centred horizontally, with its bottom 8 pixels above the 128-high area's
    // floor.
    this.itemX = (this.areaWidth / 2 - this.itemWidth / 2);
    this.itemY = (this.areaHeight - this.itemHeight - 8);
    this.itemYFixed = (this.itemY << 8);
    
    this.objects = NorlevanPets.instance.game.board.objects;
    this.player = NorlevanPets.instance.game.bouncer;
    
    this.launched = false;
    this.level = NorlevanPets.instance.game.board.level;
  }
  
  private void releaseItem()
  {
    this.itemSprite = null;
    this.itemImage = null;
    this.objects = null;
    this.player = null;
    this.level = null;
    this.marker = null;
  }
  
  private void paintItem(Graphics display)
  {
    if ((this.markerTimer >= 0) && (this.player.velocity == 0))
    {
      this.markerTimer -= 1;
      this.marker.paint(display);
    }
    if (!this.launched) {
      return;
    }
    // In mode 1 the item is drawn 4 pixels further right. The trail below uses the same shift.
    int drawX = this.itemX - this.itemWidth / 2 + 1 + NorlevanPets.scrollX + this.mode * 4;
    
    int drawY;
    // scrollY is added only when it is not negative.
    if (NorlevanPets.scrollY >= 0) {
      drawY = this.itemY + NorlevanPets.scrollY;
    } else {
      drawY = this.itemY;
    }
    if (drawY < 128) {
      this.itemSprite.setPosition(drawX, drawY);
    } else {
      // An item at or below row 128 is pushed a further 50 pixels down.
      this.itemSprite.setPosition(drawX, drawY + 50);
    }
    this.itemSprite.paint(display);
    
    int bottomY;
    if (NorlevanPets.scrollY >= 0) {
      bottomY = this.itemY + this.itemHeight + NorlevanPets.scrollY;
    } else {
      bottomY = this.itemY + this.itemHeight;
    }
    
    int transform = 0;
    // The trail is mirrored on even counts, so it flips every tick.
    if ((this.frameCount & 0x1) == 0) {
      transform = Sprite.TRANS_MIRROR;
    }
    int regionY;
    // The trail runs down from the item's bottom, and its height is whatever is left above the
    // floor after subtracting the player's speed. For example, area 128, speed 3, bottomY 100 and
    // scroll 0 give 27 rows. It is drawn only when taller than 1, with anchor 0 meaning top-left.
    if ((regionY = this.areaHeight - this.player.speed - bottomY + NorlevanPets.scrollY + 2) > 1) {
      display.drawRegion(this.itemImage, 0, 0, this.imageWidth, regionY, transform, this.itemX + NorlevanPets.scrollX + this.mode * 4,
                           bottomY, 0);
    }
  }
  
  private void resetItem()
  {
    // Unlike resetToPlayer, this leaves itemX where it was.
    this.itemY = this.areaHeight;
    this.itemYFixed = (this.itemY << 8);
    this.launched = false;
  }
  
  private void updateItem()
  {
    if (!this.launched) {
      return;
    }
    this.frameCount += 1;
    // An item that reached the top in the previous tick is put back below the area here. The reset
    // check runs before the snap below, so a snapped item sits at row 2 for one tick first.
    if (((this.itemY <= 2) && (NorlevanPets.scrollY >= 0)) || ((this.itemY <= 2 + NorlevanPets.scrollY) && (NorlevanPets.scrollY < 0))) {
        resetItem();
    }
    
    if ((this.itemY < 14) && (NorlevanPets.scrollY >= 0)) {
        // Near the top, the item jumps to row 2 without updating itemYFixed.
        this.itemY = 2;
    } else if ((this.itemY < 6 + NorlevanPets.scrollY + 8) && (NorlevanPets.scrollY < 0)) {
        this.itemY = (2 + NorlevanPets.scrollY);
    } else {
        // Integrates in 8.8 fixed point at 1.5 times the velocity, so fractional steps accumulate
        // instead of being lost.
        this.itemYFixed += this.itemVelocity + this.itemVelocity / 2;
        this.itemY = (this.itemYFixed >> 8);
    }
    
    if (this.itemVelocity > 0)
    {
      this.fallTicks += 1;
      // Once a stuck item has sunk more than 8 pixels, it speeds up. At scale 1 its velocity of 80
      // moves 120/256 per tick, so fallTicks 20 gives 2400>>8 = 9 and it switches to 320.
      if ((this.fallTicks * (this.itemVelocity + this.itemVelocity / 2) >> 8 > 8) && (this.stuck)) {
        this.itemVelocity = ((throwSpeed * 128 >> 8) * 2);
      }
      if (this.itemY > NorlevanPets.scrollY + 128) {
          resetToPlayer();
      }
    }
    // Tiles are 8 pixels square, and the column is taken from the item's horizontal centre.
    int tileX = (this.itemX + (this.itemWidth >> 1)) / 8;
    int prevLastRow = this.lastRow;
    int tileY = (this.itemY + (this.itemHeight >> 1)) / 8;
    this.lastRow = (tileY - 1);
    // A falling item skips the tile and enemy checks.
    if (this.itemVelocity > 0) {
      return;
    }
    // Checks every row entered since the last tick, so a fast item cannot skip a tile. If the
    // previous centre row was 10 and is now 8, rows 8 and 9 are tested. With no row change the
    // range is empty. The break leaves only this loop, so the enemy checks below still run this
    // tick.
    for (int row = tileY; row <= prevLastRow; row++)
    {
      int tile = this.level.tileAt(tileX, row, null);
      if (this.level.tileFlags[tile] != 0)
      {
        this.level.hitTile(tile, tileX, row, null, 0);
        resetItem();
        break;
      }
    }
    int count = this.objects.size;
    for (int idx = 0; idx < count; idx++)
    {
      BouncingPet enemy = (BouncingPet) this.objects.get(idx);
      if (enemy.startType == 6)
      {
        if (enemy.state.isDone())
        {
          resetToPlayer();
          return;
        }
      }
      else
      {
        int hitOffset;
          // A nonzero offset means a hit, and its sign tells which side of the enemy was struck.
          // isHit separately tests the item's top centre.
          if ((hitOffset = enemy.getHitOffset(this.itemX + this.itemWidth / 2, this.itemY + (this.itemHeight >> 1))) != 0)
          {
            boolean hit = enemy.isHit(this.itemX + this.itemWidth / 2, this.itemY);
            int stage;
            int newStage = (stage = enemy.stageIndex) + 1;
            // The stage advances only on a hit confirmed by isHit while in mode 0.
            if ((!hit) || (this.mode == 1))
            {
              newStage = stage;
            }
            if (enemy.startType == 3)
            {
              int dir;
              if ((dir = enemy.body.direction) != 0)
              {
                // A moving enemy hit on the side it moves toward advances a stage, and on the
                // other side it goes back one. A still enemy instead starts moving with the sign
                // of the offset.
                if ((dir > 0) == (hitOffset > 0)) {
                    newStage = stage + 1;
                } else {
                    newStage = stage - 1;
                }
              }
              else if (hitOffset > 0) {
                  enemy.body.direction = 256;
              } else {
                  enemy.body.direction = -256;
              }
            }
            if (newStage >= enemy.initialFrameCount)
            {
              enemy.popOut(hitOffset);
            }
            else
            {
              int cx = this.itemX;
              int cy = this.itemY;
              // The marker is kept no higher than the enemy's top edge.
              if (cy < enemy.posY) {
                  cy = enemy.posY;
              }
              int width = enemy.drawWidth;
              int markerX = cx - this.markerWidth / 2;
              int markerY = cy - this.markerHeight / 2;
              placeMarker(markerX + NorlevanPets.scrollX, markerY + NorlevanPets.scrollY);
              enemy.placeAtIndex(newStage);
              // The push grows with the distance from the enemy's centre relative to its half
              // width, and its magnitude is at least 100*scale. At scale 1, -40 becomes -100 and 0
              // becomes +100.
              int push = hitOffset * BouncingPet.slideSpeed / (width >> 1);
              int minPush = 100 * NorlevanPets.scale;
              if ((push > -minPush) && (push < 0)) {
                  push = -minPush;
              } else if ((push < minPush) && (push >= 0)) {
                  push = minPush;
              }
              enemy.velocityX = push;
            }
            // In mode 0 any enemy contact returns the item. Only the first enemy struck in a tick
            // is handled, because each path returns.
            if (this.mode == 0)
            {
              resetToPlayer();
              return;
            }
            if (this.mode == 1)
            {
              if (hit)
              {
                this.itemX = (enemy.posX + enemy.drawWidth / 2 - this.alternateSprite.getWidth() / 2);
                this.itemY = (enemy.posY + enemy.drawHeight / 2);
                // The item lodges at the enemy's centre and sinks at half speed, 80 at scale 1.
                // Without a confirmed hit it drops back at 320.
                this.itemVelocity = ((throwSpeed * 128 >> 8) / 2);
                this.stuck = true;
                return;
              }
              this.itemVelocity = ((throwSpeed * 128 >> 8) * 2);
              this.stuck = false;
            }
            return;
          }
      }
    }
  }
  
  private void resetToPlayer()
  {
    this.itemY = this.areaHeight;
    this.itemYFixed = (this.itemY << 8);
    // The item waits below the area at the player's column until the next throw.
    this.itemX = (this.player.posX + this.itemWidth / 2);
    this.launched = false;
  }
  
  private void throwItem()
  {
    if (!this.launched)
    {
      this.launched = true;
      this.itemX = (this.player.getCenterX() - this.itemWidth / 2);
      this.itemY = this.player.posY;
      this.itemYFixed = (this.itemY << 8);
      // Starts at the item's own centre row instead of the row above it, so the first sweep also
      // tests the starting row.
      this.lastRow = ((this.itemY + (this.itemHeight >> 1)) / 8);
      this.itemVelocity = (-throwSpeed);
      this.fallTicks = 0;
      this.stuck = false;
    }
  }
  
  public final void setMode(int newMode)
  {
    if (this.mode != newMode)
    {
      // Without the alternate sprite the item stays in mode 0.
      if (newMode == 0) {
        this.itemSprite = this.normalSprite;
      } else if (this.alternateSprite != null) {
        this.itemSprite = this.alternateSprite;
      } else {
        return;
      }
      this.mode = newMode;
      // The new sprite may have different dimensions, so the cached sizes are refreshed.
      cacheSizes();
    }
  }
  
  private void placeMarker(int x, int y)
  {
    // The coordinates already include the scroll, so paintItem draws the marker at them directly.
    this.marker.setPosition(x, y);
    // The marker shows on two paints, and only while the player's velocity is 0.
    this.markerTimer = 1;
  }
}
