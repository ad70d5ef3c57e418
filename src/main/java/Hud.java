/*
 * Draws the heads-up display and keeps level-wide counters: lives, cheese, crackers, rocket parts,
 * switches, dead sheep and bonus. loadImages must run before draw, because drawing reads the font
 * metrics and partsHeight that it sets. It loads each counter icon only on the level that draws
 * it. draw paints the play time, then, unless the gadget selector is open, the power-up icons, the
 * left column and the level counters. Blink effects run on countdowns decremented inside the draw
 * methods, so they step once per drawn frame. Other code reaches the display through the static
 * instance set by the constructor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hud {

    // registers the singleton instance
    Hud() {
        instance = this;
    }

    // load hud images
    final void loadImages() {
        fontImage = GameUtil.loadImageOrBlank("/fnt-hud.png");
        // The font strip holds 12 equal-width glyphs: digits 0 to 9 at indices 0 to 9, then '/' at
        // 10 and ':' at 11, as drawText maps them.
        charWidth = fontImage.getWidth() / 12;
        charHeight = fontImage.getHeight();

        lightbulbImage = GameUtil.loadImageOrBlank("/HUD_lightbulb.png");
        GameUtil.loadImageOrBlank("/HUD_decompile.png");
        heartImage = GameUtil.loadImageOrBlank("/HUD_heart.png");
        heartBlueImage = GameUtil.loadImageOrBlank("/HUD_heart_blue.png");
        partsImage = GameUtil.loadImageOrBlank("/HUD_parts.png");
        // partsHeight is static and serves as both row height and icon spacing for every counter
        // row.
        partsHeight = partsImage.getHeight();
        cheeseImage = GameUtil.loadImageOrBlank("/HUD_cheese.png");

        // level specific hud images
        if (LevelLoader.currentLevel == 9) {
            crackerImage = GameUtil.loadImageOrBlank("/HUD_cracker.png");
        }
        if (LevelLoader.currentLevel == 6) {
            rocketPartsImage = GameUtil.loadImageOrBlank("/HUD_rocket_parts.png");
        }
        if (LevelLoader.currentLevel == 5) {
            sheepImage = GameUtil.loadImageOrBlank("/HUD_sheep.png");
        }
        if (LevelLoader.currentLevel == 10) {
            sheepDeadImage = GameUtil.loadImageOrBlank("/HUD_sheep_dead.png");
        }
        if (LevelLoader.currentLevel == 7) {
            switchImage = GameUtil.loadImageOrBlank("/HUD_switch.png");
        }
        for (int i = 0; i < 7; i++) {
            // Icons load in iconNames order, so index i here is the index that showIcon and
            // hideIcon take.
            icons[i] = GameUtil.loadImageOrBlank("/" + iconNames[i] + ".png");
        }
    }

    // reset hud state for new level
    final void reset() {
        switchAmount = 0;
        deadSheepFlash = 0;
        deadSheepCount = 0;
        maxCheese = 0;
        cheeseCount = 0;
        crackerCount = 0;
        hurtTimer = 0;

        // Every power-up icon starts hidden on a new level.
        clearIconFlags();

        // A new level starts with three lives; addLife caps them at five.
        lives = 3;
        rocketParts = 0;
        bonus = 0;
    }

    // add bonus points
    final void addBonus(int amount) {
        bonus += amount;
    }

    // clear icon visibility flags
    private void clearIconFlags() {
        for (int i = 0; i < 7; i++) {
            iconVisible[i] = false;
        }
    }

    // draw active power-up icons in top-right
    private void drawIcons(Graphics graphics) {
        // Icons are laid out from the right edge leftward with anchor 24 (TOP|RIGHT), each step
        // moving by the icon's width plus 2 pixels.
        int x = GameState.viewWidth - 2;
        int y = 2;
        // On level 10 the first two right-hand rows hold the boss hearts and the dead-sheep
        // counter, so the icons move down two rows.
        if (LevelLoader.currentLevel == 10) {
            y += (partsHeight + 2) * 2;
        }
        GameUtil.setClipScreen(graphics);
        for (int i = 0; i < 7; i++) {
            // Hidden icons take up no space, so the visible ones close up toward the right.
            if (iconVisible[i]) {
                graphics.drawImage(icons[i], x, y, 24);
                x -= icons[i].getWidth();
                x -= 2;
            }
        }
    }

    // add a pulse event
    final void addDeadSheep() {
        deadSheepCount++;
        // Starting the flash makes the dead-sheep counter blink in drawLevelCounters.
        deadSheepFlash = flashDuration;
    }

    // draw player lives (health hearts)
    private void drawLives(Graphics graphics) {
        // hurtTimer counts down once per drawn frame, and the hearts are hidden whenever hurtTimer
        // / 2 is even. After the decrement, values 7 and 6 show, 5 and 4 hide, 3 and 2 show, 1 and
        // 0 hide.
        if (hurtTimer > 0) {
            hurtTimer--;
            if (hurtTimer / 2 % 2 == 0) {
                return;
            }
        }
        int x = 2;
        int y = 2;
        for (int i = 0; i < lives; i++) {
            // Anchor 20 (TOP|LEFT) with a step of the heart width plus 2 pixels.
            graphics.drawImage(heartImage, x, y, 20);
            x += heartImage.getWidth() + 2;
        }
    }

    // draw a row of blue hearts at the top right, blinking while the timer runs
    private void drawBossHealth(Graphics graphics, int timer, int count) {
        // The blink rule is the same as in drawLives, but the timer is only read here, not
        // decremented.
        if (timer > 0) {
            if (timer / 2 % 2 == 0) {
                return;
            }
        }
        int x = GameState.viewWidth - 2;
        int y = 2;
        for (int i = 0; i < count; i++) {
            // Blue hearts run from the right edge leftward, mirroring the player's hearts.
            graphics.drawImage(heartBlueImage, x, y, 24);
            x -= heartBlueImage.getWidth() + 2;
        }
    }

    // draw the interaction lightbulb above the player
    final void drawLightbulb(Graphics graphics) {
        boolean draw;
        // The bulb is skipped during the intro, after the last life is gone, or when the player
        // isn't free.
        if (Landscape.instance.introActive) {
            return;
        }
        if (lives < 0) {
            return;
        }
        if (!PlayerWallace.instance.isFree()) {
            return;
        }

        // Objects are asked first and gadgets only if no object answers; the bulb appears only
        // when one of them reports true.
        draw = ObjectManager.instance.tryActivate(false);
        if (!draw) {
            draw = GadgetManager.instance.activateNearby(false);
        }
        if (!draw) {
            return;
        }
        // From level 1 on, the hint message is shown the first time the bulb appears and never
        // again once its flag is set.
        if (LevelLoader.currentLevel >= 1 && !Messages.shownFlags[7]) {
            Messages.shownFlags[7] = true;
            Messages.instance.show(GameState.stringTable[141]);
        }
        // The player's world position is converted to screen space. Anchor 33 (BOTTOM|HCENTER)
        // centres the bulb just above the player's head at posY - height.
        int x = PlayerWallace.instance.posX - Landscape.instance.cameraX;
        int y = PlayerWallace.instance.posY - PlayerWallace.instance.height - Landscape.instance.cameraY;
        graphics.drawImage(lightbulbImage, x, y, 33);
    }

    // draw parts count (third row, left)
    private void drawPartsCount(Graphics graphics) {
        int textX = 0;
        // This is the third row: each row step is partsHeight + 2, so y = 2 + 2 * (partsHeight +
        // 2), which is 30 for partsHeight 12.
        int y = 2 + partsHeight + 2;
        y += partsHeight + 2;
        graphics.drawImage(partsImage, 2, y, 20);
        // Text starts one icon-height plus 2 pixels right of the icon, which treats the icon as
        // square, and is vertically centred on it.
        textX = 2 + (partsHeight + 2) ;
        int textY = y + partsHeight / 2;
        drawText(graphics, "" + (GadgetSelector.instance.points+0), textX, textY, Graphics.LEFT | Graphics.VCENTER);
    }

    // draw cheese count hud (second row)
    private void drawCheeseHud(Graphics graphics) {
        int textX = 0;
        // This is the second row, one step of partsHeight + 2 below the top margin.
        int y = 2 + partsHeight + 2;
        graphics.drawImage(cheeseImage, 2, y, 20);
        textX = 2 + (partsHeight + 2) ;
        int textY = y + partsHeight / 2;
        drawText(graphics, "" + cheeseCount + "/" + maxCheese, textX, textY, Graphics.LEFT | Graphics.VCENTER);
    }

    // draw a counter with icon at top-right (used for items like crackers, sheep, etc.)
    private void drawCounter(Graphics graphics, Image icon, int value, int max) {
        int x = GameState.viewWidth - 2;
        int y = 2;
        // On level 10 the first row holds the boss hearts, so the counter moves to the second row.
        if (LevelLoader.currentLevel == 10) {
            y += (partsHeight + 2);
        }
        graphics.drawImage(icon, x, y, 24);
        // The text ends partsHeight + 2 pixels left of the icon's right edge, and its right
        // alignment is handled by drawText.
        int textX = x - (partsHeight + 2);
        int textY = y + partsHeight / 2;
        String str = "" + value;
        // A max of 0 or less shows only the value. For example, 3 with max 5 gives "3/5", and 3
        // with max -1 gives "3".
        if (max > 0) {
            str = str + "/" + max;
        }
        drawText(graphics, str, textX, textY, Graphics.RIGHT | Graphics.VCENTER);
    }

    // draw a string with the hud bitmap font (digits, '/' and ':')
    private void drawText(Graphics graphics, String text, int x, int y, int align) {
        int length = text.length();
        // Alignment uses the whole string width, length * charWidth. Five characters of width 6
        // with HCENTER move x left by 15.
        if ((align & Graphics.HCENTER) != 0) {
            x -= (length * charWidth) / 2;
        } else if ((align & Graphics.RIGHT) != 0) {
            x -= length * charWidth;
        }
        if ((align & Graphics.BOTTOM) != 0) {
            y -= charHeight;
        } else if ((align & Graphics.VCENTER) != 0) {
            y -= charHeight / 2;
        }
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            int srcW;
            int srcX;
            int glyph;
            // Each character is clipped to one cell, so only one glyph of the full strip drawn
            // below is visible.
            graphics.setClip(x, y, charWidth, charHeight);
            if (ch == '/') {
                srcX = x;
                srcW = charWidth;
                glyph = 10;
            } else if (ch == ':') {
                srcX = x;
                srcW = charWidth;
                glyph = 11;
            } else {
                glyph = ch - '0';
                srcX = x;
                srcW = charWidth;
            }
            // The strip is shifted left by glyph * charWidth. With charWidth 6, x 50 and glyph 3,
            // the strip is drawn at 32, putting its columns 18 to 23 at 50 to 55.
            graphics.drawImage(fontImage, srcX - srcW * glyph, y, 20);
            x += charWidth;
        }
        // The per-character clipping above changed the clip, so it is put back to the full screen.
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    // draw the left column (lives, parts, cheese)
    private void drawLeftColumn(Graphics graphics) {
        // Hearts, then the parts row, then the cheese row, top to bottom.
        drawLives(graphics);
        drawPartsCount(graphics);
        drawCheeseHud(graphics);
    }

    // draw level-specific counters and indicators at the top right
    private void drawLevelCounters(Graphics graphics) {
        GameUtil.setClipScreen(graphics);
        if (LevelLoader.currentLevel == 5) {
            drawCounter(graphics, sheepImage, Sheep.sheepCount, 5);
        }
        if (LevelLoader.currentLevel == 6) {
            drawCounter(graphics, rocketPartsImage, rocketParts, 5);
        }
        if (LevelLoader.currentLevel == 7) {
            // The switch counter shows switchAmount minus 4 out of 4; switchAmount 6 shows "2/4".
            drawCounter(graphics, switchImage, switchAmount - 4, 4);
        }
        if (LevelLoader.currentLevel == 9) {
            drawCounter(graphics, crackerImage, crackerCount, 8);
        }
        if (LevelLoader.currentLevel == 4) {
            drawBossHealth(graphics, Penguin.instance.immunityTimer, Penguin.instance.lives);
        }
        if (LevelLoader.currentLevel == 10) {
            // Boss hearts take the first right-hand row and the dead-sheep counter the second.
            drawBossHealth(graphics, Dropper.instance.hitFlash, Dropper.instance.hits);
            if (deadSheepCount > 0) {
                // The flash counts down only while there are dead sheep. The counter shows when
                // deadSheepFlash / 2 is even, so it stays visible once the flash reaches 0.
                if (deadSheepFlash > 0) {
                    deadSheepFlash--;
                }
                if (deadSheepFlash / 2 % 2 == 0) {
                    drawCounter(graphics, sheepDeadImage, deadSheepCount, -1);
                }
            }
        }
        if (LevelLoader.currentLevel == 14) {
            drawBossHealth(graphics, PiellaBoss.instance.cooldown, PiellaBoss.instance.hitsLeft);
        }
    }

    // increment cracker count
    final void incrementCracker() {
        crackerCount++;
    }

    // main hud draw method
    final void draw(Graphics graphics) {
        // During the intro nothing is drawn, not even the play time.
        if (Landscape.instance.introActive) {
            return;
        }
        drawPlayTime(graphics);
        // While the gadget selector is open, only the play time is drawn.
        if (GadgetSelector.instance.active) {
            return;
        }
        drawIcons(graphics);
        drawLeftColumn(graphics);
        drawLevelCounters(graphics);
    }

    // draw the formatted time at the bottom centre
    private void drawPlayTime(Graphics graphics) {
        String text = GameUtil.formatTime(GameWorld.instance.playTimeMillis);
        // Bottom-centred at the landscape's drawing height.
        drawText(graphics, text, GameState.centerX, Landscape.instance.drawHeight, Graphics.BOTTOM | Graphics.HCENTER);
    }

    // add extra life (max 5)
    final void addLife() {
        lives++;
        if (lives > 5) {
            lives = 5;
        }
    }

    // show a power-up icon
    final void showIcon(int index) {
        // index runs from 0 to 6 in the order of iconNames.
        iconVisible[index] = true;
    }

    // hide a power-up icon
    final void hideIcon(int index) {
        iconVisible[index] = false;
    }

    // trigger player hurt flash
    final void startHurt() {
        // The hearts then blink for flashDuration drawn frames, as drawLives counts down.
        hurtTimer = flashDuration;
    }

    // advance warning counter and show message
    final void addRocketPart() {
        rocketParts++;
        String msg;
        // Below five parts, the count still missing replaces "%1"; after the second part it shows
        // 3.
        if (rocketParts < 5) {
            msg = GameUtil.replaceDelimiter(GameState.stringTable[98], "%1", "" + (5 - rocketParts));
            Messages.instance.show(msg);
            return;
        }
        // Only the fifth part shows the completion message; later calls only increase the count.
        if (rocketParts == 5) {
            Messages.instance.show(GameState.stringTable[99]);
        }
    }

    // show all power-up icons
    final void showAllIcons() {
        for (int i = 0; i < 7; i++) {
            iconVisible[i] = true;
        }
    }

    // increment cheese count
    final void incrementCheese() {
        cheeseCount++;
    }

    int cheeseCount = 0;
    static final String[] iconNames = {
        "icon_toast", "icon_teabag", "icon_cheese_cheshire",
        "icon_cheese_emmental", "icon_cheese_edam", "icon_cheese_stilton",
        "icon_porridge"
    };
    Image fontImage;
    int charWidth;
    int charHeight;
    Image lightbulbImage;
    Image heartImage;
    Image heartBlueImage;
    Image partsImage;
    Image cheeseImage;
    Image[] icons = new Image[7];
    boolean[] iconVisible = new boolean[7];
    static Hud instance;
    int lives;
    /**
     * Two ticks' worth of frames, shared by the hurt and dead-sheep blinks.
     */
    static final int flashDuration = GameState.tick * 2;
    int hurtTimer;
    int rocketParts;
    Image switchImage;
    int deadSheepFlash;
    int deadSheepCount;
    /**
     * Drawn on level 7 after subtracting 4.
     */
    int switchAmount;
    /**
     * Only accumulated by addBonus and zeroed by reset here.
     */
    int bonus;
    int maxCheese;
    Image crackerImage;
    int crackerCount;
    static int partsHeight;
    Image rocketPartsImage;
    Image sheepImage;
    Image sheepDeadImage;
}
