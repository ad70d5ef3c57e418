import javax.microedition.lcdui.Graphics;

public final class Ticker extends Entity {

    // create the ticker
    Ticker(int x, int y, int scale, int type) {
        // The scale argument is what the base class receives as its third value.
        super(x, y, scale);
        this.type = type;
        // Each construction restarts the id sequence.
        nextId = 0;
    }

    // reset ticker, assign id if type is 0
    public final void reset() {
        if (type == 0) {
            // Only type 0 takes an id, numbered in reset order.
            id = nextId++;
        }
    }

    // update ticker (empty)
    public final void update() {
    }

    // render ticker (empty)
    public final void render(Graphics g) {
    }

    // release images (empty)
    public final void releaseImages() {
    }

    // interaction (empty)
    public final void onInteract() {
    }

    // handle key input, returns false
    public final boolean handleKey(int keyCode) {
        return false;
    }

    // a ticker never blocks
    public final boolean isBlocking() {
        return false;
    }

    int type;
    int id;
    static int nextId;
}
