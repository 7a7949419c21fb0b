/*
 * Returns the external storage root as an absolute path string.
 */
package util;

import android.os.Environment;

public class Storage {
    /**
     * The root of the external storage.
     */
    public static String getRootDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
