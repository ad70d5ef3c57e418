import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
  * Chair pickup for Level 1.
  */

public final class ChairPickup extends Entity
{
       //---------------------------------------------------------------------------

       boolean                 picked;           // true if Wallace picks up the chair
       /**
        * Set by LevelLoader once all three level 1 keys are done. picked can only become true
        * after this.
        */
       boolean                 collected;        // set when the user trips the switches

       /**
        * Holds the most recently constructed chair. LevelLoader reads ChairPickup.current.picked.
        */
       static ChairPickup      current;

       // static storage for images
       static Image            chairImage;
       /**
        * Both images are static and shared. Each one is loaded only while it is still null.
        */
       static Image            tickImage;

       //---------------------------------------------------------------------------
       //  Construct a chair instance, loading the shared images if needed.
       //---------------------------------------------------------------------------

       ChairPickup( int  x, int  y, int  id )
       {
              super( x, y, id );

              current = this;

              if ( chairImage == null )
              {
                     chairImage = GameUtil.loadImageOrBlank( "/obj_chair.png" );
              }

              if ( tickImage == null )
              {
                     tickImage = GameUtil.loadImageOrBlank( "/tick.png" );
              }

              width = chairImage.getWidth();
              height = chairImage.getHeight();
       }



       //---------------------------------------------------------------------------
       //  Clear the picked and collected flags.
       //---------------------------------------------------------------------------

       public final void reset() { picked = false; collected = false; }
       /**
        * Only the tick image is dropped. The next constructor reloads it because of the null
        * check.
        */
       public final void releaseImages() { tickImage = null; }



       //---------------------------------------------------------------------------


       public final void render( Graphics graphics )
       {
              // draw the chair

              graphics.drawImage( chairImage,
                             posX - Landscape.instance.cameraX, posY - Landscape.instance.cameraY,
                             Graphics.BOTTOM | Graphics.HCENTER );

              // once picked, draw the tick half-way up the chair

              if ( picked == false )
              {
                     return;
              }

              // The tick's bottom sits at half the chair's height above the chair's bottom.
              graphics.drawImage( tickImage,
                             posX - Landscape.instance.cameraX,
                             posY - (chairImage.getHeight()/2) - Landscape.instance.cameraY,
                             Graphics.BOTTOM | Graphics.HCENTER );
       }



       //---------------------------------------------------------------------------

       public final void update()
       {
       }



       //---------------------------------------------------------------------------

       public final boolean isBlocking()
       {
              // Blocks only within half the chair's width on the same row.
              return GadgetManager.isOnSameRow( posX, posY, width / 2 );
       }

       //---------------------------------------------------------------------------
       //  Pick the chair up if the switches have been tripped, and tell the player.
       //---------------------------------------------------------------------------

       public final void onInteract()
       {
              // if the user has cycled the switches, allow the pick-up to be picked up..

              if ( picked == false && collected == true )
              {
                     // Picking up needs collected first. Once picked, it stays picked until
                     // reset().
                     picked = true;
              }

              if ( picked == true )
              {
                     // Every interaction after picking repeats message 86. Before that, every
                     // interaction shows message 87.
                     Messages.instance.show( GameState.stringTable[ 86 ] );
              }
              else
              {
                     Messages.instance.show( GameState.stringTable[ 87 ] );
              }
       }



       //---------------------------------------------------------------------------
       //  Ignore key-presses..
       //---------------------------------------------------------------------------

       public final boolean handleKey( int  key )
       {
              return false;
       }
}
