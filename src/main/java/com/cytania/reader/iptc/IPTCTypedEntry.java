/*
 * Describes an IPTC entry for a given record and dataset number. It passes the shared defaultName
 * and the fixed values -1L, 1 and false to IPTCEntryMeta, and it always reports type 1.
 */
package com.cytania.reader.iptc;

class IPTCTypedEntry extends IPTCEntryMeta {
  private static String defaultName;

  static {
    // Builds defaultName once per class load with the same five-position XOR loop. The result is
    // interned, so every instance passes the same String to its parent.
    char[] chars = "".toCharArray();
    int i = 0, c = chars.length;
    while (c > i) {
      casefall:
      {
        switch (i % 5) {
          case 0:
            chars[i] = (char) (chars[i] ^ '5');
            i++;
            if (c <= i) {
              break casefall;
            }
          case 1:
            chars[i] = (char) (chars[i] ^ 'c');
            i++;
            if (c <= i) {
              break casefall;
            }
          case 2:
            chars[i] = (char) (chars[i] ^ '4');
            i++;
            if (c <= i) {
              break casefall;
            }
          case 3:
            chars[i] = (char) (chars[i] ^ '>');
            i++;
            if (c <= i) {
              break casefall;
            }
          default:
            chars[i] = (char) (chars[i] ^ '5');
            i++;
        }
        if (c > i)
          continue;
      }
      break;
    }
    defaultName = new String(chars).intern();
  }

  public IPTCTypedEntry(int recordNumber, int dataSet) {
    super(recordNumber, dataSet, defaultName, -1L, 1, false);
  }

  /**
   * Final, so no subclass can report a type other than 1.
   */
  public final int getType() {
    return 1;
  }
}
