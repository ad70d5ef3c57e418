import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Gadgets whose rules read their images' sizes, built with the keys at a
 * checkpoint after the cheat key # has unlocked them all (SHS-CHEAT: true).
 */
public class GadgetTest {

	@BeforeClass
	public static void start() throws Exception {
		// The cheat line is given to the JAD before the MIDlet starts, so every test in the class
		// plays with it.
		Emulator.startWithJad("SHS-CHEAT: true\n");
		Emulator.frameTime(33);
	}

	static PlayerWallace p() {
		return PlayerWallace.instance;
	}

	static void startLevel(int n) throws Exception {
		Emulator.startLevel(n);
		// # is a cheat key only with SHS-CHEAT in the JAD. Here it unlocks every gadget, so each
		// test can build any type.
		Emulator.press(Canvas.KEY_POUND);
	}

	@Test
	public void trampolineBouncesWallaceBackUp() throws Exception {
		startLevel(2);
		Emulator.walkTo(456);
		Emulator.build(5);
		Emulator.press(Emulator.UP);
		// y grows downward, so under 200 means risen and over 240 means back near the floor.
		Emulator.playUntil("up", () -> p().posY < 200);
		Emulator.playUntil("down onto it", () -> p().posY > 240);
		Emulator.playUntil("bounced", () -> p().posY < 220); // no key: on the floor he would stay
	}

	@Test
	public void fanBlowsABallooningWallaceAside() throws Exception {
		startLevel(13);
		Emulator.walkTo(792);
		Emulator.walkTo(768); // facing left: the fan blows that way
		Emulator.build(7);
		Emulator.walkTo(648);
		Emulator.build(6); // balloons
		assertTrue(p().ballooning);
		Emulator.playUntil("blown left", () -> p().posX < 648 - 12);
	}

	@Test
	public void boxingGloveOpensTheCrateWithinItsReach() throws Exception {
		startLevel(2);
		Emulator.walkTo(456);
		Emulator.build(9);
		// findByType(18, i) is the i-th object of type 18. Index 0 is taken to be the crate within
		// the glove's reach.
		Crate2 near = (Crate2) ObjectManager.instance.findByType(18, 0);
		Crate2 far = (Crate2) ObjectManager.instance.findByType(18, 1);
		Emulator.fire(); // at the glove
		Emulator.fire(); // punch
		Emulator.playUntil("opened", () -> near.opened);
		assertFalse(far.opened);
	}
}
