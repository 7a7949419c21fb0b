/*
 * Runs one launch of the app in Robolectric against an in-process server and reports what it
 * shows. The server is created and its port handed to Cloud.pointAt before any activity is built,
 * and the optional login also happens first, so the launched screen starts from that state. The
 * test then waits through Cloud.await until the activity has data or shows its retry button. After
 * that it prints the texts of the window and of any showing dialog, and draws the window into a
 * PNG.
 */
package start;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.a3733.cwbgamebox.ui.mine.cloudOnHook.CloudOnHookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import app.Cloud;
import stub.CloudServer;
import user.UserManager;

/**
 * Starts the app in its host, Robolectric: the server stand-in, then the manifest's launcher
 * activity, as Android would. Prints what the screen shows and saves target/screen.png.
 * -Duser=NAME signs that user in first; -Dport=N serves on that port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        // Without -Dport the port is 0, which lets the OS pick a free port, so the real port is
        // read back through server.port() and not taken from the property.
        CloudServer server = new CloudServer(Integer.getInteger("port", 0));
        Cloud.pointAt(server.port());
        // The default of "" covers an unset property, so neither a missing nor an empty -Duser
        // signs anyone in.
        if (!System.getProperty("user", "").isEmpty()) {
            UserManager.getInstance().login(System.getProperty("user"));
        }
        // getLaunchIntentForPackage resolves the manifest's launcher activity; if there is none it
        // returns null and the next statement throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass fails with ClassCastException unless the launcher is a CloudOnHookActivity;
        // setup() drives it through create, start and resume to a visible window.
        CloudOnHookActivity activity = (CloudOnHookActivity) Robolectric
                .buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(CloudOnHookActivity.class), launch).setup().get();
        // Waiting for either the data or the retry button means the dump shows a finished load or
        // a failure, not the loading state.
        Cloud.await(() -> activity.getData() != null || activity.getBinding().emptyView.getBtnRetry().isShown());
        View root = activity.getWindow().getDecorView();
        print(root);
        // The latest dialog may already be dismissed, so it is printed only while it is still
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            print(dialog.getWindow().getDecorView());
        }
        // At xhdpi (2x), 720 by 1280 pixels is the 360 by 640 dp screen set in @Config.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screen.png");
        server.stop();
    }

    /**
     * Walks the tree depth first and prints non-empty texts in child order; returning on a view
     * that is not shown also skips its whole subtree.
     */
    static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("screen: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
