/*
 * Holds byte, short and int arrays in a random-access file, one slot per column and strip, so they
 * can be written once and read back later. Each save either rewrites an existing slot in place or
 * appends the array at the end of the file, recording its type code, offset and element count in
 * the entries grid. The load methods seek to the recorded offset and read the elements back. All
 * file access goes through the single storage handle, and the save and load methods are
 * synchronized so seek-then-transfer pairs do not interleave.
 */
package com.cytania.reader;

import com.cytania.uio.RandomAccessIO;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.ReadUtil;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.uio.WriteUtil;
import com.cytania.uio.io.IOutils;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores data arrays temporarily in a file, addressed by column and strip.
 */
public class SimpleStorage {

    File file;
    RandomAccessIO storage;
    /**
     * End of the written data; only ever grows, so a slot replaced by an array of another size or
     * type leaves its old bytes unused in the file.
     */
    long writePos;
    /**
     * Indexed [strip][column]; each entry's type code (1, 2 or 4) is also the byte width of one
     * element, and its length counts elements, not bytes.
     */
    StoredEntry[][] entries;

    public SimpleStorage(int columns, int strips, File file) throws IOException {
        this.file = file;
        entries = new StoredEntry[strips][columns];
        // The open mode passed to the builder is taken from the static messages table.
        storage = (RandomAccessIO) new UIOStreamBuilder(file).setMode(messages[2]).create();
    }

    public synchronized void save(int column, int strip, byte[] ar) throws IOException {
        StoredEntry se = entries[strip][column];
        // A slot is rewritten in place only when it already holds a byte array of the same length;
        // otherwise the data is appended.
        if(se == null || se != null && se.type != 1 || se.length != ar.length) {
            entries[strip][column] = new StoredEntry(1, writePos, ar.length);
            storage.seek(writePos);
            storage.write(ar);
            writePos += ar.length;
        } else {
            storage.seek(se.offset);
            storage.write(ar);
        }
    }

    public synchronized void save(int column, int strip, short[] ar) throws IOException {
        StoredEntry se = entries[strip][column];
        // Example: saving 10 shorts into an empty file records offset 0 and moves writePos to 20;
        // saving 10 shorts there again rewrites bytes 0 to 19.
        if(se == null || se != null && se.length != ar.length || (se.type != 2)) {
            entries[strip][column] = new StoredEntry(2, writePos, ar.length);
            storage.seek(writePos);
            WriteUtil.write(storage, ar);
            writePos += ar.length * 2;
        } else {
            storage.seek(se.offset);
            WriteUtil.write(storage, ar);
        }
    }

    public synchronized void save(int column, int strip, int[] ar) throws IOException {
        StoredEntry se = entries[strip][column];
        if(se == null || se != null && se.length != ar.length || (se.type != 4)) {
            entries[strip][column] = new StoredEntry(4, writePos, ar.length);
            storage.seek(writePos);
            WriteUtil.write(storage, ar);
            // Continuing the example, 3 ints saved next go to offset 20 and move writePos to 32.
            writePos += ar.length * 4;
        } else {
            storage.seek(se.offset);
            WriteUtil.write(storage, ar);
        }
    }

    /**
     * Reads the stored int slot into a fresh array sized from data and compares element by
     * element, so only the first data.length elements are checked.
     */
    public boolean verify(int column, int strip, int[] data) throws IOException {
        int[] stored = new int[data.length];
        load(column, strip, stored);
        for(int index = 0; index < stored.length; index++) {
            if(stored[index] != data[index])
                return false;
        }
        return true;
    }

    /**
     * Compares over the length of the second array.
     */
    public static boolean verify(int[] i, int[] ii) {
        for(int index = 0; index < ii.length; index++) {
            if(ii[index] != i[index])
                return false;
        }
        return true;
    }

    public synchronized void load(int column, int strip, byte[] ar) throws IOException {
        StoredEntry se = entries[strip][column];
        // An empty slot leaves the caller's array untouched, unlike the int overload, which
        // throws.
        if(se != null) {
            if(se.type != 1) {
                throw new IllegalArgumentException(messages[1]);
            }
            storage.seek(se.offset);
            storage.readFully(ar);
        }
    }

    public synchronized void load(int column, int strip, short[] ar) throws IOException {
        StoredEntry se = entries[strip][column];
        if(se != null) {
            if(se.type != 2) {
                throw new IllegalArgumentException(messages[1]);
            }
            storage.seek(se.offset);
            ReadUtil.readFully(storage, ar);
        }
    }

    public synchronized void load(int column, int strip, int[] ar) throws IOException {
        StoredEntry se = entries[strip][column];
        if(se != null) {
            if(se.type != 4) {
                throw new IllegalArgumentException(messages[1]);
            }
            storage.seek(se.offset);
            storage.length();

            // On EOFException the file pointer is printed to standard error and the method returns
            // normally with the array only partly filled.
            try {
                ReadUtil.readFully(storage, ar);
            } catch(EOFException e) {
                System.err.println(storage.getFilePointer());
            }
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Allocates an array of the stored type and length, so the caller need not know either in
     * advance.
     */
    public synchronized Object load(int column, int strip) throws IOException {
        StoredEntry se = entries[strip][column];
        if(se != null) {
            switch(se.type) {
                case 1:
                    byte[] bAr = new byte[se.length];
                    storage.seek(se.offset);
                    storage.readFully(bAr);
                    return bAr;
                case 2:
                    short[] sAr = new short[se.length];
                    storage.seek(se.offset);
                    ReadUtil.readFully(storage, sAr);
                    return sAr;
                case 4:
                    int[] iAr = new int[se.length];
                    storage.seek(se.offset);
                    ReadUtil.readFully(storage, iAr);
                    return iAr;
            }
            // Reached only for a type code other than 1, 2 or 4.
            throw new IllegalArgumentException(new StringBuffer(messages[0]).append(se.type).toString());
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Runs close when the object is garbage-collected, if it has not been closed already.
     */
    protected void finalize() throws Throwable {
        close();
    }

    public void close() {
        IOutils.closeStream((RandomAccessInput) storage);
        FileOutputStream fos = null;
        try {
            // Opening a FileOutputStream truncates the file, so after close it holds a single zero
            // byte and the stored data is gone.
            fos = new FileOutputStream(file);
            fos.write(0);
        } catch(IOException e) {
            //do nothing
        } finally {
            IOutils.closeStream(fos);
        }
    }

    /**
     * Returns the element count, or 0 for an empty slot.
     */
    public int getEntryLength(int column, int strip) {
        if(entries[strip][column] != null) {
            return entries[strip][column].length;
        }
        return 0;
    }

    /**
     * Filled once by the static initializer; index 0 prefixes the unknown-type message, index 1 is
     * the type-mismatch message and index 2 is the open mode.
     */
    private static String[] messages;

    static {
        //NON-NLS-BEGIN
        String[] strings = new String[3];
        char[] chars = "".toCharArray();
        for(int pos = 0; pos < chars.length; pos++) {
            chars[pos] = (char) (chars[pos] ^ (pos % 5 == 0 ? 64 : pos % 5 == 1 ? 26 : pos % 5 == 2 ? 101 : pos % 5 == 3 ? 122 : 69));
        }
        strings[0] = new String(chars).intern();
        chars = "".toCharArray();
        for(int pos = 0; pos < chars.length; pos++) {
            chars[pos] = (char) (chars[pos] ^ (pos % 5 == 0 ? 64 : pos % 5 == 1 ? 26 : pos % 5 == 2 ? 101 : pos % 5 == 3 ? 122 : 69));
        }
        strings[1] = new String(chars).intern();
        chars = "".toCharArray();
        for(int pos = 0; pos < chars.length; pos++) {
            chars[pos] = (char) (chars[pos] ^ (pos % 5 == 0 ? 64 : pos % 5 == 1 ? 26 : pos % 5 == 2 ? 101 : pos % 5 == 3 ? 122 : 69));
        }
        strings[2] = new String(chars).intern();
        messages = strings;
    }
}
