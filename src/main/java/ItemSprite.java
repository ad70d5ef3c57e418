/*
 * A static, non-interactive sprite that draws the item image chosen by its layer from
 * ObjectManager.itemImages, anchored bottom-centre and offset by the camera.
 */
import javax.microedition.lcdui.Graphics;

public final class ItemSprite extends Entity {

    public final void reset() {
        // The size is two tiles square. It is set here, so it takes effect once reset runs.
        width = Landscape.tileSize * 2;
        height = Landscape.tileSize * 2;
    }

    public final void releaseImages() {

    }

    ItemSprite( int posX, int posY, int layer2 ) {
        super( posX, posY, layer2 );
    }

    public final void render( Graphics j ) {
        // Layers outside the array, or slots with no image, draw nothing instead of failing.
        if ( layer < 0 || layer >= ObjectManager.itemImages.length ) {
            return;
        }

        if ( ObjectManager.itemImages[layer] == null ) {
            return;
        }

        j.drawImage( ObjectManager.itemImages[layer], posX - Landscape.instance.cameraX, posY - Landscape.instance.cameraY, Graphics.BOTTOM | Graphics.HCENTER );
    }

    public final void update() {

    }


    public final boolean isBlocking() {
        return false;
    }


    public final void onInteract() {
        return; // ItemSprite is not interactive.
    }


    public final boolean handleKey( int i ) {
        return false;
    }
}
