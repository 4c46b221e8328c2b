package com.cytania.reader;

/**
 * Stand-in for the maker's codebase configuration: no codebase is configured.
 */
public class CodebaseConfig {

    public static final CodebaseConfig instance = new CodebaseConfig();

    String codebase;

    /**
     * Returns its argument unchanged, null included.
     */
    static String toUrlString(String codebase) {
        return codebase;
    }
}
