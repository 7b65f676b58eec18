import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 6 and 11: exit while a game runs stores it and the options, and ends the MIDlet; the next start offers it. */
public class ExitTest
{
	@Test
	public void exitStoresTheRunningGameAndTheOptionsAndTheNextStartOffersIt() throws Exception
	{
		GameTest.play( 4 );
		Emulator.press( 22 );
		Emulator.serially( () ->
		{
			SeaGame.score = 70;
			SeaGame.level = 2;
			SeaGame.player.health = 3;
		} );

		// Exit is one step left of Continue.
		Emulator.action( Canvas.LEFT );
		// The exit ends the event thread, so only the pending action is waited for.
		Emulator.serially( () -> Midlet.canvas.keyPressed( Midlet.canvas.getKeyCode( Canvas.FIRE ) ) );
		for ( int i = 0 ; i < 100 && Screen.pendingAction != 0 ; i++ )
			Thread.sleep( 20 );

		assertFalse( SeaGame.playing );
		assertNotSame( GameCanvas.midlet, MIDletBridge.getCurrentMIDlet() );
		assertArrayEquals( new byte[] { 1, 1 }, Screen.readRecord( "sea_opt" ) );
		Screen.closeStore();
		DataInputStream save = new DataInputStream( new ByteArrayInputStream( Screen.readRecord( "sea_save" ) ) );
		Screen.closeStore();
		assertEquals( 4, save.readInt() );
		assertEquals( 70, save.readInt() );
		assertEquals( 2, save.readInt() );
		assertEquals( 3, save.readInt() );

		// The next start's menu offers Continue, which GameTest shows restoring a stored game.
		GameCanvas.menu.onEnter( null );
		assertEquals( 0, GameCanvas.menu.firstItem );
	}
}
