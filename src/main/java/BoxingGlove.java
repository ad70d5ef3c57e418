/*
 * Mountable boxing-glove gadget that the player aims left or right and then fires. onInteract
 * mounts the player, and handleKey turns the glove or fires it. Firing runs a state machine in
 * update: 0 idle, 1 wind-up countdown, 2 extend frame by frame, 3 strike, 4 retract to frame 0. On
 * reaching frame 3 it pushes the player if they are within reach, and triggers switches, crates
 * and penguins that overlap the extended glove. Frame images are static and shared.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoxingGlove extends Entity {

    int state;

    int direction;

    static Image[] frames = new Image[4];

    int frame;
    boolean punching;

    /**
     * This value is fixed once, when the class is initialised, from GameState.tick at that moment.
     */
    static final int WINDUP_FRAMES = GameState.tick / 2;
    int windup;
    int stepTimer;

    BoxingGlove(int posX, int posY, int layer) {
        super(posX, posY, layer);
        GadgetSelector gadgetSelector = GadgetSelector.instance;
        // Facing is copied from the selector's build facing at construction; zero counts as right.
        if (gadgetSelector.buildFacing >= 0) {
            direction = 1;
        } else {
            direction = -1;
        }
        for (int i = 0; i < 4; i++) {
            if (frames[i] == null) {
                frames[i] = GameUtil.
                        loadImageOrBlank("/gadget_boxing_glove_" + i + ".png");
            }
        }
        width = frames[0].getWidth();
        height = frames[0].getHeight();
    }

    public void releaseImages() {
        for (int i = 0; i < frames.length; i++) {
            frames[i] = null;
        }
    }

    public void render(Graphics g) {
        // State 3 moves frame to 4, past the last image. The clamp writes 3 back into the field,
        // so the drawn frame stays on the fully extended image.
        if (frame >= frames.length) {
            frame = frames.length - 1;
        }
        Image f = frames[frame];
        if (direction >= 0) {
            int x = posX - Landscape.instance.cameraX;
            int y = posY - Landscape.instance.cameraY;
            int flags = Graphics.LEFT | Graphics.BOTTOM;
            g.drawImage(f, x, y, flags);
        } else {
            // When facing left, the image is anchored on its right edge at posX, so it reaches
            // leftward.
            GameUtil.drawImageRegion(g, f,
                    posX - Landscape.instance.cameraX,
                    posY - Landscape.instance.cameraY,
                    Graphics.RIGHT | Graphics.BOTTOM);
        }
        if (!punching) {
            return;
        }
        // While mounted, the highlight covers twice the glove's width.
        GadgetSelector.instance.drawHighlight(g, posX, posY, width * 2, height);
    }

    public void reset() {
        state = 0;
        windup = 0;
        stepTimer = 0;
        frame = 0;
    }

    public void update() {
        switch (state) {
        case 0:
            break;
        case 1:
            windup--;
            if (windup <= 0) {
                windup = 0;
                state = 2;
            }
            break;
        case 2:
            // stepTimer is set back to 0 after each advance, so the next decrement goes negative
            // and the frame advances once per update. From frame 0, frame 3 is reached on the
            // third update.
            stepTimer--;
            if (stepTimer < 0) {
                frame++;
                stepTimer = 0;
                if (frame == 3) {
                    startPunch();
                }
            }
            break;
        case 3:
            stepTimer--;
            if (stepTimer < 0) {
                frame++;
                stepTimer = 0;
                state = 4;
            }
            break;
        case 4:
            stepTimer--;
            if (stepTimer < 0) {
                frame--;
                stepTimer = 0;
                // Retraction counts the frame down one per update and returns to idle only when it
                // reaches 0.
                if (frame == 0) {
                    state = 0;
                }
            }
            break;
        }
    }

    /**
     * The push and the hits happen once per punch, at the moment frame 3 is first reached.
     */
    private void startPunch() {
        state = 3;
        checkPlayer();
        hitTargets();
    }

    private void hitTargets() {
        int hitRight;
        int hitLeft;
        // The hit span runs from posX for the width of the extended image, in the facing
        // direction. For example, posX 100 with image width 40 gives 100..140 facing right and
        // 60..100 facing left.
        if (direction > 0) {
            hitLeft = posX;
            hitRight = hitLeft + frames[3].getWidth();
        } else {
            hitRight = posX;
            hitLeft = hitRight - frames[3].getWidth();
        }
        ObjectManager objects = ObjectManager.instance;
        Entity[] array = objects.objects;
        for (int i = 0; i < array.length; i++) {
            Entity obj = array[i];
            if (obj != null) {
                // The layer code selects the target type, and the casts rely on each of these
                // layers holding that class.
                switch (obj.layer) {
                case 13:
                    if (overlaps(hitLeft, hitRight, obj)) {
                        ((Switch2) obj).onInteract();
                    }
                    break;
                case 18:
                    if (overlaps(hitLeft, hitRight, obj)) {
                        ((Crate2) obj).open();
                    }
                    break;
                case 31:
                    if (overlaps(hitLeft, hitRight, obj)) {
                        ((Penguin) obj).onHit(direction);
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Targets are centred horizontally on their posX. Vertically, both boxes extend upward from
     * posY, so the boxes overlap unless one lies wholly above the other.
     */
    private boolean overlaps(int hitLeft, int hitRight, Entity obj) {
        if (obj.posX - obj.width / 2 > hitRight) {
            return false;
        }
        if (obj.posX + obj.width / 2 < hitLeft) {
            return false;
        }
        if (posY < obj.posY - obj.height) {
            return false;
        }
        if (posY - height > obj.posY) {
            return false;
        }
        return true;
    }

    private void checkPlayer() {
        PlayerWallace player = PlayerWallace.instance;
        // The player must overlap the glove vertically before the horizontal test.
        if (player.posY < posY - height) {
            return;
        }
        if (player.posY - player.height > posY) {
            return;
        }
        int puppetLeft = PlayerWallace.instance.posX
                - PlayerWallace.instance.width / 2;
        int puppetRight = PlayerWallace.instance.posX
                + PlayerWallace.instance.width / 2;
        // hitX is the tip of the extended glove. The player is pushed only when the tip lies
        // within the player's horizontal span.
        int hitX;
        if (direction <= 0) {
            hitX = posX - frames[3].getWidth();
        } else {
            hitX = posX + frames[3].getWidth();
        }
        if (hitX < puppetLeft) {
            return;
        }
        if (hitX > puppetRight) {
            return;
        }
        // The push is three walk steps in the punch direction, with a decay value of 90.
        PlayerWallace.instance.pushX = direction * PlayerWallace.walkStep * 3;
        PlayerWallace.instance.pushDecayX = 90;
    }

    public boolean isBlocking() {
        // The blocking zone is centred half a frame ahead of posX and is two frames wide, covering
        // the glove and its reach.
        return GadgetManager.isOnSameRow(
                posX + direction * frames[0].getWidth() / 2, posY,
                frames[0].getWidth() * 2);
    }

    public void onInteract() {
        // The glove cannot be mounted again until a punch has fully retracted.
        if (state != 0) {
            return;
        }
        punching = true;
        PlayerWallace.instance.mount = this;
        placePlayer();
    }

    public boolean handleKey(int keyCode) {
        switch (keyCode) {
        case 1:
            direction = -1;
            placePlayer();
            return true;
        case 2:
            direction = 1;
            placePlayer();
            return true;
        case 5:
            // Firing starts the wind-up and dismounts the player. Every key, handled or not,
            // returns true, so no key passes through while mounted.
            state = 1;
            windup = WINDUP_FRAMES;
            punching = false;
            PlayerWallace.instance.mount = null;
            return true;
        }
        return true;
    }

    private void placePlayer() {
        PlayerWallace.instance.facing = direction;
        // The player stands half the glove's width behind it. For example, posX 100, width 20 and
        // direction 1 put the player at 90.
        PlayerWallace.instance.posX = posX - width / 2 * direction;
    }
}
