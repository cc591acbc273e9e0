import com.lannonia.droidbridge.app.MIDLetManager;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Only slot 0 of the player, volume and current-track arrays is used. A current value of -1 means
 * no track.
 */
public final class SoundPlayer
{
	private final static String[] mimeTypes = {"audio/midi", "audio/x-wav"};
	
	private boolean enabled = true;
	private int[] volumes = new int[1];
	private Player[] players = new Player[1];
	private int[] current = new int[1];
	
	// The number of players. Should be set to 1.
	private int playerCount = 1;
	
	// The sound data for the player. 
	private byte[] soundData;
	
	private String[] soundNames;
	
	// The mime type indices.
	private byte[] mimeIndexes;
	
	// Set if the sound is loaded.
	private boolean loaded;
	
	public SoundPlayer(int count)
	{
		// Full volume and no current track for the single player.
		for (int i = playerCount; i-- != 0;)
		{
			this.volumes[0] = 100;
			this.current[0] = -1;
		}
	}
	
	/**
	 * The passed player is replaced before use. It is closed only if creation throws, and null is
	 * returned on failure.
	 */
	private Player createPlayer(Player player, String soundName, int mimeIndex)
	{
		try
		{
			player = Manager.createPlayer(MIDLetManager.getResourceAsStream(this.getClass(), soundName), mimeTypes[mimeIndex]);
			player.realize();
			return player;
		}
		catch (Throwable ex)
		{
			// Release the sound.
			if(player != null)
				player.close();
			return null;
		}
	}
	
	/**
	 * Stop errors are ignored so the player is always closed. Resetting current forces the next
	 * play to create a new player.
	 */
	private void stopPlayer(int playerIndex)
	{
		if (this.players[playerIndex] != null)
		{
			try
			{
				final int state = this.players[playerIndex].getState();
				if (state == Player.STARTED || state == Player.PREFETCHED)
					this.players[playerIndex].stop();
			}
			catch (Throwable t)
			{
			}

			this.players[playerIndex].close();
			this.players[playerIndex] = null;
			this.current[playerIndex] = -1;
		}
	}

	/**
	 * Stops all players.
	 */
	public final void stopAll()
	{
		for (int i = 0; i < playerCount; i++)
		{
			this.stopPlayer(i);
		}
	}
	 
	/**
	 * Sets the playing volume of the players to a fixed level. 
	 * @param volume Not used. 
	 */
	public final void setVolume(int volume)
	{
        // Adjust the volume level of all the started players
        for (int i = 0; i < playerCount; i++)
        {
            // The volume is always 50. Players that are not started get it at their next play.
            volumes[i] = 50;

			Player p = this.players[i];
			if (p != null)
			{
            	if (p.getState() == Player.STARTED)
            	{
            		VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
            		if (vc != null)
            			vc.setLevel(this.volumes[i]);
            	}
			}
        }
	}

	/**
	 * Play the designated sound data. 
	 * @param index The sound index to play. 
	 * @param count The number of repeats. 
	 * @return Set true if done. 
	 */
	public final boolean play(int index, int count)
	{
		// true means there was nothing to do or playback started. false means the player could not
		// be created or started.
		if(!GameCanvas.soundOn) return true;
		if (!this.enabled || !this.loaded)
		{
			return true;
		}

		// Check if the volume is set to 0!
		if (this.volumes[0] == 0)
		{
			return true;
		}

		// Playing to another track?
		if (this.current[0] != index)
		{
			this.stopPlayer(0);
			this.players[0] = this.createPlayer(this.players[0], this.soundNames[index], this.mimeIndexes[index]);
		}
		else
		{
			try
			{
				this.players[0].stop();
				this.players[0].setMediaTime(-1L);
			}
			catch (Throwable t)
			{
			}
		}

		if (this.players[0] == null)
		{
			return false;
		}

		// Set the number of loop ups.
		this.players[0].setLoopCount(count);

		try
		{
			this.players[0].prefetch();

			VolumeControl vc = (VolumeControl) this.players[0].getControl("VolumeControl");
			if (vc != null)
				vc.setLevel(this.volumes[0]);

			this.players[0].start();
		}
		catch (Throwable t)
		{
			// Clearing current makes the next play rebuild the player.
			this.current[0] = -1;
			return false;
		}
		
		this.current[0] = index;
		return true;
	}

	/**
	 * Load a player with the sound data. 
	 * @param _songNames Resource names of the sounds. 
	 * @param _mimeIndexes Indices to the type names. 
	 * @param soundData Per-sound data; only its length is used. 
	 * @return Set true if done. 
	 */
	public final boolean load(String[] _songNames, byte[] _mimeIndexes, byte[] soundData)
	{
		// Disapose the old sound.
		if (this.loaded)
		{
			// Stop the player if it plays one of the old sounds.
			for (int i = 0; i < this.soundData.length; i++)
			{
				// The old track count is soundData.length. The player is stopped only if it holds
				// one of those tracks.
				if (this.current[0] == i)
				{
					this.current[0] = -1;
					stopPlayer(0);
				}
			}
			this.soundData = null;
			this.loaded = false;
		}
		
		this.soundData = soundData;
		this.soundNames = _songNames;
		this.mimeIndexes = _mimeIndexes;
		this.loaded = true;
		return true;
	}
}
