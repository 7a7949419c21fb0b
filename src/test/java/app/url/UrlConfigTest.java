/*
 * Checks the six hosts UrlConfig gives out for each channel, and that the channel persists in
 * AppSettings across instances. It also checks that switchEnvironment moves between the built-in
 * https hosts and plain-http hosts on a domain stored in shared preferences. Cloud.pointAt depends
 * on that switch.
 */
package app.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class UrlConfigTest {

    /**
     * In order: api, user, game, main, image and click, each ending in a slash.
     */
    static String hosts(UrlConfig c) {
        return c.getApiUrl() + " " + c.getUserUrl() + " " + c.getGameUrl() + " " + c.getMainUrl() + " "
                + c.getImageUrl() + " " + c.getClickUrl();
    }

    @Test
    public void eachChannelHasItsHosts() {
        UrlConfig c = new UrlConfig();
        assertEquals("https://gamebox.mainsite.example/ https://u.mainsite.example/ https://game.games.example/ "
                + "https://gamebox.mainsite.example/ https://image.mainsite.example/ https://click.stats.example/", hosts(c));
        // A channel changes the api, user, game and click hosts; the main and image hosts stay the
        // same.
        c.setChannel(UrlConfig.Channel.a);
        assertTrue(c.isAaChannel());
        assertEquals("https://aaapi.mainsite.example/ https://aau.mainsite.example/ https://aagame.games.example/ "
                + "https://gamebox.mainsite.example/ https://image.mainsite.example/ https://aaclick.stats.example/", hosts(c));
        c.setChannel(UrlConfig.Channel.c);
        assertTrue(c.isCcChannel());
        assertEquals("https://ccapi.mainsite.example/ https://ccu.mainsite.example/ https://ccgame.games.example/ "
                + "https://gamebox.mainsite.example/ https://image.mainsite.example/ https://ccclick.stats.example/", hosts(c));
    }

    @Test
    public void channelIsKeptAndNullGivesTheDefault() {
        // The channel is set on one instance and read by a fresh one, so it is stored in
        // AppSettings rather than in the object.
        new UrlConfig().setChannel(UrlConfig.Channel.c);
        assertEquals("https://ccapi.mainsite.example/", new UrlConfig().getApiUrl());
        // null is stored as an empty channel and gives back the default hosts.
        new UrlConfig().setChannel(null);
        assertEquals("", AppSettings.getInstance().getChannel());
        assertFalse(new UrlConfig().isCcChannel());
        assertEquals("https://gamebox.mainsite.example/", new UrlConfig().getApiUrl());
    }

    @Test
    public void switchEnvironmentTogglesStoredDomainOverHttp() {
        UrlConfig c = new UrlConfig();
        // With no domain stored, switching keeps the https hosts.
        c.switchEnvironment();
        assertEquals("https://gamebox.mainsite.example/", c.getApiUrl());
        Utils.getApp().getSharedPreferences(AppSettings.PREFS, 0).edit().putString("domain", "dev.test").commit();
        // With dev.test stored, the api, user, main and image hosts move to that domain over http;
        // the game host keeps its name but uses http, and the click host stays on https.
        c.switchEnvironment();
        assertEquals("http://gamebox.dev.test/ http://u.dev.test/ http://game.games.example/ http://gamebox.dev.test/ "
                + "http://image.dev.test/ https://click.stats.example/", hosts(c));
        // Switching once more returns to the defaults.
        c.switchEnvironment();
        assertEquals("https://gamebox.mainsite.example/", c.getApiUrl());
    }
}
