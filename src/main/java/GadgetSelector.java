/*
 * Drives the gadget picker and the winch animation that delivers the chosen gadget. activate opens
 * a panel that shows a cover until a countdown in update runs out or the confirm key is pressed,
 * then shows a book page for browsing unlocked gadgets. Confirming with enough points starts
 * placement: state goes 1 (winch lowering), 2 (hammering), 3 (raising), 0 (idle). useGadget
 * charges the cost and applies the gadget partway through this. awardPoints, refundGadget, unlock
 * and addBonus change the shared points and unlock state. The static instance is set by the
 * constructor and used by drawCentered and drawHighlight.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GadgetSelector {
    private static final int NONE = 0, ALARM = 1;
    private static final int COUNT = 12;

    static GadgetSelector instance;
    /**
     * Built from GameState.stringTable when the class is first initialised, so that table must be
     * filled before any use of this class. gadgetNames, gadgetSprites and gadgetCosts are indexed
     * by the same gadget number, from 0 (NONE) to 11.
     */
    static final String[] gadgetNames = {
        GameState.stringTable[50], GameState.stringTable[51], GameState.stringTable[52], GameState.stringTable[54], GameState.stringTable[53], GameState.stringTable[60],
        GameState.stringTable[58], GameState.stringTable[59], GameState.stringTable[61], GameState.stringTable[55], GameState.stringTable[56], GameState.stringTable[57] };
    static String[] gadgetSprites = {
        "no_sign", "gadget_muffler", "gadget_generator", "gadget_catapult_0", "gadget_pogo_0", "gadget_trampoline", "gadget_balloons",
        "gadget_fan_0", "gadget_spring_0", "gadget_boxing_glove_3", "icon_teleport", "icon_boot" };
    final int[] gadgetCosts = {
        0, 3, 2, 3,   5, 3, 2, 2,   3, 3, 5, 5 };

    /**
     * Fixed at class initialisation from GameState.tick. For example, a tick of 20 gives 30
     * updates.
     */
    static final int countdownStart = GameState.tick * 3 / 2;
    static final String[] frameNames = { "frame_left", "frame_right", "frame_top", "frame_bottom",
                                         "corner_top_left", "corner_top_right", "corner_bottom_left", "corner_bottom_right" };
    static final int dropDelay = GameState.tick * 3 / 2;
    int points;
    int earnedPoints, bonus;
    BitmapFont font;
    boolean active, finished;
    int selected, countdown, dropCounter;
    int iconIndex;
    Image icon;
    Image arrow;
    Image[] glowFrames = new Image[8];
    Image[] bookFrames = new Image[8];
    Image[] coverFrames = new Image[8];
    Image coverCentre;
    Image[] hammerFrames = new Image[2];
    Image[] winchFrames = new Image[3];
    Image rope;
    /**
     * state is the winch phase, 0 to 3. targetY and baseX are the world position of the target,
     * and posY is the winch's current world y.
     */
    int state, targetY, baseX, posY, buildFacing;
    boolean usedAny;
    boolean[] unlocked = new boolean[COUNT], used = new boolean[COUNT];
    int unlockCount, useCount;
    boolean firstRun;

    int panelX, panelY, panelW, panelH;

    GadgetSelector() {
        instance = this;
        font = GameState.font;
    }

    /**
     * selected is set to -1 first so that moveSelection(1) starts its search at index 0, the only
     * unlocked entry after resetProgress.
     */
    public final void reset() {
        active = false;
        iconIndex = -1;
        computeLayout();
        resetTimer();
        unlockCount = 0;
        useCount = 0;
        usedAny = false;
        state = 0;
        firstRun = true;
        resetProgress();
        points = 0;
        earnedPoints = 0;
        selected = -1;
        moveSelection(1);
    }

    final void loadImages() {
        arrow = GameUtil.loadImageOrBlank("/arrow1.png");
        for (int i = 0; i < glowFrames.length; i++) {
            glowFrames[i] = GameUtil.loadImageOrBlank("/gl_" + frameNames[i] + ".png");
            bookFrames[i] = GameUtil.loadImageOrBlank("/book_" + frameNames[i] + ".png");
            coverFrames[i] = GameUtil.loadImageOrBlank("/cover_" + frameNames[i] + ".png");
        }
        coverCentre = GameUtil.loadImageOrBlank("/cover_centre.png");
        for (int i = 0; i < hammerFrames.length; i++) {
            hammerFrames[i] = GameUtil.loadImageOrBlank("/gromit_hammer_" + i + ".png");
        }
        for (int i = 0; i < winchFrames.length; i++) {
            winchFrames[i] = GameUtil.loadImageOrBlank("/gromit_winch_" + i + ".png");
        }
        rope = GameUtil.loadImageOrBlank("/rope.png");
    }

    private void resetProgress() {
        unlocked[0] = true;
        for (int i = 1; i < COUNT; i++) {
            unlocked[i] = false;
            used[i] = false;
        }
    }

    final void activate() {
        // Opening is refused while the winch is still moving or the panel is already open. The
        // hint is shown only once, guarded by shownFlags[3].
        if (state != 0) {
            return;
        }
        if (active) {
            return;
        }
        active = true;
        if (firstRun
            && !Messages.shownFlags[3]) {
            Messages.instance.show(GameState.stringTable[148]);
            Messages.markShown(3);
        }
    }

    // Steps to the next unlocked gadget in the given direction, wrapping around.
    private void moveSelection(int delta) {
        // Tries at most COUNT steps, so with nothing unlocked selected stays unchanged. From 11
        // with delta +1, the index wraps to 0.
        for (int i = selected, j = 0; j < COUNT; j++) {
            i += delta;
            if (i >= COUNT) {
                i = 0;
            }
            if (i < 0) {
                i = COUNT - 1;
            }
            if (unlocked[i]) {
                selected = i;
                return;
            }
        }
    }

    private void resetTimer() {
        finished = false;
        countdown = countdownStart;
    }

    /**
     * The winch keeps animating even when the panel is closed. The countdown pauses while a
     * message is visible. In the code here, only reset restarts the countdown, so later openings
     * skip straight to the book page.
     */
    public final void update() {
        if (state != 0) {
            animateWinch();
        }
        if (!active
         || finished
         || Messages.instance.visible
         || countdown <= 0) {
            return;
        }
        countdown--;
        if (countdown == 0) {
            finished = true;
        }
    }

    private void startPlacement() {
        Entity target;
        // The target comes from ObjectManager and its position is read at once, so a target must
        // exist at this point.
        if (selected == ALARM) {
            target = ObjectManager.instance.findNearest(0, 0, 10, -1);
        }
        else {
            target = ObjectManager.instance.findActiveTrigger();
        }
        targetY = target.posY;
        baseX = target.posX;
        // The winch starts just above the top of the camera view, hidden.
        posY = Landscape.instance.cameraY - winchFrames[0].getHeight();
        buildFacing = PlayerWallace.instance.facing;
        state = 1;
        // Gadgets 4 and 6 move the player, so input stays locked until the hammering phase
        // finishes in animateWinch.
        if (selected == 4
         || selected == 6) {
            PlayerWallace.instance.inputLocked = true;
        }
        GameState.requestedSound = 7;
    }

    // Lowers the winch to the target, waits while hammering, then raises it again.
    private void animateWinch() {
        // Moves half a tile per update. With a tileSize of 16, the winch moves 8 px per update.
        int speed = Landscape.tileSize / 2;
        switch (state) {
            default:
            case 0: {
                break;
            }
            case 1: {
                posY += speed;
                // The position is clamped to targetY before hammering begins and the hammering
                // delay is started.
                if (posY > targetY) {
                    posY = targetY;
                    state = 2;
                    GameState.requestedSound = 8;
                    dropCounter = dropDelay;
                }
                break;
            }
            case 2: {
                if (dropCounter > 0) {
                    dropCounter--;
                    break;
                }
                // The cost is charged only here, after the wait, not when the player confirms.
                useGadget(selected);
                PlayerWallace.instance.inputLocked = false;
                state = 3;
                break;
            }
            case 3: {
                posY -= speed;
                // Once the winch is fully above the camera view it returns to idle, and activate
                // accepts again.
                if (posY < Landscape.instance.cameraY - winchFrames[0].getHeight()) {
                    state = 0;
                }
                break;
            }
        }
    }

    private void spawnHammerSmoke() {
        int rx = baseX + GameUtil.randomInt(PlayerWallace.instance.width / 2 * 2) - PlayerWallace.instance.width / 2;
        int ry = posY - GameUtil.randomInt(PlayerWallace.instance.height);
        ParticleSystem.instance.spawnSmoke(rx, ry, 0);
    }

    private void drawRope(Graphics g, int rx, int ry) {
        GameUtil.setClipScreen(g);
        // Tiles the rope image upward from ry, bottom-anchored, until it passes the top of the
        // screen.
        for (int topY = ry; topY > 0; topY -= rope.getHeight()) {
            g.drawImage(rope, rx, topY, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    private void drawGromit(Graphics g) {
        GameUtil.setClipScreen(g);
        // Subtracting the camera turns world coordinates into screen coordinates.
        int rx = baseX - Landscape.instance.cameraX;
        int ry = posY - Landscape.instance.cameraY;
        int frame;
        if (state == 2) {
            // The frame advances every second frameTick. Smoke spawns on every fourth tick while
            // hammering.
            frame = (GameWorld.instance.frameTick / 2) % hammerFrames.length;
            g.drawImage(hammerFrames[frame], rx, ry, Graphics.HCENTER | Graphics.BOTTOM);
            drawRope(g, rx, ry - hammerFrames[0].getHeight() / 2);
            if ((GameWorld.instance.frameTick % 4) == 0) {
                spawnHammerSmoke();
            }
        }
        else {
            frame = (GameWorld.instance.frameTick / 2) % winchFrames.length;
            g.drawImage(winchFrames[frame], rx, ry, Graphics.HCENTER | Graphics.VCENTER);
            drawRope(g, rx, ry);
        }
    }

    private void computeLayout() {
        // Screens 132 px wide or less use the whole view. Otherwise the panel is a centred square
        // of 3/4 of the smaller view side; a 176x208 view gives 132x132 at centreX − 66.
        if (GameState.screenWidth <= 132) {
            panelW = GameState.viewWidth;
            panelH = GameState.viewHeight;
            panelX = 0;
            panelY = 0;
            return;
        }
        panelX = GameState.centerX;
        panelY = GameState.centerY;
        panelW = Math.min(GameState.viewWidth, GameState.viewHeight);
        panelW = panelW * 3 / 4;
        panelH = panelW;
        panelX -= panelW / 2;
        panelY -= panelH / 2;
    }

    public final void paint(Graphics g) {
        if (state != 0) {
            drawGromit(g);
        }
        if (!active) {
            return;
        }
        int px = panelX, py = panelY;
        // While the countdown runs, only the cover is drawn.
        if (!finished) {
            drawCover(g, px, py, panelW, panelH);
            return;
        }
        drawBook(g, px, py, panelW, panelH);
        int cx = GameState.centerX, cy = py + font.lineHeight / 2;
        font.drawString(g, GameState.stringTable[235], cx, cy, Graphics.TOP | Graphics.HCENTER);
        cy += font.lineHeight;
        font.drawString(g, gadgetNames[selected], cx, cy, Graphics.TOP | Graphics.HCENTER);
        cy = panelY + panelH / 2;
        // The icon image is reloaded only when the selection changes or after hide or close has
        // cleared it.
        if (icon == null
         || iconIndex != selected) {
            icon = GameUtil.loadImageOrBlank("/" + gadgetSprites[selected] + ".png");
            iconIndex = selected;
        }
        // Images 2 px tall or less are not drawn.
        if (icon != null
         && icon.getHeight() > 2) {
            g.drawImage(icon, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
        }
        cy = panelY + panelH - font.lineHeight / 2 - font.lineHeight * 2;
        // Until a gadget is unlocked, two instruction lines replace the cost, points and arrows.
        if (firstRun) {
            font.drawString(g, GameState.stringTable[236], cx, cy, Graphics.TOP | Graphics.HCENTER);
            cy += font.lineHeight;
            font.drawString(g, GameState.stringTable[237], cx, cy, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        font.drawString(g, GameState.stringTable[238] + ": " + gadgetCosts[selected], cx, cy, Graphics.TOP | Graphics.HCENTER);
        cy += font.lineHeight;
        font.drawString(g, GameState.stringTable[239] + ": " + points, cx, cy, Graphics.TOP | Graphics.HCENTER);
        int aw = arrow.getWidth();
        cy = GameState.centerY;
        // The arrows sit two arrow widths inside the left and right panel edges, at the vertical
        // screen centre.
        px = GameState.centerX - panelW / 2 + aw * 2;
        g.setColor(0xFF0000);
        GameUtil.drawImageRegion(g, arrow, px, cy, Graphics.RIGHT | Graphics.VCENTER);
        px = GameState.centerX + panelW / 2 - aw * 2;
        g.drawImage(arrow, px, cy, Graphics.LEFT | Graphics.VCENTER);
        GameUtil.setClipScreen(g);
    }

    // Blinking arrows on both sides of the given world-space box.
    final void drawHighlight(Graphics g, int cx, int cy, int w, int h) {
        // Blinks: hidden for the first tick/8 of each tick/2 period. A tick of 16 hides it when
        // frameTick % 8 is 0 or 1.
        if ((GameWorld.instance.frameTick % (GameState.tick / 2)) < GameState.tick / 8) {
            return;
        }
        int x1 = cx - w / 2, y1 = cy - h / 2;
        x1 -= Landscape.instance.cameraX;
        // x1 is clamped at least one arrow width from the left edge. x2 is taken from the clamped
        // x1 and kept one arrow width from the right edge.
        if (x1 < arrow.getWidth()) {
            x1 = arrow.getWidth();
        }
        int x2 = x1 + w;
        if (x2 > GameState.viewWidth - arrow.getWidth()) {
            x2 = GameState.viewWidth - arrow.getWidth();
        }
        y1 -= Landscape.instance.cameraY;
        GameUtil.drawImageRegion(g, instance.arrow, x1, y1, Graphics.RIGHT | Graphics.VCENTER);
        g.drawImage(instance.arrow, x2, y1, Graphics.LEFT | Graphics.VCENTER);
    }

    public final void hide() {
        icon = null;
    }

    public final void onKey(int key) {
        // During the countdown, key 5 ends it at once and all other keys are ignored. On the book
        // page, key 1 moves back, key 2 moves forward and key 5 confirms.
        if (!finished) {
            if (key == 5) {
                finished = true;
            }
            return;
        }
        switch (key) {
            case 1: {
                moveSelection(-1);
                return;
            }
            case 2: {
                moveSelection(+1);
                return;
            }
            case 5: {
                confirm();
            }
            default: {
                return;
            }
        }
    }

    private boolean hasEnoughPoints(int index) {
        return points >= gadgetCosts[index];
    }

    private void confirm() {
        // NONE just closes. Otherwise a gadget is placed only if points cover its cost, and the
        // panel closes either way.
        if (selected != NONE) {
            if (hasEnoughPoints(selected)) {
                startPlacement();
            }
            else {
                showNotEnough();
            }
        }
        close();
    }

    private static void showNotEnough() {
        Messages.instance.show(GameState.stringTable[82]);
    }

    private void deductPoints(int amount) {
        // Points never go below zero.
        points -= amount;
        if (points < 0) {
            points = 0;
        }
    }

    private void useGadget(int index) {
        deductPoints(gadgetCosts[index]);
        // The first gadget used on level 1 resets the level timer.
        if (!usedAny
         && LevelLoader.currentLevel == 1) {
            LevelLoader.resetTimer();
        }
        usedAny = true;
        // useCount counts distinct gadgets used, not uses.
        if (!used[index]) {
            useCount++;
            used[index] = true;
        }
        switch (index) {
            case 4: {
                PlayerWallace.instance.startPogo();
                return;
            }
            case 6: {
                Entity target;
                // The balloon moves the player to the active trigger when there is one, before
                // starting.
                if ((target = ObjectManager.instance.findActiveTrigger()) != null) {
                    PlayerWallace.instance.posX = target.posX;
                    PlayerWallace.instance.posY = target.posY;
                }
                PlayerWallace.instance.startBalloon();
                return;
            }
            default: {
                GadgetManager.instance.spawnGadget(index);
                return;
            }
        }
    }

    private void close() {
        active = false;
        icon = null;
    }

    final void awardPoints(int amount) {
        points += amount;
        // earnedPoints only grows. Spending and refunds do not change it.
        earnedPoints += amount;
        if (!Messages.shownFlags[0]) {
            Messages.instance.show(GameState.stringTable[149]);
            Messages.markShown(0);
        }
    }

    static void drawCentered(Graphics g, String text, int y) {
        BitmapFont f = GameState.font;
        // The frame is twice the text width and two lines tall, centred across the view. Text 40
        // px wide with lineHeight 12 gives an 80x24 frame. It relies on instance having been
        // constructed.
        int w_ = f.measureChars(text.toCharArray()), h_ = f.lineHeight * 2;
        w_ *= 2;
        int x_ = (GameState.viewWidth - w_) / 2, y_ = y - h_ / 2;
        instance.drawFrame(g, x_, y_, w_, h_);
        f.drawString(g, text, GameState.centerX, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    final void unlock(int index) {
        unlocked[index] = true;
        // Repeat unlocks of the same gadget still add to unlockCount. Clearing firstRun makes the
        // book page show costs and points.
        unlockCount++;
        firstRun = false;
        // If the selection was on NONE, it moves to the first unlocked gadget after index 0.
        if (selected == NONE) {
            moveSelection(1);
        }
        Messages.instance.show(
            index == ALARM ?
                GameState.stringTable[140] :
                GameUtil.replaceDelimiter(GameState.stringTable[80], "%1", gadgetNames[index]));
    }

    final void drawFrame(Graphics g, int x, int y, int w, int h) {
        drawPanel(g, glowFrames, 0xFFFFFF, false, x, y, w, h);
    }

    final void drawBook(Graphics g, int x, int y, int w, int h) {
        drawPanel(g, bookFrames, 0xFFFFFF, true, x, y, w, h);
    }

    private void drawCover(Graphics g, int x, int y, int w, int h) {
        drawPanel(g, coverFrames, 0x140B72, false, x, y, w, h);
        GameUtil.setClipScreen(g);
        g.drawImage(coverCentre, GameState.centerX, GameState.centerY, Graphics.HCENTER | Graphics.VCENTER);
    }

    // Frame images: 0 left, 1 right, 2 top, 3 bottom, 4-7 corners (TL, TR, BL, BR).
    private static void drawPanel(Graphics g, Image[] frames, int back, boolean drawEdge, int x, int y, int w, int h) {
        GameUtil.setClipScreen(g);
        g.setColor(back);
        if (drawEdge) {
            // In edge mode, the background extends left to screen x 0, ending 2 px inside the left
            // corner.
            g.fillRect(0, y, x - frames[4].getWidth() + 2, h);
        }
        // The background is two overlapping rectangles, full height between the corners and full
        // width between the corner heights, each 2 px larger so the edge images overlap them.
        int innerLeft = x + frames[4].getWidth(), innerTop = y + frames[4].getHeight();
        int innerRight = x + w - frames[5].getWidth(), innerBottom = y + h - frames[4].getHeight();
        g.fillRect(innerLeft - 2, y, innerRight - innerLeft + 4, h);
        g.fillRect(x, innerTop - 2, w, innerBottom - innerTop + 4);
        // Top and bottom edge tiles are clipped to the space between the corners.
        g.setClip(innerLeft - 2, y, innerRight - innerLeft + 4, h);
        for (int x_ = innerLeft - 2; x_ < innerRight + 4; x_ += frames[2].getWidth()) {
            g.drawImage(frames[2], x_, y, Graphics.TOP | Graphics.LEFT);
            g.drawImage(frames[3], x_, y + h, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (drawEdge) {
            g.setClip(0, y, x + 2, h);
            // In edge mode, the edge tiles are repeated leftward to the screen edge,
            // right-anchored.
            for (int x_ = x - frames[4].getWidth() + 2; x_ > 0; x_ -= frames[2].getWidth()) {
                GameUtil.drawImageRegion(g, frames[2], x_, y, Graphics.TOP | Graphics.RIGHT);
                GameUtil.drawImageRegion(g, frames[3], x_, y + h, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        g.setClip(0, innerTop - 2, GameState.viewWidth, innerBottom - innerTop + 4);
        for (int y_ = innerTop - 2; y_ < innerBottom + 4; y_ += frames[0].getHeight()) {
            g.drawImage(frames[0], x, y_, Graphics.TOP | Graphics.LEFT);
            if (drawEdge) {
                GameUtil.drawImageRegion(g, frames[0], x, y_, Graphics.TOP | Graphics.RIGHT);
            }
            g.drawImage(frames[1], x + w, y_, Graphics.TOP | Graphics.RIGHT);
        }
        GameUtil.setClipScreen(g);
        // Corners are drawn last, unclipped, so they cover the ends of the tiled edges.
        g.drawImage(frames[4], x, y, Graphics.TOP | Graphics.LEFT);
        g.drawImage(frames[6], x, y + h, Graphics.BOTTOM | Graphics.LEFT);
        if (drawEdge) {
            GameUtil.drawImageRegion(g, frames[4], x, y, Graphics.TOP | Graphics.RIGHT);
            GameUtil.drawImageRegion(g, frames[6], x, y + h, Graphics.BOTTOM | Graphics.RIGHT);
        }
        g.drawImage(frames[5], x + w, y, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(frames[7], x + w, y + h, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public final void addBonus() {
        // Unlocks every gadget and adds 50 points.
        for (int i = 0; i < unlocked.length; i++) {
            unlocked[i] = true;
        }
        points += 50;
    }

    final void refundGadget(int index) {
        // Returns the gadget's cost to points. The message with the name and new total appears
        // only once.
        points += gadgetCosts[index];
        if (!Messages.shownFlags[2]) {
            String msg = GameUtil.replaceDelimiter(GameState.stringTable[81], "%1", gadgetNames[index]);
            msg = GameUtil.replaceDelimiter(msg, "%2", "" + points);
            Messages.instance.show(msg);
            Messages.markShown(2);
        }
    }
}
