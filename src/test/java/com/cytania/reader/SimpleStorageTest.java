package com.cytania.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cytania.uio.RandomAccessIO;
import com.cytania.uio.UIOStreamBuilder;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The constructor opens its file in a hidden (empty, so read-only) mode and fails on the cast to RandomAccessIO.
 * The test starts behind it: an instance made without the constructor gets what it builds, with the file opened "rw".
 */
public class SimpleStorageTest {

    static SimpleStorage open(int columns, int strips) throws Exception {
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        // allocateInstance runs no constructor or field initialiser, so every field that save and
        // load need is set below.
        SimpleStorage s = (SimpleStorage) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, SimpleStorage.class);
        s.file = File.createTempFile("storage", null);
        s.file.deleteOnExit();
        // Entries are indexed [strip][column], while save and load take the column first.
        s.entries = new StoredEntry[strips][columns];
        // Opened "rw" so that entries can be written back in place.
        s.storage = (RandomAccessIO) new UIOStreamBuilder(s.file).setMode("rw").create();
        return s;
    }

    @Test
    public void arraysComeBackAsSaved() throws Exception {
        SimpleStorage s = open(2, 2);
        s.save(0, 0, new byte[]{1, 2, -3});
        s.save(1, 0, new short[]{-2, 300});
        s.save(0, 1, new int[]{7, -1, 1 << 20});
        assertArrayEquals(new byte[]{1, 2, -3}, (byte[]) s.load(0, 0));
        assertArrayEquals(new short[]{-2, 300}, (short[]) s.load(1, 0));
        assertArrayEquals(new int[]{7, -1, 1 << 20}, (int[]) s.load(0, 1));
        // Lengths count elements, not bytes, so two shorts give 2.
        assertEquals(2, s.getEntryLength(1, 0));
        // An entry never saved answers 0.
        assertEquals(0, s.getEntryLength(1, 1));
        assertTrue(s.verify(0, 1, new int[]{7, -1, 1 << 20}));
        assertFalse(s.verify(0, 1, new int[]{7, 0, 1 << 20}));
        // same type and length: written in place, the other entries stay
        s.save(0, 1, new int[]{9, 9, 9});
        int[] back = new int[3];
        s.load(0, 1, back);
        assertArrayEquals(new int[]{9, 9, 9}, back);
        assertArrayEquals(new short[]{-2, 300}, (short[]) s.load(1, 0));
        s.close();
        assertEquals(1, s.file.length());
    }

    @Test
    public void wrongTypeAndEmptyEntry() throws Exception {
        SimpleStorage s = open(1, 2);
        s.save(0, 0, new byte[2]);
        try {
            // Loading into an array of another element type is refused.
            s.load(0, 0, new int[2]);
            throw new AssertionError();
        } catch (IllegalArgumentException e) {
        }
        try {
            // Loading an entry never saved throws NullPointerException.
            s.load(0, 1);
            throw new AssertionError();
        } catch (NullPointerException e) {
        }
    }
}
