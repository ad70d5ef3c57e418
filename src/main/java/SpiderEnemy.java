/*
 * A spider that climbs and drops on a thread hanging from its spawn height, knocking the player
 * back when within reach. Each reset delays the start by one tick-length per earlier reset, so
 * spiders begin one after another. update moves the spider vertically, stops it from rising above
 * its anchor, and through clampToWalls turns it back when it crosses a horizontal path segment.
 * Frames and speed are static and shared by all spiders.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpiderEnemy extends Entity {
    SpiderEnemy(short x, short y, int type) {
        super(x, y, type);
        spawnCount = 0;
        // The spawn height becomes the top of the thread and the highest point the spider can
        // reach.
        this.anchorY = y;
        loadFrames();
    }

    private boolean isNearPlayer() {
        return GadgetManager.isWithinReach(this.posX, this.posY, this.width, this.height);
    }

    private void loadFrames() {
        for (int i = 0; i < 2; i++) {
            if (frames[i] == null) {
                frames[i] = GameUtil.loadImage("/spider_" + i + ".png");
            }
        }
        this.width = frames[0].getWidth();
        this.height = frames[0].getHeight();
    }

    public final void reset() {
        speed = Landscape.tileSize / 6;
        // index counts resets since the latest construction. The third reset with a tick of 20
        // waits 40 updates before moving.
        this.index = spawnCount++;
        this.delay = 0;
        this.startDelay = GameState.tick * this.index;
        this.frame = 0;
        this.animTick = 0;
        // vy 1 moves down, because posY grows downward.
        this.vy = 1;
    }

    private void reverse() {
        this.vy = this.vy > 0 ? -1 : 1;
    }

    public final void update() {
        // The start delay passes before prevY is recorded, so nothing moves or collides during it.
        if (this.startDelay > 0) {
            this.startDelay--;
            return;
        }
        this.prevY = this.posY;
        if (this.delay > 0) {
            this.delay--;
            // While the delay runs, vy is held at -1, so the spider climbs once the delay ends.
            this.vy = -1;
            return;
        }
        if (isNearPlayer()) {
            // The knock-back value is the signed horizontal offset, positive when the player is
            // right of the spider.
            PlayerWallace.instance.knockBack(PlayerWallace.instance.posX - this.posX);
        }
        this.posY += this.vy * speed;
        // Rising above the anchor is clamped and the spider turns back down.
        if (this.posY < this.anchorY) {
            this.posY = this.anchorY;
            reverse();
        }
        this.animTick--;
        // animTick goes back to 0 each time it goes negative, so the two frames alternate on every
        // update.
        if (this.animTick < 0) {
            this.animTick = 0;
            this.frame++;
            if (this.frame >= 2) {
                this.frame = 0;
            }
        }
        clampToWalls();
    }

    private void clampToWalls() {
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
            if (Landscape.instance.pathTypes[lineIndex] == 0) {
                short[] points = lines[lineIndex];
                for (int j = 0; j < points.length - 2; j += 2) {
                    short x1 = points[j];
                    short y1 = points[j + 1];
                    short x2 = points[j + 2];
                    short y2 = points[j + 3];
                    // Only horizontal segments stop the spider.
                    if (y1 != y2) {
                        continue;
                    }
                    // Segments at the anchor height are ignored, so the level the spider hangs
                    // from never blocks it.
                    if (y1 == this.anchorY) {
                        continue;
                    }
                    // The box has zero width at posX, and the exact test runs along the vertical
                    // path starting one unit above prevY.
                    if (GameUtil.rectsOverlap(this.posX, minY, this.posX, maxY, x1, y1, x2, y2) &&
                            GameUtil.instance.segmentsIntersect(this.posX, this.prevY - 1, this.posX, this.posY, x1, y1, x2, y2)) {
                        // The spider is placed one unit above the segment and turned upward; only
                        // the first hit in a tick is handled.
                        this.posY = y1 - 1;
                        reverse();
                        return;
                    }
                }
            }
        }
    }

    public final void render(Graphics g) {
        GameUtil.setClipScreen(g);
        Image frame = frames[this.frame];
        int topY = this.posY - this.height;
        // The thread runs from anchorY - height to the top of the body, so it lengthens as the
        // spider drops.
        GadgetManager.drawLine(g, 0xBDBDBD, this.posX, this.anchorY - this.height, this.posX, topY);
        // The spider is always drawn with direction 1, since it never turns sideways.
        GadgetManager.drawImageAt(g, frame, this.posX, this.posY, 1);
    }

    public final void releaseImages() {
        // Clearing the static frames affects every spider; the next construction reloads them.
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

    int frame;
    int anchorY;
    int prevY;
    int vy;
    int animTick;
    int index;
    int delay;
    int startDelay;
    static int spawnCount;
    static int speed = Landscape.tileSize / 6;
    static Image[] frames = new Image[2];
}
