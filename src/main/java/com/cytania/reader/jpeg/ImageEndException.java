package com.cytania.reader.jpeg;

import java.io.IOException;

/**
 * Thrown when the rows a decoder is to deliver are all out: decoding ends early.
 */
public class ImageEndException extends IOException {
	/**
	 * Being an IOException, it passes through every method that declares IOException.
	 */
	public ImageEndException() {
	}

	public ImageEndException(String message) {
		super(message);
	}
}
