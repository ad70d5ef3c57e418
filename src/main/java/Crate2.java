/*
 * A crate entity that the player breaks by bouncing into it. Breaking it hides the crate, ends the
 * player's bounce, spawns a particle burst, and switches off the path flags listed for that crate
 * on the current level. The first crate built loads the shared box image, and that image sets the
 * size of every crate. Each crate's index comes from construction order, and unlockTable rows are
 * matched against that index.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Crate2 extends Entity {

	boolean opened;
	int index;
	Crate2(int x, int y, int layer) {
		super(x, y, layer);
		if (boxImage == null) {
			boxImage = GameUtil.loadImage("/obj_boxes.png");
		}
		// nothing in this class resets instanceCount, so each crate's index matches unlockTable
		// only if the count starts at zero for the level.
		index = instanceCount++;

		width = boxImage.getWidth();
		height = boxImage.getHeight();
	}

	public final void reset() {
		opened = false;
	}

	public final void releaseImages() {
		boxImage = null;
	}

	public final boolean isBlocking() {
		if (opened) {
			return false;
		}

		return false;
	}

	public final void onInteract() { }

	public final boolean handleKey(int i) {
		return false;
	}

	public final void render(Graphics graphics) {
		if (opened) {
			return;
		}
		// Anchor 33 is HCENTER|BOTTOM, so posY is the crate's bottom edge.
		graphics.drawImage(boxImage, posX - Landscape.instance.cameraX, posY -
			Landscape.instance.cameraY, 33);
		if (Landscape.instance.showDebug) {
			graphics.setColor(0xffffff);
			graphics.drawString("" + (index + 0), posX -
				Landscape.instance.cameraX, posY - Landscape.instance.cameraY, 20);
		}
	}

	public final void update() {
		if (opened) {
			return;
		}
		if (PlayerWallace.instance.bouncing) {
			// The reach width adds half the player's width, so touching the crate's side counts as
			// a hit.
			if (GadgetManager.isWithinReach(posX, posY, width + PlayerWallace.instance.width / 2,
				height)) {
				open();
				PlayerWallace.instance.endBounce();
			}
		}
	}

	final void open() {
		if (opened) {
			return;
		}
		opened = true;
		ParticleSystem.instance.spawnBurst(posX, posY, height, 1);
		clearUnlocks();
	}

	// level, crate index, path flag cleared when that crate opens
	int unlockTable[][] = {
	{ 2, 0, 20 },
	{ 2, 0, 21 },
	{ 2, 1, 22 },
	{ 2, 1, 23 },
	{ 6, 1, 29 },
	{ 6, 1, 30 },
	{ 9, 0, 2 },
	{ 9, 0, 3 },
	{ 9, 0, 22 },
	{ 9, 1, 4 },
	{ 9, 1, 5 },
	{ 9, 1, 23 },
	{ 9, 2, 6 },
	{ 9, 2, 7 },
	{ 9, 2, 24 },

	};
	/**
	 * Clears every matching row, not just the first one. For example, opening crate 1 on level 9
	 * sets pathEnabled[4], [5] and [23] to false.
	 */
	private void clearUnlocks() {
		for (int i = 0; i < unlockTable.length; i++) {
			if (unlockTable[i][0] == LevelLoader.currentLevel &&
				unlockTable[i][1] == index) {
				Landscape.instance.pathEnabled[unlockTable[i][2]] = false;
			}
		}
	}

	static int instanceCount;
	static Image boxImage;

}
