package com.cytania.reader.pro.decoder;

import com.cytania.reader.mng.MNGReader;
import com.cytania.reader.png.PngReader;
import com.cytania.reader.png.PngTestAccess;
import com.cytania.uio.UIOStreamBuilder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The MNG signature is hidden: the input starts at MHDR, as in the MNG test. The page's reader gets the IDAT data
 * that the hidden key does not find (PngDecoderTest.addIdat). JNG pages need JHDR, whose name is hidden: none is found.
 */
public class MngDecoderTest {

    @Test
    public void rowsOfAPngPage() throws Exception {
        BufferedImage[] images = {new BufferedImage(5, 4, BufferedImage.TYPE_BYTE_GRAY), new BufferedImage(9, 6, BufferedImage.TYPE_3BYTE_BGR)};
        byte[][] pngs = {PngDecoderTest.png(images[0], false), PngDecoderTest.png(images[1], false)};
        ByteArrayOutputStream mng = new ByteArrayOutputStream();
        mng.write(new byte[]{(byte) 138, 'M', 'N', 'G', 13, 10, 26, 10});
        mng.write(PngTestAccess.chunk("MHDR", new byte[]{0, 0, 0, 9, 0, 0, 0, 6, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 2,
                0, 0, 0, 0, 0, 0, 0, 3}));
        for (int i = 0; i < 2; i++) {
            mng.write(pngs[i], 8, pngs[i].length - 8);
        }
        mng.write(PngTestAccess.chunk("MEND", new byte[0]));
        MNGReader reader = new MNGReader(new UIOStreamBuilder(mng.toByteArray()).setStart(8).create());
        MngDecoder d = new MngDecoder(reader, 1);
        PngDecoderTest.addIdat((PngReader) reader.getReader(1), pngs[1], pngs[1].length);
        GifDecoderTest.assertPixels(d, images[1].getRaster(), null);
    }
}
