package com.cytania.util;

import java.util.LinkedList;

/**
 * First in, first out: pop returns the oldest pushed element.
 */
public class Fifo {
    private final LinkedList list = new LinkedList();

    public void push(Object o) {
        list.addLast(o);
    }

    public Object pop() {
        // Throws NoSuchElementException when nothing is queued; it never answers null.
        return list.removeFirst();
    }
}
