/*
 * Picks an ImageReader for an image source by checking format signatures with each reader's static
 * canRead and building the first reader that accepts. Every source kind ends in one of two paths.
 * The File path tries the file-name extension first and falls back to content identification. The
 * RandomAccessInput path checks the first 50 bytes and, for Targa, the last 50. identify returns
 * one of the shared format constants, so callers can compare its result by reference. A static
 * initializer fills the constants and a private string table, then registers the provider and
 * resolves the license type.
 */
package com.cytania.reader;

import com.cytania.reader.bmp.BmpReader;
import com.cytania.reader.eps.EPSReader;
import com.cytania.reader.gif.GIFReader;
import com.cytania.reader.jng.JNGReader;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.mng.MNGReader;
import com.cytania.reader.png.PngReader;
import com.cytania.reader.ppm.PPMReader;
import com.cytania.reader.ps6.PSDReader;
import com.cytania.reader.raw.crw.CR2Reader;
import com.cytania.reader.raw.crw.CRWReader;
import com.cytania.reader.raw.mrw.MRWReader;
import com.cytania.reader.tga.TargaReader;
import com.cytania.reader.tiff.TiffReader;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.Sys;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.uio.bio.FixedSizeByteBuffer;
import com.cytania.uio.io.IOutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;

public class ReaderFactory
{
	/**
	 * Resolved once in the static initializer and returned unchanged by getLicenseType.
	 */
	static final LicenseType licenseType;
	
		/**
		 * Format identifiers are interned by decodeString, so a value returned by identify is the
		 * same object as the matching constant and == comparison works in createReader(File).
		 */
		public static final String BMP;
		public static final String PNG;
		public static final String JPEG;
		public static final String TIFF;
		public static final String GIF;
		public static final String JNG;
		public static final String MNG;
		public static final String CRW;
		public static final String PSD;
		public static final String PPM;
		public static final String MRW;
		public static final String EPS;
		public static final String TGA;

	/**
	 * Table of 19 strings indexed directly by the methods below: entries 0 to 13 are alternative
	 * file extensions, 14 to 16 drive the codebase check, 17 is the version and 18 the prefix of
	 * the unsupported-source message.
	 */
	private static String[] strings;
	static
	{
		String[] cs = new String[19];
		PSD = decodeString(decodeChars(""));
		MNG = decodeString(decodeChars(""));
		PNG = decodeString(decodeChars(""));
		CRW = decodeString(decodeChars(""));
		MRW = decodeString(decodeChars(""));
		TIFF = decodeString(decodeChars(""));
		JPEG = decodeString(decodeChars(""));
		PPM = decodeString(decodeChars(""));
		JNG = decodeString(decodeChars(""));
		TGA = decodeString(decodeChars(""));
		GIF = decodeString(decodeChars(""));
		BMP = decodeString(decodeChars(""));
		EPS = decodeString(decodeChars(""));
		cs[0] = decodeString(decodeChars(""));
		cs[1] = decodeString(decodeChars(""));
		cs[2] = decodeString(decodeChars(""));
		cs[3] = decodeString(decodeChars(""));
		cs[4] = decodeString(decodeChars(""));
		cs[5] = decodeString(decodeChars(""));
		cs[6] = decodeString(decodeChars(""));
		cs[7] = decodeString(decodeChars(""));
		cs[8] = decodeString(decodeChars(""));
		cs[9] = decodeString(decodeChars(""));
		cs[10] = decodeString(decodeChars(""));
		cs[11] = decodeString(decodeChars(""));
		cs[12] = decodeString(decodeChars(""));
		cs[13] = decodeString(decodeChars(""));
		cs[14] = decodeString(decodeChars(""));
		cs[15] = decodeString(decodeChars(""));
		cs[16] = decodeString(decodeChars(""));
		cs[17] = decodeString(decodeChars(""));
		cs[18] = decodeString(decodeChars(""));
		strings = cs;
		// Provider registration is skipped whenever the system property named by the decoded key
		// is set.
		if(System.getProperties().getProperty(decodeString(decodeChars(""))) == null)
			AbstractImageReader.install(new ProviderRegistrar().getClass()); 
		
		licenseType = createLicenseType();
	}
	
	public static final LicenseType getLicenseType()
	{
		return licenseType;
	}
	
	private static final LicenseType createLicenseType()
	{
		LicenseType type = LicenseProvider.getLicenseType();
		// Stores the license under its own string form as an AbstractImageReader property before
		// it is cached in the static field.
		AbstractImageReader.putProperty(type.toString(), type);
		return type;
	}

	/**
	 * Returns table entry 17, which the static initializer fills before any caller can reach this
	 * method.
	 */
	public static final String getVersion()
	{
		return								strings[17];
	}

	/**
	 * Checks the host of the given codebase URL against the configured codebase
	 * @param url url of the codebase
	 * @return false if the hosts are compared and do not match
	 */
	public static final boolean isValidCodebase(URL url)
	{
		// Reads the shared configuration instance; when its codebase equals table entry 15, every
		// URL is accepted without looking at the host.
		CodebaseConfig ccfg = CodebaseConfig.instance;
		if(strings[15].equals(ccfg.codebase))
			return true;
		
		// Hosts are compared only when the lower-cased host does not contain entry 14 and the
		// protocol contains entry 16; every other URL, including one with a null host or protocol,
		// is accepted.
		String host = url.getHost();
		if (host != null 
				&& host.toLowerCase().indexOf(strings[14])
				< 0)
		{
			String prot = url.getProtocol();
			if (prot != null
					&& prot.indexOf(strings[16]) >= 0)
			{
				String checkURL = CodebaseConfig.toUrlString(ccfg.codebase);
				URL u2 = null;
				try
				{
					// A configured codebase that cannot be parsed as a URL rejects the URL instead
					// of accepting it.
					u2 = new URL(checkURL);
				}
				catch (MalformedURLException e)
				{
					return false;
				}
				String host2 = u2.getHost();
				// Hosts are matched ignoring case, so hosts that differ only in letter case still
				// pass.
				if (host2 == null
						|| !host2.toLowerCase().equalsIgnoreCase(host))
					return false;
			}
		}
		return true;
	}

	
	/**
	 * Dispatches on the runtime type of the source. A RandomAccessFile is wrapped in a buffered
	 * stream so it takes the RandomAccessInput path. A null source throws NullPointerException,
	 * and any other type throws IllegalArgumentException with its class name appended to entry 18.
	 */
	public static ImageReader createReader(IOParameterBlock parameters) throws IOException
	{
		Object input = parameters.getSource();
		if(input == null)
		{
			throw new NullPointerException();
		}else if(input instanceof String)
		{
			return createReader((String)input);
		}else if(input instanceof File)
		{
			return createReader((File)input);
		}else if(input instanceof URL)
		{
			return createReader((URL)input);
		}else if(input instanceof InputStream)
		{
			return createReader((InputStream)input);
		}else if(input instanceof byte[])
		{
			return createReader((byte[])input);
		}else if(input instanceof RandomAccessFile)
		{
			RandomAccessFile raf = (RandomAccessFile)input;
			return createReader(new UIOStreamBuilder(raf).setBuffered(true).create());
		}else if(input instanceof RandomAccessInput)
		{
			return createReader((RandomAccessInput)input);
		}else
		{
			throw new IllegalArgumentException(new StringBuffer(strings[18]).append(input.getClass().getName()).toString());
		}
	}

	public static ImageReader createReader(String input) throws IOException
	{
		// The string is treated as a file path, not as a URL.
		File file = new File(input);
		return createReader(file);
	}

	public static ImageReader createReader(String input, boolean bufferize) throws IOException
	{
		File file = new File(input);
		return createReader(file, bufferize);
	}

	public static ImageReader createReader(File file) throws IOException
	{
		// Defaults to unbuffered reading.
		return createReader(file, false);
	}

	public static ImageReader createReader(File file, boolean bufferize) throws IOException
	{
		// The extension is the text after the last separator, upper-cased; any exception while
		// cutting it leaves ext null and sends the file straight to content identification.
		String fileName = file.getName();
		String ext = null;
		try
		{
			ext = fileName.substring(fileName.lastIndexOf("" //$NON-NLS-1$
			) + 1).toUpperCase();
		} catch (Exception e)
		{
		}
		// Extensions shorter than two characters skip the extension table. When an extension
		// matches but that reader's canRead rejects the header, control falls out of the chain
		// into the content-based fallback instead of returning null.
		if (ext != null && ext.length() >= 2)
		{
			// Read once and shared by every extension branch; only the first 50 bytes are
			// examined.
			byte[] header = readHeader(file);
			if (ext.equals(BMP))
			{
				if (BmpReader.canRead(header))
					return new BmpReader(file, bufferize);
			} else if (ext.equals(PNG))
			{
				if (PngReader.canRead(header))
					return new PngReader(file, bufferize);
			} else if (ext.equals(strings[9]) || ext.equals(TIFF)
					|| ext.equals(strings[8])
					|| ext.equals(strings[0]) 
					|| ext.equals(strings[6]))
			{
				// Five extension spellings lead to this branch, and the JPEG, PPM and EPS branches
				// likewise accept several table entries.
				if (TiffReader.canRead(header))
					return new TiffReader(file, bufferize);
			} else if (ext.equals(strings[13])
					|| ext.equals(strings[2])
					|| ext.equals(JPEG)
					|| ext.equals(strings[3]))
			{
				if (JpegReader.canRead(header))
					return new JpegReader(file, bufferize, 1);
			} else if (ext.equals(JNG))
			{
				if (JNGReader.canRead(header))
					return new JNGReader(file, bufferize);
			} else if (ext.equals(GIF))
			{
				if (GIFReader.canRead(header))
					return new GIFReader(file, bufferize);
			} else if (ext.equals(MNG))
			{
				if (MNGReader.canRead(header))
					return new MNGReader(file);
			} else if (ext.equals(CRW))
			{
				if (CRWReader.canRead(header))
					return new CRWReader(file);
			} else if (ext.equals(PSD))
			{
				if (PSDReader.canRead(header))
					return new PSDReader(file, bufferize);
			} else if (ext.equals(strings[7])
					|| ext.equals(strings[10])
					|| ext.equals(PPM))
			{
				if (PPMReader.canRead(header))
					return new PPMReader(file, bufferize);
			} else if (ext.equals(MRW))
			{
				if (MRWReader.canRead(header))
					return new MRWReader(file);
			} else if (ext.equals(strings[1]))
			{
				if (CR2Reader.canRead(header))
					return new CR2Reader(file);
			} else if (ext.equals(EPS)
					|| ext.equals(strings[4])
					|| ext.equals(strings[12])
					|| ext.equals(strings[11])
					|| ext.equals(strings[5])
			)
			{
				if (EPSReader.canRead(header))
					return new EPSReader(file, bufferize);
			} else if (ext.equals(TGA))
			{
				// Targa is judged on 100 bytes, the 50-byte header followed by the 50-byte
				// trailer, so the trailer starts at index 50 of the combined array.
				byte[] trailer = readTrailer(file);
				byte[] headerAndTrailer = new byte[header.length + trailer.length];
				System.arraycopy(header, 0, headerAndTrailer, 0, header.length);
				System.arraycopy(trailer, 0, headerAndTrailer, header.length,
						trailer.length);
				if (TargaReader.canRead(headerAndTrailer))
					return new TargaReader(file, bufferize);
			}
		}

		/*
		 * If reader was not successfully created by extension
		 * try to create a reader from content of this file
		 */
		String id = identify(file);
		// These reference comparisons rely on identify returning the interned constants. identify
		// never reports CR2, so a CR2 reader is only built from the extension.
		if (id != null)
		{
			if (id == BMP)
				return new BmpReader(file, bufferize);
			if (id == CRW)
				return new CRWReader(file);
			if (id == EPS)
				return new EPSReader(file, bufferize);
			if (id == JNG)
				return new JNGReader(file, bufferize);
			if (id == JPEG)
				return new JpegReader(file, bufferize, 1);
			if (id == GIF)
				return new GIFReader(file, bufferize);
			if (id == MNG)
				return new MNGReader(file, bufferize);
			if (id.equals(MRW))
				return new MRWReader(file);
			if (id == PNG)
				return new PngReader(file, bufferize);
			if (id == PPM)
				return new PPMReader(file, bufferize);
			if (id == PSD)
				return new PSDReader(file, bufferize);
			if (id == TGA)
				return new TargaReader(file, bufferize);
			if (id == TIFF)
				return new TiffReader(file, bufferize);
		} else if (TGA.equals(ext))
			return new TargaReader(file, bufferize);
		// Reached when neither the extension nor the content led to a reader; a file with a Targa
		// extension and no recognized content has already been opened as Targa just above.
		return null;
	}

	/**
	 * Probes the whole array in a fixed order and returns the first reader that accepts it, so a
	 * pattern accepted by two formats goes to the earlier one. Targa is tested on the leading
	 * bytes here, not on a trailer; no match gives null.
	 */
	public static ImageReader createReader(byte[] input) throws IOException
	{
		if (BmpReader.canRead(input))
			return new BmpReader(input);
		if (PngReader.canRead(input))
			return new PngReader(input);
		if (JpegReader.canRead(input))
			return new JpegReader(input);
		if (TiffReader.canRead(input))
			return new TiffReader(input);
		if (GIFReader.canRead(input))
			return new GIFReader(input);
		if (JNGReader.canRead(input))
			return new JNGReader(input);
		if (MNGReader.canRead(input))
			return new MNGReader(input);
		if (CRWReader.canRead(input))
			return new CRWReader(input);
		if (PSDReader.canRead(input))
			return new PSDReader(input);
		if (PPMReader.canRead(input))
			return new PPMReader(input);
		if (MRWReader.canRead(input))
			return new MRWReader(input);
		if (EPSReader.canRead(input))
			return new EPSReader(input);
		if (TargaReader.canRead(input))
			return new TargaReader(input);
		return null;
	}

	/**
	 * Tries to create ImageReader from subarray of byte array. The buffer will
	 * use subarray of origin array.
	 */
	public static ImageReader createReader(byte[] input, int offset, int length)
			throws IOException
	{
		// The buffer covers indexes offset to offset+length-1 of the caller's array, so offset 10
		// and length 100 cover indexes 10 to 109; it is then probed like any RandomAccessInput.
		return createReader(FixedSizeByteBuffer.createBuffer(input).create(offset, length));
	}

	/**
	 * Tries to create ImageReader by reading header
	 */
	public static ImageReader createReader(InputStream is) throws IOException
	{
		return createReader(new UIOStreamBuilder(is).create());
	}

	/**
	 * Uses the given file as cache for the stream data
	 */
	public static ImageReader createReader(InputStream is, File cacheFile) throws IOException
	{
		RandomAccessInput buffer = new UIOStreamBuilder(is).setCacheFile(cacheFile).create();
		return createReader(buffer);
	}

	public static ImageReader createReader(URL url) throws IOException
	{
		// The URL's content is probed; its path and file name play no part in choosing the reader.
		return createReader(new UIOStreamBuilder(url).create());
	}

	/**
	 * Uses the given file as cache for the stream data
	 */
	public static ImageReader createReader(URL url, File cacheFile) throws IOException
	{
		return createReader(new UIOStreamBuilder(url).setCacheFile(cacheFile).create());
	}

	/**
	 * Tries to create ImageReader by reading header and, for Targa, trailer
	 * 
	 * @return ImageReader 
	 * @throws IOException
	 */
	public static ImageReader createReader(RandomAccessInput buffer) throws IOException
	{
		// At most the first 50 bytes are probed, so a 30-byte input gives a 30-byte array; seeking
		// back to 0 hands the chosen reader a buffer positioned at the start.
		byte[] bytes = new byte[(int) Math.min(50, buffer.length())];
		buffer.readFully(bytes);
		buffer.seek(0);
		if (BmpReader.canRead(bytes))
		{
			// The byte order is switched to little-endian before the BMP and GIF readers are
			// built; every other reader receives the buffer in its current order.
			buffer.setByteOrder(RandomAccessInput.LITTLE_ENDIAN);
			return new BmpReader(buffer);
		}
		if (PngReader.canRead(bytes))
			return new PngReader(buffer);
		if (JpegReader.canRead(bytes))
			return new JpegReader(buffer);
		if (TiffReader.canRead(bytes))
			return new TiffReader(buffer);
		if (GIFReader.canRead(bytes))
		{
			buffer.setByteOrder(RandomAccessInput.LITTLE_ENDIAN);
			return new GIFReader(buffer);
		}
		if (JNGReader.canRead(bytes))
			return new JNGReader(buffer);
		if (MNGReader.canRead(bytes))
			return new MNGReader(buffer);
		if (CRWReader.canRead(bytes))
			return new CRWReader(buffer);
		if (PSDReader.canRead(bytes))
			return new PSDReader(buffer);
		if (PPMReader.canRead(bytes))
			return new PPMReader(buffer);
		if (MRWReader.canRead(bytes))
			return new MRWReader(buffer);
		if (EPSReader.canRead(bytes))
			return new EPSReader(buffer);
		// The last bytes are read into the same array and the position is reset to 0 before the
		// Targa check, so the reader again starts at the beginning.
		buffer.seek(buffer.length() - 50);
		buffer.readFully(bytes);
		buffer.seek(0);
		if (TargaReader.canRead(bytes))
			return new TargaReader(buffer);
		return null;
	}

	/**
	 * Opens the file only to probe it and closes it in finally; an IOException is printed to
	 * Sys.err and yields null.
	 */
	public static String identify(File file)
	{
		RandomAccessInput in = null;
		try
		{
			in = new UIOStreamBuilder(file).create();
			return identify(in);
		} catch (IOException e)
		{
			Sys.err.println(e.getMessage());
		} finally
		{
			IOutils.closeStream(in);
		}
		return null;
	}

	public static String identify(RandomAccessInput in)
	{
		try
		{
			byte[] bytes = new byte[(int) Math.min(50, in.length())];
			// Seeking to 0 makes the result independent of where the caller left the position; the
			// position is not restored afterwards.
			in.seek(0);
			in.readFully(bytes);

			String id = identify(bytes);
			if (id != null)
				return id;

			// The trailer check needs at least 50 bytes: for a 30-byte input loc is -20 and Targa
			// is not tried from the end.
			long loc = in.length() - 50;
			if (loc >= 0)
			{
				in.seek(loc);
				in.readFully(bytes);
				if (TargaReader.canRead(bytes))
					return TGA;
			}
		} catch (IOException e)
		{
			Sys.err.println(e.getMessage());
		}
		return null;
	}

	/**
	 * Inputs under two bytes are not probed; the check order matches createReader(byte[]), with
	 * Targa last.
	 */
	public static String identify(byte[] bytes)
	{
		if (bytes == null || bytes.length < 2)
			return null;

		if (BmpReader.canRead(bytes))
			return BMP;
		if (PngReader.canRead(bytes))
			return PNG;
		if (JpegReader.canRead(bytes))
			return JPEG;
		if (TiffReader.canRead(bytes))
			return TIFF;
		if (GIFReader.canRead(bytes))
			return GIF;
		if (JNGReader.canRead(bytes))
			return JNG;
		if (MNGReader.canRead(bytes))
			return MNG;
		if (CRWReader.canRead(bytes))
			return CRW;
		if (PSDReader.canRead(bytes))
			return PSD;
		if (PPMReader.canRead(bytes))
			return PPM;
		if (MRWReader.canRead(bytes))
			return MRW;
		if (EPSReader.canRead(bytes))
			return EPS;
		if (TargaReader.canRead(bytes))
			return TGA;
		return null;
	}

	/**
	 * Always returns a 50-byte array, even when the file is shorter or reading fails, so positions
	 * that were not read stay zero.
	 */
	private static final byte[] readHeader(File file)
	{
		byte[] header = new byte[50];
		FileInputStream is = null;
		try
		{
			is = new FileInputStream(file);
			IOutils.readFully(is, header);
		} catch (IOException e)
		{
			//It is OK if file is smaller than 50 bytes
		} finally
		{
			IOutils.closeStream(is);
		}
		return header;
	}

	/**
	 * Reads the file's last 50 bytes; for a shorter file the seek target is negative,
	 * RandomAccessFile.seek throws IOException, and an array of zeros is returned.
	 */
	private static final byte[] readTrailer(File file)
	{
		byte[] trailer = new byte[50];
		RandomAccessFile in = null;
		try
		{
			in = new RandomAccessFile(file, ""); //$NON-NLS-1$
			in.seek(file.length() - trailer.length);
			in.readFully(trailer);
		} catch (IOException e)
		{
			//It is OK
		} finally
		{
			IOutils.closeStream(in);
		}
		return trailer;
	}

	/**
	 * Arrays of length 0, or of length 2 or more, come back unchanged; only a one-character array
	 * has that character XORed with 0x49, in place.
	 */
	private static char[] decodeChars(String s)
	{
		char[] a = s.toCharArray();
		if (a.length == 0) return a;
		int length;
		do
		{
			length = a.length;
			if (length >= 2)
				return a;
		} while (length == 0);
		a[0] ^= 0x49;
		return a;
	}

	/**
	 * XORs each char in place with one of five constants chosen by index modulo 5 (index 7 uses 7
	 * % 5 = 2, so 0x21), then interns the result so equal strings share one object.
	 */
	private static String decodeString(char[] a)
	{
		if (a.length == 0) return "";
		int i = 0;
		do
		{
			char c = a[i];
			switch (i % 5)
			{
				case 0:
					c ^= 0x1c;
					break;
				case 1:
					c ^= 0x2a;
					break;
				case 2:
					c ^= 0x21;
					break;
				case 3:
					c ^= 0x5a;
					break;
				default:
					c ^= 0x49;
					break;
			}
			a[i] = c;
			i++;
		} while (i < a.length);
		return new String(a).intern();
	}
}
