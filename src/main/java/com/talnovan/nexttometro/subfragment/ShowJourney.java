/*
 * Shows the metro journey between two stations named in the launching intent, with an optional
 * walk leg from a place to the first station. Each resume runs loadJourney. Unless the intent
 * marks the destination as a metro, it shows a progress dialog. With no network it reads the
 * stored route from the local database; otherwise it posts the station ids, location and device
 * details to the journey server. A 5000 ms handler fallback, the failure callback and a JSON parse
 * error all show the stored route with a retry snackbar, while applyResponse fills the same views
 * from a server reply. After each request ends, a fare notice dialog appears unless the user has
 * opted out.
 */
package com.talnovan.nexttometro.subfragment;

import cz.msebera.android.httpclient.Header;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.MainActivity;
import com.talnovan.nexttometro.R;
import com.talnovan.nexttometro.customclasses.NetworkChecker;
import com.talnovan.nexttometro.model.OfferRecord;
import com.talnovan.nexttometro.route.RouteSummaryLoader;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are bound in onCreate, which must run before onResume starts the first load, because every
 * load path writes to those views.
 */
public class ShowJourney extends AppCompatActivity {

    public static String selectionPrefix = "";
    private TextView distanceText;
    private TextView fareText;
    private TextView interchangeText;
    private TextView stationText;
    private TextView timeText;
    private TextView walkText;
    private TextView routeText;
    private TextView distanceFromMetroText;
    private TextView placeNameText;
    private LinearLayout walkLayout;
    private RelativeLayout detailsLayout;
    private RelativeLayout errorLayout;
    private LinearLayout routeDetailLayout;

    private ProgressDialog progressDialog;
    private String distanceToMetro;
    private String routeFromMetro;
    private String fromStationName;
    private String placeName = "";
    private String response = "";
    private String appVersion = "";

    private DbController metroDatabase;
    /**
     * Held statically and set in each onCreate; read later by loadJourney, fetchJourney and the
     * show-more listener.
     */
    private static String toStation;
    private static String fromStation;

    private CoordinatorLayout coordinatorLayout;
    private Snackbar snackbar;
    private Button showMoreButton;
    private Handler handler;
    /**
     * Filled from the server reply's latitude and longitude; an empty value keeps whatever was
     * stored before.
     */
    private static double walkLatitude;
    private static double walkLongitude;
    /**
     * Copied in onCreate from MainActivity's location fields and sent as request parameters.
     */
    private static double currentLatitude;
    private static double currentLongitude;
    private String walkDistance;
    private String fromStationLabel;
    private static String deviceId = "";

    /**
     * Resolved in onCreate from the station names; they key both the local route lookup and the
     * server request.
     */
    private static String sourceMetroId;
    private static String destinationMetroId;

    private AlertDialog fareInfoDialog;


    /**
     * The "MyPref" store holding the fare notice opt-out flag, written through the editor below.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;


    private AdView adView;
    /**
     * Number of '#'-separated entries in the last junction string seen, from either the server
     * reply or the local image URL.
     */
    int junctionCount;


    /**
     * Fallback that runs when no server reply has cleared it within 5000 ms of the request start
     * (posted in onStart() below). It shows the route stored in the local database plus a retry
     * snackbar. It removes itself first, so it cannot fire twice from one post.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(timeoutRunnable);
            loadLocalJourney();
            showSnackbar("No server connectivity. For updated results, check your internet and try again");
        }
    };

    /**
     * Replaced by every loadLocalJourney call, and may become null when the database has no stored
     * route.
     */
    OfferRecord journeyResult = new OfferRecord();

    /**
     * Fills the summary views from a stored summary string. The station count comes from
     * junctionCount rather than from the summary.
     */
    private void displayRouteDetails(String summary) {

        // splitQuery must yield at least four parts, read in the order distance, time,
        // interchanges and fare.
        String[] summaryParts = new RouteSummaryLoader().splitQuery(summary);


        distanceText.setText(summaryParts[0]);
        timeText.setText(summaryParts[1]);
        interchangeText.setText(summaryParts[2]);
        fareText.setText(summaryParts[3].trim());

        // If the local record had no image URL, junctionCount still holds its earlier value (0
        // before any load).
        stationText.setText(junctionCount + "");


    }


    /**
     * Shows a long message whose RETRY action reruns loadJourney. That call dismisses any open
     * progress dialog and shows a new one.
     */
    private void showSnackbar(String message) {


        // setDuration(8000) replaces the LENGTH_LONG passed to make, so the message stays for 8
        // seconds.
        snackbar = Snackbar
                .make(coordinatorLayout, message, Snackbar.LENGTH_LONG)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadJourney();
                    }
                }).setDuration(8000);

        snackbar.setActionTextColor(Color.RED);

        // Reaches the snackbar's message view to recolour it and allow up to five lines for the
        // longer notices.
        TextView tv = (TextView) snackbar.getView().
                findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.YELLOW);
        tv.setMaxLines(5);

        snackbar.show();

    }

    /**
     * Binds every view and hides the error and details layouts until a result arrives. It also
     * wires the show-more button and starts the banner ad request.
     */
    private void initViews() {

        distanceText = (TextView) findViewById(R.id.distance);
        fareText = (TextView) findViewById(R.id.fare);
        interchangeText = (TextView) findViewById(R.id.interchange);
        stationText = (TextView) findViewById(R.id.station);
        timeText = (TextView) findViewById(R.id.timetext);
        walkText = (TextView) findViewById(R.id.walktext);
        routeText = (TextView) findViewById(R.id.routetext);
        walkLayout = (LinearLayout) findViewById(R.id.walkLayour);
        distanceFromMetroText = (TextView) findViewById(R.id.distanceFromMetro);
        routeDetailLayout = (LinearLayout) findViewById(R.id.routdetailFromMetro);

        placeNameText = (TextView) findViewById(R.id.placeName);
        showMoreButton = (Button) findViewById(R.id.showMorePlace);

        distanceText = (TextView) findViewById(R.id.distance);
        fareText = (TextView) findViewById(R.id.fare);
        interchangeText = (TextView) findViewById(R.id.interchange);
        stationText = (TextView) findViewById(R.id.station);

        errorLayout = (RelativeLayout) findViewById(R.id.errorlayout);
        errorLayout.setVisibility(View.GONE);

        detailsLayout = (RelativeLayout) findViewById(R.id.detailslayout);
        detailsLayout.setVisibility(View.GONE);

        setupShowMoreListener();

        // Read from MainActivity's static field; sent as the appVersion request parameter.
        appVersion = com.talnovan.nexttometro.MainActivity.appVersion;
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    private void setupShowMoreListener() {
        // Opens Next with a selection string in the same "place : station" form that fetchJourney
        // uses for its key lookup.
        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Next.class);
                intent.putExtra("fromShowJourney", true);
                intent.putExtra("Selection", placeName + " : " + toStation);
                startActivity(intent);
            }
        });
    }

    private void showFareInfoDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.term_and_condition_route_dialog, null);
        dialogBuilder.setView(dialogView);

        final CheckBox chkDoNotShow = (CheckBox) dialogView.findViewById(R.id.donotCheck);
        Button btnIAgree = (Button) dialogView.findViewById(R.id.iagreeBtn);
        btnIAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The opt-out is stored only when the box is ticked; commit writes it before the
                // dialog closes, so onFinish sees it on the next request.
                if (chkDoNotShow.isChecked()) {
                    preferencesEditor.putBoolean("donotshowagainfareinfo", true);
                    preferencesEditor.commit();
                }
                fareInfoDialog.dismiss();
            }
        });

        fareInfoDialog = dialogBuilder.create();
        fareInfoDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        fareInfoDialog.setCanceledOnTouchOutside(false);
        fareInfoDialog.show();

        fareInfoDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true; // Consume the event
            }
        });

    }

    /**
     * Shows the route stored for the current station id pair. The progress dialog is dismissed
     * whether or not a route was found.
     */
    private void loadLocalJourney() {
        journeyResult = metroDatabase.getRoute(sourceMetroId, destinationMetroId);
        // A null record leaves the details layout as it was.
        if (journeyResult != null) {

            if (journeyResult.getImageUrl() != null && !journeyResult.getImageUrl().equalsIgnoreCase("")) {

                RouteSummaryLoader routeSummaryLoader = new RouteSummaryLoader(ShowJourney.this, getApplicationContext(), journeyResult.getImageUrl());
                // For an image URL "A#B#C" the split yields 3, shown as the station count by
                // displayRouteDetails.
                junctionCount = journeyResult.getImageUrl().split("#").length;
            }


            displayRouteDetails(journeyResult.getSummary());
            placeNameText.setText(placeName);
            walkText.setText("Walk " + distanceToMetro + " Km");
            // The local record carries no route-from-metro text, so the route text and the
            // show-more button are hidden.
            routeText.setVisibility(View.GONE);
            showMoreButton.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.VISIBLE);
        }

        progressDialog.dismiss();
    }

    /**
     * Entry point for every load, from onResume and from the snackbar's retry action.
     */
    private void loadJourney() {

        // For a destination marked as a metro station, nothing is loaded; only the details layout
        // is revealed.
        if (getIntent().getBooleanExtra("isDestinationMetro", false)) {
            detailsLayout.setVisibility(View.VISIBLE);

        } else {
            // A load still running from an earlier resume gives way to this one
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(this, "Loading", "Please wait...");

            // Check internet connection
            NetworkChecker internetCheck = new NetworkChecker(getApplicationContext());


            // Offline, the stored route is shown straight away and no request or timeout is
            // started.
            if (!internetCheck.isConnected()) {

                loadLocalJourney();
                showSnackbar("No internet connection. For updated results, check your connection and try again");
            } else {

                fetchJourney(placeName, toStation);

            }
        }
    }

    /**
     * Turns a server reply body into view contents. Only the first array element is read.
     */
    public void applyResponse(String response) {
        progressDialog.dismiss();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);


        // A body containing "talnovan" is treated as a failure page rather than route JSON. OK
        // restarts MainActivity in a fresh task with the home and feedback extras.
        if (response.contains("talnovan")) {
            dialogBuilder.setMessage("Connection failed..\n\nKindly check internet Connection..");
            dialogBuilder.setNegativeButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent home = new Intent(getApplicationContext(), com.talnovan.nexttometro.MainActivity.class);
                            home.putExtra("hometab", true);
                            home.putExtra("forfeedback", true);
                            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            home.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(home);


                        }
                    });

            AlertDialog alert = dialogBuilder.create();
            alert.setCanceledOnTouchOutside(false);
            alert.show();

            // Any key, back included, closes this activity instead of following the OK path.
            alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    finish();
                    return true; // Consume the event
                }
            });
        } else {


            if (!response.isEmpty() && !"".equalsIgnoreCase(response)) {
                Log.d("next", "response is in post " + response);
                if (response.length() > 0) {
                    try {
                        // The body must be a JSON array. Each get call throws JSONException for a
                        // missing key, which drops into the local fallback below.
                        JSONArray jsonArray = new JSONArray(response);
                        // An empty array changes no views, and the progress dialog has already
                        // been dismissed.
                        if (jsonArray.length() != 0) {

                            JSONObject responseObject = (JSONObject) jsonArray.get(0);

                            String latitudeText = responseObject.get("latitude").toString();
                            String longitudeText = responseObject.get("longitude").toString();
                            routeFromMetro = responseObject.get("routeFromMetro").toString();
                            walkDistance = responseObject.get("distance").toString();
                            String junctions = responseObject.get("Junctions").toString();
                            // For Junctions "A#B#C#D" the split gives 4, which becomes the station
                            // count.
                            junctionCount = junctions.split("#").length;

                            // Carriage returns and line feeds are removed so the route shows as
                            // one continuous line.
                            routeFromMetro = routeFromMetro.replace("\r", "");
                            routeFromMetro = routeFromMetro.replace("\n", "");


                            // Coordinates are parsed only when non-empty; a non-numeric value
                            // throws NumberFormatException, which this catch does not handle.
                            if (!latitudeText.equalsIgnoreCase("")) {
                                walkLatitude = Double.parseDouble(latitudeText);
                            }
                            if (!longitudeText.equalsIgnoreCase("")) {
                                walkLongitude = Double.parseDouble(longitudeText);
                            }

                            distanceFromMetroText.setText("Walk for " + walkDistance + " Km");
                            walkText.setText("Walk " + distanceToMetro + " Km");
                            routeText.setText(routeFromMetro);

                            stationText.setText(junctionCount + "");

                            // JunctionsCount is optional; without it the interchange text is
                            // cleared rather than left from an earlier load.
                            if (responseObject.has("JunctionsCount")) {
                                String changeOvers = responseObject.get("JunctionsCount").toString();
                                interchangeText.setText(changeOvers);

                            } else {
                                interchangeText.setText("");
                            }

                            // Only the part before the first colon is shown, so "Park : Central"
                            // displays as "Park " with its trailing space.
                            String split[] = placeName.split(":");
                            if (split.length >= 0) placeNameText.setText(split[0]);
                            // Hands the raw Junctions string to RouteSummaryLoader together with
                            // this activity and the application context.
                            RouteSummaryLoader routeSummaryLoader = new RouteSummaryLoader(ShowJourney.this, getApplicationContext(), responseObject.get("Junctions").toString());

                            // Capitalised Distance, Time and Fare describe the metro leg, unlike
                            // the lowercase distance used for the walk above.
                            distanceText.setText(responseObject.get("Distance").toString());
                            timeText.setText(responseObject.get("Time").toString());
                            fareText.setText(responseObject.get("Fare").toString());
                            // Recomputes the same count that junctionCount already holds for this
                            // reply.
                            stationText.setText(responseObject.get("Junctions").toString().split("#").length + "");

                            detailsLayout.setVisibility(View.VISIBLE);
                            routeText.setVisibility(View.VISIBLE);
                            showMoreButton.setVisibility(View.VISIBLE);

                        }
                    } catch (JSONException e) {
                        // A malformed or incomplete reply is handled like a lost connection:
                        // stored route plus retry snackbar.
                        Log.e("Next setAllValuesToView", "Unable to fetch properties from JSONObject", e);
                        e.printStackTrace();
                        loadLocalJourney();
                        showSnackbar("No server connectivity. For updated results, check your internet and try again");
                    }
                }
            }
        }

    }

    /**
     * Get data of journey from server
     *
     * @param toStation
     */
    public void fetchJourney(String place, String toStation) {

        // Posts the journey request asynchronously. The handler callbacks clear the timeout, apply
        // the reply or fall back, and show the fare notice when the request ends.
        try {
            // The operator key is looked up by the "place : station" string, the same form the
            // show-more button passes on.
            String dmrcMetroKey = metroDatabase.getDmrcIdByUserName(place + " : " + toStation);

            //**************   Sending data to server ************************


            com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("sourceMetroId", sourceMetroId);
            params.put("destinationMetroId", destinationMetroId);

            params.put("dmrc_key", dmrcMetroKey);
            params.put("corp", "DMRC");
            params.put("deviceid", deviceId);
            params.put("latitude", Double.valueOf(currentLatitude));
            params.put("longitude", Double.valueOf(currentLongitude));
            params.put("appVersion", appVersion);
            // Passes the intent's "searchingVia" extra through unchanged; it is null when the
            // extra is absent.
            params.put("searchTable", getIntent().getStringExtra("searchingVia"));

            client.post("https://journey-server.example/AndroidFilesV5.5/journeyNRouteData.php", params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    try {
                        // A retry snackbar left from an earlier fallback is cleared once a reply
                        // arrives.
                        if (snackbar != null && snackbar.isShown()) {
                            snackbar.dismiss();
                        }
                        // A reply that arrives after the timeout fallback still runs, replacing
                        // the stored route with the server data.
                        handler.removeCallbacks(timeoutRunnable);
                        // UTF-8 is a charset every Java platform must support, so the catch below
                        // is not expected to run.
                        response = new String(responseBody, "UTF-8");
                        applyResponse(response);

                    } catch (UnsupportedEncodingException e) {

                        e.printStackTrace();

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    // On an HTTP or network failure, the stored route is shown, the dialog is
                    // closed and the pending timeout is cancelled.
                    loadLocalJourney();
                    showSnackbar("No server connectivity. For updated results, check your internet and try again");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    handler.removeCallbacks(timeoutRunnable);
                    errorLayout.setVisibility(View.GONE);
                    Log.d("next", "Failed to response " + response + " status code is " + statusCode);

                }

                @Override
                public void onRetry(int retryNo) {
                    Log.d("next", "Retrying again" + response);
                }

                @Override
                public void onStart() {
                    Log.d("ShowJourney", "in onStat of sync");
                    // Arms the fallback when the request starts; onSuccess, onFailure and
                    // onDestroy each cancel it.
                    handler.postDelayed(timeoutRunnable, 5000);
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
                    // Runs after both success and failure, so every finished request can raise the
                    // fare notice.
                    super.onFinish();

                    boolean doNotShowAgain = preferences.getBoolean("donotshowagainfareinfo", false);
                    if (!doNotShowAgain) {
                        showFareInfoDialog();
                    }

                }
            });

        } catch (Exception e) {
            // An exception while preparing the request, such as in the key lookup, shows the error
            // layout instead of any route.
            e.printStackTrace();
            errorLayout.setVisibility(View.VISIBLE);
            progressDialog.dismiss();
        }
    }

    public void dismissSnackbar() {

        if (snackbar != null) {
            if (snackbar.isShown()) {
                snackbar.dismiss();

            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    /**
     * Reads the intent extras, resolves station ids and creates the handler and preferences before
     * onResume starts loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_journey_activity_test1);

        initViews();

        Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
        actionBar.setTitle("");
        setSupportActionBar(actionBar);
        Drawable upArrow = getResources().getDrawable(R.drawable.back);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        deviceId = MainActivity.deviceId;
        metroDatabase = new DbController(this);
        fromStationName = getIntent().getStringExtra("fromstation");
        // fromstation feeds three fields; fromStation is the one used to resolve the source id.
        fromStationLabel = getIntent().getStringExtra("fromstation");
        distanceToMetro = getIntent().getStringExtra("distanceToMetro");
        placeName = getIntent().getStringExtra("placeName");
        fromStation = getIntent().getStringExtra("fromstation");
        toStation = getIntent().getStringExtra("tostation");

        // Both ids come from DbController's name lookup and are reused by the local fallback and
        // the request.
        sourceMetroId = metroDatabase.getStationIdByName(fromStation);
        destinationMetroId = metroDatabase.getStationIdByName(toStation);


        // The handler must exist before onResume, because fetchJourney's onStart posts the timeout
        // on it.
        handler = new Handler();

        // The walk row appears only when the intent supplied a distance to the metro.
        if (distanceToMetro == null) {
            walkLayout.setVisibility(View.GONE);
        } else {
            walkLayout.setVisibility(View.VISIBLE);
        }
        currentLatitude = MainActivity.latitude;
        currentLongitude = MainActivity.longitude;
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.myCoordinate);

        // Opened from the application context in private mode; the editor is kept for the fare
        // notice opt-out.
        preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        preferencesEditor = preferences.edit();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar's up arrow closes this screen like back does.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A notice still open from the previous load is closed, because the request started below
        // can raise a new one.
        if (fareInfoDialog != null && fareInfoDialog.isShowing()) {
            fareInfoDialog.dismiss();
        }
        loadJourney();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending fallback so it cannot load and show views after this screen is gone.
        handler.removeCallbacks(timeoutRunnable);
    }

}
