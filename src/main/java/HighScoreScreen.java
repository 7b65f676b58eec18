import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Class implementing the high score screen.
 */
public final class HighScoreScreen
	extends Screen implements CommandListener
{	
	/* Constants *
	 ************/
	
	/** Top positions table size */	
	private static final int SIZE = 8;
	
	/** Vertical distance in the table */
	private static final int rowHeight = listHeight / SIZE;
	
	/** Y coordinate of the first row in the high score table */
	private static final int firstRowY = listTop + ( ( listHeight - rowHeight * SIZE ) >> 1 );

	/* Height of the row highlight */
	private static final int highlightHeight = Math.min( rowHeight - 1, lineHeight );

	
	/* Static members *
	*****************/
	
	/** Names and scores of the Hall of Fame */
	private static final String[]	 names = new String[ SIZE ];
	/**
	 * Parallel arrays in non-increasing score order, with row 0 the best; commandAction relies on
	 * this order when inserting.
	 */
	private static final int[]  scores = new int[ SIZE ];
	
	/** Row of the table to select */
	private static int selectedRow = -1;
	
	/** Flag that indicates whether the user can register his score, ignored if false */
	public static boolean pendingNameEntry = false;	
	
	/** TextBox to receive the user's name when the score enters the table */
	private static TextBox nameBox;
		
	
	/** Creates the name entry box and tries to read the list of Hall of Fame */
	public HighScoreScreen()
	{
		/* Creates the text box for the player's name */
		nameBox = new TextBox( strings[25], strings[38], 12, TextField.ANY );
		nameBox.addCommand( new Command( strings[18], Command.OK, 1 ) );
		nameBox.setCommandListener( this );
		
		/* Reads score table from the store */
		try
		{ 
			// A missing store, or a record shorter than SIZE entries, ends in an exception, and
			// the catch below resets the whole table.
			ByteArrayInputStream bis = new ByteArrayInputStream( readRecord( "sea_hof" ) );
			DataInputStream dis = new DataInputStream( bis );

			// Record layout is SIZE pairs of a UTF name followed by an int score, the same order
			// runPending writes.
			for ( int i = 0 ; i < SIZE ; i++ )
			{
				names [i] = dis.readUTF();
				scores[i] = dis.readInt();		
			}
		}
		
		/* Fills with default values if not found */
		catch ( Exception e )
		{ 
			for ( int i = 0 ; i < SIZE ; i++ )
			{
				// Every row is overwritten, so a partly read table never mixes stored and default
				// entries.
				names [i] = strings[38];
				scores[i] = 0;	
			}
		}
		
		finally { closeStore(); }
		System.gc();
	}
	
	
	/**
	 * Saves the list of Hall of Fame.
	 */
	public void runPending()
	{	
		System.gc();	
		try
		{
			/* Writes the names and score to the stream */
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream      dos = new DataOutputStream( bos );

			for ( int i = 0 ; i < SIZE ; i++ )
			{
				// Must match the read order in the constructor, or the next load falls back to
				// defaults.
				dos.writeUTF( names[i] );
				dos.writeInt( scores[i] );
			}
			
			/* Writes the bytes to the record store */
			writeRecord( "sea_hof", bos.toByteArray(), bos.size() );
		}

		catch ( Exception e ) {  }
	}
	
	
	/**
	 * Displays the Hall of Fame best players table if the system
	 * has not any modal or attached form on it.
	 */
	public final void render( Graphics g )
	{
		if ( redraw )  return;
		
		fillBackground( g );		

		/* Highlights the last change in the table */		
		if ( selectedRow >= 0 )
		{
			g.setColor( 0x88aa );
			// rowHeight is listHeight / SIZE rounded down, and firstRowY centres the remainder;
			// for example a listHeight of 162 gives rows of 20 and 1 spare pixel above.
			g.fillRect( 0, selectedRow * rowHeight + firstRowY, screenWidth, highlightHeight );
		}
		
		/* Renders the high scores list and position numbers*/
		drawTitle( g, strings[19] );
		g.setFont( smallFont );
		
		for ( int i = 0 ; i < SIZE ; ++i )
		{
			int y = i * rowHeight + firstRowY + 1;

			/* Highlights the selected row */
			if ( i == selectedRow )
				g.setColor( 0xFFFFFF );
			else 
				g.setColor( 0x66CCFF );

			/* Renders each one in the screen */
			g.drawString( "" + ( i + 1 ), 3, y, Graphics.TOP | Graphics.LEFT );
			g.drawString( names[i], 18, y, Graphics.TOP | Graphics.LEFT );
			g.drawString( "" + scores[i], screenWidth - 3, y, Graphics.TOP | Graphics.RIGHT );
		} 	
		
		drawFooter( g, "", strings[15] );		
	}
	
	
	/**
	 * Verifies whether the player's score is good enough 
	 * to appear in the Hall of Fame list.
	 * @return <code>true</code> if the player's score 
	 * can reach the Hall of Fame list or <code>false</code> otherwise.
	 */
	private static boolean qualifies()
	{
		// Strictly greater, so a score equal to the last entry does not enter the table.
		return SeaGame.score > scores[SIZE - 1];
	}


	/**
	 * Called after the screen has been shown.
	 * @param from The previous screen.
	 */
	public final void onEnter( Screen from )
	{
		// The text box replaces the canvas only when the game flagged a name entry and the score
		// beats the last row.
		if ( qualifies() && pendingNameEntry )
			Midlet.display.setCurrent( nameBox );
		// No row is highlighted on a plain visit; commandAction sets the row when a name is
		// stored.
		selectedRow = -1;
	}


	/**
	 * Called before the screen hides itself.
	 * @param to The next screen to be shown.
	 */
	public final void onExit( Screen to )
	{
		// Clearing the flag keeps a later visit from asking for a name for the same score.
		pendingNameEntry = false;
	}

	
	/* Handles the confirmation of the entered name */
	public void commandAction( Command c, Displayable d )
	{
		/* Inserts the name in the list */
		selectedRow = SIZE - 1;

		// Shifts lower rows down one place, dropping the last, and stops at the first row not
		// below the score, so ties keep older entries above. With scores 50, 40, 30 and a score of
		// 45 the entry lands in row 1.
		for ( int i = SIZE - 1 ; i > 0 && SeaGame.score > scores[ i - 1 ] ; i-- )
		{
			selectedRow--;
			names [i] = names [ selectedRow ];
			scores[i] = scores[ selectedRow ];
		}

		/* Stores the new entry */
		scores[ selectedRow ] = SeaGame.score;
		names[ selectedRow ] = nameBox.getString();

		// Saving runs through a pending action, so the wait image is drawn before runPending
		// writes the store.
		requestAction( 1 );
		returnToGame();
	}
}
