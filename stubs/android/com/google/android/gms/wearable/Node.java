// Stand-in for Node of play-services-wearable: a connected device (here only PairedWatch).
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
