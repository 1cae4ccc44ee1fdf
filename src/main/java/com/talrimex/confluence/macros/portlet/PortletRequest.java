/*
 * Wraps the HTTP request of the current WebWork action for a portlet and carries the RenderContext
 * it was created with. Each servlet-backed getter checks isAlive first and returns null when no
 * request and response are bound, so the object can still be queried outside a web request. User
 * lookups go through the Confluence userAccessor component, resolved by name.
 */
package com.talrimex.confluence.macros.portlet;

import bucket.container.ContainerManager;

import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.renderer.RenderContext;
import com.opensymphony.user.Group;
import com.opensymphony.user.User;
import com.opensymphony.webwork.ServletActionContext;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 *
 * Initial PortletRequest class implementation.
 */
public class PortletRequest {

    /**
     * Set once by the constructor and read by PortletContext.wikiToXHtml through the
     * package-private getRenderContext.
     */
    private RenderContext renderContext;

    public PortletRequest(RenderContext renderContext) {
        this.renderContext = renderContext;
    }


    public String getContextPath() {
        if (isAlive())
            return ServletActionContext.getRequest().getContextPath();
        return null;
    }


    public String getPathInfo() {
        if (isAlive())
            return ServletActionContext.getRequest().getPathInfo();
        return null;
    }

    public String getQueryString() {
        if (isAlive())
            return ServletActionContext.getRequest().getQueryString();
        return null;
    }

    public String getRequestURI() {
        if (isAlive())
            return ServletActionContext.getRequest().getRequestURI();
        return null;
    }

    public String getServletPath() {
        if (isAlive())
            return ServletActionContext.getRequest().getServletPath();
        return null;
    }

    public String getParameter(String name) {
        if (isAlive())
            return ServletActionContext.getRequest().getParameter(name);
        return null;
    }

    public String[] getParameterValues(String name) {
        if (isAlive())
            return ServletActionContext.getRequest().getParameterValues(name);
        return null;
    }

    public Map getParameterMap() {
        if (isAlive())
            return ServletActionContext.getRequest().getParameterMap();
        return null;
    }

    public Enumeration getParameterNames() {
        if (isAlive())
            return ServletActionContext.getRequest().getParameterNames();
        return null;
    }

    /**
     * getSession(false) returns null when no session exists yet instead of creating one. Callers
     * therefore get null both when there is no session and when there is no live request.
     */
    public HttpSession getPortletSession() {
        if (isAlive())
            return ServletActionContext.getRequest().getSession(false);
        return null;
    }

    /**
     * Anonymous means there is no live request, or the remote user is missing or empty. For
     * example, a remote user of "" counts as anonymous.
     */
    public boolean isAnonymous() {
        if (isAlive()) {
            String username = ServletActionContext.getRequest().getRemoteUser();
            if ((username != null) &&
                    (username.length() > 0))
                return false;
            return true;
        }
        return true;
    }

    /**
     * Takes the name from getRemoteUser, so it returns null without touching userAccessor when
     * there is no live request or no login.
     */
    public User getUser() {
        String username = getRemoteUser();
        if (username != null) {
            UserAccessor ua = (UserAccessor) ContainerManager.getInstance().getContainerContext().getComponent("userAccessor");
            return ua.getUser(username);
        }
        return null;
    }


    public User getUser(String username) {
        if (username != null) {
            UserAccessor ua = (UserAccessor) ContainerManager.getInstance().getContainerContext().getComponent("userAccessor");
            return ua.getUser(username);
        }
        return null;
    }

    /**
     * Treats role as a Confluence group name. An unknown group gives false; otherwise that group
     * is asked whether it contains the remote user. Unlike the getters, this method does not check
     * isAlive before the lookup.
     */
    public boolean isUserInRole(String role) {
        UserAccessor ua = (UserAccessor) ContainerManager.getInstance().getContainerContext().getComponent("userAccessor");
        Group group = ua.getGroup(role);
        if (group != null)
            return group.containsUser(getRemoteUser());
        else
            return false;
    }


    public String getRemoteUser() {
        if (isAlive())
            return ServletActionContext.getRequest().getRemoteUser();
        return null;
    }


    /**
     * Both the request and the response must be bound to ServletActionContext. This is the guard
     * the servlet-backed methods here rely on.
     */
    public boolean isAlive() {
        if ((ServletActionContext.getRequest() != null) &&
                (ServletActionContext.getResponse() != null))
            return true;
        return false;
    }


    RenderContext getRenderContext() {
        return renderContext;
    }

}
