/*
 * An enemy that drops six falling objects and is beaten by repeated hits. Its state and timer
 * fields drive a per-frame switch in updateState. It waits dropDelay frames, takes the camera,
 * rises one tile, sinks back, releases the camera, shakes the screen, and spreads six random
 * objects above the level. Any object that reaches the player knocks them back. Each onHit call
 * costs one hit and starts a recoverTime blink. Once hits falls below zero, the enemy is flung off
 * screen. After that it opens the door, shows a message, and finishes the level. The drop arrays
 * persist between cycles, and idle drops are parked at twice the level height.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Dropper extends Entity {

	/**
	 * With tick at 15, as GameView sets it, dropDelay is 300 frames and recoverTime is 30 frames.
	 */
	static final int spawnDelay = GameState.tick * 2;
	static final int dropDelay = GameState.tick * 20;
	static final int recoverTime = GameState.tick * 2;

	// images
	static Image bodyImage;
	static Image headImage;
	static Image headHappyImage;
	static Image headSadImage;
	static Image porridgeImage;
	// drops
	static final String dropImagePaths[] = { "/obj_anvil.png",
		"/obj_flowerpot.png", "/obj_weight.png" };
	static Image dropImages[] = new Image[3];

	Dropper(int x, int y, int layer) {
		super(x, y, layer);
		loadImages();
		instance = this;
	}

	private void loadImages() {
		if (bodyImage == null) {
			bodyImage = GameUtil
					.loadImageOrBlank("/preston_body0.png");
		}
		if (headImage == null) {
			headImage = GameUtil
					.loadImageOrBlank("/preston_head0.png");
		}
		if (headHappyImage == null) {
			headHappyImage = GameUtil
					.loadImageOrBlank("/preston_head1.png");
		}
		if (headSadImage == null) {
			headSadImage = GameUtil
					.loadImageOrBlank("/preston_head2.png");
		}
		if (porridgeImage == null) {
			porridgeImage = GameUtil
					.loadImageOrBlank("/preston_porridged.png");
		}
		width = bodyImage.getWidth();
		// The head is drawn on top of the body, so the height covers both.
		height = bodyImage.getHeight() + headImage.getHeight();
		for (int i = 0; i < 3; i++) {
			if (dropImages[i] == null) {
				dropImages[i] = GameUtil
						.loadImageOrBlank(dropImagePaths[i]);
			}
		}

		for (int i = 0; i < 6; i++) {
			// Parks every drop well below the level, so moveDrops skips it and nothing falls until
			// randomizeDrops runs.
			dropY[i] = Landscape.instance.levelPixelHeight * 2;
		}
	}

	private void randomizeDrops() {
		for (int i = 0; i < 6; i++) {
			// Divides the level width into seven parts to get six evenly spaced columns. For
			// example, a width of 700 gives x = 100, 200, …, 600.
			dropX[i] = (Landscape.instance.levelPixelWidth * (i + 1)) /
					(5 + 1 + 1);
			// Each drop starts above the top edge, up to twelve tiles higher, so the drops land at
			// staggered times.
			dropY[i] = -GameUtil
					.randomInt((3 * Landscape.instance.tileSize) * 4);
			dropType[i] = GameUtil.randomInt(3);
		}
	}

	public final void reset() {
		// The fall starts when hits goes below zero, so hits 4 means five hits are needed: 4, 3,
		// 2, 1, 0, then -1.
		hits = 4;
		hitFlash = 0;
		vx = 0;
		vy = 0;
		// The first attack waits the full dropDelay.
		timer = dropDelay;
	}
	private void moveDrops() {
		int fallStep,i;

		fallStep = Landscape.instance.tileSize / 4;
		for (i = 0; i < 6; i = i + 1) {
			int dropH;

			dropH = dropImages[dropType[i]].getHeight();
			// Drops are drawn bottom-anchored, so dropY - dropH is the top edge. A drop keeps
			// falling until its top passes the level bottom.
			if (dropY[i] - dropH <= Landscape.instance.levelPixelHeight) {
				dropY[i] = dropY[i] + fallStep;
				if (GadgetManager.isWithinReach(dropX[i], dropY[i],
					dropImages[dropType[i]].getWidth(), dropH)) {
					// Passes the signed horizontal offset from the drop to the player.
					PlayerWallace.instance.knockBack(PlayerWallace.instance.posX -
							dropX[i]);
				}
			}
		}
	}

	public final void update() {
		if (Landscape.instance.introActive) {
			return;
		}
		moveDrops();
		updateState();
	}

	private void updateState() {
		// The state < 5 check stops startFall from restarting once the fall is under way.
		if (hits < 0 && state < 5) {
			startFall();
		}
		switch (state) {
		case 0:
			if (timer > 0) {
				timer--;
				if (timer == 0) {
					state = 1;
					Landscape.instance.focusActor = this;
					Landscape.instance.cameraLocked = true;
				}
			}
			return;
		case 1:
			// Holds here until Landscape.stillFrames exceeds one tick's worth of frames, then
			// starts the rise.
			if (Landscape.instance.stillFrames > GameState.tick) {
				state = 2;
				timer = 4;
			}
			return;
		case 2:
			if (timer > 0) {
				// Four quarter-tile steps make one tile up, and state 3 undoes them, so the net
				// movement is zero.
				posY -= Landscape.instance.tileSize / 4;
				timer--;
				return;
			} else {
				timer = 4;
				state = 3;
				return;
			}
		case 3:
			if (timer > 0) {
				posY += Landscape.instance.tileSize / 4;
				timer--;
				return;
			} else {
				timer = dropDelay;
				state = 0;
				Landscape.instance.focusActor = PlayerWallace.instance;
				Landscape.instance.cameraLocked = false;
				Landscape.instance.shakeTimer = 10;
				randomizeDrops();
				return;
			}
		case 4:
			return;
		case 5:
			fallAway();
			return;
		case 6:
			GameWorld.instance.finishLevel();
			// fall through

		default:
			return;
		}
	}

	private void fallAway() {
		posX += vx;
		posY += vy;
		// Gravity adds an eighth of a tile per frame, and the fall speed is capped at one tile per
		// frame.
		vy += Landscape.instance.tileSize / 8;
		if (vy > Landscape.instance.tileSize)
			vy = Landscape.instance.tileSize;
		// Waits until the sprite is ten of its own heights below the level before switching to
		// state 6.
		if (posY - (height * 10) > Landscape.instance.levelPixelHeight) {
			Door.instance.tryOpen();
			Messages.instance
					.show(GameState.stringTable[183]);
			state = 6;
		}
	}

	private void startFall() {
		state = 5;
		Landscape.instance.focusActor = this;
		Landscape.instance.cameraLocked = true;
		Landscape.instance.frozen = false;
		Landscape.instance.focusActor = this;
		Landscape.instance.cameraLocked = true;
		Landscape.instance.shakeTimer = 10;
		// The enemy launches up and to the left, then fallAway's gravity pulls it down.
		vx = -(Landscape.instance.tileSize / 8);
		vy = -Landscape.instance.tileSize;
		GameState.requestedSound = 12;
		for (int i = 0; i < 6; i++) {
			dropY[i] = Landscape.instance.levelPixelHeight * 2;
		}
	}

	private void drawDrops(Graphics graphics) {
		GameUtil.setClipScreen(graphics);
		for (int i = 0; i < 6; i++) {
			graphics.drawImage(dropImages[dropType[i]], dropX[i] -
					Landscape.instance.cameraX, dropY[i] - Landscape.instance.cameraY,
					33);
		}
	}

	public final void render(Graphics graphics) {
		drawPreston(graphics);
		drawDrops(graphics);
	}

	private void drawPreston(Graphics graphics) {
		int j;

		// hitFlash counts down once per render call, not per update. frozen is cleared once half
		// the recovery time has passed.
		if (hitFlash > 0 && hits >= 0) {
			hitFlash--;
			if (hitFlash < recoverTime / 2) {

				Landscape.instance.frozen = false;
			}
			// The sprite is hidden on alternate two-frame pairs. For example, hitFlash 29 gives
			// 14, which is even, so it is hidden; 27 gives 13, which is odd, so it is drawn.
			if ((hitFlash / 2) % 2 == 0) {
				return;
			}
		}
		GameUtil.setClipScreen(graphics);
		j = posY;
		if (hitFlash <= 0 && hits >= 0) {
			Image image;
			int headY;

			graphics.drawImage(bodyImage, posX - Landscape.instance.cameraX, j -
					Landscape.instance.cameraY, 33);
			// head
			headY = j - bodyImage.getHeight();
			// While idle, about one frame in twenty shows the happy head. Any other state shows
			// the sad head.
			if (state == 0) {
				if (GameUtil.randomInt(20) == 0) {
					image = headHappyImage;
				} else {
					image = headImage;
				}
			} else {
				image = headSadImage;
			}
			graphics.drawImage(image, posX - Landscape.instance.cameraX,
					headY - Landscape.instance.cameraY, 33);
		} else {
			// porridge
			graphics.drawImage(porridgeImage, posX - Landscape.instance.cameraX,
					j - Landscape.instance.cameraY, 33);
		}
	}

	public final void releaseImages() {
		bodyImage = null;
		headImage = null;
		headHappyImage = null;
		headSadImage = null;
		porridgeImage = null;
		for (int i = 0; i < 3; i++) {
			dropImages[i] = null;
		}
	}

	public final boolean handleKey(int i) {
		return false;
	}

	final void onHit() {
		// Hits that land during the blink are ignored.
		if (hitFlash > 0) {
			return;
		}

		hitFlash = recoverTime;
		hits--;
		if (hits < 0) {
			startFall();
		} else {
			GameState.requestedSound = 14;
		}
	}

	public final void onInteract() { }

	public final boolean isBlocking() {
		return false;
	}

	// drop entity field
	int dropX[] = new int[6];
	int dropY[] = new int[6];

	int dropType[] = new int[6];

	int state;
	// hp etc
	int timer;
	int hitFlash;
	int hits;

	int vx;
	int vy;

	static Dropper instance;
}
