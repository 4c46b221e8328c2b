package com.cytania.reader.eps;

/**
 * The planar converter of the PSD reader, under the name the eps converters use.
 */
public interface PixelConverter extends com.cytania.reader.ps6.PixelConverter {
}
