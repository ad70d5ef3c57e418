/*
 * Fires a porridge blob from the cannon's top-left corner along a parabola to the Dropper's x
 * position. onInteract consumes HUD icon 6, starts a short flash of the shot image and calls fire,
 * which puts the blob at the origin and sets the landscape's frozen flag. Each update moves the
 * blob a fixed distance left and pans the camera after it, while render lifts it by arcTable. When
 * the blob reaches the target, firing stops and Dropper.instance.onHit is called. reset must run
 * after the Dropper exists so the target and step are set.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PorridgeCannon extends Entity {

    static Image canonImage;
    static Image blobImage;
    static Image shotImage;
    /**
     * Counts down once per update; render shows the shot image on odd values, so a start of 4
     * gives two visible frames, at 3 and 1.
     */
    int flashTimer;
    int shotX;
    int shotY;
    int originX;
    int originY;
    int arcHeight;
    int stepX;
    boolean firing;
    /**
     * Index into arcTable, advanced once per update while firing.
     */
    int step;
    int targetX;
    /** Parabolic arc percentage table */
    static final int[] arcTable = {0, 18, 36, 53, 67, 80, 90, 96, 100, 100, 96, 90, 80, 67, 53, 36, 18, 0};

    PorridgeCannon(int posX, int posY, int typeId) {
        super(posX, posY, typeId);
        this.flashTimer = 0;
        this.step = 0;

        if (canonImage == null) {
            canonImage = GameUtil.loadImageOrBlank("/obj_porridge_canon.png");
        }
        this.width = canonImage.getWidth();
        this.height = canonImage.getHeight();
        // Left edge and top of the cannon, since it is drawn bottom-centred at posX, posY; the
        // shot starts here.
        this.originX = this.posX - this.width / 2;
        this.originY = this.posY - this.height;
        if (blobImage == null) {
            blobImage = GameUtil.loadImageOrBlank("/porridge_blob.png");
        }
        if (shotImage == null) {
            shotImage = GameUtil.loadImageOrBlank("/porridge_shot.png");
        }
    }

    /** Target dropper and compute step */
    public final void reset() {
        this.firing = false;
        this.step = 0;
        this.flashTimer = 0;
        if (Dropper.instance == null) {
            return;
        }
        this.targetX = Dropper.instance.posX;
        // Rounded-up distance over 14 for a target left of the origin, so the shot arrives within
        // 14 updates; e.g. a distance of 200 gives (200 + 13) / 14 = 15 and arrives on update 14.
        // This keeps the drawn step inside the 18-entry arc table.
        this.stepX = (this.originX - this.targetX + 13) / 14;
        // The arc peaks three tiles above the blob's straight path.
        this.arcHeight = Landscape.tileSize * 3;
    }

    public final void releaseImages() {
        canonImage = null;
        blobImage = null;
        shotImage = null;
    }

    /** Draw cannon, flashing shot image, and active blob */
    public final void render(Graphics g) {
        int cannonX = this.posX - Landscape.instance.cameraX;
        int cannonY = this.posY - Landscape.instance.cameraY;
        GameUtil.setClipScreen(g);
        g.drawImage(canonImage, cannonX, cannonY, 33);
        if (this.flashTimer % 2 == 1) {
            int shotImgX = this.originX - Landscape.instance.cameraX;
            int shotImgY = this.originY - Landscape.instance.cameraY;
            // Anchor 10 is VCENTER|RIGHT, so the image ends at the cannon's left edge, centred on
            // its top.
            g.drawImage(shotImage, shotImgX, shotImgY, 10);
        }
        if (this.firing) {
            int blobScreenX = this.shotX - Landscape.instance.cameraX;
            int blobScreenY = this.shotY - Landscape.instance.cameraY;
            // E.g. with 16-pixel tiles, arcHeight is 48, and step 8 (100%) lifts the blob 48
            // pixels.
            int arcOffset = (this.arcHeight * arcTable[this.step]) / 100;
            g.drawImage(blobImage, blobScreenX, blobScreenY - arcOffset, 10);
        }
    }

    /** Decrement flash timer, advance the shot, follow it with the camera */
    public final void update() {
        if (this.flashTimer > 0) {
            this.flashTimer--;
        }
        if (!this.firing) {
            return;
        }
        this.step++;
        this.shotX -= this.stepX;
        // Snaps onto the target so any overshoot from the rounded-up step is never drawn.
        if (this.shotX <= this.targetX) {
            this.shotX = this.targetX;
            this.firing = false;
            Dropper.instance.onHit();
        }
        // Eases the camera toward centring the blob, then clamps it inside the level.
        Landscape.instance.cameraX = Landscape.approach(Landscape.instance.cameraX, this.shotX - GameState.centerX, 1, 3);
        Landscape.instance.cameraY = Landscape.approach(Landscape.instance.cameraY, this.shotY - Landscape.instance.drawHeight / 2, 1, 3);
        Landscape.instance.clampCamera();
    }

    /** Start firing, freeze scene */
    private void fire() {
        this.shotX = this.originX;
        this.shotY = this.originY;
        this.firing = true;
        Landscape.instance.frozen = true;
    }

    public final boolean isBlocking() {
        return GadgetManager.isOnSameRow(this.posX, this.posY, this.width);
    }

    public final void onInteract() {
        // HUD icon 6 must be held, and the shot consumes it.
        if (!Hud.instance.iconVisible[6]) {
            Messages.instance.show(GameState.stringTable[147]);
            return;
        }
        Hud.instance.hideIcon(6);
        // Restarts the arc from its first entry, even if a shot is already in flight.
        this.flashTimer = 4;
        this.step = 0;
        fire();
    }

    public final boolean handleKey(int key) {
        return false;
    }

}
