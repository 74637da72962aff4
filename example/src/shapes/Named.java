/*
 * Interface for objects that report a name through getName.
 */
package shapes;

public interface Named {
	String getName();
}
