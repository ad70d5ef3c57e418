/*
 * An invisible, zero-size trigger that shows a level text once when the player stands on it. Each
 * update tests the trigger point against the player's box. On a hit it disarms itself and passes
 * the text for infoId to Messages. reset, which the constructor also runs, arms it again.
 */
import javax.microedition.lcdui.Graphics;

public final class InfoTrigger extends Entity {

    boolean armed;

    int infoId;


    InfoTrigger( int posX, int posY, int layer, int infoIndex ) {
        super( posX, posY, layer );
        infoId = infoIndex;
        width = 0;
        height = 0;

        // Arms the trigger so it can fire from its first update.
        reset();
    }


    public final void reset() {
        armed = true;
    }


    public final void releaseImages() {

    }


    public final void render( Graphics j ) {

    }


    public final void update() {

        if ( armed ) {

            // First check for player position.

            if ( posY < PlayerWallace.instance.posY - PlayerWallace.instance.height ) {

                // Trigger is above the player.
                return;
            }

            // Together with the check above, the trigger's y must lie between the player's top
            // (posY minus height) and posY.
            if ( posY > PlayerWallace.instance.posY ) {

                // Trigger is below the player.
                return;
            }

            // The player is treated as centred on posX. With posX 100 and width 16 the trigger
            // fires for x from 92 to 108.
            int dx = Math.abs( posX - PlayerWallace.instance.posX );

            if ( dx > PlayerWallace.instance.width / 2 ) {
                // Trigger is too far to the left or right.
                return;
            }

            // We have to show the info!

            armed = false;

            String str = LevelLoader.getLevelString( infoId );

            // armed was already cleared, so a missing text ends the trigger until reset and is not
            // looked up again.
            if ( str == null ) {
                new StringBuffer().append( "Missing info text " ).append( infoId ).toString();
                return;
            }

            Messages.instance.show( str );
        }
    }


    public final boolean isBlocking() {
        return false;
    }


    public final void onInteract() {
    }


    public final boolean handleKey( int i ) {
        return false;
    }

}
