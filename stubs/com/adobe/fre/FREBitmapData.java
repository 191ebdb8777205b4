// Stand-in for the AIR runtime's FREBitmapData (com.adobe.fre): 32-bit ARGB pixels, little-endian, as AIR lays them out.
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FREBitmapData extends FREObject {
    private final int width, height;

    private FREBitmapData(int width, int height, int argb) {
        super(ByteBuffer.allocate(width * height * 4).order(ByteOrder.LITTLE_ENDIAN));
        this.width = width;
        this.height = height;
        for (int i = 0; i < width * height; i++) getBits().putInt(i * 4, argb);
    }

    public static FREBitmapData newBitmapData(int width, int height, boolean transparent, Byte[] fillColor) {
        int argb = 0;
        for (Byte b : fillColor) argb = (argb << 8) | (b & 0xff);
        return new FREBitmapData(width, height, transparent ? argb : argb | 0xff000000);
    }

    /**
     * Does nothing here, so getBits works unacquired; AIR requires acquire before getBits and
     * release after.
     */
    public void acquire() {
    }

    public void release() {
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ByteBuffer getBits() {
        return (ByteBuffer) value;
    }
}
