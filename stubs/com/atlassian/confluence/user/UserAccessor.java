/* Stand-in for Confluence (the host program): users and groups, held in memory; every user counts as active. */
package com.atlassian.confluence.user;

import com.opensymphony.user.Group;
import com.opensymphony.user.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Insertion-ordered maps that addUser and addMembership fill on first use; getPersonalInformation
 * ignores its user, returning a new empty object.
 */
public class UserAccessor {
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();

    public User getUser(String name) {
        return users.get(name);
    }

    public List getUsers() {
        return new ArrayList<>(users.values());
    }

    public List getActiveUsers() {
        return getUsers();
    }

    public PersonalInformation getPersonalInformation(User user) {
        return new PersonalInformation();
    }

    public List getGroups() {
        return new ArrayList<>(groups.values());
    }

    public Group getGroup(String name) {
        return groups.get(name);
    }

    public User addUser(String name) {
        return users.computeIfAbsent(name, User::new);
    }

    public void addMembership(String groupName, String userName) {
        groups.computeIfAbsent(groupName, Group::new).addUser(userName);
    }
}
