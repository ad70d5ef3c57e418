/*
 * Draws 14x14 bitmap glyphs from the byte rows in the static glyphRows. Each glyph is either
 * rebuilt as ARGB pixels on every draw, or kept as an Image in a fixed ring of cacheSize slots.
 * When the cache is turned on, the ring is prefilled with glyph ids from 0 upward. On a cache
 * miss, the glyph is built into the next slot, replacing the oldest entry. Both paths use
 * buildPixels, where shaded and outlined pick the colors and the border. The y passed to drawGlyph
 * is the glyph's bottom edge, so drawing starts 14 pixels above it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GlyphCache {
  // ===== INSTANCE FIELDS =====
  int[] shades = { 0xFFFFFF66, 0xFFFFFF66, 0xFFFFFF66, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFF4B700,
     0xFFF4B700, 0xFFFFFB00, 0xFFFFFB00, 0xFFFFFF7D, 0xFFFFFF7D, 0xFFFFFF7D };
  int   lightColor       = 0xFFFE7D00;
  int   borderColor     = 0xFFA11705;
  boolean      shaded;
  boolean        outlined;
  /**
   * Column 0 tests the most significant bit, so the high bit is the leftmost pixel.
   */
  public final static int[] bitMasks = new int[] { 128, 64, 32, 16, 8, 4, 2, 1 };
  /**
   * Static, so it is shared by every GlyphCache; constructing another one replaces the table that
   * all of them draw from.
   */
  public static byte[][] glyphRows = null;
  public static boolean cacheEnabled = false;
  public Image[] cachedImages;
  public short[] cachedIds;
  public int nextSlot = 0;
  public int cacheSize = 80;

  GlyphCache(byte[][] glyphs, int size, boolean enabled) {
    shaded = false;
    outlined = true;
    GlyphCache.glyphRows = glyphs;
    cacheSize = size;
    setCacheEnabled( enabled );
  }

  /**
   * Disabling drops both arrays. Enabling reallocates them and prefills every slot, in order, with
   * glyph ids 0 to cacheSize-1. Ids past the end of glyphRows are skipped, so the remaining slots
   * keep id 0 and a null image.
   */
  private void setCacheEnabled( boolean state ) {
    GlyphCache.cacheEnabled = state;
    if ( !GlyphCache.cacheEnabled ) {
      cachedIds = null;
      cachedImages = null;
      System.gc();
      return;
    }
    cachedIds = null;
    cachedImages = null;
    nextSlot = 0;
    cachedIds = new short[ cacheSize ];
    cachedImages = new Image[ cacheSize ];
    for ( int n = 0; n < cacheSize; n++ ) {
      cacheGlyph( n );
    }

  }

  private void cacheGlyph( int id ) {
    if ( id >= glyphRows.length | id < 0 ) return;
    // Wraps the slot index, so once the ring is full each new glyph replaces the oldest one.
    if ( nextSlot > cachedImages.length - 1 ) nextSlot = 0;
    cachedIds[ nextSlot ] = (short)id;
    cachedImages[ nextSlot ] = null;
    int[] rgb = buildPixels( glyphRows[ id ] );
    cachedImages[ nextSlot ] = Image.createRGBImage( rgb, 14, 14, true );
    nextSlot++;
  }

  /**
   * Linear search; false on a miss or an out-of-range id tells drawGlyph to build and insert the
   * glyph.
   */
  private boolean drawCached( int id, Graphics gr, int x, int y ) {
    if ( id >= glyphRows.length | id < 0 ) return false;
    for ( int n = 0; n < cachedImages.length; n++ ) {
      if ( id != cachedIds[ n ] ) continue;
      gr.drawImage( cachedImages[ n ], x, y, 20 );
      return true;
    }
    return false;
  }

  // Render single glyph via cache or direct-write. Handles clip culling.
  public final void drawGlyph( int id, Graphics gr, int x, int y ) {
    // Culls glyphs wholly outside the clip, allowing 14 pixels of glyph extent; y is the bottom
    // edge, hence the y - 14 test.
    if ( !( x < gr.getClipX() - 14 || x > gr.getClipX() + gr.getClipWidth()
       || y < gr.getClipY() - 14 || (y - 14) > gr.getClipY() + gr.getClipHeight() ) ) {
      if ( GlyphCache.cacheEnabled ) {
        y -= 14;
        if ( !drawCached( id, gr, x, y ) ) {
          cacheGlyph( id );
          // The second lookup finds the glyph just inserted; an out-of-range id draws nothing.
          drawCached( id, gr, x, y );
        }
      } else drawGlyphDirect( glyphRows[ id ], gr, x, y );
    }
  }

  private void drawGlyphDirect( byte[] bytes, Graphics gr, int x, int y ) {
    gr.drawRGB( buildPixels( bytes ), 0, 14, x, y - 14, 14, 14, true );
  }

  // ---- 14x14 bitmap glyph rendering ----
  // Each glyph is 12 rows of two bytes: 8 pixels from the first byte and 4 from
  // the second, placed inside a 14x14 buffer with a one pixel margin.
  // Two passes: (1) glyph pixels, (2) optional border.
  private int[] buildPixels( byte[] bytes ) {
    int[] rgb = new int[ 14 * 14 ];
    int i;
    i = 14;
    // Row 0 uses index 14 as its left margin, pixels 15 to 26, and 27 as its right margin; row 1
    // starts at 28. Rows 0 and 13 of the buffer stay empty.
    for ( int row = 0; row < 12; row++ ) {
      i++;// left margin
      for ( int col = 0; col < 8; col++ ) {
        // Shaded mode colors by row from shades, giving a vertical gradient; otherwise every set
        // pixel uses lightColor.
        rgb[ i++ ] = ( bytes[ row * 2 + 0 ] & bitMasks[ col ] ) == bitMasks[ col ]
           ? ( shaded ? shades[ row ] : lightColor ) : 0;
      }
      // Only the four high bits of the second byte are read.
      for ( int col = 0; col < 4; col++ ) {
        rgb[ i++ ] = ( bytes[ row * 2 + 1 ] & bitMasks[ col ] ) == bitMasks[ col ]
           ? ( shaded ? shades[ row ] : lightColor ) : 0;
      }
      i++;// right margin
    }
    if ( !outlined ) return rgb;
    // draw border
    int borderColor = this.borderColor;
    for ( int c = 0; c < rgb.length; c++ ) {
      // Skipping pixels already set to the border color stops border pixels added below or to the
      // right from spreading further.
      if ( rgb[ c ] == 0 || rgb[ c ] == borderColor ) continue;
      int p;
      p = c - 14;
      if ( p >= 0 && rgb[ p ] == 0 ) rgb[ p ] = borderColor;
      p = c - 1;
      if ( p >= 0 && rgb[ p ] == 0 ) rgb[ p ] = borderColor;
      p = c + 14;
      if ( p < rgb.length && rgb[ p ] == 0 ) rgb[ p ] = borderColor;
      p = c + 1;
      if ( p < rgb.length && rgb[ p ] == 0 ) rgb[ p ] = borderColor;
    }
    return rgb;
  }
}
