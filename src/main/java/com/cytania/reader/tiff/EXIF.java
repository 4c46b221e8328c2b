package com.cytania.reader.tiff;

import com.cytania.reader.marker.ExifApp1;
import com.cytania.uio.RandomAccessIO;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.uio.bio.BIOFactory;
import com.cytania.uio.bio.BufferedRandomAccessIO;
import com.cytania.uio.io.IOutils;

import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Holds the image file directories of EXIF data and writes them.
 * 
 * @see ExifApp1
 */
public class EXIF {

	private static final String ioMode;
	static {
		// decodes the mode string with a repeating 5 character XOR key
        char[] s = "".toCharArray();
		int key = -1;
		for (int i = 0, l = s.length; i < l; i++) {
			switch (i % 5) {
			case 0:
				key = 112;
				break;
			case 1:
				key = 97;
				break;
			case 2:
				key = 26;
				break;
			case 3:
				key = 77;
				break;
			default:
				key = 87;
				break;
			}
			s[i] ^= key;
		}
		ioMode = new String(s).intern();
	}

    int byteOrder = RandomAccessInput.BIG_ENDIAN;

	ImageFileDirectory firstIfd;
	ImageFileDirectory secondIfd;
	ImageFileDirectory exifIfd;
	ImageFileDirectory gpsIfd;
	ImageFileDirectory interoperabilityIfd;

	/**
	 * Object for EXIF fields manipulations
	 */
	public final EXIFSetter set = new EXIFSetter(this);

	public EXIF(int byteOrder) {
		this.byteOrder = byteOrder;
		firstIfd = new ImageFileDirectory();
	}

	public EXIF(ImageFileDirectory firstIfd) {
		this(firstIfd, null);
	}

	public EXIF(ImageFileDirectory firstIfd, ImageFileDirectory secondIfd) {
		this(firstIfd, secondIfd, getExifIFD(firstIfd), getGpsIFD(firstIfd),
				getInteroperabilityIFD(firstIfd));
    }

	private static ImageFileDirectory getExifIFD(ImageFileDirectory ifd) {
		return ifd != null ? ifd.getExifIFD() : null;
	}

	private static ImageFileDirectory getGpsIFD(ImageFileDirectory ifd) {
		return ifd != null ? ifd.getGpsIFD() : null;
	}

	private static ImageFileDirectory getInteroperabilityIFD(
			ImageFileDirectory ifd) {
		return ifd != null ? ifd.getInteroperabilityIFD() : null;
	}

	public EXIF(ImageFileDirectory firstIfd, ImageFileDirectory secondIfd,
			ImageFileDirectory exifIfd) {
		this(firstIfd, secondIfd, exifIfd, getGpsIFD(firstIfd));
	}

	public EXIF(ImageFileDirectory firstIfd, ImageFileDirectory secondIfd,
			ImageFileDirectory exifIfd, ImageFileDirectory gpsIfd) {
		this(firstIfd, secondIfd, exifIfd, gpsIfd,
				getInteroperabilityIFD(firstIfd));
	}

	public EXIF(ImageFileDirectory firstIfd, ImageFileDirectory secondIfd,
			ImageFileDirectory exifIfd, ImageFileDirectory gpsIfd,
			ImageFileDirectory interoperabilityIFD) {
		this.firstIfd = firstIfd;
		this.secondIfd = secondIfd;
		this.exifIfd = exifIfd;
		this.gpsIfd = gpsIfd;
		interoperabilityIfd = interoperabilityIFD;
	}

	public ImageFileDirectory getFirstIfd() {
		if (firstIfd == null) {
			firstIfd = new ImageFileDirectory();
		}
		return firstIfd;
	}

	public ImageFileDirectory getSecondIfd() {
		if (secondIfd == null) {
			secondIfd = new ImageFileDirectory();
		}
		return secondIfd;
	}

	public ImageFileDirectory getExifIfd() {
		if (exifIfd == null) {
			exifIfd = new ImageFileDirectory();
		}
		return exifIfd;
	}

	public ImageFileDirectory getGpsIfd() {
		if (gpsIfd == null) {
			gpsIfd = new ImageFileDirectory();
		}
		return gpsIfd;
	}

	public ImageFileDirectory getInteroperabilityIfd() {
		if (interoperabilityIfd == null) {
			interoperabilityIfd = new ImageFileDirectory();
		}
		return interoperabilityIfd;
	}

	public int getByteOrder() {
		return byteOrder;
	}

	public void setByteOrder(int order) {
		byteOrder = order;
	}

	/**
	 * Writes this EXIF to OutputStream output.
	 * 
	 * @param output
	 *            stream to write
	 * @throws IOException
	 *             write error
	 * @return The number of bytes written
	 */
	public long write(OutputStream output) throws IOException {
		BufferedRandomAccessIO os = BIOFactory.create(output);
		long s = write(os);
		os.close();
		return s;
	}

	/**
	 * Writes this EXIF to DataOutput output.
	 * 
	 * @param out
	 *            stream to write
	 * @throws IOException
	 *             write error
	 * @return The number of bytes written
	 */
	public long write(DataOutput out) throws IOException {
		if (out instanceof RandomAccessIO) {
			RandomAccessIO rio = (RandomAccessIO) out;
			long filePointer = rio.getFilePointer();
			RandomAccessIO newRio = rio.createIOChild(filePointer, 0L,
					rio.getByteOrder(), true);
			newRio.seek(0L);
			long s = write(newRio);
			newRio.close();
			return s;
		} else {
			BufferedRandomAccessIO os = BIOFactory.create(out);
			long s = write(os);
			os.close();
			return s;
		}
	}

	/**
	 * Writes this EXIF to RandomAccessIO output at its current position and
	 * leaves the position after the written data.
	 * 
	 * @param output
	 *            stream to write
	 * @throws IOException
	 *             write error
	 * @return The number of bytes written
	 */
	public long write(RandomAccessIO output) throws IOException {
		prepare();
		ImageFileDirectory[] ifds = getDirectories();
		int oldOrder = output.getByteOrder();
		long start = output.getFilePointer();
		output.setByteOrder(byteOrder);
		long length = TiffUtils.saveIFD(ifds, output);
		output.seek(start + length);
		output.setByteOrder(oldOrder);
		return length;
	}

	private ImageFileDirectory[] getDirectories() {
		return secondIfd != null ? new ImageFileDirectory[] {
				firstIfd, secondIfd}
				: new ImageFileDirectory[] {firstIfd};
	}

	/**
	 * Writes this EXIF to File file
	 * 
	 * @param file
	 *            file to write
	 * @throws IOException
	 *             write error
	 */
	public void write(File file) throws IOException {
		RandomAccessIO rao = (RandomAccessIO) new UIOStreamBuilder(file)
				.setMode(ioMode).create();
		try {
			write(rao);
		} finally {
			IOutils.closeStream(rao);
		}
	}

	protected void prepare() throws IOException {
		IFDHelper.linkExifIfd(firstIfd, exifIfd);
		IFDHelper.linkGpsIfd(firstIfd, gpsIfd);
		IFDHelper.linkInteroperabilityIfd(firstIfd, interoperabilityIfd);
	}

	/**
	 * Creates {@link com.cytania.reader.marker.ExifApp1 ExifApp1} from this
	 * EXIF
	 * 
	 * @return ExifApp1
	 * @throws IOException
	 *             write error
	 * @see com.cytania.reader.marker.ExifApp1
	 */
    public ExifApp1 createMarker() throws IOException {
        prepare();
        return new ExifApp1(getDirectories());
	}

}
