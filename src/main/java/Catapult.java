/*
 * Mountable catapult that seats the player, can be turned either way, and on firing plays a
 * five-frame animation that throws the player. frame is -1 while idle; the fire key sets it to 0,
 * and each update advances it by one. The throw happens on frame 2, and after frame 4 the catapult
 * returns to idle. The throw itself sets a diagonal push, with decay values held in statics that
 * each constructor restores.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Catapult extends Entity {

    static int launchDecayX = 94;
    static int launchDecayY  = 95;

    int facing;
    boolean launched;

    static Image[] frames = new Image[5];
    int frame;

    /**
     * These kicks are computed once, at class initialisation, from the walk step at that time.
     */
    static int kickX = PlayerWallace.walkStep * 4;
    static int kickY = PlayerWallace.walkStep * 6;

    Catapult(int posX, int posY, int layer) {
        super(posX, posY, layer);
        GadgetSelector gadgetSelector = GadgetSelector.instance;
        launchDecayX = 94;
        launchDecayY = 95;
        if (gadgetSelector.buildFacing >= 0) {
            facing = 1;
        } else {
            facing = -1;
        }
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] == null) {
                frames[i] = GameUtil.loadImageOrBlank("/gadget_catapult_" + i + ".png");
            }
        }
        this.width = frames[0].getWidth();
        this.height = frames[0].getHeight();
    }

    public void releaseImages() {
        for (int i = 0; i < frames.length; i++) {
            frames[i] = null;
        }
    }

    public void render(Graphics g) {
        // While idle (frame -1), image 0 is drawn.
        int frameIndex = Math.max(frame, 0);
        GadgetManager.drawImageAt(g, frames[frameIndex], posX, posY, facing);
        if (!launched) {
            return;
        }
        GadgetSelector.instance.drawHighlight(g, posX, posY, width, height);
    }

    public void reset() {
        frame = -1;
    }

    public void update() {
        if (frame < 0) {
            return;
        }
        // Trace: fire sets frame to 0, the next update makes it 1, and the one after makes it 2
        // and throws. Frames 3 and 4 follow, then 5 resets to -1.
        frame++;
        if (frame == 2) {
            launch();
        }
        if (frame >= 5) {
            frame = -1;
        }
    }

    public boolean isBlocking() {
        return GadgetManager.isOnSameRow(posX, posY, width);
    }

    public void onInteract() {
        launched = true;
        PlayerWallace player = PlayerWallace.instance;
        player.mount = this;
        if (facing >= 0) {
            player.facing = 1;
        } else {
            player.facing = -1;
        }
        player.setAnimation(PlayerWallace.idleSequence, player.sitFrames);
        snapPlayer();
    }

    private void snapPlayer() {
        PlayerWallace player = PlayerWallace.instance;
        // The player sits a third of their width toward the facing side and a seventh of their
        // height above the base. For example, posX 100, facing 1 and player width 30 give x 110.
        player.posX = posX + facing * player.width / 3;
        player.posY = posY - player.height / 7;
    }

    public boolean handleKey(int keyCode) {
        switch (keyCode) {
        case 1:
            facing = -1;
            PlayerWallace.instance.facing = -1;
            snapPlayer();
            return true;
        case 2:
            facing = 1;
            PlayerWallace.instance.facing = 1;
            snapPlayer();
            return true;
        case 5:
            frame = 0;
            return true;
        }
        // Unlisted keys are still consumed while mounted.
        return true;
    }

    private void launch() {
        PlayerWallace player = PlayerWallace.instance;
        player.flying = true;
        player.moveDir = 0;
        player.vertSpeed = 0;
        // The push goes forward by kickX and upward by kickY. Vertical speed and walking are
        // zeroed first, so only the push moves the player.
        player.pushX = facing * kickX;
        player.pushY = -kickY;
        player.pushDecayX = launchDecayX;
        player.pushDecayY = launchDecayY;
        // Clearing the mount frees the player from the catapult's key handling, and clearing
        // launched removes the highlight.
        player.mount = null;
        launched = false;
    }
}
