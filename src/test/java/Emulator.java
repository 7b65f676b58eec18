import java.lang.reflect.Field;

import javax.microedition.lcdui.CommandListener;

import org.microemu.app.Headless;

/**
 * Runs the MIDlet once for all tests, headless and in this process, as the emulator starts it,
 * and drives it on the display's event thread as a player's keys do.
 */
public final class Emulator
{
	private static boolean started;

	/** Starts the MIDlet with the handset profile and waits until it shows the menu */
	public static synchronized void start() throws Exception
	{
		if ( started )  return;
		started = true;

		System.setProperty( "java.awt.headless", "true" );
		Thread host = new Thread( () -> Headless.main( new String[] { "--appclassloader", "system",
			"--rms", "memory", "--device", System.getProperty( "device" ), "Midlet" } ) );
		host.setDaemon( true );
		host.start();

		for ( int i = 0 ; i < 300 && ( GameCanvas.menu == null || screen() != GameCanvas.menu ) ; i++ )
			Thread.sleep( 50 );
	}

	/** Returns the screen that the canvas shows */
	public static Screen screen() throws Exception
	{
		Field current = GameCanvas.class.getDeclaredField( "current" );
		current.setAccessible( true );
		return (Screen) current.get( null );
	}

	/** Runs code on the display's event thread, between two paints, and waits for it */
	public static void serially( Runnable code ) throws Exception
	{
		final Throwable[] failure = { new AssertionError( "the event thread did not run the code" ) };
		final Object done = new Object();
		synchronized ( done )
		{
			Midlet.display.callSerially( () ->
			{
				try { code.run(); failure[0] = null; }
				catch ( Throwable t ) { failure[0] = t; }
				synchronized ( done ) { done.notify(); }
			} );
			done.wait( 5000 );
		}
		if ( failure[0] instanceof Error )  throw (Error) failure[0];
		if ( failure[0] != null )  throw (Exception) failure[0];
	}

	/** Answers a form or a text box through its command listener, as its soft key does */
	public static void command( CommandListener listener ) throws Exception
	{
		serially( () -> listener.commandAction( null, Midlet.display.getCurrent() ) );
		frames();
	}

	/** Presses and releases a key code, then waits until the action it asked for has run */
	public static void press( int code ) throws Exception
	{
		serially( () ->
		{
			Midlet.canvas.keyPressed( code );
			Midlet.canvas.keyReleased( code );
		} );
		frames();
	}

	/** Presses the key of a game action */
	public static void action( int action ) throws Exception
	{
		press( Midlet.canvas.getKeyCode( action ) );
	}

	/** Waits until a pending action, the frame after a form and a changed screen have been painted */
	public static void frames() throws Exception
	{
		for ( int i = 0 ; i < 100 && ( Screen.pendingAction != 0 || GameCanvas.returning
			|| Screen.redraw && !GameCanvas.paused && Midlet.display.getCurrent() == Midlet.canvas ) ; i++ )
			Thread.sleep( 20 );
		// Lets the events queued meanwhile, such as hideNotify, run.
		serially( () -> { } );
	}

	/** Shows the menu, with the canvas, as a fresh test expects it */
	public static void menu() throws Exception
	{
		start();
		if ( Midlet.display.getCurrent() != Midlet.canvas )
			serially( () -> Screen.returnToGame() );
		frames();
		serially( () -> GameCanvas.show( GameCanvas.menu ) );
	}
}
