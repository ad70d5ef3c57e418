import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/** Operator-Mode 2 (from a .jad, as the start command passes it) puts the operator's link in the menu. */
public class OperatorModeTest {

	@Test
	public void operatorModeOpensTheMainMenuWithTheOperatorsEntry() throws Exception {
		File jad = File.createTempFile("operator", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-Version: 1.0.0\nOperator-Mode: 2\nOperator-Menu: Operator games\n");
		w.close();
		Emulator.start(new String[] { "--propertiesjad", jad.getPath(),
				"--resizableDevice", "240", "320" });
		Emulator.waitMenu(2);
		String[][] items = (String[][]) Emulator.get(Emulator.menu(), "menuItems");
		assertEquals("OPERATOR GAMES", items[2][4]);
	}
}
