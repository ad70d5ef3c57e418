/*
 * Loads a bitmap font from a byte blob and uses it to measure, draw and word-wrap text. parse
 * reads a small header, a glyph character table and 24 bytes of bitmap per glyph, then sorts both
 * tables together so findGlyph can binary search them. Every drawing and measuring path maps a
 * character to its glyph index through findGlyph and gives it a fixed advance. The glyph tables
 * are static, so all BitmapFont instances share the tables of the last font parsed.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
    private static final int NOT_FOUND = -1;
    private static final int C_WIDTH = 7;

    public GlyphCache glyphs;
    public int lineHeight, ascent, letterSpacing, spaceWidth;
    /**
     * Parallel to glyphChars: row i holds the 24 bitmap bytes of character glyphChars[i], and
     * quickSort keeps the two arrays paired.
     */
    public static byte[][] glyphData;
    private static char[] glyphChars;

    public static BitmapFont load(byte[] data) {
        return parse(data, true, 80);
    }

    public final int measure(String text) {
        return measureChars(text.toCharArray());
    }

    /**
     * Reads the blob in order: one skipped byte, line height, ascent, spacing and space width as
     * single bytes, a four-byte glyph count, that many two-byte chars, then 24 bytes per glyph.
     */
    private static BitmapFont parse(byte[] data, boolean useCache, int cacheSize) {
        BitmapFont font = new BitmapFont();
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            DataInputStream is = new DataInputStream(stream);
            is.readByte();
            font.lineHeight = is.readByte();
            font.ascent = is.readByte();
            // The stored spacing and space width are read but replaced by fixed values.
            font.letterSpacing = is.readByte();
            font.letterSpacing = 0;
            font.spaceWidth = is.readByte();
            font.spaceWidth = 12;
            // DataInputStream reads the count and each char big-endian, so the blob must store
            // them that way.
            int count = is.readInt();
            glyphChars = new char[count];
            glyphData = new byte[count][24];
            for (int i = 0; i < count; i++) {
                glyphChars[i] = is.readChar();
            }
            for (int i = 0; i < count; i++) {
                for (int j = 0; j < 24; j++) {
                    glyphData[i][j] = is.readByte();
                }
            }
            // Sorting must come before GlyphCache is built so that cache indices match the sorted
            // positions that findGlyph returns.
            sortGlyphs();
            font.glyphs = new GlyphCache(glyphData, cacheSize, useCache);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return font;
    }

    // Glyphs are sorted by character so that findGlyph can binary search them.
    private static void sortGlyphs() {
        quickSort(0, glyphChars.length - 1);
    }

    /**
     * Hoare-style partition around the middle character that swaps glyphChars and glyphData in
     * step, then recurses into each side that still holds more than one entry.
     */
    private static void quickSort(int from, int to) {
        int i = from, j = to;
        char x, ci = glyphChars[(from + to) / 2];
        do {
            while (glyphChars[i] < ci && i < to) {
                i++;
            }
            while (ci < glyphChars[j] && j > from) {
                j--;
            }
            if (i <= j) {
                x = glyphChars[i];
                byte[] bx = glyphData[i];
                glyphChars[i] = glyphChars[j];
                glyphData[i] = glyphData[j];
                glyphChars[j] = x;
                glyphData[j] = bx;
                i++;
                j--;
            }
        }
        while (i <= j);
        if (from < j) {
            quickSort(from, j);
        }
        if (i < to) {
            quickSort(i, to);
        }
    }

    public final int drawString(Graphics g, String s, int x, int y, int align) {
        return drawChars(g, s.toCharArray(), x, y, align);
    }

    /**
     * Moves y for the vertical anchor and x for the horizontal anchor, then draws each glyph and
     * returns the total width including letterSpacing after each glyph. For example, with VCENTER
     * and lineHeight 16, y moves down by 8.
     */
    private int drawChars(Graphics g, char[] s, int x, int y, int align) {
        if ((align & Graphics.TOP) != 0) {
            y += lineHeight;
        }
        else if ((align & Graphics.BOTTOM) != 0) {
            y -= ascent;
        }
        else if ((align & Graphics.VCENTER) != 0) {
            y += lineHeight / 2;
        }
        int totalWidth = 0;
        if ((align & Graphics.RIGHT) != 0) {
            x -= totalWidth = measureChars(s);
        }
        else if ((align & Graphics.HCENTER) != 0) {
            totalWidth = measureChars(s);
            x -= totalWidth / 2;
        }
        // With a known width only x advances; otherwise the width is summed while drawing.
        if (totalWidth != 0) {
            for (int i = 0; i < s.length; i++) {
                x += drawChar(g, s[i], x, y) + letterSpacing;
            }
        }
        else {
            for (int i = 0; i < s.length; i++) {
                totalWidth += drawChar(g, s[i], x + totalWidth, y) + letterSpacing;
            }
        }
        return totalWidth;
    }

    /**
     * Returns the advance for c. A space draws nothing, an unknown character draws nothing and
     * advances 0, and other glyphs advance a fixed width.
     */
    private int drawChar(Graphics g, char c, int x, int y) {
        if (c == ' ') {
            return spaceWidth;
        }
        int n = findGlyph(c, 0, glyphChars.length - 1);
        if (n == NOT_FOUND) {
            return 0;
        }
        glyphs.drawGlyph(n, g, x, y);
        // Characters from U+4E00 up, the start of the CJK ideograph block, take double width: 14
        // instead of 7.
        if (c >= 0x4E00) {
            return C_WIDTH * 2;
        }
        return C_WIDTH;
    }

    /**
     * Adds letterSpacing only between characters, never after the last. With spacing 0, "a b"
     * measures 7 + 12 + 7 = 26 if 'a' and 'b' have glyphs.
     */
    public final int measureChars(char[] s) {
        if (s.length < 1) {
            return 0;
        }
        int w = charWidth(s[0]);
        for (int i = 1; i < s.length; i++) {
            w += charWidth(s[i]) + letterSpacing;
        }
        return w;
    }

    private int charWidth(char c) {
        if (c == ' ') {
            return spaceWidth;
        }
        int n = findGlyph(c, 0, glyphChars.length - 1);
        if (n < 0) {
            return 0;
        }
        if (c >= 0x4E00) {
            return C_WIDTH * 2;
        }
        return C_WIDTH;
    }

    /**
     * Recursive binary search over the sorted glyphChars between a and b inclusive. It returns
     * NOT_FOUND once the range is empty.
     */
    private static int findGlyph(char c, int a, int b) {
        if (b < a) {
            return NOT_FOUND;
        }
        int i = (a + b) / 2;
        char ci = glyphChars[i];
        if (ci == c) {
            return i;
        }
        if (c < ci) {
            return findGlyph(c, a, i - 1);
        }
        return findGlyph(c, i + 1, b);
    }

    /**
     * The lineHeight parameter hides the field, so the caller chooses the line step.
     */
    public final void drawLines(Graphics g, String[] lines, int x, int y, int lineHeight, int align) {
        for (String line : lines) {
            drawString(g, line, x, y, align);
            y += lineHeight;
        }
    }

    // Splits text into lines no wider than w, breaking after spaces or at newlines.
    final String[] wrap(String s, int w) {
        Vector v = new Vector();
        int ln = s.length();
        int cw;
        char c;
        int wd = 0, lineStart = 0, lastSpace = 0, pos = 0;
        while (true) {
            // A line is cut when the accumulated width reaches w or the text ends. With w = 20,
            // "ab cd" gives widths 7, 14 and 26 at the space, so "ab " is cut and "cd" follows.
            if (wd >= w || pos >= ln) {
                // With no space since the line began, the break falls at pos instead. The test
                // runs only after a character has been added, so the character that reached w
                // stays on that line.
                if (lastSpace == lineStart || pos >= ln) {
                    lastSpace = pos;
                }
                String line = s.substring(lineStart, lastSpace);
                // The text is cut just after the space or newline, so it stays at the end of the
                // line, and a newline is turned into a space. An empty string yields one empty
                // line.
                v.addElement(line.replace('\n', ' '));
                if (pos >= ln) {
                    String[] segs = new String[v.size()];
                    for (int i = 0; i < v.size(); i++) {
                        segs[i] = (String) v.elementAt(i);
                    }
                    return segs;
                }
                lineStart = lastSpace;
                wd = 0;
                pos = lastSpace;
            }
            if ((c = s.charAt(pos)) == '\n') {
                // A newline counts as the full width w, which forces a break right after it.
                cw = w;
            }
            else {
                cw = charWidth(c);
            }
            if (c == ' ' || c == '\n') {
                lastSpace = pos + 1;
            }
            wd += cw;
            pos++;
        }
    }
}
