/*
 * Converts values between AIR FREObjects and Java. Every converter catches exceptions, logs them
 * under the Conversions tag and returns a fallback instead of throwing: null for objects, NaN for
 * AirToJava_Double, and for the array readers the elements read before the failure. Callers
 * therefore check results rather than catch; the one throwing path is AirToJava_Bitmap's cast,
 * which sits outside its try.
 */
package com.zalvolio;

import android.graphics.Bitmap;
import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREObject;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class Conversions {
    private static final String TAG = "Conversions";

    public static String AirToJava_String(FREObject obj) {
        try {
            return obj.getAsString();
        } catch (Exception e) {
            Log.e(TAG, "AirToJava_String: " + e);
            return null;
        }
    }

    /**
     * Boxed so a failed read can return null; unboxing that null at the caller throws
     * NullPointerException.
     */
    public static Boolean AirToJava_Boolean(FREObject obj) {
        try {
            return obj.getAsBool();
        } catch (Exception e) {
            Log.e(TAG, "AirToJava_Boolean: " + e);
            return null;
        }
    }

    public static Integer AirToJava_Integer(FREObject obj) {
        try {
            return obj.getAsInt();
        } catch (Exception e) {
            Log.e(TAG, "AirToJava_Integer: " + e);
            return null;
        }
    }

    /**
     * Primitive return, so a failure shows as NaN, which only Double.isNaN detects since NaN
     * equals nothing.
     */
    public static double AirToJava_Double(FREObject obj) {
        try {
            return obj.getAsDouble();
        } catch (Exception e) {
            Log.e(TAG, "AirToJava_Double: " + e);
            return Double.NaN;
        }
    }

    public static Bitmap AirToJava_Bitmap(FREObject obj) {
        // Outside the try: a non-bitmap object throws ClassCastException to the caller instead of
        // returning null.
        FREBitmapData bitmapData = (FREBitmapData) obj;
        try {
            bitmapData.acquire();
            int width = bitmapData.getWidth();
            int height = bitmapData.getHeight();
            // One int per pixel, e.g. a 2x3 bitmap needs 6 ints read from 24 bytes.
            int[] pixels = new int[width * height];
            // Little-endian reading turns memory bytes b0 b1 b2 b3 into the int b3b2b1b0, whose
            // top byte createBitmap takes as alpha under ARGB_8888.
            bitmapData.getBits().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(pixels);
            // Released once the pixels are copied, before the Bitmap is built from the copy.
            bitmapData.release();
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            Log.e(TAG, "AirToJava_Bitmap: " + e);
            return null;
        }
    }

    /**
     * Stops at the first element that can't be read as a String and keeps those before it; e.g. a
     * failure at index 2 returns elements 0 and 1. A null or non-array input gives an empty list.
     */
    public static ArrayList<String> AirToJava_Array_Type_String(FREObject obj) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            FREArray array = (FREArray) obj;
            for (long i = 0; i < array.getLength(); i++) {
                list.add(array.getObjectAt(i).getAsString());
            }
        } catch (Exception e) {
            Log.e(TAG, "AirToJava_Array_Type_String: " + e);
        }
        return list;
    }

    /**
     * Same partial-result rule, for int elements.
     */
    public static ArrayList<Integer> AirToJava_Array_Type_Integer(FREObject obj) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        try {
            FREArray array = (FREArray) obj;
            for (long i = 0; i < array.getLength(); i++) {
                list.add(array.getObjectAt(i).getAsInt());
            }
        } catch (Exception e) {
            Log.e(TAG, "AirToJava_Array_Type_Integer: " + e);
        }
        return list;
    }

    public static FREObject JavaToAir_String(String value) {
        try {
            return FREObject.newObject(value);
        } catch (Exception e) {
            Log.e(TAG, "JavaToAir_String: " + e);
            return null;
        }
    }

    public static FREObject JavaToAir_Boolean(boolean value) {
        try {
            return FREObject.newObject(value);
        } catch (Exception e) {
            Log.e(TAG, "JavaToAir_Boolean: " + e);
            return null;
        }
    }

    public static FREObject JavaToAir_Integer(int value) {
        try {
            return FREObject.newObject(value);
        } catch (Exception e) {
            Log.e(TAG, "JavaToAir_Integer: " + e);
            return null;
        }
    }

    // ActionScript has no 64-bit integer: a long travels as a Number
    public static FREObject JavaToAir_Long(long value) {
        try {
            // A double holds every integer exactly only up to 2^53, so larger values round; 2^53 +
            // 1 arrives as 2^53.
            return FREObject.newObject((double) value);
        } catch (Exception e) {
            Log.e(TAG, "JavaToAir_Long: " + e);
            return null;
        }
    }

    /**
     * A null list throws inside the try and gives null.
     */
    public static FREObject JavaToAir_Array_Type_String(List<String> list) {
        try {
            FREArray array = FREArray.newArray(list.size());
            for (int i = 0; i < list.size(); i++) {
                array.setObjectAt(i, FREObject.newObject(list.get(i)));
            }
            return array;
        } catch (Exception e) {
            Log.e(TAG, "JavaToAir_Array_Type_String: " + e);
            return null;
        }
    }
}
