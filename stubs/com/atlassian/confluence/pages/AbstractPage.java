/* Stand-in for Confluence (the host program): what pages and blog posts share. */
package com.atlassian.confluence.pages;

import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.spaces.Space;

public abstract class AbstractPage {
    /**
     * Fixed at construction, as this stub has no setSpace or setTitle, unlike Confluence's
     * AbstractPage.
     */
    private final Space space;
    private final String title;
    private String content;

    protected AbstractPage(Space space, String title, String content) {
        this.space = space;
        this.title = title;
        this.content = content;
    }

    public Space getSpace() {
        return space;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public PageContext toPageContext() {
        return new PageContext(space.getKey(), title);
    }
}
