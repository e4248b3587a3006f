// Stand-in for the player SDK, which no registry here serves.
package com.aliyun.iotx.linkvisual.media.video;

public class PlayerException extends Exception {
    private final int code;

    public PlayerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
