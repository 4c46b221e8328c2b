package com.cytania.reader;

import com.cytania.java.Rectangle;
import com.cytania.reader.tiff.Rational;

import java.awt.image.ColorModel;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

/**
 * Image reader for raw (not decoded) pixel data.
 */
public class RawImageReader extends AbstractImageReader {
    private int width, height;
    int pixelCount;
    private byte[] pixelData;
    int[] grayPalette;
    boolean planar;
    int channelCount;

    protected Rectangle roi;

    public RawImageReader(int width, int height, byte[] data, boolean planar, int channelCount) {
        this.width = width;
        this.height = height;
        this.pixelData = data;
        this.planar = planar;
        this.channelCount = channelCount;
        pixelCount = width * height;
        grayPalette = new int[256];
        for(int i = 0; i < grayPalette.length; i++) {
            grayPalette[i] = 0xff000000 | i << 16 | i << 8 | i;
        }
    }

    public int getImageCount() {
        return 1;
    }

    public ImageProducer getProducer(int imageIndex) {
        if (channelCount == 3) {
            return buildArgbProducer();
        } else if (channelCount == 1) {
            return buildGreyscaleProducer();
        }
        throw new IllegalArgumentException(String.valueOf(channelCount));
    }

    private ImageProducer buildArgbProducer() {
        int[] pixels = new int[pixelCount];
        if (!planar) {
            for(int i = 0; i < pixelCount; i++) {
                pixels[i] = 0xff;
                int base = i * channelCount;
                for(int c = 0; c < channelCount; c++) {
                    int data = pixelData[base + c] & 0xff;
                    pixels[i] <<= 8;
                    pixels[i] |= data;
                }
            }
        } else {
    		// planar = per channel

            for(int i = 0; i < pixelCount; i++) {
                pixels[i] = 0xff;
                for(int c = 0; c < channelCount; c++) {
                    int data = pixelData[i + pixelCount * c] & 0xff;
                    pixels[i] <<= 8;
                    pixels[i] |= data;
                }
            }
        }
        ColorInfo colorInfo = ColorInfo.getARGB();
        LayerInfo[] layerInfo = new LayerInfo[channelCount];
        for(int i = 0; i < layerInfo.length; i++) {
            layerInfo[i] = new LayerInfo(width, height);
        }
        ImageInfo imageInfo = new ImageInfo(colorInfo, layerInfo);
        FilteredImageProducerAdapter pa = new FilteredImageProducerAdapter(imageInfo);
        MemoryImageSource memoryImagesource = new MemoryImageSource(width, height, ColorModel.getRGBdefault(), pixels, 0, width);
        pa.setProducer(memoryImagesource);
        return pa;
    }

    private ImageProducer buildGreyscaleProducer() {
        ColorInfo colorInfo = ColorInfo.getGreyscale();
        LayerInfo[] layerInfo = new LayerInfo[channelCount];
        for(int i = 0; i < layerInfo.length; i++) {
            layerInfo[i] = new LayerInfo(width, height);
        }
        ImageInfo imageInfo = new ImageInfo(colorInfo, layerInfo);
        FilteredImageProducerAdapter pa = new FilteredImageProducerAdapter(imageInfo);
        MemoryImageSource memoryImagesource = new MemoryImageSource(width, height, greyColorModel, pixelData, 0, width);
        pa.setProducer(memoryImagesource);
        return pa;
    }

    public ImageProducer getProducer(int imageIndex, int channel) {
        byte[] data = new byte[pixelCount];
        if (!planar) {
            for(int i = 0; i < data.length; i++) {
                data[i] = pixelData[channel + i * channelCount];
            }
        } else {
            for(int i = 0; i < data.length; i++) {
                data[i] = pixelData[i + pixelCount * channel];
            }
        }
        return new MemoryImageSource(width, height, greyColorModel, data, 0, width);
    }

    public ImageProducerAdapter getProducer0(int imageIndex) {
        return null;
    }

    public ImageProducerAdapter getProducer0(int imageIndex, int channel) {
        return null;
    }

    static ColorModel greyColorModel = createIndexColorModel();

    public Object getAsArray(int imageIndex, boolean asIntArray) {
        if (channelCount == 1) {
            if (!asIntArray) {
                byte[] data = new byte[pixelData.length];
                System.arraycopy(pixelData, 0, data, 0, pixelData.length);
                return data;
            } else {
                int[] pixels = new int[pixelData.length];
                for(int i = 0; i < pixels.length; i++) {
                    int index = pixelData[i] & 0xff;
                    pixels[i] = grayPalette[index];
                }
                return pixels;
            }
        } else {
            int[] pixels = new int[pixelCount];
            if (!planar) {
                for(int i = 0; i < pixelCount; i++) {
                    pixels[i] = 0xff;
                    int base = i * channelCount;
                    for(int c = 0; c < channelCount; c++) {
                        int data = pixelData[base + c] & 0xff;
                        pixels[i] <<= 8;
                        pixels[i] |= data;
                    }
                }
            } else {
                for(int i = 0; i < pixelCount; i++) {
                    pixels[i] = 0xff;
                    for(int c = 0; c < channelCount; c++) {
                        int data = pixelData[i + pixelCount * c] & 0xff;
                        pixels[i] <<= 8;
                        pixels[i] |= data;
                    }
                }
            }
            return pixels;
        }
    }

    public Object getAsArray(int imageIndex, int channel, boolean asIntArray) {
        if (channel >= channelCount) {
            throw new IllegalArgumentException(stringTable[2]);
        }
        if (!asIntArray) {
            byte[] data = new byte[pixelCount];
            if (!planar) {
                for(int i = 0; i < data.length; i++) {
                    data[i] = pixelData[channel + i * channelCount];
                }
            } else {
                for(int i = 0; i < data.length; i++) {
                    data[i] = pixelData[i + pixelCount * channel];
                }
            }
            return data;
        } else {
            int[] pixels = new int[pixelCount];
            if (!planar) {
                for(int i = 0; i < pixels.length; i++) {
                    int src = i * channelCount;
                    int index = pixelData[src + channel] & 0xff;
                    pixels[i] = grayPalette[index];
                }
            } else {
                for(int i = 0; i < pixels.length; i++) {
                    int b = pixelData[i + pixelCount * channel] & 0xff;
                    pixels[i] = grayPalette[b];
                }
            }
            return pixels;
        }
    }

    public int getWidth(int imageIndex) {
        return width;
    }

    public int getHeight(int imageIndex) {
        return height;
    }

    public void setROI(int imageIndex, Rectangle rect) {
        roi = rect;
    }

    public Rectangle getROI(int imageIndex) {
        return roi;
    }

    public int getChannelCount(int imageIndex) {
        return channelCount;
    }

    public int getAvailableChannels(int imageIndex) {
        switch (channelCount) {
        case 1:
            return 262144;
        case 3:
            return 262151;
        case 4:
            return 1310727;
        default:
            throw new IllegalArgumentException(stringTable[0] + channelCount);
        }
    }

    public int getOriginalChannels(int imageIndex) {
        switch (channelCount) {
            case 1 :
                return 262144;
            case 3 :
                return 7;
            case 4 :
                return 1048583;
            default:
                throw new IllegalArgumentException(stringTable[0] + channelCount);
        }
    }

    public int getPixelSize(int imageIndex) {
        return 8 * channelCount;
    }

    private static ColorModel createIndexColorModel() {
        byte[] levels = new byte[256];
        for(int i = 0; i < levels.length; i++) {
            levels[i] = (byte)i;
        }
        return new IndexColorModel(8, 256, levels, levels, levels);
    }

    public Rational getXResolution(int imageIndex) {
        return null;
    }

    public Rational getYResolution(int imageIndex) {
        return null;
    }

    public String getResolutionUnit(int imageIndex) {
        return stringTable[1];
    }

    public int getSamplesPerPixel(int imageIndex) {
        switch (getOriginalChannels(imageIndex)) {
            case 262144: return 1;
            case 1048583: return 4;
            case 7: return 3;
            default: throw new IllegalArgumentException();
        }
    }

    public int[] getBitsPerSample(int imageIndex) {
        int[] bits = new int[getSamplesPerPixel(imageIndex)];
        for(int i = 0; i < bits.length; i++) {
            bits[i] = 8;
        }
        return bits;
    }

    public ColorInfo getColorInfo(int imageIndex) {
        int colorSpace;
        switch (getOriginalChannels(imageIndex)) {
            case 262144: colorSpace = 12; break;
            case 1048583: colorSpace = 11; break;
            case 7: colorSpace = 10; break;
            default: throw new IllegalArgumentException();
        }
        return new ColorInfoBuilder()
                .setColorSpace(colorSpace)
                .setBitsPerSample(getBitsPerSample(imageIndex))
                .create();
    }

    private static String[] stringTable = decodeStrings("GSL0$l<\u007F]0(\thR\u0004%vC\n".split("\n"));

    /**
     * Reverses the XOR obfuscation of the stored messages, in place.
     */
    private static String[] decodeStrings(String[] encoded) {
        for(int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for(int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 5) {
                    case 0: mask = 72; break;
                    case 1: mask = 82; break;
                    case 2: mask = 20; break;
                    case 3: mask = 37; break;
                    default: mask = 118; break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            encoded[n] = new String(chars).intern();
        }
        return encoded;
    }

}
