package com.cytania.reader.jpeg;

import com.cytania.java.Rectangle;
import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ColorInfo;
import com.cytania.reader.ColorInfoBuilder;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.marker.GenericMarker;
import com.cytania.reader.marker.JpegMetadataReader;
import com.cytania.reader.marker.SOFMarker;
import com.cytania.reader.tiff.Rational;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;

import java.io.File;
import java.io.IOException;

/**
 * JPEG reader: reads the markers up to the first scan; its producer decodes a sequential Huffman-coded frame
 * (BaselineDecoder), scaled down by the subsampling (1, 2, 4 or 8) and cut to the ROI, if one is set.
 */
public class JpegReader extends AbstractImageReader {
	JpegMetadataReader jmr;
	SOFMarker sof;
	int subsampling = 1;
	Rectangle roi;

	public JpegReader(File file, boolean buffered, int subsampling) throws IOException {
		this(new UIOStreamBuilder(file).setBuffered(buffered).create());
		// Set after this(...) returns, so the other constructors keep subsampling 1.
		this.subsampling = subsampling;
	}

	public JpegReader(byte[] data) throws IOException {
		this(new UIOStreamBuilder(data).create());
	}

	public JpegReader(RandomAccessInput in) throws IOException {
		// ro is set before metadata is read. Every producer later decodes from this same input.
		ro = in;
		in.setByteOrder(RandomAccessInput.BIG_ENDIAN);
		jmr = new JpegMetadataReader(in);
		sof = jmr.getFrameHeader();
		// Without a frame header, nothing below (size, channels, precision) can be answered, so
		// construction fails.
		if (sof == null) {
			throw new IOException("No SOF marker before the scan");
		}
	}

	/**
	 * @return true if the data starts with SOI and a marker
	 */
	public static boolean canRead(byte[] data) {
		// length > 2 guards the read of data[2]. FF D8 is SOI, and the third byte must start the
		// next marker.
		return data != null && data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8 && (data[2] & 0xff) == 0xff;
	}

	public JpegMetadataReader getJpegMetadataReader() {
		return jmr;
	}

	public SOFMarker getSof() {
		return sof;
	}

	/**
	 * @return the SOF tag: 0xC0 baseline, 0xC1 extended, 0xC2 progressive, ...
	 */
	public int getType() {
		return sof.getTag();
	}

	public int getImageCount() {
		return 1;
	}

	public ImageProducerAdapter getProducer0(int index) throws IOException {
		// Each call builds a new decoder with the current subsampling and ROI, so set them before
		// asking for a producer.
		return new BaselineDecoder(ro, subsampling, this, roi);
	}

	public ImageProducerAdapter getProducer0(int index, int channel) throws IOException {
		ImageProducerAdapter producer = getProducer0(index);
		producer.setChannelToRead(channel);
		return producer;
	}

	/**
	 * @return a decoder that keeps the quantized coefficients (ExtendedDecoder.getDctImage())
	 */
	public ImageProducerAdapter createExtendedDecoder() throws IOException {
		return new ExtendedDecoder(ro, subsampling, this, roi);
	}

	public int getWidth(int index) {
		return sof.getX();
	}

	public int getHeight(int index) {
		return sof.getY();
	}

	public void setROI(int index, Rectangle r) {
		// Stores a new Rectangle built from r. null clears the ROI.
		roi = r != null ? new Rectangle(r) : null;
	}

	public Rectangle getROI(int index) {
		return roi;
	}

	public int getChannelCount(int index) {
		return sof.getNf();
	}

	public int getAvailableChannels(int index) {
		// grey, else red, green, blue
		return sof.getNf() == 1 ? 0x40000 : 7;
	}

	public int getOriginalChannels(int index) {
		switch (sof.getNf()) {
		case 1:
			return 0x40000;
		case 4:
			// cyan, magenta, yellow, black
			return 0x78;
		default:
			return new ChannelMap(jmr).transform == ChannelMap.YCC ? 0x1c00 : 7;
		}
	}

	public int getPixelSize(int index) {
		// Precision times component count, for example 8 * 3 = 24.
		return sof.getSamplePrecision() * sof.getNf();
	}

	public Rational getXResolution(int index) {
		return getDensity(8);
	}

	public Rational getYResolution(int index) {
		return getDensity(10);
	}

	public String getResolutionUnit(int index) {
		// Reports "cm" because getDensity converts per-inch densities to per centimetre.
		return getDensity(8) != null ? "cm" : null;
	}

	/**
	 * @return the density at off in the first APP0 (JFIF) segment, per centimetre; null if it gives none
	 */
	private Rational getDensity(int off) {
		GenericMarker app0 = (GenericMarker) jmr.getMarker(0xe0, 0);
		byte[] d = app0 != null ? app0.getData() : new byte[0];
		// The units byte is at 7: 1 means per inch and 2 means per centimetre. 0 (aspect ratio
		// only) or fewer than 12 bytes gives null.
		if (d.length < 12 || d[7] != 1 && d[7] != 2) {
			return null;
		}
		// 16-bit big-endian: off 8 is X density and off 10 is Y density.
		int density = (d[off] & 0xff) << 8 | d[off + 1] & 0xff;
		// Per inch becomes per cm through 100/254: 72 gives 7200/254, about 28.35.
		return d[7] == 1 ? new Rational(density * 100, 254) : new Rational(density, 1);
	}

	/**
	 * @return the colours the producer delivers: grey, else RGB
	 */
	public ColorInfo getColorInfo(int index) throws IOException {
		int p = sof.getSamplePrecision();
		if (sof.getNf() == 1) {
			return new ColorInfoBuilder().setColorSpace(12).setBitsPerSample(new int[]{p}).create();
		}
		return new ColorInfoBuilder().setColorSpace(10).setBitsPerSample(new int[]{p, p, p}).create();
	}

	public int getSamplesPerPixel(int index) {
		return sof.getNf();
	}

	public int[] getBitsPerSample(int index) {
		int[] bits = new int[sof.getNf()];
		for (int i = 0; i < bits.length; i++) {
			bits[i] = sof.getSamplePrecision();
		}
		return bits;
	}
}
