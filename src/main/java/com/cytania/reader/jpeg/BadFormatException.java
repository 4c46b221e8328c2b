package com.cytania.reader.jpeg;

import java.io.IOException;

/**
 * Being an IOException, it reaches any caller that handles read failures.
 */
public class BadFormatException extends IOException {
}
