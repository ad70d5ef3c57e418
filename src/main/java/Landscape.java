/*
 * Holds the loaded level's tile grid, path lines and decoration objects, and drives the camera
 * that frames them. loadLevel copies the arrays out of LevelLoader and loads the tileset plus
 * images for only the decoration types that are placed. It sizes the level, hands object and
 * pickup data to the managers and only then sets levelReady, which paint and update check before
 * doing anything. Each update moves the camera toward the intro camera point, pending focus or
 * player, derives padded clip bounds from it, and passes those bounds to the managers. paint
 * layers background, tiles, decorations, pickups, objects and gadgets, then covers any area
 * outside a level smaller than the view.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Landscape {
/*===========================================
	CONSTANTS
===========================================*/
    boolean showDebug = false;//DEBUG draw collision
/*===========================================
	VARIABLES
===========================================*/

    //Dynamic tile info:
    static int defaultTileSize = 24;
    /**
     * Pixel size of one square tile; tile offsets, level pixel sizes and scrollStep are all
     * derived from it.
     */
    static int tileSize = 24;

    /**
     * A quarter of a tile (6 pixels at 24); how far targetCameraY moves per frame while the player
     * is outside the vertical dead zone in moveCamera.
     */
    static int scrollStep;
    /**
     * Grid size from the tile map rows and columns; the pixel sizes below are these times
     * tileSize, e.g. 40 columns give 960 pixels.
     */
    static int tilesAcross;
    static int tilesDown;
    static int levelPixelWidth;
    static int levelPixelHeight;

    /* Level gfx */
    short[][] tileMap;
    /**
     * Each row is a flat list of x,y pairs in level pixels forming a polyline; pathEnabled and
     * pathTypes are indexed in parallel with it.
     */
    short[][] pathLines;
    boolean[] pathEnabled;
    /**
     * Each row holds x, y and a type that starts at 1, so type minus one indexes gfxImages and the
     * size arrays.
     */
    short[][] gfxObjects;
    short[][] objectData;
    short[][] pickupData;
    short[] pathTypes;

    //Level graphics
    Image[] gfxImages;
    /**
     * Filled only for decoration types placed in the level; other entries stay zero and their
     * images stay null.
     */
    short[] gfxHalfWidths;
    short[] gfxWidths;
    short[] gfxHeights;

    //Camera
    int cameraX;
    int cameraY;
    /**
     * While true, moveCamera returns at once, so intro and focus timers also stop counting.
     */
    boolean frozen;
    int targetCameraY;//Keep this for autoscroll update
    /**
     * Counted down in shake(); while positive the camera jumps a full tile up or down on alternate
     * frames.
     */
    int shakeTimer;//Vertical shake value.
    /**
     * Margin and bounds, in level pixels, of the region the managers draw and update; see
     * updateClipBounds.
     */
    int viewMargin;
    int clipLeft;
    int clipRight;
    int clipTop;
    int clipBottom;

    //Frames the camera has not moved
    int stillFrames;

    /* Level finished */
    boolean levelReady;

    /* Level intro */
    boolean cameraLocked;
    boolean introActive;
    /**
     * Index into ObjectManager's object list of the current intro camera point; -1 before the
     * first one is chosen.
     */
    int introIndex;//Current counter position

    /* Focus */
    int focusIndex;
    int focusMode;

    //Landscape and Hud:
    //The actual y height to paint the landscape.
    int drawHeight;

    /* Image cache */
    LevelLoader levelData;
    Image backgroundImage;

    /**
     * The tileset image of the current level.
     */
    Image levelTiles;

    /**
     * During the intro the camera pauses at certain points to show something.
     */
    static final int INTRO_DURATION = GameState.tick * 3;
    static final int INTRO_MID = INTRO_DURATION / 2;
    /**
     * Counts down during the intro. At zero, we move to the next
     * position; halfway, the level message is shown.
     */
    int introTimer;
    ObjectManager objectManager;
    PickupManager pickupManager;
    GadgetManager gadgetManager;
    /**
     * The current actor to focus on.
     */
    Entity focusActor;
    /**
     * When non-null, moveCamera centres on this actor instead of focusActor until the focus timer
     * runs out.
     */
    Entity pendingFocus;
    // Player start, set from the level's start object.
    int startX;
    int startY;
    /**
     * Frames the camera stays on an off-screen actor: focusDelayed uses the long value, focusOn
     * the short one.
     */
    static final int FOCUS_DELAY = GameState.tick * 3;//Time spent paused.
    static final int FOCUS_SHORT_DELAY = GameState.tick * 2;
    int focusTimer;

    /**
     * Background colors.
     */
    static final int[] backgroundColors = {
            0xffffff, 0xffffff, 0xffffff,
            0x000000, 0x000000, 0x9ecef9,
            0x000000, 0x000000, 0x9ecef9,
            0x92c8e9, 0x9ecef9, 0x11191c,
            0x11191c, 0x11191c, 0x000000
    };
    static final String[] backgroundPaths = {
            null, null, null,
            null, null, "/back_01.png",
            null, null, "/back_01.png",
            "/street_bg.png", "/back_01.png", "/moon_bg.png",
            "/moon_bg.png", null, null
    };
/*===========================================
	CLASS FIELDS
===========================================*/
    static Landscape instance;
    /**
     * For tile index n, the pixel offset of that tile inside the tileset image, laid out 9 per
     * row; e.g. tile 10 is column 1 row 1, offset (24, 24).
     */
    int[] tileOffsetX;
    int[] tileOffsetY;

/*===========================================
	CONSTRUCTOR
===========================================*/
    Landscape() {
        this.tileOffsetX = new int[15*6];
        this.tileOffsetY = new int[15*6];
        this.stillFrames = 0;
        this.tileSize = 24;
        Landscape.instance = this;

        GameUtil.logMessage("Creating Landscape module:");


        //Default values:
        Landscape.tileSize = 24;
        GameUtil.logMessage("Tile Size: " + Landscape.tileSize);


        //Class init:
        this.objectManager = new ObjectManager();
        this.pickupManager = new PickupManager();
        this.gadgetManager = new GadgetManager();

        // Fills the offsets row by row, 10 rows of 9 tiles, which uses all 90 entries of the
        // tables.
        int count = 0;
        int rowMax = 10;
        int tileMax = 9;
        for (int row = 0; row < rowMax; ++row) {
            for (int col = 0; col < tileMax; ++col) {
                this.tileOffsetX[count] = col * Landscape.tileSize;
                this.tileOffsetY[count] = row * Landscape.tileSize;
                count++;
            }
        }

        this.drawHeight = GameState.viewHeight + GameState.controlBarHeight;
        this.levelReady = false;
        this.levelData = new LevelLoader();
        GameUtil.logMessage("~Landscape");
    }

/*===========================================
	METHODS
===========================================*/

    /*===========================================
        RESET
    ===========================================*/
    final void resetView() {
        // Snaps the camera to the player and starts the intro when the level has intro points; it
        // reads level sizes, so it belongs after loadLevel.
        this.resetCamera();
    }

    /*===========================================
        LEVEL LOADING
    ===========================================*/
    final void loadLevel(int levelId) {
        GameUtil.logMessage("Landscape: Load Level: " + levelId);

        //Immediate stop:
        this.levelReady = false;
        this.showDebug = false;
        this.introActive = false;
        // resetCamera starts the intro only when Ticker.nextId is above zero, so it is zeroed
        // before the new level's objects are loaded.
        Ticker.nextId = 0;

        //Try to create level:
        try {
            //Load level startup data:
            this.levelData.loadLevel(levelId);

            //Reference new objects:
            if (Landscape.backgroundPaths[levelId] != null) {
                this.backgroundImage = GameUtil.loadImage(Landscape.backgroundPaths[levelId]);
            }
            // An image 2 pixels high or less is dropped, so drawBackground fills with the solid
            // colour only.
            if (this.backgroundImage != null && this.backgroundImage.getHeight() <= 2) {
                this.backgroundImage = null;
            }

            this.tileMap = this.levelData.tileGrid;
            this.pathLines = this.levelData.pathLines;
            // A fresh flag array sized to this level's paths; resetTileFlags then sets every entry
            // to true.
            this.pathEnabled = new boolean[this.pathLines.length];
            this.resetTileFlags();//Reset tiles hit.
            this.gfxObjects = this.levelData.gfxObjects;
            this.objectData = this.levelData.objectData;
            this.pickupData = this.levelData.pickupData;
            this.pathTypes = this.levelData.pathTypes;

            //Load level tiles:
            String tilesetImg = this.levelData.tilesetPath;
            // A missing tileset aborts the load through the catch below, leaving levelReady false.
            this.levelTiles = GameUtil.loadImageOrBlank(tilesetImg);
            if (this.levelTiles == null) {
                throw new Exception("Could not load level tile graphics.");
            }
            // Must run before the image loop, because it fills the objectSeen flags that decide
            // which images load.
            this.markUsedGfx();

            //Load gfx objects:
            String[] names = LevelLoader.objectNames;
            int objectCount = names.length;
            this.gfxImages = new Image[objectCount];
            this.gfxWidths = new short[objectCount];
            this.gfxHalfWidths = new short[objectCount];
            this.gfxHeights = new short[objectCount];
            // Only types that are both placed and named get an image and sizes; the rest stay null
            // and drawGfx skips them.
            for (int count = 0; count < objectCount; ++count) {
                if (this.levelData.objectSeen[count] == true) {
                    if (names[count] != null) {
                        this.gfxImages[count] = GameUtil.loadImage("/" + names[count] + ".png");
                        this.gfxWidths[count] = (short) this.gfxImages[count].getWidth();
                        this.gfxHalfWidths[count] = (short) (this.gfxWidths[count] / 2);
                        this.gfxHeights[count] = (short) this.gfxImages[count].getHeight();
                    }
                }
            }

            //Calculate physical dimensions:
            Landscape.tilesDown = this.tileMap.length;
            Landscape.tilesAcross = this.tileMap[0].length;
            Landscape.scrollStep = Landscape.tileSize / 4;
            Landscape.levelPixelWidth = Landscape.tilesAcross * Landscape.tileSize;
            Landscape.levelPixelHeight = Landscape.tilesDown * Landscape.tileSize;

            //Managers:
            ObjectManager.loadItemImages();
            PickupManager.loadImages();
            this.objectManager.loadObjects(this.objectData);
            this.pickupManager.load(this.pickupData);
            this.gadgetManager.clear();

            // levelReady is set last, so a failure in any step above leaves the level unpainted
            // and un-updated.
            this.levelData.updateLevel();
            this.levelReady = true;
        } catch (Exception err) {
            GameUtil.logMessage("EEK! ERROR LOADING LEVEL!");
            GameUtil.logException(err);
        }
        GameUtil.logMessage("~Load Level");
    }

    /**
     * Clears every objectSeen flag, then sets the one for each placed decoration's type minus one;
     * a stored type of 0 would index -1 and throw, which loadLevel catches.
     */
    private void markUsedGfx() {
        //Clear old ones:
        for (int count = 0; count < this.levelData.objectSeen.length; ++count) {
            this.levelData.objectSeen[count] = false;
        }

        for (int count = 0; count < this.gfxObjects.length; ++count) {
            //gfxObject[0] xPos
            //gfxObject[1] yPos
            //gfxObject[2] type, starting at 1
            int type = this.gfxObjects[count][2] - 1;
            this.levelData.objectSeen[type] = true;
        }
    }

/*===========================================
		OPERATIONS
===========================================*/

    /*===========================================
        LEVEL RESET
    ===========================================*/
    private void resetCamera() {
        // Unfreezes, drops any intro or focus lock, centres on the player at once through
        // moveCamera(true), then starts the intro if the level created intro points.
        this.frozen = false;

        this.cameraLocked = false;
        this.introTimer = 0;
        this.focusActor = PlayerWallace.instance;
        this.targetCameraY = this.cameraY;//Must be set to the current value.
        this.clearFocus();
        this.moveCamera(true);
        this.stillFrames = 0;

        GameUtil.logMessage("HEIGHT_PIXELS: " + Landscape.levelPixelHeight +
                " Global.canvasHeight: " + GameState.viewHeight +
                " drawHeight: " + this.drawHeight);

        if (Ticker.nextId > 0) {
            this.introActive = true;
            // Starting at -1 makes snapToNextIntroCam search from the first object.
            this.introIndex = -1;
            this.snapToNextIntroCam();
        }
        this.updateClipBounds();
    }

    /**
     * Scans forward from the entry after introIndex for the next object on layer 2, which is
     * treated as a Ticker. It becomes the focus with the camera locked and the intro timer full;
     * only the point with id 0 is snapped to instantly, while later ones are approached gradually
     * by moveCamera. When no such object remains, the intro ends.
     */
    private void snapToNextIntroCam() {
        //Find the right start point:
        int start = this.introIndex + 1;
        int count;
        for (count = start; count < ObjectManager.instance.objects.length; ++count) {
            if (ObjectManager.instance.objects[count].layer != 2) {
                continue;
            }

            this.introIndex = count;
            this.focusActor = ObjectManager.instance.objects[count];

            this.cameraLocked = true;
            this.introTimer = INTRO_DURATION;

            if (((Ticker) this.focusActor).id == 0) {
                this.moveCamera(true);
            }
            GameUtil.logMessage("Snapping to intro cam: " + count);

            return;
        }

        GameUtil.logMessage("No more intro cams.");
        this.endIntro();
    }

    /**
     * Closes any open message and hands the camera back to the player, with the vertical target
     * centred on the player's y.
     */
    final void endIntro() {
        if (Messages.instance.visible) {
            Messages.instance.close();
        }

        this.introActive = false;
        this.introTimer = 0;
        this.focusActor = PlayerWallace.instance;
        this.targetCameraY = this.focusActor.posY - this.drawHeight / 2;
    }

    /**
     * Shows a message only while the focus is a layer-2 point. On level 13 with a non-English
     * language, only point 0 shows string 130; otherwise point n shows introMessages[level][n]
     * when that entry exists and is non-null.
     */
    private void playLevelMessage() {
        if (this.focusActor == null) {
            return;
        }
        if (this.focusActor.layer != 2) {
            return;
        }
        int actorId = ((Ticker) this.focusActor).id;
        if (LevelLoader.currentLevel == 13 && GameState.defaultLanguage.compareTo("en") != 0) {
            if (actorId == 0) {
                Messages.instance.show(GameState.stringTable[130]);
            }
        } else if (actorId < LevelLoader.introMessages[LevelLoader.currentLevel].length &&
                LevelLoader.introMessages[LevelLoader.currentLevel][actorId] != null) {
            Messages.instance.show(LevelLoader.introMessages[LevelLoader.currentLevel][actorId]);
        }
    }

    /**
     * Debug overlay. Type-2 paths are cyan, type-1 green, other enabled paths red and disabled
     * ones blue; each is labelled with its index at its first point.
     */
    private void drawPaths(Graphics g) {
        if (this.pathLines == null) {
            return;
        }
        GameUtil.setClipScreen(g);
        GameUtil.setClipScreen(g);

        int count = 0;
        for (; count < this.pathLines.length; ++count) {
            short[] path = this.pathLines[count];

            if (this.pathTypes[count] == 2) {
                g.setColor(0x00ffff);
            } else if (this.pathTypes[count] == 1) {
                g.setColor(0x00ff00);
            } else if (this.pathEnabled[count] == true) {
                g.setColor(0xff0000);
            } else {
                g.setColor(0x0000ff);
            }

            // A path of k points holds 2k shorts and draws k-1 segments, e.g. 6 shorts give 2
            // lines.
            for (int pointIndex = 1; pointIndex < path.length / 2; ++pointIndex) {
                int xPos;
                int yPos;
                int xPos2;
                int yPos2;

                xPos = path[(pointIndex - 1) * 2 + 0];
                yPos = path[(pointIndex - 1) * 2 + 1] - this.cameraY;

                xPos -= this.cameraX;

                if (pointIndex == 1) {
                    g.drawString(count + "", xPos, yPos, Graphics.TOP | Graphics.LEFT);
                }

                xPos2 = path[(pointIndex) * 2 + 0];
                yPos2 = path[(pointIndex) * 2 + 1] - this.cameraY;

                xPos2 -= this.cameraX;

                //Draw line:
                g.drawLine(xPos, yPos, xPos2, yPos2);
            }
        }
    }

    /**
     * Fills the level area with the level's background color and
     * tiles the background image over it.
     */
    private void drawBackground(Graphics g) {
        GameUtil.setClipScreen(g);
        GameUtil.instance.fillScreen(g, 0x000000);

        // Blacks the screen, fills the level's area with its colour, then tiles the background
        // image inside a clip that matches the visible part of the level.
        int drawX = 0;
        int drawY = 0;
        int clipX = 0;
        int clipY = 0;
        int clipW = 0;
        int clipH = 0;

        //Draw solid color background:
        g.setColor(Landscape.backgroundColors[LevelLoader.currentLevel]);
        g.fillRect(0, 0, Math.min(Landscape.levelPixelWidth, GameState.viewWidth), Math.min(Landscape.levelPixelHeight, this.drawHeight));
        if (this.backgroundImage == null) {
            return;
        }

        int imageWidth = this.backgroundImage.getWidth();
        int imageHeight = this.backgroundImage.getHeight();


        int endX;
        int endY;
        // A level narrower than the view is centred, e.g. 192 wide in a 240 view starts at x 24; a
        // wider level scrolls the image at half the camera speed, e.g. cameraX 500 with a 200-wide
        // image gives drawX -(250 % 200) = -50.
        if (Landscape.levelPixelWidth < GameState.viewWidth) {
            //Center on x axis.
            drawX = clipX = (GameState.viewWidth - Landscape.levelPixelWidth) / 2;
            clipW = Landscape.levelPixelWidth;
            endX = drawX + Landscape.levelPixelWidth;
        } else {
            //Scroll across screen at half speed.
            drawX = -((this.cameraX / 2) % imageWidth);
            clipW = GameState.viewWidth;
            endX = GameState.viewWidth;
        }

        // A short level is centred and the image sits at its bottom; otherwise the image bottom
        // aligns with the view bottom.
        if (Landscape.levelPixelHeight < this.drawHeight) {
            //Center on y axis.
            drawY = clipY = (this.drawHeight - Landscape.levelPixelHeight) / 2;

            //Fit to bottom.
            if (imageHeight < Landscape.levelPixelHeight) {
                drawY += Landscape.levelPixelHeight - imageHeight;
            }
            endY = clipY + Landscape.levelPixelHeight;
            clipH = Landscape.levelPixelHeight;
        } else {
            //Scroll down screen.
            clipH = this.drawHeight;
            drawY = this.drawHeight - imageHeight;
            endY = this.drawHeight;

            //Adjust for half level.
            if (imageHeight > this.drawHeight) {
                int heightDiff = (Landscape.levelPixelHeight - this.drawHeight) - this.cameraY;
                drawY += heightDiff / 2;
                if (drawY > 0) {
                    drawY = 0;//Top if too high.
                }
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);

        // Draws copies stepping right by the image width; the loop ends only once drawX has passed
        // endX and drawY, advanced by the image height on each such check, has passed endY.
        for (; ; ) {
            g.drawImage(this.backgroundImage, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            drawX += imageWidth;
            if (drawX > endX && (drawY += imageHeight) > endY) {
                break;
            }
        }
    }

/*===========================================
		PAINT
===========================================*/

    /**
     * Renders the landscape. Here we draw, in order,
     * - The background and tiles
     * - Level gfx objects
     * - Managed enemies and objects
     * - Effects
     *
     * @param g - The graphics context
     */
    final void paint(Graphics g) {
        // Nothing is drawn until loadLevel has completed; the managers draw only inside the clip
        // bounds set by the last update.
        if (this.levelReady == false) {
            return;
        }
        this.drawTiles(g);
        this.drawGfx(g, -1);

        this.pickupManager.drawInRect(g, clipLeft, clipRight, clipTop, clipBottom);
        this.objectManager.drawObjects(g, clipLeft, clipRight, clipTop, clipBottom);
        this.gadgetManager.paint(g);

        // On level 10, decorations of type index 44 are drawn a second time so they appear above
        // the objects and gadgets.
        if (LevelLoader.currentLevel == 10) {
            //Draw this gfx type again on top.
            this.drawGfx(g, 44);
        }

        if (this.showDebug) {
            this.drawPaths(g);
        }

        //Cover up the level if it's too small.
        this.drawLetterbox(g);
    }

    /**
     * Each bar covers half of the leftover space, e.g. drawHeight 300 and a 240-high level give
     * 30-pixel bars at top and bottom.
     */
    private void drawLetterbox(Graphics g) {
        g.setClip(0, 0, GameState.viewWidth, this.drawHeight);

        if (Landscape.levelPixelHeight < this.drawHeight) {
            int barHeight = (this.drawHeight - Landscape.levelPixelHeight) / 2;
            g.setColor(0);
            g.fillRect(0, 0, GameState.viewWidth, barHeight);
            g.fillRect(0, this.drawHeight - barHeight, GameState.viewWidth, barHeight);
        }

        if (Landscape.levelPixelWidth < GameState.viewWidth) {
            int barWidth = (GameState.viewWidth - Landscape.levelPixelWidth) / 2;
            g.setColor(0);
            g.fillRect(0, 0, barWidth, this.drawHeight);
            g.fillRect(GameState.viewWidth - barWidth, 0, barWidth, this.drawHeight);
        }
    }

    /**
     * Paint level-specific x/y positions
     * -1 paint all
     * otherwise paints certain
     */
    private void drawGfx(Graphics g, final int typeToPaint) {
        //Render all other objects (such as trees, blocks.):
        GameUtil.setClipScreen(g);//Clip screen.

        for (int count = 0; count < this.gfxObjects.length; ++count) {
            short[] gfxObj = this.gfxObjects[count];
            int type = gfxObj[2] - 1;

            if (typeToPaint >= 0 && type != typeToPaint) {
                continue;
            }

            Image image = this.gfxImages[type];
            if (image == null) {
                continue;
            }

            short half = this.gfxHalfWidths[type];

            int xPos = gfxObj[0] - this.cameraX;
            int yPos = gfxObj[1] - this.cameraY;

            //If not off-screen:
            if (xPos - half <= GameState.viewWidth && xPos + half >= 0) {
                if (yPos >= 0) {
                    if (yPos - this.gfxHeights[type] <= this.drawHeight) {
                        if (image == null) {
                            GameUtil.logMessage("gfxObject:" + type + " = null");
                        }
                        g.drawImage(image,
                                xPos, yPos, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }
            }
        }
    }

    /**
     * Paint the level tile graphics.
     */
    private void drawTiles(Graphics g) {
        int startCol, x, y, tile, startRow;
        int xPos, yPos;
        int atX, atY;

        // The background is drawn first so that skipped tiles show it through.
        this.drawBackground(g);
        // A tileset narrower than 10 pixels is treated as not loaded, leaving only the background.
        if (this.levelTiles.getWidth() < 10) {
            /* Paranoid validation */
            GameUtil.logMessage("Didn't get level tiles.");
            return;
        }

        //Start drawing from left-side of camera:
        startCol = this.cameraX / Landscape.tileSize;
        startRow = this.cameraY / Landscape.tileSize;

        xPos = startCol * Landscape.tileSize - this.cameraX;
        yPos = startRow * Landscape.tileSize - this.cameraY;

        x = xPos;
        y = yPos;
        atX = startCol;

        int cutoff = this.tileMap[0].length;
        int skipEmpty = 0;//Skip empty tiles when set.

        // For tilesets 2, 4 and 5, tile 0 is left undrawn; other tilesets draw tile 0 from the
        // image like any other tile.
        if (LevelLoader.tilesetIndexByLevel[LevelLoader.currentLevel] == 2) {
            skipEmpty = 1;
        }
        if (LevelLoader.tilesetIndexByLevel[LevelLoader.currentLevel] == 4) {
            skipEmpty = 1;
        }
        if (LevelLoader.tilesetIndexByLevel[LevelLoader.currentLevel] == 5) {
            skipEmpty = 1;
        }

        for (atY = startRow; y < this.drawHeight; y += Landscape.tileSize, ++atY) {
            //Reset x position.
            x = xPos;
            atX = startCol;

            //Draw visible tiles in a row:
            for (; x < GameState.viewWidth; x += Landscape.tileSize, ++atX) {
                // Cells past the grid are skipped, and negative indices, which occur when a small
                // level is centred with a negative camera, are skipped too.
                if (atY >= Landscape.tilesDown || atX >= Landscape.tilesAcross) {
                    continue;
                }
                if (atX >= cutoff) {
                    break;
                }
                if (atX < 0 || atY < 0) {
                    continue;
                }

                tile = this.tileMap[atY][atX];
                if (tile == 0 && skipEmpty != 0) {
                    continue;
                }

                //Tile offset is "what needs to subtracted from the draw position
                //in order to show the correct portion of the tileset."
                //If we want the tile at index 1, then we'll want to subtract
                //the tile size once from the x-position.
                int imageX = this.tileOffsetX[tile];
                int imageY = this.tileOffsetY[tile];

                //Clip to the tile so the rest of the tileset isn't drawn.
                g.setClip(x, y, Landscape.tileSize, Landscape.tileSize);
                g.drawImage(this.levelTiles, x - imageX, y - imageY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /* Fields used for clipping.
     * Whenever the camera moves, these values are updated,
     * and the managers are informed so they can update
     * their creature list.
     */
    private void updateClipBounds() {
        this.viewMargin = Math.min(GameState.centerX, GameState.centerY);
        this.clipLeft = -this.viewMargin;
        this.clipRight = GameState.viewWidth + this.viewMargin;
        this.clipTop = -this.viewMargin;
        this.clipBottom = Landscape.instance.drawHeight + this.viewMargin;

        this.clipLeft += Landscape.instance.cameraX;
        this.clipRight += Landscape.instance.cameraX;
        this.clipTop += Landscape.instance.cameraY;
        this.clipBottom += Landscape.instance.cameraY;
    }

    /**
     * Moves the camera and updates the managers and level events.
     */
    final void update() {
        if (this.levelReady == false) {
            GameUtil.logMessage("Landscape:update: Level not ready.");
            return;
        }

        // The camera moves before the bounds are recomputed, so the managers work on this frame's
        // view; the gadgets update before the pickups and objects.
        this.moveCamera(false);
        this.updateClipBounds();
        this.gadgetManager.update();//Do before enemy manager.
        this.pickupManager.collectInRect(this.clipLeft, this.clipRight, this.clipTop, this.clipBottom);
        this.objectManager.updateObjects(this.clipLeft, this.clipRight, this.clipTop, this.clipBottom);

        //One-time events:
        this.levelData.checkLevelEvents();
    }

    /**
     * Check if this entity is on-screen.
     */
    private boolean isOnScreen(Entity entity) {
        if (entity.posX - entity.width / 2 < this.cameraX) {
            return false;
        }
        if (entity.posX + entity.width / 2 > cameraX + GameState.viewWidth) {
            return false;
        }

        if (entity.posY - entity.height < this.cameraY) {
            return false;
        }
        if (entity.posY > this.cameraY + GameState.viewHeight) {
            return false;
        }

        return true;
    }


/*===========================================
		FOCUS
===========================================*/

    /**
     * Focus on an actor, but only if it isn't already on-screen.
     * The focus clears by itself, or by calling clearFocus();
     */
    final void focusOn(Entity actor) {
        // Uses the short delay; an actor already fully on screen causes no change.
        this.startFocus(actor, FOCUS_SHORT_DELAY);
    }

    /**
     * Focus on an actor for the longer duration.
     */
    final void focusDelayed(Entity actor) {
        this.startFocus(actor, FOCUS_DELAY);
    }

    /**
     * Locks the camera and sets pendingFocus; moveCamera counts focusTimer down and calls
     * clearFocus at zero.
     */
    private void startFocus(Entity actor, int time) {
        if (this.isOnScreen(actor) == true) {
            return;
        }

        this.cameraLocked = true;
        this.focusTimer = time;
        this.pendingFocus = actor;
    }

    final void clearFocus() {
        // Afterwards the vertical target is re-centred on focusActor, so the camera drifts back to
        // it.
        this.focusTimer = 0;
        this.pendingFocus = null;
        this.cameraLocked = false;

        if (this.focusActor != null) {
            this.targetCameraY = this.focusActor.posY - this.drawHeight / 2;
        }
    }

/*===========================================
		CLIP POINT
===========================================*/

    /**
     * Moves the camera towards the focused actor, either
     * immediately or gradually.
     */
    private void moveCamera(boolean perfect) {
        if (this.frozen == true) {
            return;
        }

        //Before focus:
        if (this.introTimer > 0) {
            --this.introTimer;

            // Halfway through a point's time its message appears; at zero the next point is chosen
            // or the intro ends.
            if (this.introTimer == INTRO_MID) {
                this.playLevelMessage();
            }

            if (this.introTimer == 0) {
                this.snapToNextIntroCam();
            }
        }

        if (this.focusTimer > 0) {
            --this.focusTimer;

            if (this.focusTimer == 0) {
                this.clearFocus();
            }
        }

        int oldFx = this.cameraX;
        int oldFy = this.cameraY;

        // An actor is always needed here, so focusActor must be non-null whenever there is no
        // pending focus.
        Entity actor = (this.pendingFocus != null) ? (this.pendingFocus) : (this.focusActor);
        int xPos = actor.posX;
        int yPos = actor.posY;

        //Focus actor:
        int destX = xPos - GameState.viewWidth / 2;
        int destY = yPos - this.drawHeight / 2;

        if (this.focusActor == PlayerWallace.instance) {
            int yDiff = destY - this.targetCameraY;

            /* Camera follows Wallace one way */
            if (this.cameraLocked || perfect) {
                this.targetCameraY = destY;
            }
            if (Math.abs(yDiff) >= this.drawHeight / 8) {
                if (yDiff > 0) {
                    this.targetCameraY = this.targetCameraY + Landscape.scrollStep;
                } else {
                    this.targetCameraY = this.targetCameraY - Landscape.scrollStep;
                }
            }
            destY = this.targetCameraY;
        }

        if (perfect) {
            this.cameraX = destX;
            this.cameraY = destY;
            this.targetCameraY = destY;
        } else {
            this.cameraX = Landscape.approach(this.cameraX, destX, 1, 3);
            this.cameraY = Landscape.approach(this.cameraY, destY, 1, 3);
        }

        //Keep Wallace above the lower quarter of the view:
        if (this.focusActor == PlayerWallace.instance) {
            // With drawHeight 320, belowView is 240: a player at y 600 with cameraY 300 pushes
            // cameraY to 360.
            int belowView = this.drawHeight - this.drawHeight / 4;
            if (this.focusActor.posY > this.cameraY + belowView) {
                this.cameraY = this.focusActor.posY - belowView;
            }
        }

        this.clampCamera();

        // Compares against the position before this call, after clamping and shake.
        this.stillFrames = (oldFx == this.cameraX && oldFy == this.cameraY) ?
                this.stillFrames + 1 : 0;
    }


    /**
     * Moves value towards destination by val/max of the distance,
     * at least one step.
     */
    static int approach(int value, int destination, final int val, final int max) {
        int diff = destination - value;
        int incr = val * diff / max;
        if (diff != 0) {
            if (incr != 0) {
                value += incr;
            } else if (diff > 0) {
                ++value;
            } else {
                --value;
            }
        }
        return value;
    }

    /**
     * Shakes the camera vertically while the shake timer runs.
     */
    private void shake() {
        // An even remaining count moves the camera up a tile, an odd one down, so successive calls
        // jitter around the position.
        if (this.shakeTimer <= 0) {
            return;
        }

        if (this.shakeTimer > 0) {
            --this.shakeTimer;
        }

        if ((this.shakeTimer % 2) == 0) {
            this.cameraY -= Landscape.tileSize;
        } else {
            this.cameraY += Landscape.tileSize;
        }
    }

    /**
     * Keep camera inside the level. When level too small for screen, center it.
     */
    final void clampCamera() {
        // A level smaller than the view gets a negative camera that centres it, e.g. width 192 in
        // a 240 view gives cameraX -24, matching the offsets in drawBackground and drawLetterbox.
        if (Landscape.levelPixelWidth < GameState.viewWidth) {
            this.cameraX = (Landscape.levelPixelWidth - GameState.viewWidth) / 2;
        } else {
            if (this.cameraX < 0) {
                this.cameraX = 0;
            } else if (this.cameraX > Landscape.levelPixelWidth - GameState.viewWidth) {
                this.cameraX = Landscape.levelPixelWidth - GameState.viewWidth;
            }
        }

        if (Landscape.levelPixelHeight < this.drawHeight) {
            this.cameraY = (Landscape.levelPixelHeight - this.drawHeight) / 2;
            this.targetCameraY = this.cameraY;
            // For a short level the shake is applied after centring and is not clamped; for a
            // larger level it is applied before the clamp, so the clamp can cancel it at the
            // level's edges.
            this.shake();
        } else {
            //Clamp camera on y axis:
            this.shake();
            if (this.cameraY < 0) {
                this.cameraY = 0;
            } else if (this.cameraY > Landscape.levelPixelHeight - this.drawHeight) {
                this.cameraY = Landscape.levelPixelHeight - this.drawHeight;
            }
        }
    }

    /*===========================================
		DESTRUCTION
	===========================================*/
    final void destroyLevel() {
        // Drops the level data, tileset and decoration images, then the background image.
        GameUtil.logMessage("Landscape:destroyLevel");
        this.destroyObjects();
        this.backgroundImage = null;
    }

    private void destroyObjects() {
        GameUtil.logMessage("Landscape:destroyObjects");
        // Cleared first so paint and update stop using the arrays that are released below.
        this.levelReady = false;
        this.gfxObjects = null;
        this.levelTiles = null;

        //Unload the level data:
        this.levelData.unloadLevel();

        //Unload level graphics:
        this.gfxImages = null;
        this.gfxWidths = null;
        this.gfxHalfWidths = null;
        this.gfxHeights = null;
    }

    /**
     * Enables every path line; loadLevel calls it right after allocating pathEnabled.
     */
    private void resetTileFlags() {
        for (int count = 0; count < this.pathEnabled.length; ++count) {
            this.pathEnabled[count] = true;
        }
    }
}
