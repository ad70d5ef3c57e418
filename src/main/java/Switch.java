/*
 * A toaster gadget drawn bottom-centred relative to the camera, with ChairPickup's tick image
 * drawn over it once overlayShown is set. The first interaction made while HUD icon 0 is visible
 * sets the flag and hides that icon. Every interaction then shows one of two string-table
 * messages. reset clears the flag.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Switch extends Entity {

    boolean overlayShown;

    static Image image;

    Switch( int posX, int posY, int layer ) {
        super( posX, posY, layer );

        if ( image == null ) {
            image = GameUtil.loadImageOrBlank( "/obj_toaster.png" );
        }

        width = image.getWidth();
        height = image.getHeight();
    }

    public final void reset() {
        overlayShown = false;
    }


    public final void releaseImages() {

    }


    public final void render( Graphics j ) {
        j.drawImage( image, posX - Landscape.instance.cameraX, posY - Landscape.instance.cameraY, Graphics.BOTTOM | Graphics.HCENTER );

        if ( !overlayShown ) {
            return;
        }

        j.drawImage( ChairPickup.tickImage, posX - Landscape.instance.cameraX, posY - Landscape.instance.cameraY, Graphics.BOTTOM | Graphics.HCENTER );
    }

    public final void update() {

    }

    public final boolean isBlocking() {
        return GadgetManager.isWithinReach( posX, posY, width, height );
    }


    public final void onInteract() {
        // The flag is set only once, and only while icon 0 is showing. Later interactions leave
        // the HUD alone.
        if ( !overlayShown == true && Hud.instance.iconVisible[0] ) {
            overlayShown = true;
            Hud.instance.hideIcon( 0 );
        }

        // Shows string 96 once the flag is set and string 97 before that.
        Messages.instance.show( overlayShown ? GameState.stringTable[96] : GameState.stringTable[97] );

    }

    public final boolean handleKey( int i ) {
        return false;
    }
}
