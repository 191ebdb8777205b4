// Stand-in for the AIR runtime's StateChangeCallback (com.adobe.air): activity state changes the runtime forwards.
package com.adobe.air;

import android.content.res.Configuration;

public interface StateChangeCallback {
    void onActivityStateChanged(AndroidActivityWrapper.ActivityState state);

    void onConfigurationChanged(Configuration config);
}
