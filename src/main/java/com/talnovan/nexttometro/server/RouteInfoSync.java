/*
 * Fetches route records from the backend and mirrors them into the local route table, following
 * the same flow as station sync. Construction loads preferences, the database and the app version.
 * loadSyncState then reads the stored sync timestamp and route ids and calls requestSync, so
 * creating an instance starts the request. applyResponse stores every entry according to its flag
 * and saves the last entry's updateDate as the next sync point.
 */
package com.talnovan.nexttometro.server;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.model.OfferRecord;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteInfoSync{
    Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    DbController database;
    String appVersion;
    OfferRecord route;
    String routeUpdatedOn,syncTime;
    Date lastSyncDate;
    String defaultSyncDate="2018-11-22 11:11:11";
    DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Day-only format for the once-per-day marker written in applyResponse; dateTimeFormat is the
     * one used for sync timestamps.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    ArrayList<String> savedRouteIds = new ArrayList<>();

    public RouteInfoSync(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        database = new DbController(context);
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        loadSyncState();
    }
    public void loadSyncState(){
        routeUpdatedOn = preferences.getString("myRouteInfoUpdatedOn",null);
        if(routeUpdatedOn != null){
            defaultSyncDate = routeUpdatedOn;
        }
        savedRouteIds = database.getRouteIds();
        requestSync();
    }
    /**
     * No entry is skipped by date: every entry is applied, and the sync point comes from the last
     * entry, so the server is expected to send entries oldest first. Example: entries dated T1,
     * T2, T3 are all applied and T3 is stored.
     */
    public void applyResponse(String response) throws ParseException {
        lastSyncDate = dateTimeFormat.parse(defaultSyncDate);
        // Today's date is recorded as soon as a reply is handled and before parsing, so it is
        // saved even for an empty or malformed array.
        preferences.edit().putString("myRouteInfoLastUpdatedDateOn", dateFormat.format(new Date())).apply();
        Log.d("RouteInfoFetch","Route Updates for a day is :::: "+ dateFormat.format(new Date()));
        JSONArray array;
        String top="";
        try {
            array = new JSONArray(response);
            if (array.length() == 0) return;
            Log.d("RouteInfoFetch","Total new Route Count is :::: "+array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject json_data = (JSONObject) array.get(i);
                String updateDate = json_data.get("updateDate").toString();
                if(i==(array.length()-1)){
                    top=updateDate;
                }
                String flag = json_data.get("flag").toString();
                String routeId = json_data.get("dmrcRouteInfoId").toString();
                String source = json_data.get("Source").toString();
                String destination = json_data.get("Destination").toString();
                String distance = json_data.get("Distance").toString();
                String time = json_data.get("Time").toString();
                String fare = json_data.get("Fare").toString();
                String junctionsCount = "";
                // JunctionsCount is optional and defaults to empty text. Junctions come from
                // Junctions, else from route1_Junctions, else empty text.
                if(json_data.has("JunctionsCount")){
                    junctionsCount = json_data.get("JunctionsCount").toString();
                }
                String junctions = "";
                if(json_data.has("Junctions")){
                    junctions = json_data.get("Junctions").toString();
                }else if(json_data.has("route1_Junctions")) {
                    junctions = json_data.get("route1_Junctions").toString();
                }
                // Route fields are stored through OfferRecord setters in this fixed pairing; go by
                // this list, not by the setter names.
                route = new OfferRecord();
                route.setId(routeId);
                route.setTitle(source);
                route.setCreatedOn(destination);
                route.setExpiresOn(distance);
                route.setShopName(time);
                route.setDiscount(fare);
                route.setCode(junctionsCount);
                route.setImageUrl(junctions);
                // Flag "1" replaces the route by deleting and then inserting, and "-1" deletes it.
                // Any other flag leaves the table unchanged.
                if(flag.equalsIgnoreCase("1")) {
                        database.deleteRoute(routeId);
                        database.insertRoute(route);
                }else if(flag.equalsIgnoreCase("-1")){
                        database.deleteRoute(routeId);
                }
            }
            // Skipped if any entry throws a JSONException, which leaves the old sync point in
            // place even though earlier entries were already written.
            editor.putString("myRouteInfoUpdatedOn",top);
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestSync() {
        syncTime = DateFormat.getTimeInstance().format(new Date());
        com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put("myRouteUpdatedOn",defaultSyncDate);
        params.put("myAppVersion", appVersion);
        Log.d("RouteInfoFetch", "Route last sync date is :::: " + defaultSyncDate);
        httpClient.post("http://transit-backend.example/AndroidFilesV5.5/syncRouteData.php", params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                Log.d("RouteInfoFetch", "Dialog canceled");
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                String message = "";
                try {
                    message = new String(responseBody, "UTF-8");
                    Log.d("RouteInfoFetch", "Response is " + message);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    applyResponse(message);
                }catch (ParseException e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {

            }
        });

    }
}
