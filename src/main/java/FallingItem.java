/*
 * Item entity that the player collects by overlap, with the effect chosen by layer in collect.
 * Layer 38 falls from far above the level, wraps back to the top after dropping out of the bottom,
 * and after being collected waits above the level while HUD icon 6 is shown. Layer 40 is the pie:
 * it is drawn with two alternating boss images and a countdown, is collected only through
 * onInteract, blocks while the player is within reach, and hands key 5 to PiellaBoss.catchPlayer.
 * moveWithCollision moves an item from prevX/prevY to posX/posY across the enabled path lines and
 * snaps it onto the first one crossed on the way down.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
  * Pickup items, including ones that fall from above the level and the pie (type 40).
  */

public final class FallingItem extends Entity
{
       //---------------------------------------------------------------------------

       boolean                 active = true;

       /**
        * Field initialisers run after the Entity constructor returns, so this reads the layer that
        * constructor left and picks the matching ObjectManager.itemImages entry.
        */
       Image                     image = ObjectManager.itemImages[ layer ];


       // pie-related
       int               prevX;
       int               prevY;
       /**
        * Last pie constructed; only layer 40 assigns it.
        */
       static FallingItem           instance;

       //---------------------------------------------------------------------------

       FallingItem( int  x, int  y, int  id )
       {
              super( x, y, id );

              if ( layer == 40 )
              {
                     instance = this;

                     // Pie size is a fixed fraction of a tile rather than its image size: at tile
                     // size 24 it is 19 by 16, and at 16 it is 12 by 10 after integer division.
                     width = 19 * Landscape.tileSize / 24;
                     height = 16 * Landscape.tileSize / 24;
              }
              else
              {
                     width = image.getWidth();
                     height = image.getHeight();
              }
       }



       //---------------------------------------------------------------------------
       //  Reinitialise like a good little object instance.
       //---------------------------------------------------------------------------

       public final void reset()
       {
              active = true;

              // Layer 38 starts each life off-screen above the level instead of at its map
              // position.
              if ( layer == 38 )
              {
                     respawnAbove();
              }
       }



       //---------------------------------------------------------------------------

       public final void update()
       {
              if ( active == false )
              {
                     return;
              }

              // type 38 keeps falling and goes back to the top once below the level

              if ( layer == 38 )
              {
                     // Collecting a layer 38 item both shows icon 6 and sends it above the level,
                     // so this check keeps it parked up there until the icon is cleared.
                     if ( posY < 0 && Hud.instance.iconVisible[ 6 ] == true )
                     {
                            return;
                     }

                     // After moving, an item more than its own height below the level bottom is
                     // sent back to the top, so it falls in a loop.
                     GadgetManager.instance.moveGadget( this, true );
                     if ( posY > Landscape.levelPixelHeight + height )
                     {
                            respawnAbove();
                     }
              }

              // the pie is collected through onInteract instead

              if ( layer == 40 )
              {
                     return;
              }

              // Layer 38 falls through to here too, so it can be caught while it falls.
              if ( checkOverlap() == false )
              {
                     return;
              }

              collect();
       }



       //---------------------------------------------------------------------------
       //  Move the item back above the top of the level at one of two x-positions.
       //---------------------------------------------------------------------------

       private void respawnAbove()
       {
              // x is 6.5 or 10.5 tiles, e.g. 104 or 168 at tile size 16. y first puts the image's
              // bottom above row 0, then lifts it further by 60 plus randomInt(60) tiles; with a
              // 20-pixel image, tile size 16 and a random 10, posY = -20 - 70*16 = -1140.
              posX = GameUtil.randomInt( 10 ) >= 5 ? Landscape.tileSize * 13 / 2 : Landscape.tileSize * 21 / 2;
              posY = -image.getHeight();
              posY -= (60 + GameUtil.randomInt( 60 )) * Landscape.tileSize;           // starts off 60 or more tiles above the top

              // Needed because collect clears active before it calls this for layer 38.
              active = true;
       }



       //---------------------------------------------------------------------------

       public final void render( Graphics graphics )
       {
              if ( active == false )
              {
                     return;
              }

              int  screenX = posX - Landscape.instance.cameraX;
              int  screenY = posY - Landscape.instance.cameraY;

              // draw the regular image if a default entity, else use the pie images and draw
              // the countdown text as well..

              Image  toRender;
              if ( layer == 40 )
              {
                     // tickCount % 2 swaps between the two pie images on alternate ticks.
                     toRender = PiellaBoss.pieImages[ GameWorld.instance.tickCount % 2 ];
                     drawCountLabel( graphics, posX, posY );
              }
              else
              {
                     toRender = image;
              }

              graphics.drawImage( toRender, screenX, screenY, Graphics.BOTTOM | Graphics.HCENTER );
       }



       //---------------------------------------------------------------------------
       //  Draw the pie's countdown, in seconds, above the given position.
       //---------------------------------------------------------------------------

       static void drawCountLabel( Graphics  graphics, int  x, int  y )
       {
              // Takes world coordinates and subtracts the camera itself, so callers pass posX/posY
              // rather than screen positions.
              int            screenX = x - Landscape.instance.cameraX;
              int               screenY = y - Landscape.instance.cameraY;

              // Truncated whole units of GameState.tick: with a tick of 15, a grabTimer of 45
              // shows 3 and 44 shows 2. The text sits half a tile above the given y.
              int               count = PiellaBoss.instance.grabTimer / GameState.tick;
              GameState.font.drawString( graphics, "" + count, screenX, screenY - (Landscape.tileSize / 2), Graphics.BOTTOM | Graphics.HCENTER );
      }

       //---------------------------------------------------------------------------

       private boolean checkOverlap()
       {
              // The same reach test decides both collection and, for the pie, blocking.
              return GadgetManager.isWithinReach( posX, posY, width, height );
       }

       //---------------------------------------------------------------------------
       //  Pretty much nothing yet..
       //---------------------------------------------------------------------------

       public final void releaseImages() {}

       //---------------------------------------------------------------------------
       //  We're inactive now; apply the effect of the item.
       //---------------------------------------------------------------------------

       private void collect()
       {
              // Cleared first so update and render skip the item; only layer 38 turns back on,
              // through respawnAbove.
              active = false;

              ParticleSystem.instance.spawnSmoke( posX, posY, 1 );

              // Layers with no case just vanish with the smoke. Layer 40 makes this item the
              // player's mount instead of applying a HUD reward.
              switch ( layer )
              {
                     case 8  : Hud.instance.showIcon( 0 );
                                                   GameState.requestedSound = 3;
                                                   Messages.instance.show( GameState.stringTable[ 142 ] ); return;

                     case 9  : GameState.requestedSound = 3;
                                                   Hud.instance.showIcon( 1 );
                                                   Messages.instance.show( GameState.stringTable[ 143 ] ); return;

                     case 38 : GameState.requestedSound = 3;
                                                   Hud.instance.showIcon( 6 );
                                                   respawnAbove(); return;

                     case 22 : GameState.requestedSound = 3;
                                                   Hud.instance.addRocketPart(); return;

                     case 32 : GameState.requestedSound = 3;
                                                   Hud.instance.incrementCracker(); return;

                     case 40 : GameState.requestedSound = 3;
                                                   PlayerWallace.instance.mount = this;
                                                   active = false;
                                                   break;
              }
       }



       //---------------------------------------------------------------------------
       //  Only the pie blocks, while it overlaps the player.
       //---------------------------------------------------------------------------

       public final boolean isBlocking()
       {
              return layer == 40 ? checkOverlap() : false;
       }

       //---------------------------------------------------------------------------
       //  Equivalent to hitting fire for the falling pie case.
       //---------------------------------------------------------------------------

       public final void onInteract()
       {
              if ( layer == 40 )
              {
                     collect();
                     return;
              }
       }

       //---------------------------------------------------------------------------
       //  Key 5 is handled for the pie only.
       //---------------------------------------------------------------------------

       public final boolean handleKey( int  key )
       {
              if ( layer == 40 )
              {
                     if ( key == 5 )
                     {
                            // Returning true marks key 5 as handled once the boss's catchPlayer
                            // has run.
                            PiellaBoss.instance.catchPlayer();
                            return true;
                     }
                     return false;
              }
              return false;
       }

       //---------------------------------------------------------------------------
       //  Move along the path lines, snapping the y-position onto the first line
       //  crossed while moving down.
       //---------------------------------------------------------------------------

       final boolean moveWithCollision( boolean  airMove, boolean  isPlayer )
       {
              short[][]  lines = Landscape.instance.pathLines;
              // x is clamped to 0..levelPixelWidth before the sweep box is built.
              if ( posX < 0 )
              {
                     posX = 0;
              }

              if ( posX > Landscape.levelPixelWidth )
              {
                     posX = Landscape.levelPixelWidth;
              }

              // Bounding box of the move from prevX/prevY to posX/posY; prevX and prevY are read
              // but not written here, so the caller must set them to the position before the move.
              int            minX = posX < prevX ? posX : prevX;
              int            maxX = posX < prevX ? prevX : posX;
              int      minY = posY < prevY ? posY : prevY;
              int            maxY = posY < prevY ? prevY : posY;

              for ( int  i = 0 ; i < lines.length ; i++ )
              {
                     if ( isPlayer == true )
                     {
                            if ( i == 6 )
                            {
                                   continue;
                            }
                     }
                     else
                     {
                            // when not in the air, also skip lines 1 and 6
                            if ( airMove == false )
                            {
                                   if ( i == 1 )
                                   {
                                          continue;
                                   }

                                   if ( i == 6 )
                                   {
                                          continue;
                                   }
                            }
                     }

                     // ignore disabled line segments
                     if ( Landscape.instance.pathEnabled[ i ] == false )
                     {
                            // LevelLoader toggles entries 23 to 28 of pathEnabled on every goal
                            // check on levels 6 and 7, so those lines come and go with the
                            // player's bouncing.
                            continue;
                     }

                     short[]  points = lines[ i ];
                     // Each line is a flat x,y list, and segment j joins (points[j], points[j+1])
                     // to (points[j+2], points[j+3]); a line of 4 points (8 shorts) gives 3
                     // segments.
                     for ( int  j = 0 ; j < (points.length - 2) ; j += 2 )
                     {
                            short  x0 = points[ j + 0 ];
                            short  y0 = points[ j + 1 ];
                            short  x1 = points[ j + 2 ];
                            short  y1 = points[ j + 3 ];

                            // only check if required, quick early-out before the more expensive line
                            // intersection calculation
                            if ( posY < prevY )
                            {
                                   // y grows downward, so posY < prevY means an upward move, which
                                   // never snaps; the test does not depend on j, so it skips every
                                   // segment.
                                   continue;
                            }

                            // Cheap bounding-box rejection before the exact segment-crossing test.
                            if ( GameUtil.rectsOverlap( minX, minY, maxX, maxY, x0, y0, x1, y1 ) == false )
                            {
                                   continue;
                            }

                            if ( GameUtil.instance.segmentsIntersect(
                                       prevX, prevY, posX, posY, x0, y0, x1, y1 ) == false )
                            {
                                   continue;
                            }

                            // skip vertical segments to avoid dividing by zero
                            int  xDiff = x1 - x0;
                            if ( xDiff == 0 )
                            {
                                   continue;
                            }

                            // Linear interpolation along the segment, rounding toward zero: for
                            // (0,100)-(40,120) and posX 20, posY = 100 + 20*20/40 = 110.
                            int  yDiff = y1 - y0;

                            // snap Y position to the line..
                            posY = y0 + (yDiff * (posX - x0)) / xDiff;

                            if ( isPlayer == true )
                            {
                                   // For the player, a landing hands over to the boss: its
                                   // collision check runs first, then dropPlayer.
                                   PiellaBoss.instance.checkCollisions();

                                   PiellaBoss.instance.dropPlayer();
                            }

                            // Stops at the first crossing found, in line order and then segment
                            // order.
                            return true;
                     }
              }

              // No downward crossing of an enabled line, so posY stays where the move left it.
              return false;
       }
}
