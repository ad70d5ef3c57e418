/*
 * Provides a trampoline gadget whose bounce method launches the player back upward. A bounce
 * happens when the player crosses downward through a line two thirds of the way up the image,
 * within its width. It reverses and damps the player's vertical speed, re-grounds the player and
 * carries a buffered jump into the bounce. Its only other behaviour is drawing, blocking through
 * GadgetManager.isWithinReach, and releasing its image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Trampoline extends Entity {
    Image image;

    /** Percentage bounce */
    static int bounceScale = 95;

    Trampoline(int posX, int posY, int typeId) {
        super(posX, posY, typeId);
        // Every construction resets the shared scale to 95%.
        bounceScale = 95;

        // image is an instance field, so each trampoline loads its own copy.
        if (image == null) {
            image = GameUtil.loadImageOrBlank("/gadget_trampoline.png");
        }
        this.width = image.getWidth();
        this.height = image.getHeight();
        int yOffset = this.width / 16;
        // Lowers the sprite by 1/16 of its width; a 32-pixel-wide image moves down 2 pixels.
        this.posY += yOffset;
    }

    public final void reset() {
    }

    public final void releaseImages() {
        image = null;
    }

    public final void render(Graphics g) {
        g.drawImage(image, this.posX - Landscape.instance.cameraX, this.posY - Landscape.instance.cameraY, 33);
    }

    public final void update() {
    }

    public final boolean isBlocking() {
        return GadgetManager.isWithinReach(this.posX, this.posY, this.width, this.height);
    }

    public final void onInteract() {
    }

    public final boolean handleKey(int key) {
        return false;
    }

    /** Bounce player upward if feet touch top area */
    final void bounce() {
        PlayerWallace p = PlayerWallace.instance;
        // posY is the bottom of the image, so this line sits two thirds of its height above it.
        int topY = this.posY - (this.height * 2) / 3;
        if (p.posY < topY) {
            return;
        }
        // Requires the player to have been at or above the line last frame, so only a downward
        // crossing bounces.
        if (p.lastY > topY) {
            return;
        }
        if (p.posX < this.posX - this.width / 2) {
            return;
        }
        if (p.posX > this.posX + this.width / 2) {
            return;
        }
        p.posY = topY;
        // Integer arithmetic: a speed of 20 becomes -19, while a speed of 1 becomes 0.
        p.vertSpeed = -(p.vertSpeed * bounceScale) / 100;
        p.resyncPending = true;

        // Captured before markGrounded is called, so it holds the state on arrival.
        boolean wasLanding = p.landPending;
        p.markGrounded();
        if (p.jumpBuffered) {
            p.jumpHeld = true;
            p.jumpBuffered = false;
        }
        if (wasLanding) {
            p.jump();
        }
        // A speed that rounded to zero cannot carry a jump, so the held flag is dropped.
        if (Math.abs(p.vertSpeed) == 0) {
            p.jumpHeld = false;
        }
    }
}
