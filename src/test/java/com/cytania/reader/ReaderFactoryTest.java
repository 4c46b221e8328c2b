package com.cytania.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cytania.reader.bmp.BmpReader;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.png.PngReader;
import com.cytania.reader.tiff.TiffReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The format names are hidden (all ""): identify() only tells found from not found, and createReader(File)
 * makes a BmpReader of every file it identifies, so only BMP opens by file name.
 */
public class ReaderFactoryTest {

    static byte[] write(String format) throws IOException {
        BufferedImage img = new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 5; x++) {
                // Pixel (x, y) is red 50x, green 100y, blue 77, so (4, 2) gives 200, 200, 77.
                img.setRGB(x, y, x * 50 << 16 | y * 100 << 8 | 77);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    @Test
    public void signatureChoosesTheReader() throws Exception {
        assertTrue(ReaderFactory.createReader(write("png")) instanceof PngReader);
        assertTrue(ReaderFactory.createReader(new ByteArrayInputStream(write("jpeg"))) instanceof JpegReader);
        byte[] tiff = write("tiff");
        byte[] padded = new byte[tiff.length + 4];
        // Two bytes are padded before and after, so the reader must start at the offset and stop
        // at the length.
        System.arraycopy(tiff, 0, padded, 2, tiff.length);
        assertTrue(ReaderFactory.createReader(padded, 2, tiff.length) instanceof TiffReader);

        byte[] bmp = write("bmp");
        // identify answers the BMP constant itself, so it can be compared by identity.
        assertSame(ReaderFactory.BMP, ReaderFactory.identify(bmp));
        File f = File.createTempFile("factory", ".bmp");
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        out.write(bmp);
        out.close();
        ImageReader r = ReaderFactory.createReader(f.getPath());
        assertTrue(r instanceof BmpReader);
        int[] pixels = (int[]) r.getAsArray(0, true);
        // Row 2, column 4 is at index 2 × 5 + 4, and its alpha comes back opaque.
        assertEquals(0xff000000 | 200 << 16 | 200 << 8 | 77, pixels[2 * 5 + 4]);
    }

    @Test
    public void licenceVersionAndCodebase() throws Exception {
        assertSame(LicenseType.UNLICENSED, ReaderFactory.getLicenseType());
        // the static initialiser has finished and installed the registrar (the hidden property is absent)
        assertSame(ProviderRegistrar.class, Cytania.getProperty(ProviderRegistrar.class.getName()));
        assertSame(LicenseType.UNLICENSED, Cytania.getProperty(LicenseType.UNLICENSED.toString()));
        // The version answers an empty string, not null.
        assertEquals("", ReaderFactory.getVersion());
        assertTrue(ReaderFactory.isValidCodebase(new URL("http://example.com/")));
    }

    @Test(expected = NullPointerException.class)
    public void noSource() throws IOException {
        // Without a source, createReader throws NullPointerException rather than answering null.
        ReaderFactory.createReader(new IOParameterBlock());
    }

    @Test
    public void sourceOfUnknownType() throws IOException {
        IOParameterBlock p = new IOParameterBlock();
        p.setSource(new StringBuffer());
        try {
            ReaderFactory.createReader(p);
            fail();
        } catch (IllegalArgumentException e) {
            // The message is the class name of the rejected source.
            assertEquals("java.lang.StringBuffer", e.getMessage());
        }
    }

    @Test
    public void tooShortToIdentify() throws IOException {
        // One byte is too short to identify, and the answer is null rather than an exception.
        assertNull(ReaderFactory.identify(new byte[1]));
        File f = File.createTempFile("factory", ".bmp");
        f.deleteOnExit();
        // An empty file likewise gives a null reader.
        assertNull(ReaderFactory.createReader(f));
    }
}
