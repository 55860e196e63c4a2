/*
 * Draws one frame of an image divided into an equal grid of rows and columns, with the current row
 * and column choosing the frame. setImage must come first, since setRows and setColumns divide the
 * image size to get the frame size and restart the row or column at 0. draw clips to the frame
 * rectangle, shifts the whole image so the chosen frame lands at the sprite position, and then
 * restores the clip to the full game area.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SpriteSheet extends Sprite {
   protected int rows;
   protected int columns;
   protected int row;
   protected int column;
   protected int frameHeight;
   protected int frameWidth;
   protected int speed;

   public SpriteSheet() {
      rows = 1;
      columns = 1;
      row = 0;
      column = 0;
      frameHeight = 1;
      frameWidth = 1;
      speed = 0;

      setActive(true);
   }

   public final void setImage(Image img) {
      this.image = img;
      // Until rows or columns are set, the whole image is one frame.
      frameHeight = this.image.getHeight();
      frameWidth = this.image.getWidth();
   }
   
   public final int getColumns() {
      return this.columns;
   }
   public final int getColumn() {
      return this.column;
   }
   public final int getFrameHeight() {
      return frameHeight;
   }
   public final int getFrameWidth() {
      return frameWidth;
   }

   public final boolean setRows(int rows) {
      int frameHeight;
      
      if (rows < 1) {
         return false;
      }
      
      // Integer division drops any remainder, e.g. a 60-pixel image in 3 rows gives 20-pixel
      // frames; a 2-pixel image in 3 rows gives 0, so the call returns false and changes nothing.
      frameHeight = image.getHeight() / rows;
      if (frameHeight < 1) {
         return false;
      }
      
      this.rows = rows;
      row = 0;
      this.frameHeight = frameHeight;
      
      return true;
   }
   
   public final boolean setColumns(int columns) {
      int frameWidth;

      if (columns < 1) {
         return false;
      }
      
      frameWidth = image.getWidth() / columns;
      if (frameWidth < 1) {
         return false;
      }

      this.columns = columns;
      column = 0;
      this.frameWidth = frameWidth;
      
      return true;
   }
   
   public final boolean setRow(int row) {
      if ((row >= rows) || (row < 0)) {
         return false;
      }

      // False here means no change was needed, so a false result does not always mean the row was
      // out of range; setColumn behaves the same.
      if (row == this.row) {
         return false;
      }
      
      this.row = row;
      return true;
   }
   
   /**
    * Picks the row, e.g. the step of the take animation on the tiles' sheet.
    */
   public final void setIndex(int index) {
      setRow(index);
   }
   
   public final boolean setColumn(int column) {
      if ((column >= columns) || (column < 0)) {
         return false;
      }

      if (column == this.column) {
         return false;
      }
      
      this.column = column;
      return true;
   }
   
   /**
    * Picks the column, e.g. the tile's number on the tiles' sheet.
    */
   public final void setFrame(int frame) {
      setColumn(frame);
   }
   
   /**
    * Only kept: the timing stays the interval that the constructors set.
    */
   public final void setSpeed(int speed) {
      this.speed = speed;
   }

   public void update(long gameTime) {
      super.update(gameTime);
   }
   
   public final void draw(Graphics g) {
      if (isVisible() == false) {
         return;
      }
      
      // Clips to exactly one frame so that neighbouring frames of the sheet stay hidden.
      g.setClip(x, y, getFrameWidth(), getFrameHeight());
      // Shifts the image left and up by whole frames, e.g. frame width 10 and column 3 draw the
      // image at x - 30, so the fourth column shows at x.
      g.drawImage(image, x - (getFrameWidth() * column), y - (getFrameHeight() * row), Graphics.LEFT | Graphics.TOP);
      // Resets the clip to the game's full size so that later drawing is not limited to this
      // frame.
      g.setClip(0, 0, game.getWidth(), game.getHeight());
   }
}
