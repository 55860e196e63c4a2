import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

// First class to start game
public class TCMIDlet extends MIDlet {
	private GameCanvas game = null;
	
	private boolean started = false;
   
	public boolean exitRequested = false;
   
   public TCMIDlet() {
      started = false;
      
      exitRequested = false;
      
      // Create the GameCanvas with Display object
      game = new GameCanvas(this, Display.getDisplay(this));
   }

   // Shows and starts the GameCanvas the first time only
   protected void startApp() throws MIDletStateChangeException {
      // startApp runs again when the MIDlet resumes after a pause, so this flag keeps the canvas
      // from being shown and started twice.
      if (started) {
         return;
      }

      started = true;
      exitRequested = false;

      // Start the GameCanvas
      Display.getDisplay(this).setCurrent(game);
      game.start();
   }

   public void pauseApp() {
   }
   
   // calls stop() on game canvas in destroy
   public void destroyApp(boolean unconditional) {
      if (game != null) {
    	  game.stop();
      }
   }
   
   // Exit the Game
   final void exit() {
   	// notifyDestroyed does not call destroyApp itself, so the canvas is stopped here first.
   	destroyApp(true);
   	notifyDestroyed();
   }
   
   // Load image
   protected static Image loadImage(String name) {
      // The name is given without leading slash or extension, e.g. "tile" loads "/tile.png".
      // Returns null if loading fails, so callers must handle null.
      Image img = null;

      try {
         img = Image.createImage("/" + name + ".png");
      }
      catch (IOException ex) {
         System.out.println("Image " + name + " could not be loaded.");
      }
      
      return img;
   }
}
