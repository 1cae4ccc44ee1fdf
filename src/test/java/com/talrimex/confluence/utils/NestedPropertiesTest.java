/*
 * getSubModule("a.b") keeps only keys that begin "a.b." and cuts that prefix off. "a.bc", which
 * has no dot after the prefix, and "a.b" itself are left out, which leaves c and d.e.
 */
package com.talrimex.confluence.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NestedPropertiesTest {

    @Test
    public void subModuleKeepsOnlyKeysUnderThePrefixWithThePrefixCut() {
        NestedProperties properties = new NestedProperties();
        properties.setProperty("a.b.c", "1");
        properties.setProperty("a.b.d.e", "2");
        properties.setProperty("a.bc", "3");
        properties.setProperty("a.b", "4");

        NestedProperties sub = properties.getSubModule("a.b");

        assertEquals(2, sub.size());
        assertEquals("1", sub.getProperty("c"));
        assertEquals("2", sub.getProperty("d.e"));
    }
}
