/*
 * Calls Utils.init when the application is created, so code that calls Utils.getApp, such as
 * DimenUtils.dp2px and Cloud.pointAt, finds the application.
 */
package app;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

/**
 * On a device utilcodex's provider initialises Utils when the app starts; Robolectric creates
 * providers only when asked, so the tests' application does it.
 */
public class TestApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
    }
}
