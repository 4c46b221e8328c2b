package com.cytania.reader.mng.chunk;

/**
 * A group of PPLT entries: the palette indices first to last and their values.
 */
class PaletteGroup
{
  int firstIndex;
  int lastIndex;
  /**
   * Holds the values for the entries from firstIndex to lastIndex.
   */
  int[] values;
}
