/*
 * Covers the menu, the ship selection, the high score and form screens, pause, and the menu music,
 * each test starting from the menu the Before method shows. JobsSuite runs these before GameTest,
 * so no game is stored yet and Continue stays hidden. The difficulty and sound changed here are
 * set back to 1 and on, which the exit's stored options later expect.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/** Jobs 2, 3 and 8 to 13: the menu, the ship selection, the high scores, the forms, the pause and the music. */
public class MenuTest
{
	@Before
	public void showMenu() throws Exception
	{
		Emulator.menu();
	}

	/** Opens a menu item from New game, stepping right */
	private static void open( int item ) throws Exception
	{
		// Item 1 is New game, so item - 1 right steps reach items 2 to 5: high scores, settings,
		// help and about.
		GameCanvas.menu.selected = 1;
		for ( int i = 1 ; i < item ; i++ )
			Emulator.action( Canvas.RIGHT );
		Emulator.action( Canvas.FIRE );
	}

	@Test
	public void menuWrapsPastTheHiddenContinueAndKey21TakesTheItem() throws Exception
	{
		// With Continue hidden, left from New game wraps to the last item, 6, and DOWN from there
		// wraps past Continue back to 1.
		Emulator.action( Canvas.LEFT );
		assertEquals( 6, GameCanvas.menu.selected );
		Emulator.action( Canvas.DOWN );
		assertEquals( 1, GameCanvas.menu.selected );

		Emulator.press( 21 );
		assertSame( GameCanvas.selection, Emulator.screen() );
	}

	@Test
	public void selectionStepsWithWrapAroundAndKey22GoesBack() throws Exception
	{
		open( 1 );
		SelectionScreen.selectedShip = 0;
		// Left from type 0 wraps to type 5; two right steps then go from 5 to 0 to 1.
		Emulator.action( Canvas.LEFT );
		assertEquals( 5, SelectionScreen.selectedShip );
		Emulator.action( Canvas.RIGHT );
		Emulator.action( Canvas.RIGHT );
		assertEquals( 1, SelectionScreen.selectedShip );

		Emulator.press( 22 );
		assertSame( GameCanvas.menu, Emulator.screen() );
		assertEquals( 1, SelectionScreen.selectedShip );
	}

	@Test
	public void highScoresGoBackWithEitherSoftKey() throws Exception
	{
		open( 2 );
		assertSame( GameCanvas.highScores, Emulator.screen() );
		Emulator.press( 21 );
		assertSame( GameCanvas.menu, Emulator.screen() );

		open( 2 );
		Emulator.press( 22 );
		assertSame( GameCanvas.menu, Emulator.screen() );
	}

	@Test
	public void settingsApplyAreStoredAndReadBackAtStart() throws Exception
	{
		open( 3 );
		Form settings = (Form) Midlet.display.getCurrent();
		( (ChoiceGroup) settings.get( 0 ) ).setSelectedIndex( 2, true );
		( (ChoiceGroup) settings.get( 1 ) ).setSelectedIndex( 0, false );
		Emulator.command( GameCanvas.menu );

		assertSame( Midlet.canvas, Midlet.display.getCurrent() );
		assertEquals( 2, Screen.difficulty );
		assertFalse( MidiPlayer.isEnabled() );
		assertArrayEquals( new byte[] { 2, 0 }, Screen.readRecord( "sea_opt" ) );
		Screen.closeStore();

		// The start reads them back.
		Screen.difficulty = 1;
		MidiPlayer.setEnabled( true );
		Screen.loadOptions();
		assertEquals( 2, Screen.difficulty );
		assertFalse( MidiPlayer.isEnabled() );

		Screen.difficulty = 1;
		MidiPlayer.setEnabled( true );
	}

	@Test
	public void helpAndAboutGoBackToTheMenu() throws Exception
	{
		for ( int item = 4 ; item <= 5 ; item++ )
		{
			open( item );
			Form form = (Form) Midlet.display.getCurrent();
			assertEquals( Screen.strings[ item == 4 ? 29 : 26 ], form.getTitle() );

			Emulator.command( GameCanvas.menu );
			assertSame( Midlet.canvas, Midlet.display.getCurrent() );
			assertSame( GameCanvas.menu, Emulator.screen() );
			assertFalse( GameCanvas.paused );
		}
	}

	@Test
	public void pauseShowsThePausedScreenAndOnlyKey21Resumes() throws Exception
	{
		// While paused the right step is ignored and New game stays selected; only key 21 resumes.
		GameCanvas.midlet.pauseApp();
		Emulator.action( Canvas.RIGHT );
		assertEquals( 1, GameCanvas.menu.selected );

		Image frame = Image.createImage( Screen.screenWidth, Screen.screenHeight );
		Emulator.serially( () -> Midlet.canvas.paint( frame.getGraphics() ) );
		// The alpha byte is masked off; the paused screen paints black at the corner.
		assertEquals( 0x000000, GameTest.colour( frame, 0, 0 ) & 0xFFFFFF );

		Emulator.press( 21 );
		assertFalse( GameCanvas.paused );
		Emulator.action( Canvas.RIGHT );
		assertEquals( 2, GameCanvas.menu.selected );
	}

	@Test
	public void menuMusicStartsOnEveryVisitAndStopsWithSoundOff() throws Exception
	{
		Field music = MenuScreen.class.getDeclaredField( "music" ), player = MidiPlayer.class.getDeclaredField( "player" );
		music.setAccessible( true );
		player.setAccessible( true );
		// The menu music's player is reached through reflection so its state can be watched.
		Player intro = (Player) player.get( music.get( null ) );

		open( 2 );
		// Stopping it by hand shows that returning from the high scores starts it again.
		intro.stop();
		Emulator.press( 22 );
		assertEquals( Player.STARTED, intro.getState() );

		open( 3 );
		Form settings = (Form) Midlet.display.getCurrent();
		( (ChoiceGroup) settings.get( 1 ) ).setSelectedIndex( 0, false );
		Emulator.command( GameCanvas.menu );
		// A state below STARTED means the player is not playing, after sound is turned off and
		// again after the menu is shown.
		assertTrue( intro.getState() < Player.STARTED );

		Emulator.menu();
		assertTrue( intro.getState() < Player.STARTED );
		MidiPlayer.setEnabled( true );
	}
}
