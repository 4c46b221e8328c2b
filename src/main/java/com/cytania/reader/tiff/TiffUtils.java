/*
 * Static helpers that edit multi-page TIFF data by rewriting its chain of image file directories
 * (IFDs): splitting pages into separate files, saving, appending, inserting and removing
 * directories, merging several TIFF sources, and editing directory entries such as IPTC metadata.
 * Most chain edits rely on the TIFF layout: an 8-byte header whose bytes 4 to 7 hold the first IFD
 * offset, then per IFD a 2-byte entry count, 12 bytes per entry and a 4-byte offset of the next
 * IFD. Chain walking goes through walkIFDOffsets and countIFDs, which stop at a zero, out-of-range
 * or repeated offset. New output streams get writeHeader first and then have their directories
 * written from position 8, just past that header.
 */
package com.cytania.reader.tiff;

import com.cytania.reader.ReaderFactory;
import com.cytania.reader.iptc.IPTCEntryCollection;
import com.cytania.uio.RandomAccessIO;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.RandomAccessOutput;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.uio.io.IOutils;
import com.cytania.util.Vector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class TiffUtils {
    /**
     * Constants built once by the static initializer; index 0 is compared with
     * ReaderFactory.identify results, index 2 is passed as the stream mode, index 8 is appended to
     * split file names, and the rest are used as exception messages.
     */
    private static String[] strings;

    static {
        String[] decoded = new String[12];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        decoded[6] = decode("");
        decoded[7] = decode("");
        decoded[8] = decode("");
        decoded[9] = decode("");
        decoded[10] = decode("");
        decoded[11] = decode("");
        strings = decoded;
    }

    // Reverses the XOR masking of the string constants
    private static String decode(String masked) {
        // Applying the same XOR a second time restores the input, since XOR with a fixed key
        // undoes itself; the keys repeat every five characters, and interning lets equal results
        // share one instance.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Writes each top-level directory of the reader to its own TIFF file in outDir; a directory
     * flagged skippable with fewer than 4 entries is not written, but it still uses up its number,
     * so with startIndex 1 and the second directory skipped the files are numbered 1 and 3.
     */
    public static void split(TiffReader reader, File outDir, String prefix,
                             int startIndex, int order) throws IOException {
        int count = reader.getTopIFDCount();
        int i = 0;
        boolean skipCheck = IFDEntryMeta.altFlow;
        while (true) {
            if (skipCheck || i < count) {
                skipCheck = false;
                ImageFileDirectory ifd = reader.getTopLevelIFD(i);
                int index = startIndex + i;
                if (!ifd.skippable || ifd.getEntryCount() >= 4) {
                    // The name is outDir's absolute path, the separator, the prefix, the number
                    // and the suffix from strings[8].
                    String filename = new StringBuffer(String.valueOf(outDir.getAbsolutePath())).append(File.separator).append(prefix).append(index).append(strings[8]).toString();
                    File file = new File(filename);
                    // FileOutputStream truncates the existing file, so the random-access stream
                    // opened next starts from a one-byte file instead of the old, possibly longer,
                    // contents.
                    if (file.exists()) {
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(0);
                        fos.close();
                    }
                    RandomAccessIO out = (RandomAccessIO) new UIOStreamBuilder(file).setByteOrder(order).setMode(strings[2]).create();
                    try {
                        writeHeader(out);
                        // The header takes bytes 0 to 7, so the single directory is written from
                        // offset 8, the value writeHeader placed in the header.
                        IFDHelper.writeIFDs(out, new ImageFileDirectory[]{ifd}, 8, new long[1]);
                    } finally {
                        out.close();
                    }
                }
                i++;
            } else {
                return;
            }
        }
    }

    protected static void ensureLoaded() throws IOException {
        LUtils.check();
    }

    /**
     * Same splitting as the reader-based overload, but the directories come from an IFDIterator
     * over the raw input, and any failure while writing a file is printed to standard error before
     * it is rethrown.
     */
    public static void split(RandomAccessInput source, File outDir,
                             String prefix, int startNumber, int order) throws IOException {
        boolean altFlow = IFDEntryMeta.altFlow;
        LUtils.check();
        Enumeration ifds = createIfdEnumeration(source);
        int i = 0;
        boolean skipCheck = altFlow;
        while (true) {
            if (!skipCheck && !ifds.hasMoreElements()) {
                if (!altFlow) {
                    return;
                }
                continue;
            }
            skipCheck = false;
            ImageFileDirectory ifd = (ImageFileDirectory) ifds.nextElement();
            // The number is taken and the counter advanced before the skip test, so skipped
            // directories still leave gaps in the numbering.
            int index = startNumber + i;
            i++;
            if (ifd.skippable && ifd.getEntryCount() < 4) {
                continue;
            }
            // Unlike the reader-based overload, the name here is resolved against outDir by the
            // File(parent, child) constructor.
            File file = new File(outDir, new StringBuffer(String.valueOf(prefix)).append(index).append(strings[8]).toString());
            if (file.exists()) {
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(0);
                fos.close();
            }
            RandomAccessIO out = (RandomAccessIO) new UIOStreamBuilder(file).setByteOrder(order).setMode(strings[2]).create();
            try {
                writeHeader(out);
                IFDHelper.writeIFDs(out, new ImageFileDirectory[]{ifd}, 8, new long[1]);
            } catch (Throwable err) {
                System.err.println(err.getMessage());
                throw err;
            } finally {
                out.close();
            }
        }
    }

    /**
     * Opens the file, checks that ReaderFactory identifies it as the format in strings[0], and
     * delegates to the stream-based split; any other format ends in IllegalArgumentException
     * naming the file, and the input is closed in every case.
     */
    public static void split(File source, File outDir, String prefix,
                             int startNumber, int order) throws IOException {
        RandomAccessInput in = null;
        try {
            in = new UIOStreamBuilder(source).create();
            if (strings[0].equals(ReaderFactory.identify(in))) {
                split(in, outDir, prefix, startNumber, order);
                if (!IFDEntryMeta.altFlow) {
                    return;
                }
            }
            throw new IllegalArgumentException(String.valueOf(strings[9]) + source.getName());
        } catch (Throwable err) {
            System.err.println(err.getMessage());
            throw err;
        } finally {
            IOutils.closeStream(in);
        }
    }

    public static Enumeration createIfdEnumeration(RandomAccessInput in)
            throws IOException {
        return new IFDIterator(in);
    }

    /**
     * Creates the file with the given byte order and writes a header followed by this one
     * directory at offset 8.
     */
    public static void saveIFD(ImageFileDirectory ifd, File file, int order)
            throws IOException {
        LUtils.check();
        RandomAccessInput out = new UIOStreamBuilder(file).setByteOrder(order).setMode(strings[2]).create();
        try {
            writeHeader((RandomAccessOutput) out);
            IFDHelper.writeIFDs((RandomAccessIO) out, new ImageFileDirectory[]{ifd}, 8, new long[1]);
        } finally {
            IOutils.closeStream(out);
        }
    }

    /**
     * Writes all the directories as one chain into a new file, delegating to the stream overload
     * and closing the stream afterwards.
     */
    public static void saveIFD(ImageFileDirectory[] ifds, File file, int byteOrder)
            throws IOException {
        LUtils.check();
        RandomAccessInput out = new UIOStreamBuilder(file).setByteOrder(byteOrder).setMode(strings[2]).create();
        try {
            saveIFD(ifds, (RandomAccessIO) out);
        } finally {
            IOutils.closeStream(out);
        }
    }

    public static long saveIFD(ImageFileDirectory[] ifds, RandomAccessIO out)
            throws IOException {
        long offset = out.getFilePointer();
        // The child stream starts at the current file pointer, so the header and directory offsets
        // are written relative to that position; for example, at position 1000 the header's offset
        // 8 refers to byte 1008 of the parent.
        out = out.createIOChild(offset, 0L, out.getByteOrder(), true);
        writeHeader(out);
        // Each slot of the array receives the position at which writeIFDs placed the matching
        // directory; the result of writeIFDs is returned unchanged.
        return IFDHelper.writeIFDs(out, ifds, 8, new long[ifds.length]);
    }

    /**
     * Appends directories at the end of an existing TIFF file and links them after its current
     * last directory.
     */
    public static void appendIFD(File file, ImageFileDirectory[] ifds)
            throws IOException {
        LUtils.check();
        RandomAccessIO out = (RandomAccessIO) new UIOStreamBuilder(file).setMode(strings[2]).create();
        try {
            // The last directory is located before anything is written, so the walk still sees the
            // old chain.
            ImageFileDirectory lastIfd = getLastIFD(out);
            long[] offsets = new long[ifds.length];
            // New directories go at the old end of the file; offsets[0] receives where the first
            // one starts.
            IFDHelper.writeIFDs(out, ifds, file.length(), offsets);
            // The last entry's offset plus 12 is taken as the 4-byte next-IFD pointer that follows
            // the entries; writing offsets[0] there hooks the new chain onto the old one.
            out.seek(lastIfd.getEntryAt(lastIfd.getEntryCount() - 1).getEntryOffset() + 12);
            out.writeInt((int) offsets[0]);
        } finally {
            IOutils.closeStream(out);
        }
    }

    /**
     * Same append as the file overload, on a stream the caller keeps open; raio.length() gives the
     * position where the new directories begin.
     */
    public static void appendIFD(RandomAccessIO raio, ImageFileDirectory[] ifds)
            throws IOException {
        LUtils.check();
        ImageFileDirectory lastIfd = getLastIFD(raio);
        long[] offsets = new long[ifds.length];
        IFDHelper.writeIFDs(raio, ifds, raio.length(), offsets);
        raio.seek(lastIfd.getEntryAt(lastIfd.getEntryCount() - 1).getEntryOffset() + 12);
        raio.writeInt((int) offsets[0]);
    }

    /**
     * Splices new directories into the chain so that the first of them becomes directory number
     * index; a negative index is rejected with IOException before the file is opened.
     */
    public static void insertIFD(File file, int index, ImageFileDirectory[] ifds)
            throws IOException {
        LUtils.check();
        if (index < 0) {
            throw new IOException(String.valueOf(strings[10]) + index);
        }
        RandomAccessIO out = (RandomAccessIO) new UIOStreamBuilder(file).setMode(strings[2]).create();
        try {
            out.seek(0);
            TiffImageFileHeader tiffImageFileHeader = new TiffImageFileHeader(out);
            long[] offsets = new long[ifds.length];
            // The new directories are written at the file's end before the chain is changed, so
            // getIFD below still walks the old chain.
            IFDHelper.writeIFDs(out, ifds, file.length(), offsets);
            long pointer = -1;
            // For index > 0 the slot to patch is the next-IFD pointer of directory index - 1; for
            // index 0 it is the header's first-IFD field.
            if (index > 0) {
                ImageFileDirectory ifd = getIFD(index - 1, out);
                pointer = ifd.getEntryAt(ifd.getEntryCount() - 1).getEntryOffset() + 12;
                if (IFDEntryMeta.altFlow) {
                    pointer = tiffImageFileHeader.getOffset();
                }
            } else {
                // the header keeps the first IFD offset at position 4
                pointer = 4;
            }
            out.seek(pointer);
            // The old link is saved before it is overwritten so that it can be moved to the end of
            // the inserted run.
            int previousIfdPointer = out.readInt();
            out.seek(pointer);
            out.writeInt((int) offsets[0]);
            // Splice order: predecessor to new[0], and the last new directory to the old
            // successor; with index 2 in a chain A-B-C the result is A-B-new-C.
            ImageFileDirectory lastIfd = ifds[ifds.length - 1];
            out.seek(lastIfd.getEntryAt(lastIfd.getEntryCount() - 1).getEntryOffset() + 12);
            out.writeInt(previousIfdPointer);
        } finally {
            IOutils.closeStream(out);
        }
    }

    /**
     * Inserts the directories right after startIfd, which must already be a directory of out,
     * using the same read-swap-write splice as the file overload; the new data goes at
     * out.length().
     */
    public static void insertIFD(RandomAccessIO out, ImageFileDirectory startIfd, ImageFileDirectory[] ifds)
            throws IOException {
        LUtils.check();
        long[] offsets = new long[ifds.length];
        IFDHelper.writeIFDs(out, ifds, out.length(), offsets);
        // The slot found here is startIfd's next-IFD pointer, which comes just after its last
        // 12-byte entry.
        long pointer = 12 + startIfd.getEntryAt(startIfd.getEntryCount() - 1).getEntryOffset();
        out.seek(pointer);
        int previousIfdPointer = out.readInt();
        out.seek(pointer);
        out.writeInt((int) offsets[0]);
        ImageFileDirectory lastIfd = ifds[ifds.length - 1];
        out.seek(12 + lastIfd.getEntryAt(lastIfd.getEntryCount() - 1).getEntryOffset());
        out.writeInt(previousIfdPointer);
    }

    /**
     * Unlinks directory number index from the chain by moving the link around it; the removed
     * directory's bytes stay in the stream.
     */
    public static void removeIFD(RandomAccessIO out, int index)
            throws IOException {
        boolean altFlow = IFDEntryMeta.altFlow;
        LUtils.check();
        // Removing a later directory rewrites the predecessor's pointer, while removing the first
        // rewrites the header.
        if (index > 0) {
            ImageFileDirectory ifd = getIFD(index - 1, out);
            out.seek(ifd.getNextIFDoffset());
            ImageFileDirectory nextIfd = new ImageFileDirectory(out, ifd.getByteOrder());
            // If the removed directory was the last one, the predecessor gets 0 and becomes the
            // new end of the chain.
            if (nextIfd.getNextIFDoffset() == 0) {
                out.seek(ifd.getIfdOffset() + 2 + (ifd.getEntryCount() * 12));
                out.writeInt(0);
                if (!altFlow) {
                    return;
                }
            }
            // The pointer of a directory at offset 8 with 10 entries sits at 8 + 2 + 120 = 130; it
            // receives the removed directory's own next offset.
            out.seek(ifd.getIfdOffset() + 2 + (ifd.getEntryCount() * 12));
            out.writeInt((int) nextIfd.getNextIFDoffset());
            if (!altFlow) {
                return;
            }
        }
        // For index 0 the header is pointed at the second directory; a file with one directory
        // cannot lose it, so a zero next offset ends in IOException.
        long offset = getIFD(index, out).getNextIFDoffset();
        if (offset == 0) {
            throw new IOException(strings[11]);
        }
        out.seek(4);
        out.writeInt((int) offset);
    }

    /**
     * Walks the chain from the header, letting LastIfdFinder record offsets in the shared one-slot
     * array, then parses the directory at the last recorded offset using the header's byte order.
     */
    public static ImageFileDirectory getLastIFD(RandomAccessInput in)
            throws IOException {
        if (strings[0].equals(ReaderFactory.identify(in))) {
            in.seek(0);
            TiffImageFileHeader header = new TiffImageFileHeader(in);
            long[] ifdOffset = {header.getOffset()};
            walkIFDOffsets(in, ifdOffset[0], new LastIfdFinder(ifdOffset));
            in.seek(ifdOffset[0]);
            return new ImageFileDirectory(in, header.getByteOrder());
        }
        throw new IOException(strings[1]);
    }

    /**
     * Merges the TIFF files in `in` into the file `out`; inputs that cannot be opened or are not
     * identified as TIFF are dropped by openFileInputs.
     */
    public static void merge(File out, File[] in) throws IOException {
        boolean altFlow = IFDEntryMeta.altFlow;
        LUtils.check();
        if (out == null) {
            throw new NullPointerException(strings[6]);
        }
        int i = 0;
        if (!altFlow) {
            while (i < in.length) {
                // The output may not also be an input, since it is written while the inputs are
                // still read.
                if (out.equals(in[i])) {
                    throw new IllegalArgumentException(strings[5]);
                }
                i++;
                if (altFlow) {
                    break;
                }
            }
        }
        RandomAccessInput[] inputs = openFileInputs(in);
        RandomAccessIO rAIO = null;
        try {
            rAIO = (RandomAccessIO) new UIOStreamBuilder(out).setMode(strings[2]).create();
            // The false flag skips format filtering, because openFileInputs has already kept only
            // TIFF inputs.
            mergeInto(rAIO, inputs, false);
            IOutils.closeStream(rAIO);
            if (inputs != null) {
                i = 0;
                if (altFlow) {
                    return;
                }
                while (true) {
                    if (i < inputs.length) {
                        IOutils.closeStream(inputs[i]);
                        i++;
                        if (altFlow) {
                            return;
                        }
                    } else {
                        return;
                    }
                }
            }
        } catch (Throwable th) {
            IOutils.closeStream(rAIO);
            if (inputs != null) {
                i = 0;
                while (i < inputs.length) {
                    IOutils.closeStream(inputs[i]);
                    i++;
                }
            }
            throw th;
        }
    }

    /**
     * Same as the file merge, but the result is written to an OutputStream through a stream
     * builder.
     */
    public static void merge(OutputStream out, File[] in) throws IOException {
        boolean altFlow = IFDEntryMeta.altFlow;
        LUtils.check();
        if (out == null) {
            throw new NullPointerException(strings[3]);
        }
        RandomAccessInput[] inputs = openFileInputs(in);
        RandomAccessIO rAIO = null;
        try {
            rAIO = (RandomAccessIO) new UIOStreamBuilder(out).setMode(strings[2]).create();
            mergeInto(rAIO, inputs, false);
            IOutils.closeStream(rAIO);
            if (inputs != null) {
                int i = 0;
                if (altFlow) {
                    return;
                }
                while (true) {
                    if (i < inputs.length) {
                        IOutils.closeStream(inputs[i]);
                        i++;
                        if (altFlow) {
                            return;
                        }
                    } else {
                        return;
                    }
                }
            }
        } catch (Throwable th) {
            IOutils.closeStream(rAIO);
            if (inputs != null) {
                int i = 0;
                while (i < inputs.length) {
                    IOutils.closeStream(inputs[i]);
                    i++;
                }
            }
            throw th;
        }
    }

    /**
     * Same merge, with each byte array treated as one TIFF source; openByteInputs drops null or
     * unrecognised arrays.
     */
    public static void merge(OutputStream out, byte[][] in) throws IOException {
        boolean altFlow = IFDEntryMeta.altFlow;
        LUtils.check();
        if (out == null) {
            throw new NullPointerException(strings[3]);
        }
        RandomAccessInput[] inputs = openByteInputs(in);
        RandomAccessIO rAIO = null;
        try {
            rAIO = (RandomAccessIO) new UIOStreamBuilder(out).setMode(strings[2]).create();
            mergeInto(rAIO, inputs, false);
            IOutils.closeStream(rAIO);
            if (inputs != null) {
                int i = 0;
                if (altFlow) {
                    return;
                }
                while (true) {
                    if (i < inputs.length) {
                        IOutils.closeStream(inputs[i]);
                        i++;
                        if (altFlow) {
                            return;
                        }
                    } else {
                        return;
                    }
                }
            }
        } catch (Throwable th) {
            IOutils.closeStream(rAIO);
            if (inputs != null) {
                int i = 0;
                while (i < inputs.length) {
                    IOutils.closeStream(inputs[i]);
                    i++;
                }
            }
            throw th;
        }
    }

    /**
     * Merges streams the caller owns into out; inputs are filtered to TIFF here because they were
     * not checked earlier, and none of the streams are closed.
     */
    public static void merge(RandomAccessIO out, RandomAccessInput[] inputs)
            throws IOException {
        mergeInto(out, inputs, true);
    }

    /**
     * If out is already a TIFF, the inputs' directories are appended to its chain; if it holds
     * nothing that is identified and is shorter than 8 bytes, a fresh header is written first.
     * Output identified as some other format is left unchanged.
     */
    private static void mergeInto(RandomAccessIO out, RandomAccessInput[] inputs, boolean filter) throws IOException {
        if (filter) {
            inputs = filterTiffInputs(inputs);
        }
        String format = ReaderFactory.identify(out);
        if (format != null) {
            if (!strings[0].equals(format)) {
                return;
            }
            ImageFileDirectory lastIFD = getLastIFD(out);
            // The directory length counts its final 4-byte next pointer, so length - 4 is that
            // pointer; it is set to the current end of the output, where the copied directories
            // start.
            long pos = (lastIFD.getIfdOffset() + lastIFD.getIfdLength()) - 4;
            long len = out.length();
            out.seek(pos);
            out.writeInt((int) len);
            linkIFDs(len, inputs, out);
            if (!IFDEntryMeta.altFlow) {
                return;
            }
        }
        // An empty or near-empty output gets a header, and the copied chain starts at offset 8.
        if (out.length() < 8) {
            inputs[0].seek(0);
            out.seek(0);
            writeHeader(out);
            linkIFDs(8, inputs, out);
        }
    }

    /**
     * Copies the directories of each input in turn to out, starting at pos and continuing from
     * where the previous input ended; only the last input is copied with the last flag set.
     */
    private static void linkIFDs(long pos, RandomAccessInput[] inputs, RandomAccessIO out) throws IOException {
        boolean altFlow = IFDEntryMeta.altFlow;
        long previousStart = pos;
        int i = 0;
        while (true) {
            if (i < inputs.length) {
                RandomAccessInput in = inputs[i];
                IFDIterator iterator = new IFDIterator(in);
                boolean last = i == inputs.length - 1;
                // The result is the end position after copying; it becomes the start for the next
                // input.
                long end = IFDHelper.copyIFDs(out, iterator, pos, last);
                // When the last input adds nothing, the chain still has to end, so the pointer of
                // the last directory already in out is set to 0.
                if (pos == end) {
                    if (last) {
                        // nothing was appended: terminate the chain at the last IFD written
                        ImageFileDirectory lastIFD = getLastIFD(out);
                        out.seek((lastIFD.getIfdOffset() + lastIFD.getIfdLength()) - 4);
                        out.writeInt(0);
                        if (altFlow) {
                            previousStart = pos;
                            pos = end;
                        }
                    }
                } else {
                    previousStart = pos;
                    pos = end;
                }
                i++;
            } else {
                return;
            }
        }
    }

    /**
     * Opens each non-null file and keeps, in their original order, only those identified as TIFF;
     * others are closed, and an IOException is printed and that file skipped.
     */
    private static RandomAccessInput[] openFileInputs(File[] files) {
        boolean altFlow = IFDEntryMeta.altFlow;
        int c = 0;
        RandomAccessInput[] ret = new RandomAccessInput[files.length];
        int i = 0;
        if (!altFlow) {
            while (i < files.length) {
                File file = files[i];
                if (file != null) {
                    RandomAccessInput in = null;
                    try {
                        in = new UIOStreamBuilder(file).create();
                        if (strings[0].equals(ReaderFactory.identify(in))) {
                            ret[c] = in;
                            c++;
                            if (altFlow) {
                                IOutils.closeStream(in);
                            }
                        } else {
                            IOutils.closeStream(in);
                        }
                    } catch (IOException e) {
                        IOutils.closeStream(in);
                        e.printStackTrace();
                    }
                }
                i++;
                if (altFlow) {
                    break;
                }
            }
        }
        // If every file was accepted the full array is returned as is; otherwise the accepted
        // streams are copied into an array of exactly c slots, so three files with a non-TIFF
        // middle one give an array of two.
        if (c == files.length) {
            return ret;
        }
        RandomAccessInput[] ris = new RandomAccessInput[c];
        int i2 = 0;
        if (!altFlow) {
            while (i2 < ris.length) {
                ris[i2] = ret[i2];
                i2++;
                if (altFlow) {
                    break;
                }
            }
        }
        return ris;
    }

    /**
     * Byte-array version of openFileInputs with the same order-keeping filter and compaction.
     */
    private static RandomAccessInput[] openByteInputs(byte[][] in) {
        boolean altFlow = IFDEntryMeta.altFlow;
        int c = 0;
        RandomAccessInput[] ret = new RandomAccessInput[in.length];
        int i = 0;
        if (!altFlow) {
            while (i < in.length) {
                byte[] data = in[i];
                if (data != null) {
                    RandomAccessInput input = null;
                    try {
                        input = new UIOStreamBuilder(data).create();
                        if (strings[0].equals(ReaderFactory.identify(input))) {
                            ret[c] = input;
                            c++;
                            if (altFlow) {
                                IOutils.closeStream(input);
                            }
                        } else {
                            IOutils.closeStream(input);
                        }
                    } catch (IOException e) {
                        IOutils.closeStream(input);
                        e.printStackTrace();
                    }
                }
                i++;
                if (altFlow) {
                    break;
                }
            }
        }
        if (c == in.length) {
            return ret;
        }
        RandomAccessInput[] ris = new RandomAccessInput[c];
        int i2 = 0;
        if (!altFlow) {
            while (i2 < ris.length) {
                ris[i2] = ret[i2];
                i2++;
                if (altFlow) {
                    break;
                }
            }
        }
        return ris;
    }

    /**
     * Keeps only the non-null streams identified as TIFF, in order; rejected streams are not
     * closed, since the caller owns them.
     */
    private static RandomAccessInput[] filterTiffInputs(RandomAccessInput[] source) {
        boolean altFlow = IFDEntryMeta.altFlow;
        int c = 0;
        RandomAccessInput[] ris = new RandomAccessInput[source.length];
        int i = 0;
        if (!altFlow) {
            while (i < source.length) {
                if (source[i] != null) {
                    RandomAccessInput ri = source[i];
                    if (strings[0].equals(ReaderFactory.identify(ri))) {
                        ris[c] = ri;
                        c++;
                    }
                }
                i++;
                if (altFlow) {
                    break;
                }
            }
        }
        if (altFlow) {
            return ris;
        }
        if (c == source.length) {
            return ris;
        }
        RandomAccessInput[] ret = new RandomAccessInput[c];
        int i2 = 0;
        if (!altFlow) {
            while (i2 < ret.length) {
                ret[i2] = ris[i2];
                i2++;
                if (altFlow) {
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Walks the chain with IfdIndexFinder, which counts directories in the one-slot counter and
     * stores the wanted offset, then parses the directory found there.
     */
    public static ImageFileDirectory getIFD(int index, RandomAccessInput in) throws IOException {
        if (strings[0].equals(ReaderFactory.identify(in))) {
            in.seek(0);
            TiffImageFileHeader h = new TiffImageFileHeader(in);
            long offset = h.getOffset();
            int[] counter = new int[1];
            long[] ifdOffset = {offset};
            walkIFDOffsets(in, offset, new IfdIndexFinder(counter, index, ifdOffset));
            in.seek(ifdOffset[0]);
            return new ImageFileDirectory(in, h.getByteOrder());
        }
        throw new IOException(strings[1]);
    }

    /**
     * Collects every directory of the chain in walk order through IfdCollector and copies them
     * into an array.
     */
    public static ImageFileDirectory[] getIFDs(RandomAccessInput in) throws IOException {
        if (strings[0].equals(ReaderFactory.identify(in))) {
            in.seek(0);
            TiffImageFileHeader h = new TiffImageFileHeader(in);
            Vector ifds = new Vector();
            walkIFDOffsets(in, h.getOffset(), new IfdCollector(h, in, ifds));
            ImageFileDirectory[] ret = new ImageFileDirectory[ifds.size()];
            ifds.toArray(ret);
            return ret;
        }
        throw new IOException(strings[1]);
    }

    /**
     * Gathers the directories whose numbers are listed in index into an array of the same length,
     * using IfdSelector with a shared counter.
     */
    public static ImageFileDirectory[] getIFDs(RandomAccessInput in, int[] index) throws IOException {
        if (strings[0].equals(ReaderFactory.identify(in))) {
            in.seek(0);
            TiffImageFileHeader h = new TiffImageFileHeader(in);
            long offset = h.getOffset();
            ImageFileDirectory[] ret = new ImageFileDirectory[index.length];
            walkIFDOffsets(in, offset, new IfdSelector(h.getByteOrder(), new int[1], ret, index, in));
            return ret;
        }
        throw new IOException(strings[1]);
    }

    /**
     * Counts the directories in the chain that starts at the header's first-IFD offset; an input
     * not identified as TIFF ends in IOException.
     */
    public static int getIFDCount(RandomAccessInput in) throws IOException {
        if (strings[0].equals(ReaderFactory.identify(in))) {
            in.seek(0);
            return countIFDs(in, new TiffImageFileHeader(in).getOffset());
        }
        throw new IOException(strings[4]);
    }

    /**
     * Counting stops at a zero offset, at an offset not inside the input, or at an offset already
     * seen, so a chain pointing back to itself counts each directory once; a read error is printed
     * and the count so far returned.
     */
    private static final int countIFDs(RandomAccessInput in, long offset) throws IOException {
        boolean altFlow = IFDEntryMeta.altFlow;
        int count = 0;
        long inLen = in.length();
        Hashtable seen = new Hashtable();
        try {
            while (offset > 0 && seen.put(Long.valueOf(offset), Boolean.TRUE) == null) {
                int cmp = offset < inLen ? -1 : (offset == inLen ? 0 : 1);
                if (altFlow) {
                    return cmp;
                }
                if (cmp >= 0) {
                    break;
                }
                in.seek(offset);
                // Skips the 2-byte entry count and 12 bytes per entry to reach the next-IFD
                // pointer.
                in.seek(offset + 2 + (in.readUnsignedShort() * 12));
                offset = in.readInt();
                count++;
            }
        } catch (IOException e) {
            System.err.println(e.getMessage());
        }
        return count;
    }

    /**
     * Visits each directory offset of the chain from offset with the same guards as countIFDs; the
     * listener is called with the stream at that directory's next pointer, and returning false
     * ends the walk.
     */
    private static final void walkIFDOffsets(RandomAccessInput in, long offset, IfdOffsetListener listener)
            throws IOException {
        long inLen = in.length();
        Hashtable seen = new Hashtable();
        while (true) {
            try {
                if (offset > 0 && offset < inLen && seen.put(Long.valueOf(offset), Boolean.TRUE) == null) {
                    in.seek(offset);
                    in.seek(2 + offset + (in.readUnsignedShort() * 12));
                    // The readInt that follows reads from wherever the listener leaves the stream.
                    if (!listener.ifdOffsetFound(in, offset)) {
                        return;
                    }
                    // The pointer is read as a signed int, so a value with the top bit set becomes
                    // negative and ends the walk at the next test.
                    offset = in.readInt();
                } else {
                    return;
                }
            } catch (IOException e) {
                System.err.println(e.getMessage());
                return;
            }
        }
    }

    /**
     * Returns the largest end position of data referenced by any top-level directory; each getIFD
     * call walks the chain again from the header.
     */
    public static int getTiffLength(RandomAccessInput ri) throws IOException {
        boolean altFlow = IFDEntryMeta.altFlow;
        int max = 0;
        int count = getIFDCount(ri);
        int i = 0;
        if (!altFlow) {
            while (i < count) {
                max = Math.max(max, getDataEnd(getIFD(i, ri)));
                i++;
                if (altFlow) {
                    break;
                }
            }
        }
        return max;
    }

    /**
     * Finds the furthest byte used by a directory: entries with out-of-line values count
     * valueOffset + fieldLength, inline entries count their own 12 bytes, strip and tile data
     * count offset + byte count, and sub-directories are handled recursively.
     */
    private static int getDataEnd(ImageFileDirectory ifd) {
        boolean altFlow = IFDEntryMeta.altFlow;
        int end = 0;
        int entryCount = ifd.getEntryCount();
        int j = 0;
        if (!altFlow) {
            while (j < entryCount) {
                IFDEntry e = ifd.getEntryAt(j);
                if (e.isOffset()) {
                    end = Math.max(end, ((int) e.getValueOffset()) + e.getFieldLength());
                    int tag = e.getTag();
                    // Strip data is also measured; a strip at 1000 with 500 bytes gives an end of
                    // 1500. The loop is bounded by the byte-count array, so the offsets array
                    // needs at least as many items.
                    if (tag == IFDEntryMeta.STRIP_OFFSETS.getTag()) {
                        int[] offsets = ifd.get.stripOffsets();
                        int[] lengths = ifd.get.stripByteCounts();
                        int k = 0;
                        if (!altFlow) {
                            while (k < lengths.length) {
                                end = Math.max(end, offsets[k] + lengths[k]);
                                k++;
                                if (altFlow) {
                                    break;
                                }
                            }
                            if (altFlow) {
                                break;
                            }
                        }
                    }
                    if (tag == IFDEntryMeta.TILE_OFFSETS.getTag()) {
                        int[] tileOffsets = ifd.get.tileOffsets();
                        int[] tileByteCounts = ifd.get.tileByteCounts();
                        int k2 = 0;
                        if (!altFlow) {
                            while (k2 < tileByteCounts.length) {
                                end = Math.max(end, tileOffsets[k2] + tileByteCounts[k2]);
                                k2++;
                                if (altFlow) {
                                    break;
                                }
                            }
                            if (altFlow) {
                                break;
                            }
                        }
                    }
                } else {
                    // An entry holding its value inline ends 12 bytes after its start.
                    end = Math.max(end, ((int) e.getEntryOffset()) + 12);
                }
                j++;
                if (altFlow) {
                    break;
                }
            }
        }
        // Nested directories can reference data beyond the parent's, so their ends are included
        // too.
        int subifdCount = ifd.getIFDCount();
        int k3 = 0;
        if (!altFlow && subifdCount > 0) {
            while (k3 < subifdCount) {
                end = Math.max(end, getDataEnd(ifd.getIFDAt(k3)));
                k3++;
                if (altFlow) {
                    break;
                }
            }
        }
        return end;
    }

    public static ImageFileDirectory insertEntry(ImageFileDirectory ifd, IFDEntry entry) {
        return insertEntry(ifd, new IFDEntry[]{entry});
    }

    /**
     * Applies each entry with IFDHelper.putEntry to a directory built from ifd and returns that
     * directory rather than the argument.
     */
    public static ImageFileDirectory insertEntry(ImageFileDirectory ifd, IFDEntry[] entries) {
        boolean altFlow = IFDEntryMeta.altFlow;
        ImageFileDirectory target = new ImageFileDirectory(ifd);
        int i = 0;
        if (!altFlow) {
            while (i < entries.length) {
                IFDHelper.putEntry(target, entries[i]);
                i++;
                if (altFlow) {
                    break;
                }
            }
        }
        return target;
    }

    public static ImageFileDirectory removeEntry(ImageFileDirectory ifd, IFDEntry entry) {
        return removeEntry(ifd, new IFDEntry[]{entry});
    }

    /**
     * Removes each given entry from a directory built from ifd and returns it.
     */
    public static ImageFileDirectory removeEntry(ImageFileDirectory ifd, IFDEntry[] toRemove) {
        boolean altFlow = IFDEntryMeta.altFlow;
        ImageFileDirectory target = new ImageFileDirectory(ifd);
        int i = 0;
        if (!altFlow) {
            while (i < toRemove.length) {
                IFDHelper.removeEntry(target, toRemove[i]);
                i++;
                if (altFlow) {
                    break;
                }
            }
        }
        return target;
    }

    public static ImageFileDirectory removeEntry(ImageFileDirectory ifd, int tagToRemove) {
        return removeEntry(ifd, new int[]{tagToRemove});
    }

    /**
     * Removes every entry with one of the given tags from a directory built from ifd and returns
     * it.
     */
    public static ImageFileDirectory removeEntry(ImageFileDirectory ifd, int[] tagsToRemove) {
        boolean altFlow = IFDEntryMeta.altFlow;
        ImageFileDirectory target = new ImageFileDirectory(ifd);
        int i = 0;
        if (!altFlow) {
            while (i < tagsToRemove.length) {
                IFDHelper.removeTag(target, tagsToRemove[i]);
                i++;
                if (altFlow) {
                    break;
                }
            }
        }
        return target;
    }

    /**
     * Serialises the IPTC fields to bytes and stores them as one BYTE entry whose count is the
     * byte length, replacing any IPTC data the directory had.
     */
    public static ImageFileDirectory insertIPTC(IPTCEntryCollection col, ImageFileDirectory ifd) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        col.writeFields(baos);
        byte[] b = baos.toByteArray();
        // The tag is chosen from the original directory: IPTC2 if it already has one, otherwise
        // IPTC.
        IFDEntry iptcEntry = new IFDEntry(selectIptcTag(ifd).getTag(), TiffConstants.BYTE, b.length, ifd.getByteOrder(), b);
        // Both IPTC tags are removed before the new entry is inserted, so the result holds a
        // single IPTC entry.
        ImageFileDirectory withoutIptc = removeEntry(ifd, new int[]{IFDEntryMeta.IPTC.getTag(), IFDEntryMeta.IPTC2.getTag()});
        return insertEntry(withoutIptc, iptcEntry);
    }

    public static void insertIPTC(IPTCEntryCollection col, TiffReader in, int ifdIndex, String outputFile) throws IOException {
        insertIPTC(col, in, in.getIFD(ifdIndex), outputFile);
    }

    /**
     * Builds the IPTC-updated directory, puts it in place of startIfd in the reader's top-level
     * list, and saves the whole list to outputFile in startIfd's byte order.
     */
    public static void insertIPTC(IPTCEntryCollection col, TiffReader in, ImageFileDirectory startIfd,
                                  String outputFile) throws IOException {
        ImageFileDirectory newIfd = insertIPTC(col, startIfd);
        ImageFileDirectory[] ifds = in.getTopLevelIFDs();
        replaceDirectory(ifds, startIfd, newIfd);
        saveIFD(ifds, new File(outputFile), startIfd.getByteOrder());
    }

    /**
     * Replaces oldIfd with newIfd inside the array of top-level directories; for a nested
     * directory, each ancestor is replaced by a copy that holds the new child.
     */
    private static void replaceDirectory(ImageFileDirectory[] ifds, ImageFileDirectory oldIfd,
                                         ImageFileDirectory newIfd) {
        // The replacement takes over the old directory's place in the tree.
        newIfd.parent = oldIfd.parent;
        if (oldIfd == newIfd) {
            return;
        }
        for (int i = 0; i < ifds.length; i++) {
            if (oldIfd == ifds[i]) {
                ifds[i] = newIfd;
                return;
            }
        }
        // not a top level directory: copy each parent with the replaced child up to the root
        while (oldIfd.parent != null && oldIfd.parent instanceof ImageFileDirectory) {
            ImageFileDirectory parent = (ImageFileDirectory) oldIfd.parent;
            ImageFileDirectory copy = new ImageFileDirectory(parent);
            IFDHelper.replaceChild(copy, oldIfd, newIfd);
            if (copy == parent) {
                return;
            }
            oldIfd = parent;
            newIfd = copy;
        }
        // After the climb oldIfd is the highest directory whose parent is not a directory, so this
        // lookup gives that same directory.
        ImageFileDirectory root = findLastLinked(oldIfd);
        for (int i = 0; i < ifds.length; i++) {
            if (root == ifds[i]) {
                ifds[i] = newIfd;
                return;
            }
        }
    }

    /**
     * Follows parent links while they are directories and returns the highest one reached.
     */
    private static ImageFileDirectory findLastLinked(ImageFileDirectory ifd) {
        Object link = ifd.parent;
        while (link != null && link instanceof ImageFileDirectory) {
            ifd = (ImageFileDirectory) link;
            link = ifd.parent;
        }
        return ifd;
    }

    private static IFDEntryMeta selectIptcTag(ImageFileDirectory ifd) {
        return ifd.getEntryByTag(IFDEntryMeta.IPTC2.getTag()) != null ? IFDEntryMeta.IPTC2 : IFDEntryMeta.IPTC;
    }

    /**
     * Stacks ifd2's image under ifd1's and saves the combined directory to file; it returns false,
     * writing nothing, when the layouts differ.
     */
    public static boolean verticalMerge(File file, ImageFileDirectory ifd1, ImageFileDirectory ifd2) throws IOException {
        boolean altFlow = IFDEntryMeta.altFlow;
        // Bits per sample, compression, photometric interpretation, width, tile size and rows per
        // strip must match, because the strips of both images are listed in one directory.
        try {
            checkArraysEqual(ifd1.get.bitsPerSample(), ifd2.get.bitsPerSample());
            checkEqual(ifd1.get.compression().value, ifd2.get.compression().value);
            checkEqual(ifd1.get.photometricInterpretation().value,
                ifd2.get.photometricInterpretation().value);
            checkEqual(ifd1.get.imageWidth(), ifd2.get.imageWidth());
            checkEqual(ifd1.get.tileWidth(), ifd2.get.tileWidth());
            checkEqual(ifd1.get.tileHeight(), ifd2.get.tileHeight());
            checkEqual(ifd1.get.rowsPerStrip(), ifd2.get.rowsPerStrip());
        } catch (RuntimeException e) {
            return false;
        }
        IFDEntry strip_Offsets1 = ifd1.getEntry(IFDEntryMeta.STRIP_OFFSETS);
        IFDEntry strip_Offsets2 = ifd2.getEntry(IFDEntryMeta.STRIP_OFFSETS);
        IFDEntry strip_byte_counts1 = ifd1.getEntry(IFDEntryMeta.STRIP_BYTE_COUNTS);
        IFDEntry strip_byte_counts2 = ifd2.getEntry(IFDEntryMeta.STRIP_BYTE_COUNTS);
        // The new arrays hold both sets of strips; 3 strips plus 2 strips give 5 entries.
        int length = strip_Offsets1.count + strip_Offsets2.count;
        IFDEntry strip_Offsets;
        // The strip offsets keep the field type of ifd1's entry, either LONG (int storage) or
        // SHORT (short storage).
        if (strip_Offsets1.fieldType == TiffConstants.LONG) {
            strip_Offsets = new IFDEntry(IFDEntryMeta.STRIP_OFFSETS.tag, strip_Offsets1.fieldType, length, strip_Offsets1.byteOrder, new int[length]);
        } else {
            strip_Offsets = new IFDEntry(IFDEntryMeta.STRIP_OFFSETS.tag, strip_Offsets1.fieldType, length,
                strip_Offsets1.byteOrder, new short[length]);
        }

        int i = 0;
        if (!altFlow) {
            // ifd1's strip offsets come first, followed by ifd2's, matching the top-to-bottom
            // order of the merged image.
            while (i < strip_Offsets1.values.size()) {
                strip_Offsets.values.add(strip_Offsets1.values.elementAt(i));
                i++;
                if (altFlow) {
                    break;
                }
            }
        }
        if (!altFlow) {
            for (int i2 = 0; i2 < strip_Offsets2.values.size(); i2++) {
                strip_Offsets.values.add(strip_Offsets2.values.elementAt(i2));
            }
        }
        IFDEntry strip_byte_counts;
        // Byte counts are copied in the same order, with ifd2's placed after ifd1's count.
        if (strip_byte_counts1.fieldType == TiffConstants.LONG) {
            int[] ints = new int[length];
            System.arraycopy(strip_byte_counts1.data, 0, ints, 0, strip_byte_counts1.count);
            System.arraycopy(strip_byte_counts2.data, 0, ints, strip_byte_counts1.count, strip_byte_counts2.count);
            strip_byte_counts = new IFDEntry(IFDEntryMeta.STRIP_BYTE_COUNTS.tag, strip_byte_counts1.fieldType, length, strip_byte_counts1.byteOrder, ints);
        } else {
            short[] shorts = new short[length];
            System.arraycopy(strip_byte_counts1.data, 0, shorts, 0, strip_byte_counts1.count);
            System.arraycopy(strip_byte_counts2.data, 0, shorts, strip_byte_counts1.count, strip_byte_counts2.count);
            strip_byte_counts = new IFDEntry(IFDEntryMeta.STRIP_BYTE_COUNTS.tag, strip_byte_counts1.fieldType, length, strip_byte_counts1.byteOrder, shorts);
        }

        IFDEntry old = ifd1.getEntry(IFDEntryMeta.IMAGE_LENGTH);
        IFDEntry imageLength = new IFDEntry(old);
        // The new height is the sum of both, so heights of 300 and 200 give 500.
        imageLength.value = ifd1.get.imageHeight() + ifd2.get.imageHeight();
        ImageFileDirectory ifd = new ImageFileDirectory(ifd1);
        IFDHelper.putEntry(ifd, imageLength);
        IFDHelper.putEntry(ifd, strip_Offsets);
        IFDHelper.putEntry(ifd, strip_byte_counts);
        // The merged directory is built from ifd1, so every other tag comes from the first image.
        saveIFD(ifd, file, ifd.getByteOrder());
        return true;
    }

    /**
     * Throws RuntimeException on a mismatch; verticalMerge catches it and returns false.
     */
    static void checkEqual(int a, int b) {
        if (a != b) {
            throw new RuntimeException(strings[7]);
        }
    }

    /**
     * Arrays must match in length first, and then item by item.
     */
    static void checkArraysEqual(int[] a, int[] b) {
        boolean altFlow = IFDEntryMeta.altFlow;
        if (a.length != b.length) {
            throw new RuntimeException(strings[7]);
        }
        int i = 0;
        if (!altFlow) {
            while (i < a.length) {
                checkEqual(a[i], b[i]);
                i++;
                if (altFlow) {
                    break;
                }
            }
        }
    }

    /**
     * Writes the 8-byte header: the stream's byte order value as a short, the TIFF marker 42, and
     * 8 as the first IFD offset, which is why directories are written starting at 8.
     */
    static void writeHeader(RandomAccessOutput out) throws IOException {
        out.writeShort(out.getByteOrder());
        out.writeShort(42);
        out.writeInt(8);
    }
}
