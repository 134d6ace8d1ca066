/*
 * Shows the details of one metro station picked on an earlier screen. The station name, a distance
 * text and the user's coordinates come in as intent extras, and an AsyncTask posts the name to a
 * server and parses a '~'-separated reply into text views, a map zoom level and the directions and
 * dial buttons. The map arrives separately through getMapAsync, so whichever of onMapReady and the
 * task's result comes second draws the two markers, using coordinates and zoom held in static
 * fields. A phone-state listener relaunches the app when a call ends, and onDestroy stops the
 * marker animation, the task and that listener.
 */
package com.talnovan.nexttometro.subfragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talnovan.nexttometro.MainActivity;
import com.talnovan.nexttometro.R;
import com.talnovan.nexttometro.farecalculator.FareCalculatorActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Implements OnMapReadyCallback so that initMap can hand this activity to getMapAsync and receive
 * the GoogleMap in onMapReady.
 */
public class NearestMetroNext extends FragmentActivity implements OnMapReadyCallback {

    LinearLayout placeSearchLayout;
    GoogleMap map;
    FloatingActionsMenu actionsMenu;
    /**
     * selectedMarker is whichever marker currently has its info window open, starting as the
     * user's marker; metroMarker is the station marker that bounces.
     */
    Marker selectedMarker, metroMarker;

    /**
     * Replaced by showResult with the trimmed phone field or "NA"; the dial button reads it when
     * clicked, not when it is wired.
     */
    String phoneNumber = "";
    /**
     * Both come from intent extras and are trimmed in onCreate; showResult needs distanceText to
     * contain "Km" to pick a zoom level.
     */
    String metroName = "";
    String distanceText = "";
    FloatingActionButton transitButton;
    /**
     * Stays null until showResult wires it, so onMapReady treats a non-null value as "station
     * details have already arrived".
     */
    ImageButton phoneButton;

    /**
     * Static, so these keep their values across instances in the same process; they are set in
     * onCreate from extras, defaulting to 0.0 when absent.
     */
    private static double userLat, userLng;
    /**
     * Parsed from fields 8 and 9 of the server reply; until then they hold 0.0 or whatever an
     * earlier instance left.
     */
    private static double metroLat, metroLng;
    /**
     * Starts at 15 and is replaced by showResult with a level from 9 to 15 chosen by the distance.
     */
    private static float mapZoom = 15.0f;

    private ImageButton backButton;
    private TextView metroNameView, metroLineView, phoneNoView, metroTime1View, metroTime2View, feederServicesView,
            parkingView, landLineView, atmView;
    /**
     * Created on the main thread in onCreate and used for the bounce loop; a non-null handler also
     * tells onDestroy that the full setup ran.
     */
    Handler handler;
    CallStateListener callStateListener;
    MetroInfoTask metroInfoTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without Play Services only the layout is set: no views, listeners or task are created,
        // so handler stays null and onDestroy skips its cleanup.
        if (checkPlayServices()) {
            // If Google Play Services is available


            setContentView(R.layout.nearest_metro_layout);

            // initMap returns true in every case, so this branch is always taken; the map object
            // itself comes later through onMapReady.
            if (initMap()) {

                // Listens for call state changes for the lifetime of the screen; onDestroy
                // unregisters it with LISTEN_NONE.
                callStateListener = new CallStateListener();
                TelephonyManager tManager = (TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE);
                tManager.listen(callStateListener, CallStateListener.LISTEN_CALL_STATE);

                // These two views are not taken from the layout; they are only passed to the task,
                // which writes the station coordinates into them.
                TextView latitudeView = new TextView(this), longitudeView = new TextView(this);

                placeSearchLayout = (LinearLayout) findViewById(R.id.placeSearchId);

                backButton = (ImageButton) findViewById(R.id.backnavigation);
                metroNameView = (TextView) findViewById(R.id.textViewMetroName);
                metroLineView = (TextView) findViewById(R.id.textMetroLine);
                phoneNoView = (TextView) findViewById(R.id.textPhoneNo);

                metroTime1View = (TextView) findViewById(R.id.textMetroTime1);
                metroTime2View = (TextView) findViewById(R.id.textMetroTime2);

                feederServicesView = (TextView) findViewById(R.id.textFeederServices);

                parkingView = (TextView) findViewById(R.id.textParkingFacility);
                landLineView = (TextView) findViewById(R.id.textLandLineNo);
                atmView = (TextView) findViewById(R.id.textATMFacility);


                handler = new Handler();

                Intent intent = getIntent();

                // Both string extras are required, since trim is called on them directly below.
                metroName = intent.getStringExtra("selectedMetro");
                distanceText = intent.getStringExtra("selectedDistance");

                userLat = intent.getDoubleExtra("userLat", 0.00);
                userLng = intent.getDoubleExtra("userLng", 0.00);

                metroName = metroName.trim();
                distanceText = distanceText.trim();

                // The two strings become params[0] and params[1] of fetchMetroInfo; onPreExecute
                // shows a progress dialog before the request starts.
                metroInfoTask = new MetroInfoTask(NearestMetroNext.this, metroLineView, phoneNoView,
                        metroTime1View, metroTime2View, feederServicesView, parkingView, latitudeView, longitudeView,
                        landLineView, atmView);
                metroInfoTask.execute(new String[]{metroName, "MetroStations"});
                // The name is shown at once, before the reply arrives; the other detail views are
                // filled only when the reply parses.
                metroNameView.setText(metroName);

                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same routing as onBackPressed: finish when opened from the journey
                        // planner or the nearest-metro screen, otherwise go to
                        // FareCalculatorActivity with "metroinfo" set and CLEAR_TOP.
                        boolean fromShowJourneyPlanner = getIntent().getBooleanExtra("fromShowJourneyPlanner", false);
                        boolean fromNearestMetroActivity = getIntent().getBooleanExtra("fromNearestMetroActivity", false);

                        if (fromShowJourneyPlanner || fromNearestMetroActivity) {
                            finish();
                        }
                        else
                        {
                            Intent intent = new Intent(getApplicationContext(), FareCalculatorActivity.class);
                            intent.putExtra("metroinfo", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                });
                transitButton = (FloatingActionButton) findViewById(R.id.transitbutton);
                setupActionsMenu();
                // Only the title is set here; the click listener that opens directions is added in
                // showResult once the station coordinates are known.
                transitButton.setTitle(distanceText);

            } else {
                Toast.makeText(NearestMetroNext.this, "MAP not available!", Toast.LENGTH_SHORT).show();
            }


        } else {
            //Google Play Services are not available
            setContentView(R.layout.nearest_metro_layout);

        }
    }

    /**
     * Called once per parsed reply, by whichever of showResult and onMapReady runs second on the
     * main thread. It adds the station marker with the custom icon and the user marker, then
     * centres the camera on the station rather than on the user.
     */
    private void showMetroOnMap(double userLat, double userLng, double metroLat, double metroLng, float zoomLevel) {

        LatLng metroLatLng = new LatLng(metroLat, metroLng);

        metroMarker = map.addMarker(new MarkerOptions()
                .position(metroLatLng)
                .title(metroName)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_custome_google_icon)));

        LatLng userLatLng = new LatLng(userLat, userLng);
        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(metroLatLng, zoomLevel);

        // The user's marker becomes the selected one, so its info window is open at the start.
        selectedMarker = map.addMarker(new MarkerOptions().position(userLatLng).title("You!!"));

        bounceMarker(metroMarker);
        selectedMarker.showInfoWindow();
        // configureMap set MAP_TYPE_NONE, so map tiles appear only once the markers are drawn
        // here.
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.moveCamera(center);


        // Tapping the marker whose window is open closes it and clears the selection, and tapping
        // another marker closes the old window and opens the new one. Returning true stops the
        // map's default marker-click handling.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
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

    // Bounces the marker and restarts the animation once it settles, on the screen's handler until onDestroy
    private void bounceMarker(final Marker marker) {
        // t runs from 0 to 1 over 1700 ms. v is 1 minus the bounce curve, so at t = 0 the anchor
        // is (0.5, 2.0), which draws the marker one full height above its point, and it drops back
        // to 1.0 as the curve reaches 1.
        final long startTime = SystemClock.uptimeMillis();
        final long duration = 1700;

        final BounceInterpolator interpolator = new BounceInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                float t = elapsed / (float) duration;

                // Math.max keeps v at or above 0, so the anchor never goes below the marker's
                // bottom edge.
                float v = Math.max(1 - interpolator.getInterpolation(t), 0);
                marker.setAnchor(0.5f, 1.0f + v);

                if (v > 0.0) {
                    // About 16 ms between frames, roughly 60 updates a second; when v reaches 0 a
                    // fresh call starts a new bounce with a new start time.
                    handler.postDelayed(this, 16);
                } else {
                    bounceMarker(marker);
                }
            }
        });

    }

    /**
     * The map is requested only while the field is still null; the field itself is set in
     * onMapReady, not here. The layout must contain the nearestMetroMap fragment.
     */
    private boolean initMap() {

        if (map == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.nearestMetroMap);
            mapFragment.getMapAsync(this);
        }
        return true;
    }

    private void configureMap() {

        // Blank map type until showMetroOnMap switches to normal, so no tiles show before the
        // markers exist.
        map.setMapType(GoogleMap.MAP_TYPE_NONE);

        map.getUiSettings().setMapToolbarEnabled(false);

        map.getUiSettings().setCompassEnabled(true);

        map.getUiSettings().setZoomControlsEnabled(true);

    }

    /**
     * While the menu is expanded, placeSearchLayout is dimmed with semi-transparent black and the
     * menu itself becomes clickable, so tapping it collapses the menu. Collapsing restores
     * transparency and makes the menu unclickable again. Each expansion sets a new click listener,
     * which replaces the previous one.
     */
    private void setupActionsMenu() {

        actionsMenu = (FloatingActionsMenu) findViewById(R.id.multiple_actions);

        actionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                placeSearchLayout.setBackgroundColor(getResources().getColor(R.color.black_semi_transparent));
                actionsMenu.setClickable(true);
                actionsMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionsMenu.collapse();
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                placeSearchLayout.setBackgroundColor(Color.TRANSPARENT);
                actionsMenu.setClickable(false);
            }
        });

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;

        // Configuration must run before showMetroOnMap, which depends on the blank map type set
        // here to reveal tiles only with the markers.
        configureMap();
        // the station's details came before the map (phoneButton is wired once they are shown)
        if (phoneButton != null) {
            showMetroOnMap(userLat, userLng, metroLat, metroLng, mapZoom);
        }

    }

    /**
     * Returns true only for SUCCESS. A recoverable error shows the Play Services dialog, with
     * RQ_CODE as its request code; any other error shows a Toast. Both failure cases return false.
     */
    public boolean checkPlayServices() {

        int googlePlayServicesCheck = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        int RQ_CODE = 1984;

        if (googlePlayServicesCheck == ConnectionResult.SUCCESS) {
            return true;
        }

        if (GooglePlayServicesUtil.isUserRecoverableError(googlePlayServicesCheck)) {
            GooglePlayServicesUtil.getErrorDialog(googlePlayServicesCheck, this, RQ_CODE).show();
        } else {
            Toast.makeText(this, "Can't connect to Google Play servicecs", Toast.LENGTH_SHORT).show();
        }
        return false;

    }

    @Override
    public void onBackPressed() {

        // An expanded actions menu takes the back press first; only a second press leaves the
        // screen.
        if (actionsMenu != null && actionsMenu.isExpanded()) {
            actionsMenu.collapse();
        } else {

            boolean fromShowJourneyPlanner = getIntent().getBooleanExtra("fromShowJourneyPlanner", false);
            boolean fromNearestMetroActivity = getIntent().getBooleanExtra("fromNearestMetroActivity", false);

            if (fromShowJourneyPlanner || fromNearestMetroActivity) {
                finish();
            }
            else {
                Intent intent = new Intent(getApplicationContext(), FareCalculatorActivity.class);
                intent.putExtra("metroinfo", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }

    }

    /**
     * A raw AsyncTask: doInBackground runs fetchMetroInfo off the main thread, and onPostExecute
     * passes its String to showResult on the main thread. The progressDialog created with the
     * field is replaced by the one shown in onPreExecute.
     */
    public class MetroInfoTask extends AsyncTask {
        private Context context;
        private ProgressDialog progressDialog = new ProgressDialog(NearestMetroNext.this);
        private TextView metroLineView, phoneView, time1View, time2View, feederView, parkingDetailView, latitudeView, longitudeView, landLineDetailView, atmDetailView;

        public MetroInfoTask(Context ctx, TextView metroLine, TextView phoneNo, TextView metroTime1, TextView metroTime2, TextView feederService, TextView parkingDetail, TextView lat, TextView lng, TextView landLineDetail, TextView atmDetail) {
            context = ctx;

            metroLineView = metroLine;
            phoneView = phoneNo;
            time1View = metroTime1;
            time2View = metroTime2;
            feederView = feederService;
            latitudeView = lat;
            longitudeView = lng;
            parkingDetailView = parkingDetail;
            landLineDetailView = landLineDetail;
            atmDetailView = atmDetail;

        }

        /**
         * Sends metroname and searchTable as a URL-encoded form body. setDoOutput(true) makes the
         * HTTP connection send it as a POST. Each response line is added after a single space, so
         * a reply of the lines "a" and "b" becomes " a b". Any exception is turned into a string
         * starting "Exception: ", which showResult recognises by that prefix.
         */
        protected String fetchMetroInfo(String... params) {
            try {

                String metroName = params[0];
                String tablename = params[1];


                String data = URLEncoder.encode("metroname", "UTF-8") + "=" + URLEncoder.encode(metroName, "UTF-8");
                data += "&" + URLEncoder.encode("searchTable", "UTF-8") + "=" + URLEncoder.encode(tablename, "UTF-8");
                URL url = new URL("http://transit-app.example/AndroidFilesV5.5/feedbackNReviews.php");

                URLConnection conn = url.openConnection();

                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());


                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {

                    sb.append(" ");
                    sb.append(line);
                }

                return sb.toString();

            } catch (Exception e) {

                // The error comes back as a result string rather than being thrown, so every
                // outcome reaches showResult.
                return new String("Exception: " + e.getMessage());
            }
        }

        // Shows the station details returned by the server, or an error dialog
        protected void showResult(String result) {
            // The progress dialog is dismissed first in every branch.
            progressDialog.dismiss();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NearestMetroNext.this);
            AlertDialog alertDialog;

            // OK clears the task and starts MainActivity. The key listener consumes every key,
            // Back included, and finishes this activity, and touches outside the dialog do not
            // cancel it.
            if (result.startsWith("Exception: ")) {
                alertDialogBuilder.setTitle("Connection failed..");
                alertDialogBuilder.setMessage("Kindly check internet Connection..");

                alertDialogBuilder.setNegativeButton("OK", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                // Go to MainActivity

                                Intent toMainActivity = new Intent(NearestMetroNext.this, MainActivity.class);
                                toMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                toMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                toMainActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(toMainActivity);
                            }
                        });

                alertDialog = alertDialogBuilder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();

                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        finish();
                        return true;
                    }
                });
            } else if (!result.isEmpty()) {
                // Response fields are separated by '~'
                String[] detailArray = result.split("~");
                Log.v("result", result);

                // At least ten fields are needed. String.split drops trailing empty strings, so a
                // reply whose last fields are empty gives a shorter array and nothing is shown.
                // The order is line, phone, time1, time2, parking, feeder, landline, ATM,
                // latitude, longitude. Field 0 carries the leading space added by fetchMetroInfo,
                // which trim removes.
                if (detailArray.length > 9) {
                    String metroLine, phoneNumber, metroTime1, metroTime2, feederServices, parking, landLine, atm, metroLatitude, metroLongitude;
                    metroLine = "NA";
                    // An empty field becomes "NA". A field of only spaces is not empty, so it is
                    // trimmed to "" instead.
                    if (!detailArray[0].isEmpty()) {
                        metroLine = detailArray[0].trim();
                    }
                    phoneNumber = detailArray[1];

                    if (!phoneNumber.isEmpty()) {
                        phoneNumber = phoneNumber.trim();
                    } else {
                        phoneNumber = "NA";
                    }


                    // Stored on the activity so the dial button's listener sees it.
                    NearestMetroNext.this.phoneNumber = phoneNumber;

                    metroTime1 = "NA";
                    if (!detailArray[2].isEmpty()) {
                        metroTime1 = detailArray[2].trim();
                    }

                    metroTime2 = "NA";
                    if (!detailArray[3].isEmpty()) {
                        metroTime2 = detailArray[3].trim();
                    }

                    parking = "NA";
                    if (!detailArray[4].isEmpty()) {
                        parking = detailArray[4].trim();
                    }

                    feederServices = "NA";
                    if (!detailArray[5].isEmpty()) {
                        feederServices = detailArray[5].trim();
                    }

                    landLine = "NA";
                    if (!detailArray[6].isEmpty()) {
                        landLine = detailArray[6].trim();
                    }

                    atm = "NA";
                    if (!detailArray[7].isEmpty()) {
                        atm = detailArray[7].trim();
                    }

                    metroLatitude = detailArray[8];
                    metroLongitude = detailArray[9];

                    // Fields 8 and 9 must be plain decimal numbers, since parseDouble throws
                    // otherwise.
                    metroLat = Double.parseDouble(metroLatitude);
                    metroLng = Double.parseDouble(metroLongitude);
                    // distanceText must contain "Km", and the text before it is parsed. For
                    // example, "1.2 Km" gives "1.2 ", then 1.2.
                    int endIndex = distanceText.indexOf("Km");
                    String distance = distanceText.substring(0, endIndex);
                    Double realDistance = Double.parseDouble(distance.trim());

                    // Each extra 0.5 km lowers the zoom by one level, which doubles the area
                    // shown: up to 0.5 km gives 15, and over 3 km gives 9. For example, 2.3 km
                    // falls in (2, 2.5] and gives 11.
                    if (realDistance <= 0.5) {
                        mapZoom = 15;
                        Log.v("Distance", distanceText);
                    }

                    if (realDistance > 0.5 && realDistance <= 1) {
                        mapZoom = 14;
                        Log.v("Distance", distanceText + "mm");
                    }

                    if (realDistance > 1 && realDistance <= 1.5) {
                        mapZoom = 13;
                        Log.v("Distance", distanceText + "am");
                    }

                    if (realDistance > 1.5 && realDistance <= 2) {
                        mapZoom = 12;
                        Log.v("Distance", distanceText + "bm");
                    }

                    if (realDistance > 2 && realDistance <= 2.5) {
                        mapZoom = 11;
                        Log.v("Distance", distanceText + "cm");
                    }

                    if (realDistance > 2.5 && realDistance <= 3) {
                        mapZoom = 10;
                        Log.v("Distance", distanceText + "dm");
                    }

                    if (realDistance > 3) {
                        mapZoom = 9;
                        Log.v("Distance", distanceText + "em");
                    }


                    // If the map is not ready yet, onMapReady draws later from the static values
                    // set above.
                    if (map != null) {
                        showMetroOnMap(userLat, userLng, metroLat, metroLng, mapZoom);
                    }
                    metroLineView.setText(metroLine);
                    phoneView.setText(phoneNumber);
                    time1View.setText(metroTime1);
                    time2View.setText(metroTime2);
                    Log.d("wrong", "Feeder set is " + feederServices);
                    feederView.setText(feederServices);
                    parkingDetailView.setText(parking);
                    latitudeView.setText(metroLatitude);
                    longitudeView.setText(metroLongitude);
                    landLineDetailView.setText(landLine);
                    Log.d("wrong", "ATM set is " + atm);
                    atmDetailView.setText(atm);
                    // Builds a directions URL from the station's and the user's coordinates and
                    // opens it with ACTION_VIEW.
                    transitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = "https://www.google.co.in/maps/dir/" + metroLat + " ," + "+" + metroLng + "/" + userLat + ", +" + userLng;
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);
                        }
                    });

                    // phoneButton is assigned after the map check above, so a later onMapReady
                    // sees it non-null and draws the markers.
                    phoneButton = (ImageButton) NearestMetroNext.this.findViewById(R.id.metroPhoneButton);
                    phoneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + NearestMetroNext.this.phoneNumber));

                            startActivity(callIntent);

                        }
                    });

                }
            } else {
                // An empty reply means the server returned no lines. It gets the same dialog
                // handling as a failed connection, with a "No result found" message.
                alertDialogBuilder.setTitle("Error..");
                alertDialogBuilder.setMessage("No result found..");

                alertDialogBuilder.setNegativeButton("OK", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                // Go to MainActivity

                                Intent toMainActivity = new Intent(NearestMetroNext.this, MainActivity.class);
                                toMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                toMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                toMainActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(toMainActivity);
                            }
                        });

                alertDialog = alertDialogBuilder.create();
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


        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast works because execute was given a String[] and that same array arrives
            // here.
            return fetchMetroInfo((String[]) objects);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog is showing while the
            // request is made.
            progressDialog = ProgressDialog.show(context, "Loading", "Please wait...", true);

        }

        /**
         * fetchMetroInfo always returns a String, so the cast holds. A task cancelled in onDestroy
         * does not reach this method.
         */
        protected void onPostExecute(Object res) {
            String result = (String) res;
            showResult(result);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen and still passes the item on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A non-null handler means onCreate's full setup ran, so metroInfoTask and
        // callStateListener exist. Clearing the handler stops the bounce loop, cancel(true) stops
        // the request, and LISTEN_NONE unregisters the listener.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            metroInfoTask.cancel(true);
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * offHook records that a call went off-hook while this screen was listening. When the state
     * returns to IDLE after that, the app's launch intent is started with CLEAR_TOP and the flag
     * is reset. IDLE without a prior off-hook does nothing, and RINGING is only logged.
     */
    private class CallStateListener extends PhoneStateListener {
        private boolean offHook = false;
        String logTag = "LOGGING 123";

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {

                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i(logTag, "RINGING, number: " + incomingNumber);

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i(logTag, "OFFHOOK");
                    offHook = true;
                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i(logTag, "IDLE");
                    if (offHook) {
                        Log.i(logTag, "restart app");

                        // restart app
                        Intent i = getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage(
                                        getBaseContext().getPackageName());

                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);

                        offHook = false;
                    }
                    break;
            }
        }
    }
}
