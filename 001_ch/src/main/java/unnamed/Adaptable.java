/*
 * Lets an object supply a view of itself as a requested class.
 */
package unnamed;

public interface Adaptable {

	<T> T adapt(Class<T> adapter);
	
}
