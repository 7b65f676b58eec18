import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
* Class with methods to handle MIDI music.
*/

public final class MidiPlayer
{
	/** Global sound switch */
	private static boolean enabled = true;
	
	/** Returns true if the sound is enabled */
	public static boolean isEnabled()
	{
		return enabled;
	}
	
	/** Enables or disables the sound */
	public static void setEnabled( boolean b )
	{
		// Players are released before the flag changes, so turning sound off also stops music
		// already playing.
		releaseAll();
		enabled = b;
	}
	
	/** Song player */
	private Player player = null;
	
	/** Construction for an inactive MIDI file */
	public MidiPlayer() { }
	
	/** Creates a player that is queued when played */
	public MidiPlayer( String filePath ) { this( filePath, false ); }
	
	/** 
	* Loads a MIDI file into the player.
	* @param path Path to the file.
	* @param immediate {@code true} to start at once, {@code false} to queue the player.
	*/
	public MidiPlayer( String path, boolean immediate )
	{
		InputStream mid = getClass().getResourceAsStream( path );
		
		/* Creates and realizes the player */
		try
		{ 
			player = Manager.createPlayer( mid, "audio/midi" );
			player.realize(); 
			// Reached only if creation and realization succeed; otherwise this object stays out of
			// players, and releaseAll and playNow never touch it.
			players.addElement( this );
		}
		catch ( Exception e ) {  } 
		
		this.immediate = immediate;
	}

	/** Flags that the file starts at once instead of being queued */
	private boolean immediate;
	
	/** Player queued to be started later */
	public static MidiPlayer pendingPlayer = null;
	
	/** List of currently created players */
	private static Vector players = new Vector();

	/** Releases any associated resources in the device */
	public static final void releaseAll()
	{
		// Drops any queued player so a released song is not started later.
		pendingPlayer = null;
		
		for ( int i = 0 ; i < players.size() ; i++ )
		{
			MidiPlayer p = (MidiPlayer) players.elementAt( i );
			
			try { p.player.deallocate();  }
			catch ( Exception e ) { }
		}
	}
	
	
	/** Starts playing at once if flagged, otherwise queues the player */
	public final void play()
	{
		if ( !enabled )  return;
		if ( player == null )  return;
		// Only one player can be queued; a later play replaces the earlier one.
		if ( immediate )
			playNow();
		else
			pendingPlayer = this;
	}	
	
	
	/** Releases the other players and plays this file from its beginning */
	public final void playNow()
	{
		// Every other player is deallocated first, so only this one keeps its resources while
		// playing.
		pendingPlayer = null;

		/* Releases the other players */
		for ( int i = 0 ; i < players.size() ; i++ )
		{
			MidiPlayer p = (MidiPlayer) players.elementAt( i );
			if ( p != this )
			{
				try { p.player.deallocate();  }
				catch ( Exception e ) { }
			}
		}
		
		/* Gives a decent pause */
		try { Thread.yield();  }
		catch ( Exception e )  { }
		
		/* Sets the position back to zero */
		try { player.setMediaTime( 0 );  }
		catch ( Exception e ) {  }

			
		/* Actually starts the file playing */
		try { player.start();  }
		catch ( Exception e ) {  } 
	}
}
