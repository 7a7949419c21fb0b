/*
 * Loads pictures into views with Glide after turning server paths into full addresses.
 */
package imageloader;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import app.url.UrlConfig;
import utils.ActivityUtils;

public class ImageLoadUtils {

    public static void loadImage(Activity activity, String url, ImageView imageView) {
        // A finishing activity or a missing view means no load at all.
        if (ActivityUtils.isFinishing(activity) || imageView == null) {
            return;
        }
        Glide.with(activity).load(formatUrl(url)).into(imageView);
    }

    /**
     * A relative path is made absolute on UrlConfig's image host; full addresses stay as they are.
     */
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // For example, "/img/a.png" and "img/a.png" both become the image host followed by
        // img/a.png.
        return UrlConfig.getInstance().getImageUrl() + (url.startsWith("/") ? url.substring(1) : url);
    }
}
