package com.cytania.reader.ps6;

import com.cytania.reader.ImageReader;
import com.cytania.reader.marker.ThumbnailResource;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.Sys;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.util.Vector;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A toolbox with static methods to simplify work with PSD
 * (esp. getting Image Resources)
 */
public class PSDutils implements IRBConstants {
    private static String[] errorMessages = new String[] {decode("b*[!(b1.p*GqIKd_fL#ud[/wo;K>%VL1]!$9Dv"),
                                                          decode("a8jFn@.!)(>JRIDJu_y~P+S8)Tv[^\'BF}/g{Ihe,AYgg0V")};

    /**
     * Removes the XOR mask from a stored message string.
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 106;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * test if block with given IDs are present
     *
     * @param reader PSDReader
     * @param ids    array with IDs to test
     * @return true if at least one of the blocks with given IDs is present
     */
    public static boolean containsIRB(PSDReader reader, int[] ids) {
        return containsIRB(reader.getResources().blocks, ids);
    }

    /**
     * test if one of the blocks with given IDs is present in the Vector of blocks
     *
     * @param blocks Vector of  blocks to test
     * @param ids    array of IDs
     * @return true if at least one of the blocks is presented
     */
    public static boolean containsIRB(Vector blocks, int[] ids) {
        int blockIndex = 0;
        while (blockIndex < blocks.size()) {
            int id = ((ImageResourceBlock)blocks.elementAt(blockIndex)).getID();
            int idIndex = 0;
            while (idIndex < ids.length) {
                if (id == ids[idIndex]) {
                    return true;
                }
                idIndex++;
            }
            blockIndex++;
        }
        return false;
    }

    /**
     * test if one of the blocks with given IDs is present in the array of ImageResourceBlocks
     *
     * @param blocks array of ImageResourceBlocks
     * @param ids    array of IDs
     * @return true if at least one of the blocks is presented
     */
    public static boolean containsIRB(ImageResourceBlock[] blocks, int[] ids) {
        int blockIndex = 0;
        while (blockIndex < blocks.length) {
            int id = blocks[blockIndex].getID();
            int idIndex = 0;
            while (idIndex < ids.length) {
                if (id == ids[idIndex]) {
                    return true;
                }
                idIndex++;
            }
            blockIndex++;
        }
        return false;
    }

    /**
     * test if blocks with tumbnails present
     *
     * @param reader PSDReader
     * @return true if a thumbnail resource block (ID 1033 or 1036) is present
     */
    public static boolean hasThumbnail(PSDReader reader) {
        return hasThumbnail(reader.getResources().blocks);
    }

    /**
     * test if blocks with tumbnails present
     *
     * @param blocks Vector of ImageResourceBlocks
     * @return true if a thumbnail resource block (ID 1033 or 1036) is present
     */
    public static boolean hasThumbnail(Vector blocks) {
        return containsIRB(blocks, new int[] {1033, 1036});
    }

    /**
     * test if blocks with tumbnails present
     *
     * @param blocks array ImageResourceBlocks
     * @return true if a thumbnail resource block (ID 1033 or 1036) is present
     */
    public static boolean hasThumbnail(ImageResourceBlock[] blocks) {
        return containsIRB(blocks, new int[] {1033, 1036});
    }

    /**
     * find and return all blocks that contain thumbnails
     *
     * @param reader PSDReader
     * @return array of ImageResourceBlocks which data contains Thumbnail resource (ID 1033 or 1036)
     */
    public static ImageResourceBlock[] getIRBsWithThumbnails(PSDReader reader) {
        return getIRBs(reader.getResources().blocks, new int[] {1033, 1036});
    }

    /**
     * find and return all blocks that contain thumbnails
     *
     * @param blocks array ImageResourceBlock
     * @return array of ImageResourceBlocks which data contains Thumbnail resource (ID 1033 or 1036)
     */
    public static ImageResourceBlock[] getIRBsWithThumbnails(ImageResourceBlock[] blocks) {
        return getIRBs(blocks, new int[] {1033, 1036});
    }

    /**
     * find and return all blocks that contain thumbnails
     *
     * @param blocks Vector of ImageResourceBlocks
     * @return array of ImageResourceBlocks which data contains Thumbnail resource (ID 1033 or 1036)
     */
    public static ImageResourceBlock[] getIRBsWithThumbnails(Vector blocks) {
        return getIRBs(blocks, new int[] {1033, 1036});
    }

    /**
     * get blocks with given IDs
     *
     * @param reader PSDReader
     * @param ids    blocks IDs
     * @return array of ImageResourceBlocks with given IDs
     */
    public static ImageResourceBlock[] getIRBs(PSDReader reader, int[] ids) {
        return getIRBs(reader.getResources().blocks, ids);
    }

    /**
     * get blocks with given IDs
     *
     * @param blocks array of blocks to find IDs in
     * @param ids    array of IDs
     * @return array of ImageResourceBlocks with given IDs
     */
    public static ImageResourceBlock[] getIRBs(ImageResourceBlock[] blocks, int[] ids) {
        int count = countIRBs(blocks, ids);
        if (count == 0) {
            return new ImageResourceBlock[0];
        }
        ImageResourceBlock[] res = new ImageResourceBlock[count];
        int blockIndex = 0;
        int found = 0;
        while (blockIndex < blocks.length) {
            ImageResourceBlock block = blocks[blockIndex];
            int id = block.getID();
            int idIndex = 0;
            while (idIndex < ids.length) {
                if (id == ids[idIndex]) {
                    res[found++] = block;
                }
                idIndex++;
            }
            blockIndex++;
        }
        return res;
    }

    /**
     * get blocks with given IDs
     *
     * @param blocks Vector of blocks
     * @param ids    array of IDs
     * @return array of blocks with given IDs
     */
    public static ImageResourceBlock[] getIRBs(Vector blocks, int[] ids) {
        int count = countIRBs(blocks, ids);
        if (count == 0) {
            return new ImageResourceBlock[0];
        }
        ImageResourceBlock[] res = new ImageResourceBlock[count];
        int blockIndex = 0;
        int found = 0;
        while (blockIndex < blocks.size()) {
            ImageResourceBlock block = (ImageResourceBlock)blocks.elementAt(blockIndex);
            int id = block.getID();
            int idIndex = 0;
            while (idIndex < ids.length) {
                if (id == ids[idIndex]) {
                    res[found++] = block;
                }
                idIndex++;
            }
            blockIndex++;
        }
        return res;
    }

    /**
     * count blocks with given IDs
     *
     * @param reader PSDReader
     * @param ids    blocks IDs
     * @return number of blocks with given IDs
     */
    public static int countIRBs(PSDReader reader, int[] ids) {
        return countIRBs(reader.getResources().blocks, ids);
    }

    /**
     * count blocks with given IDs
     *
     * @param blocks Vector of ImageResourceBlocks
     * @param ids    array of IDs
     * @return number of blocks with given IDs
     */
    public static int countIRBs(Vector blocks, int[] ids) {
        int count = 0;
        int blockIndex = 0;
        while (blockIndex < blocks.size()) {
            int id = ((ImageResourceBlock)blocks.elementAt(blockIndex)).getID();
            int idIndex = 0;
            while (idIndex < ids.length) {
                if (id == ids[idIndex]) {
                    count++;
                }
                idIndex++;
            }
            blockIndex++;
        }
        return count;
    }

    /**
     * count blocks with given IDs
     *
     * @param blocks array of blocks
     * @param ids    array of IDs
     * @return number of blocks with given IDs
     */
    public static int countIRBs(ImageResourceBlock[] blocks, int[] ids) {
        int count = 0;
        int blockIndex = 0;
        while (blockIndex < blocks.length) {
            int id = blocks[blockIndex].getID();
            int idIndex = 0;
            while (idIndex < ids.length) {
                if (id == ids[idIndex]) {
                    count++;
                }
                idIndex++;
            }
            blockIndex++;
        }
        return count;
    }

    /**
     * Read all blocks from InputStream.
     * <p/>
     * Please note that not all IRBs are readable - if IRB does not conform Adobe's rules
     * required for blocks it can lead to stop reading from stream
     *
     * @param is InputStream to read blocks from. Usually is's a resources section of PSD
     * @return array of all blocks found in stream.
     *         Note that not all blocks  in resources section are readable.
     *         If it comes to unreadable block it will return all blocks found before this one.
     */
    public static ImageResourceBlock[] readIRBs(InputStream is) {
        Vector blocks = new Vector();
        try {
            RandomAccessInput rai = new UIOStreamBuilder(is).create();
            // reading stops with the IOException thrown at the end of the stream or at an unreadable block
            while (true) {
                ImageResourceBlock irb = new ImageResourceBlock(rai);
                blocks.add(irb);
            }
        } catch (IOException e) {
            ImageResourceBlock[] res = new ImageResourceBlock[blocks.size()];
            int index = 0;
            while (index < res.length) {
                res[index] = (ImageResourceBlock)blocks.elementAt(index);
                index++;
            }
            return res;
        }
    }

    /**
     * Read all blocks from RandomAccessInput.
     * <p/>
     * Please note that not all IRBs are readable - if IRB does not conform Adobe's rules
     * required for blocks it can lead to stop reading from stream
     *
     * @param rai RandomAccessInput to read blocks from. Usually is's a resources section of PSD
     * @param v   Vector to add found blocks to
     * @return Vector with blocks found in stream.
     */
    public static Vector readIRBs(RandomAccessInput rai, Vector v) throws IOException {
        while (rai.getFilePointer() < rai.length()) {
            try {
                ImageResourceBlock irb = new ImageResourceBlock(rai);
                v.add(irb);
            } catch (IOException e) {
                return v;
            }
        }
        return v;
    }

    /**
     * Read all blocks from RandomAccessInput at given position and with given lenght.
     * <p/>
     * Please note that not all IRBs are readable - if IRB does not conform Adobe's rules
     * required for blocks it can lead to stop reading from stream
     *
     * @param rai    RandomAccessInput to read blocks from. Usually is's a resources section of PSD
     * @param offset offset where the resources section starts in RandomAccessInput
     * @param length the length of resources section
     * @param v      Vector to add found blocks to
     * @return Vector with blocks found in stream.
     */
    public static Vector readIRBs(RandomAccessInput rai, long offset, int length, Vector v) throws IOException {
        rai.seek(offset);
        while (rai.getFilePointer() < offset + length) {
            try {
                ImageResourceBlock irb = new ImageResourceBlock(rai);
                v.add(irb);
            } catch (IOException e) {
                return v;
            }
        }
        return v;
    }

    /**
     * Read all blocks from RandomAccessInput. It stops once the read blocks reach limit bytes.
     * <p/>
     * Please note that not all IRBs are readable - if IRB does not conform Adobe's rules
     * required for blocks it can lead to stop reading from stream.
     * On an unreadable block the bytes read so far and the limit are printed to the error stream.
     *
     * @param rai   RandomAccessInput to read blocks from. Usually is's a resources section of PSD
     * @param limit count of bytes after which no more blocks are read from RandomAccessInput
     * @param v     Vector to add found blocks to
     * @return Vector with blocks found in stream
     */
    public static Vector readIRBs(RandomAccessInput rai, int limit, Vector v) throws IOException {
        int totalLength = 0;
        while (rai.getFilePointer() < rai.length() && totalLength < limit) {
            try {
                ImageResourceBlock irb = new ImageResourceBlock(rai);
                v.add(irb);
                totalLength += irb.getLength();
            } catch (IOException e) {
                Sys.err.println(new StringBuffer(errorMessages[1]).append(totalLength).toString());
                Sys.err.println(new StringBuffer(errorMessages[0]).append(limit).toString());
                return v;
            }
        }
        return v;
    }

    /**
     * get XMP from PSD (from block 1060)
     *
     * @param reader PSDReader
     * @return strings with data containing XMP from IRB 1060
     */
    public static String[] getXMP(PSDReader reader) {
        return getXMP(reader.getResources().blocks);
    }

    /**
     * get XMP from PSD (from block 1060)
     *
     * @param blocks array of ImageResourceBlocks
     * @return strings with data containing XMP from IRB 1060
     */
    public static String[] getXMP(ImageResourceBlock[] blocks) {
        ImageResourceBlock[] xmps = getIRBs(blocks, new int[] {1060});
        return decodeXMPStrings(xmps);
    }

    /**
     * get XMP from PSD (from block 1060)
     *
     * @param blocks Vector of ImageResourceBlocks
     * @return strings with data containing XMP from IRB 1060
     */
    public static String[] getXMP(Vector blocks) {
        ImageResourceBlock[] xmps = getIRBs(blocks, new int[] {1060});
        return decodeXMPStrings(xmps);
    }

    private static String[] decodeXMPStrings(ImageResourceBlock[] data) {
        String[] res = new String[0];
        if (data != null && data.length > 0) {
            int count = 0;
            res = new String[data.length];
            int index = 0;
            while (index < data.length) {
                ImageResourceBlock irb = data[index];
                byte[] bt = irb.getData();
                // UTF-8 of any length; a block that is no UTF-8 is left out
                try {
                    res[count] = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bt)).toString();
                    count++;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                index++;
            }
            if (count != res.length) {
                String[] res2 = new String[count];
                System.arraycopy(res, 0, res2, 0, count);
                res = res2;
            }
        }
        return res;
    }

    /**
     * get thumbnail
     *
     * @param blocks array of ImageResourceBlocks
     * @return thumbnail bitmap found in one of the blocks
     */
    public static Image getThumbnail(ImageResourceBlock[] blocks, int index) throws IOException {
        ImageResourceBlock[] tnss = getIRBsWithThumbnails(blocks);
        if (tnss != null && tnss.length > 0 && index < tnss.length) {
            ThumbnailResource tn = getThumbnailResource(tnss[index]);
            return tn.getThumbnail();
        }
        return null;
    }

    /**
     * get thumbnail
     *
     * @param reader PSDReader
     * @return thumbnail bitmap found in one of IRB
     */
    public static Image getThumbnail(PSDReader reader, int index) throws IOException {
        return getThumbnail(reader.getResources().blocks, index);
    }

    /**
     * get thumbnail
     *
     * @param blocks Vector of ImageResourceBlocks
     * @return thumbnail bitmap found in one of IRB
     */
    public static Image getThumbnail(Vector blocks, int index) throws IOException {
        ImageResourceBlock[] tnss = getIRBsWithThumbnails(blocks);
        if (tnss != null && tnss.length > 0) {
            ThumbnailResource tn = getThumbnailResource(tnss[index]);
            return tn.getThumbnail();
        }
        return null;
    }

    public static ImageReader getImageReader(PSDReader reader, int index) throws IOException {
        return getImageReader(reader.getResources().blocks, index);
    }

    public static ImageReader getImageReader(Vector blocks, int index) throws IOException {
        ImageResourceBlock[] tnss = getIRBsWithThumbnails(blocks);
        if (tnss != null && tnss.length > 0) {
            ThumbnailResource tn = getThumbnailResource(tnss[index]);
            return tn.getImageReader();
        }
        return null;
    }

    public static ImageReader getImageReader(ImageResourceBlock[] blocks, int index) throws IOException {
        ImageResourceBlock[] tnss = getIRBsWithThumbnails(blocks);
        if (tnss != null && tnss.length > 0) {
            ThumbnailResource tn = getThumbnailResource(tnss[index]);
            return tn.getImageReader();
        }
        return null;
    }

    /**
     * get thumbnail from IRB
     *
     * @param irb thumnail resource or any other
     * @return thumbnail as ThumbnailResource
     */
    public static ThumbnailResource getThumbnailResource(ImageResourceBlock irb) throws IOException {
        byte[] data = irb.getData();
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        return new ThumbnailResource(bais, data.length);
    }
}
