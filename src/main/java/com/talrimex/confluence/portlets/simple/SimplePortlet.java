/*
 * Writes a diagnostic HTML fragment: a greeting, then the request's parameter map, portlet session
 * and user, each under its own heading.
 */
package com.talrimex.confluence.portlets.simple;

import com.talrimex.confluence.macros.portlet.GenericPortlet;
import com.talrimex.confluence.macros.portlet.PortletRequest;
import com.talrimex.confluence.macros.portlet.PortletResponse;
import com.talrimex.confluence.utils.TextHtml;

import java.io.PrintWriter;

public class SimplePortlet extends GenericPortlet {

    public SimplePortlet() {
    }

    public void service(PortletRequest req, PortletResponse resp) {
        PrintWriter out = resp.getWriter();
        out.println("Hello, World!<br>");

        out.println("<hr><b>ParameterMap</b><br>");
        // Only the parameter map goes through TextHtml.text2html; the session and user are printed
        // as their plain string values.
        out.println(TextHtml.text2html(String.valueOf(req.getParameterMap())));

        out.println("<hr><b>PorletSession</b><br>");
        out.println(req.getPortletSession());

        out.println("<hr><b>User</b><br>");
        out.println(req.getUser());
    }
}
