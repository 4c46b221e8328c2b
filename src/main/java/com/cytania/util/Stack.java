package com.cytania.util;

public class Stack extends java.util.Stack {

    /**
     * The same as size(), named like Vector.getCount and HashBag.getCount.
     */
    public int getCount() {
        return size();
    }
}
