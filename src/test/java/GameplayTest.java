import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Playing as a player would, with the device keys through GameView: walking
 * and jumping, pickups, gadgets built at a checkpoint, FIRE on objects,
 * damage and game over, and the rules they rest on (paths, gadget cost).
 */
public class GameplayTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
		Emulator.frameTime(33);
	}

	static PlayerWallace p() {
		return PlayerWallace.instance;
	}

	@Test
	public void walkJumpStraightAndWithOneAndThree() throws Exception {
		Emulator.startLevel(0);
		Emulator.walkTo(144);
		// A straight jump lands back where it started, at x 144 on the floor at y 263.
		assertTrue(Emulator.jump(Emulator.UP) >= 48);
		assertEquals(144, p().posX);
		assertEquals(263, p().posY);
		Emulator.jump(Emulator.JUMP_LEFT);
		assertTrue(p().posX < 120 && p().facing < 0);
		int x = p().posX;
		Emulator.jump(Emulator.JUMP_RIGHT);
		assertTrue(p().posX > x + 24 && p().facing > 0);
		// no SHS-CHEAT: the cheat keys do nothing
		x = p().posX;
		Emulator.press(Canvas.KEY_NUM0);
		Emulator.press(Canvas.KEY_POUND);
		assertEquals(x, p().posX);
		// Without the cheat, # leaves gadget 5 locked.
		assertFalse(GadgetSelector.instance.unlocked[5]);
	}

	@Test
	public void pathsStopAWalkAtAWallAndCatchAFall() throws Exception {
		Emulator.startLevel(6);
		// He walks left into the wall at x 72 and stops one pixel short of it, at 73.
		Emulator.view.keyPressed(Emulator.LEFT); // crate 1's wall at x 72
		Emulator.frames(3);
		Emulator.settle();
		Emulator.view.keyReleased(Emulator.LEFT);
		assertEquals(73, p().posX);
		Emulator.walkTo(312);
		Emulator.jump(Emulator.UP); // up through the ledge at y 216, onto it
		assertEquals(215, p().posY);
		Emulator.walkTo(366); // off its end, down to the floor
		Emulator.settle();
		assertEquals(263, p().posY);
	}

	@Test
	public void partsSchematicsCheeseAndLivesAreCountedOnTheHud() throws Exception {
		Emulator.startLevel(0);
		Emulator.walkTo(120);
		assertEquals(1, GadgetSelector.instance.points);
		Emulator.walkTo(168);
		assertTrue(GadgetSelector.instance.unlocked[1]);
		assertEquals(1, GadgetSelector.instance.unlockCount);
		Emulator.walkTo(360);
		assertEquals(1, Hud.instance.cheeseCount);
		assertEquals(1, Hud.instance.maxCheese);
		Emulator.startLevel(14);
		Emulator.walkTo(48);
		assertEquals(4, Hud.instance.lives);
	}

	@Test
	public void theGadgetBookAtACheckpointBuildsForItsCost() throws Exception {
		Emulator.startLevel(8);
		Emulator.walkTo(432); // five parts, the pogo and spring schematics
		assertEquals(5, GadgetSelector.instance.points);
		Emulator.fire();
		Emulator.dismiss();
		assertTrue(GadgetSelector.instance.active);
		Emulator.press(Emulator.FIRE); // past the cover
		assertTrue(GadgetSelector.instance.finished);
		int[] seen = new int[3];
		for (int i = 0; i < 3; i++) {
			seen[i] = GadgetSelector.instance.selected;
			Emulator.press(Emulator.RIGHT);
		}
		assertEquals("[4, 8, 0]", java.util.Arrays.toString(seen)); // the unlocked ones
		Emulator.press(Emulator.FIRE); // pogo, 5 parts
		Emulator.playUntil("pogo", () -> p().pogoing);
		assertEquals(0, GadgetSelector.instance.points);
		Emulator.fire(); // off again: the parts come back
		assertFalse(p().pogoing);
		assertEquals(5, GadgetSelector.instance.points);
		Emulator.build(8); // spring, 3 parts
		// 5 - 3 = 2 parts left once the spring is built.
		assertEquals(2, GadgetSelector.instance.points);
		assertTrue(GadgetManager.instance.gadgetsByType[8] instanceof SpringGadget);
	}

	@Test
	public void aGadgetNeedsItsPartsCost() throws Exception {
		Emulator.startLevel(0);
		Emulator.walkTo(312); // two parts, the shelf's left
		assertEquals(2, GadgetSelector.instance.points);
		Emulator.build(1);
		assertTrue(Messages.instance.visible); // not enough parts
		assertEquals(2, GadgetSelector.instance.points);
		// The build failed, so the alarm is still triggered.
		assertTrue(((Alarm) ObjectManager.instance.findByType(10, 0)).triggered);
	}

	@Test
	public void fireOnASwitchPutsUpAPlatform() throws Exception {
		Emulator.startLevel(3);
		Emulator.walkTo(336);
		// FIRE on the switch turns path 66 on, and a second FIRE turns it off again.
		assertFalse(Landscape.instance.pathEnabled[66]);
		Emulator.fire();
		assertTrue(Landscape.instance.pathEnabled[66]);
		Emulator.walkTo(396);
		Emulator.jump(Emulator.UP);
		assertEquals(215, p().posY);
		Emulator.walkTo(336);
		Emulator.fire();
		assertFalse(Landscape.instance.pathEnabled[66]);
	}

	@Test
	public void piellasRollingPinHurtsAndKnocksBack() throws Exception {
		Emulator.startLevel(14);
		Emulator.playUntil("hit", () -> Hud.instance.lives < 3);
		assertEquals(2, Hud.instance.lives);
		assertTrue(p().hurtTimer > 0);
		Emulator.settle();
		// The knock-back moves him away from x 96.
		assertTrue(p().posX != 96);
	}

	@Test
	public void longFallsCostLivesUntilGameOver() throws Exception {
		Emulator.startLevel(0);
		Emulator.walkTo(336);
		// 264 - 144 puts him six 24 px tiles above the floor. That is short enough to land without
		// losing a life.
		p().placeAt(336, 264 - 144); // six tiles down: no harm
		Emulator.settle();
		assertEquals(263, p().posY);
		assertEquals(3, Hud.instance.lives);
		// Each pass costs one life, so lives go 2, 1, 0, -1. The pass that ends at -1 is the game
		// over.
		for (int lives = 2; lives >= -1; lives--) {
			Emulator.walkTo(216);
			Emulator.jump(Emulator.UP); // onto the shelf
			Emulator.walkTo(180);
			Emulator.jump(Emulator.UP);
			Emulator.walkTo(132);
			Emulator.jump(Emulator.UP); // the top step, 150 px up
			// 263 - 150 = 113, the top of the highest step.
			assertEquals(263 - 150, p().posY);
			Emulator.walkTo(66); // off its end
			Emulator.playUntil("landed", () -> p().posY == 263);
			Emulator.frames(1); // the fall costs its life as the landing frame ends
			assertEquals(lives, Hud.instance.lives);
			Emulator.dismiss();
		}
		Emulator.waitMenu(4); // game over: back to the level list
	}

	@Test
	public void aPickupRowOfTypeZeroLeavesNoPickupAndTheRestAreCollected() throws Exception {
		Emulator.startLevel(0);
		// Rows are x, y and type. The row at x 120 has type 0, so walking past it counts nothing,
		// and only the row at 216 is collected.
		PickupManager.instance.load(new short[][] { { 120, 263, 0 }, { 216, 263, 2 } });
		PickupManager.instance.update();
		Emulator.walkTo(216);
		assertEquals(1, Hud.instance.cheeseCount);
	}

	@Test
	public void smokeWithEverySlotStillToShowTakesNoMore() throws Exception {
		Emulator.startLevel(0);
		ParticleSystem ps = ParticleSystem.instance;
		// i runs from 0 to 50, giving 51 puffs for 50 slots. The last puff finds no free slot.
		for (int i = 0; i <= 50; i++) {
			ps.spawnSmoke(144, 200, 16); // a puff shown 16 frames on
		}
		for (int i = 0; i < 50; i++) {
			// Every slot still holds state 2, so the 51st puff replaced none of them.
			assertEquals(2, ps.states[i]);
		}
	}
}
