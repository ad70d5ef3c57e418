/*
 * Draws a horizontal conveyor belt from a left cap, a run of middle tiles and a right cap. All
 * belts share the three tile images through static fields, which are loaded once and cleared by
 * releaseImages. When reset, each belt takes a sequence number from a shared counter, and that
 * number fixes its direction through a fixed table. It draws only on level 10, and then only on
 * odd frame ticks. It has no per-frame logic, blocks nothing and ignores keys and interaction.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BeltAnimation extends Entity {

    int segments;
    boolean animating;
    static Image leftImage;
    static Image middleImage;
    static Image rightImage;
    int startX;
    /**
     * Shared by all belts; each reset() takes the next value, so the numbers follow the order in
     * which belts are reset.
     */
    static int instanceCount = 0;
    int beltIndex;
    /** Belt direction: 1, -1 or 0 */
    int direction;

    BeltAnimation(int posX, int posY, int typeId, int tiles) {
        super(posX, posY, typeId);
        // Writes the static counter through the instance; since every construction zeroes it,
        // reset() calls made after the belts are built number them from 0.
        this.instanceCount = 0;
        // The two end caps take one tile each, so a 5-tile belt has 3 middle segments; below 2
        // tiles the loop draws no middle pieces.
        this.segments = tiles - 2;
        loadImages();
        this.width = Landscape.tileSize * tiles;
        this.height = Landscape.tileSize;
        // posX is the belt's centre: for 5 tiles of size 16, width is 80 and startX is posX - 40.
        this.startX = this.posX - this.width / 2;
    }

    /** Lazy-load belt tile images */
    private static void loadImages() {
        if (leftImage == null) {
            leftImage = GameUtil.loadImage("/obj_beltanim_left.png");
        }
        if (middleImage == null) {
            middleImage = GameUtil.loadImage("/obj_beltanim_middle.png");
        }
        if (rightImage == null) {
            rightImage = GameUtil.loadImage("/obj_beltanim_right.png");
        }
    }

    /** Set belt index/direction: 0=-1, 1=+1, 2=+1, 3=-1, 4=-1, 5=+1, else 0 */
    public final void reset() {
        this.beltIndex = instanceCount++;
        switch (this.beltIndex) {
            case 0: this.direction = -1; break;
            case 1: this.direction = 1; break;
            case 2: this.direction = 1; break;
            case 3: this.direction = -1; break;
            case 4: this.direction = -1; break;
            case 5: this.direction = 1; break;
            default: this.direction = 0; break;
        }
        // Only level 10 animates; on other levels render draws nothing but the optional debug
        // label.
        this.animating = (LevelLoader.currentLevel == 10);
    }

    public final void releaseImages() {
        leftImage = null;
        middleImage = null;
        rightImage = null;
    }

    /** Draw belt end caps and segments */
    public final void render(Graphics g) {
        if (Landscape.instance.showDebug) {
            // 16777215 is 0xFFFFFF, white.
            g.setColor(16777215);
            g.drawString("" + (0 + this.beltIndex), this.posX - Landscape.instance.cameraX, this.posY - Landscape.instance.cameraY, 20);
        }
        if (!this.animating) {
            return;
        }
        // Even frame ticks skip the draw, so the belt shows only every other frame.
        if (GameWorld.instance.frameTick % 2 == 0) {
            return;
        }
        GameUtil.setClipScreen(g);
        int drawX = this.startX - Landscape.instance.cameraX;
        int drawY = this.posY - Landscape.instance.cameraY;
        // Anchor 20 is TOP|LEFT; each piece sits one tile right of the previous, so the right cap
        // lands at startX + (segments + 1) * tileSize, e.g. startX + 64 for a 5-tile belt of
        // 16-pixel tiles.
        g.drawImage(leftImage, drawX, drawY, 20);
        drawX += Landscape.tileSize;
        for (int i = 0; i < this.segments; i++) {
            g.drawImage(middleImage, drawX, drawY, 20);
            drawX += Landscape.tileSize;
        }
        g.drawImage(rightImage, drawX, drawY, 20);
    }

    public final void update() {
    }

    public final boolean isBlocking() {
        return false;
    }

    public final void onInteract() {
    }

    public final boolean handleKey(int key) {
        return false;
    }
}
