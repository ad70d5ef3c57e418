/*
 * Each level's exit door takes its images from per-level path tables and publishes itself as the
 * static instance. tryOpen opens it at once when the level is not yet ready. Otherwise it sets
 * waitingToOpen and moves the camera to the door, and the next update opens it and requests sound
 * 4. Interacting with a closed door shows a level message; interacting with an open door finishes
 * the level. On level 9 blocking uses a reach test; on other levels it uses a same-row test.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Door extends Entity {

    static Image openImage;
    static Image closedImage;
    static Door instance;
    boolean waitingToOpen;
    private boolean opened;

    /**
     * Indexed by level: a string-table index for the closed-door message, or -1 to use the default
     * string 146.
     */
    static final int[] messageIndex = {
        133, 135, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
    };

    /**
     * Indexed by level like closedPaths; some levels use the same exit sign image for both states,
     * so opening it changes nothing visible.
     */
    static final String[] openPaths = {
        "/obj_door_white_open.png", "/obj_door_white_open.png",
        "/obj_door_white_open.png", "/obj_door_white_open.png",
        "/obj_door_green_open.png", "/obj_door_green_open.png",
        "/obj_door_green_open.png", "/obj_door_green_open.png",
        "/exit_sign.png", "/obj_door_white_open.png",
        "/obj_door_green_open.png", "/exit_sign.png",
        "/obj_door_green_open.png", "/obj_door_green_open.png",
        "/obj_door_green_open.png"
    };

    static final String[] closedPaths = {
        "/obj_door_white_closed.png", "/obj_door_white_closed.png",
        "/obj_door_white_closed.png", "/obj_door_white_closed.png",
        "/obj_door_green_closed.png", "/obj_door_green_closed.png",
        "/obj_door_green_closed.png", "/obj_door_green_closed.png",
        "/exit_sign.png", "/obj_door_white_closed.png",
        "/obj_door_green_closed.png", "/exit_sign.png",
        "/obj_door_green_closed.png", "/obj_door_green_closed.png",
        "/obj_door_green_closed.png"
    };

    Door(int x, int y, int layer) {
        super(x, y, layer);
        // Images are static, so the first door built picks them for its level and they stay until
        // releaseImages clears them.
        if (openImage == null && LevelLoader.currentLevel < openPaths.length)
            openImage = GameUtil.loadImage(openPaths[LevelLoader.currentLevel]);
        if (closedImage == null && LevelLoader.currentLevel < closedPaths.length)
            closedImage = GameUtil.loadImage(closedPaths[LevelLoader.currentLevel]);
        waitingToOpen = false;
        width = openImage.getWidth();
        height = openImage.getHeight();
        // The latest constructed door becomes the shared instance.
        instance = this;
    }

    public final void reset() {
        opened = false;
        waitingToOpen = false;
    }

    public final void update() {
        // Opening is deferred by one update after tryOpen, giving the camera focus set there one
        // frame before the state and sound change.
        if (waitingToOpen) {
            waitingToOpen = false;
            opened = true;
            GameState.requestedSound = 4;
        }
    }

    public final void releaseImages() {
        openImage = null;
        closedImage = null;
    }

    public final void render(Graphics g) {
        Image img = opened ? openImage : closedImage;
        // Anchor 33 is Graphics.BOTTOM | HCENTER, so posX is the door's centre and posY its
        // bottom, shifted into screen space by the camera.
        g.drawImage(img, posX - Landscape.instance.cameraX, posY - Landscape.instance.cameraY, 33);
    }

    public final boolean isBlocking() {
        if (LevelLoader.currentLevel == 9) return GadgetManager.isWithinReach(posX, posY, width, height);
        return GadgetManager.isOnSameRow(posX, posY, width);
    }

    public final void onInteract() {
        if (!opened) {
            if (messageIndex[LevelLoader.currentLevel] >= 0)
                Messages.instance.show(GameState.stringTable[messageIndex[LevelLoader.currentLevel]]);
            else
                Messages.instance.show(GameState.stringTable[146]);
            return;
        }
        // Finishing the level is reached only once opened is true.
        GameWorld.instance.finishLevel();
    }

    public final boolean handleKey(int k) { return false; }

    final void tryOpen() {
        if (opened) return;
        // Before the level is ready, the door opens silently, with no camera move or sound.
        if (!Landscape.instance.levelReady) {
            opened = true;
            return;
        }
        waitingToOpen = true;
        Landscape.instance.focusOn(this);
    }

    final boolean isOpen() { return opened; }
}
