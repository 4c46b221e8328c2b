/*
 * Holds one cross-reference entry: a byte offset, a generation number and an in-use flag. debug
 * prints all three on one line, offset and generation in hexadecimal, joined by the separator set
 * in the static initializer.
 */
package com.cytania.reader.pdf;

public class CREntry {
    long offset;
    int generation;
    boolean inUse;
    private static String separator;
    
    public void debug(){
        System.out.print(Long.toHexString(offset));
        System.out.print(separator);
        System.out.print(Integer.toHexString(generation));
        System.out.print(separator);
        System.out.println(inUse);
    }

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        if (chars.length > 0) do {
            chars[i] ^= (i % 5 == 0) ? 49 : (i % 5 == 1) ? 54 : (i % 5 == 2) ? 124 : (i % 5 == 3) ? 48 : 115;
            i++;
        } while (i < chars.length);
        separator = new String(chars).intern();
    }
}
