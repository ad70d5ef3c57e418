/*
 * Fan gadget that blows a ballooning player sideways. Each update, if the player is ballooning and
 * vertically overlaps the fan, it zeroes the player's push decay. If the player is also in front
 * of the fan and within twelve tiles, it adds half a walk step of push away from the fan. While
 * mounted, the player can only turn the fan, and fire dismounts.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Fan extends Entity {

    int direction;

    boolean active;

    static Image fanFrame0;
    static Image fanFrame1;

    Fan(int posX, int posY, int layer) {
        super(posX, posY, layer);
        if (GadgetSelector.instance.buildFacing >= 0) {
            direction = 1;
        } else {
            direction = -1;
        }
        if (fanFrame0 == null) {
            fanFrame0 = GameUtil.loadImageOrBlank("/gadget_fan_0.png");
        }
        if (fanFrame1 == null) {
            fanFrame1 = GameUtil.loadImageOrBlank("/gadget_fan_1.png");
        }
        width = fanFrame1.getWidth();
        height = fanFrame1.getHeight();
    }

    public void releaseImages() {
        fanFrame0 = null;
        fanFrame1 = null;
    }

    public void render(Graphics g) {
        // The two images alternate on every game tick.
        Image img = GameWorld.instance.tickCount % 2 == 0 ? fanFrame0 : fanFrame1;
        GadgetManager.drawImageAt(g, img, posX, posY, direction);
        if (!active) {
            return;
        }
        // The highlight is one and a half times the fan's width.
        GadgetSelector.instance.drawHighlight(g, posX, posY, width * 3 / 2,
                height);
    }

    public void reset() {
    }

    public void update() {
        int range = Landscape.tileSize * 12;
        PlayerWallace player = PlayerWallace.instance;
        if (!player.ballooning) {
            return;
        }
        if (player.posY < posY - height) {
            return;
        }
        if (player.posY - player.height > posY) {
            return;
        }
        // Decay is cleared as soon as the player overlaps vertically, even if they are behind the
        // fan or out of range.
        player.pushDecayX = 0;
        player.pushDecayY = 0;
        // A left-facing fan needs the player beyond its left edge. For example, with tileSize 16,
        // the range is 192 pixels.
        if (direction <= 0) {
            if (player.posX >= posX - width / 2) {
                return;
            }
            if (Math.abs(posX - player.posX) > range) {
                return;
            }
            // Push accumulates on each update, so it keeps growing while the player stays in the
            // airflow.
            player.pushX -= PlayerWallace.walkStep / 2;
        }
        if (direction > 0) {
            if (player.posX <= posX + width / 2) {
                return;
            }
            if (Math.abs(posX - player.posX) > range) {
                return;
            }
            player.pushX += PlayerWallace.walkStep / 2;
        }
    }

    public boolean isBlocking() {
        return GadgetManager.isOnSameRow(posX, posY, width);
    }

    public void onInteract() {
        active = true;
        PlayerWallace.instance.mount = this;
    }

    public boolean handleKey(int keyCode) {
        switch (keyCode) {
        case 1:
            direction = -1;
            PlayerWallace.instance.facing = direction;
            return true;
        case 2:
            direction = 1;
            PlayerWallace.instance.facing = direction;
            return true;
        case 5:
            active = false;
            PlayerWallace.instance.mount = null;
            return true;
        }
        // Unlisted keys are consumed while mounted.
        return true;
    }
}
