/*
 * Models a kettle the player can press once by using the HUD item in icon slot 1. Interaction
 * consumes that icon, sets pressed, and from then on a tick is drawn over the kettle; the message
 * shown depends on whether it is pressed. The image is static, loaded on first construction and
 * kept, since releaseImages does nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Kettle extends Entity {

    boolean pressed;
    static Image image;

    Kettle(int posX, int posY, int typeId) {
        super(posX, posY, typeId);
        if (image == null) {
            image = GameUtil.loadImageOrBlank("/obj_kettle.png");
        }
        this.width = image.getWidth();
        this.height = image.getHeight();
    }

    public final void reset() {
        // Clearing pressed removes the tick; the consumed HUD icon is not given back here.
        this.pressed = false;
    }

    public final void releaseImages() {
    }

    public final void render(Graphics g) {
        // Anchor 33 is HCENTER|BOTTOM, so posX, posY is the kettle's bottom centre.
        g.drawImage(image, this.posX - Landscape.instance.cameraX, this.posY - Landscape.instance.cameraY, 33);
        if (!this.pressed) {
            return;
        }
        // The tick image belongs to ChairPickup and is drawn with the same anchor and position as
        // the kettle.
        g.drawImage(ChairPickup.tickImage, this.posX - Landscape.instance.cameraX, this.posY - Landscape.instance.cameraY, 33);
    }

    public final void update() {
    }

    public final boolean isBlocking() {
        return GadgetManager.isWithinReach(this.posX, this.posY, this.width, this.height);
    }

    public final void onInteract() {
        if (!this.pressed && Hud.instance.iconVisible[1]) {
            this.pressed = true;
            Hud.instance.hideIcon(1);
        }
        // Checked after the possible press, so the interaction that presses the kettle already
        // shows message 90.
        if (this.pressed) {
            Messages.instance.show(GameState.stringTable[90]);
        } else {
            Messages.instance.show(GameState.stringTable[91]);
        }
    }

    public final boolean handleKey(int key) {
        return false;
    }

}
