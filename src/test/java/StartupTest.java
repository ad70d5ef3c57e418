/*
 * Checks start-up: starting the emulator shows the game view and runs its thread, which loads the
 * texts and the world.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {

	@Test
	public void gameMIDletStartsTheGameViewThread() throws Exception {
		GameView view = Emulator.start();
		assertTrue(GameView.running);
		assertTrue(view.isShown());
		// the game thread loads the texts and reaches the title
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return GameState.stringTable != null && Storage.world != null;
			}
		}, 10000));
	}

	@Test
	public void aTextsLastLineIsReadWithNoNewlineAfterIt() throws Exception {
		// The file's last line has no newline after it but must still be read as a line.
		String[] lines = GameUtil.loadTextLines("no_newline.dat");
		assertEquals(3, lines.length);
		assertEquals("last", lines[2]);
	}
}
