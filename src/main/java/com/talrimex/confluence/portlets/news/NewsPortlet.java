package com.talrimex.confluence.portlets.news;

import bucket.container.ContainerManager;

import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.renderer.WikiStyleRenderer;
import com.talrimex.confluence.macros.portlet.GenericPortlet;
import com.talrimex.confluence.macros.portlet.PortletRequest;
import com.talrimex.confluence.macros.portlet.PortletResponse;
import com.talrimex.confluence.utils.TextHtml;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;

/**
 * This NewsPortlet() class displays a list of news articles.
 *
 * The initial news articles are read from the PageManager.
 * Blogs entries in the given 'validSpaceKeys' are displayed.
 */
public class NewsPortlet extends GenericPortlet {


    //This are the COre Manager interfaces.
    SpaceManager spaceManager = (SpaceManager) ContainerManager.getInstance().getContainerContext().getComponent("spaceManager");
    /**
     * These components are fetched once, when the portlet is constructed, so the container must
     * already be running at that point.
     */
    PageManager pageManager = (PageManager) ContainerManager.getInstance().getContainerContext().getComponent("pageManager");
    WikiStyleRenderer renderBean = (WikiStyleRenderer) ContainerManager.getInstance().getContainerContext().getComponent("wikiStyleRenderer");

    // Simple Date Formater to change on-screen date representation
    SimpleDateFormat dateformat = new SimpleDateFormat("d.M.yy H:mm");
    
    
    /**
     * Portlet processing.
     *
     * Get the handle to the configured blog entry space. This is where
     * the blog entries are stored. If there is more than one space with blog entries, loop
     * thr them and append them to a list.
     *
     * For each valid space key get the recent blog entries an add them to the list. This list
     * is sorted before displayed.
     */
    public void service( PortletRequest req, PortletResponse resp ) {
        // Example: " ds ; news;;hr" gives {"ds", "news", "hr"}. Tokens are trimmed, and
        // StringTokenizer skips the empty token between ";;". A missing parameter gives an empty
        // list and an empty news table.
        String validSpaceKeysStr = getPortletConfig().getInitParameter("validspacekeys" );

        String[] validSpaceKeys;


        // Parse semicolon-separated space keys from the config value
        //
        if (validSpaceKeysStr != null) {
            StringTokenizer tokenizer = new StringTokenizer(validSpaceKeysStr, ";");
            validSpaceKeys = new String[tokenizer.countTokens()];
            int index = 0;
            while (tokenizer.hasMoreTokens())
                validSpaceKeys[index++] = tokenizer.nextToken().trim();
        }  else {
            validSpaceKeys = new String[0];
            System.err.println("No keys defined in PortletConfig. Please add some space keys to the \"validspacekeys\" entry.");
        }

        //Adds all BlogPost of the defined spaces fro that list ...
        ArrayList allBlogs = new ArrayList();


        //Build a news list for right side with news archive ...
        //It's a very simple StringBuffer ....
        StringBuffer newsList = new StringBuffer();

        //Lopp through all the valid spaces and append the latest five BlogPost.
        for (int n=0; n<validSpaceKeys.length; n++) {
            //Get a handle to the Space ...
            Space s = spaceManager.getSpace( validSpaceKeys[n] );
            // A key that names no space is skipped.
            if (s == null)
                continue;


            //Get the recent blog entries for that space.
            ArrayList blogs  = (ArrayList)pageManager.getRecentlyAddedBlogPosts( 5, s.getKey() );
            // Each space contributes at most five posts. The archive shows them per space in the
            // order returned, while allBlogs is sorted across all spaces below.
            allBlogs.addAll( blogs );

            // Spaces without posts get no heading in the archive column.
            if (blogs.size() > 0) {
                //Render the News-List
                newsList.append("<b>" + TextHtml.text2html(s.getName()) + "</b><br>\n" );
                for (int t=0; t<blogs.size(); t++) {
                    BlogPost bp = (BlogPost)blogs.get( t );
                    // Links assume Confluence is deployed under the /confluence context path.
                    newsList.append("<a href=\"/confluence" + bp.getUrlPath() + "\"><small>" + TextHtml.text2html(bp.getTitle()) + "</small></a><br>" + "<small>" + dateformat.format( bp.getCreationDate()) + "</small><br>\n");

                }
                newsList.append("<br>\n");
            }
        }

        // Create comparator
        Comparator dateCompare = new Comparator() {
            // Compares bp2 to bp1 so that the newest posts come first. Collections.sort is stable,
            // so posts with equal dates keep their space order.
            public int compare ( Object o1, Object o2 ) {
                if ( o1 instanceof BlogPost && o2 instanceof BlogPost ) {
                    BlogPost bp1 = (BlogPost)o1;
                    BlogPost bp2 = (BlogPost)o2;
                    return bp2.getCreationDate().compareTo( bp1.getCreationDate() );
                } else return 0;
            }
        };

        //Sort or the list in descending order !
        Collections.sort( allBlogs, dateCompare );


        // Write content to the response altogether
        //
        resp.getWriter().print(displayBlogsAsNews( allBlogs, newsList ));
    }


    /**
     * A simple method to create a excerpt for a BlogPost.
     * It returns as much content as defined by the {excerpt} and the {anchor:begintease end /anchor:end tease} -tags.
     *
     * The method takes into account that several different anchor tags can be placed in the BlogPost content.
     */
    public String renderContent( BlogPost blog ) {

        String excerptTag = "{excerpt}";
        String beginTag   = "{anchor:begintease}";
        String endTag     = "{anchor:endtease}";

        
        PageContext ctx = blog.toPageContext();
        String content = blog.getContent();


        // Positions are searched in lowercased content, so tag matching ignores case.
        int aBegin  = content.toLowerCase().indexOf( beginTag );
        int aEnd    = content.toLowerCase().lastIndexOf( endTag );
        int eBegin  = content.toLowerCase().indexOf( excerptTag );
        int eEnd    = content.toLowerCase().lastIndexOf( excerptTag );

        //Find Begin Position, either tease begin or excerpt tag ...
        int begin = -1;
        int beginTagLen = 0;
        // The anchor start wins whenever it lies before the first {excerpt} tag, including when
        // there is no excerpt tag at all. Otherwise the first {excerpt} position is used.
        if ( (aBegin >= 0) && ((eBegin < 0) || (aBegin < eBegin)) ) {
            begin = aBegin;
            beginTagLen = beginTag.length();
        } else {
            begin = eBegin;
            beginTagLen = excerptTag.length();
        }

        //Find End position, either tease end or excerpt tag ...
        int end = -1;
        int endTagLen = 0;
        // The anchor end wins whenever it lies after the last {excerpt} tag, including when there
        // is no excerpt tag at all.
        if ( (aEnd >= 0) && (aEnd > eEnd) ) {
            end = aEnd;
            endTagLen = endTag.length();
        } else {
            end = eEnd;
            endTagLen = excerptTag.length();
        }


        // Example: "intro{excerpt}Short{excerpt}rest" gives begin 5 and end 19, so the text kept
        // is content.substring(14, 19), which is "Short". If either bound is missing, or both are
        // the same tag, the whole content is rendered.
        if ((begin >= 0) && (end > begin)) {
            content = content.substring( begin + beginTagLen, end );
        }


        return renderBean.convertWikiToXHtml( ctx, content );
    }


    /**
     *
     * Returns a simple NEWS styled representation of a BlogPost.
     */
    public String insertArticle( BlogPost blog ) {
        StringBuffer r = new StringBuffer();

        // Space name and title are escaped as plain text before they are placed in the markup.
        r.append( "<small>" + TextHtml.text2html(blog.getSpace().getName()) + ":</small><br>\n");
        r.append( "<b>" + TextHtml.text2html(blog.getTitle()) + "</b><br>\n" );
        r.append( renderContent(blog) + "\n" );

        r.append( "<A HREF=\"/confluence" + blog.getUrlPath() + "\">Read story</A>\n" );

        r.append( "<small>[" + dateformat.format( blog.getCreationDate() ) + "]</small>\n" );

        return r.toString();
    }



    /**
     *
     * Returns the complete list of all BlogPost ....
     */
    public String displayBlogsAsNews( ArrayList blogs, StringBuffer newsList ) {
        // The first post spans both columns. count-- offsets the following increment so count is 0
        // after it. Later posts fill two-column rows. With five posts: post 1 is alone, then posts
        // 2 and 3 share a row, then posts 4 and 5.
        int count = 0;
        StringBuffer out = new StringBuffer();

        out.append( "<TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\n" );
        out.append( "<TR><TD WIDTH=\"75%\" VALIGN=\"TOP\">" );
            out.append( "<TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"4\" CELLSPACING=\"0\">\n" );
                out.append( "<TR>" );

                    boolean first = true;
                    for (int n=0; n<blogs.size(); n++) {
                        BlogPost blog = (BlogPost) blogs.get( n );
                        if (first) {
                            out.append( "<TD COLSPAN=\"2\" VALIGN=\"TOP\">" + insertArticle( blog ) + "</TD>\n" );
                            first = false;
                            count--;
                        } else {
                            out.append( "<TD WIDTH=\"50%\" VALIGN=\"TOP\">" + insertArticle( blog ) + "</TD>\n" );
                        }
                        count++;


                        // Ends the row and inserts a 1-pixel spacer row before opening the next
                        // one. With an even post count this leaves a trailing empty row.
                        if ((count % 2) == 0)
                            out.append( "</TR>\n<TR><TD COLSPAN=\"2\"><IMG SRC=\"images/blank.gif\" WIDTH=1 HEIGHT=1></TD></TR>\n<TR>" );

                    }

                    out.append( "</TR>" );
            out.append( "</TABLE></TD>" );


            // Narrow gap column between the articles (75%) and the archive (25%).
            out.append( "<TD>&nbsp;&nbsp;</TD>" );

            out.append( "<TD WIDTH=\"25%\" VALIGN=\"TOP\">" );
                out.append( "<b>News Archive</b><hr>\n" );
                out.append( newsList.toString() );

            out.append( "</TD></TR></TABLE><br><br>\n" );


        return out.toString();
    }

}
