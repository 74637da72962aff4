/*
 * Abstract base of the shapes; every concrete subclass must supply area.
 */
package shapes;

public abstract class Shape {
	public abstract double area();
}
