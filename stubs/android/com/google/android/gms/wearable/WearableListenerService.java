// Stand-in for WearableListenerService of play-services-wearable: a plain Service; messages
// from the watch come in through onMessageReceived (a test calls it with a MessageEvent).
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
