/*
 * Trapdoor whose open flag drives a four-frame animation, where frame 0 is fully open and frame 3
 * fully closed. reset numbers trapdoors in reset order (each constructor zeroes the shared
 * counter), closes the trapdoor instantly and looks up TIMED_TABLE for the current level. Timed
 * trapdoors open and close on a clock taken from tickCount and mirror their state into a landscape
 * path line. setOpen copies a state to nearby trapdoors on the same row.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Trapdoor extends Entity {

    static Image[] frames = new Image[4];

    boolean open;

    boolean pendingSync;
    static int trapdoorCount;
    int frame;

    int id;

    /**
     * Each row is {level, id, path line index}.
     */
    static final int[][] TIMED_TABLE = {
        { 7, 0, 74 },
        { 7, 1, 73 },
        { 7, 2, 72 },
        { 7, 3, 71 },
        { 13, 0, 29 },
        { 13, 1, 28 },
        { 13, 2, 27 },
        { 13, 3, 26 },
        { 13, 5, 35 },
        { 13, 6, 36 },
        { 13, 7, 37 },
        { 13, 8, 38 },
    };

    boolean timed;
    int lineIndex;

    Trapdoor(int posX, int posY, int layer) {
        super(posX, posY, layer);
        trapdoorCount = 0;
        for (int i = 0; i < 4; i++) {
            if (frames[i] == null) {
                frames[i] = GameUtil.loadImage("/obj_trapdoor_" + i + ".png");
            }
        }
        this.width = frames[0].getWidth();
        this.height = frames[0].getHeight();
    }

    public void releaseImages() {
    }

    public void reset() {
        id = trapdoorCount++;
        setOpen(false, true);
        // The first render after reset snaps the frame to match the open state.
        pendingSync = true;
        findTimedLine();
    }

    private void findTimedLine() {
        // The first match wins; timed is never cleared here, so it stays set once found.
        for (int i = 0; i < TIMED_TABLE.length; i++) {
            if (TIMED_TABLE[i][0] == LevelLoader.currentLevel
                    && TIMED_TABLE[i][1] == id) {
                timed = true;
                lineIndex = TIMED_TABLE[i][2];
                return;
            }
        }
    }

    private void syncOpen() {
        if (!pendingSync) {
            return;
        }
        frame = open ? 0 : 3;
        pendingSync = false;
    }

    public void render(Graphics g) {
        syncOpen();
        Image img = frames[frame];
        int x = posX - Landscape.instance.cameraX;
        int y = posY - Landscape.instance.cameraY;
        int flags = Graphics.HCENTER | Graphics.BOTTOM;
        g.drawImage(img, x, y, flags);
        if (Landscape.instance.showDebug) {
            g.setColor(0xFFFFFF);
            String idStr = "" + (id + 0);
            g.drawString(idStr, posX - Landscape.instance.cameraX,
                    posY - Landscape.instance.cameraY,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    public void update() {
        if (timed) {
            // timed trapdoors open and close on a four-step cycle
            int cycle = GameWorld.instance.tickCount / GameState.tick + id;
            // For example, tick 10, tickCount 25 and id 1 give cycle 3 and phase 3, which is open.
            // Phases 2 and 3 are open, so a trapdoor is open for half of each cycle, and
            // consecutive ids are offset by one step.
            int phase = cycle % 4;
            open = (phase > 1);
            // The linked path line is enabled exactly while the trapdoor is open.
            Landscape.instance.pathEnabled[lineIndex] = open;
        }
        if (open) {
            // The frame moves one step per update toward 0 while open and toward 3 while closed.
            if (frame > 0) {
                frame--;
            }
            return;
        }
        if (frame < 3) {
            frame++;
        }
    }

    public boolean isBlocking() {
        return false;
    }

    public void onInteract() {
    }

    void setOpen(boolean isOpen, boolean instant) {
        open = isOpen;
        if (instant) {
            frame = open ? 0 : 3;
        }
        ObjectManager objects = ObjectManager.instance;
        Entity[] list = objects.objects;
        int i = 0;
        for (; i < list.length; i++) {
            Entity other = list[i];
            // Only layer-15 objects on the same row, within three widths and at a different posX,
            // are changed. The cast relies on layer 15 holding trapdoors.
            if (other.layer != 15) {
                continue;
            }
            if (other.posY != posY) {
                continue;
            }
            // Matching posX excludes this trapdoor itself. Neighbours get only the flag and
            // animate in their own updates.
            if (other.posX == posX) {
                continue;
            }
            if (Math.abs(other.posX - posX) > width * 3) {
                continue;
            }
            ((Trapdoor) other).open = open;
        }
    }

    public boolean handleKey(int keyCode) {
        return false;
    }
}
