package com.cytania.reader.jpeg;

import com.cytania.java.Event;
import com.cytania.reader.ReaderEventListener;

/**
 * The listener a BaselineDecoder registers on itself when it loads an image. No event it posts asks anything of
 * the decoder, so it does nothing.
 */
class DecodeListener implements ReaderEventListener {
	/**
	 * The decoder argument is not kept. Both methods are empty.
	 */
	DecodeListener(BaselineDecoder decoder) {
	}

	public void handleEvent(Event event) {
	}
}
