/*
 * Reads and writes single settings in one SharedPreferences file, which it opens anew on each call
 * through the app from Utils.getApp.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

import app.config.AppConfig;

/**
 * The app's stored settings, kept in its SharedPreferences. Until something is stored the channel
 * is "" and the domain is AppConfig.domain.
 */
public class AppSettings {
    public static final String PREFS = "app_settings";
    private static final AppSettings INSTANCE = new AppSettings();

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getChannel() {
        return prefs().getString("channel", "");
    }

    public void setChannel(String channel) {
        // apply writes to disk later but updates the stored value at once, so getChannel sees the
        // new channel right away.
        prefs().edit().putString("channel", channel).apply();
    }

    public String getDomain() {
        // This class never stores a domain, so only another writer to PREFS can change this value.
        return prefs().getString("domain", AppConfig.domain);
    }
}
