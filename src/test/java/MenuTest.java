/*
 * Drives the main menu from a fresh start by emulated key presses: each test selects an entry,
 * enters it with FIRE, checks the screen through the menu's lastKey and backs out with RIGHT_SOFT.
 * Some tests seed GameState statics first so the screens show known values. Others read private
 * fields of the menu or its TextScroller through Emulator.get.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The main menu's entries, opened and left with the device keys as a player
 * would. Screens are the menu's states: 2 main menu, 3 chapters, 4 levels of
 * chapter 1, 11 options, 16 reset confirmation, 10 help, 71-73 help pages,
 * 75 about, 12 more games.
 */
public class MenuTest {

	/**
	 * Runs before every test, so each one begins with a newly started emulator waiting on the main
	 * menu.
	 */
	@Before
	public void atMainMenu() throws Exception {
		Emulator.start();
		Emulator.waitMenu(2);
	}

	@Test
	public void playListsChaptersThenLockedAndUnlockedLevelsWithBestScoreAndTime() throws Exception {
		// Only the first level is unlocked, so level 1 can be selected and level 2 is locked;
		// 65000 is shown as 1:05, i.e. 65 seconds.
		GameState.unlockedLevel = 0;
		GameState.bestScores[0] = 1234;
		GameState.bestTimes[0] = 65000;
		// The first FIRE opens the chapters (3) and the second opens chapter 1's levels (4).
		Emulator.select(0);
		Emulator.press(Emulator.FIRE);
		assertEquals(3, Emulator.menu().lastKey);
		Emulator.press(Emulator.FIRE);
		assertEquals(4, Emulator.menu().lastKey);
		assertEquals(GameState.stringTable[45] + " 1234", Emulator.get(Emulator.menu(), "bonusText"));
		assertEquals(GameState.stringTable[46] + " 1:05", Emulator.get(Emulator.menu(), "costText"));
		// the panel draws whole: no glyph past the screen's edge stops the frame
		Emulator.view.paint(Image.createImage(240, 320).getGraphics());
		// selectCode(-1) gives 6 while the shown level is unlocked and 0 once the next, locked
		// level is shown.
		assertEquals(6, ControlBar.selectCode(-1)); // unlocked: Select
		Emulator.press(Emulator.RIGHT);
		assertEquals("2 - " + GameState.stringTable[37], Emulator.get(Emulator.menu(), "levelTitle"));
		assertEquals(0, ControlBar.selectCode(-1)); // locked: no Select
		// FIRE on a locked level must leave the level list open.
		Emulator.press(Emulator.FIRE);
		assertEquals(4, Emulator.menu().lastKey);
		// Two backs lead from the levels through the chapters to the main menu.
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.press(Emulator.RIGHT_SOFT);
		assertEquals(2, Emulator.menu().lastKey);
	}

	@Test
	public void optionsToggleSoundAndMusicAndResetAsksFirst() throws Exception {
		Emulator.select(2);
		Emulator.press(Emulator.FIRE);
		assertEquals(11, Emulator.menu().lastKey);
		// The starting values are kept so that the checks hold whatever they were, since 1 - x
		// flips 0 to 1 and 1 to 0.
		int sound = GameState.soundSetting, music = GameState.musicSetting;
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertEquals(1 - sound, GameState.soundSetting);
		assertEquals(1 - music, GameState.musicSetting);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertEquals(16, Emulator.menu().lastKey);
		// Set while the confirmation is open, so that declining can be shown to leave progress
		// untouched.
		GameState.unlockedLevel = 3;
		Emulator.press(Emulator.RIGHT_SOFT); // No (Yes: ProgressTest)
		assertEquals(11, Emulator.menu().lastKey);
		assertEquals(3, GameState.unlockedLevel);
		Emulator.press(Emulator.RIGHT_SOFT);
		assertEquals(2, Emulator.menu().lastKey);
	}

	@Test
	public void helpOpensHowToPlayGadgetsAndControls() throws Exception {
		Emulator.select(3);
		Emulator.press(Emulator.FIRE);
		// Help entries 0 to 2 open states 71 to 73, and each back returns to help (10), which the
		// next pass checks.
		for (int page = 0; page < 3; page++) {
			assertEquals(10, Emulator.menu().lastKey);
			Emulator.select(page);
			Emulator.press(Emulator.FIRE);
			assertEquals(71 + page, Emulator.menu().lastKey);
			Emulator.press(Emulator.RIGHT_SOFT);
		}
		Emulator.press(Emulator.RIGHT_SOFT);
		assertEquals(2, Emulator.menu().lastKey);
	}

	@Test
	public void aboutShowsTheMIDletVersion() throws Exception {
		Emulator.select(4);
		Emulator.press(Emulator.FIRE);
		assertEquals(75, Emulator.menu().lastKey);
		// The lines are joined into one string so that the version can be found on any of them.
		String[] lines = ((TextScroller) Emulator.get(Emulator.menu(), "dialog")).lines;
		assertTrue(java.util.Arrays.asList(lines).toString()
				.indexOf("Version " + GameState.gameVersion) >= 0);
		Emulator.press(Emulator.RIGHT_SOFT);
		assertEquals(2, Emulator.menu().lastKey);
	}

	@Test
	public void moreGamesVisitsTheSiteAndReturns() throws Exception {
		Emulator.select(1);
		Emulator.press(Emulator.FIRE);
		assertEquals(12, Emulator.menu().lastKey);
		final StringBuffer requested = new StringBuffer(); // the headless host reports the MIDlet's platformRequest
		// Registered before the press, so the request that follows it is caught.
		org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				requested.append(text);
			}
		});
		Emulator.press(Emulator.LEFT_SOFT); // Play: opens the site
		assertEquals(2, Emulator.menu().lastKey);
		assertTrue(GameView.running);
		// The report may arrive after the press returns, so it is awaited for up to five seconds.
		assertTrue(Emulator.waitFor(() -> requested.toString().endsWith("URL: http://www.publisher.example"), 5000));
	}

	@Test
	public void aPageTurnRunsToItsEndWhenBackIsPressedDuringIt() throws Exception {
		Emulator.select(3);
		Emulator.press(Emulator.FIRE);
		Emulator.select(0);
		Emulator.press(Emulator.FIRE); // How to play: two pages
		TextScroller d = (TextScroller) Emulator.get(Emulator.menu(), "dialog");
		// A page turn moves by one page of pixels; for example, lineHeight 16 and visibleLines 12
		// give 192, and the turn ends at -192.
		int page = (Integer) Emulator.get(d, "lineHeight") * (Integer) Emulator.get(d, "visibleLines");
		Emulator.press(Emulator.DOWN);
		// UP during the turn doesn't cut it short: after 30 frames scrollPos still reaches -page,
		// and only an UP after that brings it back to 0.
		Emulator.press(Emulator.UP); // while the page still scrolls
		Emulator.frames(30);
		assertEquals(-page, Emulator.get(d, "scrollPos"));
		Emulator.press(Emulator.UP);
		Emulator.frames(30);
		assertEquals(0, Emulator.get(d, "scrollPos"));
		Emulator.press(Emulator.RIGHT_SOFT, 2);
		assertEquals(2, Emulator.menu().lastKey);
	}
}
