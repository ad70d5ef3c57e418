/*
 * A full-screen canvas that owns the game thread. The constructor reads app properties into
 * GameState and starts run(). Every frameDelay milliseconds, run() builds the game objects after a
 * short delay, delivers one queued key press and one release, applies pause requests, updates, and
 * repaints. The key callbacks only translate codes into pendingKey and pendingRelease, so the game
 * logic runs on the loop thread. sizeChanged compares the screen against a 240x320 portrait
 * design, and paint shows a wrapped warning instead of the game when the orientation is wrong.
 * loadGame and saveGame keep a version-tagged record 1 in the "test_db" record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public final class GameView extends GameCanvas implements Runnable {

	private Thread thread;
	public static boolean running;
	private GameMIDlet midlet;
	private boolean initialized;
	private boolean musicPending;

	private boolean shown;
	private boolean paused;
	private boolean repaintRequested;
	private boolean saveEnabled;
	/**
	 * The number of loop passes that run before initGame is first tried.
	 */
	private int initDelay;
	/**
	 * 66 ms per frame is about 15 frames per second, which matches tick.
	 */
	private int frameDelay;
	private Storage storage;
	private ControlBar controlBar;
	private MusicController sound = null;

	private int softLeftKey;
	private int softRightKey;
	private int menuKey;

	private boolean gameReady;
	private boolean sizeOk;
	private String[] messageLines;
	private Font font;
	private RecordStore rs = null;
	private boolean pauseRequested;
	private boolean canRepaint;
	/**
	 * Single slots: a second press before the loop consumes the first one overwrites it.
	 */
	public int pendingKey;
	public int pendingRelease;

	public GameView(GameMIDlet midlet) {
		super(false);
		getGraphics();
		setFullScreenMode(true);
		this.midlet = midlet;
		loadSettings();
		startThread();
	}

	/**
	 * The order matters here: font and messageLines must be set before the final sizeChanged call,
	 * which reads them.
	 */
	private void loadSettings() {
		GameState.cheatEnabled = false;
		String cheat;
		if ((cheat = midlet.getAppProperty("SHS-CHEAT")) != null
				&& cheat.equals("true")) {
			GameState.cheatEnabled = true;
		}
		GameState.tick = 15;
		frameDelay = 66;
		saveEnabled = false;
		paused = false;
		pauseRequested = false;
		canRepaint = true;
		initialized = false;
		shown = false;
		initDelay = 2;
		musicPending = false;
		pendingKey = 0;
		pendingRelease = 0;
		GameState.gameVersion = GameUtil.orDefault(midlet
				.getAppProperty("MIDlet-Version"), "9.9.9");
		String showVersion = GameUtil.orDefault(midlet
				.getAppProperty("Show-Version"), "0");
		GameState.playerName = "";
		if (showVersion.equals("1"));
		GameState.defaultLanguage = GameUtil
				.orDefault(midlet
						.getAppProperty("Default-Language"), "en");
		int k = 0;
		// The literal picks the six-code list. Any other value would be split on underscores.
		String languageSet = "efigsp".toLowerCase();
		String languages[];
		if (languageSet.equals("efigs"))
			languages = new String[] { "en", "fr", "it", "de", "es" };
		else if (languageSet.equals("efigsp"))
			languages = new String[] { "en", "fr", "it", "de", "es", "pt" };
		else
			languages = GameUtil.splitString(languageSet, "_");

		int map[] = new int[languages.length];
		int codeCount = GameState.languageCodes.length;
		// For each supported code, finds its position in languageCodes; an unmatched code leaves
		// its entry at 0. For example, "it" is third in the list, so map[2] = 3. languageIndex
		// changes only if Default-Language is in the list.
		for (int j = 0; j < map.length; j++) {
			k = 0;

			while (k < codeCount) {
				if (languages[j].equals(GameState.languageCodes[k])) {
					map[j] = k;
					if (GameState.defaultLanguage.equals(languages[j]))
						GameState.languageIndex = k;
					break;
				}
				k++;
			}
		}
		GameState.languageMap = map;

		// The soft-key codes are overridden only when both properties exist. Integer.parseInt
		// throws on non-numeric text, and nothing here catches it.
		softLeftKey = -6;
		softRightKey = -7;
		menuKey = -8;
		String leftKey = midlet.getAppProperty("SHS-LSK");
		String rightKey = midlet.getAppProperty("SHS-RSK");
		if (leftKey != null && rightKey != null) {
			softLeftKey = Integer.parseInt(leftKey);
			softRightKey = Integer.parseInt(rightKey);
		}
		repaintRequested = false;
		GameState.ready = true;
		String mode;
		if ((mode = midlet.getAppProperty("Operator-Mode")) != null
				&& !mode.equals("0")) {
			GameState.operatorMode = Integer.parseInt(mode);
			GameState.operatorMenu = GameUtil
					.decodeUnicodeEscapes(GameUtil.orDefault(midlet
							.getAppProperty("Operator-Menu"), ""));
			GameState.operatorUrl = GameUtil
					.orDefault(midlet.getAppProperty("Operator-URL"), "");
			GameState.operatorPrompt = GameUtil
					.decodeUnicodeEscapes(GameUtil.orDefault(midlet
							.getAppProperty("Operator-Prompt"), ""));
			GameUtil.decodeUnicodeEscapes(GameUtil.orDefault(midlet
					.getAppProperty("Operator-Message"), ""));
			GameState.operatorLogo = GameUtil
					.orDefault(midlet.getAppProperty("Operator-Logo"), "");
		} else {
			GameState.operatorMode = 0;
		}
		// A failed font load is swallowed, and GameState.font keeps its previous value.
		try {
			GameState.font = BitmapFont.load(GameUtil
					.readResource("BitMap.bin"));
		} catch (Exception exception) {
		}
		gameReady = false;
		sizeOk = true;
		// The arguments mean proportional face, plain style, large size.
		font = Font.getFont(64, 0, 16);
		String message = GameState.orientationMessages[GameState.languageIndex];
		// The warning wraps at 85% of the width; for example, a 240-pixel screen wraps at 204
		// pixels.
		int wrapWidth = (getWidth() * 85) / 100;
		messageLines = GameUtil.wrapText(font, message, wrapWidth);
		sizeChanged(getWidth(), getHeight());
	}

	private void startThread() {
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	public final void stop() {
		running = false;
	}

	public final void hideNotify() {
		pause();
	}

	public final void showNotify() {
		shown = false;
	}

	/**
	 * Called from hideNotify. It only records the request and stops sound; handlePause sets paused
	 * later on the loop thread. gameReady implies that sound exists, because initGame creates
	 * sound before setting gameReady.
	 */
	public final void pause() {
		pauseRequested = true;
		if (paused || !gameReady) {
			return;
		}
		sound.stopAll();
	}

	private void handlePause() {
		if (paused || !gameReady) {
			return;
		}
		// paused is set before the canContinue check, so the game pauses even when that check
		// stops the label save and the storage pause.
		paused = true;
		if (!Storage.canContinue()) {
			return;
		}
		if (controlBar != null) {
			controlBar.saveLabels();
		}
		if (storage != null) {
			storage.pause();
		}
	}

	private void resume() {
		// Reached through onAction when code 16 arrives. While paused, updateGame labels a soft
		// key with that same code.
		controlBar.restoreLabels();
		Storage.unpause();
		paused = false;
	}

	// Defensive resize: wrap messages, set sizeOk, stop audio if unsupported, and re-init UI after rotation.
	protected final void sizeChanged(int width, int height) {
		// The design size is portrait, so a landscape screen fails; for example, 320x240 sets
		// sizeOk false. A square screen passes.
		sizeOk = true;
		int wrapWidth = (width * 85) / 100;
		messageLines = GameUtil
				.wrapText(font, GameState.orientationMessages[GameState.languageIndex], wrapWidth);

		String s = getWidth() + "x" + getHeight();
		String designSize[] = GameUtil.splitString("240x320", "x");
		int designHeight = Integer.parseInt(designSize[1]);
		int designWidth = Integer.parseInt(designSize[0]);
		if (designHeight > designWidth) {
			if (width > height) {
				sizeOk = false;
			}
		} else if (designWidth > designHeight && height > width)
			sizeOk = false;

		if (!sizeOk) {
			try {
				if (sound != null) {
					sound.stopAll();
				}
			}
			catch (Exception exception) { }
		}
		// initGame returns at once if storage already exists, so this builds the game only when
		// the size first becomes acceptable.
		if (initialized) {
			initGame();
		}
	}

	// Main loop tick: handle timing, input queue, fast-forward, repaint.
	public final void run() {
		while (running) {
			// initDelay is decremented after the test, so with a value of 2 initGame runs on the
			// third pass. initialized becomes true even if initGame bailed because of the size;
			// sizeChanged retries it later.
			if (!initialized && initDelay-- <= 0) {
				initGame();
				initialized = true;
			}
			long frameStart = System.currentTimeMillis();
			// Queued input is applied before updateGame, so it takes effect in the same frame.
			if (pendingKey != 0) {
				onAction(pendingKey);
				pendingKey = 0;
			}
			if (pendingRelease != 0) {
				onActionRelease(pendingRelease);
				pendingRelease = 0;
			}
			getKeyStates();
			if (pauseRequested) {
				pauseRequested = false;
				handlePause();
			}
			updateGame();
			if (keyDelay > 0) {
				keyDelay--;
			}
			// canRepaint is false while paint runs, which blocks repaint requests during drawing.
			if (canRepaint && (repaintRequested ||
					!paused && !shown) && GameState.drawing) {
				repaint();
				serviceRepaints();
			}
			long elapsed = System.currentTimeMillis() - frameStart;
			try {
				// Normally the loop sleeps the rest of the frame; for example, 20 ms of work gives
				// a 46 ms sleep. In fast-forward it sleeps one millisecond every 45 frames at tick
				// 15.
				if (elapsed < frameDelay) {

					if (GameState.fastForward) {
						if (GameState.frameCount % (GameState.tick * 3) ==
								0) {
							Thread.sleep(1L);
						}
					} else
						Thread.sleep(frameDelay - (int) elapsed);
				}
			} catch (Exception exception) { }
		}
		// Reached only after stop() clears running.
		midlet.exit();
	}


	// Create control bar, storage and sound once, as soon as the screen size is acceptable.
	private void initGame() {
		// Runs once. Later calls return early because storage is then non-null.
		if (storage != null || !sizeOk) {
			return;
		}
		int i = getWidth();
		int j = getHeight();
		controlBar = new ControlBar(this, i, j);
		storage = new Storage(this, midlet, i, j);
		sound = new MusicController();

		controlBar.loadImages();
		gameReady = true;
		storage.quit();
	}

	private void updateGame() {
		// Counts every loop pass, including passes before initialization and while paused.
		GameState.frameCount++;
		if (!initialized || !gameReady) {
			return;
		}
		if (paused) {
			if (musicPending) {
				sound.stopAll();
				musicPending = false;
			}
			// While paused, storage still updates if it is loading. A soft key shows string 25, or
			// "OK" before the strings load, with code 16.
			if (storage != null && storage.loading) {
				storage.update();
			}
			String s;
			if (GameState.stringTable != null) {
				s = GameState.stringTable[25];
			} else {
				s = "OK";
			}
			ControlBar.setLabels("", (byte) 0, s, (byte) 16);
			return;
		}
		if (!sizeOk) {
			return;
		}
		if (gameReady) {
			storage.update();
			sound.update();
		}
	}

	// Software draw: either orientation warning or world + control bar.
	public final void paint(Graphics graphics) {
		// Nothing is drawn before initialization. The value 0 in i is black.
		int i = 0;
		canRepaint = false;
		if (initialized)
			if (!sizeOk) {
				graphics.setColor(i);
				graphics.fillRect(0, 0, getWidth(), getHeight());
				graphics.setColor(0xffffff);
				graphics.setFont(font);
				int lineHeight = font.getHeight();
				int lineCount = messageLines.length;
				// Centres the wrapped lines vertically; for example, three 20-pixel lines on a
				// 240-pixel screen start at y = 90. Anchor 17 is HCENTER|TOP.
				int top = getHeight() / 2 - (lineCount * lineHeight) / 2;
				int centerX = getWidth() / 2;
				for (int line = 0; line < lineCount; line++)
					graphics.drawString(messageLines[line], centerX, top + lineHeight * line, 17);

			} else if (!gameReady) {
				graphics.setColor(i);
				graphics.fillRect(0, 0, getWidth(), getHeight());
			} else if (gameReady) {
				storage.paint(graphics);
				controlBar.render(graphics);
			}
		canRepaint = true;
	}
	private int keyDelay;

	// Key input: map soft keys / debounce repeats, ignore while inactive, convert to commands.
	public final void keyPressed(int i) {
		// The debounce counts loop frames; at tick 15 it is 3 frames. It starts even before the
		// game is ready.
		if (keyDelay > 0)
			return;
		if (GameState.tick < 10)
			keyDelay = 2;
		else
			keyDelay = GameState.tick / 5;
		if (!gameReady) {
			return;
		}
		// Either sign of a configured soft-key code is accepted. Soft keys still reach ControlBar
		// while paused, so the resume label works, but other keys are dropped while paused.
		if (i == softLeftKey || i == -softLeftKey) {
			i = ControlBar.selectCode(-1);
		} else if (i == softRightKey || i == -softRightKey
				) {
			i = ControlBar.selectCode(-2);
		} else {
			if (paused) {
				return;
			}
			if (i == menuKey) {
				i = 30;
			} else {
				try {
					// getGameAction throws IllegalArgumentException for an invalid key code, and
					// that key is then dropped.
					i = Storage.mapKeyCode(i, getGameAction(i));
				} catch (Exception exception) {
					return;
				}

			}
		}
		pendingKey = i;
	}

	public final void keyReleased(int i) {
		if (!gameReady) {
			return;
		}
		if (paused) {
			return;
		}
		// Soft-key releases are never queued; only direction releases reach storage.
		if (i == softLeftKey || i == -softLeftKey
				|| i == softRightKey
				|| i == -softRightKey) {
			return;
		}
		try {
			i = Storage.mapDirection(getGameAction(i));
		} catch (Exception exception) {
			return;
		}
		pendingRelease = i;
	}

	private void onAction(int i) {
		if (i == 16) {
			resume();
			return;
		}
		if (paused) {
			return;
		}
		storage.keyPressed(i);
	}

	private void onActionRelease(int i) {
		if (paused) {
			return;
		}
		storage.keyReleased(i);
	}

	// Load game: open record store, verify version, read save…
	public final void loadGame() {
		// saveEnabled becomes true here, so saveGame writes nothing until a load has been
		// attempted. A missing record makes readRecord return null, and the stream then fails,
		// which falls through to newSaveData. A version mismatch also gives fresh data. The
		// finally block closes the store on every path.
		if (storage == null) {
			return;
		}
		saveEnabled = true;
		openStore();
		try {
			byte abyte0[] = readRecord(1);
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
			DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
			String s = datainputstream.readUTF();

			if (s.equals(GameState.gameVersion)) {
				storage.readSave(datainputstream);
			} else {
				storage.newSaveData();
			}
		} catch (Exception exception) {
			storage.newSaveData();
			return;
		}
		finally {

			closeStore();
		}
	}

	// Save game: open store, write version + payload, then close.
	public final void saveGame() {
		if (!gameReady) {
			return;
		}
		if (!saveEnabled) {
			return;
		}
		openStore();
		try {
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(
					bytearrayoutputstream);
			// The record layout is the version string followed by the storage payload, which is
			// the same order loadGame reads.
			dataoutputstream.writeUTF(GameState.gameVersion);
			storage.writeSave(dataoutputstream);
			writeRecord(bytearrayoutputstream.toByteArray(), 1);
		} catch (Exception exception) {
			return;
		}
		finally {
			closeStore();
		}
		return;
	}

	private void openStore() {
		try {
			// If opening fails, rs keeps its old value. Later reads and writes then fail inside
			// their own try blocks.
			rs = RecordStore.openRecordStore("test_db", true);

		} catch (Exception e) {
			return;
		}
	}

	private void closeStore() {
		try {
			rs.closeRecordStore();
		} catch (Exception e) {
			return;
		}
	}

	private void writeRecord(byte[] dump, int index) {
		try {
			// Record ids start at 1. When the store has fewer records than index, addRecord
			// creates one; on a fresh store that first record gets id 1.
			if (rs.getNumRecords() < index) {
				rs.addRecord(dump, 0, dump.length);
			} else {
				rs.setRecord(index, dump, 0, dump.length);
			}
		} catch (Exception e) {
			return;
		}
	}

	private byte[] readRecord(int index) {
		// The 5-byte buffer is replaced when the record is larger. A shorter record leaves
		// trailing zeros in the buffer. Any failure, such as no record yet, returns null.
		byte b[] = new byte[5];
		try {
			int sz;
			if ((sz = rs.getRecordSize(index)) > b.length) {
				b = new byte[sz];
			}
			rs.getRecord(index, b, 0);
		} catch (Exception e) {
			return null;
		}
		return b;
	}


}
