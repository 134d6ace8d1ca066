// Stand-in for Firebase's FirebaseInstanceIdService. No Firebase server refreshes tokens here: a run
// calls onTokenRefresh, as the server would.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
