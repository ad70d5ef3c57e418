import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Saved progress: unlocked levels, best scores, cheese and best times go to
 * the record store test_db and come back from it; Reset progress clears them.
 */
public class ProgressTest {

	@Test
	public void progressComesBackFromTheRecordStoreUntilReset() throws Exception {
		Emulator.start();
		Emulator.waitMenu(2);
		GameState.unlockedLevel = 3; // as a finished level leaves it
		GameState.bestScores[2] = 4500;
		GameState.bestCheese[2][0] = 6;
		GameState.bestTimes[2] = 83000;
		Emulator.menu().refreshLevelInfo();
		Emulator.view.saveGame();

		GameState.unlockedLevel = 0; // forget it in memory, as a new start would
		GameState.bestScores[2] = 0;
		GameState.bestCheese[2][0] = 0;
		GameState.bestTimes[2] = 0;
		// With the cached records cleared, the values can only come back from the record store.
		GameState.saveRecords = null;
		load();
		assertEquals(3, GameState.unlockedLevel);
		assertEquals(4500, GameState.bestScores[2]);
		assertEquals(6, GameState.bestCheese[2][0]);
		assertEquals(83000, GameState.bestTimes[2]);

		Emulator.select(2); // options, reset progress, yes
		Emulator.press(Emulator.FIRE);
		Emulator.waitMenu(11);
		// Reset progress is the third Options entry.
		Emulator.select(2);
		Emulator.press(Emulator.FIRE);
		Emulator.waitMenu(16);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitMenu(2);
		// Loading again after the reset shows the store itself was cleared, not just the memory.
		load();
		assertEquals(0, GameState.unlockedLevel);
		assertEquals(0, GameState.bestScores[2]);
		assertEquals(0, GameState.bestTimes[2]);
	}

	/** Reads the record store and unpacks it as the game does when it starts. */
	static void load() throws Exception {
		Emulator.view.loadGame();
		// restoreSaveData is private and static, so it is reached by reflection and invoked with
		// no instance.
		Method restore = MainMenuScreen.class.getDeclaredMethod("restoreSaveData");
		restore.setAccessible(true);
		restore.invoke(null);
	}
}
