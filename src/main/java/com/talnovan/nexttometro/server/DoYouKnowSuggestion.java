package com.talnovan.nexttometro.server;

import a.a.a.a.e_2;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.b.a.a.p;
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
        appVersion = MainActivity.appVersion2;
        this.context =context;
        submit(title,description);
    }
    private void submit(final String title,final String description){
        com.b.a.a.a_2 client = new com.b.a.a.a_2();
        client.a(10000);
        p params = new p();
        params.a("deviceid", deviceId);
        params.a("dTitle", title);
        params.a("dDesc", description);
        Log.d("DO_YOU_KNOW_SUGG", "VALUES ARE  : "+title + "description is: "+description);
        client.a("http://transit-backend.example/AndroidFilesV5.5/uploadDYKCards.php", params, new com.b.a.a.c() {
            @Override
            public void a(int i, e_2[] headers, byte[] responseBody) {
                Log.d("DO_YOU_KNOW_SUGG", "on success");
                try {
                    String response = new String(responseBody, "UTF-8");
                    response = response.trim();
                    Log.d("DO_YOU_KNOW_SUGG","response after DO_YOU_KNOW_SUGG "+response);
                    Toast.makeText(context, response.trim(), Toast.LENGTH_LONG).show();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void a(int i, e_2[] headers, byte[] responseBody, Throwable throwable) {

            }
        });
    }

}
