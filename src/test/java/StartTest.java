import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Job 1: the MIDlet starts, loads in steps and shows the menu. */
public class StartTest
{
	@Test
	public void startsAndShowsTheMenu() throws Exception
	{
		Emulator.start();

		assertSame( Midlet.canvas, Midlet.display.getCurrent() );
		assertSame( GameCanvas.menu, Emulator.screen() );
		assertEquals( 44, Screen.strings.length );
		// With no stored game the menu starts on item 1, New game.
		assertEquals( 1, GameCanvas.menu.selected );
	}
}
