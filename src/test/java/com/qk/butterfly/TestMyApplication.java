package com.qk.butterfly;

import com.facebook.soloader.SoLoader;

/**
 * The application Robolectric creates under test (Test + the manifest's class): Fresco's native
 * loader runs in test mode, as nothing else here can load it off a device.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
