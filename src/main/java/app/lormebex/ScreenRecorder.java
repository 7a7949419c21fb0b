/*
 * Records the screen to an MP4 file by mirroring a MediaProjection onto a virtual display that
 * draws into a MediaRecorder's input surface. A caller sets the projection, and optionally a size
 * and quality through setConfig and a Callback, then calls start(). start() configures and
 * prepares a fresh recorder, creates the display, starts recording and begins a once-a-second tick
 * on a main-looper handler that reports elapsed time. stop() can be called by the caller or by the
 * recorder's error and info listeners. It frees the recorder and display, reports completion as a
 * null error and asks the media scanner to index the file. All state lives in public mutable
 * fields of a lazily created shared instance.
 */
package app.lormebex;

import android.Manifest;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import app.config.AppConfig;
import util.Permissions;
import util.Storage;

public class ScreenRecorder {
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    public volatile static ScreenRecorder instance;
    public MediaRecorder recorder;
    public boolean recording = false;
    public String outputPath = "";
    public int width = 1080;
    public int height = 1920;
    public int bitRate = 2 * 1024 * 1024;
    public MediaProjection projection;
    public VirtualDisplay virtualDisplay;
    public Callback callback;
    public final int idleState = 1;
    public final int busyState = 2;
    public static final int MSG_START = 1;
    public static final int MSG_TICK = 2;
    public static final int MSG_STOP = 3;
    public String fileName = "";
    public int elapsedMillis = 0;
    public boolean landscape;
    public int qualityLevel = 1;
    /**
     * MSG_START resets the counter and removes any pending tick, so a restart never runs two tick
     * chains. MSG_TICK re-posts itself only while recording and a callback is set, so the chain
     * ends on the first tick after stop(). MSG_STOP does nothing.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_START:
                    elapsedMillis = 0;
                    handler.removeMessages(MSG_TICK);
                    handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
                    break;
                case MSG_TICK:
                    if (recording && callback != null) {
                        // Counts whole seconds in milliseconds; after three ticks the callback
                        // receives 3000.
                        elapsedMillis += 1000;
                        callback.onProgress(elapsedMillis);
                        handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
                    }
                    break;
                case MSG_STOP:
                    break;
            }
        }
    };

    public ScreenRecorder() {
    }

    public static ScreenRecorder getInstance() {
        if (instance == null) {
            synchronized (ScreenRecorder.class) {
                if (instance == null) {
                    instance = new ScreenRecorder();
                }
            }
        }
        return instance;
    }

    /**
     * Only an unknown error or a dead media server stops the recording; other error codes are
     * ignored.
     */
    private void onRecorderError(MediaRecorder mediaRecorder, int what, int extra) {
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN:
            case MediaRecorder.MEDIA_ERROR_SERVER_DIED:
                stop();
                break;
        }
    }

    /**
     * Fires when the 60-second or 100 MiB limits set in configureRecorder are hit; stopping then
     * finalizes the file.
     */
    private void onRecorderInfo(MediaRecorder mediaRecorder, int what, int extra) {
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                stop();
                break;
        }
    }

    /**
     * Must run after configureRecorder, because it draws into the surface of the prepared
     * recorder. A failure resets the recorder, so the recorder.start() in start() fails and
     * reports it.
     */
    public void createVirtualDisplay() {
        try {
            // Uses a density of 1 and the width and height already adjusted by configureRecorder,
            // so the display matches the encoder's video size.
            virtualDisplay = projection.createVirtualDisplay("VirtualScreen", width, height, 1, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
            recorder.reset();
        }
    }

    public int getQualityLevel() {
        return qualityLevel;
    }

    /**
     * Returns the video folder path with a trailing slash, so a file name can be appended. Returns
     * null when write permission is missing or the folder cannot be created.
     */
    public String getSaveDir() {
        String rootDir = null;
        if (Permissions.hasPermission(Utils.getApp(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            rootDir = Storage.getRootDir() + "/" + AppConfig.packageName + "/video/";
            File file = new File(rootDir);
            if (!file.exists()) {
                return file.mkdirs() ? rootDir : null;
            }
        }
        return rootDir;
    }

    public void configureRecorder() {
        // Odd sizes are rounded down to even, so 1081x1921 becomes 1080x1920.
        if (width % 2 == 1) {
            width--;
        }
        if (height % 2 == 1) {
            height--;
        }
        // Swaps only a portrait size: in landscape, 1080x1920 becomes 1920x1080, while 1920x1080
        // is left as it is.
        if (landscape && width < height) {
            int temp = width;
            width = height;
            height = temp;
        }
        // A new recorder is built on each start, since stop() and a failed start() release the
        // previous one. Source and output format are set before the encoder settings, as
        // MediaRecorder's state order requires.
        recorder = new MediaRecorder();
        recorder.setOnInfoListener(this::onRecorderInfo);
        recorder.setOnErrorListener(this::onRecorderError);
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // Produces names of the form yyyyMMdd-HHmmss_quality1.mp4, so two starts within the same
        // second share a name.
        fileName = new SimpleDateFormat("yyyyMMdd-HHmmss").format(System.currentTimeMillis()) + "_quality" + qualityLevel + ".mp4";
        outputPath = getSaveDir() + fileName;
        recorder.setOutputFile(outputPath);
        recorder.setVideoSize(width, height);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoEncodingBitRate(bitRate);
        // The frame rate is fixed at 18; the limits are 60000 ms and 100*1024*1024 = 104857600
        // bytes.
        recorder.setVideoFrameRate(18);
        recorder.setMaxDuration(60000);
        recorder.setMaxFileSize(100 * 1024 * 1024);
        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // The failure is only reported, not thrown, so start() goes on to createVirtualDisplay
            // and recorder.start().
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * A zero argument keeps the current value, while landscape is always overwritten. For example,
     * setConfig(true, 0, 0, 2, 0) keeps 1080x1920 and the bit rate and only sets quality 2.
     */
    public void setConfig(boolean landscape, int width, int height, int qualityLevel, int bitRate) {
        this.landscape = landscape;
        if (qualityLevel != 0) {
            this.qualityLevel = qualityLevel;
        }
        if (width != 0) {
            this.width = width;
        }
        if (height != 0) {
            this.height = height;
        }
        if (bitRate != 0) {
            this.bitRate = bitRate;
        }
    }

    public void start() {
        // Returns silently without a projection or while already recording; no callback is
        // invoked.
        if (projection == null) {
            return;
        }
        if (recording) {
            return;
        }
        configureRecorder();
        createVirtualDisplay();
        try {
            recorder.start();
            // Set only after recorder.start() succeeds, so a failed start leaves stop() as a
            // no-op.
            recording = true;
            if (callback != null) {
                callback.onStart();
            }
            if (handler != null) {
                handler.sendEmptyMessage(MSG_START);
            }
        } catch (Exception e) {
            e.printStackTrace();
            recording = false;
            // Releases the native recorder on failure; the next start() creates a new one in
            // configureRecorder.
            recorder.release();
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    public void setProjection(MediaProjection mediaProjection) {
        this.projection = mediaProjection;
    }

    public void stop() {
        // This guard lets stop() be called more than once, for example by both a listener and the
        // caller.
        if (!recording) {
            return;
        }
        // Cleared first so the handler's tick chain ends and a re-entrant stop() returns at once.
        recording = false;
        try {
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e);
            }
            // The finally block still frees resources before this return, but no media scan is
            // requested.
            return;
        } finally {
            // Both paths free the native recorder and the display; the next start() makes new ones.
            recorder.reset();
            recorder.release();
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
        }
        if (callback != null) {
            // a null error signals that recording stopped normally
            callback.onError(null);
            // Rebuilds the path from getSaveDir() and fileName, and only when a callback is set.
            Utils.getApp().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + getSaveDir() + fileName)));
        }
    }

    /**
     * onStart runs after the recorder has started, onProgress receives elapsed milliseconds in
     * steps of 1000, and onError with null marks a normal stop.
     */
    public interface Callback {

        void onError(Throwable error);

        void onProgress(long elapsedMillis);

        void onStart();
    }
}
