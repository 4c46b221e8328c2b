package com.cytania.reader.parser;

import com.cytania.reader.eps.VKey;
import com.cytania.uio.RandomAccessInput;
import com.cytania.util.HashBag;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Finds the registered keys in a stream. The words that follow a key up to the end of its line are
 * its arguments (unless its type takes none). Each key found is posted as an Entry to the listeners
 * of the key and to those of its parent key.
 */
public class StreamParser implements CharHandler {
    /**
     * offset of the char being read
     */
    public long offset;
    KeyDictionary dictionary = new KeyDictionary();
    private HashBag listeners = new HashBag();
    private Hashtable parents = new Hashtable();

    /**
     * the nodes reached by the keys begun but not ended
     */
    private Vector matches = new Vector();
    /**
     * the arguments read so far, null while no key line is open
     */
    private Vector words;
    private CharList word = new CharList();
    /**
     * a carriage return ended the key line; a line feed may follow
     */
    private boolean lineEnd;

    public void register(VKey key) {
        dictionary.put(key);
    }

    /**
     * The entries of key go to the listeners of parent as well.
     */
    public void register(VKey key, VKey parent) {
        // Only records the parent; the key must also be given to register(key) for it to be found.
        parents.put(key, parent);
    }

    public void addParserListener(VKey key, ParserListener listener) {
        // A key may have several listeners.
        listeners.put(key, listener);
    }

    /**
     * Reads length bytes from start, one char per byte, until a listener stops it.
     */
    public void parse(RandomAccessInput in, long start, long length) throws IOException {
        // Each byte becomes one char from 0 to 255, with no charset decoding.
        byte[] buffer = new byte[8192];
        long pos = start;
        long end = start + length;
        in.seek(start);
        while (pos < end) {
            // Never reads past end; a read of 0 or less ends the parse early.
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, end - pos));
            if (n <= 0) {
                break;
            }
            for (int i = 0; i < n; i++, pos++) {
                if (!nextChar((char) (buffer[i] & 0xFF), pos)) {
                    return;
                }
            }
        }
        // A key line still open at the end of the range is closed there, so its entry is still
        // posted.
        if (words != null) {
            endLine(pos);
        }
    }

    public boolean nextChar(char c, long offset) {
        this.offset = offset;
        if (words != null) {
            // Any char after a carriage return ends the line, line feed or not; a lone CR ends the
            // line before that char.
            if (lineEnd || c == '\n') {
                // Example: CR at 10 and LF at 11 give end 12; CR at 10 and 'x' at 11 give end 11.
                boolean ok = endLine(c == '\n' ? offset + 1 : offset);
                // The line feed is used up; any other char goes on to key matching, unless a
                // listener stopped.
                if (c == '\n' || !ok) {
                    return ok;
                }
            } else {
                if (c == '\r') {
                    lineEnd = true;
                } else if (c == ' ' || c == '\t') {
                    addWord();
                } else {
                    word.add(c);
                }
                // While a key line is open no key is matched, so argument chars never start a key.
                return true;
            }
        }
        // every char may begin a key: go on with each match begun so far, the longest first
        matches.addElement(dictionary.root);
        VKey key = null;
        int k = 0;
        // Surviving nodes move to the front (k), so older, longer matches are tried first and the
        // first key reached wins. With keys "ab" and "b", input "ab" finds "ab".
        for (int j = 0; j < matches.size() && key == null; j++) {
            CharNode node = (CharNode) matches.elementAt(j);
            int i = node.getIndex(c);
            if (i >= 0) {
                node = (CharNode) node.children.elementAt(i);
                key = node.key;
                matches.setElementAt(node, k++);
            }
        }
        // A found key drops every partial match, so keys never overlap; otherwise only the k nodes
        // that advanced are kept.
        matches.setSize(key == null ? k : 0);
        if (key == null) {
            return true;
        }
        // Offset of the key's first char: a 3-char key whose last char is at 42 starts at 40.
        dictionary.addKey(key, offset + 1 - key.name.length());
        if (key.type.arguments) {
            // Opens the key line: the following chars are arguments up to the line end.
            words = new Vector();
            return true;
        }
        // A key without arguments is posted at once, ending just after its last char.
        return postParserEvent(this, dictionary.getEntry(new ICharSequence[0], offset + 1));
    }

    private void addWord() {
        // Trimmed once the word is complete; an empty word from repeated blanks is not stored, and
        // the same CharList is reused.
        word.compact();
        if (word.length() > 0) {
            words.addElement(word);
            word = new CharList();
        }
    }

    private boolean endLine(long end) {
        addWord();
        ICharSequence[] args = new ICharSequence[words.size()];
        words.copyInto(args);
        // words back to null lets key matching resume with the next char.
        words = null;
        lineEnd = false;
        return postParserEvent(this, dictionary.getEntry(args, end));
    }

    /**
     * @return false if a listener wants the parsing to stop
     */
    public boolean postParserEvent(CharHandler source, Entry entry) {
        ParserEvent evt = new ParserEvent(source, entry);
        boolean ok = post(evt, entry.key);
        VKey parent = (VKey) parents.get(entry.key);
        if (parent != null) {
            // &= rather than &&: the parent's listeners are told even when the key's listeners
            // asked to stop.
            ok &= post(evt, parent);
        }
        return ok;
    }

    private boolean post(ParserEvent evt, VKey key) {
        boolean ok = true;
        for (int i = 0; i < listeners.getCount(key); i++) {
            // Every listener is called even after one returns false; the result is false if any
            // did.
            ok &= ((ParserListener) listeners.get(key, i)).gotToken(evt);
        }
        return ok;
    }
}
