/*
 * Unit tests of the types a portlet works with: GenericPortlet's init parameters, PortletRequest's
 * view of the user, PortletResponse's buffered writer, and PortletContext's servlet context and
 * wiki rendering. PortletRequest reads the request bound in ServletActionContext each time it is
 * asked, not when it is built. For this reason the tests rebind or change that request between
 * calls on one PortletRequest.
 */
package com.talrimex.confluence.macros.portlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bucket.container.ContainerManager;

import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.user.UserAccessor;
import com.opensymphony.webwork.ServletActionContext;

import java.util.Collections;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

public class PortletApiTest {

    @Test
    public void initParametersCanBeReadFromInitAndANullNameIsRefused() throws Exception {
        // The array lets the anonymous subclass pass out what getInitParameter returned inside
        // init().
        final String[] seen = new String[1];
        GenericPortlet portlet = new GenericPortlet() {
            public void init() {
                seen[0] = getInitParameter("key");
            }
        };
        // The value is already readable inside the no-argument init(), so the config is stored
        // before init() is called.
        portlet.init(new PortletConfig(Collections.singletonMap("key", "value")));

        assertEquals("value", seen[0]);
        // An unknown name gives null, but a null name throws IllegalArgumentException.
        assertNull(portlet.getInitParameter("other"));
        try {
            portlet.getInitParameter(null);
            throw new AssertionError("a null name was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void requestIsAnonymousWithoutALiveRequestOrWithAnEmptyRemoteUser() {
        ((UserAccessor) ContainerManager.getInstance().getContainerContext().getComponent("userAccessor")).addMembership("staff", "dave");
        PortletRequest req = new PortletRequest(null);

        // With no bound request there is no parameter and no user, so the request counts as
        // anonymous and is in no role, even though dave belongs to staff.
        ServletActionContext.setRequest(null);
        ServletActionContext.setResponse(null);
        assertNull(req.getParameter("spaceKey"));
        assertNull(req.getUser());
        assertTrue(req.isAnonymous());
        assertFalse(req.isUserInRole("staff"));

        MockHttpServletRequest request = new MockHttpServletRequest();
        // An empty remote user also counts as anonymous. Setting dave on the same mock request
        // changes the answers without building a new PortletRequest.
        request.setRemoteUser("");
        ServletActionContext.setRequest(request);
        ServletActionContext.setResponse(new MockHttpServletResponse());
        assertTrue(req.isAnonymous());
        request.setRemoteUser("dave");
        assertFalse(req.isAnonymous());
        assertTrue(req.isUserInRole("staff"));
    }

    @Test
    public void resetBufferDropsWhatWasWrittenEvenUnflushed() {
        PortletResponse resp = new PortletResponse();
        resp.getWriter().println("dropped");
        resp.getWriter().print("also dropped");
        // Both earlier writes are dropped, including text that was never flushed from the writer,
        // so only "kept" reaches the stream.
        resp.resetBuffer();
        resp.getWriter().print("kept");
        resp.getWriter().flush();

        assertEquals("kept", resp.getPortletOutputStream().toString());
    }

    @Test
    public void contextReadsTheBoundServletContextAndRendersWikiInTheRequestsContext() {
        MockServletContext servletContext = new MockServletContext();
        ServletActionContext.setServletConfig(new MockServletConfig(servletContext));
        PortletContext context = new PortletContext();

        assertEquals(servletContext.getServerInfo(), context.getServerInfo());
        // The wiki is rendered for the request's PageContext; "&" is escaped and the text is
        // wrapped in a paragraph.
        assertEquals("<p>a &amp; b</p>", context.wikiToXHtml(new PortletRequest(new PageContext("KEY", "Page")), "a & b"));
    }
}
