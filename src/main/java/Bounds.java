/**
 * Rectangle whose public edges are moved in place. right and bottom lie just past the last
 * pixel, so the width is right - left.
 */
public final class Bounds {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public Bounds(int x, int y, int width, int height) {
		left = x;
		top = y;
		right = x + width;
		bottom = y + height;
	}
	
	public final int getWidth() {
		return right - left;
	}
	
	public final int getHeight() {
		return bottom - top;
	}
}
