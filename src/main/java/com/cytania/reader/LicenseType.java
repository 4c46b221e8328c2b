package com.cytania.reader;

/**
 * Stand-in for the maker's licence type: it holds no licence and no key.
 * There is only the one unlicensed type.
 */
public class LicenseType {

    /**
     * The only instance, since the constructor is private, so comparing with == is enough.
     */
    public static final LicenseType UNLICENSED = new LicenseType("unlicensed");

    private String name;

    private LicenseType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
