import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Operator-Mode 3 (from a .jad): the title sequence opens on the image Operator-Logo names. */
public class OperatorLogoTest {

	@Test
	public void theTitleSequenceShowsTheOperatorLogo() throws Exception {
		final GameView view = Emulator.startWithJad("Operator-Mode: 3\nOperator-Logo: operator_logo.png\n");
		final Image screen = Image.createImage(240, 320);
		final int[] rgb = new int[1];
		// the logo, 8x8 and red, at the top middle of the screen
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() throws Exception {
				Object storage = Emulator.get(view, "storage");
				// The storage is null until the game thread creates it, and the pixel is read only
				// while the splash screen shows.
				if (storage == null || !(Emulator.get(storage, "currentScreen") instanceof SplashScreen)) {
					return false;
				}
				view.paint(screen.getGraphics());
				// (120, 4) is the middle column of the 240-pixel-wide screen, inside the 8x8 logo.
				screen.getRGB(rgb, 0, 1, 120, 4, 1, 1);
				// The alpha byte is masked off so only the colour is compared.
				return (rgb[0] & 0xFFFFFF) == 0xFF0000;
			}
		}, 5000));
	}
}
