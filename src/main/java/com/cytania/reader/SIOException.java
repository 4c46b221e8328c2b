/*
 * IOException whose stored message is Base64 text, decoded each time getMessage is called. It
 * records no stack trace of its own and prints a fixed line in place of frames.
 */
package com.cytania.reader;

import com.cytania.uio.Sys;
import com.cytania.uio.io.Base64;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

@SuppressWarnings("serial")
public class SIOException extends IOException
{
	/**
	 * Returned by fillInStackTrace for every instance, so no per-throw trace is captured.
	 */
	static final IOException sharedException;
	
	private static String[] strings;
	static
	{
		String[] cs = new String[2];
				cs[1] = decodeString(
			"".toCharArray()
			);
		cs[0] = decodeString(
			"".toCharArray()
			);
		
		strings = cs;
		sharedException = new IOException();
    }
	
	public SIOException(String s)
	{
		super(s);
	}

	/**
	 * If decoding fails, the decoder's exception is printed and an empty message is returned.
	 */
	public String getMessage()
	{
		return decodeMessage(super.getMessage());
	}

	/**
	 * Reports the superclass name rather than this class, followed by entry 1 and the decoded
	 * message, or just the name when there is no message.
	 */
	public String toString()
	{
		String s = getClass().getSuperclass().getName();
		String s1 = getLocalizedMessage();
		return s1 == null ? s : new StringBuffer(String.valueOf(s)).append(strings[1]).append(s1).toString();
	}

	/**
	 * Prints this exception's line and entry 0 instead of stack frames.
	 */
	public final void printStackTrace()
	{
		Sys.err.println(this);
		Sys.err.println(strings[0]);
	}

	public final void printStackTrace(PrintStream s)
	{
		s.println(this);
		s.println(strings[0]);
	}

	public final void printStackTrace(PrintWriter s)
	{
		s.println(this);
		s.println(strings[0]);
	}

	public final Throwable fillInStackTrace()
	{
		return sharedException;
	}
	
	private static final String decodeMessage(String message)
	{
		byte[] b = new byte[0];
		try
		{
			b = Base64.base64Decode(message);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return new String(b);
	}

	/**
	 * Uses the same per-index XOR as ReaderFactory.decodeString but with its own five constants,
	 * and interns the result.
	 */
	private static String decodeString(char[] a)
	{
		if (a.length == 0) return "";
		int i = 0;
		do
		{
			char c = a[i];
			switch (i % 5)
			{
				case 0:
					c ^= 0x42;
					break;
				case 1:
					c ^= 0x74;
					break;
				case 2:
					c ^= 0x10;
					break;
				case 3:
					c ^= 0x1b;
					break;
				default:
					c ^= 0x2a;
					break;
			}
			a[i] = c;
			i++;
		} while (i < a.length);
		return new String(a).intern();
	}
}
