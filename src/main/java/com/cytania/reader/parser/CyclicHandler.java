/*
 * Turns a character stream into dictionary lookups. A 256-slot table sorts each character as
 * plain, delimiter or break. Plain characters fill a buffer and a delimiter ends a token. A break
 * looks up the stacked tokens in the parser's dictionary and posts the entry back to the parser.
 * The stack and afterDelimiter persist between calls, so characters must arrive in stream order.
 */
package com.cytania.reader.parser;

import com.cytania.reader.eps.VKey;
import com.cytania.util.Stack;

public class CyclicHandler implements CharHandler {
    protected StreamParser parser;
    protected Stack params = new Stack();
    CharList charBuffer = new CharList();

    /**
     * Indexed by character code, with 0 meaning unclassified; a constructor given a code of 256 or
     * more throws ArrayIndexOutOfBoundsException.
     */
    char[] charTypes = new char[256];

    private static final char TYPE_PLAIN = 1;
    private static final char TYPE_BREAK = 2;
    private static final char TYPE_DELIMITER = 3;

    boolean afterDelimiter;

    private static String errorPrefix;

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        if (chars.length > 0) do {
            chars[i] ^= (i % 5 == 0) ? 57 : (i % 5 == 1) ? 41 : (i % 5 == 2) ? 124 : (i % 5 == 3) ? 93 : 92;
            i++;
        } while (i < chars.length);
        errorPrefix = new String(chars).intern();
    }

    /**
     * Later loops overwrite earlier ones, so a character listed as both delimiter and break acts
     * as a break.
     */
    public CyclicHandler(StreamParser parser, char[] plain, char[] delimiters, char[] breaks) {
        this.parser = parser;
        for (int i = 0; i < plain.length; i++) {
            charTypes[plain[i]] = TYPE_PLAIN;
        }
        for (int i = 0; i < delimiters.length; i++) {
            charTypes[delimiters[i]] = TYPE_DELIMITER;
        }
        for (int i = 0; i < breaks.length; i++) {
            charTypes[breaks[i]] = TYPE_BREAK;
        }
    }

    public CyclicHandler(StreamParser parser, char[] delimiters, char[] breaks) {
        this.parser = parser;
        for (int i = 0; i < charTypes.length; i++) {
            charTypes[i] = TYPE_PLAIN;
        }
        for (int i = 0; i < delimiters.length; i++) {
            charTypes[delimiters[i]] = TYPE_DELIMITER;
        }
        for (int i = 0; i < breaks.length; i++) {
            charTypes[breaks[i]] = TYPE_BREAK;
        }
    }

    public boolean nextChar(char s, long offset) {
        parser.offset = offset;
        boolean ok = true;
        if (isBreakChar(s)) {
            charBuffer.compact();
            if (charBuffer.length() > 0) {
                params.push(charBuffer);
            }
            // Popping fills the array from the end to restore push order: for tokens x then y, cl
            // becomes [x, y].
            ICharSequence[] cl = new ICharSequence[params.getCount()];
            for (int i = 1; i <= cl.length; i++) {
                cl[cl.length - i] = (ICharSequence) params.pop();
            }
            Entry e = parser.dictionary.getEntry(cl, offset);
            ok &= parser.postParserEvent(this, e);
            afterDelimiter = false;
            charBuffer = new CharList();
        } else if (isPlainChar(s)) {
            ok = charBuffer.add(s);
        } else if (isDelimiterChar(s)) {
            charBuffer.compact();
            if (charBuffer.length() > 0) {
                // The first token after a break becomes a comment key and later ones are pushed:
                // with ',' as delimiter and ';' as break, key,x,y; stores key as a comment and
                // passes x and y as parameters. An empty buffer, as between two delimiters,
                // changes nothing.
                if (afterDelimiter) {
                    params.push(charBuffer);
                } else {
                    parser.dictionary.addKey(new VKey(charBuffer.toString(), VKey.KEY_TYPE_COMMENT), offset);
                }
                // A fresh buffer is needed because the old one may now be held by the stack.
                charBuffer = new CharList();
                afterDelimiter = true;
            }
        } else {
            System.err.println(errorPrefix + s);
        }
        return ok;
    }

    protected boolean isPlainChar(char s) {
        return (s >= 0 && s < charTypes.length) && (charTypes[s] == TYPE_PLAIN);
    }

    protected boolean isBreakChar(char s) {
        return (s >= 0 && s < charTypes.length) && (charTypes[s] == TYPE_BREAK);
    }

    protected boolean isDelimiterChar(char s) {
        return (s >= 0 && s < charTypes.length) && (charTypes[s] == TYPE_DELIMITER);
    }
}
