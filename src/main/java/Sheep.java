/*
 * Shared entity for the wandering sheep and, for the last layer-19 object in the list, the paddock
 * they are delivered to. A free sheep patrols the flat type-0 path segment beneath it, pausing for
 * random spans, and turns at its patrol ends and at vertical walls. The player picks a sheep up
 * through onInteract and it then follows the player; delivering it, by key 5 on the paddock's row
 * or by interacting with the paddock, drops it at the paddock, confines it there and raises the
 * shared count. On level 10, sheep instead drop from above the level one after another under
 * gadget movement, and one falling out hurts the player.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sheep extends Entity {
    //Animation:
    static final int pauseBase = GameState.tick * 1;
    int pauseTimer;//Pause before walking on. 0 means walking.
    /**
     * Walking frames and the other images are shared by every sheep and loaded only while null.
     */
    static Image[] sheepImages = new Image[2];
    static Image carriedImage;
    static Image paddockImage;

    //Misc:
    static int sheepCount;//Delivered count
    final static int moveSpeed = 1;

    //Movement:
    int targetX;
    /**
     * Position at the start of update; avoidTiles tests the move from here, and render treats a
     * rise in y as falling.
     */
    int prevX;
    int prevY;
    int dirX;
    int facing;
    int frame;//Walking animation frame
    int frameTick;
    /**
     * Limits for the sheep's centre x while walking, from its ground segment or, once delivered,
     * from the paddock's width.
     */
    int minX;
    int maxX;

    //Booleans:
    boolean carried;
    boolean inPaddock = false;
    boolean delivered;
    boolean done;

    //Only one:
    static Sheep paddock;

    //Delay before dropping in:
    int delayTimer;

    /**
     * Zeroed by every constructor and handed out in reset order; the id staggers the level 10
     * drops.
     */
    static int nextSheepId;
    int sheepId;

    /*===========================================
    CONSTRUCTOR
    ===========================================*/
    Sheep(short x, short y, int layer) {
        // Each construction clears the shared paddock and id counter, so the first reset after the
        // objects are built searches for the paddock again.
        super(x, y, layer);
        Sheep.paddock = null;
        Sheep.nextSheepId = 0;

        this.loadImages();
        this.computePatrolRange();//Ground under sheep.
    }

    /**
     * Looks for a horizontal segment of a type-0 path lying exactly at the sheep's y and spanning
     * its x, then insets it by half the sheep's width; e.g. a segment from 100 to 300 with width
     * 20 gives 110 to 290. With no match both limits equal posX, so the sheep stays put.
     */
    private void computePatrolRange() {
        short[][] lines = Landscape.instance.pathLines;
        for (int count = 0; count < lines.length; ++count) {
            if (Landscape.instance.pathTypes[count] != 0) {
                continue;
            }

            //For every segment in this tile.
            short[] path = lines[count];
            for (int index = 0; index < path.length - 2; index += 2) {
                short xStart = path[index + 0];
                short yStart = path[index + 1];

                short xEnd = path[index + 2];
                short yEnd = path[index + 3];
                if (yStart != yEnd) {
                    continue;
                }
                if (yStart != this.posY) {
                    continue;
                }

                //Test quadrant:
                int xCheckStart = Math.min(xStart, xEnd);
                int xCheckEnd = Math.max(xStart, xEnd);

                if (this.posX >= xCheckStart && this.posX <= xCheckEnd) {
                    this.minX = xCheckStart + this.width / 2;
                    this.maxX = xCheckEnd - this.width / 2;
                    return;
                }
            }
        }

        this.minX = this.posX;
        this.maxX = this.posX;
    }

    private void loadImages() {
        for (int count = 0; count < Sheep.sheepImages.length; ++count) {
            if (Sheep.sheepImages[count] == null) {
                Sheep.sheepImages[count] = GameUtil.loadImage("/sheep_" + count + ".png");
            }
        }
        if (Sheep.carriedImage == null) {
            Sheep.carriedImage = GameUtil.loadImage("/sheep_carried.png");
        }
        if (Sheep.paddockImage == null) {
            Sheep.paddockImage = GameUtil.loadImage("/sheep_paddock.png");
        }
        // Size comes from the first walking frame; findPaddock later replaces it with the paddock
        // image's size for the paddock.
        this.width = Sheep.sheepImages[0].getWidth();
        this.height = Sheep.sheepImages[0].getHeight();
    }

    /**
     * Scans from the end of the object list, so the last layer-19 object becomes the paddock; it
     * is marked inPaddock and sized to the paddock image.
     */
    private static void findPaddock() {
        for (int index = ObjectManager.instance.objects.length - 1; index >= 0; --index) {
            Entity actor = ObjectManager.instance.objects[index];
            if (actor.layer != 19) {
                continue;
            }

            Sheep.paddock = (Sheep) actor;
            paddock.inPaddock = true;
            paddock.width = Sheep.paddockImage.getWidth();
            paddock.height = Sheep.paddockImage.getHeight();
            return;
        }
    }

    /**
     * Lands the sheep at the player's x on the paddock's ground and limits it to the paddock
     * width, e.g. paddock at 400, 100 wide, sheep 20 wide gives 360 to 440.
     */
    private void deliver() {
        this.delivered = true;
        this.carried = false;
        if (PlayerWallace.instance.mount == this) {
            PlayerWallace.instance.mount = null;
        }

        //Go to ground:
        this.posX = PlayerWallace.instance.posX;
        this.posY = Sheep.paddock.posY;

        //Patrol inside the paddock.
        this.minX = Sheep.paddock.posX - Sheep.paddock.width / 2 + this.width / 2;
        this.maxX = Sheep.paddock.posX + Sheep.paddock.width / 2 - this.width / 2;
        this.clampToPatrol();

        GameState.requestedSound = 13;
        Sheep.sheepCount++;
    }

    /*===========================================
    OPERATIONS
    ===========================================*/
    public final void reset() {
        // Each reset takes the next id and zeroes the shared delivered count.
        Sheep.this.sheepId = nextSheepId++;
        Sheep.this.delivered = false;

        Sheep.sheepCount = 0;
        this.carried = false;
        this.resetAnim();
        this.done = false;
        this.pauseTimer = 0;

        //Either under fence or on ground.
        if (Sheep.paddock == null) {
            Sheep.findPaddock();
        }

        if (Sheep.paddock != this) {
            if (GameUtil.randomInt(10) >= 5) {
                Sheep.this.dirX = 1;
                Sheep.this.targetX = this.maxX;
            } else {
                Sheep.this.dirX = -1;
                Sheep.this.targetX = Sheep.this.minX;
            }
        } else {
            Sheep.this.dirX = 1;//The paddock always faces right.
        }

        Sheep.this.facing = GameUtil.sign(Sheep.this.dirX);
        // The random choice above is replaced by the current x, so the sheep begins with a pause
        // and chooseDirection picks its first real target.
        Sheep.this.targetX = Sheep.this.posX;
        Sheep.this.startPause();

        if (!Sheep.this.inPaddock && LevelLoader.currentLevel == 10) {
            Sheep.this.posY = -Sheep.this.height;

            // Three ticks minus a quarter tick, plus ten ticks per id, so each sheep drops ten
            // ticks after the one before it.
            Sheep.this.delayTimer = GameState.tick * 3 - GameState.tick / 4 + Sheep.this.sheepId * GameState.tick * 10;
        }
    }

    private void pickNewTarget() {
        // A random x between the patrol limits, via GameUtil.randomInt of their difference.
        Sheep.this.targetX = Sheep.this.minX + GameUtil.randomInt(Sheep.this.maxX - Sheep.this.minX);
    }

    public final void update() {
        if (this.done) {
            return;
        }
        if (this.inPaddock) {
            return;
        }

        // Order matters: previous position first, then the carried, delay and level 10 cases each
        // return before any walking.
        this.prevX = this.posX;
        this.prevY = this.posY;

        if (this.carried) {
            Sheep.this.posX = PlayerWallace.instance.posX;
            Sheep.this.posY = PlayerWallace.instance.posY;
            return;
        }

        if (Sheep.this.delayTimer > 0) {
            Sheep.this.delayTimer--;
            return;
        }

        // On level 10 an undelivered sheep only falls under gadget movement and never walks;
        // dropping below the level counts a dead sheep, hurts the player and stops all further
        // updates.
        if (!Sheep.this.delivered && LevelLoader.currentLevel == 10) {
            GadgetManager.instance.moveGadget(this, true);
            if (Sheep.this.posY > Landscape.levelPixelHeight) {
                /* Fell out of the level. */
                Hud.instance.addDeadSheep();
                PlayerWallace.instance.hurt(false);
                this.done = true;
            }
            return;
        }

        // When the pause runs out on this frame, a new target is picked and walking resumes in the
        // same frame.
        if (this.pauseTimer > 0) {
            this.pauseTimer--;
            if (this.pauseTimer != 0) {
                return;
            }
            this.chooseDirection();
        }

        this.dirX = GameUtil.sign(this.targetX - this.posX);
        this.facing = GameUtil.sign(this.dirX);
        // Moves one pixel toward the target, then pins to a patrol end and picks a new target on
        // reaching it.
        this.posX += this.dirX * Sheep.moveSpeed;

        if (this.posX >= this.maxX) {
            this.posX = this.maxX;
            this.pickNewTarget();
        } else if (this.posX <= this.minX) {
            this.posX = this.minX;
            this.pickNewTarget();
        }

        if (this.dirX != 0) {
            // frameTick starts at 1 and the frame advances when it drops below zero, so the two
            // walking frames alternate every second moving frame.
            this.frameTick--;
            if (this.frameTick < 0) {
                this.frameTick = 1;
                this.frame++;
                if (this.frame >= 2) {
                    this.frame = 0;
                }
            }
        } else {
            this.frame = 0;
        }

        // With a speed of 1 this triggers only on exact arrival, starting a new random pause.
        if (Math.abs(this.targetX - this.posX) < Sheep.moveSpeed) {
            this.startPause();
        }

        this.avoidTiles();
        this.clampToPatrol();
    }

    private void startPause() {
        this.pauseTimer = Sheep.pauseBase + GameUtil.randomInt(Sheep.pauseBase);
    }

    private void chooseDirection() {
        this.targetX = GameUtil.randomInt(this.maxX - this.minX) + this.minX;
        if (this.targetX < this.posX) {
            Sheep.this.dirX = -1;
        } else if (this.targetX > this.posX) {
            Sheep.this.dirX = 1;
        }
        this.facing = GameUtil.sign(this.dirX);
    }

    /**
     * Keeps the centre inside the level first, then inside the patrol range, so the patrol range
     * wins where they differ.
     */
    private void clampToPatrol() {
        int right = Landscape.levelPixelWidth - this.width / 2;
        if (this.posX < this.width / 2) {
            this.posX = this.width / 2;
        } else if (this.posX > right) {
            this.posX = right;
        }

        if (this.posX < this.minX) {
            this.posX = this.minX;
        } else if (this.posX > this.maxX) {
            this.posX = this.maxX;
        }
    }

    /**
     * Uses the bounding box of this frame's move as a quick filter, then tests the move, from one
     * pixel above the previous y, against each vertical segment of enabled type-0 paths. On a hit,
     * the sheep is put one pixel back on the side it came from and picks a new target.
     */
    private void avoidTiles() {
        short[][] lines = Landscape.instance.pathLines;
        int xMin;
        int xMax;
        if (this.posX < this.prevX) {
            xMin = this.posX;
            xMax = this.prevX;
        } else {
            xMin = this.prevX;
            xMax = this.posX;
        }

        int yMin;
        int yMax;
        if (this.posY < this.prevY) {
            yMin = this.posY;
            yMax = this.prevY;
        } else {
            yMin = this.prevY;
            yMax = this.posY;
        }

        for (int count = 0; count < lines.length; ++count) {
            if (Landscape.instance.pathTypes[count] != 0) {
                continue;
            }
            if (!Landscape.instance.pathEnabled[count]) {
                continue;
            }

            //For every segment in this tile.
            short[] path = lines[count];
            for (int index = 0; index < path.length - 2; index += 2) {
                short xStart = path[index + 0];
                short yStart = path[index + 1];

                short xEnd = path[index + 2];
                short yEnd = path[index + 3];

                //Only vertical walls:
                if (xStart != xEnd) {
                    continue;
                }

                //Cheap validation.
                if (!GameUtil.rectsOverlap(xMin, yMin, xMax, yMax, xStart, yStart, xEnd, yEnd)) {
                    continue;
                }

                //Wall hit if crossed.
                if (GameUtil.instance.segmentsIntersect(this.prevX, this.prevY - 1,
                        this.posX, this.posY, xStart, yStart, xEnd, yEnd)) {
                    if (xEnd - xStart == 0) {
                        if (this.posX > this.prevX) {
                            Sheep.this.posX = xStart - 1;
                        } else if (this.posX < this.prevX) {
                            Sheep.this.posX = xStart + 1;
                        }
                    }
                    this.pickNewTarget();
                    return;
                }
            }
        }
    }

    /*===========================================
		DRAWING
	===========================================*/
    public final void render(Graphics g) {
        // A carried sheep is not drawn here; while falling on level 10 the carried image is shown,
        // and a paused sheep uses its first walking frame.
        if (this.carried) {
            return;
        }

        //Falling:
        if (!this.inPaddock && LevelLoader.currentLevel == 10 && this.prevY < this.posY) {
            GadgetManager.drawImageAt(g, Sheep.carriedImage, this.posX, this.posY, Sheep.this.facing);
            return;
        }

        //Draw:
        Image img = this.inPaddock ? (Sheep.paddockImage) :
                (this.pauseTimer > 0 ? (Sheep.sheepImages[0]) : (Sheep.sheepImages[this.frame]));

        GadgetManager.drawImageAt(g, img, this.posX, this.posY, this.facing);
    }

    /**
     * Clears the shared images; loadImages reloads them on the next construction.
     */
    public final void releaseImages() {
        for (int count = 0; count < Sheep.sheepImages.length; ++count) {
            Sheep.sheepImages[count] = null;
        }
        Sheep.carriedImage = null;
        Sheep.paddockImage = null;
    }

    /**
     * Only key 5 is handled, and only while carried: it delivers when GadgetManager.isOnSameRow
     * accepts the paddock's position and width.
     */
    public final boolean handleKey(int key) {
        if (key != 5) {
            return false;
        }

        //Drop into the paddock:
        if (this.carried) {
            if (GadgetManager.isOnSameRow(Sheep.paddock.posX, Sheep.paddock.posY, Sheep.paddock.width)) {
                this.deliver();
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Ignored during the intro and for delivered sheep. Touching the paddock with no mount shows
     * string 145, and with a layer-19 mount delivers that mount; touching a loose sheep picks it
     * up when the player carries nothing.
     */
    public final void onInteract() {
        //On interaction with Wallace:

        if (Landscape.instance.introActive == true) {
            return;
        }
        if (this.delivered) {
            return;
        }

        if (this.inPaddock) {
            if (PlayerWallace.instance.mount == null) {
                Messages.instance.show(GameState.stringTable[145]);
                return;
            }
            if (PlayerWallace.instance.mount.layer != 19) {
                return;
            }

            //Deliver the carried sheep.
            ((Sheep) PlayerWallace.instance.mount).deliver();
        } else if (PlayerWallace.instance.mount == null) {
            this.carried = true;
            PlayerWallace.instance.mount = this;
        }
    }

    /**
     * A carried sheep never blocks; otherwise GadgetManager.isOnSameRow decides using the sheep's
     * position and width.
     */
    public final boolean isBlocking() {
        if (this.carried) {
            return false;
        }

        return GadgetManager.isOnSameRow(this.posX, this.posY, this.width);
    }

    /*===========================================
	RESETS
===========================================*/
    private void resetAnim() {
        // frameTick starts at 1, so the first frame change comes after two moving frames.
        this.frame = 0;
        this.frameTick = 1;
    }
}
