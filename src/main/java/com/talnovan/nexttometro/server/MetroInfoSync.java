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
    String defaultSyncDate="2018-11-22 11:11:11";
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    ArrayList<String> savedMetroIds = new ArrayList<>();

    public MetroInfoSync(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences("MyPref", 0);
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
        savedMetroIds = database.getStationIds();
        requestSync();
    }

    public void requestSync() {
        syncTime = DateFormat.getTimeInstance().format(new Date());
        com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();

        RequestParams params = new RequestParams();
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

    public void applyResponse(String response) throws ParseException {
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
                   String _null = json_data.get("MetroID").toString();
                   if(flag.equalsIgnoreCase("1")) {
                       String n_flag = json_data.get("MetroName").toString();
                       String n_name = json_data.get("MetroLine").toString();
                       String n_subject = json_data.get("PhoneNo").toString();
                       String n_type = json_data.get("MetroTime1").toString();
                       String n_categoryId = json_data.get("MetroTime2").toString();
                       String n_priority = json_data.get("ParkingFacility").toString();
                       String n_startingDate = json_data.get("FeederServices").toString();
                       String n_endDate = json_data.get("LandLine").toString();
                       String n_imageName = json_data.get("ATM").toString();
                       String n_companyName = json_data.get("Toilet").toString();
                       String n_couponCode = json_data.get("GateInfo").toString();
                       String n_address = json_data.get("Latitude").toString();
                       String n_websiteShoplink = json_data.get("Longitude").toString();
                       this.metroInfo = new MetroDetails();
                       this.metroInfo.setName(_null);
                       this.metroInfo.setStartDate(n_flag);
                       this.metroInfo.setEndDate(n_name);
                       this.metroInfo.setSubject(n_subject);
                       this.metroInfo.setImageUrl(n_type);
                       this.metroInfo.setType(n_categoryId);
                       this.metroInfo.setCreationDate(n_priority);
                       this.metroInfo.setNotificationId(n_startingDate);
                       this.metroInfo.setMessage(n_endDate);
                       this.metroInfo.setLink(n_imageName);
                       this.metroInfo.setCategory(n_companyName);
                       this.metroInfo.setDescription(n_couponCode);
                       this.metroInfo.setMetroName(n_address);
                       this.metroInfo.setPlaceName(n_websiteShoplink);
                       removeIfSaved(_null);
                       new DbController(context).insertStation(this.metroInfo);
                   }else{
                       database.deleteStation(_null);
                   }
               }else{
                   // stop at the first entry that is not newer than the last sync
                   break;
               }

            }
            editor.putString("myMetroInfoUpdatedOn",top);
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void removeIfSaved(String metroID){
        for(String id : savedMetroIds){
            if(id.equals(metroID)){
                database.deleteStation(metroID);
                break;
            }
        }
    }
}
