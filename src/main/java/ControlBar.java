/*
 * Holds the labels and key codes for the two soft-key buttons in static fields, so any code can
 * change them through setLabels or setLabelsFrom without a reference. It draws the matching button
 * icons at the bottom-left and bottom-right corners of the screen. The icons come from one strip
 * image of seven equal frames, loaded by loadImages, which must run before render. saveLabels and
 * restoreLabels keep a single saved copy so a temporary set of labels can be undone. Drawing
 * happens only while the bar is visible or the game is paused.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ControlBar {
    private static boolean visible;

    private static String label;
    private static String hint;
    /**
     * Key code of the left button; render picks its icon from it, and selectCode returns it for
     * soft key -1.
     */
    private static byte keyCode;
    private static byte keyAlt;
    /**
     * One level of backup: a second saveLabels before a restore is ignored, so the first saved set
     * wins.
     */
    private static String savedLabel;
    private static String savedHint;
    private static byte savedKeyCode;
    private static byte savedKeyAlt;

    private BitmapFont font;
    private int barHeight;
    private int width;
    private int height;
    private boolean saved;
    private Image controlsImage;
    private int buttonWidth;
    private int buttonHeight;
    private boolean loaded;

    public ControlBar(GameView view, int width, int height) {
        loaded = false;
        this.width = width;
        this.height = height;
        font = GameState.font;
        barHeight = font.lineHeight;
        // Publishes the font's line height for other layout code, although render places the
        // buttons using the button image height.
        GameState.controlBarHeight = barHeight;
        label = "";
        hint = "";
        saved = false;
    }

    public final void loadImages() {
        if (loaded) {
            return;
        }
        controlsImage = GameUtil.loadImageOrBlank("/controls.png");
        // controls.png is a row of seven equal frames, so frame N starts at N * buttonWidth.
        buttonWidth = controlsImage.getWidth() / 7;
        buttonHeight = controlsImage.getHeight();
        loaded = true;
    }

    /** Set all fields at once */
    public static void setLabels(String leftLabel, byte leftKey, String rightLabel, byte rightKey) {
        label = leftLabel;
        hint = rightLabel;
        keyCode = leftKey;
        keyAlt = rightKey;
    }

    /** Set fields from a label data object */
    public static void setLabelsFrom(MenuStyle data) {
        label = data.label;
        hint = data.hint;
        keyCode = data.keyCode;
        keyAlt = data.keyAlt;
    }

    public final void saveLabels() {
        if (saved) {
            return;
        }
        savedLabel = label;
        savedKeyCode = keyCode;
        savedHint = hint;
        savedKeyAlt = keyAlt;
        saved = true;
    }

    public final void restoreLabels() {
        if (!saved) {
            return;
        }
        label = savedLabel;
        keyCode = savedKeyCode;
        hint = savedHint;
        keyAlt = savedKeyAlt;
        saved = false;
    }

    public static void setVisible(boolean shown) {
        visible = shown;
    }

    /** Return the left key if softKey is -1, else the right key */
    public static int selectCode(int softKey) {
        // Any value other than -1 selects the right key.
        return softKey == -1 ? keyCode : keyAlt;
    }

    public final void render(Graphics g) {
        if (!visible && !Storage.paused) {
            return;
        }
        g.setClip(0, 0, width, height);
        int barY = height - buttonHeight;
        // Clipping to one button-sized window and shifting the whole strip left by N frames shows
        // only frame N, inset 2 pixels from the left edge; e.g. keyCode 58 draws at 2 - 6 *
        // buttonWidth, showing the last frame.
        g.setClip(2, barY, buttonWidth, buttonHeight);
        if (keyCode == 58) {
            g.drawImage(controlsImage, 2 - 6 * buttonWidth, barY, 20);
        } else if (keyCode == 62) {
            g.drawImage(controlsImage, 2 - 4 * buttonWidth, barY, 20);
        } else if (keyCode == 54) {
            g.drawImage(controlsImage, 2 - 0 * buttonWidth, barY, 20);
        } else if (keyCode != 100 && keyCode != 0) {
            g.drawImage(controlsImage, 2 - 1 * buttonWidth, barY, 20);
        }
        // The right button sits 2 pixels in from the right edge, mirroring the left inset.
        int rightX = (width - buttonWidth) - 2;
        g.setClip(rightX, barY, buttonWidth, buttonHeight);
        // keyAlt 0 and 101 leave the right slot empty; 8 and 16 share frame 2, 10 uses frame 3,
        // and anything else uses frame 0.
        if (keyAlt != 0) {
            if (keyAlt == 8 || keyAlt == 16) {
                g.drawImage(controlsImage, rightX - 2 * buttonWidth, barY, 20);
            } else if (keyAlt == 10) {
                g.drawImage(controlsImage, rightX - 3 * buttonWidth, barY, 20);
            } else if (keyAlt != 101) {
                g.drawImage(controlsImage, rightX - 0 * buttonWidth, barY, 20);
            }
        }
        // Restores the full-screen clip so later drawing is not confined to the last button.
        g.setClip(0, 0, width, height);
    }
}
