/*
 * Defines a fixed set of named EpsKey constants, each pairing a name string with a category:
 * comment keys (VKey.KEY_TYPE_COMMENT) or dictionary keys (VKey.KEY_TYPE_DICTIONARY). Most names
 * are built while the class initializes, by passing a literal first through xorChars and then
 * through charsToString, which XOR the characters and intern the result. The brace delimiters and
 * the two TIFF header keys are built from plain literals or bytes instead. Keys that open a block
 * get their closing key, or an array of related keys, as a constructor argument, so each such
 * partner is declared above the key that names it. keys() exposes the shared static keyTable.
 */
package com.cytania.reader.eps;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds only static members and gives the class no constructor, so the compiler supplies a public
 * no-argument one; the constants are used through the class name.
 */
public class EPSConstants {
    /**
     * Raw, synchronized Hashtable shared by the whole class. It is declared above every key field,
     * and static fields initialize in textual order, so it is already non-null while the EpsKey
     * constants below are built.
     */
    static final Hashtable keyTable = new Hashtable();

    //AdobePS comments
    public static final VKey WIDTH = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_DICTIONARY);
    public static final VKey VMUSAGE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey VMLOCATION = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey VIEWING_ORIENTATION = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey VERSION = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey VMI = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey TRAILER = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey TITLE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    /**
     * Dictionary-type keys are spread through the block rather than grouped, so a key's category
     * is known only from its second constructor argument, not from where it sits.
     */
    public static final VKey SKIP_IMAGE_PROC = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_DICTIONARY);
    public static final VKey ROUTING = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey RGB_CUSTOM_COLOR = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey REQUIREMENTS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey RAW_DATA = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_DICTIONARY);
    public static final VKey PS_ADOBE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey PROOF_MODE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey PAGE_TRAILER = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey PAGE_RESOURCES = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey PAGE_REQUIREMENTS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey PAGE_PROCESS_COLORS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey PAGE_ORIENTATION = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey PAGE_MEDIA = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey PAGE_CUSTOM_COLORS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey PAGE_BOUNDING_BOX = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey PAGES = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey PAGE_FONTS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey PAGE_FILES = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey PAGE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey ORIGIN = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey ORIENTATION = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey OPERATOR_MESSAGE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey OPERATOR_INTERVENTION = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    /**
     * OPERATOR is dictionary-type. It uses the same two-argument constructor as the comment keys
     * and differs only in the type constant.
     */
    public static final VKey OPERATOR = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_DICTIONARY);
    public static final VKey NCOMPONENTS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_DICTIONARY);
    public static final VKey MULTIPLE_DATA_SOURCES = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_DICTIONARY);
    public static final VKey LANGUAGE_LEVEL = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey INCLUDE_RESOURCE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey INCLUDE_PROCSET = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey INCLUDE_FEATURE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey INCLUDE_FILE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey INCLUDE_FONT = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey INCLUDE_DOCUMENT = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey IMAGE_TYPE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_DICTIONARY);
    public static final VKey IMAGE_MATRIX = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_DICTIONARY);
    public static final VKey IMAGE_DATA = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey HOST_SEP_COLOR_IMAGE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_DICTIONARY);
    public static final VKey HI_RES_BOUNDING_BOX = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey HEIGHT = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_DICTIONARY);
    public static final VKey FOR = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey EXTENSIONS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    /**
     * EOF is declared before any key that refers to it. It is never passed as a closing partner
     * here; it stands alone like the other two-argument keys.
     */
    public static final VKey EOF = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_VM_STATUS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_SETUP = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_RESOURCE_QUERY = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_RESOURCE_LIST_QUERY = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_RESOURCE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_QUERY = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_PROLOG = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_PROCSET_QUERY = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_PROCSET = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_PROCESS_COLOR = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_PRINTER_QUERY = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_PREVIEW = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_PHOTOSHOP = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_PAGE_SETUP = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_PAGE_COMMENTS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_OBJECT = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_ICC_PROFILE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_FONT_QUERY = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_FONT_LIST_QUERY = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_FONT = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_FILE_QUERY = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_FILE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_FEATURE_QUERY = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_FEATURE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_EXIT_SERVER = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_EMULATION = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_DOCUMENT = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    /**
     * END_DICT is dictionary-type and is not passed to BEGIN_DICT as a partner; the two are
     * separate unpaired keys.
     */
    public static final VKey END_DICT = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_DICTIONARY);
    public static final VKey END_DEFAULTS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_DATA = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_CUSTOM_COLOR = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_COMMENTS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_BINARY = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey EMULATION = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey DOCUMENT_SUPPLIED_RESOURCES = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey DOCUMENT_SUPPLIED_PROCSETS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey DOCUMENT_SUPPLIED_FONTS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey DOCUMENT_SUPPLIED_FILES = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey DOCUMENT_SUPPLIED_FEATURES = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey DOCUMENT_PROCSETS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey DOCUMENT_PROCESS_COLORS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey DOCUMENT_PRINTER_REQUIRED = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey DOCUMENT_NEEDED_RESOURCES = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey DOCUMENT_NEEDED_PROCSETS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey DOCUMENT_NEEDED_FONTS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey DOCUMENT_NEEDED_FILES = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey DOCUMENT_NEEDED_FEATURES = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey DOCUMENT_MEDIA = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey DOCUMENT_FONTS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey DOCUMENT_DATA = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey DOCUMENT_CUSTOM_COLORS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey DEVICE_RGB = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_DICTIONARY);
    public static final VKey DECODE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_DICTIONARY);
    public static final VKey DCT_DECODE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_DICTIONARY);
    public static final VKey DATA_SOURCE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_DICTIONARY);
    public static final VKey CROP_BOX = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey CREATOR = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey CREATION_DATE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey COPYRIGHT = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey CONTINUE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey COLOR_USAGE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey CMYK_CUSTOM_COLOR = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey BOUNDING_BOX = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey BITS_PER_COMPONENT = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_DICTIONARY);
    /**
     * This is the first three-argument key: the third argument is the matching closing key,
     * declared higher up in this block. Moving a BEGIN key above its END key would pass null,
     * because a forward-referenced static field has not been assigned yet during initialization.
     */
    public static final VKey BEGIN_VM_STATUS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_VM_STATUS);
    /**
     * BEGIN_SETUP uses the two-argument form and has no closing key attached, unlike most BEGIN
     * keys in this block. BEGIN_RESOURCE, BEGIN_PROLOG, BEGIN_PAGE_SETUP, BEGIN_DICT and
     * BEGIN_DEFAULTS are built the same way.
     */
    public static final VKey BEGIN_SETUP = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey BEGIN_RESOURCE_QUERY = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_RESOURCE_QUERY);
    public static final VKey BEGIN_RESOURCE_LIST_QUERY = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_RESOURCE_LIST_QUERY);
    public static final VKey BEGIN_RESOURCE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey BEGIN_QUERY = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_QUERY);
    public static final VKey BEGIN_PROLOG = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey BEGIN_PROCSET_QUERY = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_PROCSET_QUERY);
    public static final VKey BEGIN_PROCSET = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_PROCSET);
    public static final VKey BEGIN_PROCESS_COLOR = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_PROCESS_COLOR);
    public static final VKey BEGIN_PRINTER_QUERY = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_PRINTER_QUERY);
    public static final VKey BEGIN_PREVIEW = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_PREVIEW);
    public static final VKey BEGIN_PHOTOSHOP = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_PHOTOSHOP);
    public static final VKey BEGIN_PAGE_SETUP = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey BEGIN_OBJECT = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_OBJECT);
    public static final VKey BEGIN_ICC_PROFILE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_ICC_PROFILE);
    public static final VKey BEGIN_FONT_QUERY = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_FONT_QUERY);
    public static final VKey BEGIN_FONT_LIST_QUERY = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_FONT_LIST_QUERY);
    public static final VKey BEGIN_FONT = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_FONT);
    public static final VKey BEGIN_FILE_QUERY = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_FILE_QUERY);
    public static final VKey BEGIN_FILE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_FILE);
    public static final VKey BEGIN_FEATURE_QUERY = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_FEATURE_QUERY);
    public static final VKey BEGIN_FEATURE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_FEATURE);
    public static final VKey BEGIN_EXIT_SERVER = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_EXIT_SERVER);
    public static final VKey BEGIN_EMULATION = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_EMULATION);
    public static final VKey BEGIN_DOCUMENT = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_DOCUMENT);
    /**
     * BEGIN_DICT is dictionary-type and takes only the two-argument form, so it carries no
     * reference to END_DICT.
     */
    public static final VKey BEGIN_DICT = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_DICTIONARY);
    public static final VKey BEGIN_DEFAULTS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey BEGIN_DATA = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_DATA);
    public static final VKey BEGIN_CUSTOM_COLOR = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_CUSTOM_COLOR);
    public static final VKey BEGIN_BINARY = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_BINARY);
    public static final VKey ASCII_HEX_DECODE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_DICTIONARY);

    //AI (AdobeIllustrator) comments
    public static final VKey AI7_THUMBNAIL = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey AI3_COLOR_USAGE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey AI3_TEMPLATE_BOX = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey TEMPLATE_BOX = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey AI3_TEMPLATE_FILE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey AI3_TILE_BOX = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey TILE_BOX = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey AI3_SUBSCRIBER = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey AI3_END_ENCODING = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    /**
     * Pairs with AI3_END_ENCODING declared just above. The unprefixed BEGIN_ENCODING below pairs
     * with END_ENCODING instead, so the two encoding families never cross.
     */
    public static final VKey AI3_BEGIN_ENCODING = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, AI3_END_ENCODING);
    public static final VKey END_ENCODING = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    /**
     * END_ENCODING is declared one line above this key, which keeps the forward-reference rule
     * intact.
     */
    public static final VKey BEGIN_ENCODING = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_ENCODING);
    public static final VKey AI8_CREATOR_VERSION = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey ADO_CONTAINS_XMP = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey PAGE_ORIGIN = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey PRINTER_NAME = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey PRINTER_RECT = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey TEMPLATE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey AI3_GRID = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey AI3_NOTE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey NOTE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey AI3_DOCUMENT_PREVIEW = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey AI5_ART_SIZE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey AI5_ART_FLAGS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey AI5_RULER_UNITS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey AI9_COLOR_MODEL = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey AI5_TARGET_RESOLUTION = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey AI5_NUM_LAYERS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey AI9_OPEN_TO_VIEW = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey AI5_OPEN_VIEW_LAYERS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey AI7_GRID_SETTINGS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey AI9_FLATTEN = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey AI12_CM_SETTINGS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey AI5_FILE_FORMAT = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey AI12_BUILD_NUMBER = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey AI7_IMAGE_SETTINGS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey AI12_COMPRESSED_DATA = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_PATTERN = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    /**
     * Pattern keys follow the same order as the encoding keys: each END key comes immediately
     * before the BEGIN key that names it.
     */
    public static final VKey BEGIN_PATTERN = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, END_PATTERN);
    public static final VKey AI3_END_PATTERN = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    /**
     * Pairs only with AI3_END_PATTERN. It has no link to the unprefixed BEGIN_PATTERN or
     * END_PATTERN.
     */
    public static final VKey AI3_BEGIN_PATTERN = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT, AI3_END_PATTERN);
    public static final VKey X_PACKET_END = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey X_PACKET_BEGIN = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_XML_PACKET = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey END_XML_CODE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey BEGIN_XML_PACKET = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    /**
     * Uses a constructor that takes an array of related keys plus an int, instead of a single
     * closing key. Every array element is declared above, in the lines just before this key,
     * because a forward reference here would place null into the array.
     */
    public static final VKey BEGIN_XML_CODE = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT,
            new VKey[]{
            END_XML_CODE,
            BEGIN_XML_PACKET,
            END_XML_PACKET,
            X_PACKET_BEGIN,
            X_PACKET_END}, 0);
    /**
     * Declared before AI9_PRIVATE_DATA_BEGIN so it can go into that key's array.
     */
    public static final VKey AI9_PRIVATE_DATA_END = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    public static final VKey AI9_DATA_STREAM = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT);
    /**
     * Same array-plus-int constructor as BEGIN_XML_CODE. The array lists the end key first and the
     * data-stream key second, and both are declared just above.
     */
    public static final VKey AI9_PRIVATE_DATA_BEGIN = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_COMMENT,
            new VKey[]{
            AI9_PRIVATE_DATA_END,
            AI9_DATA_STREAM}, 0);
    //delimiters
    public static final VKey RIGHT_CURLY_BRACE = new EpsKey("", VKey.KEY_TYPE_DICTIONARY);
    /**
     * LEFT_CURLY_BRACE gets RIGHT_CURLY_BRACE, declared on the line above, as its closing key.
     * Both braces take their names straight from literals and skip the xorChars and charsToString
     * steps used by the named keys.
     */
    public static final VKey LEFT_CURLY_BRACE = new EpsKey("", VKey.KEY_TYPE_DICTIONARY, RIGHT_CURLY_BRACE);

    static {
        // altKeys is assigned here, after construction, because the array includes
        // LEFT_CURLY_BRACE itself. Inside its own initializer that field is still null, so this
        // assignment has to come after the field declaration.
        LEFT_CURLY_BRACE.altKeys = new VKey[]{RIGHT_CURLY_BRACE, LEFT_CURLY_BRACE};
    }

    // TIFF byte order headers "II*\0" and "MM\0*"
    static final VKey littleEndianHeader = new EpsKey(new String(new byte[]{73, 73, 42, 0}), VKey.KEY_TYPE_COMMENT);
    /**
     * Same construction as littleEndianHeader, with the byte order of the marker reversed; both
     * are comment-type keys.
     */
    static final VKey bigEndianHeader = new EpsKey(new String(new byte[]{77, 77, 0, 42}), VKey.KEY_TYPE_COMMENT);

    /**
     * Declared after the delimiters and headers and built like the other dictionary keys. No key
     * in this class refers to it, so its position does not affect initialization.
     */
    public static final VKey N_COMPONENTS = new EpsKey(charsToString(xorChars("")), VKey.KEY_TYPE_DICTIONARY);

    /**
     * Returns Hashtable.keys() over keyTable. That Enumeration is not fail-fast, and it reflects
     * whatever entries the table holds when it is walked.
     */
    public static Enumeration keys() {
        return keyTable.keys();
    }

    // first decoding step: a single-character string gets its character XORed with 4
    private static char[] xorChars(String string) {
        // toCharArray returns a new array, so the in-place XOR below and in charsToString never
        // touches the literal passed in.
        char[] chars = string.toCharArray();
        // Only a length-one input is changed. A two-character input, for example, passes through
        // unchanged and is transformed only by charsToString.
        if (chars.length == 1) {
            // Applies the extra XOR to the single character before charsToString applies its
            // position-0 XOR to the same character. So a one-character name gets two XORs in
            // sequence, in that order.
            chars[0] ^= 4;
        }
        // Returns the same array it modified. charsToString then mutates it again in place rather
        // than copying it.
        return chars;
    }

    // second decoding step: every character is XORed with a repeating 5-value key
    private static String charsToString(char[] chars) {
        // Walks every index, so the key value for each character depends only on its position.
        for (int i = 0; i < chars.length; i++) {
            int j;
            // i % 5 cycles the cases 0,1,2,3, then default for index 4. For example, index 5 wraps
            // to case 0 and index 7 lands on case 2, so the key repeats every five characters.
            switch (i % 5) {
                case 0:
                    j = 56;
                    break;
                case 1:
                    j = 111;
                    break;
                case 2:
                    j = 92;
                    break;
                case 3:
                    j = 21;
                    break;
                // default is reached only when i % 5 == 4, because i is never negative here. It is
                // not a catch-all for unexpected values.
                default:
                    j = 4;
                    break;
            }
            // XOR with the same value undoes itself. Running charsToString twice over one array
            // restores the original characters, which lets a name be converted back by the same
            // routine.
            chars[i] ^= j;
        }
        // intern() returns the canonical pooled String. Any two keys whose decoded names are equal
        // share one String instance, so the names can be compared by reference as well as with
        // equals.
        return new String(chars).intern();
    }


}
