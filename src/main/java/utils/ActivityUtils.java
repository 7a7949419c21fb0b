/*
 * Provides lifecycle checks and immersive status bar setup built on StatusBarUtils. isFinishing
 * treats a null or destroyed activity as finishing too, so a single call covers all three cases.
 */
package utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class ActivityUtils {

    public static boolean isFinishing(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isDestroyed();
    }

    /**
     * Lays the content out behind a transparent status bar, with dark icons when darkIcons is set.
     */
    public static void setImmersiveStatusBar(Activity activity, boolean darkIcons) {
        View decor = activity.getWindow().getDecorView();
        // Replaces every other system UI flag on the decor view, so it has to run before
        // setLightMode, which ORs its flag into the current ones.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        StatusBarUtils.setColor(activity, Color.TRANSPARENT);
        if (darkIcons) {
            StatusBarUtils.setLightMode(activity);
        }
    }
}
