package com.qk.butterfly;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.facebook.soloader.SoLoader;

/**
 * The application Robolectric creates under test (Test + the manifest's class): Fresco's native
 * loader runs in test mode, as nothing else here can load it off a device. Fresco's native code
 * (its memory chunks and JPEG transcoder) is built for Android devices only: the app's SDKs are
 * set up here, once, as its first screen would set them up (MyApplication.initSdks), and the
 * image pipeline is then set up again as ImageUtils.initFresco sets it, with that code off.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        initSdks(this);
        ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(this)
                .setProgressiveJpegConfig(new SimpleProgressiveJpegConfig())
                .setDownsampleEnabled(true);
        config.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, config.build());
    }
}
