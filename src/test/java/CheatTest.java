import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * SHS-CHEAT: true in the .jad turns on the cheat keys of GameWorld: 9 turns on no-clip
 * (no gravity; UP and DOWN move Wallace through paths), 7 lifts him, 0 takes
 * him to the level's start, * shows the paths, # unlocks every gadget with 50
 * parts.
 * Falling out of the level brings him back at his last landing point.
 */
public class CheatTest {

	@Test
	public void cheatKeysDoWhatStepIndexSays() throws Exception {
		Emulator.startWithJad("SHS-CHEAT: true\n");
		Emulator.startLevel(0);
		PlayerWallace p = PlayerWallace.instance;

		Emulator.press(Canvas.KEY_STAR);
		assertTrue(Landscape.instance.showDebug);
		Emulator.press(Canvas.KEY_STAR);
		assertFalse(Landscape.instance.showDebug);

		Emulator.press(Canvas.KEY_POUND);
		assertEquals(50, GadgetSelector.instance.points);
		assertTrue(GadgetSelector.instance.unlocked[11]);
		assertTrue(Hud.instance.iconVisible[6]);
		assertTrue(Landscape.instance.showDebug);

		Emulator.walkTo(144);
		// posX 48 is where the start cheat places him in level 0, and posY 263 is the floor here.
		Emulator.press(Canvas.KEY_NUM0);
		assertEquals(48, p.posX);

		Emulator.walkTo(144);
		Emulator.press(Canvas.KEY_NUM9);
		assertTrue(p.noClip); // no gravity now
		Emulator.press(Canvas.KEY_NUM7);
		assertEquals(263 - 3 * p.height, p.posY);
		int steps = p.height / 2 + 5; // down through the floor
		// Each DOWN press moves 6 px in no-clip.
		Emulator.press(Emulator.DOWN, steps);
		assertEquals(263 - 3 * p.height + steps * 6, p.posY);
		Emulator.press(Canvas.KEY_NUM9);
		Emulator.playUntil("back on the floor", () -> p.posY == 263);
		// walkTo stops within 3 px of 144, so the landing point can be 143.
		assertEquals(143, p.posX); // last landing point, a step aside
		assertEquals(1, p.deathCount);
		// The # press set lives to 3, so this checks the fall took none.
		assertEquals(3, Hud.instance.lives);
	}
}
