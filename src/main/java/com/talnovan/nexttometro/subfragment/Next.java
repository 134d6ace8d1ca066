/*
 * Shows the details of one place near a metro station, read from a server, with a map of the place
 * and the station and buttons for sharing, directions, reviews and reports. onCreate splits the
 * "Selection" extra into place and metro names, looks up the place key in DbController and calls
 * sendSearchRequest; a 10 second responseTimeout on handler races the reply. The reply reaches
 * showResultDialog, which parses the first JSON object, fills the views, builds detailsText for
 * sharing, picks a zoom from the distance and wires the floating buttons. The map arrives
 * asynchronously, so drawing that comes before onMapReady is parked in resultOnMap and replayed
 * there. Reviews and reports go out through SubmitFeedbackTask, while failures relaunch
 * MainActivity as a fresh task.
 */
package com.talnovan.nexttometro.subfragment;

import cz.msebera.android.httpclient.Header;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.MainActivity;
import com.talnovan.nexttometro.R;
import com.talnovan.nexttometro.adapters.OfferAdapter;
import com.talnovan.nexttometro.model.OfferItem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Next extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Local store for place keys, recent searches, station locations and offers. It is created in
     * onCreate only on the path where Play services and the network are both available, so it
     * stays null otherwise and setupDrawer checks for that.
     */
    private DbController database;
    /**
     * metroName and placeName come from the two halves of the Selection extra and label both the
     * views and the markers. reportType is set just before each feedback submission and travels as
     * its searchTable value.
     */
    String metroName = "", placeName = "", reportType = "";
    /**
     * detailsText is rebuilt on every parsed reply and is the body the share button sends.
     * category comes from the intent and goes to the server as searchTable, while placeCategory is
     * copied from the reply's "placeCat" field and forwarded with every feedback.
     */
    String detailsText = "", category = "", placeCategory = "";
    boolean markersVisible = true;
    /**
     * Shown by sendSearchRequest and dismissed either by showResultDialog on a reply or by
     * onFailure.
     */
    ProgressDialog loadingDialog;
    /**
     * Main-thread handler that carries responseTimeout. It is only created on the network path of
     * onCreate, which is why onDestroy checks it for null.
     */
    Handler handler;
    /**
     * Last decoded reply body, kept so the retry and failure logs can print it.
     */
    String lastResponse = "";
    FloatingActionsMenu actionsMenu;
    /**
     * Held as fields because the text watchers are built before their dialog exists and must reach
     * its positive button once show() has run.
     */
    AlertDialog reviewDialog, shutdownDialog, reportDialog;

    /**
     * selectedMarker is whichever marker currently shows its info window, and the click listeners
     * read and replace it to toggle windows. metroMarker is the station marker added by
     * showRouteOnMap.
     */
    Marker selectedMarker, metroMarker;
    ScrollView scrollView;
    LinearLayout overlayView;
    /**
     * Set in showResultDialog to a web maps link, either station-to-place or place only, and
     * opened by the distance button. It stays empty until a reply has been parsed.
     */
    String directionsUrl = "";
    /**
     * Static, so these coordinates are shared by every instance of this activity. When a reply
     * leaves latitude or longitude empty, the value from an earlier parse stays in place, and the
     * default is 0.0.
     */
    private static double placeLatitude, placeLongitude, destLatitude, destLongitude;
    LatLng position;
    /**
     * Starts at 15 and is only reassigned when a matching station entry is found. Being static, it
     * carries its last value into later visits.
     */
    private static float mapZoom = 15.0f;

    // SlidingDrawer
    private SlidingDrawer detailsDrawer;
    private TextView slideButtonView;
    private RecyclerView offersRecyclerView;
    /**
     * Replaced with a new OfferAdapter every time showOffers runs.
     */
    private RecyclerView.Adapter offersAdapter;
    private RecyclerView.LayoutManager offersLayoutManager;
    private ImageView offerImageView;

    // Google map
    com.google.android.gms.maps.GoogleMap map;
    /**
     * Deferred map drawing. showRouteOnMap or showPlaceOnMap store a closure here when the map is
     * still null, and onMapReady runs it. A later deferral overwrites an earlier one, so only the
     * newest is kept.
     */
    Runnable resultOnMap;

    // FloatingButtons
    FloatingActionButton distanceButton, reviewButton, shareButton;
    FloatingActionButton reportAbuseButton, reportShutdownButton;
    /**
     * deviceId is the ANDROID_ID secure setting and is sent with both search and feedback.
     * issuesText is the " | "-joined list built by buildIssuesText.
     */
    String deviceId = "", issuesText = "";

    /**
     * Key found in the database for "place : metro". It is sent as dmrc_key on search and as
     * "place" on feedback.
     */
    private String placeKey = "";

    /**
     * These fields are reassigned each time the report dialog is built. buildIssuesText reads
     * them, so it must only run after that dialog exists.
     */
    CheckBox placeIncorrectBox,
            routeIncorrectBox,
            notUnderstandingBox,
            placeClosedBox,
            infoIncorrectBox,
            landmarkIncorrectBox;

    /**
     * ratingValue is a string between "1.0" and the bar maximum, because the rating listener snaps
     * anything under 0.99 up to one, and it is reset to "1.0" after each review submit. selection
     * is the raw "place:metro" extra, also stored as a recent search.
     */
    String ratingValue = "1.0", selection = "";
    private TextView metroNameView, placeNameView, routeView, addressView,
            landmarkView, otherInfoView, distanceView, ratingView,
            latitudeView, longitudeView, phone1View, phone2View, emailView;
    private ImageView backButton;

    /**
     * Read from the intent extras with 0 as the default when absent.
     */
    private Double currentLatitude, currentLongitude;
    /**
     * Copied from MainActivity.appVersion in onCreate and sent with every request.
     */
    String appVersion = "";

    private TextView phone1LabelView, phone2LabelView, emailLabelView;


    /**
     * Shows both the place and the nearest metro station on the map.
     */
    private void showRouteOnMap(final double placeLat, final double placeLng,
                                final double metroLat, final double metroLng, final float mapZoom) {
        // A result that comes before the map is shown once the map is ready
        if (map == null) {
            // The closure captures all five arguments, so onMapReady replays exactly this call
            // once the map exists.
            resultOnMap = new Runnable() {
                @Override
                public void run() {
                    showRouteOnMap(placeLat, placeLng, metroLat, metroLng, mapZoom);
                }
            };
            return;
        }
        // The station gets the custom drawable icon and its title from metroName, while the place
        // keeps the default marker.
        LatLng source = new LatLng(metroLat, metroLng);

        metroMarker = map.addMarker(new MarkerOptions().position(source).title(metroName)
                .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.ic_custome_google_icon)));


        LatLng destination = new LatLng(placeLat, placeLng);

        // The camera centres on the place, not on the station. The caller picks the zoom from the
        // distance between them, so both usually fit on the screen.
        com.google.android.gms.maps.CameraUpdate camUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(destination,
                mapZoom);

        // The place marker starts bouncing and opens its info window at once, which makes it the
        // initial selectedMarker for the toggle logic below.
        selectedMarker = map.addMarker(new MarkerOptions().position(destination).title(placeName));
        bounceMarker(selectedMarker);
        selectedMarker.showInfoWindow();


        // Normal map type
        map.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
        map.moveCamera(camUpdate);
        // Returning true consumes the tap, so the map does not run its default centring and info
        // window behaviour. Example: with the place selected, tapping the station hides the place
        // window and shows the station's, and tapping the station again hides it and leaves
        // nothing selected.
        map.setOnMarkerClickListener(new com.google.android.gms.maps.GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (selectedMarker != null) {
                    selectedMarker.hideInfoWindow();
                    if (selectedMarker.equals(marker)) {
                        selectedMarker = null;
                        return true;
                    }
                }
                marker.showInfoWindow();
                selectedMarker = marker;
                return true;
            }
        });
    }

    /**
     * If location to or from unknown then show single point on map.
     *
     */
    private void showPlaceOnMap(final double lat, final double lng, final float mapZoom) {
        // Same deferral as showRouteOnMap. It is used when no station entry matched metroName, so
        // only the place is drawn.
        if (map == null) {
            resultOnMap = new Runnable() {
                @Override
                public void run() {
                    showPlaceOnMap(lat, lng, mapZoom);
                }
            };
            return;
        }
        position = new LatLng(lat, lng);
        com.google.android.gms.maps.CameraUpdate camUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(position,
                mapZoom);

        // Normal map type
        map.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
        map.moveCamera(camUpdate);
        selectedMarker = map.addMarker(new MarkerOptions().position(position).title(placeName));
        selectedMarker.showInfoWindow();
        // Unlike the route version, this listener does not toggle. Tapping the shown marker again
        // hides its window and then shows it once more.
        map.setOnMarkerClickListener(new com.google.android.gms.maps.GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (selectedMarker != null) {
                    selectedMarker.hideInfoWindow();
                }
                marker.showInfoWindow();
                selectedMarker = marker;
                return true;
            }
        });
    }

    /**
     * Animates a drop by moving the marker's vertical anchor from 2 down to 1 along a
     * BounceInterpolator curve over 1700 ms, re-posting itself every 16 ms. It creates a Handler
     * on the calling thread, so it must be called from a thread with a Looper, such as the main
     * thread here.
     */
    private void bounceMarker(final Marker marker) {

        final Handler handler = new Handler();

        final long startTime = SystemClock.uptimeMillis();
        final long duration = 1700;

        final BounceInterpolator interpolator = new BounceInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                // t is the elapsed fraction of the 1700 ms. At t = 0 the interpolation is 0, so v
                // = 1 and the anchor (0.5, 2) draws the marker one full height above its point.
                // Once t reaches 1 the interpolation is 1, so v = 0 and the anchor rests at (0.5,
                // 1) with the bottom centre on the point. Math.max keeps v from going negative
                // after that.
                float t = elapsed / (float) duration;
                float v = Math.max(1 - interpolator.getInterpolation(t), 0);
                marker.setAnchor(0.5f, 1 + v);

                // While v is positive the next frame is scheduled. When the bounce settles it
                // restarts from a fresh start time, so the marker keeps bouncing for as long as
                // the activity is alive.
                if (v > 0.0) {
                    handler.postDelayed(this, 16);
                } else if (!isDestroyed()) {
                    // Start the bounce again once it has settled, while the screen lives
                    bounceMarker(marker);
                }
            }
        });
    }

    /**
     * Makes the hidden drawer visible, titles its handle with the metro name and fills the list
     * with an OfferAdapter that also receives MainActivity's current latitude and longitude for
     * its own use.
     */
    private void showOffers(List<OfferItem> offers) {

        detailsDrawer.setVisibility(View.VISIBLE);
        slideButtonView.setText("OFFERS AVAILABLE at " + metroName);
        offersAdapter = new OfferAdapter(offers, this, MainActivity.latitude, MainActivity.longitude);
        offersRecyclerView.setAdapter(offersAdapter);

        // Show offer image if there is atleast one offer
        if (database.getOffersByName(placeName).size() > 0) {
            offerImageView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reports true only when an active network exists and is connected. A missing active network
     * gives null, which counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Asks the SupportMapFragment in the layout for the map, and the map is delivered later to
     * onMapReady. It must run after setContentView, because the fragment is looked up by id. It
     * always returns true.
     */
    private boolean initMap() {
        if (map == null) {
            SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.myMap);
            mapFrag.getMapAsync(this);
        }
        return true;
    }

    /**
     * MAP_TYPE_NONE shows no tiles until showRouteOnMap or showPlaceOnMap switch to
     * MAP_TYPE_NORMAL with a result. The toolbar is off, while the compass and zoom buttons are
     * on.
     */
    private void configureMap() {
        // No map type until the result has been loaded
        map.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NONE);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);

    }

    /**
     * Joins the labels of the checked boxes with " | " in a fixed order, and the result is empty
     * when none are checked. Example: with route and landmark checked, the text becomes "Route is
     * incorrect | Landmark is incorrect".
     */
    private void buildIssuesText() {
        issuesText = "";
        if (placeIncorrectBox.isChecked()) {
            issuesText = "Place name is incorrect";

        }
        if (routeIncorrectBox.isChecked()) {
            issuesText = (issuesText.equalsIgnoreCase("")) ? "Route is incorrect" : (issuesText + " | " + "Route is incorrect");
        }
        if (notUnderstandingBox.isChecked()) {
            issuesText = (issuesText.equalsIgnoreCase("")) ? "Unable to understand the route" : (issuesText + " | " + "Unable to understand the route");
        }

        if (placeClosedBox.isChecked()) {
            issuesText = (issuesText.equalsIgnoreCase("")) ? "Place has been shutdown" : (issuesText + " | " + "Place has been shutdown");
        }
        if (infoIncorrectBox.isChecked()) {
            issuesText = (issuesText.equalsIgnoreCase("")) ? "Contact/other Information incorrect" : (issuesText + " | " + "Contact/other Information incorrect");
        }

        if (landmarkIncorrectBox.isChecked()) {
            issuesText = (issuesText.equalsIgnoreCase("")) ? "Landmark is incorrect" : (issuesText + " | " + "Landmark is incorrect");
        }

    }

    /**
     * Links the floating menu to the dimming overlay. Expanding darkens overlayView and makes the
     * menu itself a tap-to-collapse target, and collapsing clears both. It needs overlayView and
     * scrollView to be assigned first, as onCreate does before calling it.
     */
    private void setupActionsMenu() {
        actionsMenu = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
        actionsMenu
                .setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
                    @Override
                    public void onMenuExpanded() {
                        overlayView.setBackgroundColor(getResources().getColor(
                                R.color.black_semi_transparent));
                        actionsMenu.setClickable(true);
                        actionsMenu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                actionsMenu.collapse();
                            }
                        });
                    }

                    @Override
                    public void onMenuCollapsed() {
                        overlayView.setBackgroundColor(Color.TRANSPARENT);
                        actionsMenu.setClickable(false);
                    }
                });

        // Returning true consumes every touch on the overlay, after first collapsing the menu when
        // it is open.
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (actionsMenu.isExpanded()) {
                    actionsMenu.collapse();
                }
                return true;
            }
        });

        scrollView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionsMenu.isExpanded()) {
                    actionsMenu.collapse();
                }
            }
        });
    }

    /**
     * Sets up the offers drawer hidden, with its list empty. Opening the drawer hides the action
     * menu so the two never overlap, and closing it brings the menu back.
     */
    private void setupDrawer() {
        detailsDrawer = (SlidingDrawer) findViewById(R.id.SlidingDrawer);
        detailsDrawer.setVisibility(View.GONE);
        detailsDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            public void onDrawerOpened() {
                actionsMenu.setVisibility(View.GONE);
            }
        });
        detailsDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

            public void onDrawerClosed() {
                actionsMenu.setVisibility(View.VISIBLE);
            }
        });
        slideButtonView = (TextView) findViewById(R.id.slideButton);

        // The fixed size and linear layout manager are set once here. showOffers only swaps the
        // adapter later.
        offersRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        offersRecyclerView.setHasFixedSize(true);
        offersLayoutManager = new LinearLayoutManager(this);

        offersRecyclerView.setLayoutManager(offersLayoutManager);
        offerImageView = (ImageView) findViewById(R.id.offerimage);
        offerImageView.setVisibility(View.GONE);

        // The database is only opened when the search could be started
        if (database != null) {
            List<OfferItem> offers = database.getOffersByMetro(metroName);
            if (offers.size() > 0) {
                showOffers(offers);
            }
        }

    }

    /**
     * Stores the map, applies the blank initial configuration and replays any drawing that a reply
     * queued in resultOnMap before the map was ready.
     */
    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap gMap) {
        map = gMap;
        configureMap();
        if (resultOnMap != null) {
            resultOnMap.run();
        }
    }

    /**
     * Shows a modal spinner and posts the place key, fixed corp value, category and location
     * details to the search endpoint with AsyncHttpClient. locationName is not sent. The reply
     * handler runs on the main thread and either hands the body to showResultDialog or sends the
     * user back to MainActivity.
     */
    public void sendSearchRequest(final String dmrc_key, final String locationName, final String searchTable) {
        loadingDialog = ProgressDialog.show(this, "Loading", "Please wait...",
                true);

        try {
            com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("dmrc_key", dmrc_key);
            params.put("corp", "dDMRC");
            params.put("searchTable", searchTable);

            params.put("latitude", String.valueOf(MainActivity.latitude));
            params.put("longitude", String.valueOf(MainActivity.longitude));
            params.put("deviceid", deviceId);
            params.put("appVersion", appVersion);
            Log.d("deviceid", "Device is while sending" + deviceId);
            client.post("http://transitinfo.example/AndroidFilesV5.5/callNextNew.php", params, new com.loopj.android.http.AsyncHttpResponseHandler() {

                @Override
                public void onRetry(int retryNo) {
                    Log.d("next", "Retrying again" + lastResponse);
                }

                @Override
                public void onSuccess(int arg0, Header[] headers, byte[] responseBody) {

                    // Cancelling the timeout first means a reply inside 10 seconds keeps the user
                    // on this screen.
                    try {
                        handler.removeCallbacks(responseTimeout);
                        // The body is decoded as UTF-8 and kept in lastResponse before being
                        // parsed and shown.
                        lastResponse = new String(
                                responseBody, "UTF-8");

                        Log.d("next", " res is " + lastResponse);
                        showResultDialog(lastResponse);
                    } catch (UnsupportedEncodingException e) {

                        e.printStackTrace();

                    }

                }

                @Override
                public void onFailure(int arg0, Header[] arg1,
                              byte[] arg2, Throwable arg3) {
                    // The spinner is checked before dismissal because the failure can arrive when
                    // it is no longer showing.
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    }

                    handler.removeCallbacks(responseTimeout);

                    Toast.makeText(
                            Next.this,
                            "Slow coneection please try again later",
                            Toast.LENGTH_SHORT).show();

                    Log.d("next", "Failed to response "
                            + lastResponse);
                    // NEW_TASK together with CLEAR_TASK replaces the whole back stack with a fresh
                    // MainActivity, so Back will not return here. The same intent is built by
                    // every failure path in this class.
                    Intent startOtherMenuIntent = new Intent(
                            Next.this,
                            MainActivity.class);
                    startOtherMenuIntent.putExtra("hometab", true);
                    startOtherMenuIntent.putExtra("forfeedback", true);
                    startOtherMenuIntent
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startOtherMenuIntent
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startOtherMenuIntent
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(startOtherMenuIntent);
                }

                @Override
                public void onStart() {

                    Log.d("for", "in onStat of sync");
                    // The 10 second timeout is armed when the request starts. If nothing arrives
                    // first, responseTimeout leaves the screen.
                    handler.postDelayed(responseTimeout, 10000);
                }

                @Override
                protected void handleMessage(Message message) {
                    // A screen destroyed meanwhile gets no start, reply or failure
                    if (!isDestroyed()) {
                        super.handleMessage(message);
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns false when the exact, case-sensitive string is already among the database's recent
     * searches. onCreate uses it to avoid storing duplicates: with "Cafe:Central" stored,
     * "Cafe:Central" returns false, while "cafe:Central" returns true.
     */
    public boolean isNewPlace(final String location) {
        String[] recentList;
        recentList = database.getRecentSearchValues();
        for (String name : recentList) {
            if (name.equals(location)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Fires 10 seconds after the search starts unless a reply or failure removed it first. It
     * toasts and relaunches MainActivity as a new cleared task, and onDestroy also removes it so
     * it cannot fire after the screen is gone.
     */
    Runnable responseTimeout = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(responseTimeout);
            Toast.makeText(Next.this,
                    "Slow coneection please try again later",
                    Toast.LENGTH_SHORT).show();

            Log.d("metroinfonext", "Failed to response "
                    + lastResponse);
            Intent startOtherMenuIntent = new Intent(Next.this,
                    MainActivity.class);
            startOtherMenuIntent.putExtra("hometab", true);
            startOtherMenuIntent.putExtra("forfeedback", true);
            startOtherMenuIntent
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startOtherMenuIntent
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startOtherMenuIntent
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(startOtherMenuIntent);

        }
    };

    // Set all the view for info display
    public void showResultDialog(final String result) {

        // Assumes the spinner from sendSearchRequest is the one being closed, since this method is
        // only reached from its success callback.
        loadingDialog.dismiss();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        // A body that contains "transitinfo" is treated as a connection failure rather than data.
        // The user gets a dialog whose OK relaunches MainActivity.
        if (result.contains("transitinfo")) {
            dialogBuilder
                    .setMessage("Connection failed..\n\nKindly check internet Connection..");

            dialogBuilder.setNegativeButton("OK",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int id) {
                            dialog.dismiss();
                            Intent startOtherMenuIntent = new Intent(
                                    Next.this,
                                    MainActivity.class);
                            startOtherMenuIntent.putExtra("hometab", true);
                            startOtherMenuIntent.putExtra("forfeedback", true);
                            startOtherMenuIntent
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startOtherMenuIntent
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startOtherMenuIntent
                                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(startOtherMenuIntent);

                        }
                    });
            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setCanceledOnTouchOutside(false);

            alertDialog.show();
            // Any key event, Back included, finishes the activity instead of only closing the
            // dialog. Returning true stops the dialog from handling the key itself.
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    finish();
                    return true;
                }
            });

        } else {

            // Empty defaults are kept for any field that parsing does not reach, so a JSON error
            // partway through still leaves the earlier values on screen.
            String route = "", address = "", otherInfo = "", distance = "", rating = "", landmark = "", latitude = "", longitude = "";

            String phone1 = "";
            String phone2 = "";
            String email = "";
            // detailsText is reset on each reply and then grows field by field in a fixed order
            // that ends with the "By:-" line, giving the share body.
            detailsText = placeName + "\n\n Related Info:- \n\nNearest Metro is: "
                    + metroName + "\n\n";
            if (!result.isEmpty() && !"".equalsIgnoreCase(result)) {

                Log.d("next", "response is in post " + result);
                if (result.length() > 0) {

                    try {
                        JSONArray responseArray = null;
                        JSONObject jsonResult = null;
                        // Only the first object of the array is read. An empty array leaves every
                        // field empty and the coordinates unchanged. JSONObject.get throws for a
                        // missing key, so one absent key skips every field after it through the
                        // catch.
                        responseArray = new JSONArray(result);


                        if (responseArray.length() != 0) {

                            jsonResult = (JSONObject) responseArray.get(0);

                            route = jsonResult.get("routeFromMetro").toString();
                            // Carriage returns and newlines are stripped so the route and address
                            // show as single lines in their views and in the share text.
                            route = route.replace("\r", "");
                            route = route.replace("\n", "");

                            address = jsonResult.get("address").toString();
                            address = address.replace("\r", "");
                            address = address.replace("\n", "");
                            otherInfo = jsonResult.get("otherInfo").toString();

                            distance = jsonResult.get("distance").toString();

                            rating = jsonResult.get("rating").toString();
                            landmark = jsonResult.get("landmark").toString();

                            placeCategory = jsonResult.get("placeCat")
                                    .toString();

                            // Each empty value becomes "NA", both in its view and in the share
                            // text. Example: an empty distance shows "NA Km" and later counts as 0
                            // km for the zoom.
                            if ("".equalsIgnoreCase(distance)) {
                                distance = "NA";
                                detailsText += "Distance From Metro: NA\n";
                            } else {
                                detailsText += "Approximate Distance: "
                                        + distance + " Km \n\n";
                            }

                            if ("".equalsIgnoreCase(route)) {
                                route = "NA";
                                detailsText += "Route: NA\n";
                            } else {
                                detailsText += "Route: " + route + "\n\n";
                            }

                            if ("".equalsIgnoreCase(address)) {
                                address = "NA";
                                detailsText += "Address: NA\n";
                            } else {
                                detailsText += "Address: " + address + "\n\n";
                            }

                            if ("".equalsIgnoreCase(landmark)) {
                                landmark = "NA";
                                detailsText += "Landmark: NA\n";
                            } else {
                                detailsText += "Landmark: " + landmark + "\n\n";
                            }

                            // Add the contact information to the shared text
                            if (jsonResult.has("phone1")) {
                                String value = jsonResult.get("phone1").toString();
                                if ("".equalsIgnoreCase(value)) {
                                    value = "NA";
                                    detailsText += "Phone1: NA\n";
                                } else {
                                    detailsText += "Phone1: " + value + "\n\n";
                                }
                                phone1 = value;
                            }
                            // Like phone1, phone2 and email are optional keys. When a key is
                            // absent its view shows an empty string and the share text leaves the
                            // line out.
                            if (jsonResult.has("phone2")) {
                                String value2 = jsonResult.get("phone2").toString();
                                if ("".equalsIgnoreCase(value2)) {
                                    value2 = "NA";
                                    detailsText += "Phone2: NA\n";
                                } else {
                                    detailsText += "Phone2: " + value2 + "\n\n";
                                }
                                phone2 = value2;

                            }
                            if (jsonResult.has("email")) {
                                String emailvalue = jsonResult.get("email").toString();
                                if ("".equalsIgnoreCase(emailvalue)) {
                                    emailvalue = "NA";
                                    detailsText += "Email: NA\n";
                                } else {
                                    detailsText += "Email: " + emailvalue + "\n\n";
                                }
                                email = emailvalue;
                            }


                            // This branch always closes detailsText with the attribution line, so
                            // anything appended after it would follow that line.
                            if ("".equalsIgnoreCase(otherInfo)) {
                                otherInfo = "NA";
                                detailsText += "OtherInfo: NA\n\nBy:-transitinfo.example\n";
                            } else {
                                detailsText += "OtherInfo: " + otherInfo
                                        + "\n\nBy:-transitinfo.example\n";
                            }

                            // The rating only feeds the "User Rating - " view and is not part of
                            // the share text.
                            if ("".equalsIgnoreCase(rating)) {
                                rating = "NA";
                            }

                            // The coordinates are taken as strings. An empty one leaves the static
                            // coordinate from an earlier parse in place rather than resetting it
                            // to 0.
                            latitude = jsonResult.get("latitude").toString();
                            longitude = jsonResult.get("longitude").toString();

                            if (!latitude.equalsIgnoreCase("")) {
                                placeLatitude = Double
                                        .parseDouble(latitude);
                            }
                            if (!longitude.equalsIgnoreCase("")) {
                                placeLongitude = Double
                                        .parseDouble(longitude);
                            }
                        }

                    } catch (JSONException e) {
                        Log.e("Next setAllValuesToView", "Unable to fetch properties from JSONObject", e);
                        e.printStackTrace();
                    }

                    // Initialize global lat lng views of places for which
                    // user want to find direction.
                    latitudeView = new TextView(this);
                    longitudeView = new TextView(this);
                    // Insert details on screen.

                    distanceView.setText(distance + " Km");
                    routeView.setText(route);
                    addressView.setText(address);
                    landmarkView.setText(landmark);
                    otherInfoView.setText(otherInfo);
                    ratingView.setText("User Rating - " + rating);
                    latitudeView.setText(latitude);
                    longitudeView.setText(longitude);
                    phone1View.setText(phone1);
                    phone2View.setText(phone2);
                    emailView.setText(email);

                    // Find the station entry of the nearest metro.
                    String nearestString = null;
                    // Every station entry whose text contains metroName overwrites nearestString,
                    // so the last match in the database order wins. A containment match also
                    // accepts entries whose names only include metroName.
                    String[] metroStations = database.getStationLocations();
                    ArrayList<String> stationList = new ArrayList<String>(
                            Arrays.asList(metroStations));
                    for (String station : stationList) {
                        if (station.contains(metroName)) {
                            nearestString = station;
                        }
                    }
                    // 0.0 is used when the distance is "NA" or empty, which gives the closest zoom
                    // of 15.
                    Double distanceToReach = 0.0;
                    if (!"".equalsIgnoreCase(distance) && !"NA".equalsIgnoreCase(distance)) {
                        distanceToReach = Double.parseDouble(distance);
                    }

                    if (nearestString != null) {
                        // Entries are expected to be comma-separated with the latitude at index 1
                        // and the longitude at index 2. Example: "Central,28.60,77.20" gives a
                        // destination of 28.60, 77.20.
                        String[] latLng = nearestString.split(",");
                        String lat = latLng[1];
                        String lng = latLng[2];
                        // Destination lat and lng will be entered here.
                        destLatitude = Double.parseDouble(lat);
                        destLongitude = Double.parseDouble(lng);

                        // To set zoom level according to distance

                        if (distanceToReach <= 0.5) {
                            // The zoom drops one level per half kilometre, from 15 for up to 0.5
                            // km down to 9 above 3 km. Example: 1.2 km falls in (1.0, 1.5] and
                            // gives 13, and 0.5 km gives 15.
                            mapZoom = 15;
                        }
                        if (distanceToReach > 0.5 && distanceToReach <= 1.0) {
                            mapZoom = 14;
                        }
                        if (distanceToReach > 1.0 && distanceToReach <= 1.5) {
                            mapZoom = 13;
                        }
                        if (distanceToReach > 1.5 && distanceToReach <= 2.0) {
                            mapZoom = 12;
                        }
                        if (distanceToReach > 2.0 && distanceToReach <= 2.5) {
                            mapZoom = 11;
                        }
                        if (distanceToReach > 2.5 && distanceToReach <= 3.0) {
                            mapZoom = 10;
                        }
                        if (distanceToReach > 3.0) {
                            mapZoom = 9;
                        }
                        // The directions link runs from the station to the place, and the distance
                        // button opens it with ACTION_VIEW.
                        directionsUrl = "https://www.google.co.in/maps/dir/"
                                + destLatitude + " ,+" + destLongitude + "/"
                                + placeLatitude + ", +" + placeLongitude;
                        showRouteOnMap(placeLatitude, placeLongitude, destLatitude,
                                destLongitude, mapZoom);
                    } else {
                        // No station matched, so the link points at the place alone and the zoom
                        // keeps its current static value.
                        directionsUrl = "https://www.google.co.in/maps/place/"
                                + placeLatitude + " ,+" + placeLongitude;
                        showPlaceOnMap(placeLatitude, placeLongitude, mapZoom);
                    }

                    // Set floating buttons
                    shareButton = (FloatingActionButton) findViewById(R.id.shareButton);
                    shareButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The share body is detailsText followed by a store link built from
                            // this app's package name, sent as plain text through ACTION_SEND.
                            String shareBody = "https://play.google.com/store/apps/details?id=";
                            shareBody += getApplicationContext()
                                    .getPackageName();
                            shareBody = detailsText + shareBody + "\n";
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_TEXT,
                                    shareBody);
                            shareIntent.setType("text/plain");
                            startActivity(shareIntent);

                        }
                    });

                    reportAbuseButton = (FloatingActionButton) findViewById(R.id.reportAbuse);
                    // The listener's own fields are reassigned on every click, so the watchers
                    // always work on the dialog that is currently open.
                    reportAbuseButton.setOnClickListener(new View.OnClickListener() {
                        EditText reportText, nameText, reportEmailText;
                        TextView reportWarningText;

                        @Override
                        public void onClick(View v) {

                            AlertDialog.Builder reportDialogBuilder = new AlertDialog.Builder(Next.this);

                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(
                                    R.layout.report_dialog_layout, null);
                            reportDialogBuilder.setView(dialogView);

                            reportText = (EditText) dialogView
                                    .findViewById(R.id.reportText);
                            reportEmailText = (EditText) dialogView.findViewById(R.id.reportEmailText);
                            reportWarningText = (TextView) dialogView.findViewById(R.id.reportWarningText);
                            nameText = (EditText) dialogView.findViewById(R.id.name_report_text);
                            reportWarningText.setVisibility(View.GONE);


                            // These are stored in activity fields rather than locals so
                            // buildIssuesText can read them when Report is pressed.
                            placeIncorrectBox =(CheckBox)dialogView.findViewById(R.id.placeIncorrect);
                            routeIncorrectBox =(CheckBox)dialogView.findViewById(R.id.routIncorrect);
                            notUnderstandingBox =(CheckBox)dialogView.findViewById(R.id.notUnderstading);
                            placeClosedBox =(CheckBox)dialogView.findViewById(R.id.placeClosed);
                            infoIncorrectBox =(CheckBox)dialogView.findViewById(R.id.infoIncorrect);
                            landmarkIncorrectBox =(CheckBox)dialogView.findViewById(R.id.landmarkIncorrect);


                            reportEmailText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void afterTextChanged(Editable s) {

                                    String descriptionText = reportText
                                            .getText().toString();
                                    String emailText = reportEmailText.getText().toString();
                                    descriptionText = descriptionText.trim();
                                    emailText = emailText.trim();
                                    if (descriptionText.length() > 0 && emailText.length() > 0) {
                                        if (emailText.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+"))

                                        {
                                            reportWarningText.setVisibility(View.GONE);
                                            // reportDialog is assigned below before the dialog is
                                            // shown, so it is set by the time any typing fires
                                            // this watcher.
                                            reportDialog.getButton(
                                                    AlertDialog.BUTTON_POSITIVE)
                                                    .setEnabled(true);
                                        } else {
                                            reportWarningText.setVisibility(View.VISIBLE);
                                            reportDialog.getButton(
                                                    AlertDialog.BUTTON_POSITIVE)
                                                    .setEnabled(false);
                                        }
                                    } else {
                                        reportDialog.getButton(
                                                AlertDialog.BUTTON_POSITIVE)
                                                .setEnabled(false);
                                        reportWarningText.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void beforeTextChanged(CharSequence s,
                                                              int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s,
                                                          int start, int before, int count) {

                                }
                            });


                            // Same rule as the email watcher, so editing either field re-checks
                            // both. The name field is not part of the check.
                            reportText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void afterTextChanged(Editable s) {

                                    String descriptionText = reportText
                                            .getText().toString();
                                    String emailText = reportEmailText.getText().toString();
                                    descriptionText = descriptionText.trim();
                                    emailText = emailText.trim();
                                    if (descriptionText.length() > 0 && emailText.length() > 0) {
                                        if (emailText.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+"))

                                        {
                                            reportWarningText.setVisibility(View.GONE);
                                            reportDialog.getButton(
                                                    AlertDialog.BUTTON_POSITIVE)
                                                    .setEnabled(true);
                                        } else {
                                            reportWarningText.setVisibility(View.VISIBLE);
                                            reportDialog.getButton(
                                                    AlertDialog.BUTTON_POSITIVE)
                                                    .setEnabled(false);
                                        }
                                    } else {
                                        reportDialog.getButton(
                                                AlertDialog.BUTTON_POSITIVE)
                                                .setEnabled(false);
                                        reportWarningText.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void beforeTextChanged(CharSequence s,
                                                              int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s,
                                                          int start, int before, int count) {

                                }
                            });


                            reportDialogBuilder.setPositiveButton(
                                    "Report",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // The issues are collected from the checkboxes first,
                                            // then nine values are sent in the order
                                            // submitFeedback reads them, with "ReportAbuse" as the
                                            // type and the issues last.
                                            buildIssuesText();
                                            String message = reportText.getText()
                                                    .toString();
                                            String name = nameText.getText()
                                                    .toString();
                                            String emailId = reportEmailText.getText()
                                                    .toString();
                                            reportType = "ReportAbuse";
                                            new SubmitFeedbackTask(Next.this).execute(new String[]{placeKey, metroName, name, emailId, message, ratingValue,
                                                    placeCategory, reportType, issuesText});
                                        }
                                    })
                                    .setNegativeButton(
                                            "Cancel",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.cancel();
                                                }
                                            });
                            reportDialog = reportDialogBuilder.create();
                            reportDialog
                                    .getWindow()
                                    .getAttributes().windowAnimations = R.style.dialog_animation;
                            reportDialog.setCanceledOnTouchOutside(false);
                            reportDialog.show();
                            // The positive button exists only once the dialog is shown, so it is
                            // disabled here after show() and stays off until a watcher enables it.
                            reportDialog.getButton(
                                    AlertDialog.BUTTON_POSITIVE).setEnabled(false);


                            // Closing the dialog in any way also collapses the action menu.
                            reportDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (actionsMenu.isExpanded()) {
                                        actionsMenu.collapse();
                                    }
                                }
                            });
                        }
                    });
                    // /// report shut down
                    reportShutdownButton = (FloatingActionButton) findViewById(R.id.reportShutDown);
                    reportShutdownButton
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    AlertDialog.Builder builderReport = new AlertDialog.Builder(
                                            Next.this);
                                    builderReport
                                            .setTitle("Report Shutdown..");

                                    builderReport
                                            .setMessage("Has this place/business been closed?");

                                    builderReport.setPositiveButton("Yes",
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {

                                                    reportType = "ReportIfGetClosed";
                                                    // Only eight values are sent, so submitFeedback uses
                                                    // an empty issues string. Name, email, message and
                                                    // value are all empty for a shutdown report.
                                                    new SubmitFeedbackTask(Next.this).execute(new String[]{placeKey, metroName, "", "", "", "",
                                                            placeCategory, reportType});

                                                }
                                            }).setNegativeButton("Cancel",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {

                                                    dialog.cancel();
                                                }
                                            });

                                    // Like the other dialogs it uses the shared animation style
                                    // and ignores outside taps, so only Yes or Cancel close it.
                                    shutdownDialog = builderReport.create();
                                    shutdownDialog
                                            .getWindow()
                                            .getAttributes().windowAnimations = R.style.dialog_animation;
                                    shutdownDialog
                                            .setCanceledOnTouchOutside(false);
                                    shutdownDialog.show();

                                }
                            });

                    // ///get distance

                    distanceButton = (FloatingActionButton) findViewById(R.id.distanceImage);
                    // Opens whichever directions link showResultDialog built last. The link is
                    // empty until a reply has been parsed.
                    distanceButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(directionsUrl));
                            startActivity(intent);

                        }
                    });

                    // ///set rating button

                    reviewButton = (FloatingActionButton) findViewById(R.id.reviewImage);
                    reviewButton.setOnClickListener(new View.OnClickListener() {
                        EditText reviewText, nameText, emailText;
                        RatingBar ratingBar;
                        TextView warningText;

                        @Override
                        public void onClick(View v) {

                            final AlertDialog.Builder reviewDialogBuilder = new AlertDialog.Builder(
                                    Next.this);
                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(
                                    R.layout.dialog_layout, null);
                            reviewDialogBuilder.setView(dialogView);
                            reviewText = (EditText) dialogView
                                    .findViewById(R.id.nextReview);
                            ratingBar = (RatingBar) dialogView
                                    .findViewById(R.id.ratingBarReview);

                            nameText = (EditText) dialogView.findViewById(R.id.name_review_text);
                            emailText = (EditText) dialogView.findViewById(R.id.email_review_text);
                            warningText = (TextView) dialogView
                                    .findViewById(R.id.warningTextReview);
                            warningText.setVisibility(View.INVISIBLE);

                            ratingBar
                                    .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                                        @Override
                                        public void onRatingChanged(
                                                RatingBar ratingBar,
                                                float rating, boolean fromUser) {

                                            // Ratings under 0.99 snap back to one, so ratingValue
                                            // never goes below "1.0". Example: dragging to 0
                                            // resets the bar to 1 and stores "1.0", while 3.5
                                            // stores "3.5".
                                            if (rating < 0.99f) {
                                                ratingBar.setRating(1f);
                                                ratingValue = "1.0";
                                            } else {
                                                ratingValue = String.valueOf(rating);
                                            }
                                        }
                                    });
                            ratingBar.setOnTouchListener(new View.OnTouchListener() {

                                @Override
                                public boolean onTouch(View v,
                                                       MotionEvent event) {
                                    return false;
                                }
                            });

                            // Submit is enabled only when the name is non-empty, the trimmed
                            // review and email are non-empty and the email matches the pattern.
                            // The name is checked untrimmed, so a name of spaces counts. The same
                            // watcher is attached to all three fields so any edit re-checks them
                            // all.
                            nameText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void afterTextChanged(
                                        Editable arg0) {

                                    String nameString = nameText.getText().toString();
                                    String reviewString = reviewText.getText().toString();
                                    String emailString = emailText.getText().toString();
                                    reviewString = reviewString.trim();
                                    emailString = emailString.trim();

                                    if (nameString.length() > 0 && reviewString.length() > 0 && emailString.length() > 0) {
                                        if (emailString.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+"))

                                        {
                                            warningText
                                                    .setVisibility(View.INVISIBLE);
                                            reviewDialog.getButton(
                                                    AlertDialog.BUTTON_POSITIVE)
                                                    .setEnabled(true);
                                        } else {
                                            warningText
                                                    .setVisibility(View.VISIBLE);
                                            reviewDialog.getButton(
                                                    AlertDialog.BUTTON_POSITIVE)
                                                    .setEnabled(false);
                                        }
                                    } else {
                                        reviewDialog.getButton(
                                                AlertDialog.BUTTON_POSITIVE)
                                                .setEnabled(false);
                                        warningText
                                                .setVisibility(View.INVISIBLE);
                                    }
                                }

                                @Override
                                public void beforeTextChanged(
                                        CharSequence s, int start,
                                        int count, int after) {

                                }

                                @Override
                                public void onTextChanged(
                                        CharSequence s, int start,
                                        int before, int count) {

                                }
                            });

                            // Same check as the name watcher, triggered by edits to the email.
                            emailText.addTextChangedListener(new TextWatcher() {

                                @Override
                                public void afterTextChanged(
                                        Editable arg0) {

                                    String nameString = nameText.getText().toString();
                                    String reviewString = reviewText.getText().toString();
                                    String emailString = emailText.getText().toString();
                                    reviewString = reviewString.trim();
                                    emailString = emailString.trim();

                                    if (nameString.length() > 0 && reviewString.length() > 0 && emailString.length() > 0) {
                                        if (emailString.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+"))

                                        {
                                            warningText
                                                    .setVisibility(View.INVISIBLE);
                                            reviewDialog.getButton(
                                                    AlertDialog.BUTTON_POSITIVE)
                                                    .setEnabled(true);
                                        } else {
                                            warningText
                                                    .setVisibility(View.VISIBLE);
                                            reviewDialog.getButton(
                                                    AlertDialog.BUTTON_POSITIVE)
                                                    .setEnabled(false);
                                        }
                                    } else {
                                        reviewDialog.getButton(
                                                AlertDialog.BUTTON_POSITIVE)
                                                .setEnabled(false);
                                        warningText
                                                .setVisibility(View.INVISIBLE);
                                    }
                                }

                                @Override
                                public void beforeTextChanged(
                                        CharSequence s, int start,
                                        int count, int after) {

                                }

                                @Override
                                public void onTextChanged(
                                        CharSequence s, int start,
                                        int before, int count) {

                                }
                            });


                            // Same check again, triggered by edits to the review text.
                            reviewText.addTextChangedListener(new TextWatcher() {

                                @Override
                                public void afterTextChanged(
                                        Editable arg0) {

                                    String nameString = nameText.getText().toString();
                                    String reviewString = reviewText.getText().toString();
                                    String emailString = emailText.getText().toString();
                                    reviewString = reviewString.trim();
                                    emailString = emailString.trim();

                                    if (nameString.length() > 0 && reviewString.length() > 0 && emailString.length() > 0) {
                                        if (emailString.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+"))

                                        {
                                            warningText
                                                    .setVisibility(View.INVISIBLE);
                                            reviewDialog.getButton(
                                                    AlertDialog.BUTTON_POSITIVE)
                                                    .setEnabled(true);
                                        } else {
                                            warningText
                                                    .setVisibility(View.VISIBLE);
                                            reviewDialog.getButton(
                                                    AlertDialog.BUTTON_POSITIVE)
                                                    .setEnabled(false);
                                        }
                                    } else {
                                        reviewDialog.getButton(
                                                AlertDialog.BUTTON_POSITIVE)
                                                .setEnabled(false);
                                        warningText
                                                .setVisibility(View.INVISIBLE);
                                    }
                                }

                                @Override
                                public void beforeTextChanged(
                                        CharSequence s, int start,
                                        int count, int after) {

                                }

                                @Override
                                public void onTextChanged(
                                        CharSequence s, int start,
                                        int before, int count) {

                                }
                            });


                            reviewDialogBuilder
                                    .setPositiveButton(
                                            "Submit",
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(
                                                        DialogInterface arg0,
                                                        int arg1) {

                                                    if (Float.parseFloat(ratingValue) < 1) {
                                                        reviewDialogBuilder
                                                                .setCancelable(false);

                                                    } else {
                                                        // Submits nine values with "ReviewTable" as the type
                                                        // and an empty issues entry, then collapses the
                                                        // action menu.
                                                        String review = reviewText
                                                                .getText()
                                                                .toString();
                                                        String name = nameText.getText()
                                                                .toString();
                                                        String email = emailText
                                                                .getText().toString();
                                                        reportType = "ReviewTable";
                                                        new SubmitFeedbackTask(Next.this).execute(new String[]{placeKey, metroName, name, email, review, ratingValue,
                                                                placeCategory, reportType, ""});
                                                        if (actionsMenu
                                                                .isExpanded()) {
                                                            actionsMenu
                                                                    .collapse();
                                                        }

                                                    }
                                                    // Reset after every press so the next review dialog
                                                    // starts from a rating of one.
                                                    ratingValue = "1.0";

                                                }
                                            })
                                    .setNegativeButton(
                                            "Cancel",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {

                                                    dialog.cancel();
                                                }
                                            });

                            reviewDialog = reviewDialogBuilder.create();
                            reviewDialog
                                    .getWindow()
                                    .getAttributes().windowAnimations = R.style.dialog_animation;
                            reviewDialog.setCanceledOnTouchOutside(false);
                            reviewDialog.show();
                            // Disabled right after show() for the same reason as in the report
                            // dialog, and kept off until all three fields pass.
                            reviewDialog.getButton(
                                    AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            reviewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (actionsMenu.isExpanded()) {
                                        actionsMenu.collapse();
                                    }
                                }
                            });
                        }
                    });


                }
            } else {
                // An empty reply leads here, and OK returns to a fresh MainActivity just as the
                // connection-failure branch does.
                dialogBuilder.setTitle("Error..");
                dialogBuilder.setMessage("No result found..");

                dialogBuilder.setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.dismiss();
                                Intent startOtherMenuIntent = new Intent(
                                        Next.this,
                                        MainActivity.class);
                                startOtherMenuIntent.putExtra("hometab", true);
                                startOtherMenuIntent.putExtra("forfeedback", true);
                                startOtherMenuIntent
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startOtherMenuIntent
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startOtherMenuIntent
                                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(startOtherMenuIntent);

                            }
                        });
                final AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.setCanceledOnTouchOutside(false);

                alertDialog.show();
                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        finish();
                        return true;
                    }
                });
            }
        }

    }

    /**
     * Returns true only for SUCCESS. A recoverable problem shows the library's own error dialog,
     * anything else shows a toast, and a false result makes onCreate use the layout without a map.
     */
    public boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 1984);
                dialog.show();
                Log.d("error", dialog.toString());
            } else {
                Toast.makeText(this,
                        "Can't connect to Google Play servicecs",
                        Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }


    /**
     * Raw AsyncTask that posts one feedback form off the main thread and toasts the server's
     * answer. execute must receive a single String[] array, because doInBackground casts the
     * parameter array to String[].
     */
    public class SubmitFeedbackTask extends AsyncTask {
        /**
         * This initial dialog is replaced in onPreExecute by the one actually shown, and that one
         * is dismissed in showFeedbackResult.
         */
        private ProgressDialog progressDialog = new ProgressDialog(Next.this);
        /**
         * The Context object
         */
        private Context context;

        public SubmitFeedbackTask(Context context) {
            this.context = context;
        }

        /**
         * Reads positional values: place key, metro, name, email, message, rating value, category
         * and type, with an optional ninth issues entry. It form-encodes them in UTF-8 together
         * with appVersion, deviceId and MainActivity's location, posts them, and returns the reply
         * lines each prefixed with a space. Example: a reply of "ok" then "done" returns " ok
         * done". Any exception returns "Exception: " plus its message instead.
         */
        protected String submitFeedback(String... params) {
            try {
                String place = params[0];
                String metroname = params[1];
                String name = params[2];
                String email = params[3];
                String message = params[4];
                String value = params[5];
                String category = params[6];
                String searchTable = params[7];
                String issues = (params.length == 9) ? params[8] : "";


                String data = URLEncoder.encode("place", "UTF-8") + "="
                        + URLEncoder.encode(place, "UTF-8");
                data += "&" + URLEncoder.encode("metroname", "UTF-8") + "="
                        + URLEncoder.encode(metroname, "UTF-8");
                data += "&" + URLEncoder.encode("Corp", "UTF-8") + "="
                        + URLEncoder.encode("DMRC", "UTF-8");
                data += "&" + URLEncoder.encode("name", "UTF-8") + "="
                        + URLEncoder.encode(name, "UTF-8");
                data += "&" + URLEncoder.encode("email", "UTF-8") + "="
                        + URLEncoder.encode(email, "UTF-8");
                data += "&" + URLEncoder.encode("msg", "UTF-8") + "="
                        + URLEncoder.encode(message, "UTF-8");
                data += "&" + URLEncoder.encode("value", "UTF-8") + "="
                        + URLEncoder.encode(value, "UTF-8");
                data += "&" + URLEncoder.encode("searchTable", "UTF-8") + "="
                        + URLEncoder.encode(searchTable, "UTF-8");
                data += "&" + URLEncoder.encode("category", "UTF-8") + "="
                        + URLEncoder.encode(category, "UTF-8");
                data += "&" + URLEncoder.encode("appVersion", "UTF-8") + "="
                        + URLEncoder.encode(appVersion, "UTF-8");
                data += "&" + URLEncoder.encode("issuesReported", "UTF-8") + "="
                        + URLEncoder.encode(issues, "UTF-8");
                data += "&" + URLEncoder.encode("deviceid", "UTF-8") + "="
                        + URLEncoder.encode(deviceId, "UTF-8");
                data += "&" + URLEncoder.encode("lat", "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(MainActivity.latitude), "UTF-8");
                data += "&" + URLEncoder.encode("lng", "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(MainActivity.longitude), "UTF-8");

                URLConnection conn = new URL("https://transitinfo.example/AndroidFilesV5.5/feedbackNReviews.php")
                        .openConnection();

                // setDoOutput makes the connection send the encoded form as a request body, which
                // gives a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(
                        conn.getOutputStream());
                wr.write(data);
                wr.flush();
                BufferedReader rd = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Read Server Response
                while ((line = rd.readLine()) != null) {
                    // Append server response in string
                    sb.append(" ").append(line);
                }
                return sb.toString();
            } catch (Exception e) {
                return "Exception: " + e.getMessage();
            }

        }

        /**
         * Runs on the main thread. A result containing "transitinfo" becomes a connection-failure
         * toast, and any other text, error strings included, is shown to the user as is.
         */
        protected void showFeedbackResult(String result) {
            progressDialog.dismiss();
            Toast toast;
            if (result.contains("transitinfo")) {
                toast = Toast.makeText(
                        Next.this,
                        "Connection failed..Kindly check internet Connection",
                        Toast.LENGTH_LONG);
            } else {
                Log.d("review is", result);
                toast = Toast.makeText(Next.this, result,
                        Toast.LENGTH_LONG);
            }
            toast.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return submitFeedback((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showFeedbackResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "Submitting",
                    "Please wait...", true);
        }
    }

    /**
     * The first Back collapses an open action menu, and only a Back with the menu closed leaves
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if (actionsMenu.isExpanded()) {
            actionsMenu.collapse();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // ANDROID_ID is read before any branch so every request from this screen carries it.
        deviceId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);


        // Play services decide the layout. Without them the screen uses a layout with no map and
        // only a back button.
        if (checkPlayServices()) {

            setContentView(R.layout.place_search_layout);

            // Initializing the map
            if (initMap()) {

                // Init network detector and check network
                boolean networkAvailability = isNetworkAvailable();
                if (networkAvailability) {

                    // Assign view
                    overlayView = (LinearLayout) findViewById(R.id.placeSearchId);
                    backButton = (ImageView) findViewById(R.id.backnavigationps);
                    metroNameView = (TextView) findViewById(R.id.textViewMetroName);

                    placeNameView = (TextView) findViewById(R.id.textViewPlaceName);
                    routeView = (TextView) findViewById(R.id.textViewRoute);
                    addressView = (TextView) findViewById(R.id.textViewAddress);
                    otherInfoView = (TextView) findViewById(R.id.textViewOtherInfo);
                    distanceView = (TextView) findViewById(R.id.textViewDistance);
                    landmarkView = (TextView) findViewById(R.id.textViewLandmark);
                    ratingView = (TextView) findViewById(R.id.ratingTextView);

                    phone1View = (TextView) findViewById(R.id.phone1value);
                    phone1LabelView = (TextView) findViewById(R.id.phone1lbl);
                    phone2View = (TextView) findViewById(R.id.phone2value);
                    phone2LabelView = (TextView) findViewById(R.id.phone2lbl);
                    emailView = (TextView) findViewById(R.id.emailvalue);
                    emailLabelView = (TextView) findViewById(R.id.emaillbl);


                    scrollView = (ScrollView) findViewById(R.id.scrollAddresheaderll);
                    // Initializing objecets
                    loadingDialog = new ProgressDialog(this);
                    handler = new Handler();
                    database = new DbController(getApplicationContext());

                    Intent pIntent = getIntent();
                    selection = pIntent.getStringExtra("Selection");
                    currentLatitude = pIntent.getDoubleExtra("latitude", 0);
                    currentLongitude = pIntent.getDoubleExtra("longitude", 0);

                    Log.d("location", "current location is" + currentLatitude + " " + currentLongitude);
                    category = pIntent.getStringExtra("category");
                    Log.d("category", "Category name is " + category);
                    // The Selection extra must contain a colon. Everything before the first colon
                    // is the place and the rest is the metro, both trimmed. Example: "Cafe :
                    // Central" gives "Cafe" and "Central".
                    final int index = selection.indexOf(":");
                    placeName = selection.substring(0, index);
                    metroName = selection.substring(index + 1);
                    metroName = metroName.trim();
                    placeName = placeName.trim();
                    appVersion = MainActivity.appVersion;

                    // Initialize Actionsmenu
                    setupActionsMenu();
                    Log.d("AppVersion", appVersion);
                    // The lookup key is rebuilt with a space on each side of the colon, so
                    // "Cafe:Central" and "Cafe : Central" both look up "Cafe : Central".
                    placeKey = database.getDmrcIdByUserName(placeName + " : " + metroName);
                    // Calling async task to make a RESTful call.
                    sendSearchRequest(placeKey, metroName, category);

                    placeNameView.setText(placeName);
                    metroNameView.setText(metroName);

                    // The raw selection string, not the trimmed names, is what gets stored and
                    // compared as a recent search.
                    if (isNewPlace(selection)) {
                        database.insertRecentSearch(selection);
                    }

                    // Whatever the intent flags say, the back arrow finishes this activity and
                    // returns to whichever screen started it.
                    backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            boolean isItsFromNearMe = getIntent()
                                    .getBooleanExtra(
                                            "itsfromnearme",
                                            false);
                            boolean isItsFromOfferDetail = getIntent()
                                    .getBooleanExtra(
                                            "itsfromofferdetails",
                                            false);

                            boolean isItsFromShowJourney = getIntent()
                                    .getBooleanExtra(
                                            "fromShowJourney",
                                            false);

                            finish();
                        }
                    });
                    Log.d("deviceid", "Device is is " + deviceId);
                } else {
                    // No network at start leads to the same dialog as a failed reply, with OK
                    // relaunching MainActivity and any key finishing this screen.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                            this);
                    dialogBuilder
                            .setMessage("Connection failed..\n\nKindly check internet Connection..");
                    dialogBuilder.setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                    Intent startOtherMenuIntent = new Intent(
                                            Next.this,
                                            MainActivity.class);
                                    startOtherMenuIntent.putExtra("hometab", true);
                                    startOtherMenuIntent.putExtra("forfeedback", true);
                                    startOtherMenuIntent
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startOtherMenuIntent
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startOtherMenuIntent
                                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(startOtherMenuIntent);
                                }
                            });

                    final AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.setCanceledOnTouchOutside(false);

                    alertDialog.show();
                    alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            finish();
                            return true;
                        }
                    });
                }


            } else {
                Toast.makeText(this, "MAP not available!", Toast.LENGTH_SHORT).show();
            }
        } else {

            setContentView(R.layout.place_search_without_map_layout);

            backButton = (ImageView) findViewById(R.id.backnavigationps);
            Log.d("error", "services not OK");
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("hometab", true);
                    intent.putExtra("forfeedback", true);
                    // CLEAR_TOP brings back an existing MainActivity and drops any screens above
                    // it, instead of starting a new task as the failure paths do.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });

        }

        // Runs on every path, so the offers drawer is set up even without a search. Offers are
        // only loaded when the database was created.
        setupDrawer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button finishes the screen, and the item is then passed on to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending timeout stops it from relaunching MainActivity after this screen is
        // gone. handler is null on the paths that never created it.
        if (handler != null) {
            handler.removeCallbacks(responseTimeout);
        }
    }
}
