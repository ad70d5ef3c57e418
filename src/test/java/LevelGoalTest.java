import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each level started from the level list and played to its goal with the
 * device keys, as LevelLoader and the level's objects decide it. Objects
 * answer within their placeholder image's width, so moving things (sheep,
 * porridge, the penguin) are met by walking there.
 * The game loop runs at twice its pace; the game counts frames, not time,
 * so level 4's player holds it and plays it a frame at a time.
 */
public class LevelGoalTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
		Emulator.frameTime(33);
	}

	static PlayerWallace p() {
		return PlayerWallace.instance;
	}

	static Entity obj(int layer, int i) {
		return ObjectManager.instance.findByType(layer, i);
	}

	/** Waits for the door, then walks to it and leaves by FIRE. */
	static void exitByDoor() throws Exception {
		Emulator.fastUntil("door open", () -> Door.instance.isOpen());
		Emulator.walkTo(Door.instance.posX);
		Emulator.fire();
		summary();
	}

	static void summary() throws Exception {
		Emulator.playUntil("summary", () -> Storage.world.state == GameWorld.STATE_MESSAGE_SUMMARY_QUOTE);
	}

	@Test
	public void level0AlarmMuffledOpensTheDoorAndTheSummarySavesAndLeadsOn() throws Exception {
		Emulator.startLevel(0);
		// Lowered first, so the save at the end is seen to raise them.
		GameState.unlockedLevel = 0;
		GameState.bestScores[0] = 0;
		GameState.bestTimes[0] = 1; // a best time no play beats
		Emulator.walkTo(216);
		Emulator.jump(Emulator.UP); // the part on the shelf
		Emulator.walkTo(432);
		Emulator.fire(); // closed door: a message, play goes on
		assertTrue(Messages.instance.visible);
		Emulator.walkTo(312);
		assertEquals(3, GadgetSelector.instance.points);
		Emulator.build(1); // the muffler drops onto the alarm
		assertFalse(((Alarm) obj(10, 0)).triggered);
		exitByDoor();

		int score = 3 * 100 + 1000 + 500 + 250; // parts, cheese, schematic, gadget used
		assertEquals(score, Hud.instance.bonus);
		assertEquals(score, GameState.bestScores[0]);
		// A higher score is saved, but the best time of 1 stays.
		assertEquals(1, GameState.bestTimes[0]);
		assertEquals(1, GameState.unlockedLevel);
		GameState.unlockedLevel = 0; // what the record store kept
		GameState.bestScores[0] = 0;
		// Read back from the record store rather than from the fields.
		ProgressTest.load();
		assertEquals(1, GameState.unlockedLevel);
		assertEquals(score, GameState.bestScores[0]);

		Emulator.press(Emulator.FIRE);
		Emulator.waitState(GameWorld.STATE_READY);
		Emulator.press(Emulator.FIRE);
		Emulator.waitState(GameWorld.STATE_PLAYING);
		// FIRE past the summary and the ready screen starts the next level.
		assertEquals(1, LevelLoader.currentLevel);
	}

	@Test
	public void level1BreakfastThenTheChairOpensTheDoor() throws Exception {
		Emulator.startLevel(1);
		Emulator.walkTo(192); // bread
		Emulator.walkTo(264);
		Emulator.fire();
		assertTrue(((Switch) obj(6, 0)).overlayShown);
		Emulator.walkTo(432);
		Emulator.jump(Emulator.UP); // teabag on the worktop
		Emulator.walkTo(336);
		Emulator.fire();
		assertTrue(((Kettle) obj(7, 0)).pressed);
		Emulator.walkTo(600);
		Emulator.build(2); // generator runs the dishwasher
		assertTrue(((DoorGadget) obj(5, 0)).washing);
		Emulator.walkTo(528);
		Emulator.fire();
		assertTrue(((ChairPickup) obj(11, 0)).picked);
		exitByDoor();
	}

	@Test
	public void level4PenguinHitFourTimesByTheRollingBootFallsAway() throws Exception {
		Emulator.startLevel(4);
		Penguin pg = Penguin.instance;
		Emulator.walkTo(264); // the parts
		Emulator.walkTo(120);
		long end = System.currentTimeMillis() + 120000;
		Emulator.hold(true);
		try {
			// The penguin is beaten when its lives drop below 0, and Wallace's own lives must stay
			// at 0 or above until then.
			while (pg.lives >= 0) {
				assertTrue("penguin hit four times", System.currentTimeMillis() < end && Hud.instance.lives >= 0);
				Emulator.step();
				penguinFrame(pg);
			}
		} finally {
			// Released in finally, so a failed assertion does not leave the loop held for the next
			// test.
			Emulator.hold(false);
		}
		// Lets go of any direction key still held.
		walk(p().posX, true);
		summary();
	}

	/** Wallace's rise and his way ahead, frame by frame after a jump key. */
	static final int[] RISE = { 0, 0, 0, 9, 21, 36, 48, 57, 63, 66, 66, 62, 55, 45, 32, 16, 0 };
	/**
	 * AHEAD uses the same frame index as RISE. Both tables have 17 entries, so meets looks at most
	 * 16 frames ahead.
	 */
	static final int[] AHEAD = { 0, 0, 0, 6, 12, 18, 18, 20, 23, 27, 32, 38, 44, 50, 56, 62, 68 };
	/**
	 * lastKey is the frameCount of the last key sent. held is the direction key that is down, or 0
	 * if none.
	 */
	static int lastKey, held, lastX;

	/**
	 * One frame of level 4 as a player watching the screen plays it: jump the
	 * penguin's shots and the penguin walking at him, build the boot at the
	 * checkpoint (120) while it walks away, and kick when it comes on the floor.
	 */
	static void penguinFrame(Penguin pg) throws Exception {
		PlayerWallace w = p();
		// x is compared with the last frame's, so walk can press again when a held key did not
		// move him.
		boolean moved = w.posX != lastX;
		lastX = w.posX;
		if (Messages.instance.visible) {
			key(Emulator.FIRE);
			return;
		}
		if (w.bouncing || GadgetSelector.instance.active) {
			return;
		}
		Gadget b = (Gadget) gadget(11);
		int dx = pg.posX - w.posX, side = dx > 0 ? 1 : -1;
		boolean floor = pg.posY == 335; // on Wallace's floor
		if (b != null && w.mount == b) {
			// The penguin can be hit when its immunity runs out by the time the roll arrives: 4
			// frames, plus one frame for every 12 px beyond 24. For example, at dx 84 that is 4 +
			// 5 = 9.
			boolean hittable = floor && pg.immunityTimer <= 4 + Math.max(0, Math.abs(dx) - 24) / 12; // when the roll gets there
			int m = meets(pg, 2);
			// The boot is turned to face the penguin before it is fired.
			if (b.state == 0 && hittable && b.direction != side) {
				key(side > 0 ? Emulator.RIGHT : Emulator.LEFT);
			} else if (b.state == 0 && (hittable && (Math.abs(dx) < 120 || m < 10 || pg.aiState == 0 && pg.waitTimer < 4) || m < 7)) {
				key(Emulator.FIRE); // shots pass a rolling Wallace
			}
			return;
		}
		if (w.posY != 335 && w.posY != 263) {
			return; // in the air
		}
		// best starts at 2, standing still. A jump replaces it only when the shot is due within 12
		// frames and that jump meets the shot later than the current choice. A result of 99
		// (never) wins over any frame.
		int m = meets(pg, 2), best = 2;
		for (int way : new int[] { 0, -side, side }) {
			if (m <= 12 && meets(pg, way) > meets(pg, best)) {
				best = way; // the jump the shot misses
			}
		}
		// key may refuse inside the 4-frame gap. Play then falls through to the next choice.
		if (best != 2 && key(best == 0 ? Emulator.UP : best > 0 ? Emulator.JUMP_RIGHT : Emulator.JUMP_LEFT)) {
			return;
		}
		if (w.posY == 263) {
			walk(24, moved); // a roll or a knock-back left him on the penguin's lowest lane: off its left end to the floor
			return;
		}
		if (floor && pg.moveX == -side && pg.immunityTimer < 14 && Math.abs(dx) >= 64 && Math.abs(dx) <= 86
				&& key(side > 0 ? Emulator.JUMP_RIGHT : Emulator.JUMP_LEFT)) {
			return; // over the penguin walking at him
		}
		if (floor && pg.moveX == -side && pg.aiState == 2 && Math.abs(dx) < 150) {
			walk(Math.abs(dx) < 64 ? w.posX - side * 30 : w.posX, moved); // waits for it, far enough to jump it
			return;
		}
		// The boot may be ordered when the penguin is off the floor, walking away to his right, or
		// more than 250 px right of the checkpoint.
		boolean orderable = !floor || pg.aiState == 2 && pg.moveX > 0 && dx > 0 || pg.posX - 120 > 250;
		int goal = 120;
		if (floor && pg.aiState == 2 && pg.moveX < 0 && dx < 0) {
			goal = Math.max(w.posX, 180); // room to jump it when it turns at the wall
		} else if (b != null ? Gadget.current == b && pg.gadgetTimer > 0 : GadgetSelector.instance.state == 0 && !orderable) {
			goal = 84; // behind the boot it shoots at, or away from it
		}
		walk(goal, moved);
		// He orders or kicks only when the goal is the checkpoint and he stands within 6 px of
		// 120.
		if (goal != 120 || Math.abs(w.posX - 120) > 6) {
			return;
		}
		if (b == null && GadgetSelector.instance.state == 0 && pg.bulletTimer[0] <= 0 && orderable
				&& GameState.frameCount - lastKey >= 4) {
			// Any held direction is released first. The loop runs freely while the order is placed
			// and is held again afterwards, so stepping resumes a frame at a time.
			walk(w.posX, moved);
			Emulator.hold(false);
			Emulator.order(11);
			Emulator.hold(true);
			lastKey = GameState.frameCount;
		} else if (b != null && floor && dx > 100 && meets(pg, 2) > 20
				&& (pg.aiState == 2 || pg.stunTimer > 6 || pg.waitTimer > 8)) {
			key(Emulator.FIRE); // into the boot
		}
	}

	/** The frame the penguin's shot meets Wallace if he stands (way 2), jumps up (0) or ahead (-1, 1); 99 if never. */
	static int meets(Penguin pg, int way) {
		int dir = pg.bulletDir[0];
		// k stops at the end of the tables or at the shot's remaining timer, so a spent shot
		// returns 99.
		for (int k = 1; k < RISE.length && k < pg.bulletTimer[0]; k++) {
			int bx = pg.bulletX[0] + Penguin.bulletDx[dir] * pg.bulletSpeed * k;
			int by = pg.bulletY[0] + Penguin.bulletDy[dir] * pg.bulletSpeed * k;
			int wx = p().posX + (way == 2 ? 0 : way * AHEAD[k]);
			int wy = p().posY - (way == 2 ? 0 : RISE[k]);
			// A hit is within half his width plus 1 px across, and between his head and his feet
			// (posY) with 1 px of slack.
			if (Math.abs(bx - wx) <= p().width / 2 + 1 && by >= wy - p().height - 1 && by <= wy + 1) {
				return k;
			}
		}
		return 99;
	}

	/** Presses a key if the canvas takes one now (every fourth frame), letting go of a held one. */
	static boolean key(int code) {
		if (GameState.frameCount - lastKey < 4) {
			return false;
		}
		// A held direction is released first, so the tapped key does not go together with it.
		walk(p().posX, true);
		Emulator.view.keyPressed(code);
		Emulator.view.keyReleased(code);
		lastKey = GameState.frameCount;
		return true;
	}

	/** Holds LEFT or RIGHT toward x, or lets go there; presses again if Wallace did not move. */
	static void walk(int x, boolean moved) {
		// Within 3 px counts as arrived (0). Otherwise the key is the direction toward x.
		int d = Math.abs(p().posX - x) <= 3 ? 0 : p().posX < x ? Emulator.RIGHT : Emulator.LEFT;
		// Nothing is done when the wanted key is already held and either moving him or pressed
		// less than 6 frames ago.
		if (d == held && (d == 0 || moved || GameState.frameCount - lastKey < 6)) {
			return;
		}
		if (held != 0) {
			Emulator.view.keyReleased(held);
			held = 0;
			return; // a key pressed now would be taken with the release, which stops him
		}
		if (d != 0 && GameState.frameCount - lastKey >= 4) {
			Emulator.view.keyPressed(d);
			held = d;
			lastKey = GameState.frameCount;
		}
	}

	static Entity gadget(int layer) {
		for (int i = 0; i < GadgetManager.instance.gadgets.length; i++) {
			Entity g = GadgetManager.instance.gadgets[i];
			if (g != null && g.layer == layer) {
				return g;
			}
		}
		return null;
	}

	@Test
	public void level5FiveSheepInThePaddockOpenTheDoor() throws Exception {
		Emulator.startLevel(5);
		for (int k = 0; k < 5; k++) {
			// A sheep can walk on between walkTo and FIRE, so he keeps trying until he carries
			// one.
			while (!(p().mount instanceof Sheep)) {
				Sheep s = null; // the nearest one in the field
				for (int i = 0; i < 5; i++) {
					Sheep t = (Sheep) obj(19, i);
					if (!t.delivered && (s == null || Math.abs(t.posX - p().posX) < Math.abs(s.posX - p().posX))) {
						s = t;
					}
				}
				Emulator.walkTo(s.posX);
				if (Math.abs(s.posX - p().posX) <= s.width / 2) {
					Emulator.fire(); // it may have walked on
				}
			}
			Emulator.walkTo(624);
			Emulator.fire();
			assertEquals(k + 1, Sheep.sheepCount);
		}
		exitByDoor();
	}

	@Test
	public void level6RocketPartsAndTheSwitchCarryTheGuardOff() throws Exception {
		Emulator.startLevel(6);
		Emulator.walkTo(312);
		Emulator.jump(Emulator.UP); // the part on the ledge
		Emulator.walkTo(372);
		Emulator.walkTo(360);
		Emulator.walkTo(648);
		assertEquals(5, Hud.instance.rocketParts);
		Emulator.walkTo(408);
		Emulator.fire();
		assertTrue(((BeltAnimation) obj(25, 0)).animating);
		exitByDoor();
	}

	@Test
	public void level7FourSwitchesCarryTheGuardOff() throws Exception {
		Emulator.startLevel(7);
		for (int x = 432; x <= 1296; x += 288) {
			Emulator.walkTo(x);
			Emulator.fire();
		}
		assertEquals(8, Hud.instance.switchAmount); // HUD 4/4
		exitByDoor();
	}

	@Test
	public void level9EightCrackersOpenTheDoor() throws Exception {
		Emulator.startLevel(9);
		Emulator.walkTo(240);
		Emulator.jump(Emulator.UP);
		Emulator.walkTo(288);
		Emulator.walkTo(480);
		assertEquals(8, Hud.instance.crackerCount);
		exitByDoor();
	}

	@Test
	public void level10SheepLeftOnTheBeltFallsOutOneCarriedToThePaddockStays() throws Exception {
		Emulator.startLevel(10);
		Sheep left = (Sheep) obj(19, 0);
		int lives = Hud.instance.lives;
		Emulator.playUntil("fallen out", () -> left.done);
		assertEquals(1, Hud.instance.deadSheepCount); // the dead-sheep counter
		assertEquals(lives - 1, Hud.instance.lives);
		Sheep saved = (Sheep) obj(19, 1);
		carryToPaddock(saved);
		assertTrue(saved.delivered);
		assertEquals(1, Sheep.sheepCount);
		Emulator.frames(60);
		assertEquals(216, saved.posY); // still in the paddock on its ledge
		// The sheep stays within 48 px of x 408.
		assertTrue(Math.abs(saved.posX - 408) <= 48);
	}

	/** A sheep about to drop in, dropping or riding a belt. */
	static Sheep sheep() {
		for (int i = 0; i < 3; i++) {
			Sheep s = (Sheep) obj(19, i);
			// A delayTimer under 60 counts as about to drop in. Sheep that are delivered, carried
			// or done are skipped.
			if (s.delayTimer < 60 && !s.delivered && !s.carried && !s.done) {
				return s;
			}
		}
		return null;
	}

	/** Catches the sheep where it lands on a belt and jumps with it onto the paddock's ledge. */
	static void carryToPaddock(Sheep s) throws Exception {
		while (p().mount != s && !s.done) {
			Emulator.walkTo(s.posX); // it rides on once down
			// FIRE only once the sheep is down on the belt at y 264.
			if (s.posY == 264) {
				Emulator.fire();
			}
		}
		shelter(); // with it
		while (p().mount == s) {
			// keys wait while the camera is on Preston's stamp
			Emulator.playUntil("Wallace's turn", () -> Landscape.instance.focusActor == p());
			// Below the ledge at 216 he goes to 372 and jumps up. On the ledge, FIRE lets the
			// sheep go.
			if (p().posY > 216) {
				Emulator.walkTo(372);
				Emulator.press(Emulator.UP);
				Emulator.settle();
			} else {
				Emulator.fire();
			}
		}
		Emulator.walkTo(348);
	}

	/** Holds Wallace between two lanes of Preston's drops while he stamps and they come down. */
	static void shelter() throws Exception {
		// The level is split into seven lanes, and he stands in the middle of one. For example, a
		// 672 px level gives 96 px lanes, so x 200 leads to 192 + 48 = 240.
		int gap = Landscape.levelPixelWidth / 7;
		while (Landscape.instance.focusActor != p() || dropsFalling()) {
			if (Landscape.instance.focusActor == p()) {
				Emulator.walkTo(p().posX / gap * gap + gap / 2); // against the belt too
			}
			Emulator.frames(1);
		}
	}

	/** Whether one of Preston's drops is still on its way down, as Dropper.moveDrops moves them. */
	static boolean dropsFalling() {
		for (int i = 0; i < 6; i++) {
			// A drop counts as falling until it is more than 24 px below the level's bottom edge.
			if (Dropper.instance.dropY[i] <= Landscape.levelPixelHeight + 24) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void level10PorridgeFiredFiveTimesAtTheDropper() throws Exception {
		Emulator.startLevel(10);
		FallingItem box = (FallingItem) obj(38, 0);
		Dropper d = Dropper.instance;
		// hits stays at 0 or above until the last shot, and each cannon shot lowers it.
		while (d.hits >= 0) {
			Emulator.fastUntil("box falling", () -> box.posY > -240 || sheep() != null);
			Emulator.playUntil("porridge", () -> {
				Sheep s = sheep();
				if (s != null) {
					carryToPaddock(s);
				} else {
					shelter();
					if (Math.abs(box.posX - p().posX) > box.width / 2) {
						Emulator.walkTo(box.posX); // under it, or along the belt after it
					}
				}
				// Stops once HUD icon 6 shows and no sheep needs carrying.
				return Hud.instance.iconVisible[6] && sheep() == null;
			});
			shelter();
			Emulator.walkTo(384);
			int hits = d.hits;
			Emulator.fire(); // the cannon
			Emulator.playUntil("shot", () -> d.hits < hits);
			Emulator.playUntil("recovered", () -> d.hitFlash == 0 || d.hits < 0);
		}
		assertEquals(3, Sheep.sheepCount);
		summary();
	}

	@Test
	public void level14PiellaHitSixTimesThenCongratulations() throws Exception {
		Emulator.startLevel(14);
		PiellaBoss b = PiellaBoss.instance;
		FallingItem pie = FallingItem.instance;
		while (b.hitsLeft >= 0) {
			Hud.instance.lives = 5; // topped up: this player jumps pins and diggers only while it waits
			// The pie must lie on the floor within x 12 to 468, while Piella is neither grabbing
			// nor rolling a ball.
			dodgeUntil(() -> pie.active && b.grabTimer > 20 && !b.grabbing && pie.posY >= 262
					&& b.ballVX == 0 && pie.posX >= 12 && pie.posX <= 468);
			Emulator.walkTo(pie.posX);
			Emulator.fire(); // pick it up
			// A missed pickup starts the round again.
			if (p().mount != pie) {
				continue;
			}
			// He stands between 144 and 336 on a 6 px grid, so x 200 becomes 198.
			Emulator.walkTo(Math.max(144, Math.min(336, p().posX / 6 * 6)));
			// throw when the pie, 120 px ahead, lands where she will be
			dodgeUntil(() -> {
				int f = b.posX > p().posX ? 1 : -1;
				if (p().facing != f) {
					Emulator.press(f > 0 ? Emulator.RIGHT : Emulator.LEFT);
				}
				return p().mount != pie
						|| Math.abs(p().posX + 120 * p().facing - b.posX - 40 * b.velX) < 20 && b.cooldown == 0;
			});
			if (p().mount == pie) {
				int hits = b.hitsLeft;
				Emulator.press(Emulator.FIRE);
				Emulator.playUntil("hit", () -> b.hitsLeft < hits);
			}
		}
		summary();
		Emulator.press(Emulator.FIRE);
		Emulator.waitState(GameWorld.STATE_CREDITS);
		Emulator.press(Emulator.FIRE);
		Emulator.waitMenu(2);
	}

	@Test
	public void level12CheesesInTheLockInItsOrderOpenTheDoor() throws Exception {
		Emulator.startLevel(12);
		for (int x = 120; x <= 264; x += 48) {
			Emulator.walkTo(x);
			Emulator.fire(); // a cheese to the HUD
		}
		Emulator.walkTo(336);
		Emulator.build(2); // the generator powers the lock
		Emulator.walkTo(408);
		Emulator.fire(); // its switch readies the display
		assertTrue(DoorLock.ready);
		for (int k = 0; k < 4; k++) {
			Emulator.walkTo(DoorLock.doors[k].posX);
			Emulator.fire();
		}
		// the display counts the right ones; the order is read from the lock
		for (int i = 0; !DoorLock.solved; i = (i + 1) % 4) {
			if (DoorLock.doors[i].currentDigit != DoorLock.combination[i]) {
				Emulator.walkTo(DoorLock.doors[i].posX);
				Emulator.fire(); // take its cheese
				// Each swap leaves another cheese in hand, and the chain ends when held() is -1.
				for (int held = held(); held >= 0; held = held()) {
					int j = 0;
					// Finds the door whose combination entry is the cheese in hand, so each held
					// value must appear in combination.
					while (DoorLock.combination[j] != held) {
						j++;
					}
					Emulator.walkTo(DoorLock.doors[j].posX);
					Emulator.fire(); // put it where it belongs, take that one's
				}
			}
			Emulator.frames(2);
		}
		exitByDoor();
	}

	/** The cheese in Wallace's hand (HUD icons 2-5), or -1. */
	static int held() {
		for (int v = 0; v < 4; v++) {
			if (Hud.instance.iconVisible[2 + v]) {
				return v;
			}
		}
		return -1;
	}

	/** Plays on, jumping over Piella's rolling pins and diggers, until the condition holds. */
	static void dodgeUntil(Emulator.Condition c) throws Exception {
		PiellaBoss b = PiellaBoss.instance;
		long end = System.currentTimeMillis() + 60000;
		while (!c.holds()) {
			assertTrue("Piella's turn", System.currentTimeMillis() < end);
			Emulator.dismiss();
			for (int i = 0; i < 2; i++) {
				int dx = b.projX[i] - p().posX;
				Critter d = (Critter) obj(41, i); // the diggers she lets go
				int cx = d.posX - p().posX;
				// On the floor he jumps a pin within 80 px that is heading at him and not rising,
				// or a loose digger within 56 px walking at him.
				if (p().posY == 263 && (b.projLife[i] > 0 && dx * b.projVX[i] < 0 && b.projVY[i] >= 0 && Math.abs(dx) < 80
						|| !d.caught && cx * d.moveDir < 0 && Math.abs(cx) < 56)) {
					Emulator.press(Emulator.UP);
				}
			}
			// The sleep lets the game run freely between checks.
			Thread.sleep(2);
		}
	}

	@Test
	public void levelsWithTheDoorOpenAtLoadEndAtTheDoor() throws Exception {
		for (int n : new int[] { 2, 3, 8, 11, 13 }) {
			Emulator.startLevel(n);
			assertTrue(Door.instance.isOpen());
			exitByDoor();
		}
	}
}
