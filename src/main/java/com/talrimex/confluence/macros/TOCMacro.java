/*
 * Builds a table of contents by scanning the current page's stored wiki source for h1. to h6.
 * markers that follow the toc macro. getHtml loads the page through the render context, reads the
 * anchor and layout options and hands the text to generateTOC. generateTOC walks the headings in
 * order, makes each level relative to the first heading and dispatches to one of three entry
 * writers. These share lasthNum and depth as per-call state, which the list writer uses to nest ul
 * elements.
 */
package com.talrimex.confluence.macros;

import bucket.container.ContainerManager;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.renderer.macro.macros.AbstractHtmlGeneratingMacro;
import com.opensymphony.util.TextUtils;
import com.talrimex.confluence.utils.TextHtml;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.radeox.macro.parameter.MacroParameter;

public class TOCMacro extends AbstractHtmlGeneratingMacro {
	public static final int LAYOUT_LIST = 0;
	public static final int LAYOUT_SIMPLE = 1;
	public static final int LAYOUT_SQUARED = 2;

    private String[] myParamDescription = {
        "1: anchor",
        "2: layout",
    };

	public TOCMacro() {
		super();
	}
	
	/**
	 * Exercises generateTOC on a hard-coded sample. The text after the first = in "anchor=true"
	 * parses to true, so headings preceded by an anchor become links.
	 */
	public static void main(String[] args) {
		TOCMacro tm = new TOCMacro();
		String param = "anchor=true";

		boolean useAnchors = false;
		String anchorStr = TextUtils.noNull(param).trim();
		int anchorIndex = anchorStr.indexOf("=");
		if (anchorIndex != -1 && anchorIndex < anchorStr.length()) {
			String useAnchorsStr = anchorStr.substring(anchorIndex + 1);
			useAnchors = Boolean.valueOf(useAnchorsStr).booleanValue();
		}
		System.out.println(tm.generateTOC("SIDE TITTEL", "Hello\n{anchor:abc}h3. AAA\naaaaa.\n{anchor:def}h4. BBBB\nbbbbb.\nh5. CCC\ncccccc.\n{anchor:jkl}h3. DDD\ndddddddddd.\n\"", useAnchors, LAYOUT_LIST));
	}

	/**
	 * Level of the previous entry, -1 before the first one. depth counts the ul elements currently
	 * open, and generateTOC resets both fields.
	 */
	private int lasthNum;
	private int depth;

	protected String getHtml(MacroParameter mp) throws IllegalArgumentException, IOException {
		StringBuffer r = new StringBuffer();
		Map contextParams = mp.getContext().getParameters();
		Page page = getPage(contextParams);
		if (page != null) {
			String content = page.getContent();
			if (content != null) {
				// Each option may be given by name or by position. Boolean.valueOf accepts only
				// "true", ignoring case, so any other value disables anchors.
				String useAnchorsStr = TextUtils.noNull(mp.get("anchor", 0)).trim();
				String layoutStr = TextUtils.noNull(mp.get("layout", 1)).trim();
				
				int layout = LAYOUT_LIST;
				if (layoutStr.equalsIgnoreCase("simple"))
					layout = LAYOUT_SIMPLE;
				else if (layoutStr.equalsIgnoreCase("squared"))
					layout = LAYOUT_SQUARED;
					
				boolean useAnchors = Boolean.valueOf(useAnchorsStr).booleanValue();
				
				// Headings are taken only from the first case-insensitive "{toc" onward, so those
				// above the macro are left out. With no match, the whole page is scanned.
				int startOfTOCTag = content.toLowerCase().indexOf("{toc");
				startOfTOCTag = (startOfTOCTag == -1) ? 0 : startOfTOCTag;
				r.append(generateTOC(page.getTitle(), content.substring(startOfTOCTag), useAnchors, layout));
			} else {
				r.append("content == null");
			}
		} else {
			r.append("page == null");
		}
		return r.toString();
	}
	
	private String generateTOC(String pageTitle, String content, boolean useAnchors, int layout) {
		StringBuffer r = new StringBuffer();
		lasthNum = -1;
		depth = 0;

		int nlIndex;
		int currentIndex = 0;
		int fromIndex = currentIndex;
		boolean first = true;
		int firsthNum = -1;
		
		// indexOfHx returns Integer.MAX_VALUE when no marker remains, which ends the loop. Markers
		// match anywhere in the text, not only at line starts.
		while ((currentIndex = indexOfHx(content, fromIndex)) != Integer.MAX_VALUE) {
			nlIndex = content.indexOf("\n", currentIndex);
			if (nlIndex == -1)
				nlIndex = content.length();

			// The character after h is the level digit, and subtracting the first heading's level
			// makes that heading level 0. For example, h3, h4, h5, h3 become 0, 1, 2, 0.
			int hNum = Integer.parseInt(content.substring(currentIndex +1, currentIndex + 2));

			if (first) {
				firsthNum = hNum;
				first = false;
			}
			hNum -= firsthNum;

			// The title runs from after the three-character marker to the end of the line, or to
			// the end of the text if no newline follows.
			String title = TextHtml.text2html(content.substring(currentIndex + "hx.".length(), nlIndex).trim());
			String anchor = getAnchorBefore(content, currentIndex);
			switch (layout) {
				case LAYOUT_LIST:
					generateListEntry(pageTitle, r, hNum, title, anchor, useAnchors);
					break;
				case LAYOUT_SIMPLE:
					generateSimpleEntry(pageTitle, r, hNum, title, anchor, useAnchors);
					break;
				case LAYOUT_SQUARED:
					generateSquaredEntry(pageTitle, r, hNum, title, anchor, useAnchors);
					break;
				default:
					generateListEntry(pageTitle, r, hNum, title, anchor, useAnchors);
					break;
			}
			// Resuming at the newline skips the rest of the heading line, so a second marker on
			// that line is not picked up.
			fromIndex = nlIndex;
		} // End of while
		while (layout == LAYOUT_LIST && depth > 0) {
			r.append("</ul>\n");
			depth--;
		}
		return r.toString();
	}

	/**
	 * Opens or closes one ul per level of difference from the previous entry. For levels 0, 1, 2,
	 * 0, the first entry opens one list (-1 to 0) and the next two open one each, reaching depth
	 * 3. The last closes two, leaving depth 1 for generateTOC to close.
	 */
	private void generateListEntry(String pageTitle, StringBuffer r, int hNum, String title, String anchor, boolean useAnchors) {
		if (hNum > lasthNum) {
			for (int n = lasthNum; n < hNum; n++) {
				depth++;
				r.append("<ul>\n");
			}
		}
		if (hNum < lasthNum) {
			for (int n = hNum; n < lasthNum; n++) {
				r.append("</ul>\n");
				depth--;
			}
		}
		if (useAnchors && anchor != null) {
			r.append("<li><a href=\"#" + encodeForAnchor(pageTitle) + "-" + anchor + "\">" + title + "</a></li>\n");
		} else {
			r.append("<li>" + title + "</li>\n");
		}
		lasthNum = hNum;
	}
	
	private void generateSimpleEntry(String pageTitle, StringBuffer r, int hNum, String title, String anchor, boolean useAnchors) {
		if (useAnchors && anchor != null) {
			r.append("<a href=\"#" + encodeForAnchor(pageTitle) + "-" + anchor + "\">" + title + "</a>&nbsp;");
		} else {
			r.append(title + "&nbsp;");
		}
		lasthNum = hNum;
	}
	
	private void generateSquaredEntry(String pageTitle, StringBuffer r, int hNum, String title, String anchor, boolean useAnchors) {
		if (useAnchors && anchor != null) {
			r.append("[ <a href=\"#" + encodeForAnchor(pageTitle) + "-" + anchor + "\">" + title + "</a> ]&nbsp;&nbsp;");
		} else {
			r.append("[ " + title + " ]&nbsp;&nbsp;");
		}
		lasthNum = hNum;
	}
	
	/**
	 * Strips spaces, then URL-encodes as UTF-8, so a page titled "My Page" with anchor abc links
	 * to #MyPage-abc. A null title comes back as null.
	 */
	private String encodeForAnchor(String str) {
		if (str != null) {
			str = str.replaceAll(" ", "");
			try {
				return URLEncoder.encode(str, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return str;
			}
		}
		return str;
	}

	/**
	 * Missing markers become Integer.MAX_VALUE, so the minimum picks the nearest one found, or
	 * stays MAX_VALUE when none exists.
	 */
	private int indexOfHx(String content, int fromIndex) {
		int h1 = content.indexOf("h1.", fromIndex);
		int h2 = content.indexOf("h2.", fromIndex);
		int h3 = content.indexOf("h3.", fromIndex);
		int h4 = content.indexOf("h4.", fromIndex);
		int h5 = content.indexOf("h5.", fromIndex);
		int h6 = content.indexOf("h6.", fromIndex);
		if (h1 == -1)
			h1 = Integer.MAX_VALUE;
		if (h2 == -1)
			h2 = Integer.MAX_VALUE;
		if (h3 == -1)
			h3 = Integer.MAX_VALUE;
		if (h4 == -1)
			h4 = Integer.MAX_VALUE;
		if (h5 == -1)
			h5 = Integer.MAX_VALUE;
		if (h6 == -1)
			h6 = Integer.MAX_VALUE;
		int temp = Math.min(h1, h2);
		temp = Math.min(temp, h3);
		temp = Math.min(temp, h4);
		temp = Math.min(temp, h5);
		temp = Math.min(temp, h6);
		return temp;
	}

	/**
	 * Backward mirror of indexOfHx. Missing markers become Integer.MIN_VALUE, so the maximum is
	 * the closest preceding marker, or MIN_VALUE if there is none.
	 */
	private int lastIndexOfHx(String content, int fromIndex) {
		int h1 = content.lastIndexOf("h1.", fromIndex);
		int h2 = content.lastIndexOf("h2.", fromIndex);
		int h3 = content.lastIndexOf("h3.", fromIndex);
		int h4 = content.lastIndexOf("h4.", fromIndex);
		int h5 = content.lastIndexOf("h5.", fromIndex);
		int h6 = content.lastIndexOf("h6.", fromIndex);
		if (h1 == -1)
			h1 = Integer.MIN_VALUE;
		if (h2 == -1)
			h2 = Integer.MIN_VALUE;
		if (h3 == -1)
			h3 = Integer.MIN_VALUE;
		if (h4 == -1)
			h4 = Integer.MIN_VALUE;
		if (h5 == -1)
			h5 = Integer.MIN_VALUE;
		if (h6 == -1)
			h6 = Integer.MIN_VALUE;
		int temp = Math.max(h1, h2);
		temp = Math.max(temp, h3);
		temp = Math.max(temp, h4);
		temp = Math.max(temp, h5);
		temp = Math.max(temp, h6);
		return temp;
	}

	/**
	 * Takes the last {anchor: at or before the heading, but only when it starts after the previous
	 * heading marker. Searching from fromIndex - 1 keeps the current heading out of that check. In
	 * the sample, "{anchor:abc}h3. AAA" yields abc, while h5. CCC gets null because its nearest
	 * anchor lies before h4.
	 */
	private String getAnchorBefore(String content, int fromIndex) {
		if (content != null) {
			String lowerContent = content.toLowerCase();
			int begin = lowerContent.lastIndexOf("{anchor:", fromIndex);
			int lasthTag = lastIndexOfHx(lowerContent, fromIndex -1);
			if (begin > lasthTag && begin != -1) {
				int end = lowerContent.indexOf("}", begin);
				if (end != -1 && end > begin) {
					return TextHtml.text2html(content.substring(begin + "{anchor:".length(), end));
				}
			}
		}
		return null;
	}
	
	private Space getSpace(Map contextParams) {
        // Look up a spaceManager component from the XML application context
        SpaceManager spaceManager = ((SpaceManager) ContainerManager.getInstance().getContainerContext().getComponent("spaceManager"));
        // Get the key of the current space
        String currentSpaceKey = ((PageContext)contextParams.get("RENDER_CONTEXT")).getSpaceKey();
        return spaceManager.getSpace(currentSpaceKey);
	}

	/**
	 * The lookups use the PageContext stored under RENDER_CONTEXT. If no page is returned, getHtml
	 * prints "page == null".
	 */
	private Page getPage(Map contextParams) {
        // Look up a pageManager component from the XML application context
        PageManager pageManager = ((PageManager) ContainerManager.getInstance().getContainerContext().getComponent("pageManager"));
        // Get the key of the current space
        String currentSpaceKey = ((PageContext)contextParams.get("RENDER_CONTEXT")).getSpaceKey();
        // Get the title of the current page
        String currentPageTitle = ((PageContext)contextParams.get("RENDER_CONTEXT")).getPageTitle();
        // Look up page in space by its title
        return pageManager.getPage(currentSpaceKey, currentPageTitle);		
	}

    public String[] getParamDescription() {
        return myParamDescription;
    }

    public String getName() {
        return "TOC";
    }

    public String getMacroTag() {
        return "{toc}";
    }
}
