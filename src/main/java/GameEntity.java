/*
 * Contract for components that reset, update, scroll, release resources and draw.
 */
import javax.microedition.lcdui.Graphics;

interface GameEntity {
    void reset();
    void update();
    void scroll(int direction);
    void release();
    void draw(Graphics graphics);
}
