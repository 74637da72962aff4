/*
 * Circle shape whose area is pi times the radius squared, named "circle".
 */
package shapes;

public class Circle extends Shape implements Named {
	private double radius;

	public Circle(double radius) {
		this.radius = radius;
	}

	public double area() {
		return Math.PI * radius * radius;
	}

	public String getName() {
		return "circle";
	}
}
