/*
 * Rectangle whose width and height both take the given side length.
 */
package shapes;

public class Square extends Rectangle {
	public Square(double side) {
		super(side, side);
	}
}
