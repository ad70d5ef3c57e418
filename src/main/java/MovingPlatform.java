/*
 * Platform that shuttles along one segment of the landscape's path lines, carrying the player. The
 * constructor finds the segment that has an endpoint at the spawn point. reset numbers the
 * platform and applies any starting offset from PATH_TABLE for the current level. Each update
 * moves the platform along the segment and rewrites that segment as the platform's top edge. It
 * moves the player by the same amount when the player's hitPlatform equals the platform's row.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MovingPlatform extends Entity {

    /**
     * This is a per-instance field, so the constructor's null check always loads a fresh image.
     */
    Image image;

    int direction;

    int progress;
    int row;
    int col;

    /**
     * Each row is {level, id, currentTime, totalTime}. For example, {11, 0, 1, 6} starts platform
     * 0 of level 11 one sixth of the way along.
     */
    static final int[][] PATH_TABLE = {
        { 11, 0, 1, 6 },
        { 11, 3, 0, 3 },
        { 11, 4, 1, 3 },
        { 11, 5, 2, 3 },
    };

    /**
     * Every constructor zeroes count and every reset takes the next number, so ids follow the
     * order of reset calls after the last construction.
     */
    static int count;
    int id;

    int deltaX;
    int deltaY;

    int[] startX;
    int[] startY;

    int length;
    /**
     * The platform moves one sixth of a tile per update.
     */
    static int moveStep = Landscape.tileSize / 6;

    MovingPlatform(int posX, int posY, int layer) {
        super(posX, posY, layer);
        startX = new int[2];
        startY = new int[2];
        if (image == null) {
            image = GameUtil.loadImage("/obj_moving_platform.png");
        }
        this.width = image.getWidth();
        this.height = image.getHeight();
        count = 0;
        findTrack();
        deltaX = startX[1] - startX[0];
        deltaY = startY[1] - startY[0];
        // If no segment was found, both endpoints are the spawn point, so length is 0 and update
        // does nothing.
        length = GameUtil.approxHypot(deltaX, deltaY);
    }

    public void releaseImages() {
    }

    public void reset() {
        moveStep = Landscape.tileSize / 6;
        id = count++;
        direction = 1;
        progress = 0;
        for (int i = 0; i < PATH_TABLE.length; i++) {
            if (PATH_TABLE[i][0] == LevelLoader.currentLevel
                    && PATH_TABLE[i][1] == id) {
                int currentTime = PATH_TABLE[i][2];
                int totalTime = PATH_TABLE[i][3];
                // For example, a length of 120 with {11, 0, 1, 6} gives a progress of 20.
                progress = length * currentTime / totalTime;
            }
        }
    }

    public void render(Graphics g) {
        int x = posX - Landscape.instance.cameraX;
        int y = posY - Landscape.instance.cameraY;
        int flags = Graphics.HCENTER | Graphics.TOP;
        g.drawImage(image, x, y, flags);
        if (Landscape.instance.showDebug) {
            g.setColor(0xFFFFFF);
            String idStr = "" + (id + 0);
            g.drawString(idStr, posX - Landscape.instance.cameraX,
                    posY - Landscape.instance.cameraY,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    public void update() {
        if (length == 0) {
            return;
        }
        // Direction 1 moves toward startX[1] and direction 0 back toward the start. Each end
        // clamps progress and reverses direction.
        if (direction == 1) {
            progress += moveStep;
            if (progress > length) {
                progress = length;
                direction = 0;
            }
        } else {
            progress -= moveStep;
            if (progress < 0) {
                progress = 0;
                direction = 1;
            }
        }
        int oldX = posX;
        int oldY = posY;
        // Position is interpolated linearly. For example, a start of (0,0), delta (60,0) and
        // progress 30 of 60 give posX 30.
        posX = startX[0] + deltaX * progress / length;
        posY = startY[0] + deltaY * progress / length;
        // The segment's two points are overwritten as the platform's left and right top corners,
        // both at posY. After this, the segment no longer holds the original track ends, which is
        // why they were copied into startX and startY.
        Landscape.instance.pathLines[row][col + 0]
                = (short) (posX - width / 2);
        Landscape.instance.pathLines[row][col + 1] = (short) posY;
        Landscape.instance.pathLines[row][col + 2]
                = (short) (posX + width / 2);
        Landscape.instance.pathLines[row][col + 3] = (short) posY;
        // The player is carried by the platform's displacement for this update.
        if (PlayerWallace.instance.hitPlatform == row) {
            PlayerWallace.instance.posX += posX - oldX;
            PlayerWallace.instance.posY += posY - oldY;
        }
    }

    public boolean isBlocking() {
        return false;
    }

    public void onInteract() {
    }

    public boolean handleKey(int keyCode) {
        return false;
    }

    private void findTrack() {
        short[][] lines = Landscape.instance.pathLines;
        int r = 0;
        for (; r < lines.length; r++) {
            short[] path = lines[r];
            int c = 0;
            // Each row holds x,y pairs. The segment at c uses points c..c+3, and the loop bound
            // keeps c+3 inside the row for even lengths.
            for (; c < path.length - 2; c += 2) {
                int x1Path = path[c];
                int y1Path = path[c + 1];
                int x2Path = path[c + 2];
                int y2Path = path[c + 3];
                if (x1Path == posX && y1Path == posY) {
                    startX[0] = x1Path;
                    startY[0] = y1Path;
                    startX[1] = x2Path;
                    startY[1] = y2Path;
                    row = r;
                    col = c;
                    return;
                }
                // When the spawn point is the second point, the endpoints are swapped, so
                // startX[0] is always the spawn point.
                if (x2Path == posX && y2Path == posY) {
                    startX[1] = x1Path;
                    startY[1] = y1Path;
                    startX[0] = x2Path;
                    startY[0] = y2Path;
                    row = r;
                    col = c;
                    return;
                }
            }
        }
        // If no endpoint matches, the track has zero length.
        startX[0] = posX;
        startY[0] = posY;
        startX[1] = posX;
        startY[1] = posY;
    }
}
