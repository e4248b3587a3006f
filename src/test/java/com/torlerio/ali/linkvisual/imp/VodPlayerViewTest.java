/*
 * Robolectric tests drive VodPlayerView through ExampleActivity and check three things: the log
 * lines written under the "VodPlayer" and "VodPlayerView" tags, a playback position read after
 * advancing the paused main looper's clock, and files under DCIM/ali together with the scan
 * broadcasts sent for them. Each test builds its own activity through start(), which registers a
 * 60000 ms duration for URL first. That value is where the "duration: 60000" line comes from.
 */
package com.torlerio.ali.linkvisual.imp;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VodPlayerViewTest {
    private static final String URL = "http://localhost/vod.mp4";
    private ActivityController<ExampleActivity> controller;

    private VodPlayerView start(String url) {
        // Metadata is registered for URL whatever url is passed, so tests that start with "" still
        // have it registered, but under a source they never open.
        ShadowMediaMetadataRetriever.addMetadata(URL, METADATA_KEY_DURATION, "60000");
        // setup() takes the activity through creation to a visible, resumed state, so the view has
        // been laid out and initPlay has already run when this returns.
        controller = Robolectric.buildActivity(ExampleActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
        // setContentView made the player view the only child of the content frame, so it is child
        // 0.
        return (VodPlayerView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Keeps only the message text, in the order the entries were logged under that tag.
     */
    private static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Advancing the main looper also advances SystemClock.uptimeMillis, which the player's
     * position clock reads. For example, seekTo(1000) followed by after(1000) reads 2000.
     */
    private static long after(long ms, VodPlayerView view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return view.getCurrentPosition();
    }

    /**
     * Requires exactly one file in DCIM/ali, named digits plus the extension, and requires the
     * first broadcast to be a media-scanner request for that file's Uri.
     */
    private static File savedAndScanned(String extension) {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ali").listFiles();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("\\d+\\." + extension));
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(0).getAction());
        assertEquals(Uri.fromFile(files[0]), sent.get(0).getData());
        return files[0];
    }

    @Test
    public void showsTextureViewWiredToPlayer() {
        VodPlayerView view = start("");
        View texture = view.getChildAt(0);
        assertTrue(texture instanceof ZoomableTextureView);
        // Equal sizes with a non-zero height show that the texture fills the view after layout.
        assertTrue(texture.getWidth() == view.getWidth() && texture.getHeight() == view.getHeight() && view.getHeight() > 0);
        // The drawing mode is the first player setting logged, ahead of the volume line checked at
        // index 1 in the next test.
        assertEquals("setPlayerStoppedDrawingMode ALWAYS_KEEP_LAST_FRAME", log("VodPlayer").get(0));
    }

    @Test
    public void loadsVideoAndKeepsItOnEmptyUrl() {
        VodPlayerView view = start(URL);
        assertEquals("setVolume 1.0", log("VodPlayer").get(1));
        // The expected order is state 1, then 2 and 3 around preparing, then the duration and
        // start position, and only after that the prepared callback.
        assertEquals(asList("vod play url: " + URL, "play state= 1", "play state= 2", "play state= 3", "duration: 60000",
                "current duration: 0", "vod play onPrepared"), log("VodPlayerView"));

        view.seekTo(1000);
        // After seeking to 1000 ms, an empty URL must leave the clock running: 1000 ms later the
        // position is 2000.
        view.initPlay("", null);
        assertEquals(2000, after(1000, view));
        // Loading a real URL again resets the position to 0, yet the prepared line must still
        // appear only once in the whole log.
        view.initPlay(URL, null);
        assertEquals(0, view.getCurrentPosition());
        assertEquals(1, Collections.frequency(log("VodPlayerView"), "vod play onPrepared"));
    }

    @Test
    public void logsErrorOfSourceThatCannotOpen() {
        // Makes the metadata read throw, which must surface as -1004 (MediaPlayer.MEDIA_ERROR_IO)
        // without any prepared callback.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(URL), new IllegalArgumentException());
        start(URL);
        assertTrue(log("VodPlayerView").contains("errorcode: -1004 cannot open " + URL));
        assertFalse(log("VodPlayerView").contains("vod play onPrepared"));
    }

    @Test
    public void seeksPlaysAtSpeedPausesStopsAndResets() {
        VodPlayerView view = start(URL);
        view.seekTo(1000);
        assertEquals(2000, after(1000, view));
        // Trace: 1000 + 1000 = 2000; at speed 2, 2000 + 2 × 1000 = 4000; pausing holds 4000;
        // restarting keeps speed 2, giving 6000; stopping freezes the position at 6000.
        view.setSpeed(2);
        assertEquals(4000, after(1000, view));
        view.pausePlay();
        assertEquals(4000, after(1000, view));
        view.startPlay();
        after(1000, view);
        view.stopPlay();
        assertEquals(6000, after(1000, view));
        view.resetPlay();
        assertEquals(0, view.getCurrentPosition());
    }

    @Test
    public void setsScalingModeAndVolume() {
        VodPlayerView view = start("");
        // Clears the setup lines so that only the four calls below are compared.
        ShadowLog.clear();
        view.setPictureScale("ScaleToFill");
        view.setPictureScale("ScaleToFit");
        view.setMute(true);
        view.setMute(false);
        // ScaleToFill maps to mode 1 and ScaleToFit to mode 2; muting sets volume 0.0 and unmuting
        // sets 1.0.
        assertEquals(asList("setVideoScalingMode 1", "setVideoScalingMode 2", "setVolume 0.0", "setVolume 1.0"), log("VodPlayer"));
    }

    @Test
    public void recordsToDcimAndScansTheFile() {
        VodPlayerView view = start(URL);
        assertTrue(view.startRecord());
        assertTrue(view.stopRecord());
        savedAndScanned("mp4");
    }

    @Test
    public void snapsJpegAndScansEvenWithoutSource() {
        VodPlayerView view = start(URL);
        assertTrue(view.snapPicture());
        assertTrue(savedAndScanned("JPEG").length() > 0);
        view.resetPlay();
        // Once the player is reset, a snapshot fails, yet the total must reach two broadcasts, so
        // the failed snap still sends one.
        assertFalse(view.snapPicture());
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void destroyReleasesPlayer() {
        start(URL);
        controller.destroy();
        List<String> lines = log("VodPlayerView");
        // Destroying the activity must leave "play state= 1" as the view's last log line.
        assertEquals("play state= 1", lines.get(lines.size() - 1));
    }
}
