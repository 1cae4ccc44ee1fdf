package com.talrimex.confluence.macros.portlet;

/**
 * Thrown by a portlet that can't be initialised or can't service a request.
 */
public class PortletException extends Exception {

    public PortletException(String message) {
        super(message);
    }

    public PortletException(String message, Throwable cause) {
        super(message, cause);
    }

}
