/*
 * Runs the game as a MIDlet: the constructor builds the canvas and makes it the current screen,
 * and the class owns the one music Player. sound_play maps a sound id to a MIDI resource, builds a
 * Player and starts it. sound_stop tears that Player down. The playing flag and currentSound are
 * shared by both: a request for a new id first stops the old track, and a request is ignored while
 * a track is already playing. destroyApp saves scores and stops the music before it calls
 * notifyDestroyed.
 */
package calvirio;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class GummyJellySplash extends MIDlet
{
	private GameCanvas				canvas;
	private Player						player;
	boolean								soundEnabled = true;
	/**
	 * Set only after start() succeeds and cleared only by sound_stop; while it is true, sound_play
	 * returns before building a Player.
	 */
	private boolean						playing = false;
	/**
	 * Last id asked for; ids 2 and 3 both use menu.mid, yet a switch from 2 to 3 still stops and
	 * rebuilds the Player.
	 */
	private int							currentSound;
	private Display 					display;
	
	public GummyJellySplash(){
		display = Display.getDisplay(this);
		canvas = new GameCanvas(this);
		display.setCurrent(canvas);
	}

	
	public Display getDisplay() {
		return this.display;
	}

	public void startApp() { }
	
	public void pauseApp(){
			canvas.paused = true;
	}
	
	public void destroyApp(boolean unconditional)
	{
		// Scores must be saved before the reference is dropped, and both must happen before
		// notifyDestroyed ends the MIDlet.
		canvas.scores.save();
		canvas.scores = null;
		sound_stop();
		notifyDestroyed();
	}
	
	public void sound_play(int sound)
	{
		try
		{
			// switching to another sound stops the current one
			if (currentSound != sound)
			{
				sound_stop();
				currentSound = sound;
			}
			// The id is recorded even when sound is off, so turning sound on later and calling
			// with the same id does not stop anything first.
			if (!soundEnabled || playing) return;		
			switch (sound)
			{
				// menu screens
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 8:
				{
					try{
						// create a Player that plays the sound
						player = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/menu.mid")), "audio/midi");
						// A loop count of -1 repeats the track without end; the loss and
						// level-complete tracks set none and play once.
						player.setLoopCount(-1);
					}
					catch (IOException e) { }
					catch (MediaException e) { }
					break;
			      
				}
				// game play
				case 7:
				{
					try{
						// create a Player that plays the sound
						player = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/gamePlay.mid")), "audio/midi");
						player.setLoopCount(-1);
					}
					catch (IOException e) { }
					catch (MediaException e) { }
					break;			      
				}
				// level lost
				case 9:
				{
					try{
						// create a Player that plays the sound
						player = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/loss.mid")), "audio/midi");
					}
					catch (IOException e) { }
					catch (MediaException e) { }
					break;
					}
				// level completed
				case 10:
				{
					try{
						// create a Player that plays the sound
						player = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/levelcomplete.mid")), "audio/midi");
					}
					catch (IOException e) { }
					catch (MediaException e) { }
					break;
				}	
			}
				
			try{
				if (player != null){
					// Blocks the calling thread for 750 ms before playback starts.
					Thread.sleep(750);
					player.start();
					playing = true;
				}
			}
			catch(InterruptedException ie){}
			// A player that would not start is released, so the next call creates a fresh one.
			catch (MediaException e) { player.close(); player = null; return; }					
		}
		catch (Exception e)	{	}
	}
	

	public void sound_stop()
	{
		// Does nothing unless a started track exists and sound is on, so the menu disables sound
		// only after calling this.
		if (player != null && soundEnabled && playing)
		{
			playing = false;
			try
			{
				player.stop();
				player.deallocate();
				player.close();
				player = null;
			}
			catch (MediaException e)
			{
				// If stopping fails, the Player is still closed and dropped, and an alert is shown
				// that returns to the canvas when dismissed.
				Alert a = new Alert("sorry for intrruption", " in stopSound", null, null);
				a.setTimeout(Alert.FOREVER);
				player.close();
				player = null;
				display.setCurrent(a, canvas);
				System.out.println("error" + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
}
