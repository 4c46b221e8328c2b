package com.cytania.reader.jp2.box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;

/**
 * JP2HeaderBox itself is not read or built here: it counts its colour boxes through a class whose name is a
 * hidden literal (""), so every read or construction ends in NoClassDefFoundError. LabelBox and the text of
 * DataEntryURLBox need a charset that is a hidden literal too.
 */
public class BoxTest {
    static byte[] bytes(String hex) {
        hex = hex.replaceAll(" ", "");
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static byte[] write(Box box) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        box.writeBox(new DataOutputStream(out));
        return out.toByteArray();
    }

    /** the box at off, read as a superbox reads its children */
    private static Box child(RandomAccessInput ro, byte[] in, int off) throws IOException {
        return BoxFactory.create(ByteBuffer.wrap(in, off, 4).getInt() - 8, off, Arrays.copyOfRange(in, off + 4, off + 8), ro);
    }

    private static Box read(Box box) throws IOException {
        box.readBox();
        return box;
    }

    /** asserts that the box, read, writes the bytes it was read from */
    private static Box readBack(Box box, byte[] in, int off) throws IOException {
        byte[] expected = new byte[(int) box.getLength()];
        System.arraycopy(in, off, expected, 0, expected.length);
        assertArrayEquals(expected, write(box));
        return box;
    }

    @Test
    public void readsAndWritesAJp2HeaderBoxByBox() throws IOException {
        String[] boxes = {
                "0000000c 6a502020 0d0a870a", // signature
                "00000014 66747970 6a703220 00000000 6a703220", // file type
                "00000016 69686472 00000020 00000040 0003 07 07 00 00", // image header (inside jp2h from here)
                "0000000b 62706363 07 07 8f", // bits per component
                "0000000f 636f6c72 01 00 00 00000010", // colour specification, sRGB
                "00000016 70636c72 0002 03 07 07 0f 00 01 0203 ff fe fdfc", // palette: 2 entries, columns 8, 8, 16 bit
                "00000014 636d6170 0000 01 00 0000 01 01 0000 01 02", // component mapping
                "00000016 63646566 0002 0000 0000 0001 0001 0001 0000", // channel definition
                "0000002c 72657320 00000012 72657363 9c40 0001 0b72 0001 00 01 00000012 72657364 0048 0001 0048 0001 00 00",
                "00000018 75726c20 00000000 687474703a2f2f782e6a7000", // data entry url
        };
        StringBuffer all = new StringBuffer();
        int[] offsets = new int[boxes.length];
        for (int i = 0; i < boxes.length; i++) {
            offsets[i] = all.length() / 2;
            all.append(boxes[i].replaceAll(" ", ""));
        }
        byte[] in = bytes(all.toString());
        RandomAccessInput ro = new UIOStreamBuilder(in).create();
        readBack(read(new JP2SignatureBox(ro, 0)), in, 0);
        readBack(read(new FileTypeBox(ro, offsets[1])), in, offsets[1]);
        ImageHeaderBox ihdr = (ImageHeaderBox) readBack(child(ro, in, offsets[2]), in, offsets[2]);
        assertEquals(64, ihdr.width);
        assertEquals(32, ihdr.height);
        readBack(child(ro, in, offsets[3]), in, offsets[3]);
        ColorSpecificationBox colr = (ColorSpecificationBox) readBack(child(ro, in, offsets[4]), in, offsets[4]);
        assertEquals(ColorSpecificationBox.ENUM_CS_SRGB, colr.getEnumeratedColorSpace());
        PaletteBox pclr = (PaletteBox) readBack(child(ro, in, offsets[5]), in, offsets[5]);
        assertEquals(0xfdfc, pclr.entries[1][2]);
        readBack(child(ro, in, offsets[6]), in, offsets[6]);
        readBack(child(ro, in, offsets[7]), in, offsets[7]);
        // a superbox: its children are read as boxes of their own type
        Box res = readBack(child(ro, in, offsets[8]), in, offsets[8]);
        assertEquals(2, res.getBoxCount());
        assertSame(Signature.DEFAULT_DISPLAY_RESOLUTION, res.getBox(1).getSignature());
        // 16 bit unsigned: 0x9c40 / 1 * 10^0
        assertEquals(40000.0, ((CDResolutionBox) res.getBox(0)).getVerticalResolution(), 0);
        assertEquals(29300.0, ((CDResolutionBox) res.getBox(0)).getHorizontalResolution(), 0);
        readBack(read(new DataEntryURLBox(ro, offsets[9])), in, offsets[9]);

        assertArrayEquals(bytes(boxes[0]), write(new JP2SignatureBox()));
        assertArrayEquals(bytes(boxes[1]), write(new FileTypeBox()));
    }

    @Test
    public void aChildOfLengthZeroFillsTheRestOfItsSuperbox() throws IOException {
        byte[] in = bytes("0000001a 72657320 00000000 72657363 0048 0001 0048 0001 00 00");
        Box res = child(new UIOStreamBuilder(in).create(), in, 0);
        assertEquals(1, res.getBoxCount());
        assertEquals(18, res.getBox(0).getLength());
    }

    @Test
    public void colourSpecificationsOfEachMethodReadBackAsWritten() throws IOException {
        Box[] made = {
                new ColorSpecificationBox(new byte[]{1, 2, 3, 4, 5}, ColorSpecificationBox.METHOD_ANY_ICC_PROFILE),
                new ColorSpecificationBox(new byte[16], new byte[]{9, 8}),
                new ColorSpecificationBox(ColorSpecificationBox.ENUM_CS_CIE_LAB, new ColorSpecificationBox.EnumeratedParameters(
                        100, 0, 255, 128, 255, 96, ColorSpecificationBox.EnumeratedParameters.CIE_ILLUMINANT_D50)),
        };
        // Lab: seven 4-byte parameters, the last the illuminant "D50"
        assertArrayEquals(bytes("0000002b 636f6c72 01 00 00 0000000e 00000064 00000000 000000ff 00000080 000000ff 00000060 00443530"),
                write(made[2]));
        for (int i = 0; i < made.length; i++) {
            byte[] b = write(made[i]);
            assertEquals(made[i].getLength(), b.length);
            byte[] padded = new byte[b.length + 4];
            System.arraycopy(b, 0, padded, 0, b.length);
            ColorSpecificationBox read = new ColorSpecificationBox(new UIOStreamBuilder(padded).create());
            read.readBox();
            assertArrayEquals(b, write(read));
        }
    }
}
