package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the video player library's JCUtils, whose served build needs the old support
 * library: only the one member that the app calls.
 */
public class JCUtils {

    /**
     * The AppCompatActivity behind a context, unwrapping ContextWrappers; null when there is none.
     */
    public static AppCompatActivity getAppCompActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof AppCompatActivity) {
                return (AppCompatActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
