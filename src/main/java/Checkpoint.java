/*
 * Checkpoint marker that draws, blocks its row and activates the gadget selector only while
 * active. reset makes it active. While inactive it draws nothing, never blocks and ignores
 * interaction.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Checkpoint extends Entity {

    boolean active;

    static Image image;

    Checkpoint(int posX, int posY, int layer) {
        super(posX, posY, layer);
        if (image == null) {
            // The image is shared from ObjectManager's item images rather than loaded here, which
            // is why releaseImages leaves it alone.
            image = ObjectManager.itemImages[0];
        }
        this.width = image.getWidth();
        this.height = image.getHeight();
    }

    public void releaseImages() {
    }

    public void reset() {
        active = true;
    }

    public void render(Graphics g) {
        if (!active) {
            return;
        }
        Image img = image;
        int x = posX - Landscape.instance.cameraX;
        int y = posY - Landscape.instance.cameraY;
        int flags = Graphics.HCENTER | Graphics.BOTTOM;
        g.drawImage(img, x, y, flags);
    }

    public void update() {
    }

    public boolean isBlocking() {
        if (!active) {
            return false;
        }
        return GadgetManager.isOnSameRow(posX, posY, width);
    }

    public void onInteract() {
        if (!active) {
            return;
        }
        // Interaction is the only path shown that calls the selector's activate.
        GadgetSelector.instance.activate();
    }

    public boolean handleKey(int keyCode) {
        return false;
    }
}
