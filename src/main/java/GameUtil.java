import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ═════════════════════════════════════════════════════════════════════════════
//  GameUtil  –  platform helpers: resource loading, string utils, RNG,
//               geometry and screen drawing
// ═════════════════════════════════════════════════════════════════════════════
public final class GameUtil {

	private static GameUtil singleton;
	public static GameUtil instance;

	private static Random random;

	public GameUtil() {
		instance = this;
	}

	// ── Image loading ─────────────────────────────────────────────────────────

	/** Attempts to load an image from the JAR. Returns a 1×1 blank on failure. */
	public static Image loadImage(String path) {
		Image img;
		try {
			img = Image.createImage(path);
		} catch (Exception e) {
			img = Image.createImage(1, 1);
		}
		return img;
	}

	/** Same as loadImage: returns a 1×1 blank on failure. */
	public static Image loadImageOrBlank(String path) {
		Image img;
		try {
			img = Image.createImage(path);
		} catch (Exception e) {
			img = Image.createImage(1, 1);
		}
		return img;
	}

	/** Wrapper for Graphics.drawRGB. */
	public static void drawRgbPixels(Graphics g, int[] rgb, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
		g.drawRGB(rgb, offset, scanlength, x, y, width, height, processAlpha);
	}

	/** Prints a debug message to the console. */
	public static void logMessage(String msg) {
		System.out.println(msg);
	}

	// ── File reading ──────────────────────────────────────────────────────────

	private static final Object getInstance() {
		if (singleton == null) {
			singleton = new GameUtil();
		}
		return singleton;
	}

	/** Reads the entire content of a resource file from the JAR. Returns null on failure. */
	public static final byte[] readResource(String fileName) {
		// Prepends "/", so names passed here carry no leading slash; loadTextLines hands its name
		// to the loader as given.
		return ResourceLoader.getInstance().readResource(new StringBuffer().append("/").append(fileName).toString());
	}

	/**
	 * Reads a text resource and returns its lines as a String array.
	 * Lines are delimited by '\n'. Within each line '^' is replaced with a newline.
	 * Index 0 is always replaced with the Chinese for "main menu".
	 */
	public static final String[] loadTextLines(String fileName) {
		String[] result = null;
		try {
			byte[] data = ResourceLoader.getInstance().readResource(fileName);
			Vector lines = new Vector();
			ByteArrayInputStream in = new ByteArrayInputStream(data);
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			int ch;
			while ((ch = in.read()) != -1) {
				// Each '\n' ends a line, so blank lines become empty strings; a last line without
				// '\n' is added after the loop.
				if (ch != '\n') {
					buf.write(ch);
				}
				if (ch == '\n') {
					String s = new String(buf.toByteArray(), "UTF-8");
					lines.addElement(s);
					buf.reset();
				}
			}
			if (buf.size() > 0) {
				lines.addElement(new String(buf.toByteArray(), "UTF-8"));
			}
			String[] arr = new String[lines.size()];

			for (int i = 0; i < lines.size(); i++) {
				// Whatever the first line holds, slot 0 gets the fixed title and skips the '^' and
				// '\r' handling.
				if (i == 0) {
					arr[i] = "\u4e3b\u83dc\u5355";
					continue;
				}
				arr[i] = (String) lines.elementAt(i);
				arr[i] = replaceSubstring(arr[i], "^", "\n");
				// Strips the '\r' that CRLF text leaves; this runs after '^' expansion, so only a
				// trailing '\r' is removed.
				if (arr[i].endsWith("\r")) {
					arr[i] = arr[i].substring(0, arr[i].length() - 1);
				}
			}
			result = arr;
		} catch (Exception e) {
		}
		return result;
	}

	// ── String utilities ──────────────────────────────────────────────────────

	private static String replaceSubstring(String str, String from, String to) {
		int fromLen;
		if (str.length() == 0 || (fromLen = from.length()) == 0) {
			return str;
		}
		StringBuffer sb = new StringBuffer();
		int idx;
		while ((idx = str.indexOf(from)) != -1) {
			if (idx == 0) {
				sb.append(to);
			} else {
				// idx - fromLen + from.length() equals idx, so this appends the text before the
				// match. Example: "a^b" with "^"→"\n" gives "a\nb".
				sb.append(new StringBuffer().append(str.substring(0, idx - fromLen + from.length())).append(to).toString());
			}
			str = str.substring(idx + fromLen);
		}
		sb.append(str);
		return sb.toString();
	}

	/** Splits a string on every occurrence of delim. Returns array with original as only element on no match. */
	public static String[] splitString(String str, String delim) {
		Vector parts = new Vector();
		int delimLen = delim.length();
		int start = 0;
		int idx;
		// Example: "a,b," split on "," gives "a", "b", ""; a leading delimiter likewise yields a
		// leading "".
		if ((idx = str.indexOf(delim, start)) < 0) {
			return new String[]{str};
		}
		parts.addElement(str.substring(0, idx));
		int prev = idx;
		do {
			start = prev + delimLen;
			idx = str.indexOf(delim, start);
			if (idx == -1) {
				idx = str.length();
			}
			parts.addElement(str.substring(start, idx));
			prev = idx;
		} while (prev != str.length());

		String[] result = new String[parts.size()];
		for (int i = 0; i < parts.size(); i++) {
			result[i] = (String) parts.elementAt(i);
		}
		parts.removeAllElements();
		return result;
	}

	/**
	 * Wraps a string to fit within maxWidth pixels using the given font.
	 * Uses a greedy word-wrap algorithm.
	 */
	public static String[] wrapText(Font font, String text, int maxWidth) {
		Vector lines = new Vector();
		int totalLen = text.length();
		int lineWidth = 0;
		int breakPos = 0;
		int lineStart = 0;
		int scanPos = 0;
		while (true) {
			// A line ends once its width reaches maxWidth or the text runs out; empty text yields
			// one empty line.
			if (lineWidth >= maxWidth || scanPos >= totalLen) {
				// With no space or newline seen on this line, it breaks hard at the scan position,
				// which already includes the character that overflowed.
				if (breakPos == lineStart || scanPos >= totalLen) {
					breakPos = scanPos;
				}
				lines.addElement(text.substring(lineStart, breakPos).replace('\n', ' '));
				if (scanPos >= totalLen) {
					break;
				}
				lineStart = breakPos;
				lineWidth = 0;
				scanPos = lineStart;
			}
			char ch = text.charAt(scanPos);
			// A newline counts as a full line width, forcing a break right after it; newlines kept
			// in a line are shown as spaces.
			int charW = ch == '\n'?maxWidth:font.charWidth(ch);
			if (ch == ' ' || ch == '\n') {
				// The break point is after the space, so the space stays at the end of the earlier
				// line.
				breakPos = scanPos + 1;
			}
			lineWidth += charW;
			scanPos++;
		}
		String[] result = new String[lines.size()];
		for (int i = 0; i < lines.size(); i++) {
			result[i] = (String) lines.elementAt(i);
		}
		return result;
	}

	/** Replaces all occurrences of oldDelim with newDelim in str. */
	public static String replaceDelimiter(String str, String oldDelim, String newDelim) {
		StringBuffer sb = new StringBuffer();
		if (str.indexOf(oldDelim) != -1) {
			String[] parts = splitString(str, oldDelim);
			for (int i = 0; i < parts.length - 1; i++) {
				sb.append(new StringBuffer().append(parts[i]).append(newDelim).toString());
			}
			sb.append(parts[parts.length - 1]);
		} else {
			sb.append(str);
		}
		return sb.toString();
	}

	// ── Random number generation ──────────────────────────────────────────────

	private static void seedRandom() {
		Date now = new Date();
		random = new Random(now.getTime());
	}

	/** Returns a random integer in [0, |max|), or 0 when max is 0. */
	public static int randomInt(int max) {
		if (max == 0) {
			return max;
		}
		// Seeded from the clock on first use only.
		if (random == null) {
			seedRandom();
		}
		// nextInt() % max lies strictly between -|max| and |max|; flipping the sign maps it into
		// [0, |max|), so a negative max acts like its absolute value.
		int r = random.nextInt() % max;
		return r < 0?-r:r;
	}

	// ── Miscellaneous ─────────────────────────────────────────────────────────

	/**
	 * Returns second if first is null or equals "0", otherwise returns first.
	 */
	public static String orDefault(String value, String fallback) {
		String result;
		// "0" is treated the same as a missing value.
		if (value == null || value.equals("0")) {
			result = fallback;
		} else {
			result = value;
		}
		return result;
	}

	/**
	 * Replaces 4-hex-digit Unicode escape sequences (\\uXXXX) in str with the
	 * corresponding Unicode characters.
	 */
	public static String decodeUnicodeEscapes(String str) {
		int i = 0;
		int len = str.length();
		StringBuffer sb = new StringBuffer();
		while (i < len) {
			char ch = str.charAt(i);
			// A backslash-u with fewer than four characters after it is copied as is; four non-hex
			// characters make parseInt throw NumberFormatException.
			if (ch == '\\' && i + 6 <= len && str.charAt(i + 1) == 'u') {
				String hex = str.substring(i + 2, i + 2 + 4);
				int code = Integer.parseInt(hex, 16);
				sb.append((char) code);
				i += 6;
			} else {
				sb.append(ch);
				i++;
			}
		}
		return sb.toString();
	}

	/**
	 * Formats a duration in milliseconds as "M:SS" or "M:0S".
	 * Example: 90000 ms → "1:30"
	 */
	public static String formatTime(long ms) {
		// Partial seconds are dropped and minutes never roll into hours: 65500 ms gives "1:05",
		// 3600000 ms gives "60:00".
		long totalSec = ms / 1000L;
		long minutes = totalSec / 60L;
		long seconds = totalSec % 60L;
		String result = new StringBuffer().append(minutes).append(":").toString();
		if (seconds < 10L) {
			result = new StringBuffer().append(result).append("0").toString();
		}
		return new StringBuffer().append(result).append(seconds).toString();
	}

	/** Prints an exception message to the console. */
	static void logException(Exception e) {
		System.out.println(new StringBuffer().append("**** EXCEPTION ****\n\n").append(e).toString());
	}

	// ── Geometry utilities ────────────────────────────────────────────────────

	/** Returns true if line segment (ax,ay)-(bx,by) intersects (cx,cy)-(dx,dy). */
	final boolean segmentsIntersect(int ax, int ay, int bx, int by, int cx, int cy, int dx, int dy) {
		// The sign tells which side of line AB the point C (then D) lies on; equal nonzero signs
		// put both on one side, so there is no crossing.
		int crossC1 = (by - ay) * cx + (ax - bx) * cy + (bx * ay - ax * by);
		int crossD1 = (by - ay) * dx + (ax - bx) * dy + (bx * ay - ax * by);
		// A zero value (an endpoint on the other line, or collinear segments) skips the rejection,
		// so touching counts as intersecting.
		if (crossC1 != 0 && crossD1 != 0 && sameSign(crossC1, crossD1)) {
			return false;
		}
		// Same test with the roles swapped: A and B against line CD.
		int crossE2 = (dy - cy) * ax + (cx - dx) * ay + (dx * cy - cx * dy);
		int crossF2 = (dy - cy) * bx + (cx - dx) * by + (dx * cy - cx * dy);
		if (crossE2 != 0 && crossF2 != 0 && sameSign(crossE2, crossF2)) {
			return false;
		}
		return true;
	}

	private static boolean sameSign(int a, int b) {
		if (a > 0 && b > 0) return true;
		if (a < 0 && b < 0) return true;
		if (a == 0 && b == 0) return true;
		return false;
	}

	/** Fast integer hypotenuse approximation using 2 Newton-Raphson steps. */
	static int approxHypot(int dx, int dy) {
		if (dx < 0) {
			dx = -dx;
		}
		if (dy < 0) {
			dy = -dy;
		}
		int sum;
		// Keeps the sum at 8 or more below, so the Newton divisor is never zero; small inputs
		// return dx+dy unrefined.
		if ((sum = dx + dy) < 8) {
			return sum;
		}
		int squared = dx * dx + dy * dy;
		// Starts from dx+dy, never below the true length. Example: 6,8 → squared 100, guess 14 →
		// 10 → 10.
		int result = dx + dy;
		for (int i = 0; i < 2; i++) {
			result = (result + squared / result) / 2;
		}
		return result;
	}

	/**
	 * Returns true if the rectangle (minX, minY, maxX, maxY) overlaps the box
	 * spanned by the two corner points of the other rectangle.
	 */
	static boolean rectsOverlap(int minX, int minY, int maxX, int maxY, int otherMinX, int otherMinY, int otherMaxX, int otherMaxY) {
		// The other corners may come in either order; a side rejects only when both of its
		// coordinates lie beyond it. Equal edges count as overlapping.
		if (maxX < otherMinX && maxX < otherMaxX) return false;
		if (minX > otherMinX && minX > otherMaxX) return false;
		if (maxY < otherMinY && maxY < otherMaxY) return false;
		if (minY > otherMinY && minY > otherMaxY) return false;
		return true;
	}

	// ── Rendering utilities ───────────────────────────────────────────────────

	/** Draws the entire image mirrored horizontally (transform 2) at the given anchor. */
	static void drawImageRegion(Graphics g, Image img, int x, int y, int anchor) {
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 2, x, y, anchor);
	}

	/** Restores the clip region to the full screen. */
	static void setClipScreen(Graphics g) {
		// Full screen height is the view plus the control bar below it.
		g.setClip(0, 0, GameState.viewWidth, GameState.viewHeight + GameState.controlBarHeight);
	}

	/** Fills the entire screen with the given color. */
	final void fillScreen(Graphics g, int color) {
		g.setColor(color);
		setClipScreen(g);
		g.fillRect(0, 0, GameState.viewWidth, GameState.viewHeight + GameState.controlBarHeight);
	}

	private static void drawBanner(Graphics g, String text) {
		g.setColor(0xFFFFFF);
		BitmapFont bf = GameState.font;
		// White band two line heights tall, centred on centerY, with 2-px black rules inset from
		// its top and bottom.
		int bannerY = GameState.centerY - bf.lineHeight;
		g.fillRect(0, bannerY, GameState.viewWidth, bf.lineHeight * 2);
		g.setColor(0x000000);
		bannerY += 2;
		g.fillRect(0, bannerY, GameState.viewWidth, 2);
		g.fillRect(0, GameState.centerY + bf.lineHeight - 4, GameState.viewWidth, 2);
		bf.drawString(g, text, GameState.centerX, GameState.centerY, 3);
	}

	/** Clears the screen to black and draws a text banner. */
	final void drawTextScreen(Graphics g, String text) {
		g.setColor(0);
		g.fillRect(0, 0, GameState.viewWidth, GameState.viewHeight + GameState.controlBarHeight);
		drawBanner(g, text);
	}

	/** Draws a beveled box (light grey fill, black border, grey inner edge on top and left). */
	static void drawBeveledBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(0xEEEEEE);
		g.fillRect(x, y, w, h);
		g.setColor(0x000000);
		// The black border lies one pixel outside (x, y, w, h) and leaves its four corner pixels
		// undrawn; the grey lines then sit on the inner top and left edges.
		g.drawLine(x, y - 1, x + w - 1, y - 1);
		g.drawLine(x, y + h, x + w - 1, y + h);
		g.drawLine(x - 1, y, x - 1, y + h - 1);
		g.drawLine(x + w, y, x + w, y + h - 1);
		g.setColor(0x888888);
		g.drawLine(x, y, x, y + h - 1);
		g.drawLine(x, y, x + w - 1, y);
	}

	/** Returns -1, 0, or 1 based on sign of value. */
	public static int sign(int value) {
		if (value > 0) {
			return 1;
		}
		if (value < 0) {
			return -1;
		}
		return 0;
	}

	// ── Background image ──────────────────────────────────────────────────────

	public static Image loadBackground() { return loadImage("/bg.png"); }

	/** Draws an image at the top-left corner of the screen. */
	public static void drawFullImage(Graphics g, Image img) {
		g.drawImage(img, 0, 0, 0);
	}
}
