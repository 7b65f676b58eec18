import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Runs the MIDlet once, headless and in this process, as the emulator starts it, and drives it
 * with keys as a player does.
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

	/** Presses and releases a key code on the display's event thread, then lets a few frames pass */
	public static void press( int code ) throws Exception
	{
		final Object done = new Object();
		synchronized ( done )
		{
			Midlet.display.callSerially( () ->
			{
				Midlet.canvas.keyPressed( code );
				Midlet.canvas.keyReleased( code );
				synchronized ( done ) { done.notify(); }
			} );
			done.wait( 5000 );
		}
		frames();
	}

	/** Presses the key of a game action */
	public static void action( int action ) throws Exception
	{
		press( Midlet.canvas.getKeyCode( action ) );
	}

	/** Waits until the canvas has painted a few more frames, so that pending actions have run */
	public static void frames() throws Exception
	{
		Thread.sleep( 100 );
	}
}
