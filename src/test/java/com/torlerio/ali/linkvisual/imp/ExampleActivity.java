/*
 * Hosts one VodPlayerView as the whole content view and prepares it with the intent's data string.
 * Playback starts only from the prepared callback, and onDestroy hands teardown to the view before
 * the activity's own.
 */
package com.torlerio.ali.linkvisual.imp;

import android.app.Activity;
import android.os.Bundle;

import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;

// The example: it shows a VodPlayerView playing the URL it was started with.
public class ExampleActivity extends Activity {
    private VodPlayerView vodPlayerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vodPlayerView = new VodPlayerView(this);
        setContentView(vodPlayerView);
        vodPlayerView.initPlay(getIntent().getDataString(), new OnPreparedListener() {
            @Override
            public void onPrepared() {
                vodPlayerView.startPlay();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The view is torn down before super.onDestroy, so its player is released while the
        // activity still exists.
        vodPlayerView.onDestroy();
        super.onDestroy();
    }
}
