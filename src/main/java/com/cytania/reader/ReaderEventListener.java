package com.cytania.reader;

import com.cytania.java.Event;

/**
 * Receives the events that readers and producers post (LoadEvent, ProgressEvent, ActionEvent).
 */
public interface ReaderEventListener {

    /**
     * Every event kind arrives through this one method; tell them apart by class and id.
     */
    void handleEvent(Event event);
}
