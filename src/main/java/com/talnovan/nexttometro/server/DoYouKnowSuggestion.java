/*
 * Uploads a user-suggested card title and description and toasts the server's reply. The
 * constructor copies location, device id and app version from MainActivity's static fields and
 * posts at once, so creating an instance is the whole operation. Only the device id, title and
 * description go into the request.
 */
package com.talnovan.nexttometro.server;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.talnovan.nexttometro.MainActivity;

import java.io.UnsupportedEncodingException;

public class DoYouKnowSuggestion {
    Context context;
    private double latitude = 0, longitude = 0;
    private String deviceId = "", appVersion = "";

    public DoYouKnowSuggestion(Context context, String title, String description) {
        latitude = MainActivity.latitude ;
        longitude = MainActivity.longitude;
        deviceId =MainActivity.deviceId;
        appVersion = MainActivity.appVersion;
        this.context =context;
        submit(title,description);
    }
    private void submit(final String title,final String description){
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        // Ten seconds, given in milliseconds.
        client.setTimeout(10000);
        RequestParams params = new RequestParams();
        params.put("deviceid", deviceId);
        params.put("dTitle", title);
        params.put("dDesc", description);
        Log.d("DO_YOU_KNOW_SUGG", "VALUES ARE  : "+title + "description is: "+description);
        client.post("http://transit-backend.example/AndroidFilesV5.5/uploadDYKCards.php", params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                Log.d("DO_YOU_KNOW_SUGG", "on success");
                try {
                    // The body is decoded as UTF-8 and trimmed, so whitespace or newlines around
                    // the server's text do not appear in the toast.
                    String response = new String(responseBody, "UTF-8");
                    response = response.trim();
                    Log.d("DO_YOU_KNOW_SUGG","response after DO_YOU_KNOW_SUGG "+response);
                    Toast.makeText(context, response.trim(), Toast.LENGTH_LONG).show();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {

            }
        });
    }

}
