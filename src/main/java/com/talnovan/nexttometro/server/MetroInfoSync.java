/*
 * Pulls changed station records from the backend and mirrors them into the local database.
 * Construction opens the MyPref preferences and DbController and reads the app version.
 * loadSyncState then picks the stored sync timestamp and the saved station ids and calls
 * requestSync, so creating an instance starts a network call. applyResponse applies the JSON array
 * reply by inserting, replacing or deleting stations, then records the newest timestamp seen for
 * the next sync.
 */
package com.talnovan.nexttometro.server;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.model.MetroDetails;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetroInfoSync {
    Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    DbController database;
    String appVersion;
    MetroDetails metroInfo;
    String metroInfoUpdatedOn, syncTime;
    Date lastSyncDate, updateDate;
    /**
     * Used as the sync point until one has been stored, then loadSyncState overwrites it. It must
     * match dateFormat's pattern because applyResponse parses it.
     */
    String defaultSyncDate="2018-11-22 11:11:11";
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    ArrayList<String> savedMetroIds = new ArrayList<>();

    public MetroInfoSync(Context context) {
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

    private void loadSyncState() {
        metroInfoUpdatedOn = preferences.getString("myMetroInfoUpdatedOn",null);
        if(metroInfoUpdatedOn != null) {
            defaultSyncDate = metroInfoUpdatedOn;
        }
        // A snapshot of the ids present before this sync; removeIfSaved checks against this list,
        // not the live table.
        savedMetroIds = database.getStationIds();
        requestSync();
    }

    public void requestSync() {
        syncTime = DateFormat.getTimeInstance().format(new Date());
        com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();

        RequestParams params = new RequestParams();
        // The last sync timestamp is sent so the server can return records changed after it.
        params.put("myAddressUpdatedOn",defaultSyncDate);
        Log.d("MetroInfoFetch", "last sync date is : " + defaultSyncDate);
        params.put("myAppVersion", appVersion);
        httpClient.post("http://transit-backend.example/AndroidFilesV5.5/syncMetroInfoData.php", params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                Log.d("MetroInfoFetch", "Dialog canceled");
            }

            @Override
            public void onStart() {
                Log.d("MetroInfoFetch", "in onStat of sync");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                String message = "";
                try {
                    message = new String(responseBody, "UTF-8");
                    Log.d("MetroInfoFetch", " Response is " + message);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    // If decoding failed, message is empty and the JSONArray parse inside
                    // applyResponse throws a JSONException that it catches, so nothing is written.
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

    /**
     * Expects entries newest first. The first entry's updateDate becomes the next sync point, and
     * the loop stops at the first entry that is not later than the last sync. Example: last sync
     * T, entries dated T+2h, T+1h, T: the first two are applied, the third ends the loop, and T+2h
     * is stored. An empty array returns before anything is stored.
     */
    public void applyResponse(String response) throws ParseException {
        // A stored value not in yyyy-MM-dd HH:mm:ss form throws ParseException here, before any
        // record is touched.
        lastSyncDate = dateFormat.parse(defaultSyncDate);
        JSONArray array;
        String top = null;
        try {
            array = new JSONArray(response);
            if (array.length() == 0) return;
            for (int i = 0; i < array.length(); i++) {
                JSONObject json_data = (JSONObject) array.get(i);
                String updateDate = json_data.get("updateDate").toString();
                if(i==0){
                    top=updateDate;
                }
                this.updateDate = dateFormat.parse(updateDate);
               if(this.updateDate.after(lastSyncDate)) {
                   String flag = json_data.get("flag").toString();
                   String metroId = json_data.get("MetroID").toString();
                   // Flag "1" means add or update; any other value deletes the station.
                   if(flag.equalsIgnoreCase("1")) {
                       String metroName = json_data.get("MetroName").toString();
                       String metroLine = json_data.get("MetroLine").toString();
                       String phoneNo = json_data.get("PhoneNo").toString();
                       String metroTime1 = json_data.get("MetroTime1").toString();
                       String metroTime2 = json_data.get("MetroTime2").toString();
                       String parkingFacility = json_data.get("ParkingFacility").toString();
                       String feederServices = json_data.get("FeederServices").toString();
                       String landLine = json_data.get("LandLine").toString();
                       String atm = json_data.get("ATM").toString();
                       String toilet = json_data.get("Toilet").toString();
                       String gateInfo = json_data.get("GateInfo").toString();
                       String latitude = json_data.get("Latitude").toString();
                       String longitude = json_data.get("Longitude").toString();
                       // Each JSON field is stored through a fixed MetroDetails setter whose name
                       // does not follow the field, so go by this list when reading or adding
                       // fields.
                       this.metroInfo = new MetroDetails();
                       this.metroInfo.setName(metroId);
                       this.metroInfo.setStartDate(metroName);
                       this.metroInfo.setEndDate(metroLine);
                       this.metroInfo.setSubject(phoneNo);
                       this.metroInfo.setImageUrl(metroTime1);
                       this.metroInfo.setType(metroTime2);
                       this.metroInfo.setCreationDate(parkingFacility);
                       this.metroInfo.setNotificationId(feederServices);
                       this.metroInfo.setMessage(landLine);
                       this.metroInfo.setLink(atm);
                       this.metroInfo.setCategory(toilet);
                       this.metroInfo.setDescription(gateInfo);
                       this.metroInfo.setMetroName(latitude);
                       this.metroInfo.setPlaceName(longitude);
                       // Deleting first makes the insert act as a replace for an id that already
                       // existed.
                       removeIfSaved(metroId);
                       new DbController(context).insertStation(this.metroInfo);
                   }else{
                       database.deleteStation(metroId);
                   }
               }else{
                   // stop at the first entry that is not newer than the last sync
                   break;
               }

            }
            // Reached only after the loop. A JSONException on any entry skips this step even
            // though earlier entries are already in the database, so the next sync asks again from
            // the old point.
            editor.putString("myMetroInfoUpdatedOn",top);
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the station only if its id is in the snapshot, stopping at the first match.
     */
    public void removeIfSaved(String metroID){
        for(String id : savedMetroIds){
            if(id.equals(metroID)){
                database.deleteStation(metroID);
                break;
            }
        }
    }
}
