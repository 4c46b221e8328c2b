package com.cytania.reader.xmp;

/**
 * Category of an XMP property: internal (set by the application) or external (set by the user).
 */
public class Category {
    public static final Category INTERNAL = new Category();
    public static final Category EXTERNAL = new Category();

    /**
     * Private constructor: INTERNAL and EXTERNAL are the only instances, compared by identity.
     */
    private Category() {
    }
}
