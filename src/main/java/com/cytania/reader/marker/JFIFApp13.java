/*
 * Reads and writes a JPEG APP13 marker segment whose content is a sequence of image resource
 * blocks. When read, readMarker looks at the first four content bytes to choose a header length or
 * to ignore the segment. It then records a Span for the block data behind that header and skips
 * the marker. When built from blocks or from an IPTC collection, the blocks are kept in
 * imageResources. The write methods stream either all of them, or a subset filtered by resource
 * id, through an App13OutputStream.
 */
package com.cytania.reader.marker;

import com.cytania.reader.iptc.IPTCEntryCollection;
import com.cytania.reader.ps6.IRBFactory;
import com.cytania.reader.ps6.ImageResourceBlock;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.bio.content.Span;
import com.cytania.util.Vector;

import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

/**
 * JFIF APP13 marker
 */
public class JFIFApp13 extends Marker implements JFIFConstants
{
    /** marker name */
    public static final String NAME =
        decodeString(xorChars(""));

    protected static final int HEADER_LENGTH = 18;

    /** marker content signature */
    private static final byte[] photoshopSignature =
        decodeString(xorChars("")).getBytes();

    /** marker content signature */
    private static final byte[] resourceTypeSignature =
        decodeString(xorChars("")).getBytes();

    /** marker content signature */
    protected static final byte[] PHOTOSHOP =
        {'P', 'h', 'o', 't', 'o', 's', 'h', 'o', 'p', ' ', '3', '.', '0', 0};

    /** marker content object */
    public final IRBCollection imageResources;

    /**
     * Set only by readMarker, when the content starts with resourceTypeSignature; in that case no
     * span is recorded.
     */
    boolean ignore = false;

    /**
     * Number of header bytes before the block data: 14 after a PHOTOSHOP prefix, otherwise 0; set
     * only by readMarker.
     */
    int headerLength;

    /**
     * position of IRB data
     */
    Span span;

    public Span getSpan()
    {
        // Null until readMarker has run on a marker that was not ignored.
        return span;
    }

    public JFIFApp13(RandomAccessInput ro) throws IOException
    {
        super(ro);
        // No blocks are parsed here; the collection starts from null, and readMarker only records
        // where the block data lies.
        imageResources = new IRBCollection(null);
    }

    public JFIFApp13(RandomAccessInput ro, long offset) throws IOException
    {
        super(ro, offset);
        imageResources = new IRBCollection(null);
    }

    public JFIFApp13(ImageResourceBlock[] irb)
    {
        // 237 is 0xED, the APP13 marker code.
        super(237, -1);
        imageResources = new IRBCollection(irb);
    }

    public JFIFApp13(IPTCEntryCollection em) throws IOException
    {
        super(237, -1);
        // The IPTC entries are packed into one block built by IRBFactory.
        imageResources = new IRBCollection(new ImageResourceBlock[]{IRBFactory.createIRB(em)});
    }

    public void readMarker() throws IOException
    {
        // Peeks at the first four content bytes, then seeks back so that the header bytes below
        // are consumed from the same start.
        ro.seek(offset + 4);
        byte[] signatureTest = new byte[4];
    	for (int i = 0, length = 4; i < length; i++)
        {
            signatureTest[i] = (byte) ro.read();
        }

        ro.seek(offset + 4);

        boolean isPhotoshop = true;
        //test if the first 4 bytes match the start of PHOTOSHOP
        for (int i = 0, length = signatureTest.length; i < length; i++)
        {
            // Only four bytes are compared, so any content beginning with Phot is treated as
            // carrying the full 14-byte header.
            if (signatureTest[i] != PHOTOSHOP[i])
            {
                isPhotoshop = false;
                break;
            }
        }

        if (isPhotoshop)
        {
            headerLength = 14;
            // Consumes all 14 bytes of PHOTOSHOP, terminating zero included, without checking the
            // last ten.
            for (int i = 0; i < 14; i++)
            {
                ro.read();
            }
        }
        else
        {
            headerLength = 0;

            //test if the first 4 bytes match photoshopSignature
            boolean isContentEntry = true;
            for (int i = 0, length = signatureTest.length; i < length; i++)
            {
                if (signatureTest[i] != photoshopSignature[i])
                {
                    isContentEntry = false;
                    break;
                }
            }

            if (!isContentEntry)
            {
                //a marker starting with the resource type signature is ignored
                boolean hasResourceTypeSignature = true;
                // This loop has no break, unlike the ones above, but the outcome is the same: any
                // mismatch leaves the flag false.
                for (int i = 0, length = signatureTest.length; i < length; i++)
                {
                    if (signatureTest[i] != resourceTypeSignature[i])
                    {
                        hasResourceTypeSignature = false;
                    }
                }
                if (hasResourceTypeSignature)
                {
                    ignore = true;
                }
            }
        }
        if (!ignore)
        {
            // Example: with length 100 and the Photoshop header, the span starts at offset + 18
            // and covers 86 bytes.
            this.span = new Span(offset + 4 + headerLength, length - headerLength);
        }
        // Runs in every case, whether the marker is ignored or not.
        skipMarker();
    }

    public boolean isIgnore()
    {
        return ignore;
    }

    public String getName()
    {
        return NAME;
    }

    public void writeMarker(DataOutput output) throws IOException
    {
    	// DataOutput is not a stream, so the blocks are first encoded into a byte buffer and
    	// copied out at the end.
    	com.cytania.uio.io.ByteArrayOutputStreamExt baos = new com.cytania.uio.io.ByteArrayOutputStreamExt();

    	com.cytania.uio.io.App13OutputStream app13os = new com.cytania.uio.io.App13OutputStream(baos);

    	//get array of image resources
    	ImageResourceBlock[] irbs = imageResources.getImageResources();
    	for (int i = 0, length = irbs.length; i < length; i++)
    	{
    		irbs[i].writeIrb(app13os);
    	}
    	// Flushed before writeTo so that any bytes the App13OutputStream still holds reach the
    	// buffer.
    	app13os.flush();
    	baos.writeTo(output);
    }

    public void writeMarker(OutputStream output) throws IOException
    {
        // Same encoding as the DataOutput overload, but written straight to the stream with no
        // intermediate buffer.
        com.cytania.uio.io.App13OutputStream app13os = new com.cytania.uio.io.App13OutputStream(output);
    	//get array of image resources
    	ImageResourceBlock[] irbs = imageResources.getImageResources();
    	for (int i = 0, length = irbs.length; i < length; i++)
    	{
    		irbs[i].writeIrb(app13os);
    	}
    	app13os.flush();
    }

    /**
    * writes only the blocks whose ids are in ids (includeIds true)
    * or are not in ids (includeIds false)
    */
    public void writeApp13(OutputStream out, int[] ids, boolean includeIds) throws IOException
    {
    	Vector v = new Vector();

    	ImageResourceBlock[] irbs = imageResources.getImageResources();
    	// With an empty ids array, this selects nothing when includeIds is true and every block
    	// when it is false; for example, ids {1028} keeps only id 1028 or everything except it.
    	if (includeIds)
    	{
    		// The labeled continue stops at the first matching id, so each block is taken once
    		// even if its id repeats in ids; each taken block's length is added to this.length.
    		firstPass: for (int i = 0, length = irbs.length; i < length; i++)
    		{
    			ImageResourceBlock irb = irbs[i];
    			int id = irb.getID();
    			for (int j = 0; j < ids.length; j++)
    			{
    				if (ids[j] == id)
    				   { this.length += irb.getLength();
    				v.add(irb);
    				continue firstPass;
    				   }
    			}
    		}
    	}
    	else
    	{
    		secondPass: for (int i = 0, length = irbs.length; i < length; i++)
    		{
    			ImageResourceBlock irb = irbs[i];
    			int id = irb.getID();
    			for (int j = 0; j < ids.length; j++)
    			{
    				if (ids[j] == id)
    				   {
    				continue secondPass;
    				   }
    			}
    			this.length += irb.getLength();
    			v.add(irb);
    		}
    	}

		// When no block is selected, no App13OutputStream is created and nothing is written.
		if (v.size() > 0)
    	{
    		com.cytania.uio.io.App13OutputStream app13os = new com.cytania.uio.io.App13OutputStream(out);
    		for (int i = 0, length = v.size(); i < length; i++)
    		{
    			((ImageResourceBlock)v.elementAt(i)).writeIrb(app13os);
        }
        app13os.flush();
    	}
    }

    //***************************************
    //*************STRING MASK***************
    private static char[] xorChars(String s)
    {
        char[] chars = s.toCharArray();
        // Only a one-character string is changed; its character has its low seven bits flipped.
        if (chars.length == 1)
        {
            chars[0] ^= 127;
        }
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        char[] chars_clone = new char[chars.length];
        for (int k = 0, kStop = chars.length; k < kStop; k++)
        {
            int i = k % 5;
            // The key cycles every five characters by position modulo 5, giving 17, 6, 5, 116,
            // 127; intern returns the pooled instance.
            chars_clone[k] = (char) (chars[k] ^ (i == 0 ? 17 : i == 1 ? 6 : i == 2 ? 5 : i == 3 ? 116 : 127));
        }
        return new String(chars_clone).intern();
    }
}
