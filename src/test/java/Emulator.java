import static org.junit.Assert.assertFalse;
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
	static final int JUMP_LEFT = Canvas.KEY_NUM1;
	static final int JUMP_RIGHT = Canvas.KEY_NUM3;

	static GameMIDlet midlet;
	static GameView view;

	/** Starts the MIDlet on a 240x320 screen, once. */
	static GameView start() throws Exception {
		// Starts once per JVM; later calls return the same view.
		if (view == null) {
			start(new String[] { "--resizableDevice", "240", "320" });
		}
		return view;
	}

	/** Starts the MIDlet with these emulator arguments. */
	static GameView start(String[] args) throws Exception {
		String[] all = new String[args.length + 2];
		// The system class loader flag comes first and the MIDlet class name last.
		all[0] = "--usesystemclassloader";
		System.arraycopy(args, 0, all, 1, args.length);
		all[all.length - 1] = "GameMIDlet";
		Headless.main(all);
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		// The view is read only once the MIDlet has a current screen, waiting up to 10 s.
		waitFor(new Condition() {
			public boolean holds() {
				return Display.getDisplay(midlet).getCurrent() != null;
			}
		}, 10000);
		view = (GameView) Display.getDisplay(midlet).getCurrent();
		return view;
	}

	/** Sets the game loop's frame time (66 ms, 15 frames a second, in the game). */
	static void frameTime(int millis) throws Exception {
		// frameDelay is private in GameView, so it is set by reflection.
		Field f = GameView.class.getDeclaredField("frameDelay");
		f.setAccessible(true);
		f.setInt(view, millis);
	}

	/** Starts the MIDlet on a 240x320 screen with these JAD properties, as --propertiesjad passes them. */
	static GameView startWithJad(String properties) throws Exception {
		java.io.File jad = java.io.File.createTempFile("wallace", ".jad");
		jad.deleteOnExit();
		java.io.FileWriter w = new java.io.FileWriter(jad);
		// The given properties follow a MIDlet-Version line.
		w.write("MIDlet-Version: 1.0.0\n" + properties);
		w.close();
		return start(new String[] { "--propertiesjad", jad.getPath(), "--resizableDevice", "240", "320" });
	}

	/** Presses and releases a device key, then waits until the game loop has taken it. */
	static void press(int keyCode) throws Exception {
		// Four frames after the press are taken as enough for the loop to see both key events.
		// After 5 s it goes on anyway, since the wait result is not read.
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
		return (MainMenuScreen) get(get(view, "storage"), "menu");
	}

	/** Moves the menu's cursor down to the item. */
	static void select(int item) throws Exception {
		// Presses DOWN only, so the item must be reachable by moving down.
		while (menu().selected != item) {
			press(DOWN);
		}
	}

	/** Waits for the menu to show the given menu state. */
	static void waitMenu(final int state) throws Exception {
		assertTrue("menu " + state, waitFor(new Condition() {
			public boolean holds() throws Exception {
				return GameState.currentSceneId == 1 && menu().lastKey == state;
			}
		}, 15000));
	}

	/** Waits for the world to be in the given GameWorld state. */
	static void waitState(final int state) throws Exception {
		assertTrue("level " + state, waitFor(new Condition() {
			public boolean holds() {
				return GameState.currentSceneId == 84 && Storage.world.state == state;
			}
		}, 15000));
	}

	/** Plays chapter 1, level 1 from the main menu, as a player would. */
	static void startLevel() throws Exception {
		start();
		waitMenu(2);
		select(0);
		press(FIRE, 3);
		waitState(GameWorld.STATE_READY);
		press(FIRE);
		waitState(GameWorld.STATE_PLAYING);
	}

	/**
	 * Plays level n (0-14) from the level list, unlocked first as saved
	 * progress would: Play, its chapter (levels 1-5, 6-11, 12-15), RIGHT to it.
	 */
	static void startLevel(int n) throws Exception {
		toMainMenu();
		// Unlocks in memory only, before the level list is opened.
		GameState.unlockedLevel = Math.max(GameState.unlockedLevel, n);
		select(0);
		press(FIRE);
		waitMenu(3);
		// The chapters start at levels 0, 5 and 11.
		select(n < 5 ? 0 : n < 11 ? 1 : 2);
		press(FIRE);
		// levelBase + selected is the level under the cursor.
		while (menu().levelBase + menu().selected != n) {
			press(RIGHT);
		}
		press(FIRE);
		waitState(GameWorld.STATE_READY);
		press(FIRE);
		waitState(GameWorld.STATE_PLAYING);
		assertTrue(waitFor(new Condition() {
			public boolean holds() {
				return Landscape.instance.levelReady && LevelLoader.currentLevel == n;
			}
		}, 5000));
		dismiss();
	}

	/** Back to the main menu: from play by the pause menu's Main menu, from a list by Back. */
	static void toMainMenu() throws Exception {
		start();
		// At most 40 rounds. Outside PLAYING, FIRE moves on through ready, summary and other
		// screens. In PLAYING, the pause menu's item 4 is chosen and the next menu left with the
		// left soft key.
		for (int i = 0; i < 40 && GameState.currentSceneId == 84; i++) {
			if (Storage.world.state != GameWorld.STATE_PLAYING) {
				press(FIRE); // on to the next screen or level
				continue;
			}
			press(RIGHT_SOFT);
			waitMenu(13);
			select(4);
			press(FIRE);
			waitMenu(17);
			press(LEFT_SOFT);
		}
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return GameState.currentSceneId == 1 && menu().lastKey > 0;
			}
		}, 15000);
		// The right soft key backs out until menu 2 shows.
		while (menu().lastKey != 2) {
			press(RIGHT_SOFT);
		}
	}

	/** Closes the messages the game shows, with FIRE as a player would. */
	static void dismiss() throws Exception {
		// At most 40 presses; fails if a message is still open after them.
		for (int i = 0; i < 40 && (Messages.instance.visible || Landscape.instance.introActive); i++) {
			press(Messages.instance.visible ? FIRE : LEFT_SOFT); // the left soft key skips the intro
		}
		assertFalse("message left open", Messages.instance.visible);
	}

	/** FIRE in play, once the camera is back on Wallace and no message is open. */
	static void fire() throws Exception {
		dismiss();
		assertTrue(waitFor(new Condition() {
			public boolean holds() {
				return Landscape.instance.focusTimer == 0;
			}
		}, 5000));
		press(FIRE);
	}

	/** Lets the game play on, closing its messages, until the condition holds. */
	static void playUntil(String what, Condition c) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!c.holds()) {
			// Fails the test after 60 s.
			assertTrue(what, System.currentTimeMillis() < end);
			if (Messages.instance.visible) {
				press(FIRE);
			}
			Thread.sleep(1);
		}
	}

	/** As playUntil, with the game loop running flat out (GameState.fastForward). */
	static void fastUntil(String what, Condition c) throws Exception {
		// fastForward is switched off again even when the wait fails.
		GameState.fastForward = true;
		try {
			playUntil(what, c);
		} finally {
			GameState.fastForward = false;
		}
	}

	/**
	 * At a checkpoint: FIRE opens the gadget book; once its cover has gone,
	 * RIGHT steps to the gadget and FIRE builds it.
	 */
	static void build(int gadget) throws Exception {
		settle();
		order(gadget);
		playUntil("built", new Condition() {
			public boolean holds() {
				return GadgetSelector.instance.state == 0;
			}
		});
	}

	/** Opens the gadget book at a checkpoint and chooses the gadget; its winch then lowers it. */
	static void order(int gadget) throws Exception {
		assertTrue("winch up", waitFor(new Condition() {
			public boolean holds() {
				return GadgetSelector.instance.state == 0;
			}
		}, 5000));
		fire();
		dismiss();
		assertTrue("book open", GadgetSelector.instance.active);
		assertTrue("past its cover", waitFor(new Condition() {
			public boolean holds() {
				return GadgetSelector.instance.finished;
			}
		}, 5000));
		while (GadgetSelector.instance.selected != gadget) {
			press(RIGHT);
		}
		press(FIRE);
	}

	/** Waits n frames of the game loop. */
	static void frames(int n) throws Exception {
		final int end = GameState.frameCount + n;
		waitFor(new Condition() {
			public boolean holds() {
				return GameState.frameCount >= end;
			}
		}, 10000);
	}

	/**
	 * Holds the game loop between frames, its frame time made an hour long, so
	 * that step() runs it a frame at a time; or lets it run at twice its pace.
	 */
	static void hold(boolean on) throws Exception {
		// 3600000 ms is an hour, so the loop runs only when step interrupts it; 33 ms is half the
		// game's 66 ms frame.
		frameTime(on ? 3600000 : 33);
		step();
	}

	/** Wakes the game loop from its sleep and waits until it has run a frame and sleeps again. */
	static void step() throws Exception {
		Thread loop = (Thread) get(view, "thread");
		boolean woken = false;
		// Loops until the frame count has moved and the loop is back in its sleep. It is
		// interrupted once, and only while it is seen asleep.
		for (int frame = GameState.frameCount; GameState.frameCount == frame || !asleep(loop); Thread.sleep(1)) {
			if (!woken && asleep(loop)) {
				loop.interrupt();
				woken = true;
			}
		}
	}

	/** Whether the game loop is in its sleep between frames. */
	static boolean asleep(Thread loop) {
		StackTraceElement[] s = loop.getStackTrace();
		int i = 0;
		// Frames of java.lang.Thread, as in sleep, are skipped; the first frame below them must be
		// GameView.run.
		while (i < s.length && s[i].getClassName().equals("java.lang.Thread")) {
			i++;
		}
		return i > 0 && i < s.length && s[i].getClassName().equals("GameView") && s[i].getMethodName().equals("run");
	}

	/**
	 * Walks to x, holding LEFT or RIGHT until Wallace stands on the walk step
	 * (6 px) nearest to it; messages met on the way are closed.
	 */
	static void walkTo(int x) throws Exception {
		PlayerWallace p = PlayerWallace.instance;
		// With a 6 px walk step, near is 3, so a posX within 3 px counts as there.
		int near = PlayerWallace.walkStep / 2;
		// At most 30 rounds. A round releases the key once within near, when a message opens, or
		// after 30 frames without movement.
		for (int i = 0; i < 30; i++) {
			frames(2);
			dismiss();
			if (Math.abs(p.posX - x) <= near) {
				break; // and still there, after any push
			}
			int dir = p.posX < x ? 1 : -1;
			int key = dir > 0 ? RIGHT : LEFT;
			frames(4); // the canvas takes a key every third frame
			view.keyPressed(key);
			int last = p.posX, still = GameState.frameCount;
			while ((x - p.posX) * dir > near && !Messages.instance.visible
					&& GameState.frameCount - still < 30) {
				if (p.posX != last) {
					last = p.posX;
					still = GameState.frameCount;
				}
				Thread.sleep(1);
			}
			view.keyReleased(key);
		}
		assertTrue("walked to " + x + ", at " + p.posX, Math.abs(p.posX - x) <= near);
	}

	/** Presses a jump key, waits until Wallace has landed again and returns how high he rose. */
	static int jump(int key) throws Exception {
		final PlayerWallace p = PlayerWallace.instance;
		dismiss();
		final int y = p.posY;
		press(key);
		assertTrue("takes off", waitFor(new Condition() {
			public boolean holds() {
				return p.posY < y;
			}
		}, 3000));
		int top = p.posY;
		// Follows posY while it falls; stops once he starts down, or after 40 frames.
		for (int f = GameState.frameCount; p.posY <= top && GameState.frameCount < f + 40; Thread.sleep(1)) {
			top = p.posY; // up to the top of the jump
		}
		settle();
		return y - top;
	}

	/** Waits until Wallace has stood still for a few frames. */
	static void settle() throws Exception {
		PlayerWallace p = PlayerWallace.instance;
		// Still means four frames in a row at the same position; gives up after 300 frames.
		for (int still = 0, x = p.posX, y = p.posY, i = 0; still < 4 && i < 300; i++) {
			dismiss();
			frames(1);
			still = p.posX == x && p.posY == y ? still + 1 : 0;
			x = p.posX;
			y = p.posY;
		}
	}

	/** Reads a field, looked up in the object's class and its superclass. */
	static Object get(Object o, String name) throws Exception {
		Field f;
		try {
			f = o.getClass().getDeclaredField(name);
		} catch (NoSuchFieldException e) {
			// Only one superclass level is searched.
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
			// Polls every 50 ms and returns false on timeout rather than failing.
			Thread.sleep(50);
		}
		return true;
	}

	interface Condition {
		boolean holds() throws Exception;
	}
}
