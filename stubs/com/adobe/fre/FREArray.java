// Stand-in for the AIR runtime's FREArray (com.adobe.fre): an ActionScript Array or Vector.
package com.adobe.fre;

public class FREArray extends FREObject {
    private FREArray(int length) {
        super(new FREObject[length]);
    }

    public static FREArray newArray(int numElements) {
        return new FREArray(numElements);
    }

    public long getLength() {
        return ((FREObject[]) value).length;
    }

    public FREObject getObjectAt(long index) {
        return ((FREObject[]) value)[(int) index];
    }

    public void setObjectAt(long index, FREObject element) {
        ((FREObject[]) value)[(int) index] = element;
    }
}
