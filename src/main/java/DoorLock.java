/*
 * Runs a four-digit combination puzzle. The first lock reset after construction becomes the
 * display door and shuffles a shared combination; each later one becomes a receptacle registered
 * in the static doors array in reset order. Interacting with a receptacle places the
 * lowest-numbered visible cheese icon from the HUD into it, returns any cheese it held, and then
 * checkCombination counts the receptacles holding the digit the combination expects at their slot.
 * The display shows that count, static noise while a receptacle is empty, or a success image at
 * four, but only once both armed and ready are set. A full match opens the door, but a match on
 * the first complete attempt reshuffles the combination instead.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DoorLock extends Entity {
    int currentDigit;
    static Image doorImage;
    static Image receptacleImage;
    static Image[] digitImages = new Image[5];
    static Image rightImage;
    static Image staticImage;
    /**
     * Number of receptacles matching the combination (0 to 4), or -1 while any receptacle is
     * empty; it is a static field even though it is written through this.
     */
    static int entered;
    /**
     * combination[i] is the digit, 0 to 3, expected in the receptacle at doors[i].
     */
    static int[] combination = new int[4];
    static int doorCount;
    static DoorLock[] doors = new DoorLock[4];
    boolean isDisplay;
    static boolean solved = false;
    static boolean ready;
    static boolean armed;
    static boolean firstTry;

    DoorLock(int posX, int posY, int typeId) {
        super(posX, posY, typeId);
        // Zeroing the shared count on each construction means the first reset() after the locks
        // are built creates the display door.
        this.doorCount = 0;
        solved = false;
        loadImages();
        this.width = doorImage.getWidth();
        this.height = doorImage.getHeight();
    }

    /** Lazy-load lock sprites */
    private static void loadImages() {
        if (doorImage == null) {
            doorImage = GameUtil.loadImageOrBlank("/obj_doorlock.png");
        }
        if (receptacleImage == null) {
            receptacleImage = GameUtil.loadImageOrBlank("/obj_doorlock_receptacle.png");
        }
        for (int i = 0; i < 4; i++) {
            if (digitImages[i] == null) {
                digitImages[i] = GameUtil.loadImageOrBlank("/obj_doorlock_" + i + ".png");
            }
        }
        if (rightImage == null) {
            rightImage = GameUtil.loadImageOrBlank("/obj_doorlock_right.png");
        }
        if (staticImage == null) {
            staticImage = GameUtil.loadImageOrBlank("/obj_doorlock_static.png");
        }
    }

    /** Reset per-door state and register */
    public final void reset() {
        this.currentDigit = -1;
        ready = false;
        armed = false;
        this.entered = -1;
        firstTry = true;
        if (this.doorCount == 0) {
            this.isDisplay = true;
            shuffleCombination();
        } else {
            this.isDisplay = false;
            // Receptacles fill doors[0] upward in the order they are reset; the display door
            // itself is not stored.
            doors[this.doorCount - 1] = this;
        }
        this.doorCount++;
    }

    public final void releaseImages() {
        doorImage = null;
        receptacleImage = null;
        for (int i = 0; i < 4; i++) {
            digitImages[i] = null;
        }
        rightImage = null;
        staticImage = null;
    }

    /** Draw door or receptacle and any selected digit */
    public final void render(Graphics g) {
        int drawX = this.posX - Landscape.instance.cameraX;
        int drawY = this.posY - Landscape.instance.cameraY;
        g.drawImage(this.isDisplay ? doorImage : receptacleImage, drawX, drawY, Graphics.HCENTER | Graphics.BOTTOM);
        if (this.isDisplay) {
            if (armed && ready) {
                Image img;
                // Top of the door plus a fifth of its height; for a 50-pixel door with its bottom
                // at 200, this is 160.
                int labelY = (drawY - doorImage.getHeight()) + doorImage.getHeight() / 5;
                if (this.entered < 0) {
                    // Skipping the draw when randomInt(10) returns 5 or more makes the static
                    // image flicker.
                    if (GameUtil.randomInt(10) >= 5) {
                        return;
                    }
                    img = staticImage;
                } else {
                    // Value 4 selects the success image; values 0 to 3 show how many slots match.
                    img = this.entered == 4 ? rightImage : digitImages[this.entered];
                }
                g.drawImage(img, drawX, labelY, Graphics.HCENTER | Graphics.TOP);
            }
            return;
        }
        if (this.currentDigit < 0) {
            return;
        }
        // The image is bottom-anchored, so subtracting a quarter of its height lifts the cheese
        // above the receptacle's base.
        int cheeseY = drawY - CheesePickup.images[this.currentDigit].getHeight() / 4;
        g.drawImage(CheesePickup.images[this.currentDigit], drawX, cheeseY, Graphics.HCENTER | Graphics.BOTTOM);
    }

    public final void update() {
    }

    public final boolean isBlocking() {
        // Only unsolved receptacles block, and only when GadgetManager.isWithinReach reports the
        // player in reach.
        if (this.isDisplay || solved) {
            return false;
        }
        return GadgetManager.isWithinReach(this.posX, this.posY, this.width, this.height);
    }

    /** Return index of visible cheese icon, or -1 */
    private static int findSelectedDigit() {
        // HUD icons 2 to 5 stand for digits 0 to 3; the lowest visible one is chosen.
        for (int i = 2; i <= 5; i++) {
            if (Hud.instance.iconVisible[i]) {
                return i;
            }
        }
        return -1;
    }

    public final void onInteract() {
        int newDigit;
        if (solved) {
            return;
        }
        newDigit = findSelectedDigit();
        // Nothing to place and nothing to take back, so only message 92 is shown.
        if (newDigit < 0 && this.currentDigit < 0) {
            Messages.instance.show(GameState.stringTable[92]);
            return;
        }
        int oldDigit = this.currentDigit;
        this.currentDigit = newDigit;
        if (this.currentDigit >= 0) {
            Hud.instance.hideIcon(this.currentDigit);
            GameState.requestedSound = 13;
            // Stores the digit, not the icon index: icon 4 becomes digit 2.
            this.currentDigit -= 2;
        }
        // Returns the previously held cheese to the HUD, so a swap or take-back never loses an
        // icon; with no icon visible, this just empties the receptacle.
        if (oldDigit >= 0) {
            Hud.instance.showIcon(oldDigit + 2);
        }
        checkCombination();
    }

    /** Shuffle the 4-digit combination with 20 random swaps */
    private static void shuffleCombination() {
        for (int i = 0; i < 4; i++) {
            combination[i] = i;
        }
        for (int i = 0; i < 20; i++) {
            // A swap may pick the same slot twice and change nothing, but the result is always a
            // permutation of 0 to 3.
            int a = GameUtil.randomInt(4);
            int b = GameUtil.randomInt(4);
            int tmp = combination[b];
            combination[b] = combination[a];
            combination[a] = tmp;
        }
    }

    /** Check if all locks match combination */
    private void checkCombination() {
        if (solved) {
            return;
        }
        // Counting starts at 0; if a doors slot is still null, the method returns with the partial
        // count, and an empty receptacle sets it to -1.
        this.entered = 0;
        for (int i = 0; i < 4; i++) {
            if (doors[i] == null) {
                return;
            }
            if (doors[i].currentDigit < 0) {
                this.entered = -1;
                return;
            }
            if (combination[i] == doors[i].currentDigit) {
                this.entered++;
            }
        }
        if (this.entered == 4) {
            // A correct first full attempt is rejected by reshuffling and rechecking; with
            // firstTry now false, a match against the new combination opens the door at once.
            if (firstTry) {
                shuffleCombination();
                firstTry = false;
                checkCombination();
                return;
            }
            Door.instance.tryOpen();
            Messages.instance.show(GameState.stringTable[93]);
            solved = true;
        }
        // Any complete attempt, right or wrong, ends the first try.
        firstTry = false;
    }

    public final boolean handleKey(int key) {
        return false;
    }

    /** Mark the keypad ready; show a message if it is not armed */
    static boolean arm() {
        if (!armed) {
            Messages.instance.show(GameState.stringTable[94]);
            return false;
        }
        // render shows the keypad digits only when both armed and ready are true.
        ready = true;
        return true;
    }
}
