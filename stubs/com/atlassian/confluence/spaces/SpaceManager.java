/* Stand-in for Confluence (the host program): the spaces, held in memory. */
package com.atlassian.confluence.spaces;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpaceManager {
    private final Map<String, Space> spaces = new LinkedHashMap<>();

    public Space getSpace(String key) {
        return spaces.get(key);
    }

    public List getSpaces() {
        return new ArrayList<>(spaces.values());
    }

    public void saveSpace(Space space) {
        spaces.put(space.getKey(), space);
    }
}
