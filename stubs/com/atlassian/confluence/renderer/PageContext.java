/* Stand-in for Confluence (the host program): the render context of one page. */
package com.atlassian.confluence.renderer;

import com.atlassian.renderer.RenderContext;

public class PageContext extends RenderContext {
    private final String spaceKey;
    private final String pageTitle;

    public PageContext(String spaceKey, String pageTitle) {
        this.spaceKey = spaceKey;
        this.pageTitle = pageTitle;
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public String getPageTitle() {
        return pageTitle;
    }
}
