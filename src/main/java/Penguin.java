/*
 * Runs an enemy that patrols lanes taken from the landscape's path lines, fires single bullets
 * aimed at the player, walks toward the player or hops between lanes, and falls off screen after
 * its last hit. Each update checks contact with the player, moves bullets and resolves hits,
 * advances the AI state machine, then applies physics and ground collision. The AI advances only
 * while the penguin is grounded, not stunned, and its waitTimer has run out. reset must run after
 * Landscape.instance.pathLines exists, because it reads the lane heights and patrol limits from
 * it. The one static instance is the latest one constructed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Penguin extends Entity {
  // direction vectors for firing at 16 compass angles (trig scaled)
  static final int[] aimDirX                   =
      { 0, 38, 70, 92, 100, 92, 70, 38, 0, -38, -70, -92, -100, -92, -70, -38 };
  /**
   * Direction components scaled by 100; index 0 points down (+y), 4 right, 8 up and 12 left.
   * Offsets are multiplied by these and then divided by 100.
   */
  static final int[] aimDirY                 =
      { 100, 92, 70, 38, 0, -38, -70, -92, -100, -92, -70, -38, 0, 38, 70, 92 };

  int                aiState;                              // AI state

  // walk speed per step
  static int                walkSpeed                 = Landscape.tileSize / 6;
  // upward push per frame while hopping
  static int                hopLift                = 2;
  // gravity per frame
  static int                gravity                  = 3;
  // hop duration for startHop( true )
  static int                longHopTime                 = 7;
  // hop duration for startHop( false )
  static int                shortHopTime                = 4;     // in cycles
  // contact-immunity duration
  final static int                    immunityTime    = GameState.tick * 3;
  int                              immunityTimer; // contact-immunity countdown
  final static int                    stunTime      = GameState.tick * 2;
  int                              stunTimer; // stun countdown after a hit
  int                                                 lives;
  Image[]                                        walkImages;
  Image[]                                       aimImages;
  Image[]                                        dieImages;
  /**
   * Number of upcoming shots that may still aim at the current gadget; onHit sets it to 2 and each
   * spawned bullet uses one.
   */
  int                                       gadgetTimer;
  int                                       aimAngle; // 16 directions
  int                                       prevX;
  int                                       prevY;
  int                                       moveX;
  int                                                 moveY;
  /**
   * Knock-back velocity added to the position each frame and then scaled by driftDecay percent;
   * for example 16 at 80 becomes 12, then 9.
   */
  int                                       driftX;
  int                                       driftY;
  int                                       driftDecayX;
  int                                       driftDecayY;
  /**
   * Frames of hop lift remaining; applyPhysics decrements it before testing, and it goes negative
   * between hops.
   */
  int                                       bounceTimer;
  int                                       facing;
  private boolean                                    grounded;
  int                                                 animFrame;
  int                                                 animTimer;
  int                                       airTime;
  /**
   * Set for a hop toward a higher-index lane. collideGround then passes through the first line
   * crossed unless that line is at the last lane's height, so the penguin drops through a lane.
   */
  boolean                                          fallPending;
  boolean                                       dead;
  static  Penguin                  instance;
  // path line indexes of the lanes
  int[]                                          laneIndexes;
  /**
   * Y of the first point of each lane's path line, filled in reset; findNearestLane compares
   * heights against these.
   */
  int[]                                 laneYs;
  /**
   * The long wait applies when fully in view; the short one when at a screen edge (see setWait).
   */
  final static int                      longDelay        = GameState.tick * 2;
  final static int                    shortDelay      = longDelay / 3;
  int                                      waitTimer;
  /**
   * Parallel bullet slots; a slot is free when its timer is zero or below.
   */
  int[]                              bulletX;
  int[]                              bulletY;
  int[]                              bulletDir;
  int[]                              bulletTimer;
  final static int                  bulletLife     = GameState.tick * 4;
  Image                                   bulletImage;
  int                                      burstShots;
  final static int                 burstInterval        = GameState.tick / 4;
  int                                     burstWait;
  // bullet steps for the 16 firing directions
  static final int[]                bulletDx             =
      { 0, 1, 2, 2, 2, 2, 2, 1, 0, -1, -2, -2, -2, -2, -2, -1 };
  /**
   * Per-frame step in units of bulletSpeed, indexed by the same 16 directions as aimDirX and
   * aimDirY.
   */
  static final int[]                bulletDy             =
      { 2, 2, 2, 1, 0, -1, -2, -2, -2, -2, -2, -1, 0, 1, 2, 2 };
  int                                        bulletSpeed;
  /**
   * Patrol limits from the endpoints of the second lane's line, inset by width; clampX keeps posX
   * between them.
   */
  int                                        minX;
  int                                       maxX;
  int                                       savedState;      // AI state before the pause

  Penguin( int i, int j, int k ) {
    super( i, j, k );
    // These statics are reassigned by each new Penguin, replacing their initializer values such as
    // tileSize / 6.
    walkSpeed = 4;
    hopLift = 2;
    gravity = 3;
    longHopTime = 7;
    shortHopTime = 4;
    walkImages = new Image[ 4 ];
    aimImages = new Image[ 9 ];
    dieImages = new Image[ 3 ];
    laneIndexes = new int[] { 3, 2, 1, 0 };
    laneYs = new int[ laneIndexes.length ];
    // A single bullet slot, so at most one bullet is in flight; the bullet loops below use the
    // fixed bound 1.
    bulletX = new int[ 1 ];
    bulletY = new int[ 1 ];
    bulletDir = new int[ 1 ];
    bulletTimer = new int[ 1 ];
    // Must run before anything uses width or height, which loadImages takes from the first walk
    // frame.
    loadImages();
    bulletSpeed = Landscape.tileSize / 6;
    instance = this;
  }

  // Aim and start a burst of shots.
  private void startBurst() {
    // During the intro no burst starts, so state 1 finds no pending shots and moves straight on.
    if ( Landscape.instance.introActive ) return;
    aimAngle = computeDirection();
    // Wraps negative directions into 0..15; for example -4 becomes 12.
    if ( aimAngle < 0 ) aimAngle = aimDirX.length + aimAngle;
    if ( lives > 0 ) {
    }
    burstShots = 1;
  }

  private void loadImages() {
    for ( int i = 0; i < 4; i++ ) {
      int index = i;
      // Slots that are already filled are kept, so a second call only loads what releaseImages
      // cleared.
      if ( walkImages[ index ] != null ) continue;
      walkImages[ index ] = GameUtil.loadImageOrBlank( "/penguin_walk_" + index + ".png" );
    }
    width = walkImages[ 0 ].getWidth();
    height = walkImages[ 0 ].getHeight();
    for ( int i = 0; i < 9; i++ ) {
      if ( aimImages[ i ] != null ) continue;
      aimImages[ i ] = GameUtil.loadImageOrBlank( "/penguin_aim_" + i + ".png" );
      GameUtil.logMessage( "Loading: " + i );
    }
    // The first stun frame reuses aim frame 7.
    dieImages[ 0 ] = aimImages[ 7 ];
    if ( dieImages[ 1 ] == null ) dieImages[ 1 ] = GameUtil.loadImageOrBlank( "/penguin_die_1.png" );
    if ( dieImages[ 2 ] == null ) dieImages[ 2 ] = GameUtil.loadImageOrBlank( "/penguin_die_2.png" );
    if ( bulletImage == null ) bulletImage = GameUtil.loadImageOrBlank( "/bullet.png" );
  }

  @Override
  public final void reset() {
    stunTimer = 0;
    dead = false;
    // onHit kills only when lives drops below zero, so the penguin survives three hits and dies on
    // the fourth.
    lives = 3;
    fallPending = false;
    immunityTimer = 0;
    airTime = 0;
    facing = 1;
    bounceTimer = 0;
    grounded = false;
    resetCounters();
    moveX = 0;
    moveY = 0;
    resetVelocity();
    for ( int i = 0; i < laneYs.length; i++ )
      laneYs[ i ] = Landscape.instance.pathLines[ laneIndexes[ i ] ][ 1 ];
    minX = Landscape.instance.pathLines[ laneIndexes[ 1 ] ][ 0 ] + width;
    maxX = Landscape.instance.pathLines[ laneIndexes[ 1 ] ][ 2 ] - width;
    startIdle();
  }

  private void resetVelocity() {
    driftX = 0;
    driftY = 0;
    driftDecayX = 0;
    driftDecayY = 0;
  }

  /**
   * Returns -1 when the left edge (posX - width) is left of the camera, 1 when the right edge is
   * past the view, else 0.
   */
  private int edgeSide() {
    if ( posX - width < Landscape.instance.cameraX ) return -1;
    if ( posX + width > Landscape.instance.cameraX + GameState.viewWidth ) return 1;
    return 0;
  }

  /**
   * Walks away from whichever edge is crossed; moveX is written as a side effect. Returns true
   * once fully in view.
   */
  private boolean reachedCenter() {
    moveX = -edgeSide();
    if ( moveX == 0 ) return true;
    return false;
  }

  // AI state machine tick: 0 moves back into view, 1 fires, 2 walks toward the
  // player, 3 hops between lanes, 4 decides the next action.
  private void updateState() {
    if ( !grounded ) return;
    if ( stunTimer > 0 ) return;
    if ( waitTimer > 0 ) {
      waitTimer--;
      return;
    }
    // State 4 is handled before the switch, which only covers states 0 to 3.
    if ( aiState == 4 ) {
      decideAttack();
      return;
    }
    switch ( aiState ) {
      case 0: {
        if ( !reachedCenter() ) break;
        aiState = 1;
        startBurst();
        break;
      }
      case 1: {
        // Waits until fireBurst has used up the shots.
        if ( burstShots > 0 ) return;
        pauseState();
        break;
      }
      case 2: {
        updateTurning();
        break;
      }
      case 3: {
        // Reached only after startCharge's wait. Starts the hop or an approach, then parks in
        // state 4, which decides again after landing.
        checkPlayerSide();
        pauseState();
        break;
      }
    }
  }

  private void setWait() {
    waitTimer = edgeSide() == 0 ? longDelay : shortDelay;
  }

  /**
   * Records which state finished so decideAttack can tell a finished burst (1) from other states.
   */
  private void pauseState() {
    savedState = aiState;
    aiState = 4;
  }

  // Stop and wait before picking the next action.
  private void startIdle() {
    moveX = 0;
    aiState = 0;
    setWait();
  }

  /**
   * Walks until minX or maxX is reached, then parks in state 4. A zero moveX means there is no
   * walk in progress, so it goes idle.
   */
  private void updateTurning() {
    if ( moveX == 0 ) {
      startIdle();
    } else if ( moveX < 0 ) {
      if ( posX <= minX ) {
        moveX = 0;
        pauseState();
      }
    } else if ( moveX > 0 ) {
      if ( posX >= maxX ) {
        moveX = 0;
        pauseState();
      }
    }
  }

  private void startApproach() {
    aiState = 2;
    moveX = GameUtil.sign( PlayerWallace.instance.posX - posX );
    // When the player is at the same x, it walks toward the level's middle: left when at or past
    // half the level width.
    if ( moveX == 0 ) moveX = posX >= Landscape.levelPixelWidth / 2 ? -1 : 1;
  }

  // Player on the same lane and within range => walk toward them.
  // Otherwise, right after a burst, hop toward the player's lane.
  private void decideAttack() {
    // While a gadget is current, it stays idle instead of chasing.
    if ( Gadget.current != null ) {
      startIdle();
      return;
    }
    // Counts as the same lane when both heights have the same nearest laneYs entry.
    if ( findNearestLane( PlayerWallace.instance.posY ) == findNearestLane( posY ) ) {
      if ( PlayerWallace.instance.posX < minX || PlayerWallace.instance.posX > maxX )
        startIdle();
      else
        startApproach();
      return;
    }
    // The penguin changes lanes only right after a burst; otherwise state 0 brings it back into
    // view and it fires again.
    if ( savedState == 1 ) startCharge();
    else startIdle();
  }

  private void startCharge() {
    aiState = 3;
    setWait();
    moveX = 0;
  }

  private void checkPlayerSide() {
    int i = findNearestLane( posY );
    int j = findNearestLane( PlayerWallace.instance.posY );
    // k is the lane index difference. A positive k uses the short hop plus fallPending to drop
    // through. A negative k uses the long hop.
    int k = j - i;
    if ( k == 0 ) {
      startApproach();
    } else if ( k > 0 ) {
      startHop( false );
      fallPending = true;
    } else {
      startHop( true );
    }
  }

  // Fire the remaining shots of a burst, spaced by burstInterval.
  private void fireBurst() {
    if ( burstShots <= 0 ) return;
    if ( burstWait > 0 ) {
      burstWait--;
      return;
    }
    spawnBullet();
    burstShots--;
    if ( burstShots > 0 ) burstWait = burstInterval;
  }

  private void spawnBullet() {
    int i;
    if ( ( i = findFreeBullet() ) < 0 ) return;
    bulletTimer[ i ] = bulletLife;
    bulletDir[ i ] = aimAngle;
    if ( gadgetTimer > 0 ) gadgetTimer--;
    // The bullet starts three quarters of the height from the body centre along the aim; for
    // example height 32 and aim 4 gives 24 pixels to the right.
    int j = height * 3 / 4;
    bulletX[ i ] = posX;
    bulletX[ i ] += j * aimDirX[ aimAngle ] / 100;
    bulletY[ i ] = posY - height / 2;
    bulletY[ i ] += j * aimDirY[ aimAngle ] / 100;
  }

  private int findFreeBullet() {
    for ( int i = 0; i < bulletTimer.length; i++ )
      if ( bulletTimer[ i ] <= 0 ) return i;
    return -1;
  }

  // Per-frame trajectory; hand off to gadget or player if hit.
  private void updateBullets() {
    fireBurst();
    for ( int i = 0; i < 1; i++ ) {
      if ( bulletTimer[ i ] <= 0 ) continue;
      // j is this frame's horizontal step and is also handed to knockBack as the push.
      int j = bulletDx[ bulletDir[ i ] ] * bulletSpeed;
      bulletX[ i ] += j;
      bulletY[ i ] += bulletDy[ bulletDir[ i ] ] * bulletSpeed;
      bulletTimer[ i ]--;
      Entity hit;
      // Gadgets are tested before the player, so a gadget in the line of fire takes the bullet.
      if ( ( hit = findHitTarget( i ) ) != null ) {
        bulletTimer[ i ] = 0;
        releaseTarget( hit );
        continue;
      }
      // A bouncing player is not hit by bullets.
      if ( !PlayerWallace.instance.bouncing && bulletHits( i, PlayerWallace.instance ) ) {
        bulletTimer[ i ] = 0;
        PlayerWallace.instance.knockBack( j );
      }
    }
  }

  private Entity findHitTarget( int i ) {
    for ( int n = 0; n < GadgetManager.instance.gadgets.length; n++ ) {
      Entity gadget;
      // Only gadgets on layer 11 can be hit.
      if ( ( gadget = GadgetManager.instance.gadgets[ n ] ) != null && gadget.layer == 11 && bulletHits( i, gadget ) )
        return gadget;
    }
    return null;
  }

  private static void releaseTarget( Entity e ) {
    GadgetManager.instance.removeGadget( e );
    Gadget.current = null;
  }

  private boolean bulletHits( int i, Entity e ) {
    if ( e == null ) return false;
    // posX is the horizontal centre and posY the bottom of the box.
    if ( bulletX[ i ] < e.posX - e.width / 2 ) return false;
    if ( bulletX[ i ] > e.posX + e.width / 2 ) return false;
    if ( bulletY[ i ] < e.posY - e.height ) return false;
    if ( bulletY[ i ] > e.posY ) return false;
    return true;
  }

  private void checkContact() {
    if ( immunityTimer > 0 ) return;
    if ( !GadgetManager.isWithinReach( posX, posY, width + PlayerWallace.instance.width, height ) )
      return;
    // A player who is not bouncing is pushed back. A bouncing player damages the penguin from
    // their facing side and bounces off.
    if ( !PlayerWallace.instance.bouncing ) {
      PlayerWallace.instance.knockBack( moveX );
    } else {
      onHit( PlayerWallace.instance.facing );
      PlayerWallace.instance.bounceBack();
    }
  }

  // Death fall: accelerate downward until well below the level, then show the
  // message and mark the penguin dead.
  private void fallOffScreen() {
    posX += moveX;
    posY += moveY;
    // Falling speed grows by tileSize/8 per frame and is capped at tileSize.
    moveY += Landscape.tileSize / 8;
    if ( moveY > Landscape.tileSize ) moveY = Landscape.tileSize;
    // Ends only ten heights below the level bottom, so the fall stays visible for a while.
    if ( posY - height * 10 > Landscape.levelPixelHeight ) {
      Messages.instance.show( GameState.stringTable[ 181 ] );
      dead = true;
    }
  }

  public final void update() {
    if ( immunityTimer > 0 ) immunityTimer--;
    if ( stunTimer > 0 ) stunTimer--;
    // Once dead, every update calls finishLevel.
    if ( dead ) {
      GameWorld.instance.finishLevel();
      return;
    }
    // After the last hit, the penguin only falls; contact, bullets and AI stop.
    if ( lives < 0 ) {
      fallOffScreen();
      return;
    }
    checkContact();
    updateBullets();
    updateState();
    applyPhysics();
  }

  private void applyPhysics() {
    prevX = posX;
    prevY = posY;
    bounceTimer--;
    posX += moveX * walkSpeed;
    posX += driftX;
    posY += driftY;
    driftX = driftX * driftDecayX / 100;
    driftY = driftY * driftDecayY / 100;
    if ( moveX != 0 || stunTimer > 0 ) {
      animTimer--;
      if ( animTimer < 0 ) {
        // Stun frames advance every fourth frame and stop at 2; walk frames advance every second
        // frame and loop through 0..3.
        animTimer = stunTimer > 0 ? 3 : 1;
        animFrame++;
        if ( stunTimer != 0 ) {
          if ( animFrame > 2 ) {
            animFrame = 2;
          }
        } else if ( animFrame >= 4 ) {
          animFrame = 0;
        }
      }
    } else {
      animFrame = 0;
    }
    if ( bounceTimer > 0 ) {
      moveY = moveY - hopLift;
    } else {
      moveY = moveY + gravity;
    }
    posY += moveY;
    // Cleared each frame and set again only when collideGround lands, so airTime counts the frames
    // without a landing.
    grounded = false;
    collideGround();
    clampX();
    if ( !grounded ) {
      airTime++;
    } else {
      airTime = 0;
    }
    if ( posX > prevX ) facing = 1;
    else if ( posX < prevX ) facing = -1;
  }

  // Pin the penguin to the horizontal range it patrols.
  private void clampX() {
    if ( posX < minX ) {
      posX = minX;
    } else if ( posX > maxX ) posX = maxX;
  }

  private void collideGround() {
    short[][] lines = Landscape.instance.pathLines;
    // Moves the start of the movement segment 2 pixels higher, so a penguin standing just above a
    // line still crosses it.
    prevY -= 2;
    int i = posX < prevX ? posX : prevX;
    int j = posX < prevX ? prevX : posX;
    int k = posY < prevY ? posY : prevY;
    int l = posY < prevY ? prevY : posY;
    for ( int n = 0; n < lines.length; n++ ) {
      if ( !Landscape.instance.pathEnabled[ n ] ) continue;
      short[] line = lines[ n ];
      for ( int p = 0; p < line.length - 2; p += 2 ) {
        short p1x = line[ p ];
        short p1y = line[ p + 1 ];
        short p2x = line[ p + 2 ];
        short p2y = line[ p + 3 ];
        // While moving up, only vertical segments are tested, so hops pass up through floors.
        if ( posY < prevY && p1x != p2x ) continue;
        if ( !GameUtil.rectsOverlap( i, k, j, l, p1x, p1y, p2x, p2y ) ) continue;
        if ( !GameUtil.instance.segmentsIntersect( prevX, prevY, posX, posY, p1x, p1y, p2x, p2y ) )
          continue;
        int dx = p2x - p1x;
        // For a floor segment, the feet are set one pixel above the line at posX. For example, a
        // line from (0,100) to (40,120) at posX 20 gives posY 109.
        if ( dx != 0 ) {
          if ( fallPending ) {
            // A crossed line that is not at the last lane's height is passed through, ending the
            // check for this frame.
            if ( p1y != laneYs[ laneYs.length - 1 ] ) {
              fallPending = false;
              return;
            }
            fallPending = false;
          }
          posY = p1y + ( p2y - p1y ) * ( posX - p1x ) / dx - 1;
          land();
          return;
        } else if ( posX > prevX ) {
          posX = p1x - 1;
        } else if ( posX < prevX ) posX = p1x + 1;
      }
    }
  }

  private void land() {
    moveY = 0;
    grounded = true;
  }

  // draw bullets
  private void drawBullets( Graphics g ) {
    for ( int i = 0; i < 1; i++ ) {
      if ( bulletTimer[ i ] <= 0 ) continue;
      // Anchor 3 is HCENTER | VCENTER, so bullet positions are centres.
      g.drawImage( bulletImage, bulletX[ i ] - Landscape.instance.cameraX,
          bulletY[ i ] - Landscape.instance.cameraY, 3 );
    }
  }

  public final void render( Graphics g ) {
    drawBullets( g );
    if ( stunTimer <= 0 && lives >= 0 ) {
      GameUtil.setClipScreen( g );
      // When standing, the aim pose is drawn; when moving, a walk frame.
      if ( moveX == 0 ) {
        drawAim( g );
        return;
      }
      if ( animFrame >= walkImages.length ) animFrame = 0;
      GadgetManager.drawImageAt( g, walkImages[ animFrame ], posX, posY + 1, facing );
      return;
    }
    // A stunned but living penguin blinks: timers 5 and 4 skip drawing, 3 and 2 draw. After death
    // the frame is always drawn.
    if ( lives >= 0 && immunityTimer / 2 % 2 == 0 ) return;
    GadgetManager.drawImageAt( g, dieImages[ animFrame ], posX, posY + 1, -facing );
  }

  private void drawAim( Graphics g ) {
    facing = PlayerWallace.instance.posX >= posX ? 1 : -1;
    int i;
    if ( burstShots > 0 )
      i = aimAngle > 8 ? aimDirX.length - aimAngle : aimAngle;
    else
      i = Math.abs( computeDirection() );
    if ( i > aimImages.length - 1 ) i = aimImages.length - 1;
    GadgetManager.drawImageAt( g, aimImages[ i ], posX, posY + 1, facing );
  }

  // Direction index (16 steps, may be negative) from the penguin toward the player,
  // or toward the current gadget while gadgetTimer is positive.
  private int computeDirection() {
    int targetX;
    Entity target;
    if ( Gadget.current != null && gadgetTimer > 0 ) {
      targetX = Gadget.current.posX;
      target = Gadget.current;
    } else {
      targetX = PlayerWallace.instance.posX;
      target = PlayerWallace.instance;
    }
    // The aim point is half the player's height above the target's posY.
    int targetY = target.posY - PlayerWallace.instance.height / 2;
    int dy = targetY - ( posY - height / 2 );
    int dx = targetX - posX;
    // A target at the same height gives 4 (right) or -4 (left).
    if ( dy == 0 ) return dx < 0 ? -4 : 4;
    // Within half a tile horizontally, it aims straight down (0) or up (8).
    if ( Math.abs( dx ) < Landscape.tileSize / 2 ) {
      if ( dy >= 0 ) return 0;
      if ( dy < 0 ) return 8;
    }
    // Truncates degrees to 16 steps; for example 90 gives 4 and -90 gives -4.
    return ( computeAngle( dx, dy ) * 16 ) / 360;
  }

  // Approximate angle in degrees from dx, dy by folding into octants.
  private static int computeAngle( int i, int j ) {
    // 0 degrees is along +y and 90 along +x; a target on the left side gives a negative angle. For
    // example, dx 10 and dy 10 take the 27 and 14 steps (41), and 56*10/130 adds 4, giving 45.
    int k = 0;
    if ( ( j | i ) == 0 ) return 0;
    if ( i < 0 ) {
      k -= 180;
      i = -i;
      j = -j;
    }
    if ( j < 0 ) {
      k += 90;
      int l = i;
      i = -j;
      j = l;
    }
    if ( i > j ) {
      k += 45;
      int i1 = i;
      i -= j;
      j += i1;
    }
    if ( 2 * i > j ) {
      k += 27;
      int j1 = i;
      i = ( 2 * i ) - j;
      j = ( 2 * j ) + j1;
    }
    if ( 4 * i > j ) {
      k += 14;
      int k1 = i;
      i = ( 4 * i ) - j;
      j = ( 4 * j ) + k1;
    }
    if ( 8 * i > j ) {
      k += 7;
      int l1 = i;
      i = ( 8 * i ) - j;
      j = ( 8 * j ) + l1;
    }
    k += ( 56 * i ) / j;
    return k;
  }

  /**
   * Nulls every image; loadImages reloads whatever is null.
   */
  public final void releaseImages() {
    for ( int i = 0; i < 4; i++ )
      walkImages[ i ] = null;
    for ( int i = 0; i < 9; i++ )
      aimImages[ i ] = null;
    for ( int i = 0; i < 3; i++ )
      dieImages[ i ] = null;
    bulletImage = null;
  }

  private void startHop( boolean flag ) {
    if ( !grounded ) return;
    // Starts at an upward speed of 4, then lift is added on the remaining timer frames. A long hop
    // peaks at -16 after 6 frames, a short one at -10 after 3.
    bounceTimer = flag ? longHopTime : shortHopTime;
    moveY = -2 * hopLift;
    grounded = false;
  }

  public final boolean handleKey( int i ) {
    return false;
  }

  private void resetCounters() {
    animFrame = 0;
    animTimer = 1;
  }

  /**
   * Locks and shakes the camera on the penguin, clears the bullet, and launches the penguin upward
   * and away from its facing.
   */
  private void gameOver() {
    GameState.requestedSound = 12;
    Landscape.instance.focusActor = this;
    Landscape.instance.cameraLocked = true;
    Landscape.instance.shakeTimer = 10;
    for ( int i = 0; i < 1; i++ )
      bulletTimer[ i ] = -1;
    animFrame = 2;
    moveX = -facing * Landscape.tileSize / 8;
    moveY = -Landscape.tileSize;
  }

  final void onHit( int i ) {
    // Ignored while immune or stunned, so one contact costs at most one life.
    if ( immunityTimer > 0 ) return;
    if ( stunTimer > 0 ) return;
    immunityTimer = immunityTime;
    stunTimer = stunTime;
    gadgetTimer = 2;
    animFrame = 0;
    animTimer = 3;
    moveX = 0;
    aiState = 0;
    waitTimer = 0;
    lives--;
    if ( lives < 0 ) {
      gameOver();
      return;
    }
    GameState.requestedSound = 14;
    // The push direction follows the sign of the given side; 0 picks left or right with
    // GameUtil.randomInt.
    int j = i == 0 ? ( GameUtil.randomInt( 10 ) < 5 ? -1 : 1 ) : i > 0 ? 1 : -1;
    // With walkSpeed 4, each hit adds a drift of 16, which decays to 80% per frame.
    driftX += j * walkSpeed * 4;
    driftY = 0;
    driftDecayX = 80;
    driftDecayY = 75;
  }

  public final void onInteract() {}

  public final boolean isBlocking() {
    return false;
  }

  /**
   * Returns the laneYs index closest to y; ties keep the lower index, and -1 is returned only if
   * there are no lanes.
   */
  private int findNearestLane( int i ) {
    int j = -1;
    int k = 100000;
    for ( int l = 0; l < laneYs.length; l++ ) {
      int i1 = Math.abs( laneYs[ l ] - i );
      if ( j == -1 || i1 < k ) {
        j = l;
        k = i1;
      }
    }

    return j;
  }
}
