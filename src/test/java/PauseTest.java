import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import org.microemu.MIDletBridge;

/**
 * The pause menu (menu state 13) opened with the in-game pause key, and the
 * pause of the whole MIDlet when the emulator leaves it.
 */
public class PauseTest {

	@Test
	public void pauseMenuAndMidletPause() throws Exception {
		Emulator.startLevel();
		Emulator.press(Emulator.RIGHT_SOFT); // pause key
		Emulator.waitMenu(13);
		Emulator.select(3); // hints for this level
		Emulator.press(Emulator.FIRE);
		assertEquals(85, Emulator.menu().lastKey);
		String[] lines = ((TextScroller) Emulator.get(Emulator.menu(), "dialog")).lines;
		// The hint text wraps across dialog lines, so only the trimmed first line is matched
		// against its start.
		assertTrue(GameState.stringTable[165].startsWith(lines[0].trim()));
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitMenu(13);
		Emulator.select(2); // restart level, confirmed
		Emulator.press(Emulator.FIRE);
		Emulator.waitMenu(14);
		// Up moves the confirmation's choice to Yes before Fire.
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		// A restarted level waits in READY until Fire starts play.
		Emulator.waitState(GameWorld.STATE_READY);
		Emulator.press(Emulator.FIRE);
		Emulator.waitState(GameWorld.STATE_PLAYING);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitMenu(13);
		Emulator.press(Emulator.RIGHT_SOFT); // continue
		// Continue returns to the same level, scene 84.
		assertEquals(84, GameState.currentSceneId);

		// the emulator pauses the MIDlet when its window is minimized
		MIDletBridge.getMIDletAccess(Emulator.midlet).pauseApp();
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Storage.paused;
			}
		}, 2000));
		// An unchanged frameTick after 300 ms shows the game loop stopped while the MIDlet is
		// paused.
		int frame = Storage.world.frameTick;
		Thread.sleep(300);
		assertEquals(frame, Storage.world.frameTick);
		Emulator.press(Emulator.RIGHT_SOFT); // resume
		assertTrue(!Storage.paused && GameState.currentSceneId == 84);

		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitMenu(13);
		Emulator.select(4); // main menu, confirmed
		Emulator.press(Emulator.FIRE);
		// Leaving for the main menu asks first (state 17), and the left soft key answers yes.
		Emulator.waitMenu(17);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitMenu(2);
	}
}
