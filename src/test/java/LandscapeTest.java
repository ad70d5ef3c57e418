import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A 320x240 screen: the game shows its orientation message and does not load. */
public class LandscapeTest {

	@Test
	public void landscapeScreenShowsTheOrientationMessageInsteadOfTheGame() throws Exception {
		final GameView view = Emulator.start(new String[] { "--resizableDevice", "320", "240" });
		final Image screen = Image.createImage(320, 240);
		final int[] rgb = new int[320 * 240];
		// black screen with white text, once the game thread has started
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				view.paint(screen.getGraphics());
				screen.getRGB(rgb, 0, 320, 0, 0, 320, 240);
				int white = 0;
				for (int i = 0; i < rgb.length; i++) {
					white += (rgb[i] & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
				}
				// A black top-left pixel with some white pixels on the screen is the orientation
				// message, not a game frame.
				return (rgb[0] & 0xFFFFFF) == 0 && white > 0;
			}
		}, 10000));
		// The extra half second gives loading time to set these fields, if it had started.
		Thread.sleep(500);
		assertNull(GameState.stringTable);
		assertNull(Storage.world);
	}
}
