// Stand-in for the player SDK, which no registry here serves.
package com.aliyun.iotx.linkvisual.media.video.beans;

import java.nio.ByteBuffer;

public class SeiInfoBuffer {
    public ByteBuffer seiDirectBuffer;
    public int length;

    public SeiInfoBuffer(int size) {
        seiDirectBuffer = ByteBuffer.allocateDirect(size);
    }
}
