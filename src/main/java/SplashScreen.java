/*
 * Shows a sequence of splash images, each for a set number of update calls, then sets
 * GameState.sceneId to 1. reset picks the first image: the operator logo in operator mode 3, or
 * the next image if the logo loads only 1 pixel high. update counts calls and steps to the next
 * index once the current duration passes, and scroll skips the rest of the current image. While
 * the static done flag is set, update instead drives a seven-frame intro animation through tick,
 * rise and slide, until its last phase clears done.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements GameEntity {

    public boolean moving;

    public int baseY;

    public boolean ready;
    public int offset;

    private int index;

    public boolean reached;
    public int speed;

    public int timer;
    public int phase;

    public Image frame;
    private Image[] frames;

    private Image cached;
    private Image current;

    private final int centerX = GameState.screenHeight / 2;
    /**
     * Shifting left then halving gives back tick for non-negative values. For example, tick 20
     * gives 20.
     */
    private final int splashDuration = (GameState.tick << 1) / 2;

    private final int[] durations;
    private int elapsed;

    private final String[] imagePaths;

    public static boolean done = false;

    public SplashScreen() {
        int[] colors = {
            0x000000, 0x000000, 0x10205A, 0x272669
        };
        int[] centers = {
            centerX, centerX, centerX, centerX
        };
        // Durations are indexed like imagePaths: the first image gets five ticks and the later
        // ones one tick each.
        durations = new int[]{
            GameState.tick * 5, splashDuration, splashDuration, GameState.tick * 3
        };
        imagePaths = new String[]{
            "/SplashScreen-en.png",
            "/SplashScreen-en.png", "/SplashScreen-en.png"
        };
        int[] steps = {
            0, 8, 0, -4, 0, 2
        };
    }

    public void reset() {
        if (done) {
            loadFrames();
            setPhase(0);
        }
        // Operator mode 3 puts the operator logo into slot 0 and starts there; otherwise, the
        // display starts at slot 1.
        if (GameState.operatorMode == 3) {
            index = 0;
            imagePaths[index]
                    = "/" + GameState.operatorLogo;
        } else {
            index = 1;
        }
        current = GameUtil.loadImageOrBlank(imagePaths[index]);
        if (GameState.operatorMode == 3
                && current.getHeight() == 1) {
            index = 2;
            current = GameUtil.loadImageOrBlank(imagePaths[index]);
        }
        ControlBar.setLabels(GameState.playerName,
                (byte) 0, GameState.playerName, (byte) 0);
        // The last slot is set back to the default splash image.
        imagePaths[imagePaths.length - 1] = "/SplashScreen-en.png";
    }

    public void scroll(int direction) {
        if (index < imagePaths.length) {
            // Pushing elapsed past the duration makes the next update advance to the following
            // image.
            elapsed = durations[index] + 1;
        }
    }

    private void loadFrames() {
        if (frames == null) {
            frames = new Image[7];
        }
        for (int i = 0; i < frames.length; i++) {
            // Frames "001.png" to "007.png" are loaded without a leading slash.
            String frameName = "00" + (i + 1) + ".png";
            frames[i] = GameUtil.loadImageOrBlank(frameName);
        }
    }

    private void releaseFrames() {
        frames = null;
    }

    private void setPhase(int nextPhase) {
        phase = nextPhase;
        reached = false;
        moving = true;
        ready = false;
        offset = 0;
        timer = 0;
        frame = frames[nextPhase];
        // Each phase starts with the frame lowered by half its height. setDefaultSpeed then
        // overrides setSpeed's value with a negative speed. For example, height 120 gives speed
        // -20, so baseY goes 60, 40, 20, 0.
        baseY = frame.getHeight() >> 1;
        setSpeed(2);
        setDefaultSpeed(-3);
    }

    private void setSpeed(int pixels) {
        speed = (frame.getHeight() >> 1) / pixels;
    }

    private void setDefaultSpeed(int pixels) {
        speed = (frame.getHeight() >> 1) / pixels;
    }

    private void tick() {
        switch (phase) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                if (!reached) {
                    if (moving) {
                        // rise and slide report completion only when the public ready flag is also
                        // set; ready is cleared on each phase change and after rising.
                        if (rise(speed)) {
                            moving = false;
                            ready = false;
                            // After rising, the speed turns positive, at a quarter of the frame
                            // height per update, for the slide.
                            setSpeed(2);
                        }
                        timer = 0;
                        break;
                    }
                    // The frame holds for about sixteen updates before sliding.
                    if (timer > 15) {
                        reached = true;
                    }
                    break;
                }
                if (slide(speed)) {
                    setPhase(phase + 1);
                }
                break;
            case 6:
                if (!reached) {
                    if (moving) {
                        if (rise(speed)) {
                            moving = false;
                            ready = false;
                            setSpeed(2);
                        }
                        timer = 0;
                        break;
                    }
                    if (timer > 15) {
                        reached = true;
                    }
                    break;
                }
                if (slide(speed)) {
                    // The last phase drops the frames and clears done, so update returns to the
                    // image sequence.
                    releaseFrames();
                    done = false;
                }
                break;
        }
        timer++;
        // The timer wraps at 500, which stays far above the hold limit of 15.
        timer %= 500;
    }

    private boolean slide(int step) {
        offset += step;
        if (offset >= frame.getHeight() >> 1 && ready) {
            offset = frame.getHeight() >> 1;
            return true;
        }
        return false;
    }

    private boolean rise(int step) {
        baseY += step;
        if (baseY <= 0 && ready) {
            baseY = 0;
            return true;
        }
        return false;
    }

    public void update() {
        if (done) {
            tick();
            return;
        }
        if (elapsed > durations[index]) {
            // When the last image's time runs out, the scene switches to 1.
            if (index == imagePaths.length - 1) {
                current = null;
                GameState.sceneId = 1;
                if (cached != null) {
                    cached = null;
                }
                return;
            }
            current = null;
            index++;
            current = GameUtil.loadImageOrBlank(imagePaths[index]);
            elapsed = 0;
            // Entering the last image, elapsed starts at its full duration. The next update only
            // increments it, and the one after that switches the scene.
            if (index == imagePaths.length - 1) {
                elapsed = durations[index];
                return;
            }
            return;
        }
        elapsed++;
    }

    public void draw(Graphics g) {
        // The current image is reloaded on every draw and dropped again afterwards. Anchor 17 is
        // HCENTER | TOP, at the top centre of the screen.
        current = GameUtil.loadImageOrBlank(imagePaths[index]);
        g.drawImage(current, GameState.screenWidth >> 1, 0, 17);
        current = null;
    }

    public void release() {
    }
}
