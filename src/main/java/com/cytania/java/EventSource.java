package com.cytania.java;

/**
 * Holds the obfuscator's opaque-predicate flags: plain static fields, false, never set here.
 */
public class EventSource {
    /**
     * Plain static fields, not volatile: a write on one thread need not be seen by another.
     */
    public static boolean flag;
    public static boolean flowFlag;
    public static boolean branchFlag;
    public static boolean c;
    public static boolean guardFlag;
    public static boolean toggled;
    public static boolean toggleChecks;
}
