/*
 * Pickup entity that hovers a few pixels below its spawn point and, once the player's box overlaps
 * it, hides itself, puffs smoke and grants a reward chosen by its layer. Each update call bobs the
 * item, tests overlap and triggers the reward, but only while the item is visible and Hud lives
 * are not negative. render draws it bottom-centred relative to the camera, and only while visible.
 * bobCounter is shared by every instance: the constructor zeroes it and each reset takes the next
 * value mod 3, so items reset in turn start at different heights.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
  * Simple bobbing image overlay thing.
  */

public final class BobbingItem extends Entity
{
       //---------------------------------------------------------------------------

              int                 bobOffset;
       int                baseY;

       Image                     itemImage;

       boolean                 visible = true;

       static int              bobCounter;

       //---------------------------------------------------------------------------

       BobbingItem( int  x, int  y, int  id )
       {
              super( x, y, id );

              if ( itemImage == null )
              {
                     // Layers 0 to 2 each take their own entry of PickupManager.images; layer 3
                     // and every layer above it share entry 3.
                     itemImage = layer < 3 ? PickupManager.images[ layer ] : PickupManager.images[ 3 ];
              }

              bobCounter = 0;

              // Size comes from the chosen image; height sets the vertical extent used by
              // checkPlayerOverlap and the smoke height in triggerAction.
              width = itemImage.getWidth();
              height = itemImage.getHeight();

              // baseY keeps the spawn y, and bob always sets posY relative to it, so the offset
              // never accumulates over time.
              baseY = posY;
              visible = true;
       }



       //---------------------------------------------------------------------------
       //  Reinitialise like a good little object instance.
       //---------------------------------------------------------------------------

       public final void reset()
       {
              visible = true;

              // Items reset in order start at offsets 0, 1, 2, 0, ..., so neighbouring items bob
              // out of step; the starting direction is a coin flip.
              bobOffset = bobCounter++ % 3;
              direction  = GameUtil.randomInt( 10 ) >= 5 ? 1 : -1;
       }



       //---------------------------------------------------------------------------

       private void bob()
       {
              // note: only bob every other tick, every frame looks a bit too fast / jerky..

              if ( GameWorld.instance.tickCount % 2 == 0 )
              {
                     return;
              }

              // bob up and down a bit

              bobOffset += direction;
              // With y growing downward the item sits 0 to 3 pixels below baseY: moving +1 from 0
              // gives 1, 2, 3, then 4 is clamped to 3 and turned; moving back gives 2, 1, 0, then
              // -1 becomes 1 and the direction flips back to +1.
              if ( bobOffset > 3 )
              {
                     bobOffset = 3;
                     direction = -1;
              }
              else
              if ( bobOffset < 0 )
              {
                     bobOffset = 1;
                     direction = -direction;
              }

              posY = baseY + bobOffset;
       }
       int      direction;



       //---------------------------------------------------------------------------

       public final void update()
       {
              if ( visible == false )
              {
                     return;
              }

              // A negative lives count stops both bobbing and collection.
              if ( Hud.instance.lives < 0 )
              {
                     return;
              }

              // bob, then check for an overlap with the player..

              bob();

              if ( checkPlayerOverlap() == false )
              {
                     return;
              }

              triggerAction();
       }



       //---------------------------------------------------------------------------
       //  Draw the appropriate image, if marked as visible.
       //---------------------------------------------------------------------------

       public final void render( Graphics graphics )
       {
              if ( visible == false )
              {
                     return;
              }

              if ( itemImage == null )
              {
                     return;
              }

              graphics.drawImage( itemImage,
                             posX - Landscape.instance.cameraX, posY - Landscape.instance.cameraY,
                             Graphics.BOTTOM | Graphics.HCENTER );
       }



       //---------------------------------------------------------------------------
       //  True if the player overlaps this item.
       //---------------------------------------------------------------------------

       private boolean checkPlayerOverlap()
       {
              // Horizontal test: centres more than one tile apart cannot touch.
              if ( Math.abs( posX - PlayerWallace.instance.posX ) > Landscape.tileSize )
              {
                     return false;
              }

              // Both boxes are bottom-anchored, so the item spans posY - height to posY and the
              // player spans its own posY - height to posY; these two checks reject a player
              // wholly above or wholly below the item.
              if ( PlayerWallace.instance.posY < posY - height )
              {
                     return false;
              }

              if ( PlayerWallace.instance.posY - PlayerWallace.instance.height > posY )
              {
                     return false;
              }

              return true;
       }

       //---------------------------------------------------------------------------
       //  Uses a common image so don't bother to release..
       //---------------------------------------------------------------------------

       public final void releaseImages() {}

       //---------------------------------------------------------------------------
       //  Hide the item, show a particle effect and apply its reward.
       //---------------------------------------------------------------------------

       private void triggerAction()
       {
              // Hidden first so update and render skip the item from then on; only reset makes it
              // visible again.
              visible = false;

              ParticleSystem.instance.spawnSmoke( posX, posY - (height / 2), 1 );

              // types from 3 upwards unlock a gadget

              if ( layer >= 3 )
              {
                     // Layer 3 unlocks gadget 1, layer 4 unlocks gadget 2, and so on (layer - 2).
                     GameState.requestedSound = 3;
                     GadgetSelector.instance.unlock( layer - 3 + 1 );
                     return;
              }

              // Layer 0 awards one point, layer 1 adds a cheese and layer 2 adds a life, each with
              // its own sound request.
              switch ( layer )
              {
                     case 0 : GameState.requestedSound = 2;
                              GadgetSelector.instance.awardPoints( 1 ); break;

                     case 1 : GameState.requestedSound = 3;
                              Hud.instance.incrementCheese(); break;
                              
                     case 2 : GameState.requestedSound = 3;
                              Hud.instance.addLife(); break;
              }
       }

       //---------------------------------------------------------------------------
       //  Never block even though we're on the same tile
       //---------------------------------------------------------------------------

       public final boolean isBlocking()
       {
              return false;
       }

       //---------------------------------------------------------------------------

       public final void onInteract()
       {
       }

       public final boolean handleKey( int  key )
       {
              return false;
       }
}
