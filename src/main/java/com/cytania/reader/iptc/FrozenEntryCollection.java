/*
 * Wraps IPTCEntryCollection so that adding entries can be blocked. addEntry checks the
 * package-visible frozen flag before delegating to the parent, and when the flag is set it throws
 * a RuntimeException carrying a message that the static initializer builds once when the class
 * loads.
 */
package com.cytania.reader.iptc;

/**
 * Extended version of IPTCEntryCollection that can be frozen<br>
 *
 */
class FrozenEntryCollection extends IPTCEntryCollection {

  /**
   * Starts false, so a new collection accepts entries until code in this package sets the flag.
   */
  boolean frozen = false;

  private static String exceptionMessage;

  public FrozenEntryCollection() {
    super();
  }

  public FrozenEntryCollection(String encoding) {
    super(encoding);
  }

  public void addEntry(IPTCEntry entry) {
    // The check comes before delegation, so a rejected call leaves the collection's contents
    // unchanged.
    if (frozen)
      throw new RuntimeException(exceptionMessage);
    super.addEntry(entry);
  }

  static {
    // Each character is XORed with a key that repeats every five positions. The switch falls
    // through its cases, so one pass of the labeled block handles up to five characters and leaves
    // as soon as the array is used up.
    char[] chars = "".toCharArray();
    int i = 0, c = chars.length;
    while (c > i) {
      casefall:
      {
        switch (i % 5) {
          case 0:
            chars[i] = (char) (chars[i] ^ '8');
            i++;
            if (c <= i) {
              break casefall;
            }
          case 1:
            chars[i] = (char) (chars[i] ^ '(');
            i++;
            if (c <= i) {
              break casefall;
            }
          case 2:
            chars[i] = (char) (chars[i] ^ '\u001a');
            i++;
            if (c <= i) {
              break casefall;
            }
          case 3:
            chars[i] = (char) (chars[i] ^ '(');
            i++;
            if (c <= i) {
              break casefall;
            }
          default:
            chars[i] = (char) (chars[i] ^ '3');
            i++;
        }
        if (c > i) {
          continue;
        }
      }
      break;
    }
    exceptionMessage = new String(chars).intern();
  }
}
