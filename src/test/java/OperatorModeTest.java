import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Operator-Mode 2 (from a .jad, as the start command passes it) puts the operator's link in the menu. */
public class OperatorModeTest {

	@Test
	public void operatorModeOpensTheMainMenuWithTheOperatorsEntry() throws Exception {
		Emulator.startWithJad("Operator-Mode: 2\nOperator-Menu: Operator games\n");
		Emulator.waitMenu(2);
		String[][] items = (String[][]) Emulator.get(Emulator.menu(), "menuItems");
		// The Operator-Menu label appears in upper case.
		assertEquals("OPERATOR GAMES", items[2][4]);
	}
}
