package com.cytania.java;

/**
 * An event carrying a command; the id is 0 unless given.
 */
public class ActionEvent extends Event {
    public final String command;

    public ActionEvent(Object source, String command) {
        // Delegates with id 0, so a command event built without an id always carries 0.
        this(source, command, 0);
    }

    public ActionEvent(Object source, String command, int id) {
        super(source, id);
        this.command = command;
    }
}
