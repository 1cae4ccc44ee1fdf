/*
 * Life cycle a container drives: init with a configuration, service for each request writing into
 * the response, then destroy.
 */
package com.talrimex.confluence.macros.portlet;

import java.io.IOException;

/**
 * Portlet interface.
 */
public interface Portlet {

    public void init(PortletConfig config) throws PortletException;

    public void service(PortletRequest req, PortletResponse resp) throws PortletException, IOException;
    
    public void destroy();

}
