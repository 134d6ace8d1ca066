/*
 * Fetches a route summary from a server, falling back to the stored route when offline, when the
 * request fails or when no answer arrives within 5000 ms. onCreate sets up the toolbar, resolves
 * the two station names from the intent into ids and binds views, while loading starts in
 * onResume, so every return to the screen reloads. fetchRouteData posts a timeout on the shared
 * handler as the request starts, and success, failure and completion remove it. Failure paths show
 * a retry snackbar, and after each request a terms dialog appears unless the user has opted out
 * through preferences.
 */
package com.talnovan.nexttometro.route;

import cz.msebera.android.httpclient.Header;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.MainActivity;
import com.talnovan.nexttometro.R;
import com.talnovan.nexttometro.customclasses.NetworkChecker;
import com.talnovan.nexttometro.model.OfferRecord;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteSummaryActivityOnline extends AppCompatActivity {
    /**
     * Static, so shared by all instances and replaced in each onCreate; both the request and the
     * database fallback read them.
     */
    private static String sourceMetroId;
    private static String destMetroId;
    private TextView fromMetroText;
    private TextView toMetroText;
    private TextView distanceText;
    private TextView timeText;
    private TextView fareText;
    private TextView interchangeText;
    private TextView stationCountText;
    private Handler handler;
    private ArrayList<OfferRecord> routeList;
    /**
     * Kept so retry and onResume can close a dialog left open before a new request's onFinish may
     * open another.
     */
    private AlertDialog termsDialog;
    private LinearLayout mainLayout;
    private DbController database;
    private OfferRecord route;
    /**
     * Holds the most recent error snackbar so onSuccess and dismissSnackbar can close it.
     */
    private Snackbar snackbar;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private String fromStation;
    private String toStation;
    int stationCount;
    private AdView adView;


    /**
     * Each call replaces the stored snackbar; the chained setDuration keeps it up for 8000 ms
     * instead of LENGTH_LONG.
     */
    private void showErrorSnackbar(String message) {
        snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Closing an open dialog first stops the next request's onFinish from
                        // stacking a second dialog over it.
                        if (termsDialog != null && termsDialog.isShowing()) {
                            termsDialog.dismiss();
                        }
                        checkConnectivityAndLoad();
                    }
                }).setDuration(8000);
        snackbar.setActionTextColor(Color.RED);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        textView.setMaxLines(5);
        snackbar.show();
    }

    /**
     * Must run before any load, since mainLayout anchors every snackbar and the text views are
     * written by both the server and database paths.
     */
    private void initViews() {
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        fromMetroText = (TextView) findViewById(R.id.fromMetro);
        toMetroText = (TextView) findViewById(R.id.toMetro);
        distanceText = (TextView) findViewById(R.id.distance);
        timeText = (TextView) findViewById(R.id.timetext);
        fareText = (TextView) findViewById(R.id.fare);
        interchangeText = (TextView) findViewById(R.id.interchange);
        stationCountText = (TextView) findViewById(R.id.station);
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void showTermsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(RouteSummaryActivityOnline.this);
        View view = getLayoutInflater().inflate(R.layout.term_and_condition_route_dialog, null);
        builder.setView(view);

        final CheckBox doNotCheck = (CheckBox) view.findViewById(R.id.donotCheck);
        Button iagreeBtn = (Button) view.findViewById(R.id.iagreeBtn);
        iagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // commit writes the opt-out flag synchronously, so the check in onFinish sees it
                // on the very next request.
                if (doNotCheck.isChecked()) {
                    prefsEditor.putBoolean("donotshowagainroutefareinfo", true);
                    prefsEditor.commit();
                }
                termsDialog.dismiss();
            }
        });
        termsDialog = builder.create();
        termsDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        // With outside touches ignored and the key listener below, only the agree button closes
        // the dialog.
        termsDialog.setCanceledOnTouchOutside(false);
        termsDialog.show();

        // Swallow every key, so the dialog can only be closed with the agree button
        termsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {

                return true;
            }
        });
    }

    /**
     * If no route is stored, routeList keeps its previous value, which is null before the first
     * successful lookup, and displayRoute then sets only the station names.
     */
    private void loadRouteFromDatabase() {
        route = database.getRoute(sourceMetroId, destMetroId);
        if (route != null) {

            if (route.getImageUrl() != null && !route.getImageUrl().equalsIgnoreCase("")) {
                new RouteSummaryLoader(this, getApplicationContext(), route.getImageUrl());
            }

            routeList = new RouteSummaryLoader().parseJourneys(route.getSummary());
            // Counts '#'-separated junctions, so "A#B#C" gives 3 and an empty string gives 1.
            stationCount = route.getImageUrl() == null ? 0 : route.getImageUrl().split("#").length;
        }
        displayRoute();
    }

    private void displayRoute() {

        fromMetroText.setText(fromStation);
        toMetroText.setText(toStation);

        // The null check is needed because routeList is only assigned from parseJourneys.
        if (routeList != null && routeList.size() > 0) {
            distanceText.setText(routeList.get(0).getExpiresOn().toUpperCase().trim());
            timeText.setText(routeList.get(0).getShopName().toUpperCase().trim());
            interchangeText.setText(routeList.get(0).getCode().toUpperCase().trim());
            fareText.setText(routeList.get(0).getDiscount().toUpperCase().trim());
            stationCountText.setText("" + stationCount);
        }
    }

    /**
     * Offline loads the stored route at once and offers retry; online the server path decides,
     * with its own fallbacks.
     */
    private void checkConnectivityAndLoad() {
        NetworkChecker nCheck = new NetworkChecker(getApplicationContext());
        if (!nCheck.isConnected()) {
            loadRouteFromDatabase();
            showErrorSnackbar("No internet connection. For updated results, check your connection and try again");
        } else {
            fetchRouteData();
        }
    }

    /**
     * Fills the views straight from the server reply rather than through routeList. The body must
     * not be null, and an empty body changes nothing.
     */
    public void parseResponse(final String responseBody) {

        if (!responseBody.isEmpty() && !"".equalsIgnoreCase(responseBody) && responseBody.length() > 0) {

            try {
                // The reply must be a JSON array whose first object has Junctions, Distance, Time,
                // JunctionsCount and Fare; a missing key or a non-array body throws JSONException,
                // caught below, which can leave some views already updated. An empty array changes
                // nothing.
                JSONArray jsonArray = new JSONArray(responseBody);
                if (jsonArray.length() != 0) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                    String junctions = jsonObject.get("Junctions").toString();
                    new RouteSummaryLoader(this, getApplicationContext(), junctions);
                    // For a Junctions value of "X#Y#Z" this gives 3.
                    stationCount = junctions.split("#").length;

                    fromMetroText.setText(fromStation);
                    toMetroText.setText(toStation);

                    distanceText.setText(jsonObject.get("Distance").toString());
                    timeText.setText(jsonObject.get("Time").toString());
                    interchangeText.setText(jsonObject.get("JunctionsCount").toString());
                    fareText.setText(jsonObject.get("Fare").toString());
                    stationCountText.setText("" + stationCount);
                }
            } catch (JSONException e) {
                Log.e("Next setAllValuesToView", "Unable to fetch properties from JSONObject", e);
                e.printStackTrace();
            }
        }
    }

    public void fetchRouteData() {
        try {

            com.loopj.android.http.AsyncHttpClient asyncHttpClient = new com.loopj.android.http.AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("sourceMetroId", sourceMetroId);
            params.put("destinationMetroId", destMetroId);
            // The request also carries a fixed corp value and the device id, location and app
            // version read from MainActivity's static fields.
            params.put("corp", "DMRC");
            params.put("deviceid", MainActivity.deviceId);
            // Latitude and longitude are boxed as Double before being added.
            params.put("latitude", Double.valueOf(MainActivity.latitude));
            params.put("longitude", Double.valueOf(MainActivity.longitude));
            params.put("appVersion", MainActivity.appVersion);

            asyncHttpClient.post("https://transitapp.example/AndroidFilesV5.5/fareNRouteData.php",
                    params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onRetry(int statusCode) {
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {

                            try {
                                if (snackbar != null && snackbar.isShown()) {
                                    snackbar.dismiss();
                                }
                                // Cancels the pending timeout; if the timeout already ran, this
                                // reply still overwrites the database values it displayed.
                                handler.removeCallbacks(timeoutRunnable);
                                // The body is decoded as UTF-8 before parsing.
                                String response = new String(responseBody, "UTF-8");
                                parseResponse(response);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {

                            // Failure falls back the same way the timeout does, after cancelling
                            // it so the fallback does not run twice.
                            handler.removeCallbacks(timeoutRunnable);
                            loadRouteFromDatabase();
                            showErrorSnackbar("No server connectivity. For updated results, check your internet and try again");
                        }

                        @Override
                        public void onStart() {
                            // Starts the 5000 ms timeout when the request begins.
                            handler.postDelayed(timeoutRunnable, 5000);
                        }

                        // Called once the request completes, after success or failure.
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Shows the terms dialog unless the opt-out flag has been saved or the
                            // screen has been left, then removes the timeout.
                            if (!isFinishing() && !isDestroyed() && !prefs.getBoolean("donotshowagainroutefareinfo", false)) {
                                showTermsDialog();
                            }
                            handler.removeCallbacks(timeoutRunnable);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the activity but reads handler only when it runs, by which time onCreate has
     * set it.
     */
    Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            // Removing any other queued copies keeps a repeated fetch from triggering a second
            // fallback.
            handler.removeCallbacks(timeoutRunnable);
            loadRouteFromDatabase();
            showErrorSnackbar("No server connectivity. For updated results, check your internet and try again");
        }
    };

    public void dismissSnackbar() {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_summary);

        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        Drawable upArrow = getResources().getDrawable(R.drawable.back);
        upArrow.setColorFilter(getResources().getColor(R.color.white),
                PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        database = new DbController(getApplicationContext());
        handler = new Handler();

        prefs = getApplicationContext().getSharedPreferences("MyPref",
                MODE_PRIVATE);
        prefsEditor = prefs.edit();

        fromStation = getIntent().getStringExtra("fromstation");
        toStation = getIntent().getStringExtra("tostation");
        sourceMetroId = database.getStationIdByName(fromStation);
        destMetroId = database.getStationIdByName(toStation);

        // Data loading is left to onResume, which always follows onCreate.
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A dialog from an earlier request is closed before reloading, because the new request may
        // show another.
        if (termsDialog != null && termsDialog.isShowing()) {
            termsDialog.dismiss();
        }
        checkConnectivityAndLoad();
    }
}
