import javax.microedition.lcdui.Graphics;

/**
 * Class introducing the second screen. Allows to select the ship type.
 */
public final class SelectionScreen
	extends Screen
{
	/* Static members *
	 *****************/	
	
	/** Selected ship type */		
	public static int selectedShip = 0;
	
	/** Flash counters to indicate key press */
	public static int leftFlash, rightFlash;	
	
	
	/**
	 * Handles key events in the screen.
	 * @param key The key code received.
	 * @param action The game action received.
	 */
	public void handleKey( int key, int action )
	{
		// Key codes are checked before game actions: 21 becomes FIRE, and 22 returns to the menu
		// without changing the selection.
		switch ( key )
		{
		/* Action to accept the menu item */
		case 21:
			action = FIRE;
			break;

		/* Action to return to the main screen */
		case 22:
			GameCanvas.show( GameCanvas.menu );
			return;
		}
		
		switch ( action )
		{
		/* Moves to the previous item */
		case UP:	
		case LEFT:
			selectedShip--;
			// Six ship types, indices 0 to 5; stepping past either end wraps around.
			if ( selectedShip < 0  )  selectedShip = 5;	
			// Keeps the arrow lit for a few frames after the press, since drawArrows decrements
			// the counter on every call.
			leftFlash = 4;
			redraw = true;
			break;

			
		/* Moves to the next item */
		case DOWN:	
		case RIGHT:
			selectedShip++;
			if ( selectedShip >= 6 )  selectedShip = 0;	
			rightFlash = 4;
			redraw = true;
			break;

			
		/* Confirms the selection */
		case FIRE:
			SeaGame.startGame( selectedShip );
			break;
		}
	}
	
	
	/**
	 * Called after the screen has been shown.
	 * @param from The previous screen.
	 */
	public void onEnter( Screen from )
	{
		// Clears the counters so arrows lit on a previous visit do not show.
		rightFlash = leftFlash = 0;
	}
	
	
	/**
	 * Draws the left and right arrows, lit while pressed or flashing.
	 * @param g Graphics context.
	 */
	public void drawArrows( Graphics g )
	{
		/* Renders left arrow */
		if ( leftHeld || --leftFlash > 0 )
			drawImageClipped( g, MenuScreen.arrowsImage, 20, 100, 0, 0, 16, 15 );
		else
			drawImageClipped( g, MenuScreen.panelImage, 20, 100, 0, 3, 16, 15 );
		
		/* Renders right arrow */
		if ( rightHeld || --rightFlash > 0 )
			drawImageClipped( g, MenuScreen.arrowsImage, 140, 100, 16, 0, 16, 15 );
		else
			drawImageClipped( g, MenuScreen.panelImage, 140, 100, 137, 3, 16, 15 );		
	}
	
	
	/**
	 * Renders the ship selection.
	 * @param g Graphics context.
	 */
	public void render( Graphics g )
	{
		/* Renders the background */
		if ( redraw )
		{
			drawBackdrop( g );
			drawTitle( g, strings[30] );
			drawFooter( g, strings[37], strings[15] );			
		}
		else
		{
			// Without a full redraw only the arrows are repainted, and the rest of the last frame
			// stays as it was.
			drawArrows( g );
			return;
		}

		drawArrows( g );

		/* Renders picture and description */
		resetClip( g );
		// selectedShip indexes both shipImages and strings 31 to 36, so each must hold six ship
		// entries.
		g.drawImage( SeaGame.shipImages[ selectedShip ], 88, 150, Graphics.HCENTER | Graphics.BOTTOM );
		
		g.setColor( 0xFFFFFF );
		g.setFont( smallFont );
		g.drawString( strings[31 + selectedShip], 88, 154, Graphics.TOP | Graphics.HCENTER );
	}	
}
