import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet once in MicroEmulator's headless host, on a 240x320
 * screen, and drives its GameView with key presses as the emulator does.
 */
final class Emulator {

	static GameMIDlet midlet;
	static GameView view;

	/** Starts the MIDlet on first use and waits for the main menu. */
	static synchronized GameView start() throws Exception {
		if (view == null) {
			Headless.main(new String[] { "--usesystemclassloader",
					"--resizableDevice", "240", "320", "GameMIDlet" });
			midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
			waitFor(new Condition() {
				public boolean holds() {
					return Display.getDisplay(midlet).getCurrent() != null;
				}
			}, 10000);
			view = (GameView) Display.getDisplay(midlet).getCurrent();
		}
		return view;
	}

	/** Presses and releases a device key, then lets the game run a few frames. */
	static void press(int keyCode) throws Exception {
		view.keyPressed(keyCode);
		view.keyReleased(keyCode);
		Thread.sleep(350);
	}

	static void press(int keyCode, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			press(keyCode);
		}
	}

	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	static final int FIRE = Canvas.KEY_NUM5;

	/** Waits until the condition holds, at most the given milliseconds. */
	static boolean waitFor(Condition c, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(50);
		}
		return true;
	}

	interface Condition {
		boolean holds() throws Exception;
	}
}
