/*
 * Runs ScriptMacro bodies in the context of the SCRIPT space's Home page. Each test checks that
 * what the script prints becomes the result, with the Confluence managers, actionContext and
 * renderContext bound as script variables, and that a failing script gives an error box.
 */
package com.talrimex.confluence.macros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bucket.container.ContainerManager;

import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ScriptMacroTest {
    private final PageContext ctx = new PageContext("SCRIPT", "Home");

    @Test
    public void printsWhatTheScriptPrintsWithTheConfluenceComponentsInScope() {
        ((SpaceManager) ContainerManager.getInstance().getContainerContext().getComponent("spaceManager")).saveSpace(new Space("SCRIPT", "Scripts"));
        String body = "Space s = spaceManager.getSpace(renderContext.getSpaceKey());\n"
                + "System.out.println(s.getName() + \" <b>\" + (pageManager != null && userAccessor != null && contentDao != null && actionContext != null));\n";

        // The printed " <b>" comes back as it is, because without wiki output the script's text is
        // not escaped.
        assertEquals("Scripts <b>true\n", new ScriptMacro().execute(new HashMap(), body, ctx));
    }

    @Test
    public void rendersTheOutputAsWikiWhenAskedAndNothingForNoOutput() {
        Map parameters = new HashMap();
        // The padded, capitalised " Wiki " is still taken as the wiki setting. The renderer then
        // escapes "<" and wraps the text in a paragraph.
        parameters.put("output", " Wiki ");
        ScriptMacro macro = new ScriptMacro();

        assertEquals("<p>*a &lt; b*<br/>\n</p>", macro.execute(parameters, "print(\"*a < b*\");", ctx));
        // A script that prints nothing gives an empty string, not an empty paragraph.
        assertEquals("", macro.execute(parameters, "int i = 1;", ctx));
    }

    @Test
    public void showsAScriptErrorAsAnErrorBox() {
        String result = new ScriptMacro().execute(new HashMap(), "undefinedMethod();", ctx);

        assertTrue(result, result.startsWith("<div class=\"error\">Script Error: "));
    }
}
