/*
 * Holds a portlet's string init parameters in a Properties table, filled once from a Map at
 * construction, together with a new PortletContext for each config.
 */
package com.talrimex.confluence.macros.portlet;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 *
 * Initial PortletConfig class implementation.
 */
public class PortletConfig {

    
    private Properties initParameters = new Properties();
    private transient PortletContext portletContext = new PortletContext();

    public PortletConfig() {

    }

    /**
     * Each key and value is cast to String, so a non-String entry throws ClassCastException. A
     * null value makes Properties.setProperty throw NullPointerException.
     */
    public PortletConfig(Map parameters) {
        this();

        Iterator keyIterator = parameters.keySet().iterator();

        while (keyIterator.hasNext()) {
            String key = (String) keyIterator.next();
            setInitParameter(key, (String) parameters.get(key));
        }

    }


    private void setInitParameter(String name, String value) {
        initParameters.setProperty(name, value);
    }

    /**
     * An unknown name returns null, while a null name is rejected up front instead of reaching
     * Properties.
     */
    public String getInitParameter(String name) {
        if (name == null)
            throw new IllegalArgumentException("Name can't be null");

        return initParameters.getProperty(name, null);
    }

    public PortletContext getPortletContext() {
        return portletContext;
    }

    public Enumeration getInitParameterNames() {
        return initParameters.keys();
    }

}
