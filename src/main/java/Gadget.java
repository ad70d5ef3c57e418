/*
 * A boot gadget that kicks the player into a bounce. Interacting mounts the player beside it; keys
 * 1 and 2 turn it and move the player to that side, and key 5 starts the kick. state runs from 0
 * (idle) to 1, where frame counts up to 4 and the kick fires, then to 2, where frame counts back
 * to 0. Rendering draws the boot frame around baseY, mirrored through GameUtil.drawImageRegion
 * when facing left, then the base, then a highlight while active.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Gadget extends Entity {

    int direction;
    int state;
    int baseY;
    int frame;
    boolean active;
    static Gadget current;
    static Image baseImage;
    static Image[] bootFrames = new Image[5];

    Gadget(int x, int y, int layer) {
        super(x, y, layer);
        loadImages();
        // baseY sits 26/32 of the height above posY; a height of 32 puts it 26 pixels up.
        // loadImages must run first so height is set.
        baseY = y - (height * 26) / 32;
        direction = GameUtil.sign(GadgetSelector.instance.buildFacing);
    }

    private void loadImages() {
        if (baseImage == null) baseImage = GameUtil.loadImageOrBlank("/gadget_boot_base.png");
        for (int i = 0; i < 5; i++)
            if (bootFrames[i] == null) bootFrames[i] = GameUtil.loadImageOrBlank("/gadget_boot_" + i + ".png");
        // The footprint is a third wider than the base image: width 24 gives 32.
        width = (baseImage.getWidth() * 4) / 3;
        height = baseImage.getHeight();
    }

    public final void reset() {
        current = null;
        frame = 0;
        state = 0;
        active = false;
    }

    public final void releaseImages() {
        baseImage = null;
        for (int i = 0; i < 5; i++) bootFrames[i] = null;
    }

    public final void render(Graphics g) {
        int drawX = posX - Landscape.instance.cameraX;
        int drawY = baseY - Landscape.instance.cameraY;
        // Each frame is pinned at a different corner of (drawX, drawY) using Graphics anchors: 40
        // is BOTTOM|RIGHT, 10 RIGHT|VCENTER, 24 TOP|RIGHT, 17 TOP|HCENTER and 20 TOP|LEFT.
        if (direction >= 0) {
            switch (frame) {
                default:
                    break;
                case 0:
                    g.drawImage(bootFrames[0], drawX, drawY, 40);
                    break;
                case 1:
                    g.drawImage(bootFrames[1], drawX, drawY, 10);
                    break;
                case 2:
                    g.drawImage(bootFrames[2], drawX, drawY, 24);
                    break;
                case 3:
                    g.drawImage(bootFrames[3], drawX, drawY, 17);
                    break;
                case 4:
                    g.drawImage(bootFrames[4], drawX, drawY, 20);
                    break;
            }
        } else {
            switch (frame) {
                default:
                    break;
                case 0:
                    GameUtil.drawImageRegion(g, bootFrames[0], drawX, drawY, 36);
                    break;
                case 1:
                    GameUtil.drawImageRegion(g, bootFrames[1], drawX, drawY, 6);
                    break;
                case 2:
                    GameUtil.drawImageRegion(g, bootFrames[2], drawX, drawY, 20);
                    break;
                case 3:
                    GameUtil.drawImageRegion(g, bootFrames[3], drawX, drawY, 17);
                    break;
                case 4:
                    GameUtil.drawImageRegion(g, bootFrames[4], drawX, drawY, 24);
                    break;
            }
        }
        GadgetManager.drawImageAt(g, baseImage, posX, posY, direction);
        if (!active) return;
        // The highlight spans twice the gadget's width.
        GadgetSelector.instance.drawHighlight(g, posX, posY, width * 2, height);
    }

    public final void update() {
        switch (state) {
            case 0:
                return;
            case 1:
                // Frame goes 1, 2, 3, 4, and the kick fires on the same update that frame reaches
                // 4. State 2 then counts 3, 2, 1, 0 and returns to idle.
                frame++;
                if (frame == 4) {
                    state = 2;
                    finishKick();
                }
                break;
            case 2:
                frame--;
                if (frame == 0 ) state = 0;
                break;
        }
    }

    private void startKick() {
        state = 1;
        PlayerWallace.instance.mount = this;
        PlayerWallace.instance.facing = direction;
    }

    private void finishKick() {
        PlayerWallace.instance.mount = null;
        PlayerWallace.instance.startBounce();
        active = false;
        // current is recorded only when a Penguin exists, and reset clears it.
        if (Penguin.instance != null ) current = this;
    }

    public final boolean isBlocking() { return GadgetManager.isOnSameRow(posX, posY, width); }

    public final void onInteract() {
        // Ignored while a kick is animating, so the player cannot remount mid-kick.
        if (state != 0 ) return;
        active = true;
        direction = PlayerWallace.instance.facing;
        PlayerWallace.instance.mount = this;
        applyPosition();
    }

    public final boolean handleKey(int k) {
        switch (k) {
            case 1:
                direction = -1;
                applyPosition();
                return true;
            case 2:
                direction = 1;
                applyPosition();
                return true;
            case 5:
                startKick();
                return true;
        }
        // Every key is reported as handled, so other handlers see no input while this gadget has
        // it.
        return true;
    }

    private void applyPosition() {
        // The player stands half its width to the facing side: gadget at 100, player width 20 and
        // direction -1 give 90.
        PlayerWallace.instance.posX = posX + direction * (PlayerWallace.instance.width / 2);
        PlayerWallace.instance.facing = direction;
    }
}
