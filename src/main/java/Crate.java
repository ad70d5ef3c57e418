/*
 * Crates are carried by belts and never block the player. Each update scans every object on layer
 * 25 and pushes the crate right by pushStep for each animating belt whose horizontal span overlaps
 * its own. While a belt moves the crate, the camera follows it. Once it stops, focus goes back to
 * the player.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Crate extends Entity {

    static Image crateImage;
    /**
     * Recomputed in reset as a sixth of a tile with integer division, so a tile size of 24 would
     * give 4 pixels per belt per update.
     */
    static int pushStep = Landscape.tileSize / 6;

    Crate(int x, int y, int layer) {
        super(x, y, layer);
        if (crateImage == null) crateImage = GameUtil.loadImage("/obj_crate.png");
        width = crateImage.getWidth();
        height = crateImage.getHeight();
    }

    public final void reset() { pushStep = Landscape.tileSize / 6; }

    public final void releaseImages() { crateImage = null; }

    public final void render(Graphics g) { GadgetManager.drawImageAt(g, crateImage, posX, posY, 1); }

    public final void update() {
        int oldX = posX;
        for (int i = 0; i < ObjectManager.instance.objects.length; i++) {
            // The cast assumes every layer-25 object is a BeltAnimation; any other class on that
            // layer would throw ClassCastException here.
            if (ObjectManager.instance.objects[i].layer != 25 ) continue;
            BeltAnimation belt = (BeltAnimation) ObjectManager.instance.objects[i];
            if (!belt.animating ) continue;
            // posX is treated as the horizontal centre of both objects, so this is a span overlap
            // test. Two overlapping belts push the crate twice in one update.
            if (posX + width / 2 >= belt.posX - belt.width / 2 && posX - width / 2 <= belt.posX + belt.width / 2)
                posX += pushStep;
        }
        // Camera follows the crate while a belt moves it, then returns to the player
        if (posX == oldX) {
            // Returning early keeps focus from being reassigned every frame.
            if (Landscape.instance.focusActor != this ) return;
            Landscape.instance.focusActor = PlayerWallace.instance;
        } else {
            if (Landscape.instance.focusActor == this ) return;
            // Earlier focus is cleared only when the crate first takes over, not on every moving
            // frame.
            Landscape.instance.clearFocus();
            Landscape.instance.focusActor = this;
        }
    }

    public final boolean isBlocking() { return false; }

    public final void onInteract() {}

    public final boolean handleKey(int k) { return false; }
}
