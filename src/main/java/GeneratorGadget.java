/*
 * A gadget that, when placed, powers the nearest object of type 5 or 30 within range, and powers
 * it off again when removed. It draws a single image whose size sets the gadget's box. It blocks
 * only while the player stands on its row.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GeneratorGadget
extends Entity {
    /**
     * Object types that useGenerator searches for.
     */
    static final int[] targetTypes = new int[] {5, 30};
    Image image;

    GeneratorGadget(int posX, int posY, int gadgetId) {
        super(posX, posY, gadgetId);
        if (this.image == null) {
            this.image = GameUtil.loadImageOrBlank("/gadget_generator.png");
        }

        // The collision box takes its size from the loaded image.
        this.width = this.image.getWidth();
        this.height = this.image.getHeight();
    }

    public final void update() {
    }

    public final void render(Graphics g) {
        g.drawImage(this.image, this.posX - Landscape.instance.cameraX, this.posY - Landscape.instance.cameraY, 33);
    }

    public final boolean handleKey(int key) {
        return false;
    }

    public final void reset() {
        this.useGenerator(true);
    }

    public final void releaseImages() {
        this.image = null;
    }

    /**
     * The range is 4 tiles on level 1 and 10 tiles otherwise; with a tileSize of 16 that is 64 or
     * 160. Messages appear only when powering on.
     */
    final void useGenerator(boolean powerOn) {
        int range;
        int rangeMultiplier;
        if (LevelLoader.currentLevel == 1) {
            rangeMultiplier = Landscape.tileSize;
            range = 4;
        } else {
            rangeMultiplier = Landscape.tileSize;
            range = 10;
        }

        Entity found;
        if ((found = ObjectManager.instance.findNearestOfTypes(this.posX, this.posY, targetTypes, rangeMultiplier * range)) == null) {
            return;
        }

        if (found instanceof DoorGadget) {
            if (powerOn) {
                Messages.instance.show(GameState.stringTable[225]);
            }
            ((DoorGadget) found).washing = powerOn;
        }

        if (found instanceof DoorLock) {
            if (powerOn) {
                Messages.instance.show(GameState.stringTable[226]);
            }
            // armed and ready are static, so every DoorLock shares them. Powering off also turns
            // off the type 13 switch nearest the origin.
            DoorLock.armed = powerOn;
            if (!DoorLock.armed) {
                DoorLock.ready = false;
                Switch2 s = (Switch2)ObjectManager.instance.findNearest(0, 0, 13, -1);
                if (s != null) {
                    s.on = false;
                }
            }
        }
    }

    /**
     * Delegates to GadgetManager.isOnSameRow using the generator's base position and width.
     */
    public final boolean isBlocking() {
        return GadgetManager.isOnSameRow(this.posX, this.posY, this.width);
    }

    public final void onInteract() {
    }
}
