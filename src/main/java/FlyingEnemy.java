/*
 * A flying enemy that moves sideways every update, knocks the player back on contact, and turns
 * around when it crosses a vertical path segment. On level 8 it also turns at the edges of a band
 * ten tiles wide. Frame images, frame count and speed are static and shared by every instance, so
 * the constructor's level check decides both the variant and how many images load. reset sets the
 * random starting direction and position. update moves the enemy, then hands the move to
 * clampToWalls, which compares the position with the one saved at the start of the tick.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FlyingEnemy extends Entity {
    FlyingEnemy(short x, short y, int type) {
        super(x, y, type);
        // Each construction zeroes the shared counter, so it counts reset calls only since the
        // latest enemy was built.
        spawnCount = 0;
        this.startX = x;
        int count;
        // Level 8 gets the two-frame bouncing variant; every other level gets the four-frame one
        // that only walls turn around.
        if (LevelLoader.currentLevel == 8) {
            this.bounces = true;
            count = 2;
        } else {
            this.bounces = false;
            count = 4;
        }
        frameCount = count;
        if (this.bounces) {
            // The band reaches five tiles to each side of the spawn point; with tileSize 16 and
            // posX 100 it runs from 20 to 180.
            this.minX = this.posX - Landscape.tileSize * 5;
            this.maxX = this.posX + Landscape.tileSize * 5;
        }
        // This must come after frameCount is set, because loadFrames loads exactly frameCount
        // images into the shared array.
        loadFrames();
    }

    /**
     * posY is the bottom edge for both bodies. The test needs a horizontal gap of at most half the
     * player's width, and the vertical spans from posY - height to posY must overlap.
     */
    private boolean isNearPlayer() {
        int dx = Math.abs(this.posX - PlayerWallace.instance.posX);
        if (dx <= (PlayerWallace.instance.width / 2)) {
            if (this.posY < PlayerWallace.instance.posY - PlayerWallace.instance.height) {
                return false;
            }
            if (this.posY - this.height <= PlayerWallace.instance.posY) {
                return true;
            }
        }
        return false;
    }

    private void loadFrames() {
        String prefix = this.bounces ? "wasp" : "bat";
        for (int i = 0; i < frameCount; i++) {
            // Slots that already hold an image are kept, so only the first enemy constructed pays
            // the loading cost.
            if (frames[i] == null) {
                frames[i] = GameUtil.loadImage("/" + prefix + "_" + i + ".png");
            }
        }
        // Size is taken from frame 0 only; isNearPlayer relies on this height.
        this.width = frames[0].getWidth();
        this.height = frames[0].getHeight();
    }

    public final void reset() {
        // speed is static, so a reset on any instance sets it for all of them, at a quarter tile
        // per update.
        speed = Landscape.tileSize / 4;
        this.animIndex = 0;
        spawnCount++;
        this.pauseFrames = 0;
        resetAnim();
        // randomInt values of 5 and above give 1, lower ones give -1.
        this.direction = GameUtil.randomInt(10) >= 5 ? 1 : -1;
        // Only posX returns to the spawn point; this class never changes posY.
        this.posX = this.startX;
    }

    private void reverse() {
        this.direction = this.direction > 0 ? -1 : 1;
    }

    public final void update() {
        // These are saved before any movement, so clampToWalls can test the segment swept during
        // this tick.
        this.prevX = this.posX;
        this.prevY = this.posY;
        // While paused, direction is held at 0. After the pause the enemy stays still until reset
        // or reverse sets a direction again; reverse turns 0 into 1.
        if (this.pauseFrames > 0) {
            this.pauseFrames--;
            this.direction = 0;
            return;
        }
        if (isNearPlayer()) {
            // The knock-back uses the enemy's current travel direction.
            PlayerWallace.instance.knockBack(this.direction);
        }
        this.posX += this.direction * speed;
        // animTick is put back to 0 whenever it drops below zero, so the frame advances on every
        // update.
        this.animTick--;
        if (this.animTick < 0) {
            this.animTick = 0;
            this.animIndex++;
            if (this.animIndex >= frameCount) {
                this.animIndex = 0;
            }
        }
        if (this.bounces) {
            // Clamp to the band and turn. With maxX 180, posX 178 and speed 4, the enemy moves to
            // 182, is set back to 180 and heads left.
            if (this.posX > this.maxX) {
                this.posX = this.maxX;
                reverse();
            } else if (this.posX < this.minX) {
                this.posX = this.minX;
                reverse();
            }
        }
        // This runs after the band clamp, so a wall hit can still override the position set there.
        clampToWalls();
    }

    private void clampToWalls() {
        int minX;
        int maxX;
        // These four branches build the bounding box of this tick's move, used as a cheap test
        // before the exact segment intersection.
        if (this.posX < this.prevX) {
            minX = this.posX;
            maxX = this.prevX;
        } else {
            minX = this.prevX;
            maxX = this.posX;
        }
        int minY;
        int maxY;
        if (this.posY < this.prevY) {
            minY = this.posY;
            maxY = this.prevY;
        } else {
            minY = this.prevY;
            maxY = this.posY;
        }
        short[][] lines = Landscape.instance.pathLines;
        for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
            // Only enabled path lines of type 0 act as walls.
            if (Landscape.instance.pathTypes[lineIndex] == 0 && Landscape.instance.pathEnabled[lineIndex]) {
                short[] points = lines[lineIndex];
                // Points are packed as x,y pairs. Each step takes the segment from one pair to the
                // next, so a line of n pairs gives n - 1 segments.
                for (int j = 0; j < points.length - 2; j += 2) {
                    short x1 = points[j];
                    short y1 = points[j + 1];
                    short x2 = points[j + 2];
                    short y2 = points[j + 3];
                    // Only vertical segments (equal x) count; floors and slopes are skipped.
                    if (x1 != x2) {
                        continue;
                    }
                    // The box overlap rejects far segments cheaply. The exact test starts one unit
                    // above prevY.
                    if (GameUtil.rectsOverlap(minX, minY, maxX, maxY, x1, y1, x2, y2) &&
                            GameUtil.instance.segmentsIntersect(this.prevX, this.prevY - 1, this.posX, this.posY, x1, y1, x2, y2)) {
                        if (x2 - x1 == 0) {
                            // A rightward move stops one unit left of the wall and a leftward move
                            // one unit right of it. Without horizontal movement the position is
                            // kept.
                            if (this.posX > this.prevX) {
                                this.posX = x1 - 1;
                            } else if (this.posX < this.prevX) {
                                this.posX = x1 + 1;
                            }
                        }
                        // Only the first crossed segment is handled in each tick.
                        reverse();
                        return;
                    }
                }
            }
        }
    }

    public final void render(Graphics g) {
        GameUtil.setClipScreen(g);
        // The direction is passed with the frame; during a pause it is 0.
        GadgetManager.drawImageAt(g, frames[this.animIndex], this.posX, this.posY, this.direction);
    }

    public final void releaseImages() {
        // This clears the static frames for every instance; the next construction reloads the
        // empty slots.
        for (int i = 0; i < frames.length; i++) {
            frames[i] = null;
        }
    }

    public final boolean handleKey(int keyCode) {
        return false;
    }

    public final void onInteract() {
    }

    public final boolean isBlocking() {
        return false;
    }

    private void resetAnim() {
        this.animIndex = 0;
        this.animTick = 0;
    }

    /**
     * Updates left to stand still; reset sets it to 0.
     */
    int pauseFrames;
    int startX;
    int prevX;
    int prevY;
    int direction;
    int animIndex;
    int animTick;
    boolean bounces;
    int minX;
    int maxX;
    /**
     * Counts reset calls since the most recent construction.
     */
    static int spawnCount;
    static int speed = Landscape.tileSize / 4;
    static int frameCount = 4;
    /**
     * The array has four slots; the two-frame variant uses only the first two.
     */
    static Image[] frames = new Image[4];
}
