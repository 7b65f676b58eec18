import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class implementing the game screen: the player's ship sails along the bottom of the sea and
 * sinks the enemy ships that come down from the top.
 */
public final class SeaGame
	extends Screen
{
	/* Constants *
	 ************/

	/** Columns of the ship type table */
	private static final int SPEED = 0, ARMOUR = 1, RELOAD = 2, VALUE = 3;

	/**
	 * One row per ship type: speed, armour, reload time in steps and score value. Strings 31 to
	 * 36 describe the rows.
	 */
	private static final int[][] shipTypes =
	{
		{ 3, 2, 4, 10 },
		{ 3, 3, 6, 15 },
		{ 2, 4, 6, 20 },
		{ 2, 5, 8, 25 },
		{ 1, 6, 6, 30 },
		{ 1, 8, 8, 40 },
	};

	/** Width of the sea; the side panel fills the rest of the screen */
	private static final int seaWidth = 130;

	/** Positions are kept in sixteenths of a pixel */
	private static final int FIXED = 4;

	/** Length of one game step in milliseconds */
	private static final int STEP = 50;

	/** Sinkings that raise the level */
	private static final int sinkingsPerLevel = 10;


	/* Static members *
	 *****************/

	/** Ship images by type and the two backdrop images, the sea and the side panel */
	public static final Image[] shipImages = new Image[6];
	public static final Image[] backgroundImages = new Image[2];

	/** Whether a game is running */
	public static boolean playing = false;

	/** Score of the running or the last game */
	public static int score;

	/** Current level and the sinkings on it */
	static int level = 1, sunk;

	/** Steps left until the next enemy comes in, and the steps between two enemies */
	static int spawnDelay, spawnGap;

	/** The player's ship: position in cells[0], type in index, reload steps left in delay */
	static final Entity player = new Entity();

	/** Lists of enemy ships, of the player's shells and of the enemies' shells */
	static Entity enemies, shells, enemyShells;

	/** Set by the fire key and taken by the next step */
	static boolean firing;

	/** Time of the last game step */
	private static long lastStep;

	private static final Random random = new Random();


	/** Loads the ship and backdrop images */
	public static void loadAssets()
	{
		try
		{
			for ( int i = 0 ; i < 6 ; i++ )
				shipImages[i] = Image.createImage( "/ship" + i + ".png" );

			backgroundImages[0] = Image.createImage( "/sea.png" );
			backgroundImages[1] = Image.createImage( "/side.png" );
		}
		catch ( IOException e ) {  }
	}


	/**
	 * Starts a level: clears the sea, puts the player's ship at the bottom in the middle and sets
	 * how often the enemies come.
	 */
	public static void initLevel()
	{
		enemies = shells = enemyShells = null;
		firing = false;

		player.image = shipImages[ player.index ];
		player.speed = ( 1 + shipTypes[ player.index ][ SPEED ] ) << FIXED;
		player.delay = 0;
		player.cells[0][0] = ( seaWidth / 2 ) << FIXED;
		player.cells[0][1] = ( screenHeight - lineHeight - 20 ) << FIXED;

		// Higher levels bring the enemies more often, down to one every half second.
		spawnGap = Math.max( 10, 60 - level * 5 );
		spawnDelay = spawnGap;
	}


	/**
	 * Starts a new game and shows it.
	 * @param ship The type of the player's ship.
	 */
	public static void startGame( int ship )
	{
		player.index = ship;
		player.health = shipTypes[ ship ][ ARMOUR ];
		score = 0;
		level = 1;
		sunk = 0;
		initLevel();

		MidiPlayer.releaseAll();
		playing = true;
		GameCanvas.show( GameCanvas.seaGame );
	}


	/** Stores the running game in "sea_save" and stops playing */
	public static void stopGame()
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream      dos = new DataOutputStream( bos );

			// Read back in the same order by resetGame.
			dos.writeInt( player.index );
			dos.writeInt( score );
			dos.writeInt( level );
			dos.writeInt( player.health );

			writeRecord( "sea_save", bos.toByteArray(), bos.size() );
		}

		catch ( Exception e ) {  }
		playing = false;
	}


	/** Restores the game stored in "sea_save" and plays it */
	public static void resetGame()
	{
		try
		{
			DataInputStream dis = new DataInputStream( new ByteArrayInputStream( readRecord( "sea_save" ) ) );

			player.index  = dis.readInt();
			score         = dis.readInt();
			level         = dis.readInt();
			player.health = dis.readInt();
		}

		catch ( Exception e ) {  }
		finally { closeStore(); }

		sunk = 0;
		initLevel();
		playing = true;
	}


	/**
	 * Handles key events in the screen.
	 * @param key The key code received.
	 * @param action The game action received.
	 */
	public void handleKey( int key, int action )
	{
		// Key 22 leaves the game running, so the menu's first item resumes it.
		if ( key == 22 )
			GameCanvas.show( GameCanvas.menu );
		else if ( action == FIRE )
			firing = true;
	}


	/**
	 * Adds an entity to the head of a list.
	 * @return The new head of the list.
	 */
	private static Entity add( Entity list, Image image, int x, int y, int speed )
	{
		Entity e = new Entity();
		e.image = image;
		e.cells[0][0] = x;
		e.cells[0][1] = y;
		e.speed = speed;
		e.next = list;
		return e;
	}


	/**
	 * Removes an entity from a list.
	 * @param prev The entity before it, or {@code null} when it is the first.
	 * @return The new head of the list.
	 */
	private static Entity unlink( Entity list, Entity prev, Entity e )
	{
		if ( prev == null )  return e.next;
		prev.next = e.next;
		return list;
	}


	/**
	 * Tells whether a shell hits a ship.
	 */
	private static boolean hits( Entity shell, Entity ship )
	{
		return Math.abs( shell.cells[0][0] - ship.cells[0][0] ) < ( ( ship.image.getWidth() >> 1 ) + 1 ) << FIXED
			&& Math.abs( shell.cells[0][1] - ship.cells[0][1] ) < ( ( ship.image.getHeight() >> 1 ) + 2 ) << FIXED;
	}


	/**
	 * Advances the game by one step: moves and fires the ships, moves the shells, and applies
	 * the hits, the sinkings, the level and the end of the game.
	 */
	static void step()
	{
		int[] type = shipTypes[ player.index ];
		int[] pos = player.cells[0];
		int half = ( player.image.getWidth() >> 1 ) << FIXED;

		/* Moves the player's ship while a direction is held */
		if ( leftHeld )
			pos[0] = Math.max( half, pos[0] - player.speed );
		if ( rightHeld )
			pos[0] = Math.min( ( seaWidth << FIXED ) - half, pos[0] + player.speed );

		/* Fires a shell once the guns have reloaded */
		if ( player.delay > 0 )
			--player.delay;
		else if ( firing )
		{
			shells = add( shells, null, pos[0], pos[1] - ( ( player.image.getHeight() >> 1 ) << FIXED ), -4 << FIXED );
			player.delay = type[ RELOAD ];
		}
		firing = false;

		/* Brings in a new enemy at a random place at the top */
		if ( --spawnDelay <= 0 )
		{
			int kind = random.nextInt( 6 );
			Image image = shipImages[ kind ];
			int w = image.getWidth();

			enemies = add( enemies, image, ( ( w >> 1 ) + random.nextInt( seaWidth - w ) ) << FIXED,
				-( image.getHeight() >> 1 ) << FIXED,
				shipTypes[ kind ][ SPEED ] * 4 + level * 2 + difficulty * 4 );
			enemies.index = kind;
			enemies.health = shipTypes[ kind ][ ARMOUR ];
			enemies.delay = 1 + random.nextInt( shipTypes[ kind ][ RELOAD ] * 10 );
			spawnDelay = spawnGap;
		}

		/* Moves the enemies, which fire now and then; one past the bottom costs health */
		Entity prev = null;
		for ( Entity e = enemies ; e != null ; e = e.next )
		{
			e.cells[0][1] += e.speed;

			if ( --e.delay <= 0 )
			{
				enemyShells = add( enemyShells, null, e.cells[0][0], e.cells[0][1], ( 2 + difficulty ) << FIXED );
				// The higher the difficulty, the more often the enemies fire.
				e.delay = shipTypes[ e.index ][ RELOAD ] * ( 30 - 8 * difficulty );
			}

			if ( e.cells[0][1] - ( ( e.image.getHeight() >> 1 ) << FIXED ) > screenHeight << FIXED )
			{
				--player.health;
				enemies = unlink( enemies, prev, e );
			}
			else
				prev = e;
		}

		/* Moves the player's shells; a hit costs the enemy health, and at none it sinks */
		prev = null;
		for ( Entity s = shells ; s != null ; s = s.next )
		{
			s.cells[0][1] += s.speed;
			boolean gone = s.cells[0][1] < 0;

			Entity before = null;
			for ( Entity e = enemies ; e != null && !gone ; e = e.next )
			{
				if ( hits( s, e ) )
				{
					gone = true;
					if ( --e.health <= 0 )
					{
						enemies = unlink( enemies, before, e );
						score += shipTypes[ e.index ][ VALUE ];

						if ( ++sunk >= sinkingsPerLevel )
						{
							++level;
							sunk = 0;
							initLevel();
							return;
						}
					}
				}
				before = e;
			}

			if ( gone )
				shells = unlink( shells, prev, s );
			else
				prev = s;
		}

		/* Moves the enemies' shells; a hit costs the player health */
		prev = null;
		for ( Entity s = enemyShells ; s != null ; s = s.next )
		{
			s.cells[0][1] += s.speed;
			boolean gone = s.cells[0][1] > screenHeight << FIXED;

			if ( !gone && hits( s, player ) )
			{
				gone = true;
				--player.health;
			}

			if ( gone )
				enemyShells = unlink( enemyShells, prev, s );
			else
				prev = s;
		}

		/* Ends the game when the player's ship has no health left */
		if ( player.health <= 0 )
		{
			playing = false;
			deleteRecord( "sea_save" );
			HighScoreScreen.pendingNameEntry = true;
			GameCanvas.show( GameCanvas.highScores );
		}
	}


	/**
	 * Draws the ships of a list.
	 * @param g Graphics context.
	 * @param list The first ship of the list.
	 */
	private static void drawShips( Graphics g, Entity list )
	{
		for ( Entity e = list ; e != null ; e = e.next )
			drawImageAnchored( g, e.image, e.cells[0][0] >> FIXED, e.cells[0][1] >> FIXED, 0, 0,
				e.image.getWidth(), e.image.getHeight(), Graphics.HCENTER | Graphics.VCENTER );
	}


	/**
	 * Draws the shells of a list.
	 * @param g Graphics context.
	 * @param list The first shell of the list.
	 */
	private static void drawShells( Graphics g, Entity list )
	{
		for ( Entity s = list ; s != null ; s = s.next )
			g.fillRect( ( s.cells[0][0] >> FIXED ) - 1, ( s.cells[0][1] >> FIXED ) - 2, 2, 4 );
	}


	/**
	 * Advances the game in fixed steps of real time and renders it.
	 * @param g Graphics context.
	 */
	public void render( Graphics g )
	{
		long now = System.currentTimeMillis();

		// After a pause or a visit to the menu the game goes on where it was, with one step.
		if ( now - lastStep > STEP * 4 )
			lastStep = now - STEP;

		for ( ; now - lastStep >= STEP && playing ; lastStep += STEP )
			step();

		if ( !playing )  return;

		/* Renders the sea, the ships and the shells */
		drawBackdrop( g );
		drawShips( g, enemies );
		drawShips( g, player );

		resetClip( g );
		g.setColor( 0xFFFF66 );
		drawShells( g, shells );
		g.setColor( 0xFF6633 );
		drawShells( g, enemyShells );

		/* Renders the score, the level, the sinkings and the health in the side panel */
		String[] labels = { strings[16], strings[17], strings[42], strings[39] };
		String[] values = { "" + score, "" + level, sunk + "/" + sinkingsPerLevel };

		for ( int i = 0 ; i < 4 ; i++ )
		{
			g.setColor( 0xFFFFFF );
			drawCenteredAt( g, labels[i], smallFont, 153, 14 + i * 36 );

			g.setColor( 0x66CCFF );
			if ( i < 3 )
				drawCenteredAt( g, values[i], smallFont, 153, 30 + i * 36 );
		}

		fillDimRect( g, 134, 138, 38, 8 );
		g.setColor( 0x66CCFF );
		g.fillRect( 134, 138, 38 * Math.max( 0, player.health ) / shipTypes[ player.index ][ ARMOUR ], 8 );

		drawFooter( g, strings[40], strings[41] );
	}
}
