/**
 * A mutable pair of integer coordinates; the no-argument constructor gives the origin.
 */
public final class Point {
	public int x;
	public int y;

	public Point() {
		x = 0;
		y = 0;
	}
	
	public Point(int theX, int theY) {
		x = theX;
		y = theY;
	}
}
