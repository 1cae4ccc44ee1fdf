/* Stand-in for Confluence's wiki renderer: no wiki syntax is rebuilt; the text comes back HTML-escaped in one paragraph. */
package com.atlassian.renderer;

import com.opensymphony.util.TextUtils;

public class WikiStyleRenderer {
    public String convertWikiToXHtml(RenderContext context, String wiki) {
        return "<p>" + TextUtils.htmlEncode(wiki).replace("\r\n", "\n").replace("\n", "<br/>\n") + "</p>";
    }
}
