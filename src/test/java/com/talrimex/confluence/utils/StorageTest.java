/*
 * Tests Storage, which keeps a map as XML inside {code} tags on a page. The constructor loads the
 * page given by space key and title, save writes the map back, and encode and decode add and strip
 * the {code} wrapper.
 */
package com.talrimex.confluence.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import bucket.container.ContainerManager;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;

import org.junit.Test;

public class StorageTest {

    private static Page addDataPage(String spaceKey, String content) {
        Space space = new Space(spaceKey, "Storage");
        Page page = new Page(space, "Data", content, null);
        space.getPages().add(page);
        ((SpaceManager) ContainerManager.getInstance().getContainerContext().getComponent("spaceManager")).saveSpace(space);
        return page;
    }

    @Test
    public void savesTheMapAsCodeInThePageAndLoadsItBack() {
        // The page starts empty, which loads as an empty map.
        Page page = addDataPage("STORE", "");

        Storage storage = new Storage("STORE", "Data");
        assertNull(storage.get("answer"));
        storage.put("answer", "42");
        storage.save();

        // The saved content begins with a {code} line followed by the map's XML root.
        assertEquals("{code}\n<map>", page.getContent().substring(0, "{code}\n<map>".length()));
        assertEquals("42", new Storage("STORE", "Data").get("answer"));
    }

    @Test
    public void aPageThatCannotBeLoadedIsLeftAsItIs() {
        // The XML here cannot be parsed, so save throws IllegalStateException and the page keeps
        // its content untouched.
        Page page = addDataPage("BROKEN", "{code}\n<map><entry>\n{code}");

        try {
            new Storage("BROKEN", "Data").save();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("{code}\n<map><entry>\n{code}", page.getContent());
        }
    }

    @Test
    public void decodeStripsTheCodeTagsAndSurroundingSpace() {
        // decode removes the whitespace around the wrapper, and text with no {code} tags comes
        // back as it is.
        assertEquals("<xml/>", Storage.decode("  " + Storage.encode("<xml/>") + "\n"));
        assertEquals("plain", Storage.decode("plain"));
    }
}
