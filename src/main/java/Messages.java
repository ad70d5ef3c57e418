/*
 * Runs the single speech-bubble dialog. show wraps a message into lines; paint reveals it one
 * character per call, three lines to a page; handleKey lets the fire code finish a page or move
 * on. The constructor stores itself in instance and sets the bubble geometry in static fields from
 * the view width and font. Ten static flags record which infos have been shown, and resetFlags
 * sets them up for each level.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Messages {

    String[] lines;
    int pageIndex;
    int pageCount;

    boolean visible;

    /**
     * Characters revealed on the current page, counted across all of its lines.
     */
    int charsShown;

    BitmapFont font;

    /**
     * Counts every paint call, whether the bubble is visible or not, and drives the blinking
     * arrow.
     */
    int frameCounter;

    Image tipImage;
    Image characterImage;

    static Messages instance;

    static boolean[] shownFlags = new boolean[10];



    static int bubbleWidth;
    static int bubbleX;
    static int bubbleY;
    static int textBaseY;
    static int textWidth;
    static int bubbleHeight;


    /**
     * Set by hide and used up by the next show, which then skips its sound request. close does not
     * set it.
     */
    boolean justDismissed;


    Messages() {
        instance = this;
        font = GameState.font;
        tipImage = GameUtil.loadImageOrBlank( "/speech_bubble_tip.png" );
        characterImage = GameUtil.loadImageOrBlank( "/speech_wallace.png" );
        bubbleWidth = GameState.viewWidth;
        // The bubble takes 90% of the view. A 176-pixel view gives a width of 158, and bubbleX is
        // then 9.
        bubbleWidth = ( bubbleWidth * 9 ) / 10;
        bubbleX = ( GameState.viewWidth - bubbleWidth ) / 2;
        // The width of two spaces is kept back from the wrap width as a margin.
        textWidth = bubbleWidth - font.measure( "  " );
        bubbleHeight = font.lineHeight * 4;
        layout();
    }


    private void layout() {
        // The top gap is a tenth of the bubble width, which is 15 for a 158-pixel bubble.
        bubbleY = bubbleWidth / 10;
        textBaseY = bubbleY + font.lineHeight / 2;
    }


    final void hide() {
        instance.visible = false;
        justDismissed = true;
    }


    static void resetFlags() {
        for ( int i = 0; i < shownFlags.length; i++ ) {
            shownFlags[i] = false;
        }

        if ( LevelLoader.currentLevel > 1 ) {
            // Past the first level, the first eight infos count as already shown.
            for ( int i = 0; i < 8; i++ ) {
                shownFlags[i] = true;
            }
        }
    }


    static void markShown( int infoIndex ) {
        shownFlags[infoIndex] = true;
    }


    final void show( String message ) {
        if ( Hud.instance.lives < 0 ) {
            return;
        }

        if ( message == null ) {
            message = "NULL MESSAGE";
        }

        if ( message.length() == 0 ) {
            message = "ZERO-LENGTH MESSAGE";
        }

        lines = font.wrap( message, textWidth );

        visible = true;
        charsShown = 0;
        pageIndex = 0;
        // Pages are the line count divided by three, rounded up: 7 lines give 2, plus 1 for the
        // remainder, so 3 pages.
        pageCount = lines.length / 3;

        if ( lines.length % 3 != 0 ) {
            pageCount++;
        }

        if ( justDismissed ) {
            justDismissed = false;
            return;
        }

        GameState.requestedSound = 10;

    }


    final void paint( Graphics j ) {
        frameCounter++;

        if ( lines == null ) {
            return;
        }

        if ( !visible ) {
            return;
        }

        GameUtil.setClipScreen( j );
        GameUtil.drawBeveledBox( j, bubbleX, bubbleY, bubbleWidth, bubbleHeight );

        // Draw the bubble tip and character.

        int bubbleTipX = 0;
        // The tip hangs just below the bubble, starting at the character image's width. The
        // character is then drawn under the tip at the left edge.
        int bubbleTipY = bubbleY + bubbleHeight;

        bubbleTipX = characterImage.getWidth();

        j.drawImage( tipImage, bubbleTipX, bubbleTipY, Graphics.TOP | Graphics.LEFT );

        bubbleTipY += tipImage.getHeight();

        j.drawImage( characterImage, 0, bubbleTipY, Graphics.TOP | Graphics.LEFT );

        // Draw the "next" icon if more pages follow.
        // It looks like a small down-arrow that blinks on and off.


        if ( pageIndex < pageCount - 1 ) {
            // The icon only "flickers" on and off while animated.

            if ( frameCounter % GameState.tick > GameState.tick / 2 ) {
                j.setColor( 0 );

                // The arrow is three rows of widths 5, 3 and 1, each centred, which makes a small
                // downward triangle inside the bubble's bottom-right corner.
                int arrowX = bubbleX + bubbleWidth - 5 - 2;
                int arrowY = bubbleY + bubbleHeight - 3 - 2;
                int arrowWidth = 5;

                j.setColor( 0 );

                while ( arrowWidth > 0 ) {
                    j.fillRect( arrowX + ( 5 - arrowWidth ) / 2, arrowY, arrowWidth, 1 );
                    arrowY++;
                    arrowWidth -= 2;
                }
            }
        }

        // Draw the text lines for this page.

        int textY = textBaseY;

        int lineIndex = pageIndex * 3;
        int lastLineIndex = Math.min( lines.length, lineIndex + 3 );

        int textLength = charsShown;

        while ( lineIndex < lastLineIndex ) {
            int lineLength = lines[lineIndex].length();

            // Full lines are drawn centred. The line where the reveal stops is drawn left-aligned
            // from the x where its full centred width would start, so letters do not shift as it
            // grows. With lines of 10 and 8 letters and charsShown 13, the first line is drawn
            // whole and the second shows 3 letters.
            if ( lineLength >= textLength ) {
                int textX = GameState.centerX - font.measure( lines[lineIndex] ) / 2;
                font.drawString( j, lines[lineIndex].substring( 0, textLength ), textX, textY, Graphics.TOP | Graphics.LEFT );
                break;
            }

            font.drawString( j, lines[lineIndex], GameState.centerX, textY, Graphics.TOP | Graphics.HCENTER );

            textLength -= lineLength;
            textY += font.lineHeight;
            lineIndex++;
        }

        ++charsShown;
    }


    private boolean pageFullyShown() {
        int lineIndex = pageIndex * 3;
        int lastLineIndex = Math.min( lines.length, lineIndex + 3 );

        int totalLength = 0;

        while ( lineIndex < lastLineIndex ) {
            totalLength += lines[lineIndex].length();
            ++lineIndex;
        }

        // True only once charsShown passes the page's total length, which happens in the paint
        // call that draws the last letter.
        if ( totalLength < charsShown ) {
            return true;
        }

        return false;
    }


    final boolean handleKey( int keyCode ) {
        if ( !visible ) {
            return false;
        }

        // While visible, every other code is swallowed and reported as handled. 5 is the fire code
        // from Storage.mapDirection.
        if ( keyCode != 0x0005 ) {
            return visible;
        }

        if ( pageFullyShown() ) {
            pageIndex++;
            charsShown = 0;

            // Past the last page the bubble hides and the key is reported as not handled.
            if ( pageIndex < pageCount ) {
                return true;
            }

            visible = false;
            return false;
        }

        // A large count reveals the rest of the page on the next paint.
        charsShown = 10000;
        return true;
    }


    final void close() {
        visible = false;
    }
}
