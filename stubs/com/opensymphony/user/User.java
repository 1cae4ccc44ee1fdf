/* Stand-in for OSUser's User as Confluence hands it on: the served osuser jar does not load on Java 14 and later. */
package com.opensymphony.user;

public class User {
    private final String name;

    public User(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
