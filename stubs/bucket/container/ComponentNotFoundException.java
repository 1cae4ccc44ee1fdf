/* Stand-in for Confluence (the host program): a component name the container does not hold. */
package bucket.container;

public class ComponentNotFoundException extends RuntimeException {
    public ComponentNotFoundException(String message) {
        super(message);
    }
}
