/*
 * Holds the state shared by every sprite: owning game, position, visibility, an active flag, an
 * image and an elapsed time with the interval it is compared against. update returns early for
 * hidden sprites and does nothing else here; subclasses call it first and then advance their own
 * timers.
 */
import javax.microedition.lcdui.Image;

public class Sprite {
	/**
	 * Left null by this constructor; subclass constructors assign it, and SpriteSheet.draw reads
	 * the game's size through it.
	 */
	protected GameCanvas game;
	
    protected int x;
    protected int y;
    
    protected boolean visible;
    protected long elapsed;
    protected long interval;
    
    protected Image image;
    
    protected boolean active;
    
   public Sprite() {
	  game = null;
      
	  x = 0;
      y = 0;
      image = null;
      visible = true;
      elapsed = 0;
      // Default interval in the same units as the gameTime passed to update; subclasses replace
      // it.
      interval = 15;
      
      setActive(true);
   }
  
   public final void setActive(boolean active) {
	  this.active = active;
   }
   
   public final boolean isActive() {
	   return active;
   }
   
   public final void setElapsed(long elapsed) {
	   this.elapsed = elapsed;
   }
   public final void setInterval(long interval) {
	   this.interval = interval;
   }

   public final void setVisible(boolean visible) {
      this.visible = visible;
   }

   public final boolean isVisible() {
      return visible;
   }
  
   public final void setX(int x) {
      this.x = x;
   }
   
   public final void setY(int y) {
      this.y = y;
   }
  
   public final void setPosition(int x, int y) {
      setX(x);
      setY(y);
   }
  
   public void update(long gameTime) {
      if (!isVisible()) {
         return;
      }
   }
}
