import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Job 1: the MIDlet starts, loads in steps and shows the menu. */
public class StartTest
{
	@Test
	public void loadsInStepsAndShowsTheMenu() throws Exception
	{
		Emulator.start();

		assertSame( Midlet.canvas, Midlet.display.getCurrent() );
		assertSame( GameCanvas.menu, Emulator.screen() );
		assertEquals( 44, Screen.strings.length );
		for ( int i = 0 ; i < 6 ; i++ )
			assertNotNull( SeaGame.shipImages[i] );
		assertNotNull( SeaGame.backgroundImages[1] );
		// With no stored game, Continue is hidden and the menu starts on New game.
		assertEquals( 1, GameCanvas.menu.firstItem );
		assertEquals( 1, GameCanvas.menu.selected );
	}
}
