/*
 * A boss entity walks between two limits, throws three-throw volleys at the player and takes hits
 * until it falls out of the level. Each update eases the camera during a pan, moves the two
 * projectile slots and the shared FallingItem, runs the state machine with its throw cycle, and
 * then animates and moves the body. The last throw of a volley launches the FallingItem instead of
 * a projectile. Once catchPlayer sets grabbing, that item landing within two tiles of the boss
 * counts as a hit in checkCollisions. The static images are shared by all instances: they load
 * only when null and releaseImages clears them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PiellaBoss extends Entity
{
	/**
	 * onHit decrements hitsLeft and starts the defeat only once it drops below zero, so the boss
	 * takes MAX_HITS + 1 hits: with 5, the sixth hit makes it -1.
	 */
	static final int MAX_HITS = 5;

	/**
	 * Set by the constructor, so it refers to the most recently built boss.
	 */
	static PiellaBoss instance;

	// Boss states
	static final int	BOSS_STATE_WAIT			= 0;
	static final int	BOSS_STATE_THROWING		= 1;
	static final int	BOSS_STATE_PATROL_LEFT	= 2;
	static final int	BOSS_STATE_PATROL_RIGHT	= 3;
	static final int	BOSS_STATE_HIT			= 4;
	static final int	BOSS_STATE_DEFEATED		= 5;
	static final int	BOSS_STATE_DEFEATED_FLY	= 6;
	/**
	 * Holds one of the BOSS_STATE_ values; updateState advances it, while onHit and moveBoss set
	 * it from outside the switch.
	 */
	int		state;

	// Images
	static Image[] walkFrames = new Image[4];
	/**
	 * Static and shared; loadImages fills only null entries, so a second boss reuses what is
	 * already loaded.
	 */
	static Image frontImage, pieThrow0Image, pieThrow1Image, rollThrow0Image, rollThrow1Image, hitImage;
	static Image[] rollingPinImages	= new Image[3];
	static Image[] pieImages		= new Image[2];
	int frame, frameTimer;
	/**
	 * minX and maxX clamp the FallingItem in updateGrab to half a pie width inside the level, e.g.
	 * pie width 16 and level width 640 give 8..632.
	 */
	int	pieWidth, minX, maxX;

	// Animation
	int	throwTimer, cooldown, hitsLeft;
	/**
	 * In the walking states velX is a direction of -1, 0 or 1 that moveBoss multiplies by
	 * moveSpeed; after startDefeat it is a pixel velocity added directly.
	 */
	int	velX, velY;

	// Two projectile slots
	int[] projX = new int[2], projY = new int[2];
	int[] projVX = new int[2], projVY = new int[2];

	/**
	 * A projectile is freed after this many updates even if it hits nothing.
	 */
	static final int PROJ_LIFE_TICKS = GameState.tick * 4;
	int[] projLife = new int[2];
	/**
	 * Throws left in the current volley; startThrowSequence sets it to 3 and each throw start
	 * decrements it.
	 */
	int pendingThrows;

	// Walk limits
	int	leftLimit, rightLimit;
	/**
	 * Static, and reset reassigns it from the current tile size.
	 */
	static int moveSpeed = Landscape.tileSize / 6;

	// Throw cadence
	static final int THROW_GAP = GameState.tick * 1;
	/**
	 * Counts updates down between throws of one volley.
	 */
	int throwDelay;
	/**
	 * True while the final throw of a volley is animating; drawBoss then shows the pie poses
	 * instead of the rolling-pin poses.
	 */
	boolean lastThrow;

	static final int PAN_DURATION = GameState.tick * 2;
	/**
	 * Only the first critter release after reset pans the camera.
	 */
	boolean firstRun;
	/**
	 * pauseTimer stalls updateState; startDefeat sets it and onHit clears it.
	 */
	int targetX, targetY, panTimer, pauseTimer;
	static final int HURT_DELAY_TICKS = GameState.tick * 3;
	/**
	 * During this cooldown onHit returns early, updateState does nothing and drawBoss flashes.
	 */
	static final int ATTACK_COOLDOWN_TICKS = GameState.tick * 3;
	/**
	 * Side of the next patrol; it flips after each volley.
	 */
	int direction;

	/**
	 * reset must run before update, because it sets the walk limits, hit count and free projectile
	 * slots that the update methods read.
	 */
	PiellaBoss(int x, int y, int layer)
	{
		super(x, y, layer);
		loadImages();
		instance = this;
	}

	private void loadImages()
	{
		for (int i = 0; i < 4; i++)
			if (walkFrames[i] == null)
				walkFrames[i] = GameUtil.loadImageOrBlank("/piella_walk_" + i + ".png");
		if (frontImage == null)
			frontImage = GameUtil.loadImageOrBlank("/piella_front.png");
		if (pieThrow0Image == null)
			pieThrow0Image = GameUtil.loadImageOrBlank("/piella_throw_pie_0.png");
		if (pieThrow1Image == null)
			pieThrow1Image = GameUtil.loadImageOrBlank("/piella_throw_pie_1.png");
		if (rollThrow0Image == null)
			rollThrow0Image = GameUtil.loadImageOrBlank("/piella_throw_rolling_0.png");
		if (rollThrow1Image == null)
			rollThrow1Image = GameUtil.loadImageOrBlank("/piella_throw_rolling_1.png");
		if (hitImage == null)
			hitImage = GameUtil.loadImageOrBlank("/piella_hit.png");

		// The front pose sets the body size used for the walk limits, the projectile origin and
		// the off-screen test.
		width	= frontImage.getWidth();
		height	= frontImage.getHeight();

		for (int i = 0; i < 3; i++)
		{
			if (rollingPinImages[i] == null)
				rollingPinImages[i] = GameUtil.loadImageOrBlank("/obj_rollingpin" + i + ".png");
		}
		for (int i = 0; i < 2; i++)
		{
			if (pieImages[i] == null)
				pieImages[i] = GameUtil.loadImageOrBlank("/obj_pie" + i + ".png");
		}
		pieWidth = pieImages[0].getWidth();
		pieImages[0].getHeight();
		// Horizontal bounds for the thrown item
		minX	= pieWidth / 2;
		maxX	= Landscape.levelPixelWidth - pieWidth / 2;
	}

	public void reset()
	{
		// Walk limits come from two entries of the second path line, pulled inward by body width
		// plus one tile on each side.
		leftLimit = Landscape.instance.pathLines[1][0] + (width + Landscape.tileSize);
		rightLimit = Landscape.instance.pathLines[1][2] - (width + Landscape.tileSize);
		moveSpeed = Landscape.tileSize / 6;
		lastThrow = false;
		throwTimer = 0;
		firstRun = true;
		direction = 1;
		hitsLeft	= MAX_HITS;
		cooldown = 0;
		resetFrame();
		velY = 0;
		for (int i = 0; i < 2; i++)
			projLife[i] = -1;
		throwDelay = THROW_GAP;
		pendingThrows = 0;
		// Hides a FallingItem left active before the reset.
		if (FallingItem.instance != null)
			FallingItem.instance.active = false;
	}

	/**
	 * A live projectile that comes within reach of the player is freed with a smoke puff, and it
	 * knocks the player back unless the player is bouncing.
	 */
	private void updateProjectiles()
	{
		for (int i = 0; i < 2; i++)
		{
			if (projLife[i] <= 0)
				continue;
			projLife[i]--;
			projX[i] += projVX[i];
			projY[i] += projVY[i];
			if (GadgetManager.isWithinReach(projX[i], projY[i], rollingPinImages[1].getWidth(), rollingPinImages[1].getHeight()))
			{
				if (!PlayerWallace.instance.bouncing)
					PlayerWallace.instance.knockBack(PlayerWallace.instance.posX - projX[i]);
				ParticleSystem.instance.spawnSmoke(projX[i], projY[i], 0);
				projLife[i] = 0;
			}
		}
	}

	public void update()
	{
		// While the pan runs, the landscape is frozen and the camera eases toward the target; on
		// the last tick it unfreezes and a message shows.
		if (panTimer > 0)
		{
			panTimer--;
			if (panTimer == 0)
			{
				Landscape.instance.frozen = false;
				Messages.instance.show(GameState.stringTable[234]);
			}
			else
			{
				Landscape.instance.frozen = true;
				Landscape.instance.cameraX = Landscape.approach(Landscape.instance.cameraX,
						targetX - GameState.centerX, 1, 3);
				Landscape.instance.cameraY = Landscape.approach(Landscape.instance.cameraY,
						targetY - Landscape.instance.drawHeight / 2, 1, 3);
				Landscape.instance.clampCamera();
			}
		}
		updateProjectiles();
		updateGrab();
		updateState();
		advanceFrame();
		moveBoss();
	}

	/**
	 * frameTimer 1 skips every other call, so the walk frame changes every second update and
	 * cycles 0..3.
	 */
	private void advanceFrame()
	{
		if (frameTimer > 0)
		{
			frameTimer--;
			return;
		}

		frameTimer = 1;
		frame++;
		if (frame >= 4)
			frame = 0;
	}

	private void updateThrowCycle()
	{
		if (throwTimer > 0)
		{
			// throwTimer goes 2, 1, 0 only on odd ticks, so each throw pose lasts about two
			// updates; at 0 the throw fires.
			if (GameWorld.instance.tickCount % 2 == 0)
				return;
			throwTimer--;
			if (throwTimer == 0)
				attack(pendingThrows == 0);
			return;
		}

		if (panTimer > 0)
			return;
		if (pendingThrows <= 0)
			return;

		if (throwDelay > 0)
		{
			throwDelay--;
			return;
		}

		pendingThrows--;
		// The final throw is dropped while a grab is still timing or while the player rides a
		// layer-40 mount; pendingThrows is already 0, so the volley ends.
		if (pendingThrows == 0)
		{
			if (grabTimer > 0)
				return;
			if (PlayerWallace.instance.mount != null && PlayerWallace.instance.mount.layer == 40)
				return;
		}

		// Trace of one volley: the first throw starts at once because throwDelay is 0 and
		// pendingThrows becomes 2; after THROW_GAP the second leaves 1; the third leaves 0, so
		// lastThrow is true and attack(true) calls startGrab.
		throwTimer = 2;
		lastThrow = (pendingThrows == 0);
		if (pendingThrows > 0)
			throwDelay = THROW_GAP;
	}

	private void updateState()
	{
		if (cooldown > 0)
		{
			cooldown--;
			return;
		}
		if (pauseTimer > 0)
		{
			pauseTimer--;
			return;
		}

		updateThrowCycle();

		switch (state)
		{
		default:
			break;

		case BOSS_STATE_WAIT:
			// The boss first walks back until its whole body is in view; only when velX is 0 does
			// a volley start.
			stepIntoView();
			if (velX != 0)
				break;
			startThrowSequence();
			state = BOSS_STATE_THROWING;
			break;

		case BOSS_STATE_THROWING:
			if (pendingThrows != 0)
				break;
			// With direction 1 it patrols right and flips to -1, so volleys alternate sides.
			if (direction > 0)
			{
				direction	= -1;
				state		= BOSS_STATE_PATROL_RIGHT;
			}
			else
			{
				direction	= 1;
				state		= BOSS_STATE_PATROL_LEFT;
			}
			break;

		case BOSS_STATE_PATROL_LEFT:
			velX = -1;
			if (posX <= leftLimit)
				state = BOSS_STATE_WAIT;
			break;

		case BOSS_STATE_PATROL_RIGHT:
			velX = 1;
			if (posX >= rightLimit)
				state = BOSS_STATE_WAIT;
			break;

		// Releases one caught critter and runs toward the half of the level away from the player.
		case BOSS_STATE_HIT:
			setDiggersCaught(false);
			if (PlayerWallace.instance.posX >= Landscape.levelPixelWidth / 2)
			{
				state = BOSS_STATE_PATROL_LEFT;
			}
			else
			{
				state = BOSS_STATE_PATROL_RIGHT;
			}
			break;
		case BOSS_STATE_DEFEATED:
			return;
		case BOSS_STATE_DEFEATED_FLY:
			// Called on every update while the boss is in this state.
			GameWorld.instance.finishLevel();
			return;
		}
	}

	/**
	 * Returns the first free slot, or -1 when both are busy, in which case attack drops the throw.
	 */
	private int findFreeProjectile()
	{
		for (int i = 0; i < 2; i++)
		{
			if (projLife[i] <= 0)
				return i;
		}
		return -1;
	}

	private void startThrowSequence()
	{
		throwDelay = 0;
		pendingThrows = 3;
	}

	/**
	 * The projectile aims at the player's middle, raised by one player height during the intro.
	 * Its speed of tileSize/3 is split by dx/dist and dy/dist. With tileSize 24 the speed is 8,
	 * and for dx 30, dy -40 with an approxHypot of 50 the integer division gives vx 4, vy -6.
	 */
	private void attack(boolean grab)
	{
		if (grab)
		{
			startGrab();
			return;
		}
		int slot = findFreeProjectile();
		if (slot < 0)
			return;

		int targetX = PlayerWallace.instance.posX;
		int targetY = PlayerWallace.instance.posY - PlayerWallace.instance.height / 2;
		if (Landscape.instance.introActive)
			targetY -= PlayerWallace.instance.height;

		int proj_x = posX;
		int proj_y = posY - height / 2;

		int dx = targetX - proj_x;
		int dy = targetY - proj_y;

		// The floor of 1 prevents division by zero when the target sits on the origin.
		int dist = Math.max(1, GameUtil.approxHypot(dx, dy));

		// Shoot speed
		int speed = Landscape.tileSize / 3;

		// Calculate velocity
		int vx = (dx * speed) / dist;
		int vy = (dy * speed) / dist;
		projX[slot] = proj_x;
		projY[slot] = proj_y;
		projVX[slot] = vx;
		projVY[slot] = vy;
		projLife[slot] = PROJ_LIFE_TICKS;
	}

	private void moveBoss()
	{
		if (state == BOSS_STATE_DEFEATED_FLY)
			return;

		// After defeat the boss falls with gravity tileSize/8 per tick, capped at one tile, and
		// emits bursts every 8 ticks. Ten body heights below the level floor it shows a message
		// and switches to DEFEATED_FLY.
		if (hitsLeft < 0)
		{
			if (GameWorld.instance.tickCount % 8 == 0)
				ParticleSystem.instance.spawnBurst(posX, posY, PlayerWallace.instance.height, 3);
			posX += velX;
			posY += velY;
			velY += Landscape.tileSize / 8;
			if (velY > Landscape.tileSize)
				velY = Landscape.tileSize;
			if (posY - (height * 10) > Landscape.levelPixelHeight)
			{
				Messages.instance.show(GameState.stringTable[184]);
				state = BOSS_STATE_DEFEATED_FLY;
			}
			return;
		}

		// A normal walk step is clamped to the patrol limits.
		posX += velX * moveSpeed;
		if (posX < leftLimit)
			posX = leftLimit;
		else if (posX > rightLimit)
			posX = rightLimit;
	}

	private void stepIntoView()
	{
		// Step back into view when partly off screen
		velX = -sideOf(posX, width);
	}

	/**
	 * Returns -1 when x minus w is left of the camera, 1 when x plus w passes the view's right
	 * edge, otherwise 0; stepIntoView negates this to walk inward.
	 */
	private static int sideOf(int x, int w)
	{
		if (x - w < Landscape.instance.cameraX)
			return -1;
		if (x + w > Landscape.instance.cameraX + GameState.viewWidth)
			return 1;
		return 0;
	}

	/**
	 * The camera locks on the boss and shakes, and the boss pops up one tile per tick while
	 * drifting away from the player.
	 */
	private void startDefeat()
	{
		state = BOSS_STATE_DEFEATED;
		pauseTimer = HURT_DELAY_TICKS;
		Landscape.instance.focusActor = this;
		Landscape.instance.cameraLocked = true;
		Landscape.instance.shakeTimer = 10;
		GameState.requestedSound = 12;
		velX = GameUtil.sign(posX - PlayerWallace.instance.posX) * Landscape.tileSize / 8;
		velY = -Landscape.tileSize;
	}

	private void drawProjectiles(Graphics g)
	{
		GameUtil.setClipScreen(g);
		for (int i = 0; i < 2; i++)
		{
			if (projLife[i] <= 0)
				continue;
			// The pin frame advances each tick, offset by slot so that two pins differ.
			int pin = (GameWorld.instance.tickCount + i) % 3;
			g.drawImage(rollingPinImages[pin], projX[i] - Landscape.instance.cameraX, projY[i] - Landscape.instance.cameraY, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	public void render(Graphics g)
	{
		drawBoss(g);
		drawProjectiles(g);
	}

	private void drawBoss(Graphics g)
	{
		if (cooldown <= 0 && hitsLeft >= 0)
		{
			if (throwTimer > 0)
			{
				// throwTimer 2 and 1 pick the two throw poses.
				GadgetManager.drawImageAt(g, lastThrow ? (throwTimer == 2 ? pieThrow0Image : throwTimer == 1 ? pieThrow1Image : frontImage)
						: (throwTimer == 2 ? rollThrow0Image : throwTimer == 1 ? rollThrow1Image : frontImage),
						posX, posY, 1);
			}
			else
			{
				// While walking, the sign of velX sets the facing.
				GadgetManager.drawImageAt(g, velX == 0 ? frontImage : walkFrames[frame], posX, posY, velX == 0 ? 1 : velX);
			}
		}
		else
		{
			// Flash between hit and front poses
			switch ((GameWorld.instance.tickCount / 4) % 4)
			{
			case 0:
				GadgetManager.drawImageAt(g, hitImage, posX, posY, 1);
				break;
			case 2:
				GadgetManager.drawImageAt(g, hitImage, posX, posY, -1);
				break;
			case 1:
			case 3:
				GadgetManager.drawImageAt(g, frontImage, posX, posY, 1);
				break;
			}
		}
	}

	/**
	 * After this the static images are null until the next constructor call reloads them.
	 */
	public void releaseImages()
	{
		for (int i = 0; i < 4; i++)
			walkFrames[i] = null;
		frontImage = pieThrow0Image = pieThrow1Image = rollThrow0Image = rollThrow1Image = hitImage = null;
		for (int i = 0; i < rollingPinImages.length; i++)
			rollingPinImages[i] = null;
		for (int i = 0; i < pieImages.length; i++)
			pieImages[i] = null;
	}

	public boolean handleKey(int key)
	{
		return false;
	}

	private void resetFrame()
	{
		frame = 0;
		frameTimer = 1;
	}

	/**
	 * Also cancels the rest of the volley, so updateThrowCycle starts nothing until the next WAIT.
	 */
	private void clearProjectiles()
	{
		pendingThrows = 0;
		for (int i = 0; i < 2; i++)
		{
			if (projLife[i] <= 0)
				continue;
			projLife[i] = 0;
			ParticleSystem.instance.spawnSmoke(projX[i], projY[i], 0);
		}
	}

	private void onHit()
	{
		if (cooldown > 0)
			return;

		velX = 0;
		cooldown = ATTACK_COOLDOWN_TICKS;
		pauseTimer = 0;
		state = BOSS_STATE_HIT;
		clearProjectiles();
		hitsLeft--;
		if (hitsLeft < 0)
		{
			startDefeat();
			// Every critter is caught once the boss is defeated.
			setDiggersCaught(true);
		}
		else
			GameState.requestedSound = 14;
	}

	/**
	 * Scans layer-41 objects as Critters. A true argument catches each free critter with smoke. A
	 * false argument releases only the first caught one, placing it two widths past the level edge
	 * away from the player and aiming it at the opposite bound.
	 */
	private void setDiggersCaught(boolean caught)
	{
		for (int i = 0; i < ObjectManager.instance.objects.length; i++)
		{
			if (ObjectManager.instance.objects[i].layer != 41)
				continue;
			Critter critter = (Critter)ObjectManager.instance.objects[i];
			if (caught)
			{
				if (!critter.caught)
				{
					critter.caught = true;
					ParticleSystem.instance.spawnSmoke(critter.posX, critter.posY, 0);
				}
				continue;
			}
			if (!critter.caught)
				continue;

			critter.caught = false;
			if (PlayerWallace.instance.posX <= Landscape.levelPixelWidth / 2)
			{
				critter.posX = Landscape.levelPixelWidth + (critter.width * 2);
				critter.targetX = critter.maxX;
			}
			else
			{
				critter.posX = -(critter.width * 2);
				critter.targetX = critter.minX;
			}
			if (firstRun)
			{
				targetX		= critter.posX - GameState.centerX;
				targetY		= critter.posY - (Landscape.instance.drawHeight / 2);
				panTimer	= PAN_DURATION;
			}
			firstRun = false;

			critter.faceTarget();
			break;
		}
	}

	public void onInteract()
	{
	}

	public boolean isBlocking()
	{
		return false;
	}
	/**
	 * Velocity of the shared FallingItem, integrated each update in updateGrab.
	 */
	int	ballVX, ballVY;
	/**
	 * Counts down only while not grabbing; at zero the item is dropped.
	 */
	int grabTimer;
	static final int GRAB_DURATION_TICKS = GameState.tick * 11;
	boolean grabbing;
	/**
	 * Passed to moveWithCollision.
	 */
	boolean playerAbove;

	/**
	 * The item leaves from the boss's middle with an x speed of 1/8 of the gap to the player and
	 * rises one tile per tick. It rises a third faster if the player is higher, e.g. -24 becomes
	 * -32.
	 */
	private void startGrab()
	{
		FallingItem item = FallingItem.instance;
		if (item == null)
			return;

		item.active = true;
		item.posX	= posX;
		item.posY	= posY - height / 2;
		int dx		= PlayerWallace.instance.posX - posX;
		playerAbove	= PlayerWallace.instance.posY < posY;
		ballVX		= dx / 8;
		ballVY		= -Landscape.tileSize;
		if (playerAbove)
			ballVY = ballVY * 4 / 3;
		grabTimer = GRAB_DURATION_TICKS;
		grabbing = false;
	}

	/**
	 * The item restarts at the player, moving forward half a tile per tick and up one tile;
	 * grabbing mode lets it hit the boss.
	 */
	void catchPlayer()
	{
		FallingItem item = FallingItem.instance;
		if (item == null)
			return;

		item.active = true;
		if (PlayerWallace.instance.mount == item)
			PlayerWallace.instance.mount = null;
		item.posX	= PlayerWallace.instance.posX;
		item.posY	= PlayerWallace.instance.posY - PlayerWallace.instance.height / 3;
		ballVX		= PlayerWallace.instance.facing * Landscape.tileSize / 2;
		ballVY		= -Landscape.tileSize;
		playerAbove	= true;
		grabbing	= true;
	}

	void dropPlayer()
	{
		FallingItem item = FallingItem.instance;
		if (item == null)
			return;

		ParticleSystem.instance.spawnBurst(item.posX, item.posY, PlayerWallace.instance.height, 3);
		item.active = false;
		grabTimer	= 0;
		if (PlayerWallace.instance.mount == item)
			PlayerWallace.instance.mount = null;
	}

	/**
	 * All tests use approxHypot within two tiles; the boss check runs only in grabbing mode.
	 */
	void checkCollisions()
	{
		FallingItem item = FallingItem.instance;
		if (item == null)
			return;
		if (grabbing)
		{
			if (GameUtil.approxHypot(item.posX - posX, item.posY - posY) < Landscape.tileSize * 2)
				onHit();
		}
		if (GameUtil.approxHypot(item.posX - PlayerWallace.instance.posX, item.posY - PlayerWallace.instance.posY) < Landscape.tileSize * 2 && !PlayerWallace.instance.bouncing)
			PlayerWallace.instance.knockBack(PlayerWallace.instance.posX - item.posX);
		int critterRange = Landscape.tileSize * 2;
		for (int i = 0; i < ObjectManager.instance.objects.length; i++)
		{
			if (ObjectManager.instance.objects[i].layer != 41)
				continue;
			Critter critter = (Critter)ObjectManager.instance.objects[i];
			if (GameUtil.approxHypot(item.posX - critter.posX, item.posY - critter.posY) < critterRange)
				critter.caught = true;
		}
	}

	private void updateGrab()
	{
		FallingItem item = FallingItem.instance;
		if (item == null)
			return;

		// When the grab timer expires, the item drops and collisions run once for that tick.
		if (!grabbing && grabTimer > 0)
		{
			grabTimer--;
			if (grabTimer == 0)
			{
				dropPlayer();
				checkCollisions();
				return;
			}
		}

		// Previous position is recorded even while the item is inactive.
		item.prevX = item.posX;
		item.prevY = item.posY;

		if (!item.active)
			return;

		item.posX += ballVX;
		item.posY += ballVY;

		boolean collided = item.moveWithCollision(playerAbove, grabbing);
		// On collision horizontal motion stops. A vertical speed under tileSize/4, including any
		// upward speed, stops; otherwise it reverses at 30%, e.g. 20 becomes -6.
		if (collided)
		{
			ballVX = 0;
			if (ballVY < Landscape.tileSize / 4)
				ballVY = 0;
			else
				ballVY = -(ballVY * 3) / 10;
		}
		else
		{
			// Gravity of a quarter tile per tick applies while the item moves freely.
			ballVY += Landscape.tileSize / 4;
		}

		if (item.posX < minX)
			item.posX = minX;
		else if (item.posX > maxX)
			item.posX = maxX;
		else
			return;
		// This is reached only when the item was clamped; it bounces back at a quarter of its x
		// speed.
		ballVX = -ballVX / 4;
	}
}
