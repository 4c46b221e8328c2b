package com.cytania.reader.jpeg;

import java.io.IOException;
import java.io.InputStream;

/**
 * The scan data a BaselineDecoder decodes; it ends once the decoder is aborted.
 */
class McuSource extends InputStream {
	BaselineDecoder decoder;
	JpegInputStream in;

	McuSource(BaselineDecoder decoder, JpegInputStream in) {
		this.decoder = decoder;
		this.in = in;
	}

	/**
	 * Once the decoder is aborted, reads end with -1 without touching in.
	 */
	public int read() throws IOException {
		return decoder.aborted ? -1 : in.read();
	}
}
