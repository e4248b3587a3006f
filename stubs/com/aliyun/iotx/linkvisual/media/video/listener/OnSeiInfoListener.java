// Stand-in for the player SDK, which no registry here serves.
package com.aliyun.iotx.linkvisual.media.video.listener;

import com.aliyun.iotx.linkvisual.media.video.beans.SeiInfoBuffer;

public interface OnSeiInfoListener {
    void onSeiInfoUpdate(SeiInfoBuffer seiInfo);
}
