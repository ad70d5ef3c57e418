/*
 * Wraps text into lines with a BitmapFont and shows them in a rectangle one page at a time,
 * animating between pages. setup fixes the area. setText wraps the text and works out page size
 * and the last page index. scroll starts a page move, update advances a pixel offset until the
 * target page is reached, and draw paints the visible lines plus arrows when there are more pages.
 * setText must run before update or draw, because they read the lines and lineHeight it sets.
 */
import javax.microedition.lcdui.Graphics;

public final class TextScroller implements GameEntity {

    // set up the scroller
    public TextScroller(int x, int y, int width, int height, int margin, int padding, BitmapFont font) {
        setup(x, y, width, height, margin, padding, font);
    }

    // reset scroller position and offset
    public final void reset() {
        scrollPos = 0;
        scrollOffset = 0;
    }

    // setup scroller dimensions and font
    public final void setup(int x, int y, int width, int height, int margin, int padding, BitmapFont font) {
        reset();
        areaX = x;
        areaY = y;
        areaWidth = width;
        areaHeight = height;
        this.margin = margin;
        this.padding = padding;
        contentTop = areaY + this.padding;
        // The margin is removed from both sides; width 120 with margin 4 gives 112 pixels for
        // wrapping.
        textWidth = areaWidth - (this.margin << 1);
        // Provisional value; setText replaces it with the height of one page.
        contentHeight = areaHeight - (this.padding << 1);
        this.font = font;
        centered = false;
        color = 0;
        highlightColor = 0;
    }

    // set text to scroll, calculates lines and scroll bounds
    public final void setText(String text) {
        scrollPos = 0;
        moving = false;
        scrollSpeed = 0;
        lineHeight = font.lineHeight;
        lines = null;
        lines = font.wrap(text, textWidth);
        lineCount = lines.length;
        scrollOffset = 0;
        atEnd = false;
        // Lines that fit the area after removing one padding; with height 100, padding 4 and
        // lineHeight 12 this gives 96 / 12 = 8.
        visibleLines = (areaHeight - padding) / lineHeight;
        if (lineCount <= visibleLines) {
            maxScroll = 0;
            visibleLines = lineCount;
        } else {
            // When paging is needed, each page shows two lines fewer, leaving a row below the text
            // for the arrows at scrollStartY.
            visibleLines -= 2;
            if (visibleLines <= 0) {
                visibleLines = 1;
            }
            // maxScroll is the last page index. 20 lines at 6 per page give 3, so pages run 0 to
            // 3. 18 lines give 3 with remainder 0, which drops to 2.
            maxScroll = lineCount / visibleLines;
            if (lineCount % visibleLines == 1 || lineCount % visibleLines == 0) {
                maxScroll--;
            }
        }
        // contentHeight becomes the pixel height of one page.
        contentHeight = visibleLines * lineHeight;
        scrollBarSize = (GameState.screenWidth > 132) ? 10 : 6;
        // The arrow row sits one line below the page, raised by half the padding.
        scrollStartY = contentTop + (visibleLines + 1) * lineHeight - padding / 2;
    }

    // set whether text is centered vertically
    public final void setCentered(boolean centered) {
        this.centered = centered;
    }

    // scroll by one page: 3 = back, 4 = forward
    public final void scroll(int direction) {
        // Requests made during an animation are dropped rather than queued.
        if (moving) {
            return;
        }
        switch (direction) {
            case 3:
                moveBy(-1);
                // Paging back moves the text down, so the speed is positive; paging forward uses a
                // negative speed.
                scrollSpeed = font.lineHeight;
                break;
            case 4:
                moveBy(1);
                scrollSpeed = -font.lineHeight;
                break;
        }
    }

    // internal: move scroll offset, clamp to bounds
    private void moveBy(int delta) {
        atEnd = false;
        scrollOffset += delta;
        if (scrollOffset < 0) {
            scrollOffset = 0;
            return;
        }
        // A clamped request keeps the page and starts no animation.
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
            return;
        }
        moving = true;
    }

    // update scroll animation
    public final void update() {
        if (!moving) {
            return;
        }
        scrollPos += scrollSpeed;
        // targetY is where the target page's first line currently sits. Going forward from page 0
        // with 6 lines of 12 pixels, it starts at contentTop + 60 after the first step and reaches
        // contentTop after 6 updates, so one page takes visibleLines updates.
        int targetY = contentTop + lineHeight * (scrollOffset * visibleLines) + scrollPos;
        if (scrollSpeed < 0) {
            if (targetY > contentTop) {
                return;
            }
        } else if (targetY < contentTop) {
            return;
        }
        moving = false;
    }

    // nothing to release
    public final void release() {
    }

    // draw scrolling text with optional scroll indicators
    public final void draw(Graphics graphics) {
        graphics.setColor(color);
        int centerX = areaX + areaWidth / 2;
        // Lines are drawn only strictly between one line above the content and one line below it;
        // subtracting a negative lineHeight adds it.
        int trimTop = contentTop - lineHeight;
        int trimBottom = (contentTop + contentHeight) - -lineHeight;
        // Starting y that centres the block of lines vertically in the area.
        int lineY = (areaY + areaHeight / 2) - contentHeight / 2;
        for (int i = 0; i < lineCount; i++) {
            int drawY;
            // Vertical centring applies only when the text fits on one page; otherwise lines
            // follow scrollPos.
            if (maxScroll <= 0 && centered) {
                drawY = lineY + lineHeight * i;
                // Anchor 17 (TOP|HCENTER) centres each line on the area.
                font.drawString(graphics, lines[i], centerX, drawY, 17);
            } else {
                drawY = contentTop + lineHeight * i + scrollPos;
                if (drawY > trimTop && drawY < trimBottom) {
                    font.drawString(graphics, lines[i], centerX, drawY, 17);
                }
            }
        }
        // Restores the full-screen clip, in case the font's drawing changed it.
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        if (maxScroll > 0) {
            graphics.setColor(highlightColor);
            int halfBar = scrollBarSize / 2;
            int leftBound = centerX - halfBar;
            int rightBound = centerX + halfBar;
            // The arrows are drawn in the row at scrollStartY, pushed down by the space a line
            // leaves beyond the arrow size.
            int barY = scrollStartY + (font.lineHeight - scrollBarSize);
            // The back arrow shows when past the first page, and the forward arrow when a later
            // page exists and atEnd is clear.
            if (scrollOffset > 0) {
                drawTriangleLeft(graphics, leftBound, barY, scrollBarSize);
            }
            if (scrollOffset < maxScroll && !atEnd) {
                drawTriangleRight(graphics, rightBound, barY, scrollBarSize);
            }
        }
    }

    // draw left-pointing triangle (scroll up indicator)
    private static void drawTriangleLeft(Graphics graphics, int x, int y, int w) {
        int leftBound = 0;
        int rowOffset = 0;
        // Row r spans x - r to x + r, and drawing stops after the row whose span reaches w; w 6
        // draws rows 0 to 3.
        for (int col = 0; col < w; col++) {
            graphics.drawLine(x + leftBound, y + rowOffset, x + col, y + rowOffset);
            if (x + col - (x + leftBound) >= w) {
                return;
            }
            leftBound--;
            rowOffset++;
        }
    }

    // draw right-pointing triangle (scroll down indicator)
    private static void drawTriangleRight(Graphics graphics, int x, int y, int w) {
        int leftBound = 0;
        int rowOffset = 0;
        // Row r spans x + r to x + w - r, narrowing to a point; w 6 draws rows 0 to 3.
        for (int i = w; i > 0; i--) {
            graphics.drawLine(x + leftBound, y + rowOffset, x + i, y + rowOffset);
            if (x + i <= x + leftBound) {
                return;
            }
            leftBound++;
            rowOffset++;
        }
    }

    protected String[] lines;
    private int scrollOffset;
    /**
     * Index of the last page; 0 when all lines fit.
     */
    private int maxScroll;
    private int lineHeight;
    private int lineCount;
    private int visibleLines;
    private int color;
    private int highlightColor;
    private int areaX;
    private int areaY;
    private int areaWidth;
    private int areaHeight;
    private int contentTop;
    private int textWidth;
    private int contentHeight;
    private int margin;
    private int padding;
    /**
     * Pixel offset added to every line's y; it becomes more negative as pages advance.
     */
    private int scrollPos;
    private int scrollSpeed;
    private boolean moving;
    private boolean atEnd;
    protected BitmapFont font;
    protected boolean centered;
    private int scrollStartY;
    private int scrollBarSize;
}
