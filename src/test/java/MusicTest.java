import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Music and sound through MusicController's MMAPI player: the Music setting of
 * the Options and pause menus stops and starts the theme, and a level plays its
 * music and the effects it requests while Sound is on.
 */
public class MusicTest {

	@Test
	public void musicFollowsSettingsAndLevelPlaysItsTracks() throws Exception {
		Emulator.start();
		Emulator.waitMenu(2);
		Emulator.select(2); // options
		Emulator.press(Emulator.FIRE);
		Emulator.waitMenu(11);
		// Right flips the highlighted setting. Sound is the first entry and Music the one below
		// it.
		Emulator.press(Emulator.RIGHT); // sound on
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.RIGHT); // music on
		// The player starts a moment after the key press, so this waits for the theme instead of
		// checking at once.
		waitPlaying("wng_theme");
		Emulator.press(Emulator.RIGHT); // music off
		assertFalse(player().isPlaying());
		Emulator.press(Emulator.RIGHT);
		waitPlaying("wng_theme");
		Emulator.press(Emulator.RIGHT_SOFT);

		Emulator.startLevel();
		// A level switches to its own faster theme.
		waitPlaying("wng_theme_short_fast");
		// Effect 3 is the one this check expects to play as sfx_pickup1.
		GameState.requestedSound = 3; // as a picked-up part requests its effect
		waitPlaying("sfx_pickup1");

		Emulator.press(Emulator.RIGHT_SOFT); // pause menu: music off, main menu
		Emulator.waitMenu(13);
		// Entry 1 of the pause menu is Music, and entry 4 is Main menu, confirmed with the left
		// soft key.
		Emulator.select(1);
		Emulator.press(Emulator.RIGHT);
		Emulator.select(4);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitMenu(2);
		// This gives the player time to stop after the return to the main menu.
		Thread.sleep(500);
		assertEquals(0, GameState.musicSetting);
		assertFalse(player().isPlaying());
	}

	static SoundPlayer player() throws Exception {
		Object music = Emulator.get(Emulator.view, "sound");
		return (SoundPlayer) Emulator.get(music, "player");
	}

	static void waitPlaying(final String track) throws Exception {
		assertTrue(track, Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() throws Exception {
				// The name alone is not enough, since the player can still be busy with the
				// previous track.
				return track.equals(player().trackName) && player().isPlaying();
			}
		}, 5000));
	}
}
