package com.cytania.reader.eps;

/**
 * Kind of a key: whether the rest of its line gives its arguments.
 */
public class KeyType {
    public final boolean arguments;

    /**
     * name is not kept; only the arguments flag is stored.
     */
    public KeyType(String name, boolean arguments) {
        this.arguments = arguments;
    }
}
