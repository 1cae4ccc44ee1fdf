/* Stand-in for Confluence (the host program): a page, with the page it hangs under. */
package com.atlassian.confluence.pages;

import com.atlassian.confluence.spaces.Space;

public class Page extends AbstractPage {
    private final Page parent;

    public Page(Space space, String title, String content, Page parent) {
        super(space, title, content);
        this.parent = parent;
    }

    public Page getParent() {
        return parent;
    }
}
