/*
 * Keeps a fixed pool of 50 particles in parallel arrays indexed by slot. State 0 is free, states 1
 * and 3 are falling pieces that bounce, and state 2 is smoke that ends at age 6. spawnBurst,
 * spawnSmoke and spawnSmokeTrail claim slots through allocParticle, which takes the first free
 * slot or else recycles the oldest. updateParticles advances motion and age once per call.
 * drawParticles draws each live slot relative to the Landscape camera. reset sets gravity from the
 * tile size and frees every slot.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ParticleSystem {
    short[] xPositions = new short[50];
    short[] yPositions = new short[50];
    /**
     * Floor height per slot, set by spawnBurst to the burst's y. Falling particles stop and bounce
     * there.
     */
    short[] maxYPositions = new short[50];
    short[] xVelocities = new short[50];
    short[] yVelocities = new short[50];
    /**
     * Count of updates since spawn. Smoke can start negative so that it waits before showing.
     */
    short[] ages = new short[50];
    byte[] states = new byte[50];

    /**
     * Added to a falling particle's vertical speed on every update. It is also the rebound speed
     * below which a particle comes to rest.
     */
    static int gravity;

    static ParticleSystem instance;
    Image[] smokeImages = new Image[6];
    Image[] shrapnelImages = new Image[5];
    Image[] pieceImages = new Image[3];

    ParticleSystem() {
        instance = this;
    }

    final void updateParticles() {
        for (int i = 0; i < 50; i++) {
            switch (states[i]) {
                case 1:
                case 3:
                    yVelocities[i] += gravity;
                    xPositions[i] += xVelocities[i];
                    yPositions[i] += yVelocities[i];

                    // Bounce off the floor, losing energy until it comes to rest
                    if (yPositions[i] >= maxYPositions[i]) {
                        yPositions[i] = maxYPositions[i];
                        // Example: landing at speed 20 rebounds at -18. With gravity 4, the
                        // particle rests once a rebound is slower than 4.
                        yVelocities[i] = (short) (-yVelocities[i] * 9 / 10);
                        if (-yVelocities[i] < gravity) {
                            states[i] = 0;
                        }
                    }
                    break;
                case 2:
                    // Smoke frees itself at age 6. A negative starting age from spawnSmoke first
                    // counts up toward 0.
                    if (ages[i] >= 6) {
                        states[i] = 0;
                    }
                    break;
            }
            if (states[i] != 0) {
                ages[i]++;
            }
        }
    }

    final void drawParticles(Graphics g) {
        GameUtil.setClipScreen(g);
        for (int i = 0; i < 50; i++) {
            Image img;
            switch (states[i]) {
                case 1:
                    // The slot number picks one of the five shrapnel images, so neighbouring slots
                    // look different.
                    img = shrapnelImages[i % 5];
                    break;
                case 2:
                    // A negative age means the puff is still delayed, so it is not drawn yet.
                    if (ages[i] < 0) continue;
                    int frame = ages[i];
                    if (frame >= 6) frame = 5;
                    img = smokeImages[frame];
                    break;
                case 3:
                    img = pieceImages[i % 3];
                    break;
                case 0:
                default:
                    continue;
            }
            // Positions are in world coordinates. Subtracting the camera gives screen coordinates,
            // and the image is centred on that point.
            g.drawImage(img, xPositions[i] - Landscape.instance.cameraX,
                        yPositions[i] - Landscape.instance.cameraY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Returns the slot it used, or -1. The search stops at the first free slot. With all 50 busy,
     * it reuses the slot with the greatest age, the earliest one on ties. If every busy age is
     * negative, no slot is found.
     */
    private int allocParticle(int x, int y, int state) {
        int oldest = -1;
        short maxAge = -1;
        int freeSlot = -1;

        for (int i = 0; i < 50; i++) {
            if (states[i] == 0) {
                freeSlot = i;
                break;
            }
            if (ages[i] > maxAge) {
                maxAge = ages[i];
                oldest = i;
            }
        }

        // No free slot: reuse the oldest particle
        if (freeSlot == -1) freeSlot = oldest;
        if (freeSlot != -1) initParticle(freeSlot, x, y, state);
        return freeSlot;
    }

    /**
     * State 0 leaves the slot untouched. Falling states get an x speed of randomInt(tileSize / 4)
     * minus tileSize / 8 and an upward, negative y speed.
     */
    private void initParticle(int slot, int x, int y, int state) {
        if (state == 0) {
            return;
        }
        ages[slot] = 0;
        xPositions[slot] = (short) x;
        yPositions[slot] = (short) y;
        states[slot] = (byte) state;

        switch (state) {
            case 1:
            case 3:
                xVelocities[slot] = (short) (GameUtil.randomInt(Landscape.tileSize / 4) - Landscape.tileSize / 8);
                yVelocities[slot] = (short) -GameUtil.randomInt(Landscape.tileSize / 2);
                break;
        }
    }

    /**
     * Spawns 8 particles for state 1 and 16 for any other state. Each is spread about one tile
     * across around x and up to radius above y, and all of them land back at y. Every second
     * particle also adds a smoke puff delayed by a random amount drawn from GameState.tick / 4.
     * The loop stops early when no slot is available.
     */
    final void spawnBurst(int x, int y, int radius, int state) {
        int count = state == 1 ? 8 : 16;
        for (int i = 0; i < count; i++) {
            int px = x + (short) (GameUtil.randomInt(Landscape.tileSize) - Landscape.tileSize / 2);
            int slot = allocParticle(px, y - (short) GameUtil.randomInt(radius), state);
            if (slot < 0) return;
            maxYPositions[slot] = (short) y;
            if (i % 2 != 0) {
                spawnSmoke(px, y - (short) GameUtil.randomInt(radius), GameUtil.randomInt(GameState.tick / 4));
            }
        }
    }

    final void reset() {
        // Gravity scales with the tile size: a tile size of 48 gives 8 per update.
        gravity = Landscape.tileSize / 6;
        for (int i = 0; i < 50; i++) {
            states[i] = 0;
        }
    }

    /**
     * Images are loaded through loadImageOrBlank. The images for state 3 are loaded only on level
     * 14.
     */
    final void loadImages() {
        for (int i = 0; i < smokeImages.length; i++) {
            smokeImages[i] = GameUtil.loadImageOrBlank(
                new StringBuffer().append("/smoke_").append(i).append(".png").toString());
        }
        for (int i = 0; i < shrapnelImages.length; i++) {
            shrapnelImages[i] = GameUtil.loadImageOrBlank(
                new StringBuffer().append("/shrapnel_").append(i).append(".png").toString());
        }
        if (LevelLoader.currentLevel == 14) {
            for (int i = 0; i < pieceImages.length; i++) {
                pieceImages[i] = GameUtil.loadImageOrBlank(
                    new StringBuffer().append("/pie_bits").append(i).append(".png").toString());
            }
        }
    }

    // Spawns a smoke puff; the negative age delays it from being drawn
    final void spawnSmoke(int x, int y, int age) {
        int slot = allocParticle(x, y, 2);
        if (slot < 0) return;
        ages[slot] = (short) -age;
    }

    /**
     * Places segments + 1 puffs from y upward, in steps of length / segments, each with a delay of
     * at least 1. Example: length 30 with 3 segments puts puffs at y, y-10, y-20 and y-30. A
     * segments value of 0 throws ArithmeticException.
     */
    static void spawnSmokeTrail(int x, int y, int length, int segments) {
        int curY = y;
        int stepY = length / segments;
        for (int n = 0; n < segments + 1; n++) {
            ParticleSystem.instance.spawnSmoke(x, curY, GameUtil.randomInt(GameState.tick / 4) + 1);
            curY -= stepY;
        }
    }
}
