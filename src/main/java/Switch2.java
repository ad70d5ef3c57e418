/*
 * Wall switches toggle and drive a linked object. reset gives each switch a sequential id and
 * links it, by per-level table or else to the nearest object of linkTypes. It then takes the
 * level's initial state, mirrors it into a path's enabled flag and applies it to the link.
 * activateLinked sets a Trapdoor's open state, starts a BeltAnimation, or arms a DoorLock, which
 * can force the switch state. onInteract toggles the switch and repeats the tile sync and
 * activation, except where belt switches on levels 6 and 7 refuse.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Switch2 extends Entity {

    boolean on;
    static int count;
    static Image switchImage;
    int switchId;
    Entity linked;

    static final int[] linkTypes = {15, 25, 30};

    /**
     * Rows are {level, switch id, initial on flag}.
     */
    static final int[][] switchTable = {
        {3, 0, 1}, {3, 1, 0}, {3, 2, 0},
        {6, 0, 0}, {6, 1, 1}, {7, 4, 1},
        {4, 0, 1}, {4, 1, 1}, {4, 2, 1},
        {4, 3, 1}, {4, 4, 1}, {4, 5, 1},
        {13, 0, 1}
    };

    /**
     * Rows are {level, switch id, path index whose enabled flag follows the switch}.
     */
    static final int[][] tileTable = {
        {3, 0, 86}, {3, 1, 66}, {3, 2, 67},
        {6, 0, 77}, {6, 1, 76}, {7, 5, 75},
        {7, 4, 76}, {4, 0, 15}, {4, 1, 16},
        {4, 2, 17}, {4, 3, 9}, {4, 4, 11},
        {4, 5, 13}, {13, 0, 34}
    };

    /**
     * Rows are {level, switch id, type and index passed to findByType}.
     */
    static final int[][] linkTable = {
        {3, 2, 15, 4}, {7, 0, 25, 0}, {7, 1, 25, 1},
        {7, 2, 25, 2}, {7, 3, 25, 3}, {4, 0, 15, 0},
        {4, 1, 15, 1}, {4, 2, 15, 2}, {4, 3, 15, 3},
        {4, 4, 15, 4}, {4, 5, 15, 5}
    };

    Switch2(int x, int y, int layer) {
        super(x, y, layer);
        // Because count is zeroed per construction and ids are taken in reset, ids run 0, 1, 2 in
        // reset order only when every switch is built before the first reset.
        count = 0;
        if (switchImage == null) switchImage = GameUtil.loadImage("/obj_switch_on.png");
        width = switchImage.getWidth();
        height = switchImage.getHeight();
    }

    public final void reset() {
        switchId = count++;
        on = false;
        linkByTable();
        if (linked == null) linkNearby();
        applyLevelState();
        syncTile();
        activateLinked();
    }

    private void linkByTable() {
        for (int i = 0; i < linkTable.length; i++)
            if (linkTable[i][0] == LevelLoader.currentLevel && linkTable[i][1] == switchId) {
                linked = ObjectManager.instance.findByType(linkTable[i][2], linkTable[i][3]);
                return;
            }
    }

    private void linkNearby() {
        linked = ObjectManager.instance.findNearestOfTypes(posX, posY, linkTypes, 10000);
    }

    private void applyLevelState() {
        for (int i = 0; i < switchTable.length; i++)
            if (switchTable[i][0] == LevelLoader.currentLevel && switchTable[i][1] == switchId) {
                on = switchTable[i][2] != 0;
                return;
            }
    }

    public final void releaseImages() { switchImage = null; }

    public final void render(Graphics g) {
        // Off switches borrow ObjectManager.itemImages[13] instead of a second image of their own.
        Image img = on ? switchImage : ObjectManager.itemImages[13];
        GameUtil.setClipScreen(g);
        g.drawImage(img, posX - Landscape.instance.cameraX, posY - Landscape.instance.cameraY, 33);
        if (Landscape.instance.showDebug) {
            g.setColor(0xffffff);
            g.drawString("" + (0 + switchId), posX - Landscape.instance.cameraX, posY - Landscape.instance.cameraY, 20);
        }
    }

    public final void update() {}

    public final boolean isBlocking() { return GadgetManager.isOnSameRow(posX, posY, width); }

    private void activateLinked() {
        if (linked == null) return;
        // Focus is requested before the effect is applied, so the camera can show the change.
        Landscape.instance.focusDelayed(linked);
        if (linked instanceof Trapdoor)
            ((Trapdoor) linked).setOpen(on, false);
        if (linked instanceof BeltAnimation) {
            if (LevelLoader.currentLevel == 7) Hud.instance.switchAmount++;
            ((BeltAnimation) linked).animating = true;
        }
        if (linked instanceof DoorLock)
            if (DoorLock.armed && DoorLock.ready) {
                on = true;
            } else if (!DoorLock.arm()) {
                on = false;
            }
    }

    private void syncTile() {
        for (int i = 0; i < tileTable.length; i++)
            if (tileTable[i][0] == LevelLoader.currentLevel && tileTable[i][1] == switchId) {
                Landscape.instance.pathEnabled[tileTable[i][2]] = on;
                return;
            }
    }

    public final void onInteract() {
        // On level 6 a belt switch refuses, with string 95, until five rocket parts are held.
        if (LevelLoader.currentLevel == 6 && linked != null && linked.layer == 25 && Hud.instance.rocketParts < 5) {
            Messages.instance.show(GameState.stringTable[95]);
            return;
        }
        // On levels 6 and 7 a belt switch that is already on cannot be turned off.
        if ((LevelLoader.currentLevel == 6 || LevelLoader.currentLevel == 7) && linked != null && linked.layer == 25 && on) return;
        on = !on;
        syncTile();
        activateLinked();
        GameState.requestedSound = 13;
    }

    public final boolean handleKey(int k) { return false; }
}
