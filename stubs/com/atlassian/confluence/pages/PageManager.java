/* Stand-in for Confluence (the host program): finds pages and blog posts in the spaces held in memory. */
package com.atlassian.confluence.pages;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PageManager {
    private final SpaceManager spaceManager;

    public PageManager(SpaceManager spaceManager) {
        this.spaceManager = spaceManager;
    }

    public Page getPage(String spaceKey, String title) {
        Space space = spaceManager.getSpace(spaceKey);
        if (space != null)
            for (Page page : space.getPages())
                if (page.getTitle().equals(title))
                    return page;
        return null;
    }

    /** The space's posts, newest first, at most max of them. */
    public List getRecentlyAddedBlogPosts(int max, String spaceKey) {
        List<BlogPost> posts = new ArrayList<>(spaceManager.getSpace(spaceKey).getBlogPosts());
        posts.sort(Comparator.comparing(BlogPost::getCreationDate).reversed());
        return new ArrayList<>(posts.subList(0, Math.min(max, posts.size())));
    }
}
