import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class introducing the menu main screen.
 */
public final class MenuScreen
	extends Screen
	implements CommandListener
{
	/* Static Fields *
	 ****************/
			
	/** Screen Menu */
	public static Image     menuImage;
	public static Image   arrowsImage;
	public static Image   panelImage;
	
	/** First selectable menu item */
	public int firstItem;

	/** Selected item and flash counters to indicate key press */
	public int  selected, leftFlash, rightFlash;
	public Midlet midlet;

	/* Static members *
	 *****************/

	/** Settings, help and about forms */
	private static Form   settingsForm;
	private static Form       helpForm;
	private static Form      aboutForm;
	
	/** Choice group to handle the difficulty and sound options */
	private static ChoiceGroup difficultyGroup;
	private static ChoiceGroup      soundGroup;
	private static Command           okCommand;
	private static Command         backCommand;
	
	/** Sound resource */
	private static MidiPlayer music;
		
	/* Loads the menu images and creates the forms */
	public MenuScreen( Midlet midlet )
	{
		// The one-argument constructor queues the player, so play only sets pendingPlayer and does
		// not start the music at once.
		music = new MidiPlayer( "/intro.mid" );
		this.midlet = midlet;

		/* Loads the images */
		try
		{
			menuImage   = Image.createImage( "/menu.png" );
			arrowsImage = Image.createImage( "/arrows.png" );
			panelImage  = Image.createImage( "/panel.png" );
		}
		catch ( IOException exception ) { }				
		System.gc();
		
		okCommand = new Command( strings[18], Command.OK, 1 );
		
		/* Creates the difficulty choice group */
		String[] options = { strings[21], strings[22], strings[23] };

		// Option order gives difficulty values 0 to 2, which saveOptions stores as a single byte.
		difficultyGroup = new ChoiceGroup( strings[27], Choice.EXCLUSIVE, options, null );
		soundGroup  = new ChoiceGroup(  "", Choice.MULTIPLE, new String[] { strings[24] }, null );

		/* Creates the form */
		settingsForm = new Form( strings[20] );
		settingsForm.append( difficultyGroup );
		settingsForm.append( soundGroup );
		settingsForm.addCommand( okCommand );
		settingsForm.setCommandListener( this );

		System.gc();
		
		/* Creates the help form */
		backCommand = new Command( strings[28], Command.OK, 1 );

		helpForm = new Form( strings[26] );
		helpForm.append( strings[3] + "\n" );
		helpForm.append( strings[4] + "\n" );
		helpForm.append( strings[5] + "\n" );
		helpForm.append( strings[0] + "\n" );
		helpForm.append( strings[1] + "\n" );
		helpForm.append( strings[2] );
		helpForm.addCommand( backCommand );
		helpForm.setCommandListener( this );

		System.gc();

		/* Creates the About Form */
		aboutForm = new Form( strings[29] );
		aboutForm.append( strings[43] );
		aboutForm.addCommand( backCommand );
		aboutForm.setCommandListener( this );

		System.gc();
	}

	
	/**
	 * Takes the action of the menu that the user selected.
	 */
	public void runPending()
	{
		/* Runs the requested action */
		switch( pendingAction )
		{
		// Action 2 resets the game and releases the music before the game screen is shown.
		case 2:
			System.gc();
			SeaGame.resetGame();
			System.gc();
			MidiPlayer.releaseAll();
			GameCanvas.show( GameCanvas.seaGame );
			System.gc();
			break;
			
		// Action 3 stops a running game before destroyApp, which saves the options and ends the
		// application.
		case 3:
			if ( SeaGame.playing )
				SeaGame.stopGame();
			
			try
			{
				midlet.destroyApp( false );
			}
			catch ( Exception exception )  { }
			break;

		// Action 1 is requested by the settings form and only saves the options.
		case 1:
			saveOptions();
			break;
		}		
	}

	
	/**
	 * Handles key events in the screen.
	 * @param key The key code received.
	 * @param action The game action received.
	 */
	public final void handleKey( int key, int action )
	{
		// Unlike the base handleKey, key 22 does nothing on the menu itself.
		if ( key == 22 )  return;	
		
		switch ( action )
		{
		/* Moves to the previous item */
		case UP:
		case LEFT:
			--selected;
			// Items run from firstItem to 6 and wrap at both ends; item 0 is reachable only when
			// firstItem is 0.
			if ( selected < firstItem ) selected = 6;
			redraw = true;
			leftFlash = 4;
			break;

			
		/* Moves to the next item */
		case DOWN:	
		case RIGHT:
			++selected;
			if ( selected > 6 ) selected = firstItem;
			redraw = true;
			rightFlash = 4;
			break;

			
		/* Confirms the selection */
		case FIRE:
			System.gc();

			switch ( selected )
			{
			/* Goes to the game screen */
			case 0:
				// With no running game a new one is started through the wait screen; otherwise the
				// running game resumes at once.
				if ( !SeaGame.playing )
					requestAction( 2 );
				else
				{
					MidiPlayer.releaseAll();
					GameCanvas.show( GameCanvas.seaGame );
				}
				break;
				
			case 1:
				GameCanvas.show( GameCanvas.selection );
				break;
				
			case 2:
				GameCanvas.show( GameCanvas.highScores );
				break;
				
			case 3:
				// The form is filled from the current settings each time it opens, so cancelled
				// edits do not persist.
				difficultyGroup.setSelectedIndex( difficulty, true );
				soundGroup.setSelectedIndex( 0, MidiPlayer.isEnabled() );
				Midlet.display.setCurrent( settingsForm );
				break;
				
			case 4:
				Midlet.display.setCurrent( aboutForm );
				break;

			case 5:
				Midlet.display.setCurrent( helpForm );
				break;
				
			case 6:
				requestAction( 3 );
				break;
			}
			break;
		}
	}

	
	/**
	 * Called after the screen has been shown.
	 * @param from The previous screen.
	 */
	public final void onEnter( Screen from )
	{
		// Item 0 is offered only while a game is running or a "sea_save" store exists.
		if ( SeaGame.playing || recordExists( "sea_save" ) )
		{
			firstItem = 0;
			// Coming back from the game puts the selection on item 0.
			if ( from == GameCanvas.seaGame )
				selected = 0;
		}
		
		else
		{
			firstItem = 1;

			// When item 0 is hidden, the selection is moved off it.
			if ( selected == 0 )
				selected = 1;
		}		

		leftFlash = rightFlash = 0;
		// The intro music is queued again on every visit to the menu.
		music.play();
	}


	/**
	 * Renders the screen content.
	 * @param g Graphics context.
	 */
	public final void render( Graphics g )
	{
		/* Renders the menu screen */
		if ( redraw ) g.drawImage( menuImage, 0, 0, 0 );
			
		/* Renders the panel with the selected item */
		g.drawImage( panelImage, 88, 176, Graphics.TOP | Graphics.HCENTER );
		
		g.setFont( titleFont );
		g.setColor( 0x000000 );
		// Labels for items 0 to 6 are strings 6 to 12, drawn twice: a black copy 1 pixel down and
		// right acts as the shadow.
		drawTextAnchored( g, strings[6 + this.selected], 89, 179, Graphics.TOP | Graphics.HCENTER );
		
		g.setColor( 0xFFFFFF );
		drawTextAnchored( g, strings[6 + this.selected], 88, 178, Graphics.TOP | Graphics.HCENTER );
		
		if ( leftHeld || leftFlash > 0 )
			drawImageClipped( g, arrowsImage, 12, 179, 0, 0, 15, 16 );

		if ( rightHeld || rightFlash > 0 )
			drawImageClipped( g, arrowsImage, 149, 179, 15, 0, 15, 16 );

		// Counters drop after drawing, so a value of 4 lights the arrow for four frames.
		if ( leftFlash  > 0 ) --leftFlash;
		if ( rightFlash > 0 ) --rightFlash;
	}


	/* Handles user options */
	public void commandAction( Command c, Displayable d )
	{
		if ( d == settingsForm )
		{				
			/* Applies the sound and difficulty options */
			MidiPlayer.setEnabled( soundGroup.isSelected( 0 ) );
			difficulty = difficultyGroup.getSelectedIndex();

			// Saving is deferred to the wait screen and runs on the paints after returnToGame.
			requestAction( 1 );
		}
		
		/* Returns to the game canvas */
		returnToGame();
	}
}
