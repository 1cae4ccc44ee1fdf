/* Stand-in for Confluence (the host program): a space with its pages and blog posts. */
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * A space's key and name, with page and blog-post lists that the getters return live, so callers
 * fill them.
 */
public class Space {
    private final String key;
    private final String name;
    private final List<Page> pages = new ArrayList<>();
    private final List<BlogPost> blogPosts = new ArrayList<>();

    public Space(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public List<Page> getPages() {
        return pages;
    }

    public List<BlogPost> getBlogPosts() {
        return blogPosts;
    }
}
