package com.cytania.reader.eps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adobe.xmp.XMPMetaFactory;
import com.cytania.reader.ArrayImageConsumer;
import com.cytania.reader.parser.Entry;
import com.cytania.reader.parser.ParserEvent;
import com.cytania.reader.parser.ParserListener;
import com.cytania.reader.parser.StreamParser;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The DSC key names of EPSConstants are hidden literals (""), so the reader finds none of them. Behind
 * that, the tests register keys with names under the EPSConstants keys, as CommentListener registers
 * the line before the %ImageData data under BEGIN_BINARY, and parse again.
 */
public class EPSReaderTest {
    static final String XMP = "<?xpacket begin='' id='W5M0MpCehiHzreSzNTczkc9d'?>\n"
            + "<x:xmpmeta xmlns:x='adobe:ns:meta/'><rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'>"
            + "<rdf:Description rdf:about='' xmlns:dc='http://purl.org/dc/elements/1.1/' dc:format='application/postscript'/>"
            + "</rdf:RDF></x:xmpmeta>\n<?xpacket end='w'?>";
    static final String EPS = "%!PS-Adobe-3.0 EPSF-3.0\n%%BoundingBox: 0 0 4 2\n%%EndComments\n"
            + "%%BeginPreview: 4 2 8 2\n% 00FF80\n% 40102030c0\n%%EndPreview\n"
            + "%ImageData: 4 2 8 1 0 1 1 \"beginimage\"\n" + XMP + "\r\n"
            + "%%BeginBinary: 21\r\nbeginimage\r\n\u0001\u0002\u0003\u0004\u00fa\u00fb\u00fc\u00fd\n%%EndBinary\n%%EOF\n";

    private static byte[] bytes(String s) throws IOException {
        return s.getBytes("ISO-8859-1");
    }

    private static void name(EPSReader r, String name, VKey key) {
        VKey named = new VKey(name, VKey.KEY_TYPE_COMMENT);
        r.parser.register(named);
        r.parser.register(named, key);
    }

    /**
     * @return the %ImageData entry, read with a key of that name
     */
    private static Entry imageData(RandomAccessInput in, int length) throws IOException {
        final Entry[] found = new Entry[1];
        StreamParser p = new StreamParser();
        VKey key = new VKey("%ImageData:", VKey.KEY_TYPE_COMMENT);
        p.register(key);
        p.addParserListener(key, new ParserListener() {
            public boolean gotToken(ParserEvent evt) {
                found[0] = evt.getEntry();
                return true;
            }
        });
        p.parse(in, 0, length);
        return found[0];
    }

    static byte[] dosEps(byte[] ps, byte[] tiff) {
        byte[] dos = new byte[30 + ps.length + tiff.length];
        int[] header = {0xC6D3D0C5, 30, ps.length, 0, 0, 30 + ps.length, tiff.length, 0xFFFF};
        for (int i = 0; i < 30; i++) {
            dos[i] = (byte) (header[i / 4] >> (i % 4 * 8));
        }
        System.arraycopy(ps, 0, dos, 30, ps.length);
        System.arraycopy(tiff, 0, dos, 30 + ps.length, tiff.length);
        return dos;
    }

    @Test
    public void opensPlainAndDosEpsAndRefusesOtherData() throws IOException {
        byte[] eps = bytes(EPS);
        assertTrue(EPSReader.canRead(eps));
        assertTrue(EPSReader.canRead(dosEps(eps, new byte[0])));
        assertFalse(EPSReader.canRead(bytes("%!PS")));
        EPSReader r = new EPSReader(eps);
        // no DSC key is found by its hidden name
        assertEquals(0, r.getImageCount());
        assertNull(r.getXMP());
        try {
            new EPSReader(bytes("%PDF-1.4 %!PS-Adobe"));
            fail();
        } catch (IOException e) {
        }
    }

    @Test
    public void readsCommentsAndXmp() throws Exception {
        EPSReader r = new EPSReader(bytes(EPS));
        name(r, "<?xpacket begin", EPSConstants.X_PACKET_BEGIN);
        name(r, "<?xpacket end", EPSConstants.X_PACKET_END);
        r.parser.parse(r.getInput(), 0, EPS.length());
        assertEquals(XMP + "\r\n", r.getXMP());
        assertEquals("application/postscript",
                XMPMetaFactory.parseFromString(r.getXMP()).getPropertyString("http://purl.org/dc/elements/1.1/", "format"));
        Entry entry = imageData(r.getInput(), EPS.length());
        assertEquals(EPS.indexOf("%ImageData"), entry.offset);
        assertEquals("\"beginimage\"", entry.getArguments(0).getArgument("\""));
        // CommentListener asks for the argument with its hidden prefix "": it gets the width
        assertEquals("4", entry.getArguments(0).getArgument(""));
    }

    @Test
    public void decodesImageDataBinaryAndHex() throws IOException {
        EPSReader r = new EPSReader(bytes(EPS));
        Entry entry = imageData(r.getInput(), EPS.length());
        // what CommentListener does with the quoted argument
        r.imageDataEntries.push(entry);
        name(r, "beginimage", EPSConstants.BEGIN_BINARY);
        r.parser.parse(r.getInput(), entry.end, EPS.length() - entry.end);
        assertEquals(1, r.getImageCount());
        assertEquals(8, r.getPixelSize(0));
        assertArrayEquals(new byte[]{1, 2, 3, 4, (byte) 250, (byte) 251, (byte) 252, (byte) 253}, (byte[]) r.getAsArray(0, false));

        byte[] hex = bytes("%ImageData: 10 2 1 1 0 1 2 \"go\"\ngo\nc0ff 3f\n40\n");
        RandomAccessInput in = new UIOStreamBuilder(hex).create();
        // hex digits of either case; other chars between them are skipped
        ImageDataReader data = new ImageDataReader(in, imageData(in, hex.length).getArguments(0), 35);
        ArrayImageConsumer consumer = new ArrayImageConsumer(false);
        data.getProducer0(0, 2).startProduction(consumer);
        assertArrayEquals(new byte[]{-1, -1, 0, 0, 0, 0, 0, 0, -1, -1, 0, 0, -1, -1, -1, -1, -1, -1, 0, -1}, (byte[]) consumer.getArray());
    }

    @Test
    public void givesTheEpsiAndTiffPreviews() throws IOException {
        EPSReader r = new EPSReader(bytes(EPS));
        name(r, "%%BeginPreview:", EPSConstants.BEGIN_PREVIEW);
        r.parser.parse(r.getInput(), 0, EPS.length());
        assertEquals(1, r.getImageCount());
        assertEquals(4, r.getWidth(0));
        assertArrayEquals(new byte[]{0, -1, (byte) 0x80, 0x40, 0x10, 0x20, 0x30, (byte) 0xc0}, (byte[]) r.getAsArray(0, false));

        ByteArrayOutputStream tiff = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(7, 9, BufferedImage.TYPE_BYTE_GRAY), "tiff", tiff);
        EPSReader dos = new EPSReader(dosEps(bytes(EPS), tiff.toByteArray()));
        assertEquals(1, dos.getImageCount());
        assertEquals(7, dos.getWidth(0));
        assertEquals(9, dos.getHeight(0));
    }

    @Test
    public void epsiPreviewOfOneBitGivesZeroAsWhite() throws IOException {
        String eps = "%!PS-Adobe-3.0 EPSF-3.0\n%%BeginPreview: 8 2 1 2\n% F0\n% 0F\n%%EndPreview\n%%EOF\n";
        EPSReader r = new EPSReader(bytes(eps));
        name(r, "%%BeginPreview:", EPSConstants.BEGIN_PREVIEW);
        r.parser.parse(r.getInput(), 0, eps.length());
        assertEquals(1, r.getPixelSize(0));
        assertArrayEquals(new byte[]{0, 0, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, 0}, (byte[]) r.getAsArray(0, false));
    }
}
