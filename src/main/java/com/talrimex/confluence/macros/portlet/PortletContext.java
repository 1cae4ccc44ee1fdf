/*
 * Gives portlets access to the servlet container and to Confluence services. Server info and real
 * paths come from the servlet context of the current WebWork action. User, group, space,
 * content-property and rendering calls look up a container component by name on every call and
 * delegate to it. No state is kept between calls, so one instance can serve any request.
 */
package com.talrimex.confluence.macros.portlet;

import bucket.container.ContainerManager;

import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.PersonalInformation;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.renderer.WikiStyleRenderer;
import com.opensymphony.user.Group;
import com.opensymphony.user.User;
import com.opensymphony.webwork.ServletActionContext;

import java.util.List;

/**
 *
 * Initial PortletContext class implementation.
 */
public class PortletContext {


    public PortletContext() {

    }


    /**
     * Reads the servlet context from WebWork's ServletActionContext at call time rather than
     * storing one.
     */
    public String getServerInfo() {
        return ServletActionContext.getServletContext().getServerInfo();
    }

    public String getRealPath(String path) {
        return ServletActionContext.getServletContext().getRealPath(path);
    }


    /**
     * Writes to standard output with a fixed prefix, not to a logging framework.
     */
    public void log(String msg) {
        System.out.println("PortletLog: " + msg);
    }

    /**
     * The userAccessor component is resolved by name on each call instead of being cached in a
     * field. The other lookups below work the same way with their own component names.
     */
    public User getUser(String username) {
        UserAccessor ua = (UserAccessor) ContainerManager.getInstance().getContainerContext().getComponent("userAccessor");
        return ua.getUser(username);
    }

    public List getActiveUsers() {
        UserAccessor ua = (UserAccessor) ContainerManager.getInstance().getContainerContext().getComponent("userAccessor");
        return ua.getActiveUsers();
    }


    public List getAllUsers() {
        UserAccessor ua = (UserAccessor) ContainerManager.getInstance().getContainerContext().getComponent("userAccessor");
        return ua.getUsers();
    }

    public PersonalInformation getPersonalInformation(User user) {
        UserAccessor ua = (UserAccessor) ContainerManager.getInstance().getContainerContext().getComponent("userAccessor");
        return ua.getPersonalInformation(user);
    }

    public List getGroups() {
        UserAccessor ua = (UserAccessor) ContainerManager.getInstance().getContainerContext().getComponent("userAccessor");
        return ua.getGroups();
    }

    public Group getGroup(String groupname) {
        UserAccessor ua = (UserAccessor) ContainerManager.getInstance().getContainerContext().getComponent("userAccessor");
        return ua.getGroup(groupname);
    }

    public List getSpaces() {
        SpaceManager sm = (SpaceManager) ContainerManager.getInstance().getContainerContext().getComponent("spaceManager");
        return sm.getSpaces();
    }

    /**
     * Hands out the manager itself, so callers read and write content properties directly through
     * it.
     */
    public ContentPropertyManager getContentPropertyManager() {
        return (ContentPropertyManager) ContainerManager.getInstance().getContainerContext().getComponent("contentPropertyManager");
    }


    /**
     * Renders with the RenderContext the PortletRequest was built with, read through its
     * package-private getRenderContext.
     */
    public String wikiToXHtml(PortletRequest req, String wikiText) {
        WikiStyleRenderer renderer = (WikiStyleRenderer) ContainerManager.getInstance().getContainerContext().getComponent("wikiStyleRenderer");
        return renderer.convertWikiToXHtml(req.getRenderContext(), wikiText);
    }


}
