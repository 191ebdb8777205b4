/*
 * Creates the extension context and keeps it in a static field, so the result callbacks can
 * dispatch events through it.
 */
package com.zalvolio.gameservices;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class MyExtension implements FREExtension {
    public static FREContext AS3_CONTEXT;

    @Override
    public FREContext createContext(String type) {
        AS3_CONTEXT = new MyContext();
        return AS3_CONTEXT;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void dispose() {
        AS3_CONTEXT.dispose();
        AS3_CONTEXT = null;
    }
}
