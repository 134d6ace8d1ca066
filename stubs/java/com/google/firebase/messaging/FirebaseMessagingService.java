// Stand-in for Firebase messaging's FirebaseMessagingService. No push server can reach these
// machines: a run delivers a message by calling onMessageReceived, as the push server would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
