package com.cytania.reader;

/**
 * Stand-in for the maker's licence provider: it holds no licence and no key,
 * and always answers the unlicensed type.
 */
public class LicenseProvider {

    public static LicenseType getLicenseType() {
        // No lookup is made; every caller gets the same shared instance.
        return LicenseType.UNLICENSED;
    }
}
