/*
 * Converts dp to pixels and reads the platform's status bar height.
 */
package utils;

import android.content.res.Resources;

import com.blankj.utilcode.util.Utils;

public class DimenUtils {

    public static int dp2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 5dp at density 1.5 is 7.5,
        // plus 0.5 gives 8.
        return (int) (dp * Utils.getApp().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Resources resources) {
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // An id of 0 means no such dimension exists, so the height is 0.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
