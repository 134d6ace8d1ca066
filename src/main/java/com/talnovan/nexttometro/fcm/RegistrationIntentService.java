/*
 * Registers this install with the app server. On each start it reads the app version, the current
 * FCM token and the device's ANDROID_ID, subscribes to the global topic and posts the three
 * values. They travel through the fields appVersion, fcmToken and deviceId, so onHandleIntent must
 * set them before registerToken runs. The server's status field sets two preference flags,
 * sentTokenToServer_fcm and allreadyRegiter_fcm: true for status 1 and false otherwise. Both flags
 * are also set to false when any step in onHandleIntent throws.
 */
package com.talnovan.nexttometro.fcm;

import cz.msebera.android.httpclient.Header;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIntent";
    SharedPreferences preferences;
    private String deviceId = "";

    String fcmToken = "";
    String appVersion = "";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        try {
            loadAppVersion();
            String token = FirebaseInstanceId.getInstance().getToken();
            Log.d(TAG, "FCM Token" + token);
            FirebaseMessaging.getInstance().subscribeToTopic("global");
            // Set before registerToken so that the later post carries it; fcmToken is copied from
            // token on the next line for the same reason.
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            fcmToken = token;
            registerToken();

        } catch (Exception e) {
            // Mark the token as not registered.
            sharedPreferences.edit().putBoolean("sentTokenToServer_fcm", false).apply();
            sharedPreferences.edit().putBoolean("allreadyRegiter_fcm", false).apply();
        }
    }

    private void registerToken() {
        // doInBackground does no work; the task exists only to run sendRegistrationToServer from
        // onPostExecute, which executes on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return "";
            }

            @Override
            protected void onPostExecute(String msg) {
                sendRegistrationToServer(fcmToken);
            }
        }.execute(null, null, null);
    }

    /**
     * Sends the registration token together with the app version and device id to the server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        AsyncHttpClient client = new AsyncHttpClient();
        // Ten seconds, given in milliseconds.
        client.setTimeout(10000);
        RequestParams params = new RequestParams();
        params.put("registrationId", token);
        params.put("appVersion", appVersion);
        params.put("deviceId", deviceId);
        Log.d(TAG, "Sending tocken to server : " + token
                + "app version is: " + appVersion
                + "device id is: " + deviceId);
        client.post(
                "https://app-server.example/AndroidFilesV5.5/registerUserNew.php",
                params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(
                            int statusCode,
                            Header[] headers,
                            byte[] responseBody) {
                        Log.d(TAG, "on success");

                        try {
                            String response = new String(responseBody, "UTF-8");

                            Log.d(TAG, "response after registeration " + response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                String status = jsonObject.get("status").toString();
                                // Status is compared with "1" ignoring case, and any other value
                                // clears both flags. A body that is not JSON, or that has no
                                // status field, throws JSONException and leaves the flags
                                // unchanged.
                                if (status.equalsIgnoreCase("1")) {

                                    preferences.edit().putBoolean("sentTokenToServer_fcm", true).apply();
                                    preferences.edit().putBoolean("allreadyRegiter_fcm", true).apply();
                                } else {
                                    preferences.edit().putBoolean("sentTokenToServer_fcm", false).apply();
                                    preferences.edit().putBoolean("allreadyRegiter_fcm", false).apply();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed request leaves both preference flags as they were.
                    @Override
                    public void onFailure(
                            int statusCode,
                            Header[] headers,
                            byte[] response,
                            Throwable error) {

                    }
                });
    }

    private void loadAppVersion() {
        PackageManager pm = getApplicationContext().getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo(
                    getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup failed, pInfo is still null here, so this line throws.
        // onHandleIntent catches that and records the token as not registered.
        appVersion = pInfo.versionName;
    }
}
