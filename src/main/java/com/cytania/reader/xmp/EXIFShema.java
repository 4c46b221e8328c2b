/*
 * Builds one shared XMP schema object, SHEMA, and registers a fixed set of camera and GPS metadata
 * properties on it. The first static block computes every S_ name string and three constructor
 * strings by passing each literal through toMaskedChars and then decodeString. The second static
 * block constructs SHEMA from those three strings and adds one Property per S_ name, keeping each
 * returned Property in a matching public constant. Java runs the two blocks in source order, and
 * the second depends on the stringTable set by the first. getShemaProperty forwards name lookups
 * to SHEMA.
 */
package com.cytania.reader.xmp;

public class EXIFShema extends XMPShema {
  /**
   * Assigned only in the second static block, after the first block has filled stringTable. Until
   * that assignment runs the field is null, so any lookup through getShemaProperty depends on
   * class initialization having finished.
   */
  public static final EXIFShema SHEMA;

  /**
   * Each S_ constant is a blank static final that gets its value once in the first static block.
   * The compiler rejects the class if a new one is declared without exactly one assignment in a
   * static initializer. Each is later passed as the first argument of the Property registered
   * under the same name.
   */
  public static final String S_EXIF_VERSION;
  public static final String S_FLASHPIX_VERSION;
  public static final String S_COLOR_SPACE;
  public static final String S_COMPONENTS_CONFIGURATION;
  public static final String S_COMPRESSED_BITS_PER_PIXEL;
  public static final String S_PIXEL_X_DIMENSION;
  public static final String S_PIXEL_Y_DIMENSION;
  public static final String S_MAKER_NOTE;
  public static final String S_USER_COMMENT;
  public static final String S_RELATED_SOUND_FILE;
  public static final String S_DATE_TIME_ORIGINAL;
  public static final String S_DATE_TIME_DIGITIZED;
  public static final String S_EXPOSURE_TIME;
  public static final String S_F_NUMBER;
  public static final String S_EXPOSURE_PROGRAM;
  public static final String S_SPECTRAL_SENSITIVITY;
  public static final String S_ISO_SPEED_RATINGS;
  public static final String S_OECF;
  public static final String S_SHUTTER_SPEED_VALUE;
  public static final String S_APERTURE_VALUE;
  public static final String S_BRIGHTNESS_VALUE;
  public static final String S_EXPOSURE_BIAS_VALUE;
  public static final String S_MAX_APERTURE_VALUE;
  public static final String S_SUBJECT_DISTANCE;
  public static final String S_METERING_MODE;
  public static final String S_LIGHT_SOURCE;
  public static final String S_FLASH;
  public static final String S_FOCAL_LENGTH;
  public static final String S_SUBJECT_AREA;
  public static final String S_FLASH_ENERGY;
  public static final String S_SPATIAL_FREQUENCY_RESPONSE;
  public static final String S_FOCAL_PLANE_X_RESOLUTION;
  public static final String S_FOCAL_PLANE_y_RESOLUTION;
  public static final String S_FOCAL_PLANE_RESOLUTION_UNIT;
  public static final String S_SUBJECT_LOCATION;
  public static final String S_EXPOSURE_INDEX;
  public static final String S_SENSING_METHOD;
  public static final String S_FILE_SOURCE;
  public static final String S_SCENE_TYPE;
  public static final String S_CFA_PATTERN;
  public static final String S_CUSTOM_RENDERED;
  public static final String S_EXPOSURE_MODE;
  public static final String S_WHITE_BALANCE;
  public static final String S_DIGITAL_ZOOM_RATIO;
  public static final String S_FOCAL_LENGTH_IN_35_MM_FILM;
  public static final String S_SCENE_CAPTURE_TYPE;
  public static final String S_GAIN_CONTROL;
  public static final String S_CONTRAST;
  public static final String S_SATURATION;
  public static final String S_SHARPNESS;
  public static final String S_DEVICE_SETTING_DESCRIPTION;
  public static final String S_SUBJECT_DISTANCE_RANGE;
  public static final String S_IMAGE_UNIQUE_ID;
  /**
   * The S_GPS_ group is assigned in the same block as the rest and is registered last, at the end
   * of the second static block.
   */
  public static final String S_GPS_VERSION_ID;
  public static final String S_GPS_LATITUDE;
  public static final String S_GPS_LONGITUDE;
  public static final String S_GPS_ALTITUDE_REF;
  public static final String S_GPS_ALTITUDE;
  public static final String S_GPS_TIME_STAMP;
  public static final String S_GPS_SATELLITES;
  public static final String S_GPS_STATUS;
  public static final String S_GPS_MEASURE_MODE;
  public static final String S_GPS_DOP;
  public static final String S_GPS_SPEED_REF;
  public static final String S_GPS_SPEED;
  public static final String S_GPS_TRACK_REF;
  public static final String S_GPS_TRACK;
  public static final String S_GPS_IMG_DIRECTION_REF;
  public static final String S_GPS_IMG_DIRECTION;
  public static final String S_GPS_MAP_DATUM;
  public static final String S_GPS_DEST_LATITUDE;
  public static final String S_GPS_DEST_LONGITUDE;
  public static final String S_GPS_DEST_BEARING_REF;
  public static final String S_GPS_DEST_BEARING;
  public static final String S_GPS_DEST_DISTANCE_REF;
  public static final String S_GPS_DEST_DISTANCE;
  public static final String S_GPS_PROCESSING_METHOD;
  public static final String S_GPS_AREA_INFORMATION;
  public static final String S_GPS_DIFFERENTIAL;

  /**
   * Holds the three strings the constructor passes to XMPShema, read in the order 1, 0, 2. It is
   * not final, so it can be assigned at the end of the first static block from a local array.
   */
  private static String[] stringTable;

  static {
    // The array is filled through a local and published with a single assignment at the end.
    // Because of that, stringTable never refers to a partly filled array, and it holds exactly
    // three slots.
    String[] table = new String[3];
    // These assignments run in a different order from the field declarations. That has no effect,
    // because each decodeString(toMaskedChars(...)) call works on its own new array and keeps no
    // state between calls. Reordering or inserting lines here changes no value.
    S_EXPOSURE_INDEX = decodeString(toMaskedChars(""));
    S_GPS_ALTITUDE = decodeString(toMaskedChars(""));
    S_EXPOSURE_TIME = decodeString(toMaskedChars(""));
    S_GPS_MAP_DATUM = decodeString(toMaskedChars(""));
    S_MAX_APERTURE_VALUE = decodeString(toMaskedChars(""));
    S_DEVICE_SETTING_DESCRIPTION = decodeString(toMaskedChars(""));
    S_FOCAL_LENGTH_IN_35_MM_FILM = decodeString(toMaskedChars(""));
    S_GPS_DEST_DISTANCE_REF = decodeString(toMaskedChars(""));
    S_SUBJECT_DISTANCE = decodeString(toMaskedChars(""));
    S_GPS_STATUS = decodeString(toMaskedChars(""));
    S_SCENE_CAPTURE_TYPE = decodeString(toMaskedChars(""));
    S_FOCAL_PLANE_RESOLUTION_UNIT = decodeString(toMaskedChars(""));
    S_GPS_PROCESSING_METHOD = decodeString(toMaskedChars(""));
    S_GPS_DOP = decodeString(toMaskedChars(""));
    S_MAKER_NOTE = decodeString(toMaskedChars(""));
    S_GPS_IMG_DIRECTION = decodeString(toMaskedChars(""));
    S_PIXEL_X_DIMENSION = decodeString(toMaskedChars(""));
    S_GPS_SPEED_REF = decodeString(toMaskedChars(""));
    S_RELATED_SOUND_FILE = decodeString(toMaskedChars(""));
    S_GPS_SPEED = decodeString(toMaskedChars(""));
    S_GAIN_CONTROL = decodeString(toMaskedChars(""));
    S_APERTURE_VALUE = decodeString(toMaskedChars(""));
    S_GPS_TRACK = decodeString(toMaskedChars(""));
    S_SUBJECT_AREA = decodeString(toMaskedChars(""));
    S_LIGHT_SOURCE = decodeString(toMaskedChars(""));
    S_SATURATION = decodeString(toMaskedChars(""));
    S_GPS_ALTITUDE_REF = decodeString(toMaskedChars(""));
    S_SHUTTER_SPEED_VALUE = decodeString(toMaskedChars(""));
    S_SCENE_TYPE = decodeString(toMaskedChars(""));
    S_GPS_DIFFERENTIAL = decodeString(toMaskedChars(""));
    S_FLASHPIX_VERSION = decodeString(toMaskedChars(""));
    S_EXPOSURE_MODE = decodeString(toMaskedChars(""));
    S_ISO_SPEED_RATINGS = decodeString(toMaskedChars(""));
    S_GPS_AREA_INFORMATION = decodeString(toMaskedChars(""));
    S_FOCAL_PLANE_X_RESOLUTION = decodeString(toMaskedChars(""));
    S_GPS_SATELLITES = decodeString(toMaskedChars(""));
    S_F_NUMBER = decodeString(toMaskedChars(""));
    S_FILE_SOURCE = decodeString(toMaskedChars(""));
    S_GPS_TIME_STAMP = decodeString(toMaskedChars(""));
    S_SUBJECT_LOCATION = decodeString(toMaskedChars(""));
    S_WHITE_BALANCE = decodeString(toMaskedChars(""));
    S_FOCAL_LENGTH = decodeString(toMaskedChars(""));
    S_EXPOSURE_PROGRAM = decodeString(toMaskedChars(""));
    S_CFA_PATTERN = decodeString(toMaskedChars(""));
    S_USER_COMMENT = decodeString(toMaskedChars(""));
    S_GPS_VERSION_ID = decodeString(toMaskedChars(""));
    S_EXPOSURE_BIAS_VALUE = decodeString(toMaskedChars(""));
    S_CONTRAST = decodeString(toMaskedChars(""));
    S_FLASH = decodeString(toMaskedChars(""));
    S_GPS_LONGITUDE = decodeString(toMaskedChars(""));
    S_GPS_DEST_BEARING = decodeString(toMaskedChars(""));
    S_EXIF_VERSION = decodeString(toMaskedChars(""));
    S_SPATIAL_FREQUENCY_RESPONSE = decodeString(toMaskedChars(""));
    S_CUSTOM_RENDERED = decodeString(toMaskedChars(""));
    S_SHARPNESS = decodeString(toMaskedChars(""));
    S_COMPONENTS_CONFIGURATION = decodeString(toMaskedChars(""));
    S_FOCAL_PLANE_y_RESOLUTION = decodeString(toMaskedChars(""));
    S_GPS_DEST_LONGITUDE = decodeString(toMaskedChars(""));
    S_GPS_DEST_BEARING_REF = decodeString(toMaskedChars(""));
    S_PIXEL_Y_DIMENSION = decodeString(toMaskedChars(""));
    S_GPS_LATITUDE = decodeString(toMaskedChars(""));
    S_GPS_IMG_DIRECTION_REF = decodeString(toMaskedChars(""));
    S_COLOR_SPACE = decodeString(toMaskedChars(""));
    S_METERING_MODE = decodeString(toMaskedChars(""));
    S_DATE_TIME_ORIGINAL = decodeString(toMaskedChars(""));
    S_GPS_DEST_DISTANCE = decodeString(toMaskedChars(""));
    S_FLASH_ENERGY = decodeString(toMaskedChars(""));
    S_DIGITAL_ZOOM_RATIO = decodeString(toMaskedChars(""));
    S_COMPRESSED_BITS_PER_PIXEL = decodeString(toMaskedChars(""));
    S_DATE_TIME_DIGITIZED = decodeString(toMaskedChars(""));
    S_SUBJECT_DISTANCE_RANGE = decodeString(toMaskedChars(""));
    S_SENSING_METHOD = decodeString(toMaskedChars(""));
    S_BRIGHTNESS_VALUE = decodeString(toMaskedChars(""));
    S_OECF = decodeString(toMaskedChars(""));
    S_GPS_TRACK_REF = decodeString(toMaskedChars(""));
    S_IMAGE_UNIQUE_ID = decodeString(toMaskedChars(""));
    S_SPECTRAL_SENSITIVITY = decodeString(toMaskedChars(""));
    S_GPS_MEASURE_MODE = decodeString(toMaskedChars(""));
    S_GPS_DEST_LATITUDE = decodeString(toMaskedChars(""));
    // All three slots must be set before the second static block calls the constructor, which
    // reads slots 1, 0 and 2. Only that constructor reads this table.
    table[0] = decodeString(toMaskedChars(""));
    table[1] = decodeString(toMaskedChars(""));
    table[2] = decodeString(toMaskedChars(""));
    stringTable = table;
  }

  /**
   * Declared between the two static blocks but assigned only in the second. Each holds the
   * Property that SHEMA.addProperty returns for the registration using the matching S_ name. The
   * 79 Property constants pair one-to-one with the 79 S_ constants above.
   */
  public static final XMPShema.Property EXIF_VERSION;
  public static final XMPShema.Property FLASHPIX_VERSION;
  public static final XMPShema.Property COLOR_SPACE;
  public static final XMPShema.Property COMPONENTS_CONFIGURATION;
  public static final XMPShema.Property COMPRESSED_BITS_PER_PIXEL;
  public static final XMPShema.Property PIXEL_X_DIMENSION;
  public static final XMPShema.Property PIXEL_Y_DIMENSION;
  public static final XMPShema.Property MAKER_NOTE;
  public static final XMPShema.Property USER_COMMENT;
  public static final XMPShema.Property RELATED_SOUND_FILE;
  public static final XMPShema.Property DATE_TIME_ORIGINAL;
  public static final XMPShema.Property DATE_TIME_DIGITIZED;
  public static final XMPShema.Property EXPOSURE_TIME;
  public static final XMPShema.Property F_NUMBER;
  public static final XMPShema.Property EXPOSURE_PROGRAM;
  public static final XMPShema.Property SPECTRAL_SENSITIVITY;
  public static final XMPShema.Property ISO_SPEED_RATINGS;
  public static final XMPShema.Property OECF;
  public static final XMPShema.Property SHUTTER_SPEED_VALUE;
  public static final XMPShema.Property APERTURE_VALUE;
  public static final XMPShema.Property BRIGHTNESS_VALUE;
  public static final XMPShema.Property EXPOSURE_BIAS_VALUE;
  public static final XMPShema.Property MAX_APERTURE_VALUE;
  public static final XMPShema.Property SUBJECT_DISTANCE;
  public static final XMPShema.Property METERING_MODE;
  public static final XMPShema.Property LIGHT_SOURCE;
  public static final XMPShema.Property FLASH;
  public static final XMPShema.Property FOCAL_LENGTH;
  public static final XMPShema.Property SUBJECT_AREA;
  public static final XMPShema.Property FLASH_ENERGY;
  public static final XMPShema.Property SPATIAL_FREQUENCY_RESPONSE;
  public static final XMPShema.Property FOCAL_PLANE_X_RESOLUTION;
  public static final XMPShema.Property FOCAL_PLANE_y_RESOLUTION;
  public static final XMPShema.Property FOCAL_PLANE_RESOLUTION_UNIT;
  public static final XMPShema.Property SUBJECT_LOCATION;
  public static final XMPShema.Property EXPOSURE_INDEX;
  public static final XMPShema.Property SENSING_METHOD;
  public static final XMPShema.Property FILE_SOURCE;
  public static final XMPShema.Property SCENE_TYPE;
  public static final XMPShema.Property CFA_PATTERN;
  public static final XMPShema.Property CUSTOM_RENDERED;
  public static final XMPShema.Property EXPOSURE_MODE;
  public static final XMPShema.Property WHITE_BALANCE;
  public static final XMPShema.Property DIGITAL_ZOOM_RATIO;
  public static final XMPShema.Property FOCAL_LENGTH_IN_35_MM_FILM;
  public static final XMPShema.Property SCENE_CAPTURE_TYPE;
  public static final XMPShema.Property GAIN_CONTROL;
  public static final XMPShema.Property CONTRAST;
  public static final XMPShema.Property SATURATION;
  public static final XMPShema.Property SHARPNESS;
  public static final XMPShema.Property DEVICE_SETTING_DESCRIPTION;
  public static final XMPShema.Property SUBJECT_DISTANCE_RANGE;
  public static final XMPShema.Property IMAGE_UNIQUE_ID;
  public static final XMPShema.Property GPS_VERSION_ID;
  public static final XMPShema.Property GPS_LATITUDE;
  public static final XMPShema.Property GPS_LONGITUDE;
  public static final XMPShema.Property GPS_ALTITUDE_REF;
  public static final XMPShema.Property GPS_ALTITUDE;
  public static final XMPShema.Property GPS_TIME_STAMP;
  public static final XMPShema.Property GPS_SATELLITES;
  public static final XMPShema.Property GPS_STATUS;
  public static final XMPShema.Property GPS_MEASURE_MODE;
  public static final XMPShema.Property GPS_DOP;
  public static final XMPShema.Property GPS_SPEED_REF;
  public static final XMPShema.Property GPS_SPEED;
  public static final XMPShema.Property GPS_TRACK_REF;
  public static final XMPShema.Property GPS_TRACK;
  public static final XMPShema.Property GPS_IMG_DIRECTION_REF;
  public static final XMPShema.Property GPS_IMG_DIRECTION;
  public static final XMPShema.Property GPS_MAP_DATUM;
  public static final XMPShema.Property GPS_DEST_LATITUDE;
  public static final XMPShema.Property GPS_DEST_LONGITUDE;
  public static final XMPShema.Property GPS_DEST_BEARING_REF;
  public static final XMPShema.Property GPS_DEST_BEARING;
  public static final XMPShema.Property GPS_DEST_DISTANCE_REF;
  public static final XMPShema.Property GPS_DEST_DISTANCE;
  public static final XMPShema.Property GPS_PROCESSING_METHOD;
  public static final XMPShema.Property GPS_AREA_INFORMATION;
  public static final XMPShema.Property GPS_DIFFERENTIAL;

  /**
   * Calling this static method triggers class initialization if it has not yet happened, so both
   * static blocks have run before SHEMA is read. The lookup rules, including what an unknown or
   * null name gives, belong to XMPShema.getProperty.
   */
  public static XMPShema.Property getShemaProperty(String name) {
    return SHEMA.getProperty(name);
  }

  /**
   * Passes stringTable slots 1, 0 and 2, in that order, to the XMPShema constructor. Only SHEMA
   * receives addProperty calls in this class. Another instance made through this public
   * constructor gets nothing from the registrations below.
   */
  public EXIFShema() {
    super(stringTable[1], stringTable[0], stringTable[2]);
  }

  // Masks the first character of a one-character input; longer and empty input is returned as is.
  private static char[] toMaskedChars(String text) {
    // toCharArray returns a new array. So neither the masking here nor the in-place XOR in
    // decodeString touches the String passed in, and each call hands decodeString an array nothing
    // else holds.
    char[] buf = text.toCharArray();
    int length = buf.length;
    // Only a one-character input is changed: its single char is XORed with 3. decodeString then
    // XORs position 0 with 117, so such a char ends up XORed with 3 ^ 117 = 118 in total. Inputs
    // of any other length reach decodeString unchanged.
    if(length == 1) {
      while(length == 0) {
      }
      buf[0] ^= 3;
    }
    return buf;
  }

  // XORs each character with a repeating five-value key and interns the result.
  private static String decodeString(char[] arr) {
    // ch refers to the same array as arr, so the loop below rewrites the caller's array in place.
    // Here that array always comes straight from toMaskedChars and is not used again after this
    // call.
    char[] ch = arr;
    int len = arr.length;
    int start = 0;
    // Visits each position once from index 0 upward. A zero-length array skips the loop and goes
    // straight to the String construction.
    while(start < len) {
      char key;
      // The key repeats every five positions. Positions 0, 5 and 10 use 117; 1 and 6 use 61; 2 and
      // 7 use 5; 3 and 8 use 119; 4 and 9 use 3. For example, position 7 gives 7 % 5 = 2, so key
      // 5.
      switch(start % 5) {
        case 0:
          key = (char) 117;
          break;
        case 1:
          key = (char) 61;
          break;
        case 2:
          key = (char) 5;
          break;
        case 3:
          key = (char) 119;
          break;
        default:
          key = (char) 3;
          break;
      }
      // Every key is below 128, so the XOR flips only the low seven bits. The result stays inside
      // char range and the cast loses nothing. Applying the same key at the same position a second
      // time restores the original char.
      ch[start] = (char)(ch[start] ^ key);
      start++;
    }
    // intern returns the JVM's canonical String for this content. Two calls that produce equal
    // text therefore return the same reference.
    return new String(ch).intern();
  }

  static {
    // Must stay after the first static block, because the constructor reads stringTable, which
    // that block assigns last. Java runs static initializers in source order. Moving this block
    // above the first would make the constructor index a null array and fail class initialization
    // with a NullPointerException.
    SHEMA = new EXIFShema();
    // Every registration follows one pattern. It builds a Property from an S_ name, a ValueType,
    // an INTERNAL or EXTERNAL flag and a fourth string from decodeString, adds it to SHEMA, and
    // stores the returned Property in the public constant. Here the ClosedChoice has a TEXT base
    // and one addChoice pair.
    EXIF_VERSION = SHEMA.addProperty(new XMPShema.Property(S_EXIF_VERSION,
        new ValueType.ClosedChoice(ValueType.TEXT).addChoice(decodeString(toMaskedChars("")), decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // Same shape as EXIF_VERSION: a TEXT-based ClosedChoice with a single pair whose two arguments
    // are both computed by decodeString.
    FLASHPIX_VERSION = SHEMA.addProperty(new XMPShema.Property(S_FLASHPIX_VERSION,
        new ValueType.ClosedChoice(ValueType.TEXT).addChoice(decodeString(toMaskedChars("")), decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    COLOR_SPACE = SHEMA.addProperty(new XMPShema.Property(S_COLOR_SPACE,
        new ValueType.ClosedChoice(ValueType.INTEGER),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // The base type given to ClosedChoice here is itself a Seq of INTEGER rather than a scalar.
    // The value is an ordered sequence of integers.
    COMPONENTS_CONFIGURATION = SHEMA.addProperty(new XMPShema.Property(S_COMPONENTS_CONFIGURATION,
        new ValueType.ClosedChoice(new ValueType.Seq(ValueType.INTEGER)), XMPShema.INTERNAL,
        decodeString(toMaskedChars(""))));
    // Plain ValueType constants such as RATIONAL are passed with no choice list. The same static
    // ValueType.RATIONAL reference is handed to every RATIONAL registration in this block.
    COMPRESSED_BITS_PER_PIXEL = SHEMA.addProperty(new XMPShema.Property(S_COMPRESSED_BITS_PER_PIXEL,
        ValueType.RATIONAL, XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    PIXEL_X_DIMENSION = SHEMA.addProperty(new XMPShema.Property(S_PIXEL_X_DIMENSION,
        ValueType.INTEGER,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    PIXEL_Y_DIMENSION = SHEMA.addProperty(new XMPShema.Property(S_PIXEL_Y_DIMENSION,
        ValueType.INTEGER,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    MAKER_NOTE = SHEMA.addProperty(new XMPShema.Property(S_MAKER_NOTE,
        ValueType.TEXT,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // The only registration in this class that passes XMPShema.EXTERNAL; every other one passes
    // INTERNAL. It is also the only one typed LANG_ALT.
    USER_COMMENT = SHEMA.addProperty(new XMPShema.Property(S_USER_COMMENT,
        ValueType.LANG_ALT,
        XMPShema.EXTERNAL, decodeString(toMaskedChars(""))));
    RELATED_SOUND_FILE = SHEMA.addProperty(new XMPShema.Property(S_RELATED_SOUND_FILE,
        ValueType.TEXT,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // ValueType.DATE is shared by DATE_TIME_ORIGINAL, DATE_TIME_DIGITIZED and GPS_TIME_STAMP.
    DATE_TIME_ORIGINAL = SHEMA.addProperty(new XMPShema.Property(S_DATE_TIME_ORIGINAL,
        ValueType.DATE,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    DATE_TIME_DIGITIZED = SHEMA.addProperty(new XMPShema.Property(S_DATE_TIME_DIGITIZED,
        ValueType.DATE,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    EXPOSURE_TIME = SHEMA.addProperty(new XMPShema.Property(S_EXPOSURE_TIME,
        ValueType.RATIONAL,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    F_NUMBER = SHEMA.addProperty(new XMPShema.Property(S_F_NUMBER,
        ValueType.RATIONAL,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // Each addChoice returns an object that accepts the next addChoice, so the nine pairs are
    // added in source order. The result of the last call in the chain is what Property receives as
    // the value type.
    EXPOSURE_PROGRAM = SHEMA.addProperty(new XMPShema.Property(S_EXPOSURE_PROGRAM,
        new ValueType.ClosedChoice(ValueType.INTEGER)
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    SPECTRAL_SENSITIVITY = SHEMA.addProperty(new XMPShema.Property(S_SPECTRAL_SENSITIVITY,
        ValueType.TEXT,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // ISO_SPEED_RATINGS, SUBJECT_AREA and SUBJECT_LOCATION each use a Seq of INTEGER. Every one of
    // these registrations constructs its own new Seq rather than sharing one instance.
    ISO_SPEED_RATINGS = SHEMA.addProperty(new XMPShema.Property(S_ISO_SPEED_RATINGS,
        new ValueType.Seq(ValueType.INTEGER),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // OECF_SFR is reused below for SPATIAL_FREQUENCY_RESPONSE; these are the only two properties
    // with that type.
    OECF = SHEMA.addProperty(new XMPShema.Property(S_OECF,
        ValueType.OECF_SFR,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    SHUTTER_SPEED_VALUE = SHEMA.addProperty(new XMPShema.Property(S_SHUTTER_SPEED_VALUE,
        ValueType.RATIONAL,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    APERTURE_VALUE = SHEMA.addProperty(new XMPShema.Property(S_APERTURE_VALUE,
        ValueType.RATIONAL,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    BRIGHTNESS_VALUE = SHEMA.addProperty(new XMPShema.Property(S_BRIGHTNESS_VALUE,
        ValueType.RATIONAL,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    EXPOSURE_BIAS_VALUE = SHEMA.addProperty(new XMPShema.Property(S_EXPOSURE_BIAS_VALUE,
        ValueType.RATIONAL,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    MAX_APERTURE_VALUE = SHEMA.addProperty(new XMPShema.Property(S_MAX_APERTURE_VALUE,
        ValueType.RATIONAL,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    SUBJECT_DISTANCE = SHEMA.addProperty(new XMPShema.Property(S_SUBJECT_DISTANCE,
        ValueType.RATIONAL,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // Eight pairs in all. The last pair computes its first argument with decodeString, unlike the
    // seven before it.
    METERING_MODE = SHEMA.addProperty(new XMPShema.Property(S_METERING_MODE,
        new ValueType.ClosedChoice(ValueType.INTEGER)
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice(decodeString(toMaskedChars("")), decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // Eleven pairs in all. The first four take a literal first argument, and the remaining seven
    // compute both arguments with decodeString.
    LIGHT_SOURCE = SHEMA.addProperty(new XMPShema.Property(S_LIGHT_SOURCE,
        new ValueType.ClosedChoice(ValueType.INTEGER)
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice(decodeString(toMaskedChars("")), decodeString(toMaskedChars("")))
            .addChoice(decodeString(toMaskedChars("")), decodeString(toMaskedChars("")))
            .addChoice(decodeString(toMaskedChars("")), decodeString(toMaskedChars("")))
            .addChoice(decodeString(toMaskedChars("")), decodeString(toMaskedChars("")))
            .addChoice(decodeString(toMaskedChars("")), decodeString(toMaskedChars("")))
            .addChoice(decodeString(toMaskedChars("")), decodeString(toMaskedChars("")))
            .addChoice(decodeString(toMaskedChars("")), decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // FLASH has its own dedicated ValueType instead of a choice list, so its allowed structure is
    // defined by ValueType.
    FLASH = SHEMA.addProperty(new XMPShema.Property(S_FLASH,
        ValueType.FLASH,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    FOCAL_LENGTH = SHEMA.addProperty(new XMPShema.Property(S_FOCAL_LENGTH,
        ValueType.RATIONAL,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    SUBJECT_AREA = SHEMA.addProperty(new XMPShema.Property(S_SUBJECT_AREA,
        new ValueType.Seq(ValueType.INTEGER),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    FLASH_ENERGY = SHEMA.addProperty(new XMPShema.Property(S_FLASH_ENERGY,
        ValueType.RATIONAL,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    SPATIAL_FREQUENCY_RESPONSE = SHEMA.addProperty(new XMPShema.Property(S_SPATIAL_FREQUENCY_RESPONSE,
        ValueType.OECF_SFR,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    FOCAL_PLANE_X_RESOLUTION = SHEMA.addProperty(new XMPShema.Property(S_FOCAL_PLANE_X_RESOLUTION,
        ValueType.RATIONAL,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // The lower-case y appears in both S_FOCAL_PLANE_y_RESOLUTION and this constant. Any other
    // code that refers to them must use that exact spelling.
    FOCAL_PLANE_y_RESOLUTION = SHEMA.addProperty(new XMPShema.Property(S_FOCAL_PLANE_y_RESOLUTION,
        ValueType.RATIONAL,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // Two pairs over an INTEGER base.
    FOCAL_PLANE_RESOLUTION_UNIT = SHEMA.addProperty(new XMPShema.Property(S_FOCAL_PLANE_RESOLUTION_UNIT,
        new ValueType.ClosedChoice(ValueType.INTEGER)
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    SUBJECT_LOCATION = SHEMA.addProperty(new XMPShema.Property(S_SUBJECT_LOCATION,
        new ValueType.Seq(ValueType.INTEGER),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    EXPOSURE_INDEX = SHEMA.addProperty(new XMPShema.Property(S_EXPOSURE_INDEX,
        ValueType.RATIONAL,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // Seven pairs over an INTEGER base, added in source order.
    SENSING_METHOD = SHEMA.addProperty(new XMPShema.Property(S_SENSING_METHOD,
        new ValueType.ClosedChoice(ValueType.INTEGER)
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // FILE_SOURCE and SCENE_TYPE each register a single choice pair over INTEGER.
    FILE_SOURCE = SHEMA.addProperty(new XMPShema.Property(S_FILE_SOURCE,
        new ValueType.ClosedChoice(ValueType.INTEGER)
            .addChoice("", decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    SCENE_TYPE = SHEMA.addProperty(new XMPShema.Property(S_SCENE_TYPE,
        new ValueType.ClosedChoice(ValueType.INTEGER)
            .addChoice("", decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // CFA_PATTERN uses a dedicated ValueType of the same name rather than a Seq or choice.
    CFA_PATTERN = SHEMA.addProperty(new XMPShema.Property(S_CFA_PATTERN,
        ValueType.CFA_PATTERN,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    CUSTOM_RENDERED = SHEMA.addProperty(new XMPShema.Property(S_CUSTOM_RENDERED,
        new ValueType.ClosedChoice(ValueType.INTEGER)
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // Three pairs. WHITE_BALANCE and CUSTOM_RENDERED use the same INTEGER-based shape with two
    // pairs each.
    EXPOSURE_MODE = SHEMA.addProperty(new XMPShema.Property(S_EXPOSURE_MODE,
        new ValueType.ClosedChoice(ValueType.INTEGER)
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    WHITE_BALANCE = SHEMA.addProperty(new XMPShema.Property(S_WHITE_BALANCE,
        new ValueType.ClosedChoice(ValueType.INTEGER)
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    DIGITAL_ZOOM_RATIO = SHEMA.addProperty(new XMPShema.Property(S_DIGITAL_ZOOM_RATIO,
        ValueType.RATIONAL,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    FOCAL_LENGTH_IN_35_MM_FILM = SHEMA.addProperty(new XMPShema.Property(S_FOCAL_LENGTH_IN_35_MM_FILM,
        ValueType.INTEGER,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // Four pairs; SUBJECT_DISTANCE_RANGE below has the same count.
    SCENE_CAPTURE_TYPE = SHEMA.addProperty(new XMPShema.Property(S_SCENE_CAPTURE_TYPE,
        new ValueType.ClosedChoice(ValueType.INTEGER)
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // Five pairs over an INTEGER base.
    GAIN_CONTROL = SHEMA.addProperty(new XMPShema.Property(S_GAIN_CONTROL,
        new ValueType.ClosedChoice(ValueType.INTEGER)
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // CONTRAST, SATURATION and SHARPNESS each register three pairs over INTEGER in identical
    // shape. A change to one usually has to be mirrored in the other two.
    CONTRAST = SHEMA.addProperty(new XMPShema.Property(S_CONTRAST,
        new ValueType.ClosedChoice(ValueType.INTEGER)
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    SATURATION = SHEMA.addProperty(new XMPShema.Property(S_SATURATION,
        new ValueType.ClosedChoice(ValueType.INTEGER)
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    SHARPNESS = SHEMA.addProperty(new XMPShema.Property(S_SHARPNESS,
        new ValueType.ClosedChoice(ValueType.INTEGER)
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // DEVICE_SETTINGS is a dedicated ValueType used only by this property.
    DEVICE_SETTING_DESCRIPTION = SHEMA.addProperty(new XMPShema.Property(S_DEVICE_SETTING_DESCRIPTION,
        ValueType.DEVICE_SETTINGS,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    SUBJECT_DISTANCE_RANGE = SHEMA.addProperty(new XMPShema.Property(S_SUBJECT_DISTANCE_RANGE,
        new ValueType.ClosedChoice(ValueType.INTEGER)
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    IMAGE_UNIQUE_ID = SHEMA.addProperty(new XMPShema.Property(S_IMAGE_UNIQUE_ID,
        ValueType.TEXT,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // GPS_VERSION_ID is plain TEXT, not a Seq or a choice.
    GPS_VERSION_ID = SHEMA.addProperty(new XMPShema.Property(S_GPS_VERSION_ID,
        ValueType.TEXT,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // GPS_COORDINATE is used for four properties: GPS_LATITUDE, GPS_LONGITUDE, GPS_DEST_LATITUDE
    // and GPS_DEST_LONGITUDE.
    GPS_LATITUDE = SHEMA.addProperty(new XMPShema.Property(S_GPS_LATITUDE, ValueType.GPS_COORDINATE,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    GPS_LONGITUDE = SHEMA.addProperty(new XMPShema.Property(S_GPS_LONGITUDE, ValueType.GPS_COORDINATE,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // This GPS reference property takes an INTEGER base with two pairs. GPS_STATUS,
    // GPS_MEASURE_MODE and GPS_DIFFERENTIAL use INTEGER too.
    GPS_ALTITUDE_REF = SHEMA.addProperty(new XMPShema.Property(S_GPS_ALTITUDE_REF,
        new ValueType.ClosedChoice(ValueType.INTEGER)
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    GPS_ALTITUDE = SHEMA.addProperty(new XMPShema.Property(S_GPS_ALTITUDE,
        ValueType.RATIONAL,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    GPS_TIME_STAMP = SHEMA.addProperty(new XMPShema.Property(S_GPS_TIME_STAMP,
        ValueType.DATE,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    GPS_SATELLITES = SHEMA.addProperty(new XMPShema.Property(S_GPS_SATELLITES,
        ValueType.TEXT,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    GPS_STATUS = SHEMA.addProperty(new XMPShema.Property(S_GPS_STATUS,
        new ValueType.ClosedChoice(ValueType.INTEGER)
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    GPS_MEASURE_MODE = SHEMA.addProperty(new XMPShema.Property(S_GPS_MEASURE_MODE,
        new ValueType.ClosedChoice(ValueType.INTEGER)
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    GPS_DOP = SHEMA.addProperty(new XMPShema.Property(S_GPS_DOP, ValueType.RATIONAL,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // From here on, the GPS _REF properties give their ClosedChoice a TEXT base instead of
    // INTEGER. GPS_SPEED_REF and GPS_DEST_DISTANCE_REF carry three pairs, and the other three
    // carry two.
    GPS_SPEED_REF = SHEMA.addProperty(new XMPShema.Property(S_GPS_SPEED_REF,
        new ValueType.ClosedChoice(ValueType.TEXT)
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    GPS_SPEED = SHEMA.addProperty(new XMPShema.Property(S_GPS_SPEED, ValueType.RATIONAL,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    GPS_TRACK_REF = SHEMA.addProperty(new XMPShema.Property(S_GPS_TRACK_REF,
        new ValueType.ClosedChoice(ValueType.TEXT)
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    GPS_TRACK = SHEMA.addProperty(new XMPShema.Property(S_GPS_TRACK, ValueType.RATIONAL,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    GPS_IMG_DIRECTION_REF = SHEMA.addProperty(new XMPShema.Property(S_GPS_IMG_DIRECTION_REF,
        new ValueType.ClosedChoice(ValueType.TEXT)
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    GPS_IMG_DIRECTION = SHEMA.addProperty(new XMPShema.Property(S_GPS_IMG_DIRECTION,
        ValueType.RATIONAL,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    GPS_MAP_DATUM = SHEMA.addProperty(new XMPShema.Property(S_GPS_MAP_DATUM,
        ValueType.TEXT,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    GPS_DEST_LATITUDE = SHEMA.addProperty(new XMPShema.Property(S_GPS_DEST_LATITUDE, ValueType.GPS_COORDINATE,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    GPS_DEST_LONGITUDE = SHEMA.addProperty(new XMPShema.Property(S_GPS_DEST_LONGITUDE, ValueType.GPS_COORDINATE,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    GPS_DEST_BEARING_REF = SHEMA.addProperty(new XMPShema.Property(S_GPS_DEST_BEARING_REF,
        new ValueType.ClosedChoice(ValueType.TEXT)
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    GPS_DEST_BEARING = SHEMA.addProperty(new XMPShema.Property(S_GPS_DEST_BEARING, ValueType.RATIONAL,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // Three TEXT pairs, matching GPS_SPEED_REF.
    GPS_DEST_DISTANCE_REF = SHEMA.addProperty(new XMPShema.Property(S_GPS_DEST_DISTANCE_REF,
        new ValueType.ClosedChoice(ValueType.TEXT)
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    GPS_DEST_DISTANCE = SHEMA.addProperty(new XMPShema.Property(S_GPS_DEST_DISTANCE, ValueType.RATIONAL,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    GPS_PROCESSING_METHOD = SHEMA.addProperty(new XMPShema.Property(S_GPS_PROCESSING_METHOD, ValueType.TEXT,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    GPS_AREA_INFORMATION = SHEMA.addProperty(new XMPShema.Property(S_GPS_AREA_INFORMATION, ValueType.TEXT,
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
    // This is the last registration. Class initialization finishes when this block ends, and the
    // JVM lets other threads see SHEMA and the constants only after that, because it serializes
    // class initialization.
    GPS_DIFFERENTIAL = SHEMA.addProperty(new XMPShema.Property(S_GPS_DIFFERENTIAL,
        new ValueType.ClosedChoice(ValueType.INTEGER)
            .addChoice("", decodeString(toMaskedChars("")))
            .addChoice("", decodeString(toMaskedChars(""))),
        XMPShema.INTERNAL, decodeString(toMaskedChars(""))));
  }
}
