/*
 * Keeps Photoshop image resource blocks in a Vector in insertion order and answers queries about
 * them by resource id. Checks for ICC profile, thumbnail and IPTC blocks pass fixed id lists to
 * PSDutils. Adding, replacing and removing blocks work on the Vector directly. getImageResources
 * copies the current contents into a new array.
 */
package com.cytania.reader.marker;

import com.cytania.reader.ps6.ImageResourceBlock;
import com.cytania.reader.ps6.PSDutils;
import com.cytania.util.Vector;

public class IRBCollection {
    Vector resourceBlocks = new Vector();

    private static String message = decode("");

    public IRBCollection() {
        this(null);
    }

    /**
     * A null array gives an empty collection; otherwise the blocks are added in array order.
     */
    public IRBCollection(ImageResourceBlock[] resourceBlocks) {
        if (resourceBlocks != null) {
            for (int i = 0; i < resourceBlocks.length; i++) {
                this.resourceBlocks.add(resourceBlocks[i]);
            }
        }
    }

    public ImageResourceBlock[] getImageResources() {
        // Sized to the current count so that toArray fills it completely.
        ImageResourceBlock[] result = new ImageResourceBlock[resourceBlocks.size()];
        resourceBlocks.toArray(result);
        return result;
    }

    public int getIRBCount() {
        return resourceBlocks.size();
    }

    public void removeIRB(ImageResourceBlock irb) {
        resourceBlocks.remove(irb);
    }

    public void addIRB(ImageResourceBlock irb) {
        resourceBlocks.add(irb);
    }

    public boolean hasICCProfile() {
        return PSDutils.containsIRB(resourceBlocks, new int[]{1039});// ICC_PROFILE
    }

    public boolean hasThumbnail() {
        // Ids 1033 and 1036 are both treated as thumbnail resources, here and in
        // getThumbnailCount.
        return PSDutils.containsIRB(resourceBlocks, new int[]{1033, 1036});
    }

    public int getThumbnailCount() {
        return PSDutils.countIRBs(resourceBlocks, new int[]{1033, 1036});
    }

    public boolean hasIPTC() {
        return PSDutils.containsIRB(resourceBlocks, new int[]{1028});//IPTC = 1028
    }

    public ImageResourceBlock getIRB(int index) {
        return (ImageResourceBlock) resourceBlocks.elementAt(index);
    }

    public ImageResourceBlock[] getIRBs(int id) {
        return PSDutils.getIRBs(resourceBlocks, new int[]{id});
    }

    /**
     * @return array of ImageResourceBlocks containing Thumbnail Resources
     */
    public ImageResourceBlock[] getIRBsWithThumbnails() {
        return PSDutils.getIRBsWithThumbnails(resourceBlocks);
    }

    public void setIptcIrb(ImageResourceBlock irb) {
        // Only a block with id 1028 is accepted. The first existing 1028 block is replaced in
        // place and keeps its position, and any later ones stay. If none is present, the block is
        // appended.
        if (irb.getID() != 1028) {
            throw new IllegalArgumentException(message);
        }
        for (int i = 0; i < resourceBlocks.size(); i++) {
            if (((ImageResourceBlock) resourceBlocks.elementAt(i)).getID() == 1028) {
                resourceBlocks.setElementAt(i, irb);
                return;
            }
        }
        resourceBlocks.add(irb);
    }

    /**
     * removes all IRBs with given id
     *
     * @param id resource id
     */
    public void removeIRBs(int id) {
        // After a removal the index is stepped back, so the element shifted into that slot is also
        // checked. For ids [1028, 1028, 1039] and id 1028, both leading blocks are removed and
        // 1039 stays.
        for (int i = 0; i < resourceBlocks.size(); i++) {
            if (((ImageResourceBlock) resourceBlocks.elementAt(i)).getID() == id) {
                resourceBlocks.remove(i--);
            }
        }
    }

    // strings are stored XOR-scrambled with a 5-byte key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
