// Stand-in for the player SDK, which no registry here serves.
package com.aliyun.iotx.linkvisual.media.video.beans;

public enum PlayerStoppedDrawingMode {
    ALWAYS_KEEP_LAST_FRAME
}
