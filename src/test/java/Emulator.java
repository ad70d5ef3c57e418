import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless host and drives its GameView
 * with key presses as the emulator does. Each test class runs in a JVM of its
 * own, so each has its own emulator.
 */
final class Emulator {

	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	static final int FIRE = Canvas.KEY_NUM5;
	static final int UP = Canvas.KEY_NUM2;
	static final int DOWN = Canvas.KEY_NUM8;
	static final int LEFT = Canvas.KEY_NUM4;
	static final int RIGHT = Canvas.KEY_NUM6;

	static GameMIDlet midlet;
	static GameView view;

	/** Starts the MIDlet on a 240x320 screen, once. */
	static GameView start() throws Exception {
		if (view == null) {
			start(new String[] { "--resizableDevice", "240", "320" });
		}
		return view;
	}

	/** Starts the MIDlet with these emulator arguments. */
	static GameView start(String[] args) throws Exception {
		String[] all = new String[args.length + 2];
		all[0] = "--usesystemclassloader";
		System.arraycopy(args, 0, all, 1, args.length);
		all[all.length - 1] = "GameMIDlet";
		Headless.main(all);
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		waitFor(new Condition() {
			public boolean holds() {
				return Display.getDisplay(midlet).getCurrent() != null;
			}
		}, 10000);
		view = (GameView) Display.getDisplay(midlet).getCurrent();
		return view;
	}

	/** Presses and releases a device key, then waits until the game loop has taken it. */
	static void press(int keyCode) throws Exception {
		final int frame = GameState.frameCount;
		view.keyPressed(keyCode);
		view.keyReleased(keyCode);
		waitFor(new Condition() {
			public boolean holds() {
				return GameState.frameCount >= frame + 4;
			}
		}, 5000);
	}

	static void press(int keyCode, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			press(keyCode);
		}
	}

	/** The menu controller, read from the game's Storage. */
	static MainMenuScreen menu() throws Exception {
		return (MainMenuScreen) get(get(view, "world"), "menu");
	}

	/** Moves the menu's cursor down to the item. */
	static void select(int item) throws Exception {
		while (menu().selected != item) {
			press(DOWN);
		}
	}

	/** Waits for the menu to show the given menu state. */
	static void waitMenu(final int state) throws Exception {
		assertTrue("menu " + state, waitFor(new Condition() {
			public boolean holds() throws Exception {
				return GameState.baseUnit == 1 && menu().lastKey == state;
			}
		}, 15000));
	}

	/** Waits for the world to be in the given stepIndex state. */
	static void waitState(final int state) throws Exception {
		assertTrue("level " + state, waitFor(new Condition() {
			public boolean holds() {
				return GameState.baseUnit == 84 && Storage.world.state == state;
			}
		}, 15000));
	}

	/** Plays chapter 1, level 1 from the main menu, as a player would. */
	static void startLevel() throws Exception {
		start();
		waitMenu(2);
		select(0);
		press(FIRE, 3);
		waitState(stepIndex.STATE_READY);
		press(FIRE);
		waitState(stepIndex.STATE_PLAYING);
	}

	/** Reads a field, looked up in the object's class and its superclass. */
	static Object get(Object o, String name) throws Exception {
		Field f;
		try {
			f = o.getClass().getDeclaredField(name);
		} catch (NoSuchFieldException e) {
			f = o.getClass().getSuperclass().getDeclaredField(name);
		}
		f.setAccessible(true);
		return f.get(o);
	}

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
