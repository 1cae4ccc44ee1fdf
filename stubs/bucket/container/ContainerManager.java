/* Stand-in for Confluence (the host program): the container that hands its components to the plug-in. */
package bucket.container;

public class ContainerManager {
    private static final ContainerManager instance = new ContainerManager();

    private final ContainerContext containerContext = new ContainerContext();

    public static ContainerManager getInstance() {
        return instance;
    }

    public ContainerContext getContainerContext() {
        return containerContext;
    }
}
