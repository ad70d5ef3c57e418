/*
 * Shows one of four cheese sprites at a fixed spot until it is interacted with, then hides it and
 * lights a matching HUD icon. All instances share one static image array, which is filled on first
 * construction and cleared by releaseImages. reset makes the cheese appear again.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheesePickup extends Entity {

    boolean eaten;

    int variant;

    static Image[] images = new Image[4];

    static final String[] variantNames = new String[] {
        "cheshire",
        "emmental",
        "edam",
        "stilton",
    };


    CheesePickup( short posX, short posY, int layer ) {
        super( posX, posY, layer );
        // Layers 26 to 29 give variants 0 to 3. For example, layer 28 gives variant 2, which
        // indexes both images and variantNames.
        variant = layer - 26;
        loadImages();
    }


    private void loadImages() {
        for ( int i = 0; i < 4; ++i ) {
            // Only empty slots are loaded, so after releaseImages the next constructed pickup
            // reloads all four.
            if ( images[i] == null ) {
                images[i] = GameUtil.loadImageOrBlank( "/obj_cheese_" + variantNames[i] + ".png" );
            }
        }

        // Every variant takes its size from the first image.
        width = images[0].getWidth();
        height = images[0].getHeight();
    }


    public final void reset() {
        eaten = false;
    }


    public final void update() {

    }


    public final void render( Graphics j ) {

        if ( eaten ) {
            return;
        }

        GadgetManager.drawImageAt( j, images[variant], posX, posY, 1 );
    }


    public final void releaseImages() {

        for ( int i = 0; i < images.length; ++i ) {
            images[i] = null;
        }
    }


    public final boolean handleKey( int i ) {
        return false;
    }


    public final void onInteract() {
        eaten = true;
        // HUD icons 2 to 5 match variants 0 to 3, so variant 1 shows icon 3.
        Hud.instance.showIcon( 2 + variant );
    }


    public final boolean isBlocking() {
        // Once eaten, the pickup no longer blocks, whatever GadgetManager.isWithinReach would
        // report.
        if ( eaten ) {
            return false;
        }
        return GadgetManager.isWithinReach( posX, posY, width, height );
    }

}
