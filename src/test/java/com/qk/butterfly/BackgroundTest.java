package com.qk.butterfly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qk.butterfly.host.AppHost;
import com.qk.butterfly.host.User;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.module.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;

import stubs.server.BackendServer;
import unnamed.AppSettings;
import unnamed.EventDb;
import unnamed.LiveSettings;
import unnamed.LocationCache;

/**
 * The background jobs after sign-in, through the app's own screens: the TCP link (its service's
 * notification, auth, heartbeat, reconnect after the server drops it or ends the session), the
 * network coming back, a location with no fix, the update the server offers (downloaded and handed
 * to the installer, or failing), the reports the app sends and the crash handler.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class BackgroundTest {

    private static final String PHONE = "13900139000";
    private static final byte[] APK = apk();

    @Test
    public void locationCacheTakesOnlyAWholeFix() {
        LocationCache cache = LocationCache.getInstance();
        assertFalse("nothing stored", cache.loadFromCache());
        cache.saveLocation(116.4, 39.9, "北京市", "北京市", null);
        assertTrue(cache.loadFromCache());
        assertEquals("北京市", cache.city);
        assertEquals("", cache.address);
        LiveSettings.setLocationInfo("{\"lon\":121.5,\"lat\":31.2,\"province\":\"上海市\"}");
        assertFalse("no city", cache.loadFromCache());
        assertEquals(116.4, cache.longitude, 0);
    }

    @Test
    public void linkUpdatesReportsAndCrashes() throws Exception {
        AppHost host = new AppHost(new File("target/screens-background"));
        BackendServer server = host.startBackend();
        host.addGalleryPicture("photo.jpg", 480, 480);
        host.launch();
        long uid = drive(host, new User(host), server);
        host.finish();

        assertTrue(server.tcpAuths(uid) >= 6);
        assertTrue(server.heartbeats(uid) >= 1);
        assertEquals("[已启动 / " + host.top().getString(R.string.app_name) + "]",
                String.valueOf(host.notifications.subList(0, 1)));
        assertEquals(1, server.reports("device_active").size());
        assertTrue(server.reports("user_active").size() >= 3);
        assertEquals(1, server.reports("privacy_policy").size());
        assertFalse(LocationCache.getInstance().loadFromCache());
        assertTrue(EventDb.getEventList().toString().contains("lp_login_click_get_code"));
        List<JsonObject> crashes = server.reports("device_abnormal");
        assertEquals(2, crashes.size());
        assertTrue(crashes.get(1).get("platform").getAsString().startsWith("Android_" + uid + "_"));
        assertTrue(AppSettings.getCrashError().contains("断网时的崩溃"));
    }

    /**
     * The drive; the start runs it too (AppStart, -Dstart.user=background). Returns the user's uid.
     */
    public static long drive(AppHost host, User user, BackendServer server) throws Exception {
        // The server offers the app's own version: an up-to-date app is offered nothing.
        server.publishVersion("1.0", "当前版本", "", APK, false);
        SignInTest.register(user, server, PHONE, "后台");
        long uid = server.uidOf(PHONE);
        String appName = host.top().getString(R.string.app_name);

        // The TCP service runs in the foreground with its notification; the link authenticates.
        user.waitUntil("the TCP service's notification", () -> host.notifications.contains("已启动 / " + appName));
        user.waitUntil("TCP auth", () -> server.isOnline(uid) && server.tcpAuths(uid) == 1);
        // The reports of the start: the device, the user's activity, the privacy consent.
        user.waitUntil("reports", () -> server.reports("device_active").size() == 1
                && server.reports("user_active").size() >= 1 && server.reports("privacy_policy").size() == 1);
        System.out.println("server: device " + server.reports("device_active").get(0).get("did")
                + " activated; user " + uid + " active; privacy consent " + server.reports("privacy_policy").get(0).get("uid"));
        // Baidu's stand-in has no fix: nothing is cached and the home list goes on.
        user.waitForText("欢迎来到语音房");
        check("no location cached", LiveSettings.getLocationInfo().isEmpty());
        check("no update dialog", dialog(R.id.tv_version) == null);

        // Heartbeats: the first goes 30 s after auth.
        check("a heartbeat", host.runUntil(() -> server.heartbeats(uid) >= 1, 45000));
        // The server drops the link: the app connects and authenticates again.
        server.dropConnections();
        user.waitUntil("reconnect", () -> server.isOnline(uid) && server.tcpAuths(uid) == 2);
        System.out.println("server: heartbeats " + server.heartbeats(uid) + ", auths " + server.tcpAuths(uid));

        // The network goes down and the link with it: the app waits; it connects as soon as the
        // network comes back (on Wi-Fi, then on mobile), well before its 10 s retry.
        int auths = 2;
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            host.setNetwork(-1);
            server.dropConnections();
            host.run(3000);
            check("offline, no link", !server.isOnline(uid) && server.tcpAuths(uid) == auths);
            host.setNetwork(type);
            int before = auths++;
            check("reconnect when the network is back",
                    host.runUntil(() -> server.isOnline(uid) && server.tcpAuths(uid) > before, 5000));
            // The app's retry loop, asleep since the network went, ends at its next pass (10 s):
            // until then it takes a dropped link for its own retry and leaves it to the heartbeat.
            host.run(10000);
        }

        // The session ended on the server: the auth is refused, the app signs in again with its
        // stored token and authenticates with the new session.
        server.endSessions(uid);
        server.dropConnections();
        int expired = server.tcpAuths(uid);
        user.waitUntil("auth with a new session", () -> server.isOnline(uid) && server.tcpAuths(uid) > expired);
        System.out.println("server: online again after the session ended, auths " + server.tcpAuths(uid));

        // A newer version on the server: offered at the next sign-in, downloaded from the server
        // and handed to the installer through the FileProvider.
        server.publishVersion("1.1", "发现新版本 1.1", "连接更稳定", APK, false);
        signOutAndIn(user, server);
        user.waitUntil("the update offer", () -> "发现新版本 1.1".equals(dialog(R.id.tv_version)));
        host.screen("update");
        user.clickInDialog(R.id.tv_install);
        user.waitForToast("下载成功");
        user.waitUntil("the installer", () -> !host.unresolved.isEmpty());
        Intent install = host.unresolved.get(host.unresolved.size() - 1);
        check("an APK through the FileProvider", Intent.ACTION_VIEW.equals(install.getAction())
                && "application/vnd.android.package-archive".equals(install.getType())
                && "com.qk.butterfly.fileProvider".equals(install.getData().getAuthority()));
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals("the installer reads the server's file", APK, in.readAllBytes());
        }
        user.clickInDialog(R.id.tv_cancel);

        // A forced update whose file the server does not hold: the download fails after its retries.
        server.publishVersion("1.2", "必须更新 1.2", "请更新后使用", null, true);
        signOutAndIn(user, server);
        user.waitUntil("the forced update offer", () -> "必须更新 1.2".equals(dialog(R.id.tv_version)));
        host.screen("forced-update");
        user.backInDialog();
        check("back leaves the forced update open", "必须更新 1.2".equals(dialog(R.id.tv_version)));
        user.clickInDialog(R.id.tv_install_must);
        user.waitForToast("下载失败");

        // Crashes: each uncaught exception is written with the device info to the crash folder
        // and reported; with the server gone the report fails and is kept for the next start.
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "crash");
        crash(new IllegalStateException("后台任务崩溃"));
        crash(new RuntimeException("外层", new IOException("内层原因")));
        check("two crash reports", server.reports("device_abnormal").size() == 2);
        String logs = crashLogs(folder);
        check("crash logs with the device info", logs.contains("后台任务崩溃") && logs.contains("内层原因")
                && logs.contains("versionName=1.0") && logs.contains("MODEL="));
        server.stop();
        crash(new IllegalStateException("断网时的崩溃"));
        check("kept for the next start", AppSettings.getCrashError().contains("断网时的崩溃"));
        System.out.println("server: crash reports " + server.reports("device_abnormal").size()
                + ", crash files " + folder.list().length);
        return uid;
    }

    /** Me → settings → sign out, then the phone's SMS code on the login screen. */
    private static void signOutAndIn(User user, BackendServer server) {
        user.clickText("我的");
        user.click(R.id.v_me_setting);
        user.click(R.id.v_set_out);
        user.clickInDialog(R.id.tv_ok);
        user.waitFor(LoginActivity.class);
        user.type(R.id.et_login_phone, PHONE);
        user.click(R.id.tv_get_code);
        user.waitUntil("the SMS code", () -> server.lastCode(PHONE) != null);
        user.type(R.id.et_login_code, server.lastCode(PHONE));
        user.click(R.id.tv_to_login);
        user.waitFor(MainActivity.class);
    }

    /** The text of the view in the dialog in front, or null. */
    private static String dialog(int id) {
        Dialog d = User.frontDialog();
        TextView v = d != null ? d.findViewById(id) : null;
        return v == null ? null : v.getText().toString();
    }

    /**
     * An uncaught exception on one of the app's threads. The app's handler then ends the process
     * (System.exit), which Android would do; here the exit is turned away while the thread runs.
     */
    private static void crash(RuntimeException error) throws InterruptedException {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("the process ends (" + status + ")");
            }
        });
        try {
            Thread thread = new Thread(() -> {
                throw error;
            }, "app-worker");
            thread.start();
            thread.join(30000);
        } finally {
            System.setSecurityManager(before);
        }
    }

    private static String crashLogs(File folder) throws IOException {
        StringBuilder all = new StringBuilder();
        for (File f : folder.listFiles()) {
            all.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
        return all.toString();
    }

    private static void check(String what, boolean holds) {
        if (!holds) {
            throw new AssertionError(what);
        }
    }

    /** The bytes of an install package, 200 KB. */
    private static byte[] apk() {
        byte[] apk = new byte[200 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31 + i / 7);
        }
        return apk;
    }
}
