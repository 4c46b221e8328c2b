package com.cytania.util;

/**
 * Stand-in for the maker's missing licence resource holder (see gaps decision 4). It holds no licence, no key and
 * no resource: every entry of res is an empty list, so res[i].indexOf(key) is -1 for any key, also for "", and each
 * licence check that looks a key up in it fails. Nothing changes this.
 */
public class Pub {
    private static final Pub instance = new Pub();

    public final Vector[] res = new Vector[19];

    private Pub() {
        // Each slot gets its own empty Vector, so no entry of res is null.
        for (int i = 0; i < res.length; i++) {
            res[i] = new Vector();
        }
    }

    public static Pub getInstance() {
        return instance;
    }
}
