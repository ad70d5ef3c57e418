/*
 * Base for every level object: position, layer, size, and the hooks that object lists call to
 * reset, update, draw, free images, and handle interaction, blocking and key input.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Entity {

    int posX;
    int posY;
    int layer;
    int width;
    int height;

    Entity(int x, int y, int layer) {
        this.posX = x;
        this.posY = y;
        this.layer = layer;
    }

    public abstract void reset();

    public abstract void update();

    public abstract void render(Graphics graphics);

    public abstract void releaseImages();

    public abstract void onInteract();

    public abstract boolean isBlocking();

    public abstract boolean handleKey(int key);
}
