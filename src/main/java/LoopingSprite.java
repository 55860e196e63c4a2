import javax.microedition.lcdui.Image;

final class LoopingSprite extends SpriteSheet {
	boolean playing;
	/**
	 * How many tile kinds the sheet's columns hold.
	 */
	private int kinds;

	public LoopingSprite() {
		rows = 1;
		columns = 1;
		row = 0;
		column = 0;
		frameHeight = 1;
		frameWidth = 1;
		playing = false;
	}
	
	/**
	 * Uses a sheet of 9 columns and 4 rows. The sprite is hidden while the grid is set and made
	 * visible afterwards.
	 */
	public LoopingSprite(GameCanvas game, Image image) {
		this.game = game;
		
		setPosition(0, 0);
		setImage(image);
		setElapsed(0);
		setInterval(60);
		setVisible(false);
		setRows(4);
		setColumns(9);
		setRow(0);
		setColumn(0);
		setVisible(true);
		
		playing = false;
	}

	public final void setKindCount(int kinds) {
		this.kinds = kinds;
	}
	
	public final int getKindCount() {
		return kinds;
	}
	
	public final int getStepX() {
		return getFrameWidth();
	}
	
	public final int getStepY() {
		return getFrameHeight();
	}
	
	/**
	 * The column, so a tile showing number n has span n - 1.
	 */
	public final int getSpan() {
		return getColumn();
	}
	
	/**
	 * Not taken: play() has not run since the last reset.
	 */
	public final boolean isUntaken() {
		return !playing;
	}
	
	/**
	 * Still shown, unlike the player's hidden start tile and a taken tile whose animation ended.
	 */
	public final boolean isSolid() {
		return isVisible();
	}

	public final void reset() {
		this.elapsed = 0;
		row = 0;
		
		playing = false;
		setVisible(true);
	}
	
	/**
	 * Starts advancing one row per interval.
	 */
	final void play() {
		playing = true;
		active = false;
	}
	
	public final void update(long gameTime) {
		super.update(gameTime);
		
		if (playing) {
			this.elapsed += gameTime;
			if (this.elapsed > interval) {
				int newRow;
				
				newRow = row + 1;
				// After the last row the sprite hides instead of wrapping, so the animation plays
				// once until reset.
				if (newRow >= rows) {
					visible = false;
				}
				else {
					row = newRow;
				}
	
				this.elapsed = 0;
			}
		}
	}
}
