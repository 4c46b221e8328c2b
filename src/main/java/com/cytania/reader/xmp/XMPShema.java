package com.cytania.reader.xmp;

import com.cytania.reader.eps.KeyType;
import com.cytania.reader.eps.VKey;
import com.cytania.util.Vector;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * XMP schema with its namespace, prefix and properties.
 */
public class XMPShema {
    //categories
    public static final Category INTERNAL = Category.INTERNAL;
    public static final Category EXTERNAL = Category.EXTERNAL;
    final static Hashtable shemasByName = new Hashtable();
    /**
     * Prefix of shema
     */
    String prefix;
    /**
     * Namespace of shema
     */
    String namespace;
    public static final KeyType KEY_TYPE;
    private static String keyTypeName;
    /**
     * Name of shema
     */
    private String name;
    final Hashtable properties = new Hashtable();
    Vector keys = new Vector();

    /**
     * Create a new XMPShema
     * @param namespace Namespace of shema
     * @param prefix Prefix of shema
     * @param name Name of shema
     */
    XMPShema(String namespace, String prefix, String name) {
        this.namespace = namespace;
        this.prefix = prefix;
        this.name = name;
        shemasByName.put(name, this);
    }

    /**
     * Get the name of the shema
     * @return The name of the shema
     */
    public String getName() {
        return name;
    }

    /**
     * Get the namespace of the shema.
     * @return The namespace of the shema
     */
    public String getNamespace() {
        return namespace;
    }

    /**
     * Get the prefix of the shema
     * @return The prefix of the shema
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * Add a new property to the shema.
     * @param property Property to add
     * @return Added property
     */
    Property addProperty(Property property) {
        property.shema = this;
        properties.put(property.propertyName, property);
        VKey key = new VKey(property.propertyName, KEY_TYPE);
        keys.add(key);
        return property;
    }

    /**
     * Get an existing property from the shema.
     * @param propertyName Name of property to get
     * @return The existing property or null.
     */
    public Property getProperty(String propertyName) {
        return (Property) properties.get(propertyName);
    }

    /**
     * Get an enumeration of property names from the shema.
     * @return An enumeration of property names
     */
    public Enumeration propertyNames() {
        return properties.keys();
    }

    /**
     * Get an enumeration of properties from the shema.
     * @return An enumeration of properties
     */
    public Enumeration properties() {
        return properties.elements();
    }

    /**
     * Get a shema
     * @param shemaName name of shema to get
     * @return shema with the given name
     */
    public static XMPShema getShema(String shemaName) {
        return (XMPShema) shemasByName.get(shemaName);
    }

    /**
     * Return list of keys defined in this shema.
     * @return list of keys
     */
    public VKey[] getKeys() {
        VKey[] vkeys = new VKey[keys.size()];
        keys.toArray(vkeys);
        return vkeys;
    }

    public static class Property {
        XMPShema shema;
        String propertyName;
        ValueType valueType;
        Category category;
        String description;
        VKey vKey;

        /**
         * Create a new property
         * @param propertyName name of property
         * @param valueType type of value
         * @param category category for this property
         * @param description description of property
         */
        public Property(String propertyName, ValueType valueType, Category category, String description) {
            this.propertyName = propertyName;
            this.valueType = valueType;
            this.category = category;
            this.description = description;
            vKey = new VKey(propertyName, KEY_TYPE);
        }

        /**
         * Get the name of the property
         * @return The name of the property
         */
        public String getProperty() {
            return propertyName;
        }

        /**
         * Get the value type of the property
         * @return The value type of the property
         */
        public ValueType getValueType() {
            return valueType;
        }

        /**
         * Get the category of the property
         * @return The category of the property
         */
        public Category getCategory() {
            return category;
        }

        /**
         * Get the description of the property
         * @return The description of the property
         */
        public String getDescription() {
            return description;
        }

        /**
         * Get the shema this property belongs too.
         * @return The schema this property belongs too.
         */
        public XMPShema getShema() {
            return shema;
        }

        /**
         * Get the prefix of the schema
         * @return The prefix of the schema
         */
        public String getPrefix() {
            return shema.prefix;
        }

        /**
         * Get the namespace of the schema
         * @return The namespace of the schema
         */
        public String getNamespace() {
            return shema.namespace;
        }

        public VKey getVKey() {
            return vKey;
        }
    }

    // decodes the key type name and creates KEY_TYPE
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        boolean readyToCheck = length != 1;
        while (true) {
            if (!readyToCheck) {
                char[] target = chars;
                int pos = index;
                while (true) {
                    target[pos] = (char) (target[pos] ^ ((index % 5) != 0 ? (index % 5) != 1 ? (index % 5) != 2 ? (index % 5) != 3 ? 109 : 66 : 89 : 4 : 110));
                    index++;
                    if (limit != 0) {
                        readyToCheck = true;
                        break;
                    } else {
                        target = chars;
                        pos = limit;
                    }
                }
            } else if (limit > index) {
                readyToCheck = false;
            } else {
                keyTypeName = new String(chars).intern();
                KEY_TYPE = new KeyType(keyTypeName, false);
                break;
            }
        }
    }

    // built after KEY_TYPE: the schemas' properties make VKeys of that type
    static XMPShema[] shemas =
            new XMPShema[]{
                    BasicJobTicket.SHEMA,
                    DublinCore.SHEMA,
                    EXIFShema.SHEMA,
                    Iptc4XmpCore.SHEMA,
                    MediaManagement.SHEMA,
                    PagedText.PAGED_TEXT,
                    PDFShema.PDF_SHEMA,
                    PhotoshopShema.SHEMA,
                    RightsManagement.RIGHTS_MANAGEMENT,
                    TIFFShema.SHEMA,
                    XMPBasicShema.XMP_BASIC_SHEMA,
                    XMPDynamicMediaSchema.XMP_DYNAMIC_MEDIA_SCHEMA,
                    CameraRawShema.CAMERA_RAW_SHEMA,
            };
}
