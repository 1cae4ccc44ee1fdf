/*
 * A Properties subclass that can copy a prefixed group of keys into a new, separate set with the
 * prefix removed.
 */
package com.talrimex.confluence.utils;

import java.util.Enumeration;
import java.util.Properties;

public class NestedProperties extends Properties {

    /**
     * Extract module part of property. E.g. a.b.c.d with module a.b.c === d
     *
     */
    public NestedProperties getSubModule(String subModule) {
        NestedProperties result = new NestedProperties();
        Enumeration e = propertyNames();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            // The dot is part of the match, so for submodule db the key db.url becomes url, while
            // dbx.url and db itself are left out.
            if (key.startsWith(subModule + ".")) {
                String subKey = key.substring((subModule + ".").length());
                result.setProperty(subKey, getProperty(key));
            }
        }

        return result;
    }
}
