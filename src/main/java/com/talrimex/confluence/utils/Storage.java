/*
 * Keeps a string-keyed HashMap stored as XStream XML in the body of a Confluence page, which is
 * found by title within a space. The constructor configures XStream and loads the map at once.
 * After that, put and get work only on the in-memory copy until save writes the whole map back as
 * the page content. The stored XML is wrapped in {code} markers by encode and unwrapped by decode.
 * If the space or page does not exist, loading gives an empty map and save does nothing.
 */
package com.talrimex.confluence.utils;

import bucket.container.ContainerManager;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.talrimex.confluence.portlets.deployment.Deployment;
import com.talrimex.confluence.portlets.deployment.DeploymentList;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.util.HashMap;
import java.util.List;

public class Storage {
    private static final String prefix = "{code}\n";
    private static final String postfix = "\n{code}";

    private String spaceKey;
    private String title;
    private HashMap map;
    private XStream xs;

    public Storage(String spaceKey, String title) {
        this.spaceKey = spaceKey;
        this.title = title;

        xs = new XStream(new DomDriver());
        // Deserialization is limited to XStream's default allowed types plus anything in the
        // deployment package, so XML that names other classes fails to load.
        XStream.setupDefaultSecurity(xs);
        xs.allowTypesByWildcard(new String[] { "com.talrimex.confluence.portlets.deployment.**" });
        // These aliases set the element names in the stored XML; changing them stops previously
        // saved pages from reading back.
        xs.alias("deploymentlist", DeploymentList.class);
        xs.alias("deployment", Deployment.class);
        xs.alias("map", HashMap.class);
        load();
    }

    public void put(String key, Object o) {
        map.put(key, o);
    }

    public Object get(String key) {
        return map.get(key);
    }

    public void load() {
        String content = getContent(spaceKey, title);
        // Empty content, from a missing page or a blank body, keeps the current map. That map is
        // null only on the first load, and it is then replaced by a fresh HashMap.
        if (content.length() > 0) {
            try {
                map = (HashMap) xs.fromXML(content);
            } catch (Exception e) {
                // An empty map in its place would be saved over the stored data
                throw new IllegalStateException("Can't load page " + title + " of space " + spaceKey + ": " + e.getMessage(), e);
            }
        }

        if (map == null) {
            map = new HashMap();
        }
    }

    public void save() {
        setContent(spaceKey, title, xs.toXML(map));
    }

    private String getContent(String spaceKey, String title) {
        Page page = getPage(spaceKey, title);
        if (page == null)
            return "";
        return decode(page.getContent());
    }

    private void setContent(String spaceKey, String title, String content) {
        Page page = getPage(spaceKey, title);
        if (page == null)
            return;
        page.setContent(encode(content));
    }

    private Page getPage(String spaceKey, String title) {
        SpaceManager sm = (SpaceManager) ContainerManager.getInstance().getContainerContext().getComponent("spaceManager");

        Space space = sm.getSpace(spaceKey);
        if (space == null)
            return null;
        List pages = space.getPages();
        Page page = null;
        for (int n = 0; n < pages.size(); n++) {
            Page candidate = (Page) pages.get(n);
            // Titles are compared exactly, including case, and the first match in the space's page
            // list wins.
            if (candidate.getTitle().equals(title)) {
                page = candidate;
                break;
            }
        }

        return page;
    }

    public static void main(String[] args) {
        String s = encode("<xml>");
        s = decode(s);
    }

    public static String encode(String str) {
        if (str != null)
            str = prefix + str + postfix;
        return str;
    }

    public static String decode(String str) {
        if (str != null) {
            // Trimming first lets the markers match despite surrounding whitespace: "
            // {code}\n<map/>\n{code}\n" trims so that it ends with "\n{code}", both markers come
            // off, and "<map/>" remains.
            str = str.trim();

            // Remove {code} prefix
            if (str.startsWith(prefix))
                str = str.substring(prefix.length());

            // Remove {code} postfix
            if (str.endsWith(postfix)) // Remove trailing \n{code}
                str = str.substring(0, str.length() - postfix.length());

            str = str.trim();
        }
        return str;
    }

}
