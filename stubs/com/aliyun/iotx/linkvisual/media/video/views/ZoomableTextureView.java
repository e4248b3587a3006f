// Stand-in for the player SDK, which no registry here serves.
package com.aliyun.iotx.linkvisual.media.video.views;

import android.content.Context;
import android.view.TextureView;

public class ZoomableTextureView extends TextureView {
    public ZoomableTextureView(Context context) {
        super(context);
    }
}
