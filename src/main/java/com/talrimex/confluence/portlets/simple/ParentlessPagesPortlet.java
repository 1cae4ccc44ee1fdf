/*
 * Renders the pages of one space as a wiki-markup list of page links, with pages that have no
 * parent shown in bold. The space key comes from the spaceKey request parameter, and the space is
 * looked up through the container's spaceManager component. A missing key or an unknown space
 * gives an empty response.
 */
package com.talrimex.confluence.portlets.simple;

import bucket.container.ContainerManager;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.talrimex.confluence.macros.portlet.GenericPortlet;
import com.talrimex.confluence.macros.portlet.PortletConfig;
import com.talrimex.confluence.macros.portlet.PortletException;
import com.talrimex.confluence.macros.portlet.PortletRequest;
import com.talrimex.confluence.macros.portlet.PortletResponse;

import java.io.IOException;
import java.util.List;

public class ParentlessPagesPortlet extends GenericPortlet {
    public ParentlessPagesPortlet() {
        super();
    }

    public void init(PortletConfig config) throws PortletException {
        super.init(config);
    }

    public void service(PortletRequest req, PortletResponse resp) throws PortletException, IOException {
        try {
            // The content type is set before anything else, so even an empty response is marked as
            // wiki text.
            resp.setContentType(PortletResponse.CONTENT_TYPE_TEXT_WIKI);
            String spaceKey = req.getParameter("spaceKey");
            if (spaceKey != null) {
                Space space = getSpace(spaceKey);
                if (space != null) {
                    List pages = space.getPages();
                    for (int t = 0; t < pages.size(); t++) {
                        Page page = (Page) pages.get(t);
                        Page parent = page.getParent();
                        // A page with a parent prints as a plain link, e.g. [Setup]; a top-level
                        // page prints wrapped in asterisks, *[Home]*, which wiki markup renders as
                        // bold.
                        if (parent != null) {
                            resp.getWriter().println("[" + page.getTitle() + "]");
                        } else
                            resp.getWriter().println("*[" + page.getTitle() + "]*");
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is printed to stderr and rethrown as a PortletException that keeps the
            // cause.
            throw new PortletException("ParentlessPagesPortlet: " + e.getMessage(), e);
        }
    }

    public Space getSpace(String spaceKey) {
        SpaceManager sm = (SpaceManager) ContainerManager.getInstance().getContainerContext().getComponent("spaceManager");
        return sm.getSpace(spaceKey);
    }
}
