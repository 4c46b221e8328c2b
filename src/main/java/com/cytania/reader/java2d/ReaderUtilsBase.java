package com.cytania.reader.java2d;

import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ArrayImageConsumer;
import com.cytania.reader.ImageProcOptions;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.ImageReader;
import com.cytania.reader.ReaderFactory;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.ps6.PSDReader;
import com.cytania.reader.tiff.TiffReader;
import com.cytania.uio.RandomAccessInput;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.awt.Transparency;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Static helpers of MetadataUtils2 and ReaderTiledImage: images and rasters from readers and arrays, CMYK, ICC profiles.
 */
class ReaderUtilsBase {

	/**
	 * Produces the image of the producer (with its ROI) into one tile.
	 *
	 * @param storage storage of MemoryTileStore (0: as produced)
	 * @param wait wait until the production is complete
	 */
	static RasterData createRasterData(ImageProducerAdapter producer, Integer storage, boolean wait, int tileWidth, int tileHeight) {
		// storage must not be null.
		MemoryTileStore store = new MemoryTileStore(storage.intValue(), tileWidth, tileHeight);
		producer.startProduction(store);
		// Only tile (0,0) is returned, so the image or ROI must fit in one tile to come out whole.
		// The result is null if production ended before that tile row.
		return (RasterData) store.getTile(0, 0, wait);
	}

	/**
	 * @param inSRGB convert the colours to sRGB through the image's ICC profile, if it has an RGB one
	 * @return the image as ARGB ints
	 */
	static BufferedImage readBufferedImage(ImageProcOptions options, boolean inSRGB) throws IOException {
		ImageReader reader = options.getImageReader();
		// The result is read as an int[] of ARGB pixels.
		ArrayImageConsumer consumer = new ArrayImageConsumer(true);
		reader.getProducer(options.getIndex()).startProduction(consumer);
		// The array is read right after startProduction, so the production must have finished
		// within that call.
		int[] pixels = (int[]) consumer.getArray();
		int w = consumer.getWidth();
		int h = consumer.getHeight();
		BufferedImage image = createIntImage(pixels, inSRGB, w, h);
		if (inSRGB) {
			ICC_Profile profile = findICCProfile(reader);
			if (profile != null && profile.getColorSpaceType() == ColorSpace.TYPE_RGB) {
				// Uses the same ARGB layout as the default model but in the profile's space, so
				// the conversion maps from that profile to the sRGB of TYPE_INT_ARGB.
				DirectColorModel cm = new DirectColorModel(new ICC_ColorSpace(profile), 32, 0xff0000, 0xff00, 0xff, 0xff000000, false, DataBuffer.TYPE_INT);
				// Wraps the same raster without copying the pixels.
				BufferedImage src = new BufferedImage(cm, image.getRaster(), false, new Hashtable());
				image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
				new ColorConvertOp(null).filter(src, image);
			}
		}
		return image;
	}

	/**
	 * @param pixels ARGB, used as the image's buffer
	 * @param inSRGB the pixels are sRGB (without a profile they are taken as sRGB either way)
	 */
	static BufferedImage createIntImage(int[] pixels, boolean inSRGB, int w, int h) {
		ColorModel cm = ColorModel.getRGBdefault();
		// The array becomes the image's buffer, so later changes to it show in the image.
		return createImage(cm, new DataBufferInt(pixels, pixels.length), w, h);
	}

	/**
	 * @param pixels grey values, used as the image's buffer
	 */
	static BufferedImage createByteImage(byte[] pixels, int w, int h) {
		// Identity ramp: index i maps to grey i.
		byte[] ramp = new byte[256];
		for (int i = 0; i < ramp.length; i++) {
			ramp[i] = (byte) i;
		}
		return createImageWithModel(pixels, new IndexColorModel(8, 256, ramp, ramp, ramp), w, h);
	}

	/**
	 * @param pixels samples for the model, used as the image's buffer
	 */
	static BufferedImage createImageWithModel(byte[] pixels, ColorModel cm, int w, int h) {
		return createImage(cm, new DataBufferByte(pixels, pixels.length), w, h);
	}

	private static BufferedImage createImage(ColorModel cm, DataBuffer buffer, int w, int h) {
		WritableRaster raster = Raster.createWritableRaster(cm.createCompatibleSampleModel(w, h), buffer, null);
		return new BufferedImage(cm, raster, false, new Hashtable());
	}

	/**
	 * Reads the CMYK image with each channel scaled by the options' scale (a Number).
	 */
	static BufferedImage readCMYKScaled(ImageProcOptions options, Object source) throws IOException {
		return readCMYK(options.getImageReader(), options.getIndex(), source, (Number) options.getScale());
	}

	/**
	 * Reads the four channels of a CMYK image and converts them to RGB.
	 *
	 * @param source ICC_Profile (or ColorSpace) of the CMYK values
	 */
	static BufferedImage readCMYKImage(ImageReader reader, int index, Object source) throws IOException {
		return readCMYK(reader, index, source, null);
	}

	private static BufferedImage readCMYK(ImageReader reader, int index, Object source, Number scale) {
		byte[][] planes = new byte[4][];
		int w = 0;
		int h = 0;
		for (int c = 0; c < planes.length; c++) {
			// One producer per channel, 0 to 3; the reader must be an AbstractImageReader.
			ImageProducerAdapter producer = (ImageProducerAdapter) ((AbstractImageReader) reader).getProducer(index, c);
			if (scale != null) {
				producer.setScale(scale.floatValue());
			}
			ArrayImageConsumer consumer = new ArrayImageConsumer(2);
			producer.startProduction(consumer);
			// Each channel is read as a byte[], with one sample per pixel.
			planes[c] = (byte[]) consumer.getArray();
			w = consumer.getWidth();
			// All four channels are taken to have the same size; the last channel's size is used.
			h = consumer.getHeight();
			// PSD stores CMYK inverted: 255 is no ink
			for (int i = 0; reader instanceof PSDReader && i < planes[c].length; i++) {
				planes[c][i] = (byte) ~planes[c][i];
			}
		}
		// Anything other than an ICC_Profile must be a ColorSpace, or the cast throws.
		ColorSpace cs = source instanceof ICC_Profile ? new ICC_ColorSpace((ICC_Profile) source) : (ColorSpace) source;
		ComponentColorModel cm = new ComponentColorModel(cs, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		// One bank per plane, with scanline stride w and band offsets of 0; each bank holds w*h
		// bytes.
		WritableRaster raster = Raster.createBandedRaster(new DataBufferByte(planes, w * h), w, h, w, new int[]{0, 1, 2, 3}, new int[4], null);
		BufferedImage cmyk = new BufferedImage(cm, raster, false, new Hashtable());
		BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// Converts from the CMYK space to the sRGB of TYPE_INT_RGB.
		new ColorConvertOp(null).filter(cmyk, rgb);
		return rgb;
	}

	/**
	 * @return the ICC profile of the image file of the input, null if it has none
	 */
	static ICC_Profile readICCProfile(RandomAccessInput in) throws IOException {
		// A reader is made from the input only to get the profile.
		return findICCProfile(ReaderFactory.createReader(in));
	}

	/**
	 * @return the ICC profile of a JPEG, TIFF or PSD reader's image, null if it has none
	 */
	static ICC_Profile findICCProfile(ImageReader r) throws IOException {
		if (r instanceof JpegReader)
			return MetadataUtils2.getICCProfile((JpegReader) r);
		if (r instanceof TiffReader)
			return MetadataUtils2.getICCProfile((TiffReader) r);
		if (r instanceof PSDReader)
			return MetadataUtils2.getICCProfile((PSDReader) r);
		// Any other reader gives no profile.
		return null;
	}
}
