import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Base class of the game screens with shared drawing, input and storage helpers.
 */
public abstract class Screen
{
	/* Fonts */	
	public static final Font titleFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE );
	public static final int titleFontHeight = titleFont.getHeight();
	
	public static final Font smallFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
	/**
	 * Metrics below derive from font heights: a small font of 14 and a title font of 20 give
	 * lineHeight 16, listTop 25, listBottom 187 and listHeight 162.
	 */
	public static final int smallFontHeight = smallFont.getHeight();	
	
	/** Layout metrics */
	public static final int 
		lineHeight   = smallFontHeight + 1 + 1 , smallFontCenter = 1 + smallFontHeight / 2,
		titleLineHeight = titleFontHeight + 1 + 1,
		listTop      = 2 + titleLineHeight + 1 , contentTop = listTop,
		listBottom   = Screen.screenHeight - lineHeight - 1,
		listHeight   = listBottom - listTop,
		contentHeight= listBottom - contentTop;
	
	/* Top, left, right and bottom actions */
	public static final int RIGHT = Canvas.RIGHT, LEFT =  Canvas.LEFT,
	  DOWN  = Canvas.DOWN , UP  =  Canvas.UP, FIRE =  Canvas.FIRE;	
	/* Keeps info on which keys are held down and whether a full redraw is needed */
	public static boolean leftHeld, rightHeld, upHeld, downHeld,
		redraw; 
	
	/** Action to perform on the pending screen, zero when none */
	public static int pendingAction = 0;
	
	/** Screen to perform the pending action */
	public static Screen pendingScreen;

	
	/** Selected difficulty */
	public static int difficulty = 1;
    
    /** Screen size */    
    public static final int screenWidth = 176,
    	screenHeight = 204;

	/* Static Members *
	 *****************/	
	
	/** Clears the held key flags */
	public static final void clearKeys()
	{
		/* Resets any previous key actions */
		upHeld = downHeld = rightHeld = leftHeld = false;
	}
	
	/** Called before the screen is replaced by another one */
	public void onExit( Screen to )  { }

	/** Called after the screen has been shown */
	public void onEnter( Screen from )  { }

	/** Actual rendering of the screen */
	public abstract void render( Graphics g );	
	
	/** Runs the pending action, overridden by the children */
	public void runPending()  { }
	
	/**
	 * Signals a pending action to be executed on the screen as soon as possible.
	 */
	public final void requestAction( int action )
	{
		/* Signals the wait image to be displayed */
		pendingAction = action;	
		// Only one action can be pending; GameCanvas.paint calls runPending on this screen and
		// then clears pendingAction.
		pendingScreen = this;
		// The next paint shows the wait image first and runs the action on the paint after it.
		GameCanvas.showWait = true;
	}
	
	/**
	 * Handles key events in the screen.
	 * @param key The key code received.
	 * @param action The game action received.
	 */
	public void handleKey( int key, int action )
	{
		// Default handling: key codes 21 and 22 both return to the menu.
		if ( key == 21 || key == 22 )
			GameCanvas.show( GameCanvas.menu );
	}
		
	/**
	 * Draws a clipped portion of an {@code Image} onto a {@code Graphics}
	 * context.
	 *
	 * @param g The {@code Graphics} context to draw into.
	 * @param img The {@code Image} to draw.
	 * @param x The x coordinate to draw the image at.
	 * @param y The y coordinate to draw the image at.
	 * @param clipX The x offset of the region within the image.
	 * @param clipY The y offset of the region within the image.
	 * @param clipW The width of the region.
	 * @param clipH The height of the region.
	 */
	public static final void drawImageClipped( Graphics g, Image img, int x, int y,
											int clipX, int clipY, int clipW, int clipH )
	{
		// The clip is left set to the drawn region; code drawing elsewhere afterwards must call
		// resetClip. With clipX 16 and width 16, image columns 16 to 31 appear at x.
		g.setClip( x, y, clipW, clipH );
		g.drawImage( img, x - clipX, y - clipY, 0 );
	}	
	
	
	/**
	 * Draws a clipped portion of an {@code Image} anchored relative to a specified position.
	 * The clip is replaced by the drawn region.
	 *
	 * @param g The {@code Graphics} object to draw into.
	 * @param img The {@code Image} to draw.
	 * @param x The x position to anchor the drawing at.
	 * @param y The y position to anchor the drawing at.
	 * @param anchor The anchor value indicating how to position the {@code Image}
	 *               relative to the specified position.
	 *
	 * @see Graphics
	 */
	public static final void drawImageAnchored( Graphics g, Image img, int x, int y,
											 int clipX, int clipY, int clipW, int clipH, int anchor )
	{
		/* Adjusts anchor for bottom */
		if ( ( anchor & Graphics.BOTTOM ) != 0 ) y -= clipH;
		if ( ( anchor & Graphics.VCENTER ) != 0 ) y -= clipH >> 1;
		if ( ( anchor & Graphics.RIGHT ) != 0 ) x -= clipW;
		if ( ( anchor & Graphics.HCENTER ) != 0 ) x -= clipW >> 1;
		
		g.setClip( x, y, clipW, clipH );
		g.drawImage( img, x - clipX, y - clipY, 0 );
	}

	
	/** Fills the background with dark blue */
	public static void fillBackground( Graphics g )
	{
		g.setColor( 0x000088 );
		g.fillRect( 0, 0, screenWidth , screenHeight );
	}
	
	public static void drawBackdrop( Graphics g )
	{
		// The clip is reset first, since earlier clipped draws leave a small clip behind.
		resetClip( g );
		g.drawImage( SeaGame.backgroundImages[0], 0, 0, Graphics.LEFT | Graphics.TOP );
		g.drawImage( SeaGame.backgroundImages[1], 130, 0, Graphics.LEFT | Graphics.TOP );
	}
	
	/**
	 * One shared handle: readRecord leaves it open and closeStore closes whichever store was
	 * opened last, so store calls must not interleave.
	 */
	private static RecordStore store;
	
	
	/**
	 * Checks whether a store with the given name exists
	 * @param name String representing the store name
	 * @return  boolean stating whether the data store exists or not
	 */
	public static final boolean recordExists( String name )
	{
		try
		{
			store = RecordStore.openRecordStore( name, false );
			store.closeRecordStore();
			return true;
		}
		
		catch ( Exception exception ) {  }
		return false;
	}
	

	/**
	 * Imports a record data from the store. The store is left open.
	 * @param name Name of the record store.
	 * @return Array of bytes contained in the first record of the store
	 * or {@code null} if the store could not be opened.
	 */
	public static final byte[] readRecord( String name )
	{
		byte[] rd = null;
		
		/* Reads the data */
		try
		{
			store = RecordStore.openRecordStore( name, false );
			// Only record 1 is read; writeRecord recreates the store with a single record, and in
			// a new store the first record id is 1.
			rd = store.getRecord( 1 );
		}

		/* Ignores failures */
		catch ( Exception exception ) {  }

		// null when the store is missing or the read fails; the store may still be open, so
		// callers follow with closeStore.
		return rd;
	}


	/** 
	 * Closes the last opened store.
	 */
	public static final void closeStore()
	{
		try
		{
			store.closeRecordStore();
		}

		catch ( Exception ex ) {   }
	}
	

	/**
	 * Saves the data into a RMS storage unit.
	 * @param name Name of the record store.
	 * @param data The bytes to write.
	 * @param size Number of bytes to write.
	 */
	public static final void writeRecord( String name, byte[] data, int size )
	{
		try 
		{
			// Deleting first leaves the recreated store holding exactly one record, the one read
			// back as id 1.
			deleteRecord( name );
			store = RecordStore.openRecordStore( name, true );			
			
			/* Writes the bytes to the record store */								
			store.addRecord( data, 0, size );
			
			/* Closes the record store */
			store.closeRecordStore();
		} 
		
		catch ( Exception e )  { } 
	}

	
	/**
	 * Deletes a record store.
	 * @param name Name of the record store.
	 */
	public static final void deleteRecord( String name )
	{	
		try
		{
			RecordStore.deleteRecordStore( name );
		}
		
		catch ( Exception exception ) {  }
	}
	
	
	/** Loads the difficulty and sound options from the record store */
	public static final void loadOptions()
	{	
		try
		{ 
			byte[] rec = readRecord( "sea_opt" );				
			
			// A missing or short record throws here, which keeps the current defaults; the byte is
			// the 0 to 2 index from the settings form.
			difficulty = rec[0];		
			MidiPlayer.setEnabled( rec[1] != 0 );			
		}
			
		catch ( Exception exception ) {  }		
		finally { closeStore(); }		
	}

	
	/** Reset current clipping to the whole screen */
	public static final void resetClip( Graphics g )
	{
		g.setClip( 0, 0, screenWidth , screenHeight );
	}	
	
	
	/**
	 * Draws a title with a shadow at the top of the screen.
	 */
	public static final void drawTitle( Graphics g, String title )
	{
		g.setColor( 0x000000 );
		g.drawString( title, 89, 3, Graphics.TOP | Graphics.HCENTER );
		g.setColor( 0xFFFFFF );
		g.drawString( title, 88, 2, Graphics.TOP | Graphics.HCENTER );
	}	

	
	
	/* Drawing for screens with soft keys *
	 *************************************/
	
	public static int textX;

	
	/**
	 * Draws the soft key labels in the bottom corners of the screen.
	 * @param left Left command.
	 * @param right Right command.
	 */
	public static final void drawFooter( Graphics g, String left, String right )
	{
		/* Finds a good place to place the text and output it */
		resetClip( g );
		g.setColor( 0x44AACC );
		g.setFont( smallFont );
		g.drawString( left, 3, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT );
		g.drawString( right, screenWidth - 3, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT );
		// Midpoint between the end of the left label, measured in the small font, and the start of
		// the right label, measured in the title font; left 30 and right 40 wide give (176 + 30 -
		// 40) / 2 = 83.
		textX = ( screenWidth + smallFont.stringWidth( left ) - titleFont.stringWidth( right ) ) >> 1;
	}	

	
	private static int stringCount;	
	public static String[] strings;

	
	/**
	 * Loads the message strings from a resource file.
	 * @param object Object whose class loads the resource.
	 * @param path Path to the resource.
	 */
	public static void loadStrings( Object object, String path )
	 	throws IOException
	{
		InputStream iStream = object.getClass().getResourceAsStream( path );
	    DataInputStream dStream = new DataInputStream( iStream );

		try
		{
			/* Reads the number of strings */	
			stringCount = dStream.readUnsignedShort();
			// Format: an unsigned short count, then that many UTF strings. Screens index them by
			// position, such as 6 to 12 for menu items and 31 to 36 for ships, so the order is fixed.
			strings = new String[ stringCount ];
			
			for ( int i = 0 ; i < stringCount ; i++ )
				strings[i] = dStream.readUTF();
		}
		finally { dStream.close(); }
	
		System.gc();
	}
	
	
	public static void drawCentered( Graphics g, String str, Font font, int y )
	{
		drawCenteredAt( g, str, font, screenWidth >> 1, y );
	}

	
	public static void drawCenteredAt( Graphics g, String str, Font font, int x, int y )
	{
		g.setFont( font );
		g.drawString( str, x, y - ( font.getHeight() >> 1 ), Graphics.TOP | Graphics.HCENTER );
	}
	
	
	/**
	 * Draws a text string anchored relative to the specified position,
	 * using the current font.
	 *
	 * @param g The {@link Graphics} object to draw to.
	 * @param str The string to draw.
	 * @param x The x position to place the text at.
	 * @param y The y position to place the text at.
	 * @param anchor The anchor position for the text relative to the specified x and y.
	 * @see Graphics
	 */
	public static void drawTextAnchored( Graphics g, String str, int x, int y, int anchor )
	{
		// Computes the top-left position itself and draws with a TOP | LEFT anchor.
		// HCENTER at x 88 for a 40 pixel wide string draws at x 68.
		Font f = g.getFont();
		int width = f.stringWidth( str );
		int height = f.getHeight();

		/* Centre horizontally */	
		if ( ( anchor & Graphics.HCENTER ) != 0 )
			x -= width >> 1;
		if ( ( anchor & Graphics.RIGHT ) != 0 )
			x -= width;

		/* Centre vertically */
		if ( ( anchor & Graphics.VCENTER ) != 0 )
			y -= height >> 1;
		if ( ( anchor & Graphics.BOTTOM ) != 0 )
			y -= height;

		/* Output the text */
		g.drawString( str, x, y, Graphics.TOP | Graphics.LEFT );
	}	
	

	/** Renders the "Paused" message while the game is paused */
	public final static void drawPaused( Graphics g )
	{
		g.setColor( 0x000000 );
		g.fillRect( 0, 0, screenWidth , screenHeight );

		/* Displays the message */
		g.setColor( 0x66CCFF );
		// y 102 is the vertical middle of the 204 pixel screen.
		drawCentered( g, strings[13], titleFont, 102 );

		/* Draws the soft key label */
		drawFooter( g, strings[14], "" );
	}

	
	public final static void saveOptions()
	{
		/* Writes the user options to the RMS */
		writeRecord( "sea_opt", new byte[] { (byte) difficulty, 
			(byte) ( MidiPlayer.isEnabled() ? 1 : 0 ) }, 2 );
	}


	/** Returns the application to the game canvas screen */
	public final static void returnToGame()
	{
		// The flag makes the next paint clear the pause and skip one frame after leaving a form.
		GameCanvas.returning = true;		
		Midlet.display.setCurrent( Midlet.canvas );
	}	
	
	
	public final static void fillDimRect( Graphics g, int x, int y, int w, int h )
	{
		g.setColor( 0x444444 );
		g.fillRect( x, y, w, h );
	}	
}
