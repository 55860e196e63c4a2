import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
	private Player player = null;
	/**
	 * Initial name, so the first play of any other name always loads.
	 */
	private String lastSource = "xxx";
	private boolean started;
	
	public MusicPlayer() {
		player = null;
		lastSource = "xxx";
		started = false;
	}
	
   public final boolean play(String resourceName) {
		VolumeControl control;
		
		// Don't reload the MIDI resource if the requested name is the same as the
		// one currently in use.
		if ((player != null) && lastSource.equalsIgnoreCase(resourceName)) {
			return true;
		}
		// Recorded before loading, so a later call with the same name returns true without
		// reloading while the player is kept.
		lastSource = resourceName;

		try {
			// Stop and close the current player.
			stop();
			close();
			
			// Create the player by passing the MIDI resource stream.
			player = Manager.createPlayer(getClass().getResourceAsStream(resourceName), "audio/midi");
			if (player != null) {
				player.realize();
				control = (VolumeControl)player.getControl("VolumeControl");
				if (control != null) {
					// Volume 60 on the 0..100 scale. Prefetch happens only when a VolumeControl is
					// available.
					control.setLevel(60);
					player.prefetch();
				}
			}
			
			return true;
		} catch (Exception e) {
		}

		// Any failure leaves no player, so start does nothing until a later successful play.
		if (player != null) {
			// Close the player.
			player.close();
		}

		player = null;
		return false;
	}
	
   public final void close() {
      if(player != null) {
		  started = false;
	      player.close();
	      player = null;
      }
   }
    
   public final void stop() {
      try {
    	  if(player != null) {
    		  player.stop();
    		  started = false;
    	  }
      }
      catch(MediaException me) {
      }
   }
	
	public final void start(boolean looping) {
		// Ignored while already started. stop and close clear the flag.
		if (started) return;
		try { 
			if(player != null) {
				// A loop count of -1 repeats indefinitely.
				player.setLoopCount(looping ? -1 : 1);
				player.start();
		   
				started = true;
			}
		} 
		catch(MediaException me) {
		}
	}
}
