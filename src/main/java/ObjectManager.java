/*
 * Builds and drives the level's objects from rows of level data, each holding an x, a y and a
 * one-based type value. loadObjects turns every row into an Entity subclass chosen by that value
 * and stores the zero-based value in the entity's layer field. It then resets every entity. The
 * one exception is the row whose zero-based value is 3, which sets the player start instead of
 * making an entity. Each frame, updateObjects and drawObjects walk the same array. They limit work
 * to the given view bounds, except on levels 4, 10 and 14 and for certain layers. The lookup
 * helpers search that array by layer or by distance, and clear releases the entities and the
 * shared item images.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ObjectManager {
    /**
     * Indexed by zero-based type, that is the row's type value minus one. A null entry means that
     * type has no item image loaded here. It holds 42 entries to match itemImages and the needed
     * array in loadItemImages.
     */
    static final String[] itemImageNames = {
        "item_platform", null, null, null, null, null, null, null, "obj_bread", "obj_teabag",
        "obj_alarm_off", null, null, "obj_switch_off", null, null, null, null, null, null,
        null, null, "obj_rocketparts", null, null, null, null, null, null, null,
        null, null, "obj_crackers", null, null, null, null, null, "obj_porridgebox", null,
        null, null
    };

    /**
     * Shared by all managers; filled by loadItemImages and emptied by clear.
     */
    static Image[] itemImages = new Image[42];

    Entity[] objects;

    /**
     * Set by the constructor, so the most recently created manager is the one reached through this
     * field.
     */
    static ObjectManager instance;

    ObjectManager() {
        instance = this;
    }

    /**
     * Loads an image only for a type that has a name and also appears in
     * Landscape.instance.objectData, so Landscape must already hold the level's data.
     */
    static void loadItemImages() {
        boolean[] needed = new boolean[42];
        for (int i = 0; i < Landscape.instance.objectData.length; i++) {
            // Type values are one-based, so value 1 marks index 0. A value outside 1..42 throws
            // ArrayIndexOutOfBoundsException.
            needed[(Landscape.instance.objectData[i][2] - 1)] = true;
        }

        for (int i = 0; i < 42; i++) {
            if (itemImageNames[i] != null && needed[i]) {
                // For index 8 this builds the resource path /obj_bread.png.
                itemImages[i] = GameUtil.loadImage(new StringBuffer().append("/").append(itemImageNames[i]).append(".png").toString());
            }
        }
    }

    /**
     * Draws an object when its position lies inside the inclusive bounds or its layer is 21. On
     * levels 4, 10 and 14 it draws every object regardless of position. It does nothing while the
     * array is null, that is before loadObjects or after clear.
     */
    public final void drawObjects(Graphics g, int minX, int maxX, int minY, int maxY) {
        if (objects == null) return;
        boolean showAll = LevelLoader.currentLevel == 4 || LevelLoader.currentLevel == 10 || LevelLoader.currentLevel == 14;
        for (int i = 0; i < objects.length; i++) {
            if (showAll || objects[i].layer == 21
                || (objects[i].posX >= minX && objects[i].posX <= maxX
                    && objects[i].posY >= minY && objects[i].posY <= maxY)) {
                if (objects[i] != null) {
                    objects[i].render(g);
                }
            }
        }
    }

    /**
     * Counts the rows that will become entities: every row except those whose type value minus one
     * is 3, which loadObjects uses only for the player start. The result sizes the objects array
     * exactly, so this test and the switch in loadObjects must agree on which types are skipped.
     */
    private static int countSpawnable(short[][] objectData) {
        int count = 0;
        for (int i = 0; i < objectData.length; i++) {
            short type = objectData[i][2];
            if ((type - 1) != 3) {
                count++;
            }
        }
        return count;
    }

    /**
     * Uses the same inclusive bounds test as drawObjects. Layers 4, 15, 17, 23 and 24 are updated
     * wherever they are, and levels 4, 10 and 14 update everything. These always-updated layers
     * differ from the single always-drawn layer 21 in drawObjects.
     */
    public final void updateObjects(int minX, int maxX, int minY, int maxY) {
        if (objects == null) return;
        boolean updateAll = LevelLoader.currentLevel == 4 || LevelLoader.currentLevel == 10 || LevelLoader.currentLevel == 14;
        for (int i = 0; i < objects.length; i++) {
            boolean shouldUpdate = updateAll;
            if (!shouldUpdate) {
                switch (objects[i].layer) {
                    case 4:
                    case 15:
                    case 17:
                    case 23:
                    case 24:
                        shouldUpdate = true;
                        break;
                    default:
                        shouldUpdate = objects[i].posX >= minX && objects[i].posX <= maxX
                            && objects[i].posY >= minY && objects[i].posY <= maxY;
                        break;
                }
            }
            if (shouldUpdate) {
                objects[i].update();
            }
        }
    }

    /**
     * Replaces the object array with new entities built from rows of x, y and one-based type. slot
     * advances only when a row creates an entity, so the player-start row leaves no gap in the
     * array sized by countSpawnable. reset is called on each entity only after all of them have
     * been constructed.
     */
    final void loadObjects(short[][] objectData) {
        objects = new Entity[countSpawnable(objectData)];
        int slot = 0;
        // Gives each InfoTrigger its order among InfoTrigger rows: 0 for the first, 1 for the
        // next.
        int pieceIndex = 0;
        // Set to 0 before any Crate2 for this level is constructed.
        Crate2.instanceCount = 0;

        for (int i = 0; i < objectData.length; i++) {
            short[] data = objectData[i];
            Entity entry;
            // Example: the row {120, 64, 9} gives type 8, which builds a FallingItem at (120, 64).
            int type = data[2] - 1;
            switch (type) {
                case 0:
                    entry = new Checkpoint(data[0], data[1], type);
                    break;
                case 1:
                    entry = new InfoTrigger(data[0], data[1], type, pieceIndex);
                    pieceIndex++;
                    break;
                case 2:
                    entry = new Ticker(data[0], data[1], type, 0);
                    break;
                case 3:
                    // Type 3 marks the player start and takes no object slot
                    Landscape.instance.startX = data[0];
                    Landscape.instance.startY = data[1];
                    PlayerWallace.instance.placeAt(Landscape.instance.startX, Landscape.instance.startY);
                    continue;
                case 4:
                    entry = new Door(data[0], data[1], type);
                    break;
                case 5:
                    entry = new DoorGadget(data[0], data[1], type);
                    break;
                case 6:
                    entry = new Switch(data[0], data[1], type);
                    break;
                case 7:
                    entry = new Kettle(data[0], data[1], type);
                    break;
                case 8:
                case 9:
                case 32:
                case 38:
                case 40:
                    entry = new FallingItem(data[0], data[1], type);
                    break;
                case 10:
                    entry = new Alarm(data[0], data[1], type);
                    break;
                case 11:
                    entry = new ChairPickup(data[0], data[1], type);
                    break;
                case 12:
                    entry = new Ticker(data[0], data[1], type, 1);
                    break;
                case 13:
                    entry = new Switch2(data[0], data[1], type);
                    break;
                // Type 14 and every value without its own case build an ItemSprite. The cases
                // written after default still match first, because case order does not affect
                // matching.
                case 14:
                default:
                    entry = new ItemSprite(data[0], data[1], type);
                    break;
                case 15:
                    entry = new Trapdoor(data[0], data[1], type);
                    break;
                case 16:
                    entry = new Critter(data[0], data[1], type, false);
                    break;
                case 17:
                    entry = new Teleporter(data[0], data[1], type);
                    break;
                case 18:
                    entry = new Crate2(data[0], data[1], type);
                    break;
                case 19:
                    entry = new Sheep(data[0], data[1], type);
                    break;
                case 20:
                    entry = new FlyingEnemy(data[0], data[1], type);
                    break;
                case 21:
                    entry = new SpiderEnemy(data[0], data[1], type);
                    break;
                case 22:
                    entry = new FallingItem(data[0], data[1], type);
                    break;
                case 23:
                    entry = new Crate(data[0], data[1], type);
                    break;
                case 24:
                    entry = new MovingPlatform(data[0], data[1], type);
                    break;
                case 25:
                    // Types 25, 34 and 35 all build a BeltAnimation with 25 passed as its type;
                    // only the last argument differs (12, 5 or 4).
                    entry = new BeltAnimation(data[0], data[1], 25, 12);
                    break;
                case 26:
                case 27:
                case 28:
                case 29:
                    entry = new CheesePickup(data[0], data[1], type);
                    break;
                case 30:
                    entry = new DoorLock(data[0], data[1], type);
                    break;
                case 31:
                    entry = new Penguin(data[0], data[1], type);
                    break;
                case 33:
                    entry = new Ticker(data[0], data[1], type, 2);
                    break;
                case 34:
                    entry = new BeltAnimation(data[0], data[1], 25, 5);
                    break;
                case 35:
                    entry = new BeltAnimation(data[0], data[1], 25, 4);
                    break;
                case 36:
                    entry = new PorridgeCannon(data[0], data[1], type);
                    break;
                case 37:
                    entry = new Dropper(data[0], data[1], type);
                    break;
                case 39:
                    entry = new PiellaBoss(data[0], data[1], type);
                    break;
                case 41:
                    entry = new Critter(data[0], data[1], type, true);
                    break;
            }
            objects[slot] = entry;
            // layer keeps the zero-based type. The update and draw filters and every lookup below
            // compare against it.
            objects[slot].layer = type;
            slot++;
        }

        for (int i = 0; i < objects.length; i++) {
            objects[i].reset();
        }
    }

    /**
     * Returns the first Checkpoint in array order whose isBlocking returns true, or null when none
     * does.
     */
    final Checkpoint findActiveTrigger() {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] instanceof Checkpoint) {
                Checkpoint trigger = (Checkpoint) objects[i];
                if (trigger.isBlocking()) {
                    return trigger;
                }
            }
        }
        return null;
    }

    /**
     * Finds the first object of any class whose isBlocking returns true. With doAction true it
     * also calls that object's onInteract. Passing false therefore only tests whether such an
     * object exists.
     */
    final boolean tryActivate(boolean doAction) {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i].isBlocking()) {
                if (doAction) {
                    objects[i].onInteract();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps the single type in an array and delegates to findNearestOfTypes.
     */
    final Entity findNearest(int x, int y, int type, int maxDist) {
        return findNearestOfTypes(x, y, new int[]{type}, maxDist);
    }

    /**
     * Among objects whose layer is in types, returns the one with the smallest
     * GameUtil.approxHypot distance from (x, y), counting only distances of at most maxDist. On a
     * tie the earlier object wins, because the comparison is strict. Example: with maxDist 50 and
     * objects at distances 60, 30 and 30, it returns the first one at 30. It returns null when no
     * object qualifies.
     */
    final Entity findNearestOfTypes(int x, int y, int[] types, int maxDist) {
        Entity match = null;
        // -1 means no candidate has been accepted yet.
        int bestDist = -1;

        for (int i = 0; i < objects.length; i++) {
            Entity obj = objects[i];
            boolean typeMatches = false;
            for (int k = 0; k < types.length; k++) {
                if (obj.layer == types[k]) {
                    typeMatches = true;
                    break;
                }
            }
            if (!typeMatches) continue;

            // A negative distance accepts the first match regardless of position
            if (maxDist < 0) {
                return obj;
            }

            int dist = GameUtil.approxHypot(
                Math.abs(obj.posX - x), Math.abs(obj.posY - y));
            if (dist <= maxDist) {
                if (bestDist == -1 || dist < bestDist) {
                    match = obj;
                    bestDist = dist;
                }
            }
        }

        return match == null ? null : match;
    }

    /**
     * Sets armed to false on every layer-1 object. loadObjects builds layer 1 only as InfoTrigger,
     * so the cast holds.
     */
    final void resetPieceFlags() {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i].layer == 1) {
                ((InfoTrigger) objects[i]).armed = false;
            }
        }
    }

    /**
     * Calls releaseImages on each entity and drops every reference, including the shared
     * itemImages. loadObjects and loadItemImages must run again before the lookups or the images
     * are used.
     */
    public final void clear() {
        for (int i = 0; i < objects.length; i++) {
            objects[i].releaseImages();
            objects[i] = null;
        }
        objects = null;
        for (int i = 0; i < itemImages.length; i++) {
            itemImages[i] = null;
        }
    }

    /**
     * Returns the index-th object, counting from 0, whose layer equals type, in array order, which
     * follows the row order of the level data. It returns null when fewer exist. Example:
     * findByType(1, 2) returns the third InfoTrigger.
     */
    final Entity findByType(int type, int index) {
        int count = 0;
        for (int i = 0; i < objects.length; i++) {
            if (objects[i].layer == type) {
                if (index == count) {
                    return objects[i];
                }
                count++;
            }
        }
        return null;
    }
}
