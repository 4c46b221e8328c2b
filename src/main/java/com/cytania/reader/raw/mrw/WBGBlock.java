/*
 * Reads four single-byte scale indices and four unsigned 16-bit values after the header. Each
 * value is divided by the scaleTable entry its index selects, and then all four results are
 * normalised by the sum of coefficients 0, 1 and 3.
 */
package com.cytania.reader.raw.mrw;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

public class WBGBlock extends Block {

    private final static String errorMessage = "".intern();

    public static byte[] WBG_SIGNATURE = new byte[]{0x00, 0x57, 0x42, 0x47};

    final static float scaleTable[] = {64, 128, 256, 512, 1024};

    int[] tableIndices = new int[4];
    int[] rawValues = new int[4];

    float[] wbCoefficients = new float[4];

    public WBGBlock(RandomAccessInput input) throws IOException {
        super(input);
        // 'MM' - big-endian byte order
        input.setByteOrder(RandomAccessInput.BIG_ENDIAN);
        if (!canRead(header)) {
            throw new IOException(errorMessage);
        }
        for (int i = 0; i < tableIndices.length; i++) {
            // Each index must be between 0 and 4 to address scaleTable; any other value throws
            // ArrayIndexOutOfBoundsException in the loop below.
            tableIndices[i] = input.read();
        }

        for (int i = 0; i < rawValues.length; i++) {
            rawValues[i] = input.readUnsignedShort();
        }

        for (int i = 0; i < wbCoefficients.length; i++) {
            wbCoefficients[i] = rawValues[i] / scaleTable[tableIndices[i]];
        }
        // Example: raw 512 with index 1 gives 512/128 = 4. Coefficients 4, 2, 2, 2 give a sum of 8
        // over entries 0, 1 and 3, and become 0.5, 0.25, 0.25, 0.25. Coefficient 2 is scaled too,
        // though it is left out of the sum.
        float div = wbCoefficients[0] + wbCoefficients[1] + wbCoefficients[3];
        for (int i = 0; i < wbCoefficients.length; i++) {
            wbCoefficients[i] /= div;
        }
    }

    public static boolean canRead(byte[] header) {
        for (int i = 0; i < WBG_SIGNATURE.length; i++) {
            if (WBG_SIGNATURE[i] != header[i])
                return false;
        }
        return true;
    }
}
