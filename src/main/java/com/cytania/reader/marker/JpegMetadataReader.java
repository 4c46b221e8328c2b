package com.cytania.reader.marker;

import com.cytania.uio.RandomAccessInput;
import com.cytania.util.Vector;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reads the marker segments of a JPEG stream, from SOI up to the first SOS, builds a marker object for each by its
 * tag and reads it. Every marker name is a hidden literal (""), so markers are found by their tag; a lookup by an
 * empty name finds none.
 */
public class JpegMetadataReader {
	Vector markers = new Vector();
	SOFMarker sof;

	public JpegMetadataReader(RandomAccessInput ro) throws IOException {
		long pos = 0;
		ro.seek(pos);
		// Both bytes must form SOI. If the first byte is wrong, the second is not read.
		if (ro.read() != 0xff || ro.read() != 0xd8) {
			throw new IOException("Not a JPEG stream: no SOI marker");
		}
		// The SOI marker seeks back to offset 0 and reads its two bytes again.
		add(new SOIMarker(ro, pos));
		pos = 2;
		while (true) {
			ro.seek(pos);
			// Every segment must start with 0xFF exactly at pos; junk between segments is not
			// skipped.
			if (ro.readUnsignedByte() != 0xff) {
				throw new IOException("Marker expected at offset " + pos);
			}
			int tag;
			// pos ends on the tag, so pos - 1 is the 0xFF just before it, where the Marker
			// constructor expects to start.
			do {
				// fill bytes
				tag = ro.readUnsignedByte();
				pos++;
			} while (tag == 0xff);
			Marker m = createMarker(ro, pos - 1, tag);
			// The segment ends at pos + 1 + length (the tag byte, then the length field and
			// content). One that passes the end is refused before add reads it.
			if (pos + 1 + m.getLength() > ro.length()) {
				throw new EOFException("Marker segment at offset " + (pos - 1) + " passes the end of the data");
			}
			add(m);
			// Parsing stops at the first SOS, and the scan data after it is not walked. The scan's
			// tables are assigned to the frame's blocks here.
			if (tag == 0xda) {
				mapTables((SOSMarker) m);
				break;
			}
			if (tag == 0xd9) {
				break;
			}
			// pos is on the tag, so the next segment starts after the tag, the length field and
			// the content.
			pos += 1 + m.getLength();
		}
	}

	private void add(Marker m) throws IOException {
		m.readMarker();
		markers.add(m);
		// Only the first SOF is kept as the frame header.
		if (m instanceof SOFMarker && sof == null) {
			sof = (SOFMarker) m;
		}
	}

	static Marker createMarker(RandomAccessInput ro, long offset, int tag) throws IOException {
		switch (tag) {
		case 0xc4:
			return new DHTMarker(ro, offset);
		// 0xC8 (JPG) and 0xCC (DAC) lie in the SOF range but are not frames, so they become
		// GenericMarkers.
		case 0xc8:
		case 0xcc:
			break;
		case 0xd8:
			return new SOIMarker(ro, offset);
		case 0xd9:
			return new EOIMarker(ro, offset);
		case 0xda:
			return new SOSMarker(ro, offset);
		case 0xdb:
			return new DQTMarker(ro, offset);
		case 0xdd:
			return new DRIMarker(ro, offset);
		case 0xe1:
			// Reads 10 bytes from the marker's start (0xFF, tag, length and the first content
			// bytes) to test for Exif; anything else stays generic.
			byte[] app1 = new byte[10];
			ro.seek(offset);
			ro.readFully(app1);
			if (ExifApp1.isExif(app1)) {
				return new ExifApp1(ro, offset);
			}
			break;
		case 0xed:
			return new JFIFApp13(ro, offset);
		case 0xe2:
			byte[] head = new byte[16];
			ro.seek(offset);
			ro.readFully(head);
			if (ICCApp2.isICCApp2(head)) {
				return new ICCApp2(ro, offset);
			}
			break;
		default:
			// The rest of 0xC0..0xCF, all but DHT, JPG and DAC, are frames.
			if (tag >= 0xc0 && tag <= 0xcf) {
				return new SOFMarker(ro, offset);
			}
		}
		return new GenericMarker(ro, offset);
	}

	// gives each block of the frame's MCU the Huffman tables the scan names for its component
	private void mapTables(SOSMarker sos) {
		if (sof == null) {
			return;
		}
		int[] nfPtr = sof.getNfPtr();
		byte[] cs = sos.getCs();
		for (int k = 0; k < nfPtr.length; k++) {
			for (int j = 0; j < cs.length; j++) {
				// Blocks are matched to scan components by identifier Ci, not by position. A
				// component the scan leaves out keeps table 0.
				if (cs[j] == sof.getComponentSpecification(nfPtr[k]).Ci) {
					sof.getMcuTa()[k] = sos.getTa()[j];
					sof.getMcuTd()[k] = sos.getTd()[j];
				}
			}
		}
	}

	public SOFMarker getFrameHeader() {
		return sof;
	}

	/**
	 * @return the index-th marker with the given tag, or null
	 */
	public Marker getMarker(int tag, int index) {
		for (int i = 0; i < markers.size(); i++) {
			Marker m = (Marker) markers.elementAt(i);
			// index-- counts the matching markers down; the one reached at 0 is returned.
			if (m.getTag() == tag && index-- == 0) {
				return m;
			}
		}
		return null;
	}

	public int getMarkerCount(int tag) {
		int n = 0;
		for (int i = 0; i < markers.size(); i++) {
			if (((Marker) markers.elementAt(i)).getTag() == tag) {
				n++;
			}
		}
		return n;
	}

	/**
	 * @return the index-th marker of that name, or null; an empty name names no marker
	 */
	public Marker getMarker(String name, int index) {
		for (int i = 0; name.length() > 0 && i < markers.size(); i++) {
			Marker m = (Marker) markers.elementAt(i);
			if (name.equals(m.getName()) && index-- == 0) {
				return m;
			}
		}
		return null;
	}

	public int getMarkerCount(String name) {
		int n = 0;
		for (int i = 0; name.length() > 0 && i < markers.size(); i++) {
			if (name.equals(((Marker) markers.elementAt(i)).getName())) {
				n++;
			}
		}
		return n;
	}

	/**
	 * @return the ICC profiles of the stream, each whole: the one that the APP2 ICC chunks hold, joined in the
	 * order of their sequence numbers; none if there are no such chunks
	 */
	public byte[][] getICCProfile() throws IOException {
		int n = 0;
		int size = 0;
		// One slot per APP2 marker, so sequence numbers may range up to that count. Non-ICC APP2
		// markers leave their slots empty.
		ICCApp2[] chunks = new ICCApp2[getMarkerCount(0xe2)];
		for (int i = 0; i < chunks.length; i++) {
			Marker m = getMarker(0xe2, i);
			if (m instanceof ICCApp2) {
				ICCApp2 icc = (ICCApp2) m;
				int seq = icc.getMarkerSequenceNumber();
				// Sequence numbers start at 1 and must not repeat.
				if (seq < 1 || seq > chunks.length || chunks[seq - 1] != null) {
					throw new IOException("Invalid ICC marker sequence number: " + seq);
				}
				chunks[seq - 1] = icc;
				size += icc.getData().length;
				n++;
			}
		}
		if (n == 0) {
			return new byte[0][];
		}
		byte[] profile = new byte[size];
		// The first n slots must all be filled. With three APP2 markers, chunks 1 and 3 without
		// chunk 2 fail as "Missing ICC marker 2".
		for (int i = 0, off = 0; i < n; i++) {
			if (chunks[i] == null) {
				throw new IOException("Missing ICC marker " + (i + 1));
			}
			byte[] data = chunks[i].getData();
			System.arraycopy(data, 0, profile, off, data.length);
			off += data.length;
		}
		// At most one profile, made of all the chunks joined.
		return new byte[][]{profile};
	}
}
