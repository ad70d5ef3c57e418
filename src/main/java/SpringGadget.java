/*
 * Bounces the player off a spring: launchPlayer catches a player who crossed the spring's top from
 * above within its width, snaps them onto it, sets an upward speed and starts a three-frame
 * animation that render steps through. Frames are static, shared by every spring and loaded once.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpringGadget extends Entity {

	static int bounceSpeed = PlayerWallace.gravity * 14;
	static Image[] frames = new Image[3];

	int frameIndex;
	int frameTimer;

	SpringGadget(int x, int y, int type) {
		super(x, y, type);
		// Each construction sets the shared speed to 42.
		bounceSpeed = 42;
		for (int i = 0; i < 3; i++) {
			if (frames[i] == null) {
				frames[i] = GameUtil.loadImageOrBlank(new StringBuffer().append("/gadget_spring_").append(i).append(".png").toString());
			}
		}
		width = frames[0].getWidth();
		height = frames[0].getHeight();
		int offset = width / 16;
		posY += offset;
	}

	public final void reset() {
		frameIndex = 0;
	}

	public final void releaseImages() {
		for (int i = 0; i < 3; i++) {
			frames[i] = null;
		}
	}

	public final void render(Graphics g) {
		// Frame 0 is idle; from frame 1 the frame advances every second render call until it wraps
		// back to 0.
		if (frameIndex > 0) {
			frameTimer--;
			if (frameTimer < 0) {
				frameTimer = 1;
				frameIndex++;
				if (frameIndex >= 3) {
					frameIndex = 0;
				}
			}
		}
		// Anchor 33 is HCENTER|BOTTOM, so posX is the horizontal center and posY the bottom edge.
		g.drawImage(frames[frameIndex], posX - Landscape.instance.cameraX, posY - Landscape.instance.cameraY, 33);
	}

	public final void update() { }

	public final boolean isBlocking() {
		return GadgetManager.isWithinReach(posX, posY, width, height);
	}

	public final void onInteract() {
	}

	public final boolean handleKey(int keyCode) {
		return false;
	}

	final void launchPlayer() {
		PlayerWallace player = PlayerWallace.instance;
		// The trigger line sits two thirds of the height up; height 30 gives posY - 20.
		int top = posY - height * 2 / 3;
		if (player.posY < top) return;
		// With lastY at or above top and posY at or below it, the player crossed the line moving
		// down.
		if (player.lastY > top) return;
		if (player.posX < posX - width / 2) return;
		if (player.posX > posX + width / 2) return;
		player.posY = top;
		player.vertSpeed = -bounceSpeed;
		player.markGrounded();
		player.jumpHeld = false;
		frameIndex = 1;
		frameTimer = 1;
	}
}
