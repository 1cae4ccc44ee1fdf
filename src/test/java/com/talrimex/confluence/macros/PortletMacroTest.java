/*
 * Runs PortletMacro end to end on the PORTLETS space's Top page. Class setup saves that space,
 * Top, its child page Child and the user carol of group editors into the container that
 * ContainerManager shares across the run. Before each test a new mock request for carol with
 * spaceKey=PORTLETS is bound to ServletActionContext, which is where portlets read the request.
 * The helper passes a portlet class as unnamed parameter "0", or passes no class and runs the body
 * as a script that defines service.
 */
package com.talrimex.confluence.macros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import bucket.container.ContainerManager;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.opensymphony.webwork.ServletActionContext;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

public class PortletMacroTest {
    /**
     * Opening of a script portlet's service method; callers append its body and the closing brace,
     * and the scripts use the portlet types without imports.
     */
    private static final String SERVICE = "void service(PortletRequest req, PortletResponse resp) {\n";
    /**
     * These are public and static so scripts can reach them through this class's name. scriptRuns
     * tells the main thread that the ScriptMacro has started, and portletRuns lets that script
     * finish once the portlet is running.
     */
    public static final CountDownLatch scriptRuns = new CountDownLatch(1), portletRuns = new CountDownLatch(1);

    @BeforeClass
    public static void addSpaceAndUser() {
        Space space = new Space("PORTLETS", "Portlets");
        Page top = new Page(space, "Top", "", null);
        space.getPages().add(top);
        space.getPages().add(new Page(space, "Child", "", top));
        ((SpaceManager) ContainerManager.getInstance().getContainerContext().getComponent("spaceManager")).saveSpace(space);
        UserAccessor userAccessor = (UserAccessor) ContainerManager.getInstance().getContainerContext().getComponent("userAccessor");
        userAccessor.addUser("carol");
        userAccessor.addMembership("editors", "carol");
    }

    @Before
    public void bindRequest() {
        // A new request for each test keeps parameters one test adds, such as "<i>", out of the
        // next test.
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setSession(new MockHttpSession());
        request.setRemoteUser("carol");
        request.addParameter("spaceKey", "PORTLETS");
        ServletActionContext.setRequest(request);
        ServletActionContext.setResponse(new MockHttpServletResponse());
    }

    private String portlet(String className, String body) throws Exception {
        Map parameters = new HashMap();
        // With no class the map stays empty. An empty body then gives the usage box, and a
        // non-empty body runs as a script portlet.
        if (className != null)
            parameters.put("0", className);
        return new PortletMacro().execute(parameters, body, new PageContext("PORTLETS", "Top"));
    }

    @Test
    public void simplePortletShowsTheRequestParametersSessionAndUser() throws Exception {
        ((MockHttpServletRequest) ServletActionContext.getRequest()).addParameter("<i>", "x");
        String out = portlet("com.talrimex.confluence.portlets.simple.SimplePortlet", "");

        // Parameter values are String arrays, which print by identity, so only their type prefix
        // can be matched.
        assertTrue(out, out.startsWith("Hello, World!<br>\n<hr><b>ParameterMap</b><br>\n{spaceKey=[Ljava.lang.String;"));
        assertTrue(out, out.contains(", &lt;i&gt;=[Ljava.lang.String;"));
        assertTrue(out, out.contains("<b>PorletSession</b><br>\norg.springframework.mock.web.MockHttpSession"));
        assertTrue(out, out.endsWith("<b>User</b><br>\ncarol\n"));
    }

    @Test
    public void parentlessPagesPortletWikiIsRenderedWithParentlessPagesInBold() throws Exception {
        // Top has no parent and comes out bold, while Child hangs under Top and stays plain; the
        // renderer wraps both lines in one paragraph.
        assertEquals("<p>*[Top]*<br/>\n[Child]<br/>\n</p>", portlet("com.talrimex.confluence.portlets.simple.ParentlessPagesPortlet", ""));
    }

    @Test
    public void scriptPortletGivesHtmlOrRenderedWiki() throws Exception {
        assertEquals("<i>html</i>\n", portlet(null, SERVICE + "resp.getWriter().println(\"<i>html</i>\");\n}\n"));
        // With the wiki content type the written text goes through the wiki renderer; by default
        // it passes through as HTML.
        assertEquals("<p>*wiki*<br/>\n</p>", portlet(null, SERVICE + "resp.setContentType(PortletResponse.CONTENT_TYPE_TEXT_WIKI);\n"
                + "resp.getWriter().println(\"*wiki*\");\n}\n"));
    }

    @Test
    public void scriptPortletReadsTheRequestUserRolesAndPortletContext() throws Exception {
        String body = SERVICE + "PortletContext context = new PortletContext();\n"
                + "resp.getWriter().print(req.getParameter(\"spaceKey\") + \" \" + req.getUser().getName() + \" \" + req.isAnonymous()"
                + " + \" \" + req.isUserInRole(\"editors\") + \" \" + req.isUserInRole(\"admins\") + \" \" + context.getAllUsers().contains(context.getUser(\"carol\"))"
                + " + \" \" + context.getGroups().contains(context.getGroup(\"editors\")) + \" \" + context.getSpaces().size());\n}\n";

        // carol is signed in and belongs to editors but not to admins. The space count is read
        // from the same SpaceManager because other test classes may have saved spaces into it.
        assertEquals("PORTLETS carol false true false true true "
                + ((SpaceManager) ContainerManager.getInstance().getContainerContext().getComponent("spaceManager")).getSpaces().size(), portlet(null, body));
    }

    @Test
    public void failuresShowAsErrorBoxes() throws Exception {
        // Each failure gives an error div instead of an exception: no class with an empty body, an
        // unknown class, a class that is not an AbstractPortlet, and a failing script.
        assertEquals("<div class=\"error\">Portlet usage: {portlet:<i>FullyQualifiedClassName</i>}</div>\n", portlet(null, ""));
        assertEquals("<div class=\"error\">Portlet ClassNotFoundException: com.example.NoSuchPortlet</div>\n", portlet("com.example.NoSuchPortlet", ""));
        assertTrue(portlet("java.lang.String", "").startsWith("<div class=\"error\">Portlet Exception: java.lang.String is not of type AbstractPortlet!"));
        assertTrue(portlet(null, SERVICE + "undefinedMethod();\n}\n").startsWith("<div class=\"error\">Portlet Exception: EvalError during interpreting: "));
        // Text a script portlet prints to System.out stays out of its output and appears in a
        // Script Error box ahead of what the response writer received.
        assertEquals("<div class=\"error\">Script Error: stray\n</div\n>out", portlet(null, SERVICE + "System.out.println(\"stray\");\nresp.getWriter().print(\"out\");\n}\n"));
    }

    @Test
    public void aScriptAndAScriptPortletOnTwoThreadsLeaveSystemOutAsItWas() throws Exception {
        PrintStream systemOut = System.out;
        String test = PortletMacroTest.class.getName();
        // The script thread counts down and then waits up to a second. The portlet counts down and
        // sleeps for 200 ms, so the ScriptMacro usually finishes while the portlet is still
        // running, and the two captures overlap without nesting.
        Thread script = new Thread(() -> new ScriptMacro().execute(new HashMap(), test + ".scriptRuns.countDown();\n"
                + test + ".portletRuns.await(1, java.util.concurrent.TimeUnit.SECONDS);\n", new PageContext("PORTLETS", "Top")));
        script.start();
        scriptRuns.await();
        portlet(null, SERVICE + test + ".portletRuns.countDown();\nThread.sleep(200);\n}\n");
        script.join();

        // Both runs capture System.out while they run, and whatever order they finish in, the
        // original stream must be back afterwards.
        assertSame(systemOut, System.out);
    }
}
