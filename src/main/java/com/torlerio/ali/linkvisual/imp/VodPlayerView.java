/*
 * Wraps a VodPlayer in a RelativeLayout: each constructor adds a full-size ZoomableTextureView and
 * creates a player drawing into it. Callers then call initPlay with a URL, wait for its prepared
 * callback, and control playback through thin methods that forward to the shared player field.
 * Recordings and snapshots are written as timestamped files under DCIM/ali, and a media scan
 * broadcast is sent for each one. recordingFilePath carries the output path from startRecord to
 * stopRecord, and onDestroy releases the player.
 */
package com.torlerio.ali.linkvisual.imp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.beans.PlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.video.beans.SeiInfoBuffer;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnSeiInfoListener;
import com.aliyun.iotx.linkvisual.media.video.player.VodPlayer;
import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView;

import java.io.File;

public class VodPlayerView extends RelativeLayout {
    private static final String TAG = VodPlayerView.class.getSimpleName();
    private Context context;
    private ZoomableTextureView playerView;
    private VodPlayer player;

    private long duration = 0;
    /**
     * Path of the recording in progress. startRecord sets it, stopRecord reads and then clears it,
     * and a failed start resets it to empty.
     */
    private String recordingFilePath = "";


    public VodPlayerView(Context context) {
        super(context);
        initView();
    }

    public VodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VodPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The texture view is created and added before initPlayer runs, because initPlayer passes it
     * to setTextureView.
     */
    private void initView() {
        this.context = getContext();

        playerView = new ZoomableTextureView(this.context);
        playerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(playerView);
        initPlayer();
    }

    //创建播放器
    private void initPlayer() {
        player = new VodPlayer(context.getApplicationContext());
        player.setPlayerStoppedDrawingMode(PlayerStoppedDrawingMode.ALWAYS_KEEP_LAST_FRAME);
        player.setTextureView(playerView);
        player.setOnPlayerStateChangedListener(new OnPlayerStateChangedListener() {
            @Override
            public void onPlayerStateChange(int state) {
                Log.d(TAG, "play state= " + state);
                // Only when the reported state code is 3 is the player's duration cached in the
                // duration field and logged, along with the current position.
                if (state == 3) {
                    duration = player.getDuration();
                    Log.d(TAG, "duration: " + duration);
                    Log.d(TAG, "current duration: " + player.getCurrentPosition());
                }
            }
        });

        player.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(PlayerException e) {
                Log.d(TAG, "errorcode: " + e.getCode() + " " + e.getMessage());

            }
        });

        // One 4 KB buffer is given to the player and reused for every SEI update. The listener
        // copies seiInfo.length bytes out of its direct buffer and logs them as a string in the
        // platform default charset.
        SeiInfoBuffer seiInfoBuffer = new SeiInfoBuffer(4 * 1024);//缓存大小可调整
        player.setOnSeiInfoListener(seiInfoBuffer, new OnSeiInfoListener() {
            @Override
            public void onSeiInfoUpdate(SeiInfoBuffer seiInfo) {
                Log.d(TAG, "length: " + seiInfo.length);
                byte[] array = new byte[seiInfo.length];
                seiInfo.seiDirectBuffer.get(array);
                Log.d(TAG, "buffer: " + new String(array));
            }
        });

    }

    //监听准备完成
    public void initPlay(final String url, final OnPreparedListener onPreparedListener) {
        // A null or empty URL returns without touching the player, so any source loaded earlier
        // stays in place.
        if (TextUtils.isEmpty(url))
            return;

        Log.d(TAG, "vod play url: " + url);
        // 重置状态
        player.reset();
        // After the reset, the source, full volume and prepared listener are all set before
        // prepare is called, so the callback is already registered when preparation completes.
        player.setDataSource(url);
        player.setVolume(1);
        player.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                // If the caller passes a null listener, the prepared event is dropped without
                // being logged.
                if (onPreparedListener != null) {
                    Log.d(TAG, "vod play onPrepared");
                    onPreparedListener.onPrepared();
                }
            }
        });
        player.prepare();
    }

    //按宽度或高度全屏显示
    public void setPictureScale(String scale) {
        // Only the exact string "ScaleToFill" selects scaling mode 1. Any other value, including
        // null, selects mode 2.
        if ("ScaleToFill".equals(scale)) {
            player.setVideoScalingMode(1);
        } else {
            player.setVideoScalingMode(2);
        }
    }

    //开始播放
    public void startPlay() {
        player.start();
    }

    //停止播放
    public void stopPlay() {
        player.stop();
    }

    //暂停
    public void pausePlay() {
        player.pause();
    }

    //重置状态
    public void resetPlay() {
        player.reset();
    }

    //获取当前进度
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    //设置播放速度
    public void setSpeed(float value) {
        player.setPlaybackSpeed(value);
    }

    //seek进度条
    public void seekTo(long progress) {
        player.seekTo(progress);
    }

    //静音
    public void setMute(boolean isMute) {
        // Unmuting restores volume 1, the same level that initPlay sets.
        player.setVolume(isMute ? 0 : 1);
    }

    //开始录像
    public boolean startRecord() {
        // Output goes to DCIM/ali, and the folder is created with mkdir if it is absent. The file
        // name is the current millisecond count plus .mp4, for example 123456789.mp4.
        File path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        File file = new File(path.getPath() + "/ali/");
        if (!file.exists()) {
            file.mkdir();  // 创建文件夹
        }

        File output = new File(file.getPath(), System.currentTimeMillis() + ".mp4");
        // The path is stored before recording starts so stopRecord can pass it to the gallery
        // scan. An exception clears the path and returns false, while a plain false from the
        // player leaves the path set.
        recordingFilePath = output.getPath();
        try {
            return player.startRecordingContent(output);
        } catch (Exception e) {
            e.printStackTrace();
            recordingFilePath = "";
            return false;
        }

    }

    //结束录像
    public boolean stopRecord() {
        // The gallery scan runs whatever the player returns, and then the path is cleared ready
        // for the next recording.
        boolean result = player.stopRecordingContent();
        refreshGallery(recordingFilePath);
        recordingFilePath = "";
        return result;
    }

    //截图
    public boolean snapPicture() {
        File path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        File file = new File(path.getPath() + "/ali/");
        if (!file.exists()) {
            file.mkdir();  // 创建文件夹
        }
        File output = new File(file.getPath(), System.currentTimeMillis() + ".JPEG");
        // The scan broadcast is sent even when the snapshot returns false. The player's result is
        // returned afterwards.
        boolean result = player.snapShotToFile(output);

        refreshGallery(output.getPath());

        return result;
    }

    //刷新相册
    private void refreshGallery(String path) {
        // 通知系统图库扫描该文件
        Uri uri = Uri.fromFile(new File(path));
        // The broadcast carries a file URI, asking the media scanner to index that single file.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        getContext().sendBroadcast(intent);
    }


    //销毁资源
    public void onDestroy() {
        // The player field still refers to the released player, and no method here creates a new
        // one.
        player.release();

    }
}
