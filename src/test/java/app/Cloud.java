/*
 * CloudApi replies come from a worker thread and are posted to the main looper, which Robolectric
 * runs only when told to. Tests therefore poll with await instead of sleeping for a fixed time.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.blankj.utilcode.util.Utils;

import java.util.function.BooleanSupplier;

import app.url.UrlConfig;
import settings.AppSettings;
import stub.CloudServer;
import user.UserManager;

/** Points the app at a server stand-in on this machine, as the start does, and waits on replies. */
public class Cloud {
    public static CloudServer start() throws Exception {
        CloudServer server = new CloudServer(0);
        pointAt(server.port());
        // UserManager is a static singleton, so a sign-in left over from an earlier test would
        // otherwise carry over.
        if (UserManager.getInstance().isLogin()) {
            UserManager.getInstance().logout();
        }
        return server;
    }

    public static void pointAt(int port) {
        // HttpURLConnection routes plain-http requests through this proxy, so the http hosts
        // switchEnvironment builds reach the local port without name lookup.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        Utils.getApp().getSharedPreferences(AppSettings.PREFS, 0).edit().putString("domain", "cloud.test").commit();
        // A fresh config comes first because switchEnvironment toggles; on an already switched
        // instance it would go back to the https defaults.
        UrlConfig.INSTANCE = new UrlConfig();
        UrlConfig.getInstance().switchEnvironment();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }
}
