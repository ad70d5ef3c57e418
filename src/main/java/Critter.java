/*
 * Critters are patrolling enemies, either a digger with three frames or a rat with walk and idle
 * frames, all kept in shared static arrays. The constructor loads images first, because
 * computePatrolRange needs the width to inset the patrol bounds. reset picks a random end of the
 * range and restores the start position. Each update moves the critter, turns and pauses it at
 * each bound, animates it, pushes it back out of vertical path walls and clamps it to the range.
 * Touching a bouncing player catches the critter, which then neither updates nor renders; touching
 * any other player knocks the player back.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Critter extends Entity {

    /**
     * Number of updates a rat pauses at each end of its range; diggers pause only 2.
     */
    static final int pauseLength = 1 * GameState.tick;

    static int walkStep = Landscape.tileSize / 6;
    static Image[] diggerFrames = new Image[3];
    static Image[] ratFrames = new Image[4];
    static Image[] ratIdleFrames = new Image[4];
    /**
     * Static and shared, so each constructor zeroes it for all critters and each reset increments
     * it.
     */
    static int spawnCount;

    int pauseTicks;
    int targetX;
    int startX;
    int minX;
    int maxX;
    int frameIndex;
    int frameTimer;
    int moveDir;
    int velX;
    int velY;
    /**
     * Percentage of velocity kept per update: with 75, a velX of 8 decays 8, 6, 4, 3, 2, 1, 0
     * through integer division.
     */
    int dampingX;
    int dampingY;
    int prevX;
    int prevY;
    boolean isDigger;
    boolean caught;

    Critter(short x, short y, int layer, boolean isDigger) {
        super(x, y, layer);
        this.startX = x;
        this.isDigger = isDigger;
        this.dampingX = 75;
        this.dampingY = 75;
        // This writes the static field, so constructing any critter resets the shared count.
        this.spawnCount = 0;
        loadImages();
        computePatrolRange();
    }

    /**
     * pathLines entries are flat x,y pair lists. Only type-0 paths are searched, for a horizontal
     * segment at exactly posY whose x span contains posX. The bounds are inset by the critter's
     * width: a segment from 100 to 300 with width 20 gives 120 to 280. If nothing matches, the
     * range collapses to posX itself.
     */
    private void computePatrolRange() {
        short[][] paths = Landscape.instance.pathLines;
        for (int i = 0; i < paths.length; i++) {
            if (Landscape.instance.pathTypes[i] == 0) {
                short[] pts = paths[i];
                // Stepping by 2 while idx < length - 2 keeps idx + 3 in bounds for even-length
                // point lists.
                for (int idx = 0; idx < pts.length - 2; idx += 2) {
                    short x1 = pts[idx];
                    short y1 = pts[idx + 1];
                    short x2 = pts[idx + 2];
                    short y2 = pts[idx + 3];
                    if (y1 == y2 && y1 == this.posY && this.posX >= Math.min(x1, x2) && this.posX <= Math.max(x1, x2)) {
                        this.minX = Math.min(x1, x2) + this.width;
                        this.maxX = Math.max(x1, x2) - this.width;
                        return;
                    }
                }
            }
        }
        this.minX = this.posX;
        this.maxX = this.posX;
    }

    /**
     * The player is within half its width horizontally, and the vertical spans overlap, taking
     * posY as the bottom and height as extending upward.
     */
    private boolean isNearPlayer() {
        if (Math.abs(this.posX - PlayerWallace.instance.posX) > PlayerWallace.instance.width / 2) {
            return false;
        }
        if (this.posY < PlayerWallace.instance.posY - PlayerWallace.instance.height) {
            return false;
        }
        if (this.posY - this.height > PlayerWallace.instance.posY) {
            return false;
        }
        return true;
    }

    /**
     * Only missing frames are loaded, so shared images are read once until releaseImages clears
     * them. Width and height always come from walk frame 0 of the chosen kind.
     */
    private void loadImages() {
        Image[] frames;
        if (this.isDigger) {
            for (int i = 0; i < 3; i++) {
                if (diggerFrames[i] == null) {
                    diggerFrames[i] = GameUtil.loadImage("/digger_" + i + ".png");
                }
            }
            this.width = diggerFrames[0].getWidth();
            frames = diggerFrames;
        } else {
            for (int i = 0; i < 4; i++) {
                if (ratFrames[i] == null) {
                    ratFrames[i] = GameUtil.loadImage("/rat_" + i + ".png");
                }
            }
            for (int i = 0; i < 4; i++) {
                if (ratIdleFrames[i] == null) {
                    ratIdleFrames[i] = GameUtil.loadImage("/rat_idle_" + i + ".png");
                }
            }
            this.width = ratFrames[0].getWidth();
            frames = ratFrames;
        }
        this.height = frames[0].getHeight();
    }

    public final void reset() {
        this.walkStep = Landscape.tileSize / 6;
        this.spawnCount++;
        // On level 14 the critter starts already caught, so update and render skip it from the
        // start.
        this.caught = LevelLoader.currentLevel == 14;
        this.pauseTicks = 0;
        resetMotion();
        // A randomInt(10) result of 5 or more sends the critter toward maxX first, anything lower
        // toward minX.
        this.targetX = GameUtil.randomInt(10) >= 5 ? this.maxX : this.minX;
        this.posX = this.startX;
        // Runs after posX is restored, so the initial direction is measured from the start
        // position.
        faceTarget();
        this.velX = 0;
        this.velY = 0;
    }

    /**
     * Leaves moveDir unchanged when already at the target, so this never sets it to zero.
     */
    final void faceTarget() {
        int dir = 0;
        if ((dir = GameUtil.sign(this.targetX - this.posX)) == 0) {
            return;
        }
        this.moveDir = dir;
    }

    /**
     * This is called before the pause check in update, so a paused critter still hits the player.
     */
    private void checkPlayerHit() {
        if (isNearPlayer()) {
            if (PlayerWallace.instance.bouncing) {
                this.caught = true;
                ParticleSystem.instance.spawnSmoke(this.posX, this.posY, 0);
                PlayerWallace.instance.bounceBack();
            } else {
                PlayerWallace.instance.knockBack(this.moveDir);
            }
        }
    }

    private void chooseNewTarget() {
        // The target flips to the opposite bound; if it equals neither, as when minX equals maxX,
        // minX is chosen.
        int i = this.targetX == this.minX ? this.maxX : this.minX;
        this.targetX = i;
        faceTarget();
        if (this.isDigger) {
            i = 2;
        } else {
            i = pauseLength;
        }
        this.pauseTicks = i;
    }

    public final void update() {
        if (this.caught) {
            return;
        }
        if (this.isDigger && Landscape.instance.introActive) {
            return;
        }
        this.prevX = this.posX;
        this.prevY = this.posY;
        // Previous position is saved before any movement so avoidSolids can sweep from it.
        checkPlayerHit();
        if (this.pauseTicks > 0) {
            this.pauseTicks--;
            return;
        }
        // Patrol step and damped knock velocity add up, e.g. moveDir 1, walkStep 4 and velX 6 move
        // the critter 10 pixels.
        this.posX += this.moveDir * walkStep;
        this.posX += this.velX;
        this.posY += this.velY;
        this.velX = (this.velX * this.dampingX) / 100;
        this.velY = (this.velY * this.dampingY) / 100;
        if (this.posX >= this.maxX) {
            // Level 14 skips pinning here, though clampPosition at the end still limits posX to
            // the range.
            if (LevelLoader.currentLevel != 14) {
                this.posX = this.maxX;
            }
            // The target check makes the turn happen once per arrival instead of every update
            // spent at the bound.
            if (this.targetX != this.minX) {
                chooseNewTarget();
            }
        } else if (this.posX <= this.minX) {
            if (LevelLoader.currentLevel != 14) {
                this.posX = this.minX;
            }
            if (this.targetX != this.maxX) {
                chooseNewTarget();
            }
        }
        if (this.moveDir != 0) {
            // frameTimer drops to -1 and is reset to 0 each time, so the frame advances every
            // update. Diggers cycle only frames 0 and 1, because frame 2 is their pause pose.
            this.frameTimer--;
            if (this.frameTimer < 0) {
                this.frameTimer = 0;
                this.frameIndex++;
                if (this.isDigger) {
                    if (this.frameIndex >= 2) {
                        this.frameIndex = 0;
                    }
                } else if (this.frameIndex >= 4) {
                    this.frameIndex = 0;
                }
            }
        } else {
            this.frameIndex = 0;
        }
        avoidSolids();
        clampPosition();
    }

    private void clampPosition() {
        // Keeps the sprite centre at least half a width inside the level, then inside the patrol
        // range. The patrol range is applied second, so it wins if the two disagree.
        int rightLimit = Landscape.levelPixelWidth - this.width / 2;
        if (this.posX < this.width / 2) {
            this.posX = this.width / 2;
        } else if (this.posX > rightLimit) {
            this.posX = rightLimit;
        }
        if (this.posX < this.minX) {
            this.posX = this.minX;
        } else if (this.posX > this.maxX) {
            this.posX = this.maxX;
        }
    }

    /**
     * Sweeps the move from the previous to the current position against enabled type-0 paths. Only
     * vertical segments count, each tested first with a cheap bounding-box overlap and then with
     * an exact segment intersection. On a hit the critter is placed one pixel back on the side it
     * came from and turns around. Only the first hit is handled.
     */
    private void avoidSolids() {
        short[][] paths = Landscape.instance.pathLines;
        int minX = this.posX < this.prevX ? this.posX : this.prevX;
        int maxX = this.posX < this.prevX ? this.prevX : this.posX;
        int minY = this.posY < this.prevY ? this.posY : this.prevY;
        int maxY = this.posY < this.prevY ? this.prevY : this.posY;
        for (int pathIndex = 0; pathIndex < paths.length; pathIndex++) {
            if (Landscape.instance.pathTypes[pathIndex] != 0 || !Landscape.instance.pathEnabled[pathIndex]) {
                continue;
            }
            short[] pts = paths[pathIndex];
            for (int idx = 0; idx < pts.length - 2; idx += 2) {
                short x1 = pts[idx];
                short y1 = pts[idx + 1];
                short x2 = pts[idx + 2];
                short y2 = pts[idx + 3];
                if (x1 != x2 || !GameUtil.rectsOverlap(minX, minY, maxX, maxY, x1, y1, x2, y2) || !GameUtil.instance.segmentsIntersect(this.prevX, this.prevY - 1, this.posX, this.posY, x1, y1, x2, y2)) {
                    continue;
                }
                if (x2 - x1 == 0) {
                    if (this.posX > this.prevX) {
                        this.posX = x1 - 1;
                    } else if (this.posX < this.prevX) {
                        this.posX = x1 + 1;
                    }
                }
                chooseNewTarget();
                return;
            }
        }
    }

    /**
     * Walking uses rat frames. While paused, pauseTicks counts down, so the first half of the
     * pause shows idle frame 2 and the second half idle frame 0; on a render where randomInt(10)
     * returns 0, frame 3 or 1 shows instead.
     */
    public final void render(Graphics g) {
        if (this.caught) {
            return;
        }
        if (this.isDigger) {
            renderDigger(g);
            return;
        }
        Image[] frames = null;
        int idx = 0;
        if (this.pauseTicks <= 0) {
            frames = ratFrames;
            idx = this.frameIndex;
        } else if (this.pauseTicks < pauseLength / 2) {
            if (GameUtil.randomInt(10) == 0) {
                frames = ratIdleFrames;
                idx = 1;
            } else {
                frames = ratIdleFrames;
                idx = 0;
            }
        } else if (GameUtil.randomInt(10) == 0) {
            frames = ratIdleFrames;
            idx = 3;
        } else {
            frames = ratIdleFrames;
            idx = 2;
        }
        GadgetManager.drawImageAt(g, frames[idx], this.posX, this.posY, this.moveDir);
    }

    private void renderDigger(Graphics g) {
        Image[] frames = null;
        int idx = 0;
        if (this.pauseTicks <= 0) {
            frames = diggerFrames;
            idx = this.frameIndex;
        } else {
            frames = diggerFrames;
            idx = 2;
        }
        Image frame = frames[idx];
        // While pauseTicks is still 2, right after chooseNewTarget flipped moveDir, the digger is
        // drawn facing its previous direction.
        int dir = this.pauseTicks == 2 ? -this.moveDir : this.moveDir;
        GadgetManager.drawImageAt(g, frame, this.posX, this.posY, dir);
    }

    /**
     * Clears all three shared arrays whatever this critter's kind; the next construction reloads
     * them.
     */
    public final void releaseImages() {
        for (int i = 0; i < ratFrames.length; i++) {
            ratFrames[i] = null;
        }
        for (int i = 0; i < ratIdleFrames.length; i++) {
            ratIdleFrames[i] = null;
        }
        for (int i = 0; i < diggerFrames.length; i++) {
            diggerFrames[i] = null;
        }
    }

    public final boolean handleKey(int k) {
        return false;
    }

    public final void onInteract() {
    }

    public final boolean isBlocking() {
        return false;
    }

    private void resetMotion() {
        this.frameIndex = 0;
        this.frameTimer = 0;
    }
}
