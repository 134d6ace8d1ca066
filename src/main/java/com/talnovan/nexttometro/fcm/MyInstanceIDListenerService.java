package com.talnovan.nexttometro.fcm;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {
    /**
     * Called when the InstanceID token is updated; starts the registration of the token.
     */
    @Override
    public void onTokenRefresh() {
        // Hands the refreshed token to RegistrationIntentService, which fetches and uploads it.
        Intent i= new Intent(this, RegistrationIntentService.class);
        startService(i);
    }
}
