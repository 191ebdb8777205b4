// Stand-in for the AIR runtime's FREExtension (com.adobe.fre): the runtime loads it and asks it for contexts.
package com.adobe.fre;

public interface FREExtension {
    FREContext createContext(String type);

    void initialize();

    void dispose();
}
