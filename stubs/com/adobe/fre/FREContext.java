// Stand-in for the AIR runtime's FREContext (com.adobe.fre): holds the app's activity and hands status events to the host.
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.Map;

public abstract class FREContext {
    public interface Host {
        void onStatusEvent(FREContext context, String code, String level);
    }

    public static Host host;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
    }

    public void dispatchStatusEventAsync(String code, String level) {
        if (host != null) host.onStatusEvent(this, code, level);
    }
}
