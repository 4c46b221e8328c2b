package com.cytania.reader.ps6.obj;

import com.cytania.reader.ps6.obj.tti.TypeToolInfo;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import static org.junit.Assert.*;

/**
 * Tagged layer blocks read from bytes; each block is followed by a marker that
 * must be read next.
 */
public class PsdObjectTest {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    DataOutputStream o = new DataOutputStream(body);

    /**
     * Wraps the body as a tagged block: "8BIM", the key "test", then the body's length as a
     * big-endian int. The 0x7777 int after the body lets each test check that the reader stopped
     * exactly at the block's end.
     */
    RandomAccessInput block() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeBytes("8BIMtest");
        d.writeInt(body.size());
        body.writeTo(d);
        d.writeInt(0x7777);
        return new UIOStreamBuilder(b.toByteArray()).create();
    }

    /**
     * Writes a length byte and the characters, then pads the total to an even count. "Ar" takes 1
     * + 2 = 3 bytes plus one zero, "B" takes 1 + 1 = 2 bytes with no pad, and "" takes one byte
     * plus one zero.
     */
    void pascal(String s) throws IOException {
        o.writeByte(s.length());
        o.writeBytes(s);
        if (s.length() % 2 == 0)
            o.write(0);
    }

    @Test
    public void unicodeLayerName() throws IOException {
        // The length counts characters; writeChars then writes each one as two big-endian bytes.
        o.writeInt(2);
        o.writeChars("Hi");
        RandomAccessInput in = block();
        UnicodeLayerName name = new UnicodeLayerName(in);
        assertEquals("Hi", name.getUnicodeLayerName());
        assertEquals("test", name.getKey());
        assertEquals(0x7777, in.readInt());
    }

    @Test
    public void layerId() throws IOException {
        o.writeInt(42);
        RandomAccessInput in = block();
        assertEquals(42, new LayerID(in).getId());
        assertEquals(0x7777, in.readInt());
    }

    @Test
    public void patterns() throws IOException {
        // The record length: the six ints, the one-byte name and the three zero bytes add up to
        // these 24 bytes.
        o.writeInt(24);
        o.writeInt(1);
        o.writeInt(3);
        o.writeInt(0x00020003);
        o.writeInt(1);
        o.writeBytes("p");
        o.write(new byte[3]);
        RandomAccessInput in = block();
        Patterns patterns = new Patterns(in);
        assertEquals(1, patterns.patterns.size());
        assertEquals("p", ((Patterns.Pattern) patterns.patterns.elementAt(0)).getName());
        assertEquals(0x7777, in.readInt());
    }

    @Test
    public void patternNameBytesAreWrittenAsRead() throws IOException {
        o.writeInt(24);
        o.writeInt(1);
        o.writeInt(3);
        o.writeInt(0x00020003);
        // Name length 2 matches the two bytes writeChars gives one character, and two zero bytes
        // fill the record to 24.
        o.writeInt(2);
        // a two-byte Unicode name: not the same bytes again through a String in the default charset
        o.writeChars("\u00e9");
        o.write(new byte[2]);
        // Only the body is expected back, without the key, length and marker that block() adds.
        byte[] expected = body.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new Patterns(block()).writeBody(new DataOutputStream(out));
        assertArrayEquals(expected, out.toByteArray());
    }

    @Test
    public void typeToolInfo() throws IOException {
        o.writeShort(1);
        // Six transform values 1 to 6, so getTransform()[5] must be 6.0.
        for (int i = 1; i <= 6; i++)
            o.writeDouble(i);
        o.writeShort(6);
        // one face: mark, type, font, family and style names, script, one design axis
        o.writeShort(1);
        o.writeShort(0);
        o.writeInt(0);
        pascal("Ar");
        pascal("");
        pascal("B");
        o.writeShort(0);
        o.writeInt(1);
        o.writeInt(9);
        // one style (font version 6: no extra byte)
        o.writeShort(1);
        o.write(new byte[2 + 2 + 20 + 2]);
        // text: type, 6 values, one line
        o.writeShort(0);
        o.write(new byte[24]);
        o.writeShort(1);
        o.write(new byte[12]);
        // colour space, colour, anti alias
        o.writeShort(0);
        // Four colour shorts 1, 2, 3, 4, so getColorData()[3] is 4.
        o.writeLong(0x0001000200030004L);
        o.writeByte(1);
        RandomAccessInput in = block();
        TypeToolInfo info = new TypeToolInfo(in);
        assertEquals(6.0, info.getTransform()[5], 0);
        assertEquals(1, info.getFontFacesInfos().length);
        assertEquals(1, info.getStyleInfos().length);
        assertEquals(4, info.getColorData()[3]);
        assertEquals(1, info.getAntiAlias());
        assertEquals(0x7777, in.readInt());
    }
}
