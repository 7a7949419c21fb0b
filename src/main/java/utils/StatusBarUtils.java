/*
 * Sets the status bar's colour and icon tone on the activity's window.
 */
package utils;

import android.app.Activity;
import android.view.View;

public class StatusBarUtils {

    /**
     * Dark status bar icons, for a light status bar.
     */
    public static void setLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // ORs the flag in, so flags set earlier, such as the layout flags from ActivityUtils, are
        // kept.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
