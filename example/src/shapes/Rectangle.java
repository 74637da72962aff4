/*
 * Shape whose area is width times height; subclasses can read both fields.
 */
package shapes;

public class Rectangle extends Shape {
	protected double width;
	protected double height;

	public Rectangle(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public double area() {
		return width * height;
	}
}
