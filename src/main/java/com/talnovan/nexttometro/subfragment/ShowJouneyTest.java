/*
 * Shows a metro journey between two stations as an expandable list. onCreate reads the station
 * names from the launching intent, turns them into ids through DbController, and copies the device
 * id and location from MainActivity's statics. Each onResume shows a progress dialog and posts the
 * request in fetchJourney, which also arms a 10-second timeout. The reply goes to handleResponse,
 * which parses it and passes its junction string to showJunctions to build the header, the child
 * map and the MetroDetails rows for the adapter. When the request ends, a one-time terms dialog
 * appears unless the user has opted out.
 */
package com.talnovan.nexttometro.subfragment;

import cz.msebera.android.httpclient.Header;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.MainActivity;
import com.talnovan.nexttometro.R;
import com.talnovan.nexttometro.adapters.StationListAdapter;
import com.talnovan.nexttometro.model.MetroDetails;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowJouneyTest extends AppCompatActivity {

    /**
     * These statics belong to the class, not to one screen, so they outlive an instance; onCreate
     * overwrites them each time the activity is created.
     */
    private static String deviceId = "";
    public static String routeInfo = "";
    private static String fromStation;
    private static String toStation;
    private static String sourceMetroId;
    private static String destinationMetroId;

    private static double metroLatitude;
    private static double metroLongitude;
    private static double latitude;
    private static double longitude;

    /**
     * placeName is the only one of these read later, as the first half of the key lookup in
     * fetchJourney; routeFromMetro and distance are filled by handleResponse.
     */
    private String fromStationName, startStation, distanceToMetro, routeFromMetro, distance, placeName = "";
    private String serverResponse = "";
    private ProgressDialog progressDialog;
    private Handler handler;
    private String appVersion = "";
    private DbController dbController;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    StationListAdapter adapter;
    ExpandableListView listView;
    List<String> headers;
    List<String> junctions;
    HashMap<String, List<String>> childMap;
    private AlertDialog termsDialog;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Created once per activity instance and only appended to by addJunction; each new adapter
     * receives this same list object.
     */
    List<MetroDetails> metroDetailsList = new ArrayList<MetroDetails>();
    MetroDetails metroDetails;
    /**
     * Holds the last line name seen across addJunction calls, so a token without "~" takes the
     * line of the token before it.
     */
    String lineName = "";
    // Fires when the request has not completed within the timeout
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(timeoutRunnable);
            // This only shows a toast; the request keeps running, and a late reply still reaches
            // onSuccess or onFailure.
            Toast.makeText(ShowJouneyTest.this, "Slow coneection please try again later", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Must run after setContentView, or findViewById cannot find lvExp.
     */
    private void initViews() {
        appVersion = MainActivity.appVersion;
        listView = (ExpandableListView) findViewById(R.id.lvExp);
    }

    /**
     * The checkbox state is saved only when the button is pressed; the dialog cannot be closed any
     * other way.
     */
    private void showTermsDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShowJouneyTest.this);
        View dialogView = getLayoutInflater().inflate(R.layout.term_and_condition_route_dialog, null);
        dialogBuilder.setView(dialogView);
        final CheckBox donotCheck = (CheckBox) dialogView.findViewById(R.id.donotCheck);



        Button iagreeBtn = (Button) dialogView.findViewById(R.id.iagreeBtn);
        iagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (donotCheck.isChecked()) {

                    // Same key that onFinish reads; commit writes it synchronously before the
                    // dialog closes.
                    editor.putBoolean("donotshowagainfareinfo", true);
                    editor.commit();
                }

                termsDialog.dismiss();
            }
        });


        // Kept in a field so the button's listener, created before the dialog exists, can dismiss
        // it.
        termsDialog = dialogBuilder.create();
        termsDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        termsDialog.setCanceledOnTouchOutside(false);
        termsDialog.show();
        // Consume all key events so the dialog can only be closed with the button
        termsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });


    }

    /**
     * Needs progressDialog to be non-null, which onResume guarantees by showing it before
     * fetchJourney. A body containing "routeapp" is handled as a connection failure; any other
     * non-empty body is parsed as a JSON array.
     */
    public void handleResponse(String response) {
        progressDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(ShowJouneyTest.this);
        if (response.contains("routeapp")) {
            builder.setMessage("Connection failed..\n\nKindly check internet Connection..");
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Restarts MainActivity in a fresh task that clears this screen's stack; the
                    // two extras tell it which tab and mode to open.
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("hometab", true);
                    intent.putExtra("forfeedback", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            });
            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(false);
            alert.show();
            alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Any key, including back, closes this screen instead of going to
                    // MainActivity.
                    finish();
                    return true;
                }
            });

        } else if (!response.isEmpty() && !"".equalsIgnoreCase(response)) {
            Log.d("next", "response is in post " + response);
            if (response.length() > 0) {
                try {

                    // Only the first element is used; an empty array leaves every field and the
                    // list unchanged.
                    JSONArray jsonarray = new JSONArray(response);
                    if (jsonarray.length() != 0) {

                        JSONObject responseObject = (JSONObject) jsonarray.get(0);
                        // get throws if a key is missing, and the catch below stops the rest. For
                        // example, if "Junctions" is absent, routeFromMetro and distance are
                        // already set, but no list is built and the coordinates keep their old
                        // values.
                        String lat = responseObject.get("latitude").toString();
                        String lon = responseObject.get("longitude").toString();
                        routeFromMetro = responseObject.get("routeFromMetro").toString();
                        distance = responseObject.get("distance").toString();
                        // Removing CR and LF leaves the route as one line of text.
                        routeFromMetro = routeFromMetro.replace("\r", "");
                        routeFromMetro = routeFromMetro.replace("\n", "");
                        String junction = responseObject.get("Junctions").toString();
                        showJunctions(junction);

                        // An empty string keeps the previous static coordinate.
                        if (!lat.equalsIgnoreCase("")) {
                            metroLatitude = Double.parseDouble(lat);
                        }
                        if (!lon.equalsIgnoreCase("")) {
                            metroLongitude = Double.parseDouble(lon);
                        }

                    }
                } catch (JSONException e) {
                    Log.e("Next setAllValuesToView", "Unable to fetch properties from JSONObject", e);
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Tokens are separated by "#". The first token is "id~line", the last is a bare station id,
     * and every token becomes a child row. Example: "12~Red#34~Blue#56" gives the header "name(12)
     * - name(56)", three children, and line indexes 0, 3, 3, because "56" takes Blue from the
     * token before it.
     */
    private void showJunctions(String junctionString) {

        String[] split = junctionString.split("#");
        headers = new ArrayList<String>();
        childMap = new HashMap<String, List<String>>();
        junctions = new ArrayList<String>();
        String stationName = "";
        for (int i = 0; i < split.length; i++) {
            // With a single token only this branch runs, so no header is added and the map key is
            // just the start station's name.
            if (i == 0) {
                String stn = split[i];
                // If the first token has no "~", stationName stays empty and the header starts
                // with " - ".
                if (stn.contains("~")) {
                    String[] stationParts = stn.split("~");
                    stationName = stationParts[0];
                    stationName = dbController.getStationNameById(stationName);
                }

            } else if (i == split.length - 1) {

                stationName += " - " + dbController.getStationNameById(split[i]);
                headers.add(stationName);
            }
            junctions.add(split[i]);
            addJunction(split[i]);
        }
        // The key matches the header only when there are at least two tokens.
        childMap.put(stationName, junctions);
        // A new adapter replaces the one set earlier, but it shares metroDetailsList.
        adapter = new StationListAdapter(this, headers, childMap, metroDetailsList);
        listView.setAdapter(adapter);

    }

    /**
     * Stores the raw token through setStartDate and the line's index through setCount, one
     * MetroDetails per token.
     */
    private void addJunction(String junction) {

        if (junction != null && junction.contains("~")) {
            String[] split = junction.split("~");
            lineName = split[1];
        }

        metroDetails = new MetroDetails();
        metroDetails.setStartDate(junction);
        metroDetails.setCount(getLineIndex(lineName));
        metroDetailsList.add(metroDetails);

    }


    // Maps a metro line name to its index; unmatched lines fall back to 6
    private int getLineIndex(String line) {

        // The checks run in order, so the first match wins. A name containing both "Red" and
        // "Green" gets 0.
        int index = 6;
        if (line.contains("Red")) {
            index = 0;
        } else if (line.contains("Yellow")) {
            index = 1;
        } else if (line.contains("Violet")) {
            index = 2;
        } else if (line.contains("Blue")) {
            index = 3;
        } else if (line.contains("Green")) {
            index = 4;
        } else if (line.contains("Airport")) {
            index = 5;
        } else if (line.contains("Rapid")) {
            index = 6;
        }
        return index;
    }

    /**
     * Returns at once; the reply arrives in the handler's callbacks. The toStation parameter hides
     * the static field, but the request ids come from the statics set in onCreate.
     */
    public void fetchJourney(String place, String toStation) {

        try {


            // The lookup key joins both names with " : ", so place "Park" and station "Central"
            // give "Park : Central".
            String dmrcMetroKey = dbController.getDmrcIdByUserName(place + " : " + toStation);

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("sourceMetroId", sourceMetroId);
            params.put("destinationMetroId", destinationMetroId);
            params.put("dmrc_key", dmrcMetroKey);
            params.put("corp", "DMRC");
            params.put("deviceid", deviceId);
            params.put("latitude", latitude);
            params.put("longitude", longitude);
            params.put("appVersion", appVersion);
            // Taken from the launching intent extra "searchingVia" on each call.
            params.put("searchTable", getIntent().getStringExtra("searchingVia"));
            // AsyncHttpResponseHandler delivers its callbacks on the thread that created it, here
            // the UI thread, so they can touch views and dialogs.
            client.post("http://routeapp.example/AndroidFilesV5.5/journeyNRouteData.php", params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {

                    try {
                        // Cancelling first keeps the timeout toast from showing after a reply that
                        // came in under 10 seconds.
                        ShowJouneyTest.this.handler.removeCallbacks(timeoutRunnable);
                        ShowJouneyTest.this.serverResponse = new String(bytes, "UTF-8");
                        ShowJouneyTest.this.handleResponse(ShowJouneyTest.this.serverResponse);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Dismisses only the progress dialog and shows a toast; the list stays as it
                    // was.
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                    }
                    ShowJouneyTest.this.handler.removeCallbacks(timeoutRunnable);
                    Toast.makeText(getApplicationContext(), "Slow coneection please try again later", Toast.LENGTH_SHORT).show();
                    Log.d("next", "Failed to response " + ShowJouneyTest.this.serverResponse + " status code is " + statusCode);

                }

                @Override
                public void onRetry(int i) {
                    Log.d("next", "Retrying again" + ShowJouneyTest.this.serverResponse);

                }

                @Override
                public void onStart() {
                    Log.d("for", "in onStat of sync");
                    // Each request arms its own 10-second timeout, which onSuccess, onFailure or
                    // onDestroy removes.
                    ShowJouneyTest.this.handler.postDelayed(timeoutRunnable, 10000L);
                }

                @Override
                protected void handleMessage(Message message) {
                    // A screen destroyed meanwhile gets no start, reply, failure or finish
                    if (!isDestroyed()) {
                        super.handleMessage(message);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                    // onFinish follows both success and failure, so the terms dialog appears
                    // either way until the opt-out flag is saved.
                    boolean doNotShowAgain = preferences.getBoolean("donotshowagainfareinfo", false);
                    if (!doNotShowAgain) {
                        showTermsDialog();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The handler and dbController are created here, before any onResume can call fetchJourney,
     * which depends on both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_jouney_test);
        initViews();
        Toolbar  toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable upArrow = getResources().getDrawable(R.drawable.back);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The device id and coordinates are copied from MainActivity once, when the screen is
        // created, and are not refreshed later.
        deviceId = MainActivity.deviceId;
        dbController = new DbController(this);
        handler = new Handler();


        fromStationName = getIntent().getStringExtra("fromstation");
        startStation = getIntent().getStringExtra("fromstation");
        distanceToMetro = getIntent().getStringExtra("distanceToMetro");
        placeName = getIntent().getStringExtra("placeName");
        fromStation = getIntent().getStringExtra("fromstation");
        toStation = getIntent().getStringExtra("tostation");
        sourceMetroId = dbController.getStationIdByName(fromStation);
        destinationMetroId = dbController.getStationIdByName(toStation);

        latitude = MainActivity.latitude;
        longitude = MainActivity.longitude;
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.myCoordinate);
        // The editor is created once here and reused by the terms dialog to save the opt-out flag.
        preferences = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Only the home button closes the screen here; the result still comes from the superclass.
        if (id == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When this extra is true, nothing is fetched and the list stays empty.
        boolean isDestinationMetro = getIntent().getBooleanExtra("isDestinationMetro", false);

        if (!isDestinationMetro) {
            // A load still running from an earlier resume gives way to this one
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Shown before the fetch because handleResponse and onFailure dismiss it.
            progressDialog = ProgressDialog.show(ShowJouneyTest.this, "Loading", "Please wait...");

            fetchJourney(placeName, toStation);

        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending timeout so its toast cannot fire after the screen is gone.
        handler.removeCallbacks(timeoutRunnable);
    }


}
