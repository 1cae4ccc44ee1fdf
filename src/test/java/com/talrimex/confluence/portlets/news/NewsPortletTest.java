/*
 * Runs NewsPortlet through PortletMacro over blog posts in two spaces, then checks the
 * newest-first order, how excerpts are cut and the archive for each space. It also calls
 * renderContent on a single post. A post's shown text is what lies between two {excerpt} tags or
 * between {anchor:begintease} and {anchor:endtease}.
 */
package com.talrimex.confluence.portlets.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bucket.container.ContainerManager;

import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.talrimex.confluence.macros.PortletMacro;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class NewsPortletTest {

    /**
     * The arrays run in parallel: titles[n], contents[n] and dates[n], a time in milliseconds,
     * make up post n.
     */
    private static void addSpace(String key, String name, String[] titles, String[] contents, long[] dates) {
        Space space = new Space(key, name);
        for (int n = 0; n < titles.length; n++)
            space.getBlogPosts().add(new BlogPost(space, titles[n], contents[n], new Date(dates[n])));
        ((SpaceManager) ContainerManager.getInstance().getContainerContext().getComponent("spaceManager")).saveSpace(space);
    }

    /**
     * Each part must occur after the previous match. For "abc" with parts "a" and "c", a is found
     * at 0, then c is searched for from 1 and found at 2.
     */
    private static void assertInOrder(String text, String... parts) {
        int at = -1;
        for (String part : parts) {
            int next = text.indexOf(part, at + 1);
            assertTrue(part + " after index " + at + " in " + text, next > at);
            at = next;
        }
    }

    @Test
    public void showsTheNewestPostsFirstAcrossSpacesWithTheirExcerptsAndAnArchivePerSpace() throws Exception {
        addSpace("NEWSA", "R&D", new String[] { "Oldest", "Newest" },
                new String[] { "intro {excerpt}Cut by <excerpt>{excerpt} rest", "Whole post" }, new long[] { 1000000L, 3000000L });
        addSpace("NEWSB", "Team", new String[] { "Middle" },
                new String[] { "intro {anchor:begintease}Cut by anchors{anchor:endtease} rest" }, new long[] { 2000000L });
        Map parameters = new HashMap();
        parameters.put("0", NewsPortlet.class.getName());
        // The key list is padded and separated by semicolons. Output still comes back, so the key
        // that names no space does not stop the other two.
        parameters.put("validspacekeys", " NEWSA;NOSUCHSPACE;NEWSB ");

        String out = new PortletMacro().execute(parameters, "", new PageContext("NEWSA", "News"));
        // Everything before the "News Archive" heading is the article list; the rest is the
        // archive.
        String articles = out.substring(0, out.indexOf("<b>News Archive</b>"));
        String archive = out.substring(articles.length());

        // The space name R&D and the excerpt text are HTML-escaped, and the cut drops "intro" and
        // "rest".
        assertInOrder(articles, "<small>R&amp;D:</small><br>\n<b>Newest</b><br>\n<p>Whole post</p>\n<A HREF=\"/confluence/display/NEWSA/",
                "<b>Middle</b><br>\n<p>Cut by anchors</p>\n", "<b>Oldest</b><br>\n<p>Cut by &lt;excerpt&gt;</p>\n");
        assertFalse(articles, articles.contains("rest"));
        assertInOrder(archive, "<b>R&amp;D</b>", "<small>Newest</small>", "<small>Oldest</small>", "<b>Team</b>", "<small>Middle</small>");
        // Three links, one for each post.
        assertEquals(3, archive.split("<a href=").length - 1);
    }

    @Test
    public void rendersAPostWithOneExcerptTagWhole() {
        BlogPost post = new BlogPost(new Space("NEWSC", "C"), "One tag", "intro {excerpt}text", new Date());

        // With a single {excerpt} tag no cut is made, and the whole content is rendered.
        assertEquals("<p>intro {excerpt}text</p>", new NewsPortlet().renderContent(post));
    }
}
