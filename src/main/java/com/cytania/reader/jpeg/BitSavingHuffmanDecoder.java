/*
 * Wraps the Huffman decoder so that, while saving is on, the bits returned by each readBits call
 * are also written into a 512-byte buffer. decodeBlock clears that buffer before each block and
 * flushes it afterwards, and writeBits then replays the captured bits into another stream. A
 * caller must enable saving with setSaveBits and finish decoding a block before calling writeBits,
 * or it throws IOException.
 */
package com.cytania.reader.jpeg;

import com.cytania.uio.io.BitOutputStream;
import com.cytania.uio.io.ByteArrayOutputStream2;

import java.io.IOException;

/**
 * Decodes data and keeps the bits read for the current block
 */
class BitSavingHuffmanDecoder extends HuffmanDecoder {
  private static String ioErrorMessage = dc("");

  int savedBitCount;
  byte savedData[];
  ByteArrayOutputStream2 savedDataOut;
  BitOutputStream bitWriter;
  boolean decoded;
  boolean saveBits;

  public BitSavingHuffmanDecoder() {
    super();
    savedData = new byte[512];
    savedDataOut = new ByteArrayOutputStream2(savedData);
    bitWriter = new BitOutputStream(savedDataOut);
    decoded = false;
  }

  @Override
  public float[][] decodeBlock(float[][] block, int Ta, int Td, int Tq, int pred) {
    // Resetting the buffer, the count and the flag first means a failed decode leaves decoded
    // false, so writeBits refuses to replay a partial block.
    savedDataOut.reset();
    savedBitCount = 0;
    decoded = false;
    float[][] result;
    try {
      result = super.decodeBlock(block, Ta, Td, Tq, pred);
      // Flushing moves the last partly filled byte into savedData, so writeBits can reach the
      // trailing bits.
      bitWriter.flush();
      decoded = true;
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    return result;
  }

  public boolean isSaveBits() {
    return saveBits;
  }

  public void setSaveBits(boolean saveBits) {
    this.saveBits = saveBits;
  }

  @Override
  int readBits(int n) throws IOException, ScanEndException, BadFormatException {
    int result = super.readBits(n);
    if (saveBits) {
      savedBitCount += n;
      bitWriter.write(result, n);
    }
    return result;
  }

  public void writeBits(BitOutputStream out) throws IOException {
    if (!saveBits || !decoded) throw new IOException(ioErrorMessage);

    int i = 0;
    // Splits the count into whole bytes and leftover bits; for example, 21 saved bits give 2 full
    // bytes and 5 remaining bits.
    int bc = savedBitCount / 8;
    int rc = savedBitCount % 8;
    while (i < bc) {
      int b = savedData[i] & 0xFF;
      out.write(b, 8);
      // byte stuffing after 0xFF
      if (b == 0xFF)
         {out.write(0, 8);}
      i++;
    }
    if (rc > 0)
       {out.write(savedData[bc], rc);}
  }

  // decodes a string constant
  private static String dc(String s) {
    // XORs each character with a key chosen by its position modulo 5, then interns the result.
    char[] arr = s.toCharArray();
    for (int i = 0; i < arr.length; i++) {
      int cm;
      switch (i % 5) {
        case 0: cm = 28; break;
        case 1: cm = 127; break;
        case 2: cm = 41; break;
        case 3: cm = 61; break;
        default: cm = 45; break;
      }
      arr[i] = (char) (arr[i] ^ cm);
    }
    return new String(arr).intern();
  }
}
