package com.cytania.java;

/**
 * An event posted by a reader to its listeners.
 */
public class Event {
    public final Object source;
    public final int id;

    /**
     * Source and id are fixed at construction; subclasses pass their own id.
     */
    public Event(Object source, int id) {
        this.source = source;
        this.id = id;
    }
}
