// Stand-in for the player SDK, which no registry here serves: it decodes and draws nothing, and logs the
// settings that show nowhere else.
package com.aliyun.iotx.linkvisual.media.video.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.Log;
import android.view.TextureView;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.beans.PlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.video.beans.SeiInfoBuffer;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnSeiInfoListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class VodPlayer {
    private static final String TAG = "VodPlayer";
    private TextureView textureView;
    private OnPlayerStateChangedListener onPlayerStateChangedListener;
    private OnErrorListener onErrorListener;
    private OnPreparedListener onPreparedListener;

    private String source;
    private boolean prepared;
    private boolean recording;
    private long duration;
    private long position;
    private long since;
    private boolean playing;
    private float speed = 1;

    public VodPlayer(Context context) {
    }

    public void setPlayerStoppedDrawingMode(PlayerStoppedDrawingMode mode) {
        Log.d(TAG, "setPlayerStoppedDrawingMode " + mode);
    }

    public void setTextureView(TextureView view) {
        textureView = view;
    }

    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener listener) {
        onPlayerStateChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    // No stream is read, so there is never SEI data to hand on.
    public void setOnSeiInfoListener(SeiInfoBuffer buffer, OnSeiInfoListener listener) {
    }

    public void setDataSource(String url) {
        source = url;
    }

    public void setVolume(float volume) {
        Log.d(TAG, "setVolume " + volume);
    }

    public void setVideoScalingMode(int mode) {
        Log.d(TAG, "setVideoScalingMode " + mode);
    }

    public void prepare() {
        changeState(2);
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(source, new HashMap<String, String>());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = value == null ? 0 : Long.parseLong(value);
        } catch (Exception e) {
            onErrorListener.onError(new PlayerException(MediaPlayer.MEDIA_ERROR_IO, "cannot open " + source));
            return;
        }
        prepared = true;
        changeState(3);
        onPreparedListener.onPrepared();
    }

    public void start() {
        hold();
        playing = prepared;
    }

    public void pause() {
        hold();
        playing = false;
    }

    public void stop() {
        pause();
        changeState(1);
    }

    public void seekTo(long ms) {
        hold();
        position = ms;
    }

    public void setPlaybackSpeed(float value) {
        hold();
        speed = value;
    }

    public long getCurrentPosition() {
        long played = playing ? (long) ((SystemClock.uptimeMillis() - since) * speed) : 0;
        return duration > 0 ? Math.min(position + played, duration) : position + played;
    }

    public long getDuration() {
        return duration;
    }

    public void reset() {
        source = null;
        prepared = false;
        duration = 0;
        position = 0;
        playing = false;
        changeState(1);
    }

    public void release() {
        reset();
    }

    public boolean startRecordingContent(File file) throws IOException {
        if (!prepared) {
            return false;
        }
        new FileOutputStream(file).close();
        recording = true;
        return true;
    }

    public boolean stopRecordingContent() {
        boolean wasRecording = recording;
        recording = false;
        return wasRecording;
    }

    public boolean snapShotToFile(File file) {
        if (!prepared) {
            return false;
        }
        Bitmap frame = textureView.getBitmap();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (frame == null) {
                frame = Bitmap.createBitmap(textureView.getWidth(), textureView.getHeight(), Bitmap.Config.ARGB_8888);
            }
            return frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return false;
        }
    }

    // Every change of the clock starts from the position reached so far.
    private void hold() {
        position = getCurrentPosition();
        since = SystemClock.uptimeMillis();
    }

    private void changeState(int state) {
        onPlayerStateChangedListener.onPlayerStateChange(state);
    }
}
