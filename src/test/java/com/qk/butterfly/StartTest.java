package com.qk.butterfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qk.butterfly.host.AppHost;
import com.qk.butterfly.main.LauncherActivity;
import com.qk.butterfly.module.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;

/** The start job: a first start with no stored session goes from the splash to the login screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {

    @Test
    public void firstStartShowsSplashThenLogin() throws Exception {
        File screens = new File("target/screens-test");
        AppHost host = new AppHost(screens);
        host.startBackend();
        host.launch();
        // Fails with an AssertionError if login is not on top within 10000 ms; once it is, the
        // host runs 500 ms more and returns the top activity.
        Activity login = host.runUntil(LoginActivity.class, 10000);
        // Draws the top screen, which writes the login PNG, and stops the backend.
        host.finish();
        assertEquals(LauncherActivity.class.getName(), host.reached.get(0));
        assertTrue(MyApplication.activities.contains(login));
        assertNotNull(login.findViewById(R.id.et_login_phone));
        // The launcher is numbered 01 because the host drew it while pausing it for login, before
        // finish drew login as 02.
        assertTrue(new File(screens, "01-LauncherActivity.png").isFile());
        assertTrue(new File(screens, "02-LoginActivity.png").isFile());
    }
}
