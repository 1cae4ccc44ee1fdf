/*
 * Tests TOCMacro, a radeox macro run with a writer and a BaseMacroParameter, on two pages saved
 * once into the shared container. The helper stores a PageContext under RENDER_CONTEXT in the
 * render context, and the macro finds from it the page whose headings it lists. The tests cover
 * nested lists in the default layout, the simple and squared layouts, links for headings that
 * carry an anchor, and HTML escaping.
 */
package com.talrimex.confluence.macros;

import static org.junit.Assert.assertEquals;

import bucket.container.ContainerManager;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.radeox.engine.context.BaseRenderContext;
import org.radeox.macro.parameter.BaseMacroParameter;

public class TOCMacroTest {

    @BeforeClass
    public static void addPage() {
        Space space = new Space("TOC", "Contents");
        // "Before" comes ahead of the {toc} tag and is left out of every expected result. "Two" is
        // the only heading with an anchor.
        space.getPages().add(new Page(space, "My Page", "h1. Before\n{toc:anchor=true}\nh1. One\n{anchor:two}h2. Two\nh3. Three\nh1. Four\n", null));
        space.getPages().add(new Page(space, "Markup", "{toc}\n{anchor:a\"b}h1. x < y & z\n", null));
        ((SpaceManager) ContainerManager.getInstance().getContainerContext().getComponent("spaceManager")).saveSpace(space);
    }

    private String toc(String title, String params) throws Exception {
        BaseRenderContext context = new BaseRenderContext();
        Map contextParams = new HashMap();
        contextParams.put("RENDER_CONTEXT", new PageContext("TOC", title));
        context.setParameters(contextParams);
        BaseMacroParameter parameter = new BaseMacroParameter(context);
        parameter.setParams(params);
        StringWriter out = new StringWriter();
        new TOCMacro().execute(out, parameter);
        return out.toString();
    }

    @Test
    public void listsTheHeadingsFromTheTagOnAsNestedLists() throws Exception {
        // h1 One opens the list, and h2 Two and h3 Three each open a nested list. Going back to h1
        // Four closes both nested lists before Four's item.
        assertEquals("<ul>\n<li>One</li>\n<ul>\n<li>Two</li>\n<ul>\n<li>Three</li>\n</ul>\n</ul>\n<li>Four</li>\n</ul>\n", toc("My Page", ""));
    }

    @Test
    public void linksHeadingsWithAnAnchorInEachLayout() throws Exception {
        // The link target is the page title with its space removed, a dash, then the anchor name,
        // so My Page and two give #MyPage-two.
        assertEquals("<ul>\n<li>One</li>\n<ul>\n<li><a href=\"#MyPage-two\">Two</a></li>\n<ul>\n<li>Three</li>\n</ul>\n</ul>\n<li>Four</li>\n</ul>\n",
                toc("My Page", "anchor=true"));
        // The simple layout follows each heading with &nbsp; and the squared layout brackets each
        // one. Links appear only when anchor=true is given.
        assertEquals("One&nbsp;<a href=\"#MyPage-two\">Two</a>&nbsp;Three&nbsp;Four&nbsp;", toc("My Page", "anchor=true|layout=simple"));
        assertEquals("[ One ]&nbsp;&nbsp;[ Two ]&nbsp;&nbsp;[ Three ]&nbsp;&nbsp;[ Four ]&nbsp;&nbsp;", toc("My Page", "layout=squared"));
    }

    @Test
    public void escapesMarkupInHeadingsAndAnchors() throws Exception {
        // Both the heading text and the quote in the anchor name are HTML-escaped inside the link.
        assertEquals("<ul>\n<li><a href=\"#Markup-a&quot;b\">x &lt; y &amp; z</a></li>\n</ul>\n", toc("Markup", "anchor=true"));
    }
}
