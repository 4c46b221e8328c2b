package com.cytania.reader.jpeg;

import com.cytania.java.Event;
import com.cytania.reader.ReaderEventListener;

/**
 * The listener a BaselineDecoder registers on itself when it loads an image. No event it posts asks anything of
 * the decoder, so it does nothing.
 */
class DecodeListener implements ReaderEventListener {
	BaselineDecoder decoder;

	DecodeListener(BaselineDecoder decoder) {
		this.decoder = decoder;
	}

	public void handleEvent(Event event) {
	}
}
