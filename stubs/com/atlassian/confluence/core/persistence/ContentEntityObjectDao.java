/* Stand-in for Confluence (the host program): the type alone; the plug-in calls none of its members. */
package com.atlassian.confluence.core.persistence;

public class ContentEntityObjectDao {
}
