import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
  * Teleporter pad that links to the nearest other pad.
  */

public final class Teleporter extends Entity
{
       //---------------------------------------------------------------------------

       static int          linkRange;          // search range for a linked pad, in pixels

       /**
        * Copied from the other pad at link time. Neither position is updated after that.
        */
       int                 linkX;              // x-position of the linked pad
       int                 linkY;

       /**
        * Each timed state lasts one tick of frames.
        */
       static final  int              duration = GameState.tick;

       int                 timer;              // frames left in the current state
       /**
        * 0 idle; 1 player vanished; 2 player placed at the linked pad, waiting for the camera; 3
        * player shown again, then back to 0.
        */
       int                 state;

       static Image        teleportImage;
       static int          counter;

       Teleporter          linkedTeleporter;

       //---------------------------------------------------------------------------

       Teleporter( int  x, int  y, int  id )
       {
              super( x, y, id );

              if ( teleportImage == null )
              {
                     teleportImage = GameUtil.loadImageOrBlank( "/gadget_teleport.png" );
              }

              counter = 0;

              width = teleportImage.getWidth();
              height = teleportImage.getHeight();
       }



       //---------------------------------------------------------------------------
       //  Reinitialise like a good little object instance, then some..
       //---------------------------------------------------------------------------

       public final void reset()
       {
              counter++;
              // Static, so each reset rewrites the range for every pad. Twenty tiles is 320 pixels
              // at a 16-pixel tile.
              linkRange = Landscape.tileSize  * 20;
              // The link is dropped, so the next interaction searches again.
              linkedTeleporter = null;

              clearState();
       }



       //---------------------------------------------------------------------------

       public final void releaseImages()
       {
              teleportImage = null;
       }



       //---------------------------------------------------------------------------


       public final void render( Graphics graphics )
       {
              graphics.drawImage( teleportImage,
                             posX - Landscape.instance.cameraX, posY - Landscape.instance.cameraY,
                             Graphics.BOTTOM | Graphics.HCENTER );
       }



       //---------------------------------------------------------------------------
       //  Puffs of smoke as the player vanishes, then arrives at the linked pad.
       //---------------------------------------------------------------------------

       public final void update()
       {
              // once arrived and the view has been still for a while, teleport in

              if ( state == 2 && Landscape.instance.stillFrames > GameState.tick / 2 )
              {
                     // State 2 is ended only by the camera being still for more than half a tick,
                     // never by the timer.
                     startTeleportIn();
              }

              timer--;
              if ( timer > 0 )
              {
                     return;
              }
              // Clamped so the timer rests at 0 instead of running further negative.
              timer = 0;

              switch ( state )
              {
                     case 0 : return;
                     case 1 : finishTeleport(); return;
                     case 2 : return;
                     case 3 : clearState(); return;
              }
       }



       //---------------------------------------------------------------------------

       public final boolean isBlocking()
       {
              return GadgetManager.isOnSameRow( posX, posY, width / 4 );
       }



       //---------------------------------------------------------------------------
       //  Teleport the player somewhere else.
       //---------------------------------------------------------------------------

       public final void onInteract()
       {
              // if we're not in an idle state, ignore any further events until we are

              if ( state != 0 )
              {
                     // Interactions are ignored until the pad returns to idle, so a second use
                     // can't start mid-sequence.
                     return;
              }

              // only try to link if not already set up..

              if ( linkedTeleporter == null )
              {
                     // try to find the _nearest_ teleporter to us; if not within range, or it's the
                     // same one, inform the player

                     Entity  found = ObjectManager.instance.findNearest(
                                                                   posX, posY, 17,
                                                                   linkRange );
                     // The nearest type-17 pad can be this one. In that case there is no link.
                     if ( found == null || found == this )
                     {
                            Messages.instance.show(
                                   layer == 17 ? GameState.stringTable[ 240 ] : GameState.stringTable[ 83 ] );
                            return;
                     }

                     linkX = found.posX;
                     linkY = found.posY;

                     // The cast assumes type 17 is always a Teleporter.
                     linkedTeleporter = (Teleporter)found;
                     // The link is made both ways, so the far pad returns the player here without
                     // searching.
                     linkedTeleporter.linkedTeleporter = this;
                     linkedTeleporter.linkX = posX;
                     linkedTeleporter.linkY = posY;
              }

              startTeleportOut();
       }



       //---------------------------------------------------------------------------
       //  Park the player here and teleport out..
       //---------------------------------------------------------------------------

       private void startTeleportOut()
       {
              ParticleSystem.spawnSmokeTrail(
                             PlayerWallace.instance.posX, PlayerWallace.instance.posY,
                             PlayerWallace.instance.height, 4 );

              // Only the pad that was used steps through the states. The linked pad stays idle.
              PlayerWallace.instance.hidden = true;
              state = 1;
              timer = duration;
              GameState.requestedSound = 11;
       }



       //---------------------------------------------------------------------------
       //  Carry the player to the linked pad.
       //---------------------------------------------------------------------------

       private void finishTeleport()
       {
              PlayerWallace.instance.placeAt( linkX, linkY );
              // The camera is locked and the still count zeroed, so state 2 waits for a fresh half
              // tick of stillness at the new position.
              Landscape.instance.cameraLocked = true;
              Landscape.instance.stillFrames = 0;
              state = 2;
              timer = duration;
       }



       //---------------------------------------------------------------------------
       //  Puff more smoke after arriving..
       //---------------------------------------------------------------------------

       private void startTeleportIn()
       {
              ParticleSystem.spawnSmokeTrail(
                             PlayerWallace.instance.posX, PlayerWallace.instance.posY,
                             PlayerWallace.instance.height, 4 );

              // Unlocks the camera and shows the player again at the destination.
              Landscape.instance.cameraLocked = false;
              PlayerWallace.instance.hidden = false;
              state = 3;
              timer = duration;
              GameState.requestedSound = 11;
       }



       //---------------------------------------------------------------------------
       //  Reset the teleporter back to an idle state.
       //---------------------------------------------------------------------------

       private void clearState()
       {
              state = 0;
       }



       //---------------------------------------------------------------------------
       //  Ignore key-presses..
       //---------------------------------------------------------------------------

       public final boolean handleKey( int  key )
       {
              return false;
       }
}
