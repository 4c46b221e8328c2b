package com.cytania.reader.parser;

/**
 * The words that follow a key on its line.
 */
public class Arguments {
    private String[] values;

    Arguments(ICharSequence[] words) {
        values = new String[words.length];
        for (int i = 0; i < words.length; i++) {
            values[i] = words[i].toString();
        }
    }

    public String getArgument(int i) {
        // An i outside the range of arguments throws ArrayIndexOutOfBoundsException.
        return values[i];
    }

    /**
     * @return the first argument that starts with prefix, null if there is none
     */
    public String getArgument(String prefix) {
        for (int i = 0; i < values.length; i++) {
            // The first match in order wins.
            if (values[i].startsWith(prefix)) {
                return values[i];
            }
        }
        return null;
    }
}
