// Stand-in for the maker's separate licence extension: no licence key exists here, so it always refuses and the demo dialog shows.
package com.zalvolio.dependency.overrideAir;

import android.util.Log;

public class MyExtension {
    public static boolean isAneLabIdAlreadyCompared() {
        return false;
    }

    public static boolean doesAneLabIdMatch() {
        return false;
    }

    public static void toTrace(String aneName, String className, String msg) {
        Log.i(aneName, className + ": " + msg);
    }
}
