/* Stand-in for Confluence (the host program): holds one in-memory instance of each component, by name. */
package bucket.container;

import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.core.persistence.ContentEntityObjectDao;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.renderer.WikiStyleRenderer;

import java.util.HashMap;
import java.util.Map;

public class ContainerContext {
    private final Map<String, Object> components = new HashMap<>();

    /**
     * Only these six names resolve here. Confluence's own container holds many more components, so
     * a name that resolves there throws ComponentNotFoundException here.
     */
    ContainerContext() {
        SpaceManager spaceManager = new SpaceManager();
        components.put("spaceManager", spaceManager);
        components.put("pageManager", new PageManager(spaceManager));
        components.put("userAccessor", new UserAccessor());
        components.put("wikiStyleRenderer", new WikiStyleRenderer());
        components.put("contentEntityObjectDao", new ContentEntityObjectDao());
        components.put("contentPropertyManager", new ContentPropertyManager());
    }

    public Object getComponent(String name) throws ComponentNotFoundException {
        Object component = components.get(name);
        if (component == null)
            throw new ComponentNotFoundException("No component named " + name);
        return component;
    }
}
