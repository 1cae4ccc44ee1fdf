/* Stand-in for OSUser's Group as Confluence hands it on: the served osuser jar does not load on Java 14 and later. */
package com.opensymphony.user;

import java.util.LinkedHashSet;
import java.util.Set;

public class Group {
    private final String name;
    private final Set<String> userNames = new LinkedHashSet<>();

    public Group(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean containsUser(String userName) {
        return userNames.contains(userName);
    }

    public void addUser(String userName) {
        userNames.add(userName);
    }

    public String toString() {
        return name;
    }
}
