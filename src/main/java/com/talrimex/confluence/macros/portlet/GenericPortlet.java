/*
 * Base portlet that keeps the PortletConfig passed to init(PortletConfig) and forwards context and
 * init-parameter lookups to it. Service, destroy and the no-argument init do nothing until a
 * subclass overrides them.
 */
package com.talrimex.confluence.macros.portlet;

import java.io.IOException;
import java.util.Enumeration;

/**
 *
 * Initial Portlet abastract class implementation.
 */
public abstract class GenericPortlet implements Portlet {


    private transient PortletConfig config;

    /**
     * Stores the config before calling init(), so an overriding init() can already read
     * parameters. The lookups below need this call first, because config starts out null.
     */
    public void init(PortletConfig config) throws PortletException {
        this.config = config;
        init();
    }
   
    public void init() throws PortletException {}

    public void service(PortletRequest req, PortletResponse resp)
        throws PortletException, IOException {}
   
    public PortletConfig getPortletConfig() {
        return config;
    }

    public  void destroy()
    {}

    public PortletContext getPortletContext() {
        return config.getPortletContext();
    }


    public String getInitParameter(String name) {
        return config.getInitParameter(name);
    }

    public Enumeration getInitParameterNames() {
        return config.getInitParameterNames();
    }


}
