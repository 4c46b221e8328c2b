package com.cytania.reader.eps;

/**
 * Kind of a key: whether the rest of its line gives its arguments.
 */
public class KeyType {
    String name;
    public final boolean arguments;

    public KeyType(String name, boolean arguments) {
        this.name = name;
        this.arguments = arguments;
    }
}
