/*
 * Parses an international text chunk whose zero-byte-separated fields hold the keyword, then a
 * compression flag and method, a language tag, a translated keyword and the text. The constructors
 * only pass the bytes to AbstractChunk; the fields are filled by init, which walks the payload
 * with indexOfByte to find each separator in turn.
 */
package com.cytania.reader.png.chunk;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * International textual data.
 */
public class iTXtchunk extends AbstractChunk implements PNGTextChunk {
    public static final String NAME = unmask(toMaskedChars(""));
    public static final int TYPE = name2int(unmask(toMaskedChars("")));

    public static final int MAX_KEYWORD_LENGTH = 79;

    String keyword;
    boolean compressed;
    int compressionMethod;
    String languageTag;
    String translatedKeyword;
    String text;
    int textOffset;

    public iTXtchunk(byte[] data) throws IOException {
        super(TYPE, data);
    }

    public iTXtchunk(RandomAccessInput in, long offset, int length) throws IOException {
        super(TYPE, in, offset, length);
    }

    protected void init() {
        int keywordLength = indexOfByte((byte) 0, data, 0);
        keyword = new String(data, 0, keywordLength);
        int p = keywordLength + 1;
        // Only a flag value of exactly 1 counts as compressed; any other value is read as plain
        // text.
        compressed = data[p++] == 1;
        compressionMethod = data[p++];
        int b = indexOfByte((byte) 0, data, p);
        // The keyword and language tag are decoded with the platform default charset, while the
        // translated keyword and text use UTF-8.
        languageTag = new String(data, p, b - p);
        p = b + 1;
        b = indexOfByte((byte) 0, data, p);
        translatedKeyword = new String(data, p, b - p, StandardCharsets.UTF_8);
        // compressionMethod is not checked; compressed text is inflated from after the third
        // separator to the end of the data.
        if (compressed) {
            p = b + 1;
            text = new String(DeflateCodec.decompress(data, p, data.length - p), StandardCharsets.UTF_8);
        } else {
            // textOffset is set only on this uncompressed path and stays 0 otherwise.
            textOffset = b + 1;
            text = new String(data, textOffset, data.length - textOffset, StandardCharsets.UTF_8);
        }
    }

    /**
     * Scans linearly from offset and returns the first matching index, or -1; for example,
     * {'a','b',0,1} from offset 0 gives 2.
     */
    private static int indexOfByte(byte n, byte[] data, int offset) {
        int i = offset;
        while (i < data.length) {
            if (data[i] == n) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public String getTranslatedKeyword() {
        return translatedKeyword;
    }

    public String getText() {
        return text;
    }

    // Single-character strings get their first character flipped; longer ones pass unchanged.
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length != 1) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x34;
        return chars;
    }

    // XORs every character with a rolling five-value key.
    private static String unmask(char[] chars) {
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
