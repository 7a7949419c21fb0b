/*
 * Builds the app's base URLs from a channel and an override domain kept in AppSettings.
 * refreshUrls picks host prefixes for the stored channel and joins them with the current scheme
 * and domain, or with fixed legacy domains for game and click URLs. setChannel and
 * switchEnvironment change those inputs and refresh again, so the getters return whatever the last
 * refresh produced. One shared instance is created when the class loads, and its constructor
 * performs the first refresh.
 */
package app.url;

import app.config.AppConfig;
import settings.AppSettings;

public class UrlConfig {
    public enum Channel {
        a,
        c
    }

    public static UrlConfig INSTANCE = new UrlConfig();

    public static UrlConfig getInstance() {
        return INSTANCE;
    }

    public UrlConfig() {
        // Field initializers such as scheme and domain run before this body, even though they are
        // declared below, so the first refresh sees them.
        refreshUrls();
    }

    public boolean isAaChannel() {
        // Case-insensitive, so a stored "A" also counts as channel a.
        return Channel.a.name().equalsIgnoreCase(AppSettings.getInstance().getChannel());
    }

    public boolean isCcChannel() {
        return Channel.c.name().equalsIgnoreCase(AppSettings.getInstance().getChannel());
    }

    public String legacyDomain = "games.example";
    public String legacyAltDomain = "stats.example";
    public String scheme = "https";
    public String domain = AppConfig.domain;

    public String apiUrl;
    public String userUrl;
    public String mainUrl;
    public String gameUrl;
    public String imageUrl;
    public String clickUrl;

    public String getGameUrl() {
        if (gameUrl == null) {
            return "";
        }

        return gameUrl;
    }

    public String getUserUrl() {
        return userUrl;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public boolean isDefaultDomain() {
        // True when the domain stored in settings equals the one currently in use.
        return AppSettings.getInstance().getDomain().equalsIgnoreCase(domain);
    }

    public final void refreshUrls() {
        String channel = AppSettings.getInstance().getChannel();
        String prefix = "";
        String userPrefix = "u";
        String gamePrefix = "game";

        String clickPrefix = "click";
        if (Channel.a.name().equalsIgnoreCase(channel)) {
            // a频道的选择
            prefix = "aaapi";
            userPrefix = "aau";
            gamePrefix = "aagame";

            clickPrefix = "aaclick";
        } else if (Channel.c.name().equalsIgnoreCase(channel)) {
            // c频道的选择
            prefix = "ccapi";
            userPrefix = "ccu";
            gamePrefix = "ccgame";

            clickPrefix = "ccclick";
        } else {
            // 默认频道
            prefix = AppConfig.appCode;
        }
        apiUrl = scheme + "://" + prefix + "." + domain + "/";
        userUrl = scheme + "://" + userPrefix + "." + domain + "/";
        gameUrl = scheme + "://" + gamePrefix + "." + legacyDomain + "/";
        mainUrl = scheme + "://" + AppConfig.appCode + "." + domain + "/";
        imageUrl = scheme + "://image." + domain + "/";
        // Always uses https, regardless of the current scheme.
        clickUrl = "https://" + clickPrefix + "." + legacyAltDomain + "/";
    }

    public void setChannel(Channel channel) {
        // A null channel is stored as an empty string, which matches neither constant, so
        // refreshUrls falls back to the default prefixes.
        AppSettings.getInstance().setChannel(channel == null ? "" : channel.name());
        refreshUrls();
    }

    public void switchEnvironment() {
        // Acts as a toggle: with a stored domain of dev.example, the first call switches to http
        // and dev.example. That makes the domains equal, so the next call goes back to https and
        // the built-in domain.
        if (isDefaultDomain()) {
            scheme = "https";
            domain = AppConfig.domain;
        } else {
            scheme = "http";
            domain = AppSettings.getInstance().getDomain();
        }

        refreshUrls();
    }
}
