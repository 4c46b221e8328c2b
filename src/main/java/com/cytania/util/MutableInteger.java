package com.cytania.util;

/**
 * An int that can be changed; equal by value, so it can serve as a reusable hash key.
 */
public class MutableInteger {
    private int value;

    public MutableInteger(int value) {
        this.value = value;
    }

    /**
     * Don't change an instance that is stored as a hash key, or its entry can no longer be found.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public boolean equals(Object o) {
        return o instanceof MutableInteger && ((MutableInteger) o).value == value;
    }

    public int hashCode() {
        // The hash is the value itself, consistent with equals.
        return value;
    }
}
