package com.cytania.reader.jp2.marker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

import com.cytania.reader.marker.Marker;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;

public class MarkerTest {
    static byte[] write(Marker m) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        m.writeMarker(new DataOutputStream(out));
        return out.toByteArray();
    }

    /**
     * Reads the written marker with its (input, offset[, Csiz]) constructor and readMarker, and writes it again.
     */
    static Marker readBack(Marker m, int csiz) throws Exception {
        byte[] b = write(m);
        RandomAccessInput ro = new UIOStreamBuilder(b).create();
        Marker r = (Marker) (csiz < 0
                ? m.getClass().getConstructor(new Class[]{RandomAccessInput.class, long.class}).newInstance(new Object[]{ro, new Long(0)})
                : m.getClass().getConstructor(new Class[]{RandomAccessInput.class, long.class, int.class}).newInstance(new Object[]{ro, new Long(0), new Integer(csiz)}));
        r.readMarker();
        assertArrayEquals(m.getClass().getName(), b, write(r));
        assertEquals(m.getTag(), r.getTag());
        assertEquals(b.length == 2 ? 0 : b.length - 2, r.getLength());
        return r;
    }

    @Test
    public void eachMarkerIsWrittenAndReadBack() throws Exception {
        Marker[] markers = {
                new SOCMarker(), new SODMarker(), new EOCMarker(), new EPHMarker(),
                new CRGMarker(new short[]{0, 100}, new short[]{0, 200}),
                new PLMMarker(0, new byte[]{1, 2, 3}), new PLTMarker(1, new byte[]{4}),
                new PPMMarker(0, new byte[]{5, 6}), new PPTMarker(2, new byte[]{7}),
                new POCMarker(3, new POCMarker.POCHelper[]{new POCMarker.POCHelper((byte) 0, (short) 0, (short) 1, (byte) 3, (short) 3, (byte) 1)}),
                new COMMarker(false, new byte[]{'h', 'i'}),
        };
        int[] tags = {0x4F, 0x93, 0xD9, 0x92, 0x63, 0x57, 0x58, 0x60, 0x61, 0x5F, 0x64};
        for (int i = 0; i < markers.length; i++) {
            assertEquals(0xFF00 | tags[i], (write(markers[i])[0] & 0xFF) << 8 | write(markers[i])[1] & 0xFF);
            readBack(markers[i], markers[i] instanceof POCMarker ? 3 : -1);
        }
    }

    @Test
    public void sizKeepsItsLengthAndComponentTriplets() throws Exception {
        SIZMarker siz = (SIZMarker) readBack(new SIZMarker(64, 32, 0, 0, 64, 32, 0, 0, new byte[]{7, 11},
                new boolean[]{false, true}, new byte[]{1, 2}, new byte[]{1, (byte) 200}), -1);
        assertEquals(38 + 2 * 3, siz.getLength());
        assertEquals(2, siz.getComponentCount());
        assertEquals(12, siz.getComponentPrecision(1));
        assertTrue(siz.isComponentSamplesSigned(1));
        assertEquals(2, siz.getXRsizI(1));
        assertEquals(200, siz.getYRsizI(1));
    }

    @Test
    public void codingStylesCarryOnePrecinctSizePerResolution() throws Exception {
        // two decomposition levels: three resolutions, three precinct bytes
        CODMarker cod = (CODMarker) readBack(new CODMarker(1, 0, 1, 1, 2, 64, 32, (byte) 0, true,
                new int[]{15, 14, 13}, new int[]{15, 14, 12}), -1);
        assertEquals(13, cod.getPrecinctWidth(2));
        assertEquals(12, cod.getPrecinctHeight(2));
        assertEquals(32, cod.getCodeblockHeight());
        COCMarker coc = (COCMarker) readBack(new COCMarker(3, (short) 1, (byte) 1, (byte) 2, (byte) 4, (byte) 4, (byte) 0, (byte) 1,
                new byte[]{(byte) 0xff, (byte) 0xee, (byte) 0xdd}), 3);
        assertEquals(13, coc.getPrecinctHeight(2));
    }

    @Test
    public void quantizationMarkersAreCopiedAsRead() throws Exception {
        byte[] in = {(byte) 0xFF, 0x5C, 0, 7, 0x40, 0x40, 0x48, 0x50, 0x50, (byte) 0xFF, 0x5D, 0, 6, 1, 0x40, 0x40, 0x48};
        RandomAccessInput ro = new UIOStreamBuilder(in).create();
        Marker qcd = new QCDMarker(ro, 0);
        Marker qcc = new QCCMarker(ro, 9);
        byte[] both = new byte[in.length];
        System.arraycopy(write(qcd), 0, both, 0, 9);
        System.arraycopy(write(qcc), 0, both, 9, 8);
        assertArrayEquals(in, both);
    }

    @Test
    public void pocIndicesAndLayersReadBackUnsigned() throws Exception {
        // component indices of 8 bits (Csiz < 257), then of 16; the layer is of 16 bits in both
        int[] csiz = {3, 300};
        for (int i = 0; i < csiz.length; i++) {
            POCMarker poc = (POCMarker) readBack(new POCMarker(csiz[i], new POCMarker.POCHelper[]{
                    new POCMarker.POCHelper((byte) 0, (short) 150, (short) 40000, (byte) 3, (short) 200, (byte) 1)}), csiz[i]);
            assertEquals(150, poc.getFirstComponentIndex(0));
            assertEquals(40000, poc.getLastLayerIndex(0));
            assertEquals(200, poc.getLastComponentIndex(0));
        }
    }
}
