/*
 * Reads a single TGA image. The constructor sets little-endian byte order, parses the header and
 * then the footer, reads the optional extension block, and builds a palette from the header's
 * colour map according to the map's depth. The query methods derive channel masks, sample counts
 * and bit layouts only from whether a palette exists and from header.bitsPerPixel. Pixel decoding
 * is handed to a TargaImageProducer built around this reader, so it sees the same header, palette,
 * ROI and ignoreAlpha state.
 */
package com.cytania.reader.tga;

import com.cytania.java.Dimension;
import com.cytania.java.Rectangle;
import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ColorInfo;
import com.cytania.reader.ColorInfoBuilder;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.pro.ColorTable;
import com.cytania.reader.tiff.Rational;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.ReadUtil;
import com.cytania.uio.UIOStreamBuilder;

import java.io.File;
import java.io.IOException;

/**
 * Plain TARGA format image reader.
 */
public class TargaReader extends AbstractImageReader {

	Rectangle roi;
	Dimension imageSize;

	// Header entries
	public TargaHeader header;
	TargaFooter footer;
	TargaExtension extension;
	ColorPalette palette;

	boolean ignoreAlpha;

	public static boolean verbose = false;

	public TargaReader(String name) throws IOException {
		this(new File(name));
	}

	public TargaReader(String name, boolean verbose) throws IOException {
		this(new File(name), verbose);
	}

	public TargaReader(File file) throws IOException {
		this(new UIOStreamBuilder(file).setBuffered(true).create());
	}

	public TargaReader(File file, boolean verbose) throws IOException {
		this(new UIOStreamBuilder(file).setMode(verbose ? strings[ 1] : "").setBuffered(true).create());
	}

	public TargaReader(byte[] img) throws IOException {
		this(new UIOStreamBuilder(img).setMode(strings[ 1]).create());
	}

	public TargaReader(RandomAccessInput in) throws IOException {
		super();
		this.ro = in;
		// TGA stores its multi-byte fields little-endian, so the byte order has to be set before
		// the header is parsed.
		in.setByteOrder(RandomAccessInput.LITTLE_ENDIAN);
		header = new TargaHeader(ro);

		footer = new TargaFooter(ro);

		// The extension is read only when the footer gives a nonzero offset inside the stream. If
		// reading it fails, the error is printed, extension stays null and construction still
		// succeeds.
		if (footer.extensionOffset != 0 && footer.extensionOffset < ro.length()) {
			ro.seek(footer.extensionOffset);
			try {
				extension = new TargaExtension(ro);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (header.colorMap != null) {
			switch (header.colorMapDepth) {
			case 32:
				palette = new Palette32(header.colorMap);
				break;
			case 24:
				palette = new Palette24(header.colorMap);
				break;
			case 16:
				// The 16-bit colour map bytes are reread as little-endian shorts, so the count is
				// half the byte length. An odd trailing byte is dropped by the integer division.
				short[] map16 = new short[header.colorMap.length / 2];
				ReadUtil.readFully(new UIOStreamBuilder(header.colorMap).setByteOrder(RandomAccessInput.LITTLE_ENDIAN).create(), map16);
				palette = new Palette16(map16);
				break;
			default:
				// Colour map depths other than 32, 24 or 16 abort construction.
				throw new IllegalArgumentException(strings[ 4] + header.colorMapDepth);
			}
		}
	}
	
    public static boolean canRead(byte[] img) {
    	if(img == null){
    		return false;
    	}
        try {
            // The footer signature is checked first; if it does not match, the header is checked.
            // A null array or an IOException gives false.
            RandomAccessInput ro = new UIOStreamBuilder(img).create();
        	TargaFooter footer = new TargaFooter(ro);            
            if(footer.isTarga()){
            	return true;
            }
			return TargaHeader.isTargaHeader(img);
		} catch (IOException e) {
			e.printStackTrace();
		}
        return false;
    }

	public int getImageCount() {
		return 1;
	}

	public ImageProducerAdapter getProducer0(int index) throws IOException {
		// The index is ignored, and each call creates a new producer over this reader.
		return new TargaImageProducer(this);
	}

	public ImageProducerAdapter getProducer0(int index, int sourceId) throws IOException {
		return new TargaImageProducer(this);
	}

	public int getWidth(int index) {
		return header.width;
	}

	public int getHeight(int index) {
		return header.height;
	}

	public void setROI(int index, Rectangle r) {
		if(index !=0){
			throw new ArrayIndexOutOfBoundsException();
		}
		roi = new Rectangle(r);
	}

	public Rectangle getROI(int index) {
		if(index !=0){
			throw new ArrayIndexOutOfBoundsException();
		}
		return roi;
	}

	public int getChannelCount(int pageIndex) {
		return 3;
	}

	public boolean isIgnoreAlpha() {
		return ignoreAlpha;
	}

	public void setIgnoreAlpha(boolean ignoreAlpha) {
		this.ignoreAlpha = ignoreAlpha;
	}
	
	public int getAvailableChannels(int index){
		// red, green, blue
		int channels = 7;
		// These masks match getOriginalChannels: 7 | 0x100000 equals 1048583, and 0x20000 equals
		// 131072.
		if (palette != null) {
			// indexed
			channels |= 0x20000;
		}
		switch (header.bitsPerPixel) {
			case 16:
			case 32:
				// alpha
				channels |= 0x100000;
		}
		return channels;
	}
	
	public int getOriginalChannels(int index){
		// With a palette the answer is the indexed mask, whatever the pixel depth. Without one,
		// only 16, 24 and 32 bits per pixel are accepted.
		if (palette != null) {
			return 131072;
		}
		switch (header.bitsPerPixel) {
			case 16:
			case 32:
				return 1048583;
			case 24:
				return 7;
			default:
				throw new RuntimeException(strings[ 0] + header.bitsPerPixel);
		}
	}	

	public int getSamplesPerPixel(int index) {
		if (palette != null) {
			return 1;
		}
		switch (header.bitsPerPixel) {
			case 16:
			case 32:
				return 4;
			case 24:
				return 3;
			default:
				throw new RuntimeException(strings[ 3] + header.bitsPerPixel);
		}
	}

	public int[] getBitsPerSample(int index) {
		if (palette != null) {
			return new int[]{8};
		}
		switch (header.bitsPerPixel) {
			case 16:
				// Sixteen-bit pixels are described as three 5-bit colour fields plus one alpha
				// bit.
				return new int[]{5, 5, 5, 1};
			case 24:
				return new int[]{8, 8, 8};
			case 32:
				return new int[]{8, 8, 8, 8};
			default:
				throw new RuntimeException(strings[ 3] + header.bitsPerPixel);
		}
	}

	public int getPixelSize(int index) {
		return header.bitsPerPixel;
	}

	public Rational getXResolution(int index) {
		// No resolution is taken from the file, so both axes return null.
		return null;
	}

	public Rational getYResolution(int index) {
		return null;
	}

	public String getResolutionUnit(int index) {
		return strings[ 2];
	}

	public ColorInfo getColorInfo(int i) throws IOException {
		if (palette != null) { //Indexed Color model
			// Each palette entry takes 4 components when the colour map is 32 bits deep and 3
			// otherwise.
			ColorTable.ColorTableInt colorTable = new ColorTable.ColorTableInt(header.bitsPerPixel, palette.entries, header.colorMapDepth == 32 ? 4 : 3);
			ColorInfoBuilder builder = new ColorInfoBuilder().setColorTable(colorTable).setBitsPerSample(getBitsPerSample(i));
			return builder.create();
		}
		// Only 7 and 1048583 can arrive here, because the palette case has already returned and
		// getOriginalChannels throws for any other depth.
		switch(getOriginalChannels(i)){
			case 7:
				return new ColorInfoBuilder().setColorSpace(10).setBitsPerSample(getBitsPerSample(i)).create();  
			case 1048583:
				return new ColorInfoBuilder().setColorSpace(11).setBitsPerSample(getBitsPerSample(i)).create();
			default:
				throw new IllegalArgumentException();
		}
	}
	
	private static String[] strings;
	static {
		String[] encoded = {"", "", "", "", ""};
		strings = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int p = 0; p < chars.length; p++) {
				int mask;
				switch (p % 5) {
				case 0:
					mask = 115;
					break;
				case 1:
					mask = 104;
					break;
				case 2:
					mask = 112;
					break;
				case 3:
					mask = 115;
					break;
				default:
					mask = 98;
					break;
				}
				chars[p] = (char) (chars[p] ^ mask);
			}
			strings[n] = new String(chars).intern();
		}
	}
}
