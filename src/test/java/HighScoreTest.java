import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Job 7: game over, the name of a high score, and where it enters the table. */
public class HighScoreTest
{
	/** Ends a game with the given score through an enemy shell, and names the score if asked */
	private static void gameOver( int score, String name ) throws Exception
	{
		Emulator.menu();
		Emulator.serially( () ->
		{
			SeaGame.startGame( 0 );
			GameTest.clear();
			SeaGame.score = score;
			SeaGame.player.health = 1;
			SeaGame.enemyShells = GameTest.shell( SeaGame.player.cells[0][0], SeaGame.player.cells[0][1], 0 );
			SeaGame.step();
		} );
		Emulator.frames();
		assertFalse( SeaGame.playing );
		assertSame( GameCanvas.highScores, Emulator.screen() );
		assertFalse( Screen.recordExists( "sea_save" ) );

		if ( name != null )
		{
			TextBox box = (TextBox) Midlet.display.getCurrent();
			assertEquals( Screen.strings[25], box.getTitle() );
			box.setString( name );
			Emulator.command( GameCanvas.highScores );
		}
		assertSame( Midlet.canvas, Midlet.display.getCurrent() );
	}

	/** The stored table, a row "name score" each, joined by commas */
	private static String table() throws Exception
	{
		DataInputStream in = new DataInputStream( new ByteArrayInputStream( Screen.readRecord( "sea_hof" ) ) );
		Screen.closeStore();
		StringBuffer rows = new StringBuffer();
		for ( int i = 0 ; i < 8 ; i++ )
			rows.append( in.readUTF() ).append( ' ' ).append( in.readInt() ).append( ',' );
		return rows.toString();
	}

	@Test
	public void gameOverAsksForTheNameAndStoresTheRowAtItsRank() throws Exception
	{
		gameOver( 50, "Ada" );
		assertEquals( "Ada 50,Sailor 0,Sailor 0,Sailor 0,Sailor 0,Sailor 0,Sailor 0,Sailor 0,", table() );

		// A tie stays below the older entry; a better score goes above both.
		gameOver( 50, "Bob" );
		gameOver( 60, "Cy" );
		assertEquals( "Cy 60,Ada 50,Bob 50,Sailor 0,", table().substring( 0, 29 ) );
	}

	@Test
	public void aScoreEqualToTheLastRowDoesNotEnter() throws Exception
	{
		gameOver( 0, null );
		Emulator.press( 21 );
		assertSame( GameCanvas.menu, Emulator.screen() );
	}
}
