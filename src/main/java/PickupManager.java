/*
 * Owns the level's pickups: load builds one BobbingItem per spawn row, update resets all of them,
 * and collectInRect and drawInRect update or draw only those inside a given rectangle. The static
 * images are loaded by loadImages from the names table and cleared by unload. load must run before
 * the other instance methods, because pickups is null until then and again after unload.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class PickupManager {

    static PickupManager instance;
    static Image[] images = new Image[4];
    static final String[] names = {"pickup_parts", "pickup_cheese", "pickup_life", "schematic"};
    Entity[] pickups;

    PickupManager() {
        instance = this;
    }

    static void loadImages() {
        for (int i = 0; i < names.length; i++) {
            images[i] = GameUtil.loadImageOrBlank("/" + names[i] + ".png");
        }
    }

    /** Create pickups from spawn data */
    final void load(short[][] data) {
        GameUtil.logMessage("Pickups:load");
        // Slots are indexed like the spawn rows; skipped rows leave null entries, which every loop
        // checks for.
        pickups = new Entity[data.length];
        GadgetSelector.instance.bonus = 0;
        for (int i = 0; i < data.length; i++) {
            short[] entry = data[i];
            // Column 2 stores the type plus one, so 0 marks an empty row; e.g. {120, 40, 2} makes
            // a type-1 (cheese) pickup at (120, 40).
            int typeId = entry[2] - 1;
            short worldX = entry[0];
            short worldY = entry[1];
            if (typeId == -1) {
                continue;
            }
            if (typeId == 1) {
                // maxCheese is only increased here, never zeroed, so it adds to whatever value it
                // already held.
                Hud.instance.maxCheese++;
            }
            if (typeId == 0) {
                // bonus, zeroed above, counts the type-0 pickups in this level.
                GadgetSelector.instance.bonus++;
            }
            pickups[i] = new BobbingItem(worldX, worldY, typeId);
        }
    }

    /** Reset all pickups */
    public final void update() {
        // Despite the method's name, this calls reset() on every pickup.
        for (int i = 0; i < pickups.length; i++) {
            if (pickups[i] != null) pickups[i].reset();
        }
    }

    /** Update pickups inside rect */
    public final void collectInRect(int left, int right, int top, int bottom) {
        for (int i = 0; i < pickups.length; i++) {
            // Bounds are inclusive, and the test uses only the pickup's position, not its size.
            if (pickups[i] != null && pickups[i].posX >= left && pickups[i].posX <= right) {
                if (pickups[i].posY >= top && pickups[i].posY <= bottom) {
                    pickups[i].update();
                }
            }
        }
    }

    /** Draw pickups inside rect */
    public final void drawInRect(Graphics g, int left, int right, int top, int bottom) {
        for (int i = 0; i < pickups.length; i++) {
            if (pickups[i] != null && pickups[i].posX >= left && pickups[i].posX <= right) {
                if (pickups[i].posY >= top && pickups[i].posY <= bottom) {
                    pickups[i].render(g);
                }
            }
        }
    }

    /** Release pickups and images */
    public final void unload() {
        for (int i = 0; i < pickups.length; i++) {
            if (pickups[i] != null) pickups[i].releaseImages();
            // Slots are cleared whether or not they held a pickup.
            pickups[i] = null;
        }
        pickups = null;
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
    }
}
