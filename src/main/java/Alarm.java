/*
 * Alarm object that blinks between an idle and an "on" image while triggered, and shows a muffler
 * gadget over itself while not triggered. Its three images are static and shared by every alarm:
 * each constructor loads any that are still null, and releaseImages clears them all. Interacting
 * shows one of two localized messages, depending on whether the alarm is triggered.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Alarm extends Entity {

    static Image idleImage;
    static Image alarmImage;

    static Image mufflerImage;

    boolean triggered;

    Alarm(int posX, int posY, int layer) {
        super(posX, posY, layer);
        if (idleImage == null) {
            idleImage = ObjectManager.itemImages[10];
        }
        if (alarmImage == null) {
            alarmImage = GameUtil.loadImage("/obj_alarm_on.png");
        }
        if (mufflerImage == null) {
            mufflerImage = GameUtil.loadImageOrBlank("/gadget_muffler.png");
        }
        // The size comes from the "on" image, not the idle one; both are drawn bottom-centred on
        // posX, posY.
        this.width = alarmImage.getWidth();
        this.height = alarmImage.getHeight();
    }

    public void reset() {
        triggered = true;
    }

    public void releaseImages() {
        idleImage = null;
        alarmImage = null;
        mufflerImage = null;
    }

    public void render(Graphics g) {
        // The blink period is half a game tick. For example, with tick 20 the interval is 10, so
        // the "on" image shows for offsets 5 to 9 and the idle image for 0 to 4.
        int interval = GameState.tick / 2;
        int offset = GameWorld.instance.tickCount % interval;
        Image img = idleImage;
        if (offset >= interval / 2 && triggered) {
            img = alarmImage;
        }
        int x = posX - Landscape.instance.cameraX;
        int y = posY - Landscape.instance.cameraY;
        int flags = Graphics.HCENTER | Graphics.BOTTOM;
        g.drawImage(img, x, y, flags);

        if (!triggered) {
            // Anchor 17 is HCENTER | TOP, and posY - height is the alarm's top edge, so the
            // muffler hangs down over the upper part of the alarm.
            g.drawImage(mufflerImage, posX - Landscape.instance.cameraX,
                    posY - Landscape.instance.cameraY - height, 17);
        }
    }

    public void update() {
    }

    public boolean isBlocking() {
        return GadgetManager.isOnSameRow(posX, posY, width);
    }

    public void onInteract() {
        String msg;
        Messages messages = Messages.instance;
        String[] localized = GameState.stringTable;
        // String 84 is shown while muffled and string 85 while triggered.
        if (!triggered) {
            msg = localized[84];
        } else {
            msg = localized[85];
        }
        messages.show(msg);
    }

    public boolean handleKey(int keyCode) {
        return false;
    }
}
