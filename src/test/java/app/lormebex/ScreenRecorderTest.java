/*
 * Drives ScreenRecorder under Robolectric with a projection that needs no system service. It
 * checks the MediaRecorder settings the recorder applies, its progress ticks each second, the
 * media scan on stop, and what happens without a projection or without storage permission. Each
 * test gets a fresh recorder whose callback appends every event to one list, so the assertions
 * compare the exact order of calls.
 */
package app.lormebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderTest {
    final Application app = RuntimeEnvironment.getApplication();
    final List<Object> events = new ArrayList<>();
    final ScreenRecorder recorder = new ScreenRecorder();

    @Before
    public void setUp() {
        recorder.setCallback(new ScreenRecorder.Callback() {
            public void onError(Throwable th) {
                events.add("error " + th);
            }

            public void onProgress(long elapsedMillis) {
                events.add(elapsedMillis);
            }

            public void onStart() {
                events.add("start");
            }
        });
    }

    /** The device's projection, as the caller hands it over: with its callback registered. */
    MediaProjection projection() {
        // The proxy answers true for boolean methods, 0 for int methods and null for everything
        // else, including void methods, so any call the projection makes into it succeeds.
        IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? true
                        : method.getReturnType() == int.class ? 0 : null);
        MediaProjection projection = new MediaProjection(app, impl);
        projection.registerCallback(new MediaProjection.Callback() {
        }, null);
        return projection;
    }

    @Test
    public void recordsTicksEverySecondAndStops() {
        // Granted first; without it getSaveDir returns null, as the last test shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        recorder.setConfig(true, 1081, 1921, 2, 0);
        recorder.setProjection(projection());
        recorder.start();
        ShadowMediaRecorder shadow = shadowOf(recorder.recorder);
        // Given 1081 and 1921, the recorder is expected to use a video 1920 wide and 1080 high.
        assertEquals(1920, shadow.getVideoWidth());
        assertEquals(1080, shadow.getVideoHeight());
        // 2097152 is 2 × 1048576, and 104857600 below is 100 × 1048576; the 2 matches the quality
        // that also appears in the file name.
        assertEquals(2097152, shadow.getVideoEncodingBitRate());
        // 60000 ms is one minute.
        assertEquals(60000, shadow.getMaxDuration());
        assertEquals(104857600, shadow.getMaxFileSize());
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.example.gamebox/video/";
        // The name is eight digits, a dash, six digits and the quality, in the video folder under
        // external storage.
        assertTrue(shadow.getOutputPath(), shadow.getOutputPath().matches(dir + "\\d{8}-\\d{6}_quality2\\.mp4"));
        // Advancing the main looper by two seconds fires two ticks, which arrive as elapsed
        // milliseconds after the start event.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(List.of("start", 1000L, 2000L), events);

        recorder.stop();
        assertEquals("error null", events.get(3));
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + shadow.getOutputPath(), scan.getDataString());
        // Three more seconds add no events, so the tick timer stops along with the recording.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(4, events.size());
    }

    @Test
    public void startWithoutProjectionDoesNothing() {
        recorder.start();
        // Without a projection no MediaRecorder is created at all.
        assertNull(recorder.recorder);
        assertTrue(events.isEmpty());
    }

    @Test
    public void noSaveDirWithoutStoragePermission() {
        assertNull(recorder.getSaveDir());
    }
}
