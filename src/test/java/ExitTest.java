import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet, so it has an emulator of its own. */
public class ExitTest {

	@Test
	public void exitAsksThenEndsTheMIDlet() throws Exception {
		Emulator.start();
		Emulator.waitMenu(2);
		Emulator.press(Emulator.RIGHT_SOFT); // Exit
		// Menu key 15 is the exit question. No goes back to key 2.
		assertEquals(15, Emulator.menu().lastKey);
		Emulator.press(Emulator.LEFT_SOFT); // No
		assertEquals(2, Emulator.menu().lastKey);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.press(Emulator.RIGHT_SOFT); // Exit, Yes
		assertEquals(12, Emulator.menu().lastKey); // the parting screen
		Emulator.Condition ended = new Emulator.Condition() { // made now: no class loads after the end
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != Emulator.midlet;
			}
		};
		// The parting screen's right soft key ends the MIDlet. The wait allows up to 5 s for the
		// bridge to report a current MIDlet other than the emulator's own.
		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue(Emulator.waitFor(ended, 5000));
		assertFalse(GameView.running);
	}
}
