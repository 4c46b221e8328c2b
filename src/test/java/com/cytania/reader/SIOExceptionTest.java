package com.cytania.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cytania.uio.io.Base64;

import org.junit.Test;

public class SIOExceptionTest {

    @Test
    public void messageIsDecodedFromBase64() {
        SIOException e = new SIOException(Base64.base64Encode("disk full".getBytes()));
        assertEquals("disk full", e.getMessage());
        // It prints as a plain IOException, not under its own class name.
        assertTrue(e.toString().startsWith("java.io.IOException"));
        assertTrue(e.toString().endsWith("disk full"));
        // No stack trace is kept.
        assertEquals(0, e.getStackTrace().length);
    }

    @Test
    public void aMessageThatIsNoBase64GivesAnEmptyMessage() {
        // Text that is not Base64 gives an empty message, not an exception.
        assertEquals("", new SIOException("not base64!").getMessage());
    }
}
