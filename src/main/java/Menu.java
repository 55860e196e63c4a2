import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The main menu. Its items are the canvas's own menuItem array, so labels changed there show at
 * once. Item 0, Resume, is offered only while pending; the selected index is the item's index in
 * that array, which is the action handed to handleMenuAction.
 */
public final class Menu {
	public boolean pending;
	
	private String[] items;
	private int count;
	private Bounds bounds;
	private Font font;
	private int selected;

	public Menu(String[] items, int count, Bounds bounds, Font font) {
		this.items = items;
		this.count = count;
		this.bounds = bounds;
		this.font = font;
		
		pending = false;
		reset();
	}
	
	private int firstItem() {
		return pending ? 0 : 1;
	}
	
	/**
	 * Puts the cursor on the first offered item.
	 */
	public final void reset() {
		selected = firstItem();
	}
	
	/**
	 * Up and down move the cursor over the offered items, wrapping at the ends, and fire runs the
	 * selected action. Each key edge acted on is cleared, as the canvas's own handlers do.
	 */
	public final void update(GameCanvas game) {
		if (game.keyPressedStates[4]) {
			game.keyPressedStates[4] = false;
			selected--;
			if (selected < firstItem()) {
				selected = count - 1;
			}
		}
		
		if (game.keyPressedStates[5]) {
			game.keyPressedStates[5] = false;
			selected++;
			if (selected >= count) {
				selected = firstItem();
			}
		}
		
		if (game.keyPressedStates[10]) {
			game.keyPressedStates[10] = false;
			game.handleMenuAction(selected);
		}
	}
	
	/**
	 * Lists the offered items centred in the bounds, 3 pixels apart. Each is drawn dark, then one
	 * pixel down and right in grey, or in white when selected.
	 */
	public final void draw(Graphics g) {
		int i;
		int x;
		int y;
		
		g.setFont(font);
		y = bounds.top + (bounds.getHeight() - ((count - firstItem()) * (font.getHeight() + 3) - 3)) / 2;
		
		for (i = firstItem(); i < count; i++) {
			x = bounds.left + (bounds.getWidth() - font.stringWidth(items[i])) / 2;
			g.setColor(64, 64, 64);
			g.drawString(items[i], x, y, Graphics.LEFT | Graphics.TOP);
			if (i == selected) {
				g.setColor(255, 255, 255);
			}
			else {
				g.setColor(128, 128, 128);
			}
			g.drawString(items[i], x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
			
			y += font.getHeight() + 3;
		}
	}
}
