/*
 * Drives the shared running MIDlet through Emulator. play walks the menu and the ship selection by
 * key presses, and the Before method uses it so each test begins from a fresh game with ship type
 * 2. The rule tests build the sea by hand with clear, enemy and shell. They then call SeaGame.step
 * directly inside Emulator.serially and check the lists, health, score and level it leaves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 4 to 6: a new game, leaving it and taking it up again, and a stored game restored by
 * Continue; then the game's rules, stepped on the event thread so that no paint steps between.
 */
public class GameTest
{
	/** Starts a game with a ship type from the menu, as the player does */
	static void play( int ship ) throws Exception
	{
		Emulator.menu();
		GameCanvas.menu.selected = 1;
		Emulator.action( Canvas.FIRE );
		// The selection screen keeps its last choice, so it is reset to type 0 once it opens; ship
		// right steps then reach type ship.
		SelectionScreen.selectedShip = 0;
		for ( int i = 0 ; i < ship ; i++ )
			Emulator.action( Canvas.RIGHT );
		Emulator.action( Canvas.FIRE );
	}

	@Before
	public void playShipTwo() throws Exception
	{
		play( 2 );
	}

	/** Clears the sea and keeps new enemies away */
	static void clear()
	{
		SeaGame.enemies = SeaGame.shells = SeaGame.enemyShells = null;
		// step brings an enemy in only when the decremented spawnDelay reaches zero, so 1000
		// leaves the test's few steps free of random enemies.
		SeaGame.spawnDelay = 1000;
	}

	/** Clears the sea and places a ship of the given type */
	static Entity enemy( int type, int x, int y, int health )
	{
		clear();
		Entity e = new Entity();
		e.image = SeaGame.shipImages[ type ];
		e.index = type;
		e.health = health;
		// A delay of 1000 keeps this ship from firing, so no enemy shell touches the player's
		// health.
		e.delay = 1000;
		e.cells[0][0] = x;
		e.cells[0][1] = y;
		SeaGame.enemies = e;
		return e;
	}

	/** A shell at a position */
	static Entity shell( int x, int y, int speed )
	{
		// No image is set because hits reads only the ship's image and a shell's position. A speed
		// of 0 keeps the shell where it is put.
		Entity s = new Entity();
		s.cells[0][0] = x;
		s.cells[0][1] = y;
		s.speed = speed;
		return s;
	}

	@Test
	public void newGameWithTheChosenShip() throws Exception
	{
		assertSame( GameCanvas.seaGame, Emulator.screen() );
		assertTrue( SeaGame.playing );
		assertEquals( 2, SeaGame.player.index );
		assertEquals( 0, SeaGame.score );
		assertEquals( 1, SeaGame.level );
		// Ship type 2 has armour 4, as string 33 says.
		assertEquals( 4, SeaGame.player.health );
		assertTrue( Screen.strings[33].indexOf( "armour 4" ) > 0 );
	}

	/** The colour of a pixel of an image */
	static int colour( Image image, int x, int y )
	{
		int[] rgb = new int[1];
		image.getRGB( rgb, 0, 1, x, y, 1, 1 );
		return rgb[0];
	}

	@Test
	public void eachCentringAnchorCentresTheShipOnItsOwnAxis()
	{
		Image ship = SeaGame.shipImages[2], sea = Image.createImage( 176, 204 );
		int w = ship.getWidth(), h = ship.getHeight(), shipColour = colour( ship, 0, 0 );
		Graphics g = sea.getGraphics();
		// With HCENTER the left edge lies half a width left of x: a ship 24 wide drawn at 88 spans
		// columns 76 to 99, so column 100 shows the blank image.
		Screen.drawImageAnchored( g, ship, 88, 0, 0, 0, w, h, Graphics.HCENTER | Graphics.TOP );
		assertEquals( shipColour, colour( sea, 88 - ( w >> 1 ), 0 ) );
		assertFalse( shipColour == colour( sea, 88 - ( w >> 1 ) + w, 0 ) );

		// With VCENTER the top edge lies half a height above y, so the ship's top right pixel
		// lands on row 100 - h/2, and row h further down is past it.
		Screen.drawImageAnchored( g, ship, 0, 100, 0, 0, w, h, Graphics.LEFT | Graphics.VCENTER );
		assertEquals( shipColour, colour( sea, w - 1, 100 - ( h >> 1 ) ) );
		assertFalse( shipColour == colour( sea, w - 1, 100 - ( h >> 1 ) + h ) );
	}

	@Test
	public void shipMovesWhileHeldAndFiresAfterItsReload() throws Exception
	{
		Emulator.serially( () ->
		{
			clear();
			int x = SeaGame.player.cells[0][0];
			Midlet.canvas.keyPressed( Midlet.canvas.getKeyCode( Canvas.LEFT ) );
			SeaGame.step();
			Midlet.canvas.keyReleased( Midlet.canvas.getKeyCode( Canvas.LEFT ) );
			assertTrue( SeaGame.player.cells[0][0] < x );

			// A delay of 0 means the guns have reloaded, so the next step turns the fire request
			// into a shell at once.
			SeaGame.player.delay = 0;
			Midlet.canvas.keyPressed( 21 );
			SeaGame.step();
			assertTrue( SeaGame.shells != null && SeaGame.shells.next == null );

			// A second shot before the reload time is lost.
			Midlet.canvas.keyPressed( Midlet.canvas.getKeyCode( Canvas.FIRE ) );
			// The shot before set ship 2's delay to its reload of 6, so this step only lowers it
			// to 5 and drops the request.
			SeaGame.step();
			assertNull( SeaGame.shells.next );
		} );
	}

	@Test
	public void hitsCostHealthAndASinkingScoresTheShipsValue() throws Exception
	{
		Emulator.serially( () ->
		{
			int x = SeaGame.player.cells[0][0];
			// enemy clears the sea, so the shell is placed after it. Type 5 is worth 40 and starts
			// with 2 health, so the first hit only damages it.
			Entity target = enemy( 5, x, 50 << 4, 2 );
			SeaGame.shells = shell( x, 60 << 4, 0 );
			SeaGame.step();
			assertEquals( 1, target.health );
			assertNull( SeaGame.shells );
			assertEquals( 0, SeaGame.score );

			SeaGame.shells = shell( x, 60 << 4, 0 );
			SeaGame.step();
			assertNull( SeaGame.enemies );
			assertEquals( 40, SeaGame.score );
			assertEquals( 1, SeaGame.sunk );

			// A shell beside the ship misses it.
			enemy( 5, x, 50 << 4, 2 );
			// Twelve pixels to the side lies outside the width hits allows for this ship, so the
			// health stays at 2.
			SeaGame.shells = shell( x + ( 12 << 4 ), 50 << 4, 0 );
			SeaGame.step();
			assertEquals( 2, SeaGame.enemies.health );
		} );
	}

	@Test
	public void enemyShellsAndEnemiesPastTheBottomCostThePlayerHealth() throws Exception
	{
		Emulator.serially( () ->
		{
			Entity player = SeaGame.player;
			enemy( 0, 60 << 4, ( Screen.screenHeight + 11 ) << 4, 1 );
			// A shell on the player's centre hits at once; with the escaped enemy, ship 2's health
			// falls from 4 to 2.
			SeaGame.enemyShells = shell( player.cells[0][0], player.cells[0][1], 0 );
			SeaGame.step();
			assertEquals( 2, player.health );
			assertNull( SeaGame.enemies );
			assertNull( SeaGame.enemyShells );
		} );
	}

	@Test
	public void tenthSinkingRaisesTheLevel() throws Exception
	{
		Emulator.serially( () ->
		{
			int gap = SeaGame.spawnGap, x = SeaGame.player.cells[0][0];
			enemy( 0, x, 50 << 4, 1 );
			SeaGame.enemyShells = shell( 10 << 4, 0, 0 );
			SeaGame.shells = shell( x, 50 << 4, 0 );
			// The hit below makes the tenth sinking; the enemy shell at the top left would
			// otherwise survive the step.
			SeaGame.sunk = 9;
			SeaGame.step();
			assertEquals( 2, SeaGame.level );
			assertEquals( 0, SeaGame.sunk );
			// initLevel sets the gap to 60 - 5 * level: 55 at level 1, 50 at level 2.
			assertTrue( SeaGame.spawnGap < gap );
			// It is gone because initLevel emptied every list and step returned before moving the
			// enemy shells.
			assertNull( SeaGame.enemyShells );
		} );
	}

	@Test
	public void leavingForTheMenuKeepsTheGameAndContinueTakesItUp() throws Exception
	{
		// Key 22 shows the menu without stopping the game, so Continue is offered as item 0 and
		// selected.
		Emulator.press( 22 );
		assertSame( GameCanvas.menu, Emulator.screen() );
		assertTrue( SeaGame.playing );
		assertEquals( 0, GameCanvas.menu.selected );
		Emulator.action( Canvas.LEFT );
		Emulator.action( Canvas.RIGHT );
		assertEquals( 0, GameCanvas.menu.selected );

		Emulator.action( Canvas.FIRE );
		assertSame( GameCanvas.seaGame, Emulator.screen() );
		assertTrue( SeaGame.playing );
	}

	@Test
	public void continueRestoresAStoredGame() throws Exception
	{
		Emulator.serially( () ->
		{
			SeaGame.score = 120;
			SeaGame.level = 3;
			SeaGame.player.health = 1;
			// What exit does with a running game.
			SeaGame.stopGame();
			// These values are changed so that the checks below can only pass if the restore reads
			// the record back.
			SeaGame.score = 0;
			SeaGame.level = 1;
			SeaGame.player.index = 0;
		} );
		Emulator.press( 22 );
		assertFalse( SeaGame.playing );
		// With a stored game the menu shows Continue again and starts on it.
		assertEquals( 0, GameCanvas.menu.firstItem );
		assertEquals( 0, GameCanvas.menu.selected );

		Emulator.action( Canvas.FIRE );
		assertSame( GameCanvas.seaGame, Emulator.screen() );
		// The checks run on the event thread, between paints, so no paint's steps alter the
		// restored values first.
		Emulator.serially( () ->
		{
			assertTrue( SeaGame.playing );
			assertEquals( 2, SeaGame.player.index );
			assertEquals( 120, SeaGame.score );
			assertEquals( 3, SeaGame.level );
			assertEquals( 1, SeaGame.player.health );
		} );
	}
}
