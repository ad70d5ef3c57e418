/*
 * A dishwasher gadget drawn bottom-centred at its world position minus the camera offset, with
 * ChairPickup's tick image drawn over it while washing is set. Interacting shows one of two
 * string-table messages, chosen by that flag. reset clears the flag.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DoorGadget extends Entity {

    boolean washing;

    static Image image;

    public final void reset() {
        washing = false;
    }


    public final void releaseImages() {

    }


    DoorGadget( int posX, int posY, int layer ) {
        super( posX, posY, layer );

        // The image is static, so it is loaded once and every later door reuses it and takes its
        // size from it.
        if ( image == null ) {
            image = GameUtil.loadImageOrBlank( "/obj_dishwasher.png" );
        }

        width = image.getWidth();
        height = image.getHeight();
    }


    public final void render( Graphics j ) {
        j.drawImage( image, posX - Landscape.instance.cameraX, posY - Landscape.instance.cameraY, Graphics.BOTTOM | Graphics.HCENTER );

        if ( !washing ) {
            return;
        }

        j.drawImage( ChairPickup.tickImage, posX - Landscape.instance.cameraX, posY - Landscape.instance.cameraY, Graphics.BOTTOM | Graphics.HCENTER );
    }


    public final void update() {

    }


    public final boolean isBlocking() {
        return GadgetManager.isOnSameRow( posX, posY, width );
    }


    public final void onInteract() {
        // Shows string 88 while washing is set and string 89 otherwise.
        Messages.instance.show( washing ? GameState.stringTable[88] : GameState.stringTable[89] );
    }


    public final boolean handleKey( int i ) {
        return false;
    }
}
