/*
 * Checks text substitution and prefix tests on TextBuilder, content matching of Node and NodeList
 * lookup, and that the catalog's private stream reader collects a whole stream from reads that
 * each return little.
 */
package com.dalbetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.NodeList;
import com.dalbetro.utils.core.TextBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The text rules that the dialogs' texts, the save files and the string catalog rest on.
 */
public class TextRulesTest {

    @Test
    public void replaceAllReplacesEveryMatchFromTheStartAndStartsWithTakesAnyPrefix() {
        TextBuilder text = new TextBuilder("%d of %d, best %d");
        // The count returned is the number of replacements: all three "%d" become "40".
        assertEquals(3, text.replaceAll(new TextBuilder("%d"), new TextBuilder("40")));
        assertEquals("40 of 40, best 40", text.toString());
        assertTrue(text.startsWith("40 of"));
        // A prefix longer than the text itself gives false.
        assertFalse(text.startsWith("40 of 40, best 40 and more"));
    }

    @Test
    public void nodesOfTheSameContentMatchAndAreFoundInLists() {
        Node saved = new Node(new TextBuilder("{score{5}time{12.5}}"));
        Node loaded = new Node(new TextBuilder("{score{5}time{12.5}}"));
        assertTrue(saved.matches(loaded));
        assertFalse(saved.matches(new Node(new TextBuilder("{score{6}time{12.5}}"))));
        NodeList list = new NodeList(2);
        list.add(saved);
        // The list finds loaded, a separate Node with the same text, at index 0, so the lookup
        // goes by content and not by object.
        assertEquals(0, list.indexOf(loaded));
    }

    @Test
    public void theCatalogReadsAStreamToItsEndHoweverLittleEachReadGives() throws Exception {
        String text = "{Key{" + "x".repeat(600) + "}}";
        InputStream trickle = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Each read returns at most 100 bytes, so the 607-byte text (5 + 600 + 2) takes
                // seven reads to arrive.
                return super.read(b, off, Math.min(len, 100));
            }

            @Override
            public synchronized int available() {
                // Reporting 0 keeps the reader from relying on available() to size the read or to
                // detect the end.
                return 0;
            }
        };
        // readText is private and static, so it is reached by reflection and invoked with a null
        // target.
        Method readText = StringCatalog.class.getDeclaredMethod("readText", InputStream.class, boolean.class);
        readText.setAccessible(true);
        assertEquals(text, readText.invoke(null, trickle, false).toString());
    }
}
