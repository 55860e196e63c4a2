/*
 * Animates an image cut into three stacked frames by stepping to the next row each time the
 * accumulated game time passes the interval and wrapping back to the first. The image must be set
 * before the rows, since setRows divides the image height.
 */
import javax.microedition.lcdui.Image;

final class CyclingSprite extends SpriteSheet {
	public CyclingSprite() {
		rows = 1;
		columns = 3;
		row = 0;
		column =0;
		frameHeight = 1;
		frameWidth = 1;
	}
	
	public CyclingSprite(GameCanvas game, Image image) {
		this.game = game;
		
		setPosition(0, 0);
		setImage(image);
		setElapsed(0);
		setInterval(20);
		setVisible(false);
		setRows(3);
		setColumns(1);
		setRow(0);
		setColumn(0);
		setVisible(true);
	}
	
	public final void reset() {
		setRows(3);
		setColumns(1);
		setRow(0);
		setColumn(0);
		
		this.elapsed = 0;
		setColumn(0);
		// Centres the frame horizontally in the game's clip rectangle and puts its bottom 10
		// pixels above the clip's bottom edge, e.g. left 0, width 240 and frame width 40 give x =
		// 100.
		setPosition(game.clipRect.left + ((game.clipRect.getWidth() - this.getFrameWidth()) / 2), game.clipRect.top + ((game.clipRect.getHeight() - this.getFrameHeight() - 10)));
		setVisible(true);
		setInterval(20);
	}
	
	public final void update(long gameTime) {
		super.update(gameTime);
		
		this.elapsed += gameTime;
		if (this.elapsed > interval) {
			this.elapsed = 0;
			row++;
			// Wraps the row, e.g. with 3 rows, row 2 advances to 3 and becomes 0.
			row %= rows;
		}
	}
}
