// Not a Play services class: the one watch paired in this stand-in. It keeps, in order, what
// the app sent to it (path and bytes) for a test or the README start to read.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.List;

public class PairedWatch {

    public static final Node NODE = new Node() {
        @Override
        public String getId() {
            return "watch";
        }
    };

    private static final List<MessageEvent> RECEIVED = new ArrayList<>();

    static synchronized void deliver(String path, byte[] data) {
        RECEIVED.add(new MessageEvent(path, data.clone()));
    }

    public static synchronized List<MessageEvent> received() {
        return new ArrayList<>(RECEIVED);
    }

    public static synchronized void clear() {
        RECEIVED.clear();
    }
}
