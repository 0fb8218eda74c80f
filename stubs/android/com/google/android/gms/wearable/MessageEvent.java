// Stand-in for MessageEvent of play-services-wearable: a message with its path and bytes,
// one sent by the watch (built by a test) or one the watch received (PairedWatch.received()).
package com.google.android.gms.wearable;

public class MessageEvent {

    private final String path;
    private final byte[] data;

    public MessageEvent(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }
}
