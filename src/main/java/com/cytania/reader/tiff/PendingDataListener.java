package com.cytania.reader.tiff;

import com.cytania.uio.io.ByteArrayOutputStreamExt;

/**
 * Moves what the filter of an XFilterInputStream wrote into the stream's buffer, once that is empty, and ends
 * the stream's filling.
 */
class PendingDataListener implements ByteArrayOutputStreamExt.Listener {
	XFilterInputStream stream;

	PendingDataListener(XFilterInputStream stream) {
		this.stream = stream;
	}

	public void dataWritten(ByteArrayOutputStreamExt source) {
		// The buffer is filled only once it is fully read, so unread bytes are never overwritten.
		if (stream.bufferPos >= stream.bufferLength) {
			stream.bufferLength = source.drain(stream.buffer);
			stream.bufferPos = 0;
			stream.finished = true;
		}
	}
}
