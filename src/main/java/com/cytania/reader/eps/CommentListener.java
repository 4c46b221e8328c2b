/*
 * Parser callback for comment entries. It reads one named argument from the entry's first argument
 * group and strips double quotes and surrounding blanks. The result is registered as a
 * comment-type VKey with the owner's parser, once on its own and once paired with
 * EPSConstants.BEGIN_BINARY. The entry is then pushed onto owner.imageDataEntries.
 */
package com.cytania.reader.eps;

import com.cytania.reader.parser.Arguments;
import com.cytania.reader.parser.Entry;
import com.cytania.reader.parser.ParserEvent;
import com.cytania.reader.parser.ParserListener;

/**
 * ParserListener for EPSReader
 * Creates and registers VKeys for Entries with type COMMENT
 */
final class CommentListener implements ParserListener {
    private final EPSReader owner;
    private static String argumentName;

    /**
     * Always returns true.
     */
    public boolean gotToken(ParserEvent evt) {
        final Entry entry = evt.getEntry();
        final Arguments arguments = entry.getArguments(0);
        final String argument = arguments.getArgument(argumentName);
        // Quotes become spaces before trimming, so "\"Photo\"" gives Photo, while an inner quote
        // such as a"b leaves a"b as "a b".
        final String key = argument.replace('"', ' ').trim();
        final VKey vKey = new VKey(key, VKey.KEY_TYPE_COMMENT);

        // The same key object is registered twice, first alone and then with BEGIN_BINARY.
        owner.parser.register(vKey);

        owner.parser.register(vKey, EPSConstants.BEGIN_BINARY);

        owner.imageDataEntries.push(entry);

        return true;
    }

    CommentListener(EPSReader owner) {
        this.owner = owner;
    }

    // strings are stored masked and unmasked when the class is loaded
    private static String decode(String s) {
        // XORs each char with one of five values picked by position modulo 5 and interns the
        // result.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 95;
                    break;
                case 1:
                    mask = 6;
                    break;
                case 2:
                    mask = 64;
                    break;
                case 3:
                    mask = 33;
                    break;
                default:
                    mask = 51;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    static {
        // Set at class load; it names the argument looked up in gotToken.
        argumentName = decode("");
    }
}
