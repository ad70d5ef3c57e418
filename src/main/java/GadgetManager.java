/*
 * Keeps up to 32 placed gadgets in a slot array, and pairs each slot with the checkpoint object
 * the gadget was placed on. spawnGadget builds a gadget at the checkpoint nearest the selector,
 * marks that checkpoint inactive and records the gadget as the latest of its type. removeGadget
 * reverses this: it refunds the gadget, runs type-specific cleanup, frees the slot and reactivates
 * the checkpoint. update, paint and updateTimers walk the slots each frame and skip empty ones.
 * Static helpers test the player's position against a box and find belt surfaces under an entity.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GadgetManager {
    /**
     * A null entry marks a free slot; index i lines up with gadgetSlots[i].
     */
    Entity[] gadgets = new Entity[32];
    /**
     * clear does not reset this array, so old entries stay until spawnGadget overwrites them.
     */
    Checkpoint[] gadgetSlots = new Checkpoint[32];
    /**
     * Indexed by gadget type (0 to 11). Each spawn overwrites the entry, so it holds only the most
     * recent gadget of each type.
     */
    Entity[] gadgetsByType = new Entity[12];
    /**
     * Set by the constructor, so it refers to the last manager built.
     */
    static GadgetManager instance;

    GadgetManager() {
        instance = this;
    }

    /**
     * Only drops references; it neither releases images nor reactivates checkpoints.
     */
    final void clear() {
        for (int i = 0; i < 32; i++) {
            this.gadgets[i] = null;
        }
        for (int j = 0; j < this.gadgetsByType.length; j++) {
            this.gadgetsByType[j] = null;
        }
    }

    final void update() {
        for (int i = 0; i < 32; i++) {
            if (this.gadgets[i] != null) {
                this.gadgets[i].update();
            }
        }
    }

    final void paint(Graphics g) {
        for (int i = 0; i < 32; i++) {
            if (this.gadgets[i] != null) {
                this.gadgets[i].render(g);
            }
        }
    }

    /**
     * Frees images only for gadgets recorded per type, and leaves the slot array untouched.
     */
    final void releaseGadgets() {
        for (int i = 0; i < this.gadgetsByType.length; i++) {
            if (this.gadgetsByType[i] != null) {
                this.gadgetsByType[i].releaseImages();
                this.gadgetsByType[i] = null;
            }
        }
    }

    /**
     * A slot is claimed before the switch, so a full table blocks every type, including 1. Type 1
     * builds nothing: it muffles an alarm and returns, leaving the slot free and the checkpoint
     * active. Unknown types return without any change.
     */
    final void spawnGadget(int gadgetType) {
        Checkpoint current;
        // Searches for a type 0 object within four tiles of the selector; with a tileSize of 16
        // that is 64 units.
        if ((current = (Checkpoint)ObjectManager.instance.findNearest(GadgetSelector.instance.baseX, GadgetSelector.instance.posY, 0, Landscape.tileSize * 4)) == null) {
            return;
        }
        int worldX = current.posX;
        int worldY = current.posY;

        int slot;
        if ((slot = this.findFreeSlot()) < 0) {
            return;
        }

        switch (gadgetType) {
            case 2:
                this.gadgets[slot] = new GeneratorGadget(worldX, worldY, gadgetType);
                break;
            case 3:
                this.gadgets[slot] = new Catapult(worldX, worldY, gadgetType);
                break;
            case 5:
                this.gadgets[slot] = new Trampoline(worldX, worldY, gadgetType);
                // The shown flag makes this tip appear only the first time.
                if (!Messages.shownFlags[9]) {
                    Messages.shownFlags[9] = true;
                    Messages.instance.show(GameState.stringTable[70]);
                }
                break;
            case 7:
                this.gadgets[slot] = new Fan(worldX, worldY, gadgetType);
                break;
            case 8:
                this.gadgets[slot] = new SpringGadget(worldX, worldY, gadgetType);
                break;
            case 9:
                this.gadgets[slot] = new BoxingGlove(worldX, worldY, gadgetType);
                if (!Messages.shownFlags[8]) {
                    Messages.shownFlags[8] = true;
                    Messages.instance.show(GameState.stringTable[144]);
                }
                break;
            case 10:
                this.gadgets[slot] = new Teleporter(worldX, worldY, gadgetType);
                break;
            case 1:
                GadgetManager.muffleAlarm(worldX, worldY);
                return;
            case 11:
                this.gadgets[slot] = new Gadget(worldX, worldY, gadgetType);
                break;
            default:
                return;
        }

        ParticleSystem.spawnSmokeTrail(this.gadgets[slot].posX, this.gadgets[slot].posY, this.gadgets[slot].height, 4);

        // The type is stored in layer; removeGadget, onGadgetRemoved and updateTimers all dispatch
        // on it, so it must be set before reset.
        this.gadgets[slot].layer = gadgetType;
        this.gadgets[slot].reset();

        // The checkpoint stays inactive until removeGadget reactivates it through the same slot
        // index.
        this.gadgetSlots[slot] = current;
        current.active = false;
        this.gadgetsByType[gadgetType] = this.gadgets[slot];
    }

    private int findFreeSlot() {
        for (int i = 0; i < 32; i++) {
            if (this.gadgets[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Acts on the first slot whose gadget reports isBlocking and stops there; with execute false
     * it only reports whether one exists.
     */
    final boolean activateReady(boolean execute) {
        for (int i = 0; i < this.gadgets.length; i++) {
            if (this.gadgets[i] != null && this.gadgets[i].isBlocking()) {
                if (execute) {
                    this.gadgets[i].onInteract();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The refund runs before the search, so it happens even when obj is not in the table. Type 0
     * is logged but still processed.
     */
    final void removeGadget(Entity obj) {
        GadgetSelector.instance.refundGadget(obj.layer);

        if (obj.layer == 0) {
            GameUtil.logMessage("EEK! Gadget has type NONE!");
        }

        for (int i = 0; i < this.gadgets.length; i++) {
            if (this.gadgets[i] == obj) {
                GadgetManager.onGadgetRemoved(this.gadgets[i]);

                ParticleSystem.spawnSmokeTrail(this.gadgets[i].posX, this.gadgets[i].posY, this.gadgets[i].height, 4);

                // Dismounts the player so no reference to the removed gadget remains.
                if (PlayerWallace.instance.mount == this.gadgets[i]) {
                    PlayerWallace.instance.mount = null;
                }
                this.gadgets[i] = null;
                // Reactivates the checkpoint recorded in this slot by spawnGadget.
                this.gadgetSlots[i].active = true;
                return;
            }
        }
    }

    /**
     * A teleporter clears its partner's back-link, a generator powers its target off, and a type
     * 11 gadget clears Gadget.current if it is the current one.
     */
    private static void onGadgetRemoved(Entity obj) {
        switch (obj.layer) {
            case 10:
                Teleporter tp = (Teleporter)obj;
                if (tp != null && tp.linkedTeleporter != null) {
                    tp.linkedTeleporter.linkedTeleporter = null;
                }
                break;
            case 2:
                GeneratorGadget gen = (GeneratorGadget)obj;
                gen.useGenerator(false);
                break;
            case 11:
                if (obj == Gadget.current) {
                    Gadget.current = null;
                }
                break;
        }
    }

    /**
     * The player's x must be within half the width of targetX, and the player's span [posY -
     * height, posY] must overlap [targetY - height, targetY]. For example, with targetX 100 and
     * width 20, x must fall between 90 and 110.
     */
    static boolean isWithinReach(int targetX, int targetY, int width, int height) {
        if (Math.abs(targetX - PlayerWallace.instance.posX) > width / 2) {
            return false;
        }
        if (PlayerWallace.instance.posY < targetY - height) {
            return false;
        }
        if (PlayerWallace.instance.posY - PlayerWallace.instance.height > targetY) {
            return false;
        }
        return true;
    }

    /**
     * Needs the player's feet within 1 unit of groundY and x within half the width. For example,
     * groundX 50 and groundWidth 30 accept x from 35 to 65.
     */
    static boolean isOnSameRow(int groundX, int groundY, int groundWidth) {
        if (Math.abs(PlayerWallace.instance.posY - groundY) > 1) {
            return false;
        }
        if (Math.abs(groundX - PlayerWallace.instance.posX) > groundWidth / 2) {
            return false;
        }
        return true;
    }

    /**
     * Works in order of priority: stop pogo, stop balloon, then remove the first blocking gadget.
     * With execute false it only answers whether something would happen.
     */
    final boolean activateNearby(boolean execute) {
        if (PlayerWallace.instance.pogoing) {
            if (execute) {
                PlayerWallace.instance.stopPogo();
            }
            return true;
        }
        if (PlayerWallace.instance.ballooning) {
            if (execute) {
                PlayerWallace.instance.stopBalloon();
            }
            return true;
        }
        for (int i = 0; i < 32; i++) {
            if (this.gadgets[i] != null && this.gadgets[i].isBlocking()) {
                if (execute) {
                    this.removeGadget(this.gadgets[i]);
                }
                return true;
            }
        }
        return false;
    }

    private static void muffleAlarm(int x, int y) {
        Alarm nearest;
        // Looks up the nearest type 10 object, cast to Alarm, using -1 as the range argument.
        if ((nearest = (Alarm)ObjectManager.instance.findNearest(x, y, 10, -1)) == null) {
            return;
        }

        nearest.triggered = false;
        Messages.instance.show(GameState.stringTable[78]);
        Door.instance.tryOpen();
        ObjectManager.instance.resetPieceFlags();
    }

    /**
     * The casts rely on spawnGadget pairing type 5 with Trampoline and type 8 with SpringGadget.
     */
    final void updateTimers() {
        for (int i = 0; i < 32; i++) {
            if (this.gadgets[i] != null) {
                switch (this.gadgets[i].layer) {
                    case 5:
                        ((Trampoline)this.gadgets[i]).bounce();
                        break;
                    case 8:
                        ((SpringGadget)this.gadgets[i]).launchPlayer();
                        break;
                }
            }
        }
    }

    /**
     * Converts world coordinates to screen coordinates by subtracting the camera. Anchor 33 is
     * HCENTER | BOTTOM, so x,y is the image's bottom centre. A direction of zero or less draws
     * through GameUtil.drawImageRegion.
     */
    static void drawImageAt(Graphics g, Image img, int x, int y, int direction) {
        GameUtil.setClipScreen(g);

        int screenX = x - Landscape.instance.cameraX;
        int screenY = y - Landscape.instance.cameraY;

        if (direction > 0) {
            g.drawImage(img, screenX, screenY, 33);
        } else {
            GameUtil.drawImageRegion(g, img, screenX, screenY, 33);
        }
    }

    public static void drawLine(Graphics g, int color, int x1, int y1, int x2, int y2) {
        GameUtil.setClipScreen(g);

        int screenX1 = x1 - Landscape.instance.cameraX;
        int screenY1 = y1 - Landscape.instance.cameraY;
        int screenX2 = x2 - Landscape.instance.cameraX;
        int screenY2 = y2 - Landscape.instance.cameraY;

        g.setColor(color);
        g.drawLine(screenX1, screenY1, screenX2, screenY2);
    }

    /**
     * The half-tile downward shift stays in place even when no surface is found. When one is
     * found, x moves by the belt's direction and y snaps to the belt's posY.
     */
    final void moveGadget(Entity obj, boolean checkBelowSurface) {
        if (checkBelowSurface) {
            obj.posY += Landscape.tileSize / 2;
        }

        BeltAnimation surface;
        if ((surface = GadgetManager.findSurfaceBelow(obj, false)) == null) {
            return;
        }

        obj.posX += surface.direction;
        obj.posY = surface.posY;
    }

    /**
     * Scans objects from the last index down and returns the first layer 34 or 35 object whose
     * horizontal extent contains obj.posX. The vertical test requires obj.posY >= belt top and
     * obj.posY - checkY <= belt top + height. For example, a belt at y 100 with height 8 and an
     * obj height of 10 matches posY from 100 to 118.
     */
    static BeltAnimation findSurfaceBelow(Entity obj, boolean checkBelowSurface) {
        int checkY = obj.height;

        if (checkBelowSurface) {
            checkY = Landscape.tileSize;
        }

        for (int i = ObjectManager.instance.objects.length - 1; i >= 0; i--) {
            if (ObjectManager.instance.objects[i].layer == 35 || ObjectManager.instance.objects[i].layer == 34) {
                BeltAnimation surface = (BeltAnimation)ObjectManager.instance.objects[i];

                if (obj.posX >= surface.posX - surface.width / 2 &&
                    obj.posX <= surface.posX + surface.width / 2 &&
                    obj.posY >= surface.posY &&
                    obj.posY - checkY <= surface.posY + surface.height) {
                    return surface;
                }
            }
        }

        return null;
    }
}
