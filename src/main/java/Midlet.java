import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/** 
 * Class implementing the applications MIDlet
 */
public final class Midlet extends MIDlet
{
	/** Display instance */	
	public static Display display;
	
	/** Reference to the game canvas */
	public static GameCanvas canvas;	

	/**
	 * Initializes the canvas and application
	 */
	public Midlet() {
		canvas = new GameCanvas( this );

		display = Display.getDisplay( this );
	}
	
	
	/**
	 * Saves the options and notifies that the application is about to quit. 
	 * @param uncond Whether the destruction is unconditional.
	 * @throws MIDletStateChangeException
	 */
	public void destroyApp( boolean uncond ) 
		throws MIDletStateChangeException 
	{
		// Options are written before notifyDestroyed, because once that call returns the
		// application may be shut down without further callbacks.
		Screen.saveOptions();
		notifyDestroyed();
	}

	
	/**
	 * Notifies that the application starts or resumes.
	 * @throws MIDletStateChangeException
	 */
	public void startApp()
		throws MIDletStateChangeException
	{
		display.setCurrent( canvas );	
		Screen.redraw = true;
	}

	
	/**
	 * Notifies that the application pauses after an interruption.
	 */
	public void pauseApp()
	{
		// While paused, paint draws only the pause screen and keyPressed ignores every key except
		// code 21, which resumes.
		GameCanvas.paused = true;	
		Screen.redraw = true;
		Screen.clearKeys();

		notifyPaused();	
	}
}
