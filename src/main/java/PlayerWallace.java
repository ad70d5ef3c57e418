/**
 * Controls the player character: it loads sprite frames, moves the character each tick under
 * input, gadget modes and pushes, sweeps that motion against the landscape's path lines, and draws
 * the current frame. update() runs the motion pipeline: it saves the previous position, applies
 * horizontal steps and decaying push, picks a vertical speed from the active mode (balloon, pogo,
 * jump rise or gravity), then collides and clamps. Jumping takes two phases: jump() starts the
 * jump animation, render() advances animIndex, and update() calls launchJump() once the sequence
 * reaches its third entry. State is shared through mode flags (bouncing, pogoing, ballooning,
 * mount) that handleKey, hurt and the collision code all read and reset. The constructor publishes
 * the object through the static instance.
 */
public final class PlayerWallace extends Entity
{

	
	
	/**
	 * Only null slots are loaded, so a call after releaseImages() reloads every sprite and a
	 * repeated call loads nothing new. The walk loop must come first because width and height are
	 * read from walk frame 0.
	 */
	public final void loadImages()
	{
		GameUtil.logMessage("Wallace loading");
		//walk
		int c;
		// The slot index forms the resource name, e.g. slot 3 gives "/wallace_walk_3.png"; every
		// animation below follows the same pattern.
		for(c=0;c<walkFrames.length;c++)
		{
			if (walkFrames[c] == null)
			{
				walkFrames[c] = GameUtil.loadImageOrBlank("/wallace_walk_" + c + ".png");
			}
		}
		
		width = walkFrames[0].getWidth();
		height = walkFrames[0].getHeight();
		
		for(c=0;c<pogoFrames.length;c++)
		{
			if (pogoFrames[c] == null)
					pogoFrames[c] = GameUtil.loadImageOrBlank("/wallace_pogo_" + c + ".png");
		}
		
		//balloon 
		if (balloonImage == null)		
			balloonImage = GameUtil.loadImageOrBlank("/wallace_balloons_1.png");
		
		//sit
		for(c=0;c<sitFrames.length;c++)
		{
			if (sitFrames[c] == null)
				sitFrames[c] = GameUtil.loadImageOrBlank("/wallace_sit_" + c + ".png");
		}
		
		//jump
		for(c=0;c<jumpFrames.length;c++)
		{
			if (jumpFrames[c] == null)
				jumpFrames[c] = GameUtil.loadImageOrBlank("/wallace_jump_" + c + ".png");
		}
		
		//die
		for(c=0;c<dieFrames.length;c++)
		{
			if (dieFrames[c] == null)
				dieFrames[c] = GameUtil.loadImageOrBlank("/wallace_die_" + c + ".png");
		}
		
		//fly
		for(c=0;c<flyFrames.length;c++)
		{
			if (flyFrames[c] == null)
				flyFrames[c] = GameUtil.loadImageOrBlank("/wallace_fly_" + c + ".png");
		}
		
		//ball
		for(c=0;c<ballFrames.length;c++)
		{
			if (ballFrames[c] == null)
				ballFrames[c] = GameUtil.loadImageOrBlank("/wallace_ball_" + c + ".png");
		}
		
		GameUtil.logMessage("~Wallace loading");
	}
	
	/**
	 * The character is placed one pixel above the given y, and groundY is synced so the next
	 * fall-damage check measures from here.
	 */
	public final void placeAt(int x, int y)
	{
		posX = x;
		posY = y - 1;
		groundY = posY;
	}
	
	/**
	 * Reads posX and posY as the first checkpoint, so placeAt() should run before reset().
	 * runSpeed and floatLimit are recomputed from tileSize, which replaces the floatLimit of
	 * -liftStep set at class initialisation.
	 */
	public final void reset()
	{
		runSpeed = Landscape.tileSize / 2;
		floatLimit = -Landscape.tileSize / 8;
		deathCount = 0;
		jumpQueued = false;
		resyncPending = false;
		dieAnimPending = false;
		
		//anim
		animSequence = null;
		animIndex = 0;
		animFrames = null;
		
		recovering = false;
		hitPlatform = -1;
		noClip = false;
		hidden = false;
		inputLocked = false;
		landPending = false;
		jumpBuffered = false;
		hurtTimer = 0;
		respawnTimer = 0;
		airTime = 0;
		facing = 1;
		riseTimer = 0;
		onGround = true;
		jumpHeld = false;
		clearMoveState();
		ballooning = false;
		pogoing = false;
		bouncing = false;
		pogoHops = 0;
		maxPogoHops = 3;
		mount = null;
		moveDir = 0;
		vertSpeed = 0;
		groundY = posY;
		clearPush();
		checkpointX = posX;
		checkpointY = posY;
	}
	
	private void clearPush()
	{
		pushX = 0;
		pushY = 0;
		pushDecayX = 0;
		pushDecayY = 0;
	}
	/**
	 * Runs once per game tick; its order matters because collideWithPlatforms() sweeps from
	 * lastX/lastY to the position reached after all movement here.
	 */
	public final void update()
	{
		// respawnTimer is only set when lives run out (in hurt), so reaching zero ends the game.
		if (respawnTimer > 0)
		{
			respawnTimer--;
			if (respawnTimer == 0)
				GameWorld.instance.gameOver();
		}
		
		// Invulnerability ticks down except while the death frames play.
		if (hurtTimer > 0 && animFrames != dieFrames)
			hurtTimer--;
		
		if (animFrames == jumpFrames && animIndex == 2)
			launchJump();
		
		// While mounted on a layer-3 entity (cast to Catapult in releaseMount) the player neither
		// moves nor collides.
		if (mount != null && mount.layer == 3)
			return;
		// pogoHops counts ticks since the last hop; resetPogoHops() sets it to -1 so the first
		// tick after landing reads 0.
		if (pogoing)
			pogoHops++;
		lastX = posX;
		lastY =  posY;
		
		// riseTimer keeps decreasing below zero; only positive values lift the character.
		riseTimer--;
		if (bouncing)
		{
			posX += facing * runSpeed;	
		}
		else if ((!pogoing || pogoHops > 1) && !ballooning)
		{
			// On the pogo, sideways motion waits until pogoHops exceeds 1, so the first two ticks
			// of each hop move straight up.
			int moveStep = (pogoing? runStep: walkStep);
			posX += moveDir * moveStep;
			// With no direction held but the jump held, the character drifts forward, except
			// during jump frames 0 and 1.
			if (moveDir == 0 && jumpHeld)
				if (animFrames != jumpFrames || animIndex >  1)
					posX += facing * moveStep;
		}
		
		posX += pushX;
		posY += pushY;
		
		// Push decays by a percentage with integer division, e.g. pushX 12 at decay 75 gives 9, 6,
		// 4, 3, 2, 1, 0; a decay of 0 stops it at once.
		pushX = pushX * pushDecayX / 100;
		pushY = pushY * pushDecayY / 100;
		
		//anim
		if (pogoing)
		{
			frameIndex = pogoHops;
			if (frameIndex >= 3)
				frameIndex = 3;
		}
		else if (bouncing)
		{
			frameIndex++;
			if (frameIndex >= 4)
				frameIndex = 0;
		}
		else
		{
			if (moveDir != 0 || jumpHeld)
			{
				// Because frameTimer starts at 0, each tick underflows it, so the walk frame
				// advances every tick and wraps after 7.
				frameTimer--;
				if (frameTimer < 0)
				{
					frameTimer = 0;
					frameIndex++;
					if (frameIndex >= 8)
						frameIndex = 0;
				}
			}
			else
			frameIndex = 0;
		}
			
	
		//y-movement
		if (ballooning)
		{
			// A balloon gains upward speed by 1 per tick until it reaches floatLimit.
			vertSpeed--;
			if (vertSpeed < floatLimit)
				vertSpeed = floatLimit;
		}
		else if (pogoing && pogoHops < maxPogoHops)
			vertSpeed =  - jumpSpeed;
		else if (riseTimer > 0)
			vertSpeed -= liftStep;
		else if (!noClip)
			vertSpeed += gravity;
		
		// With the pogo, vertSpeed is forced to -jumpSpeed while pogoHops is 0, 1 or 2 (limit 3),
		// so each hop rises for three ticks, or eight after jump() raises the limit.
		posY += vertSpeed;
		// Once a pending resync sees the character falling in the air, the fall-damage baseline
		// moves to the current height.
		if (resyncPending && !onGround && vertSpeed > 0)
		{
			groundY = posY;
			resyncPending = false;
		}
		// onGround is cleared before collision, so it ends the tick true only if a landing calls
		// markGrounded() or clampToLevel() respawns the character.
		onGround = false;
		if (!noClip)
		{
			GadgetManager.instance.updateTimers();
			collideWithPlatforms();
			clampToLevel();
		}
		// A pending death animation waits until the character is on the ground.
		if (onGround && dieAnimPending)
			playDeathAnim();
		
		if (onGround && LevelLoader.currentLevel == 10)
		{
			// probe one step down for a moving platform and ride along with it
			posY += gravity;
			BeltAnimation lift = GadgetManager.findSurfaceBelow(this, true);
			if (lift != null)
			{
				posX += lift.direction;
				posY = lift.posY - 1;
			}
			else
			{
				posY -= gravity;
			}
		}
		
		// While grounded, groundY follows posY, so onLand() measures each fall from the last
		// ground height.
		if (!onGround)
			airTime++;
		else
		{
			airTime = 0;		
			groundY = posY;
		}
	}
	
	/**
	 * The death animation zeroes the push and forces the direction to 0, ignoring the
	 * once-per-tick input limit.
	 */
	private void playDeathAnim()
	{
		dieAnimPending = false;
		setAnimation(dieSequence, dieFrames);
		pushX = 0;
		pushY = 0;
		setDirection(0, true);
	}
	
	private void clampToLevel()
	{
		// The side margin is a full tile on levels below 11 and half a tile from level 11 on.
		int sideMargin = (LevelLoader.currentLevel < 11?Landscape.tileSize: Landscape.tileSize / 2);
		int rightEdge = Landscape.levelPixelWidth - sideMargin;
		
		if (posX < sideMargin)
		{
			posX = sideMargin;
			if (bouncing)
				endBounce();
		}
		else if (posX > rightEdge)
		{
			posX = rightEdge;
			if (bouncing)
				endBounce();
		}
		// fell out of the level: respawn at the last checkpoint, or at the level start after several falls
		if (posY > Landscape.levelPixelHeight + height)
		{
			// The first four falls respawn one tile above the checkpoint, nudged one pixel
			// alternately: deathCount 0 gives -1, 1 gives +1, 2 gives -1, 3 gives +1. Later falls
			// return to the level start until reset() clears deathCount.
			if (deathCount < 4)
			{
				posX = checkpointX;
				posY = checkpointY  - Landscape.tileSize;
				int dir = deathCount % 2;
				if (dir == 0)
					dir = -1;
				posX += dir;
			}
			else
			{
				posX = Landscape.instance.startX;
				posY = Landscape.instance.startY;
			}
			moveDir = 0;
			vertSpeed = 0;
			pushX = 0;
			pushY = 0;
			// Syncing the previous position stops the next collision sweep from spanning the
			// teleport.
			lastX = posX;
			lastY = posY;
			ParticleSystem.spawnSmokeTrail(posX, posY, height, 4);
			onGround = true;
			deathCount++;
		}
		//ceil
		if (ballooning && posY < height)
			posY = height;
	}
	
	/**
	 * Tests the motion from lastX,lastY to posX,posY against every enabled path polyline and stops
	 * at the first hit, which is a landing, a ceiling or a wall.
	 */
	private void collideWithPlatforms()
	{
		hitPlatform = -1;
		short[][] segments = Landscape.instance.pathLines;
		
		int sign;
		// No vertical motion counts as moving up (-1). Moving down, the sweep is stretched four
		// pixels up and one down so that surfaces just under the feet are still caught.
		sign = GameUtil.sign(posY - lastY);
		if (sign == 0)
			sign = -1;
		if (sign > 0)
		{	
			lastY -= 4;
			posY++;
		}
		
		// The movement's bounding box lets rectsOverlap reject segments cheaply before the exact
		// intersection test.
		int x1 = (posX < lastX ?posX: lastX);
		int x2 = (x1 == posX?lastX: posX);
		
		int y1 = (posY < lastY ?posY: lastY);
		int y2 = (y1 == posY?lastY: posY);
		for (int i = 0; i < (segments.length); i++)
		{
			// Disabled paths are skipped, type-1 paths count only for a balloon, and type-3 paths
			// are ignored while bouncing.
			if ( (!Landscape.instance.pathEnabled[i]) )
				continue;

			short pathType = Landscape.instance.pathTypes[i];
			if (!ballooning && pathType ==  1)
				continue;
			if (bouncing && pathType ==  3)
				continue;
			
				
			short[] pathLine = segments[i];
			// Points are stored as x,y pairs, and each pass takes two consecutive points as one
			// segment; a polyline with a single point yields none.
			for (int j = 0; j < pathLine.length - 2; j += 2)
			{
				int px1 = pathLine[j];
				int py1 = pathLine[j + 1];
				
				int px2 = pathLine[j + 2];
				int py2 = pathLine[j + 3];
				
				// Vertical segments always block. Type-2 paths block only upward motion, other
				// types block only downward motion, and a balloon is also stopped by type 1.
				boolean blocks =  (ballooning && pathType == 1) || px1 == px2 || (sign < 0 && pathType ==  2) || (sign >= 0 && pathType !=  2);
				
				if (blocks)
				{
					if (GameUtil.rectsOverlap(x1, y1, x2, y2, px1, py1, px2, py2))
					{
					if (GameUtil.instance.segmentsIntersect(lastX, lastY, posX, posY, px1, py1, px2, py2))
					{
						
						hitPlatform = i;
						// A non-vertical hit snaps posY onto the line at posX, e.g. segment
						// (0,100)-(32,116) with posX 16 gives 100 + 16*16/32 = 108, then 107 when
						// falling. A balloon is put one pixel below instead.
						int xdiff = (px2 - px1);
						if (xdiff != 0)
						{
							int slope = (py2 - py1);
							posY = py1 + slope * (posX - px1) / xdiff;
							if (ballooning)
								posY++;
							else
								posY -= sign;
							pushY = 0;
							if (sign < 0)
							{
								// hit a ceiling
								vertSpeed = gravity;
								riseTimer = 0;
								if (pogoing)
									pogoHops = maxPogoHops;
								return;
							}
							// landPending is read before onLand() clears it, so a jump pressed in
							// mid-air still fires when the pogo lands.
							boolean jumpWasPending = landPending;
							onLand();
							checkpointX = posX;
							checkpointY = posY;
							vertSpeed = 0;
							if (pogoing)
							{
								resetPogoHops();
								if (jumpWasPending)
									jump();
							}
							return;
						}
						else
						{
							//wall
							if (posX > lastX)
								posX = px1 - 1;
							else if (posX < lastX)
								posX = px1+1 ;
							// Only vertical segments reach here; the character is pushed one pixel
							// back to the side it came from, and both the push and the held jump
							// are cancelled.
							pushX = 0;
							pushDecayX = 0;
							jumpHeld = false;
							if (bouncing)
								endBounce();
						}
					}
					}
				}
			}
		}
	}
	
	/**
	 * Landing off the pogo after a drop of more than six tiles below groundY costs a life, e.g.
	 * more than 96 pixels when tileSize is 16; the message is shown only once.
	 */
	private void onLand()
	{
		recovering = false;
		if (!pogoing && (posY - groundY > Landscape.tileSize * 6))
		{
			if (!Messages.shownFlags[4])
			{
				Messages.shownFlags[4] = true;
				Messages.instance.show(GameState.stringTable[137]);
			}
			hurt(true);
		}
		flying = false;
		jumping = false;
		
		vertSpeed = (bouncing ?-(vertSpeed * 5)/ 10: 0);

		// jumpHeld is kept while the jump animation plays so the forward drift continues; a jump
		// buffered on the pogo becomes a held jump.
		if (animFrames != jumpFrames)
			jumpHeld = false;
		if (jumpBuffered && pogoing)
		{
			jumpHeld = true;
			jumpBuffered = false;
		}
		markGrounded();
		landPending = false;
	}
	
	final void markGrounded()
	{
		onGround = true;
		landPending = false;
	}
		
	public final void render(javax.microedition.lcdui.Graphics g)
	{
		// While hurt, the sprite is skipped when hurtTimer/2 is even, e.g. timers 5 and 4 hide, 3
		// and 2 draw, and 1 hides. This blinking is suspended while a message is visible.
		if (hidden)
			return;
		// blink while hurt
		if (hurtTimer > 0 && animFrames != dieFrames)
			if (!Messages.instance.visible)
				if (hurtTimer / 2 % 2 == 0)
					return;
		GameUtil.setClipScreen(g);
		javax.microedition.lcdui.Image wallaceimage;
		// A one-shot animation takes priority and steps one entry per render. At the end it is
		// cleared, or held on its last entry when lives are below zero so the death pose stays.
		if (animFrames != null)
		{
			wallaceimage = (animFrames[animSequence[animIndex]]);
			animIndex++;
			if (animIndex >= animSequence.length)
			{
				if (Hud.instance.lives < 0)
					animIndex = animSequence.length - 1;
				else
					animFrames = null;			
			}
		}
		else
		{
			// Modes are checked in priority order: flying, jumping, bouncing, pogo, balloon, then
			// walking, or sit frame 1 on a layer-3 mount.
			javax.microedition.lcdui.Image[] currentFrames = null;
			int frame = 0;
			if (flying)
			{
				currentFrames = flyFrames;
				frame = flySequence[GameWorld.instance.tickCount % flySequence.length];
			}
			else if (jumping)
			{
				currentFrames = jumpFrames;
				frame = jumpAirCycle[GameWorld.instance.tickCount / 2 % jumpAirCycle.length];
			}
			else if (bouncing)
			{
				currentFrames = ballFrames;
				frame = GameWorld.instance.tickCount % 4;
			}
			else if (pogoing)
			{
				currentFrames = pogoFrames;
				frame = frameIndex;
			}
			else if (ballooning)
				wallaceimage = (balloonImage);
			else
			{
				currentFrames = (mount == null || mount.layer != 3?walkFrames: sitFrames);
				frame = (mount == null || mount.layer != 3? frameIndex: 1);
			}
			wallaceimage = (ballooning? balloonImage: currentFrames[frame]);
		}
		
		// With tiles of 24 pixels or more the balloon bobs in a triangle wave, e.g. tileSize 24
		// gives offsets 0,1,2,3,4,3,2,1; smaller tiles toggle between 0 and 1 every three ticks.
		int bobY = 0;
		if (ballooning)
		{
			if (Landscape.tileSize >= 24)
			{
				int bobRange = Landscape.tileSize / 3;
				bobY = GameWorld.instance.tickCount % bobRange;
				if (bobY >= bobRange / 2)
					bobY = bobRange - bobY;
			}
			else
			{
				bobY = GameWorld.instance.tickCount / 3 %2;
			}
		}
		// While bouncing, the bob cancels bobOffset, so the ball is drawn at posY itself.
		if (bouncing)
			bobY = -bobOffset;
		int drawY = posY + bobOffset + bobY;
		GadgetManager.drawImageAt(g, wallaceimage, posX, drawY, facing);
		
		Hud.instance.drawLightbulb(g);
		if (mount == null)
			return;
		if (mount.layer == 19)
		{
			int itemX = posX + facing * (width / 4);
			int itemY = posY - height / 3;
			GadgetManager.drawImageAt(g, Sheep.carriedImage, itemX, itemY, facing);
		}
		else if (mount.layer == 40)
		{
			// A layer-40 mount is moved to the carried spot during rendering, so its position
			// follows the player only when a frame is drawn.
			int itemX = posX + facing * (width / 4);
			int itemY = posY - height /  2;
			mount.posX = itemX;
			mount.posY = itemY;
			int imgShift = 0;
			if (frameIndex % 2 == 0)
				imgShift = 1;
			GadgetManager.drawImageAt(g, PiellaBoss.pieImages[0], itemX, itemY + imgShift, facing);
			if (mount != null)
				FallingItem.drawCountLabel(g,itemX,itemY + imgShift);
		}
	}
	
	public final void onInteract()
	{
		
	}
	

	public final boolean isBlocking()
	{
		return false;
	}
	
	/**
	 * The character is free only with no mount and no bounce, balloon or pogo mode.
	 */
	final boolean isFree()
	{
		if (mount != null)
			return false;
		if (bouncing)
			return false;
		if (ballooning)
			return false;
		if (pogoing)
			return false;
		return true;
	}
	
	/**
	 * Clears every slot so loadImages() reloads them all; width and height keep their last values.
	 */
	public final void releaseImages()
	{
		int c;
		for(c=0;c<walkFrames.length;c++)
			walkFrames[c] = null;
		
		for(c=0;c<pogoFrames.length;c++)
			pogoFrames[c] = null;
		
		//balloon 
		balloonImage = null;
		
		//sit
		for(c=0;c<sitFrames.length;c++)
			sitFrames[c] = null;

		for(c=0;c<flyFrames.length;c++)
			flyFrames[c] = null;
		
		for(c=0;c<dieFrames.length;c++)
			dieFrames[c] = null;
		
		for(c=0;c<ballFrames.length;c++)
			ballFrames[c] = null;

		for(c=0;c<jumpFrames.length;c++)
			jumpFrames[c] = null;
	}
	
	/**
	 * These are derived from tileSize when the class loads; the constructor then overwrites
	 * walkStep, liftStep, runStep and jumpSpeed with fixed pixel values.
	 */
	static int runSpeed = Landscape.tileSize / 2;
	static int walkStep = Landscape.tileSize / 4;
	static int liftStep = Landscape.tileSize / 8;
	static int runStep = 7;
	static int jumpSpeed = Landscape.tileSize / 4;
	
	/**
	 * Number of ticks of upward lift after launchJump(); the decrement in update() lets three of
	 * them apply.
	 */
	static int riseFrames = 4;
	static int gravity = Landscape.tileSize / 8;
	static int floatLimit = -liftStep;
	static int bobOffset = 3;
	/**
	 * Invulnerability after a hit and the delay before game over, both in multiples of
	 * GameState.tick.
	 */
	static final int hurtFrames = GameState.tick * 3;
	int hurtTimer;
	static final int respawnDelay = GameState.tick * 4;
	int respawnTimer;
	
	javax.microedition.lcdui.Image[] walkFrames;
	javax.microedition.lcdui.Image[] pogoFrames;
	
	javax.microedition.lcdui.Image balloonImage;
	
	javax.microedition.lcdui.Image[] sitFrames;
	/**
	 * The sequences index into their frame arrays; dieSequence holds die frame 4 for eight extra
	 * renders.
	 */
	static int[] idleSequence = {0,1};
	
	javax.microedition.lcdui.Image[] jumpFrames;
	static int[] jumpSequence = {0,1,2,3};
	static int[] jumpAirCycle = { 2, 3};
	
	javax.microedition.lcdui.Image[] flyFrames;
	static int[] flySequence = { 0, 1, 2, 1 };
		
	javax.microedition.lcdui.Image[] dieFrames;
	static int[] dieSequence = { 0, 1, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4};
	
	javax.microedition.lcdui.Image[] ballFrames;
	
	int deathCount;
	int lastX;
	int lastY;
	
	int moveDir;
	
	int vertSpeed;
	/**
	 * External velocity added every tick and scaled by pushDecayX/pushDecayY percent afterwards.
	 */
	int pushX;
	
	
	int pushY;
	int pushDecayX;
	int pushDecayY;
	int riseTimer;
	
	int facing;
	
	private boolean onGround;
	boolean hidden;
	boolean inputLocked;
	boolean landPending;
	
	
	boolean jumpQueued;
	boolean jumpBuffered;
	boolean jumpHeld;
	boolean resyncPending;
	int frameIndex;
	int frameTimer;
	int airTime;
	/**
	 * Height of the last ground contact, the baseline for fall damage.
	 */
	int groundY;
	
	boolean flying;
	
	boolean jumping;
	
	static PlayerWallace instance;
	
	/**
	 * The array sizes match their readers: the walk frame wraps at 8, the pogo frame is capped at
	 * 3, the ball uses tick%4, and flySequence and dieSequence reach at most indices 2 and 4.
	 */
	PlayerWallace()
	{
		super(0,0, -1);
			walkStep = 6;
			liftStep = 3;
			runStep = 7;
			jumpSpeed = 12;
			
			riseFrames = 4;
			bobOffset = 3;
			walkFrames = new javax.microedition.lcdui.Image[8];
			pogoFrames = new javax.microedition.lcdui.Image[4];
			sitFrames = new javax.microedition.lcdui.Image[2];
			jumpFrames = new javax.microedition.lcdui.Image[4];
			flyFrames = new javax.microedition.lcdui.Image[3];
			dieFrames= new javax.microedition.lcdui.Image[5];

			ballFrames = new javax.microedition.lcdui.Image[4];
		
		instance = this;
	}

	
	boolean noClip;
	int pogoHops;
	int checkpointX;
	int checkpointY;
	boolean pogoing;
	boolean bouncing;
	boolean recovering;
	boolean dieAnimPending;
	/**
	 * Ticks of pogo rise per hop: 3 normally, 8 after a jump on the pogo.
	 */
	int maxPogoHops;
	int lastInputTick;
	/**
	 * Index of the path that stopped the last sweep, or -1 when none did.
	 */
	int hitPlatform;
	boolean ballooning;
	Entity mount;
	int[] animSequence;
	int animIndex;
	javax.microedition.lcdui.Image[] animFrames;
	
	/**
	 * In the air, the request is buffered and reported through landPending; on the ground the jump
	 * is held and started at once.
	 */
	private void queueJump()
	{
		if (jumpQueued)
		{
			jumpQueued = false;
			if (!onGround) return;
		}
		else
		{
			if (!onGround)
			{
				landPending = true;
				jumpBuffered = true;
				return;
			}
		}
		jumpHeld = true;
		jump();
	}
			
	/**
	 * On the pogo this only raises the hop limit; on foot it starts the jump animation, and
	 * update() launches the rise when frame 2 is reached.
	 */
	final void jump()
	{

		if (ballooning)
			return;
		if (!onGround)
		{
			landPending = true;
			
			return;
		}
		landPending = false;
		if (pogoing)
		{
			maxPogoHops = 8;
		}
		else
		{
			setAnimation(jumpSequence, jumpFrames);
		}
	}
	/**
	 * With liftStep 3, vertSpeed starts at -6 and the three lift ticks make it -9, -12, -15 before
	 * gravity takes over.
	 */
	private void launchJump()
	{
		riseTimer = riseFrames;
		vertSpeed = liftStep * -2;
		onGround = false;
		jumping =  true;
	}
	
	/**
	 * Ends at most one mode, checked in the order bounce, pogo, balloon, and reports whether any
	 * was active.
	 */
	private boolean releaseAction()
	{
		if (bouncing)
		{
			endBounce();
			return true;
		}
		if (pogoing)
		{
			stopPogo();
			return true;	
		}
		else if (ballooning)
		{
			stopBalloon();
			return true;
		}
		return false;
	}
	
	final void startBounce()
	{
		bouncing = true;
		frameIndex = 0;
		pushX = 0;
		pushDecayX = 50;
		pushY = 0;
		pushDecayY = 50;
	}
	
	/**
	 * Leaves the character with an upward kick that decays by 10% per tick, e.g. walkStep 6 gives
	 * -24, -21, -18.
	 */
	final void endBounce()
	{
		bouncing = false;
		pushDecayX = 50;
		pushDecayY = 90;
		pushY = -walkStep * 4;
		ParticleSystem.instance.spawnSmoke(posX,posY,0);
	}
	
	/**
	 * Returns true (input consumed) whenever the player cannot act, and lets the mount consume the
	 * key first. Actions 1 and 2 walk, 3 jumps, 4 queues a jump, and 5 ends the current gadget
	 * mode; in noClip mode, 3 and 4 move up and down by two gravity steps.
	 */
	public final boolean handleKey(int keyAction)
	{
		if (Hud.instance.lives < 0)
			return true;
		if (inputLocked)
			return true;
		if (animFrames != null && animFrames == dieFrames)
			return true;
		if (hidden)
			return true;
		if ((Landscape.instance.focusActor != this))
			return true;
		
		if (recovering)
			return true;
		if (bouncing)
			return true;
		if (mount != null && mount.handleKey(keyAction))
			return true;
			
			switch(keyAction)
			{
				case 1:
					jumpHeld = false;
					setDirection(-1, false);
					return true;
				case 2:
					jumpHeld = false;
					setDirection(1, false);
					return true;
				case 3:
					if (noClip)
					{
						posY -= gravity * 2;
					}
					else
					{
						jump();
					}
					return true;
				case 4:
					if (noClip)
					{
						posY += gravity * 2;
					}
					else
					{
						queueJump();
					}
					return true;
				case 5:
					releaseAction();
					return true;
			}
		
		return false;
	}

	/**
	 * facing flips only when a nonzero direction opposes it, so stopping keeps the last facing.
	 */
	private void setDirection(int newDir, boolean force)
	{
		// accept at most one direction change per tick unless forced
		if (!force && lastInputTick == GameWorld.instance.tickCount)
			return;
		moveDir = newDir;
		if (((facing < 0 && (moveDir > 0))
			|| 
			(facing> 0 && (moveDir < 0))))
				facing = moveDir;
				
		lastInputTick = GameWorld.instance.tickCount;
	}
	
	public final void stopWalking()
	{
		setDirection(0, true);
	}
	public final void setFacing(int newFacing)
	{
		facing = newFacing;
	}
	private void resetPogoHops()
	{
		maxPogoHops = 3;
		pogoHops = -1;
		frameIndex = 1;
		frameTimer = 0;
	}
	
	private void clearMoveState()
	{
		frameIndex = 0;
		frameTimer = 0;
	}

	private void resetInvuln()
	{
		hurtTimer = hurtFrames;
	}

	final void startPogo()
	{
		pogoing = true;
		maxPogoHops = 3;
		moveDir = 0;
		pushX = 0;
		jumpHeld = false;
		jumpBuffered = false;
		clearMoveState();
	}
	
	/**
	 * The gadget is refunded only if the pogo was actually active.
	 */
	final void stopPogo()
	{
		if (pogoing)
			GadgetSelector.instance.refundGadget(4);
		pogoing = false;
		clearMoveState();
	}
	final void startBalloon()
	{
		ballooning = true;
		vertSpeed =  0;
			}
	/**
	 * groundY is reset to the release height so fall damage counts from where the balloon was let
	 * go; gadget 6 is refunded on every call.
	 */
	final void stopBalloon()
	{
		groundY = posY;
		onGround = false;
		ballooning = false;
		clearMoveState();
		GadgetSelector.instance.refundGadget(6);
	}

	/**
	 * Hits are ignored during invulnerability; a pie carried on a layer-40 mount is dropped, and
	 * the character turns to face the source of the hit.
	 */
	final void knockBack(int direction)
	{
		if (Hud.instance.lives < 0)
			return;
		if (hurtTimer > 0)
			return;
		if (mount != null && mount.layer == 40)
			PiellaBoss.instance.dropPlayer();
		// push away from the hit; a zero direction picks a random side
		int hitDir = (direction == 0 ? (GameUtil.randomInt(10) >= 5 ? 1 : -1) : (direction > 0 ? 1 : -1));
		pushX += hitDir * walkStep * 1;
		pushY = 0;
		pushDecayX = 75;
		pushDecayY = 75;
		facing = -hitDir;
		bouncing = false;
		hurt(true);
	}

	/**
	 * The death animation is queued only on foot, and carrying a layer-19 item suppresses it. If
	 * lives remain, sound 6 plays and invulnerability starts; otherwise every mode and the mount
	 * are cleared and the game-over countdown begins.
	 */
	final void hurt(boolean playAnim)
	{
		if (Hud.instance.lives < 0)
			return;
		Hud.instance.lives--;
		Hud.instance.startHurt();
		if (playAnim && mount != null && mount.layer == 19)
			playAnim = false;
		if (playAnim && !ballooning && !bouncing && !pogoing && mount == null)
			dieAnimPending = true;
		if (Hud.instance.lives >= 0)
		{
			GameState.requestedSound = 6;
			resetInvuln();
			return;
		}
		// out of lives
		GameState.requestedSound = 5;
		setDirection(0, true);
		respawnTimer = respawnDelay;
		releaseMount();
		mount = null;
		bouncing = false;
		pogoing = false;
		ballooning = false;
		dieAnimPending = true;
	}

	final void toggleNoClip()
	{
		noClip = !noClip;
	}

	final void setAnimation(int[] sequence, javax.microedition.lcdui.Image[] frames)
	{
		animSequence = sequence;
		animIndex = 0;
		animFrames = frames;
	}
	
	/**
	 * Ends the bounce, then throws the character backwards at twice walkStep with 80% decay.
	 */
	public final void bounceBack()
	{
		endBounce();
		pushX = walkStep * 2 * -facing;
		pushDecayX = 80;
	}
	
	/**
	 * Clears the mount's activity flag according to its layer before detaching it.
	 */
	final void releaseMount()
	{
		if (mount == null)
			return;
		switch(mount.layer)
		{
			case 3:
				((Catapult)mount).launched = false;
				break;
			case 7:
				((Fan)mount).active = false;
				break;
			case 9:
				((BoxingGlove)mount).punching = false;
				break;
			case 11:
				((Gadget)mount).active = false;
			default:
				break;
		}
		mount = null; 
	}
}
