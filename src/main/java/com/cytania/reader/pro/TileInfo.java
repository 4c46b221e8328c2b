package com.cytania.reader.pro;

import com.cytania.reader.ColorInfo;

/**
 * A tile of decoded samples. Only what TileProcessor (and so ColorTable, ColorInfo) needs to compile;
 * the pro area adds the rest.
 */
public class TileInfo {
    public ColorInfo colorInfo;
}
