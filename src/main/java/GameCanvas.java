import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
* Canvas that loads the game and relays painting and keys to the current screen.
*/

public final class GameCanvas
	extends Canvas
	implements Runnable
{
	/* Fields and Variables *
	 ***********************/
	
	/** The screen shown now */
	private static Screen current;
	
	/** References to each game screen */
	public static MenuScreen menu;
	public static SeaGame seaGame;	
	public static HighScoreScreen highScores;
	public static SelectionScreen selection;	
	public static Midlet midlet;

	private static Image logoImage;	
	private static Image waitImage;

	private int loadStep = 8;
	private final Thread loader;
	private int progressX = 10;
	
	/** Initializes the Canvas object and loads the splash images */
	public GameCanvas( Midlet midlet )
	{
		super();

		GameCanvas.midlet = midlet;

		try
		{
			logoImage = Image.createImage( "/logo.png" );
			waitImage = Image.createImage( "/wait.png" );
		}
		
		catch ( IOException e ) {  }
		
		setFullScreenMode( true );
		
		/* Creates the loading thread */
		loader = new Thread( this );
	}
	
	/** Flag to indicate a 'Please wait' message is to be displayed */
	public static boolean showWait;
	public  static boolean returning = false;	
	public  static volatile boolean paused = false;	
	
	/* Event notifications *
	 **********************/

	/**
	 * Clears the keys and pauses the game when the canvas is hidden.
	 */
	public void hideNotify()
	{
		// Held flags are cleared so no arrow or direction stays active while the canvas is hidden.
		Screen.clearKeys();
		Screen.redraw = true;
		paused = true;
		super.hideNotify();
	}

	
	/**
	 * Forces a full redraw when the canvas is shown again.
	 */
	public void showNotify()
	{
		super.showNotify();
		Screen.redraw = true;
		Screen.clearKeys();
	}


	/**
	 * Exchanges the current screen by the passed screen.
	 * @param next The next screen to be set.
	 */
	public static final void show( Screen next )
	{
		// The old screen's onExit runs before the new screen's onEnter, and current changes last,
		// so onEnter receives the previous screen, or null on the first call.
		if ( current != null )
			current.onExit( next );

		Screen.redraw = true;
		Screen.clearKeys();		
		next.onEnter( current );
		current = next;
	}


	/**
	 * Translates a key into an action if required by the platform.
	 * @param key The key code to be verified.
	 * @return The game action that the given key represents or zero
	 * if the action does not correspond to a game action.
	 */
	private int mapKey( int key )
	{
		// getGameAction throws for an invalid key code, which is mapped to 0, meaning no action.
		if ( key == 21 )  return Screen.FIRE;	
		try { return getGameAction( key ); }
		catch ( Exception e ) { return 0; }
	}
	
	
	/* Input event detection *
	* * * * * * * * * * * * **/

	/**
	 * Receives a reported key code and relays to the current screen.
	 * @param keyCode The key that was pressed.
	 */
	public void keyPressed( int keyCode )
	{
		if ( paused )
		{
			if ( keyCode == 21 )
				paused = false;
			return;
		}

		/* Checks and selects the screen where the key code should be used */
		if ( current == null ) return;
		// Keys arriving while a pending action waits to run are dropped.
		if ( Screen.pendingAction != 0 )  return;			

		/* Resets any previous key actions */
		Screen.clearKeys();

		int action = mapKey( keyCode );					
		
		// Held flags stay set until the next press or release clears them; the arrow drawing reads
		// them.
		switch ( action )
		{
			case Canvas.DOWN:
				Screen.downHeld = true;
				break;
			
			case Canvas.RIGHT:
				Screen.rightHeld = true;
				break;
			
			case Canvas.UP:
				Screen.upHeld = true;
				break;

			case Canvas.LEFT:
				Screen.leftHeld = true;
				break;
		}

		/* Finally requests the screen to handle the key action */
		current.handleKey( keyCode, action );
	}	
	
	
	/**
	 * Clears the held keys when a key is released.
	 * @param keyCode The key that was released.
	 */
	public void keyReleased( int keyCode )
	{
		Screen.clearKeys();
	}

	
	/**
	 * Handles a repeated key as a new key press.
	 * @param keyCode The key that is repeated.
	 */
	public void keyRepeated( int keyCode )
	{		
		// A held key repeats as fresh presses, so menus keep stepping while it is held.
		keyPressed( keyCode );
	}


	/** Draws the progress bar */
	private void drawProgress( Graphics g )
	{
		g.setColor( 0x66AAFF );
		g.fillRect( progressX, 190, 31, 10 );
		// Five calls, in steps 6 down to 2, fill x 10 to 165 inside the frame drawn at x 8 with
		// width 159.
		progressX += 31;
	}

	
	/**
	 * Draws the appropriate screen depending on the current game state.
	 * @param g The graphics object where the lines are to be drawn.
	 */
	public void paint( Graphics g )
	{
		// Each paint runs one loading step and decrements loadStep from 8 to 0, so the progress
		// bar shows between steps. The order matters: later steps need the strings and screens
		// created by earlier ones.
		switch ( loadStep )
		{
			case DRAW_ENTRY:
				Screen.drawImageClipped( g, logoImage, 0, 0, 0, 0, Screen.screenWidth, Screen.screenHeight );
				// The logo is used only once, so it is dropped to free memory.
				logoImage = null;
				System.gc();
				--loadStep;
				// The loader thread starts only after the splash is drawn once; its repaint loop
				// then drives every later paint.
				loader.start();
				return;
				
			case DRAW_SCREEN:
				/* Skips one frame after returning from a form */
				if ( returning )
				{
					// The first paint after a form only clears the pause and skips rendering,
					// leaving redraw set for the next frame.
					paused = false;
					returning = false;
					break;
				}
				else if ( paused )
				{
					Screen.drawPaused( g );
					return;
				}
				else if ( Screen.pendingAction != 0 )
				{
					// A pending action takes two paints: the wait image first, then runPending, so
					// the message is visible while the work blocks.
					if ( showWait )
					{
						g.drawImage( waitImage, ( Screen.screenWidth - waitImage.getWidth() ) >> 1, ( Screen.screenHeight - waitImage.getHeight() ) >> 1, 0 );
						showWait = false;
						return;
					}
					
					Screen.pendingScreen.runPending();
					// Cleared only after runPending, so keyPressed drops keys until the action has
					// finished.
					Screen.pendingAction = 0;
					return;
				}
				
				current.render( g );
				// redraw is cleared after render, so a screen sees it set for exactly one frame
				// after each change.
				Screen.redraw = false;
				// A player queued by the screen starts once the screen is drawn.
				if ( MidiPlayer.pendingPlayer != null )
					MidiPlayer.pendingPlayer.playNow();
				return;
				
			case LOAD_MENU:
				// Strings are loaded first, because MenuScreen and every later screen read them in
				// their constructors.
				try { Screen.loadStrings( this, "/sea.str" ); }
				catch ( Exception e ) {  }
				--loadStep;
				Screen.loadOptions();
				
				menu = new MenuScreen( midlet );			
				Screen.drawImageClipped( g, MenuScreen.menuImage, 0, 0, 0, 0, Screen.screenWidth, Screen.screenHeight );
				
				System.gc();
				g.setColor( 0xFFFFFF );
				g.drawRect( 8, 188, 159, 14 );
				return;
				
			case CREATE_SELECTION:
				selection = new SelectionScreen();
				--loadStep;				
				drawProgress( g );
				return;

			case CREATE_GAME:
				seaGame = new SeaGame();
				drawProgress( g );
				--loadStep;	
				return;
				
			case INIT_LEVEL:
				SeaGame.initLevel();
				drawProgress( g );
				System.gc();				
				--loadStep;	
				return;

			case LOAD_ASSETS:
				SeaGame.loadAssets();
				drawProgress( g );
				System.gc();			
				--loadStep;
				return;

			case CREATE_HIGH_SCORES:
				highScores = new HighScoreScreen();
				drawProgress( g );	
				System.gc();			
				--loadStep;
				return;

			case SHOW_MENU:
				System.gc();
				show( menu );
				--loadStep;	
				return;

			default: return;
		}
	}
	
	
	/* Main Game loop *
	 *****************/
	
	/* Loading each step in a separate turn */
	private static final int DRAW_ENTRY = 8;
	private static final int DRAW_SCREEN = 0;
	private static final int LOAD_MENU = 7;
	private static final int CREATE_GAME = 5;
	private static final int CREATE_HIGH_SCORES = 2;
	private static final int SHOW_MENU = 1;
	private static final int LOAD_ASSETS = 3;
	private static final int INIT_LEVEL = 4;
	private static final int CREATE_SELECTION = 6;
	
	
	/** Repaints continuously while the game is not paused */
	public void run()
	{
		// Holds the logo for 1.5 seconds before the menu image replaces it. The wait is kept out of
		// paint, since the emulator shows no frame while paint runs.
		try { Thread.sleep( 1500 ); }
		catch ( Exception e ) {  }

		// No repaint is requested while paused, so the last frame stays until a key resumes play.
		while ( true )
			if ( !paused )
				synchronized( this ) { repaint(); }
	}
}
