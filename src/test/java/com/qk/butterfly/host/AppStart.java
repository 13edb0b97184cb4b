package com.qk.butterfly.host;

import com.qk.butterfly.BackgroundTest;
import com.qk.butterfly.ChatTest;
import com.qk.butterfly.HomeTest;
import com.qk.butterfly.MeTest;
import com.qk.butterfly.MoneyTest;
import com.qk.butterfly.NoticeTest;
import com.qk.butterfly.RoomInfoTest;
import com.qk.butterfly.RoomMessageTest;
import com.qk.butterfly.RoomTest;
import com.qk.butterfly.ServiceTest;
import com.qk.butterfly.SignInTest;
import com.qk.butterfly.StaffTest;
import com.qk.butterfly.WebTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;

import stubs.server.BackendServer;

/**
 * The start: `mvn -B test -Dtest=AppStart` runs the app as Android starts it, from the launcher,
 * against the backend stand-in, for start.seconds seconds (20 by default), printing each activity
 * it reaches and writing a PNG of each screen to target/screens/. With -Dstart.user=AREA a user
 * drives it instead, through the drive of that job area (signin: SignInTest; me: MeTest). The
 * host's gallery holds one photo, for the avatar of a new user. It is left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost(new File("target/screens"));
        BackendServer server = host.startBackend();
        host.addGalleryPicture("photo.jpg", 480, 480);
        host.launch();
        User user = new User(host);
        String area = System.getProperty("start.user", "");
        switch (area) {
            case "":
                host.run(Long.getLong("start.seconds", 20) * 1000);
                break;
            case "signin":
                SignInTest.drive(user, server);
                break;
            case "chat":
                ChatTest.drive(user, server);
                NoticeTest.drive(user, server, server.uidOf(ChatTest.PHONE));
                break;
            case "money":
                MoneyTest.drive(user, server);
                break;
            case "service":
                ServiceTest.drive(user, server).stop();
                break;
            case "room":
                RoomTest.drive(host, user, server);
                RoomInfoTest.drive(host, user, server);
                RoomMessageTest.drive(host, user, server);
                break;
            case "background":
                BackgroundTest.drive(host, user, server);
                break;
            case "web":
                WebTest.drive(user, server);
                break;
            case "me":
                MeTest.drive(user, server);
                break;
            case "home":
                HomeTest.drive(user, server);
                break;
            case "staff":
                StaffTest.drive(host, user, server);
                break;
            default:
                throw new IllegalArgumentException("no drive named " + area);
        }
        host.finish();
        System.out.println("reached: " + host.reached);
    }
}
