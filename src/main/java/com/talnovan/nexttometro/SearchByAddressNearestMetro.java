/*
 * Lists up to five metro stations nearest to either the device's fused location or a locality
 * picked from stored addresses, with a line icon and distance for each. Station rows come from
 * DbController as comma-separated name, latitude and longitude; showNearestMetros turns them into
 * kilometre distances, sortByDistance orders them ascending, topEntries keeps the first five, and
 * MetroListAdapter draws them. Location comes from a GoogleApiClient built in onCreate and
 * connected in onStart and onResume: a last known location is shown at once, otherwise updates are
 * requested and arrive in onLocationChanged, while handler reruns locationUpdateTask after a
 * minute and polls with gpsWaitTask every three seconds. Every onResume also posts the stored sync
 * cutoff to a server; applyResponse writes newer addresses to the database and the request's
 * onFinish rebuilds the autocomplete from it. lastLocation, locationRequest, loadingDialog and the
 * "MyPref" preferences are the state these paths share.
 */
package com.talnovan.nexttometro;

import cz.msebera.android.httpclient.Header;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationSettingsResult;
import com.talnovan.nexttometro.model.AddressEntry;
import com.talnovan.nexttometro.subfragment.MetroInfoNext;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the client's connection callbacks, failure listener and location listener,
 * so onConnected, onConnectionFailed and onLocationChanged below are called by the fused location
 * client and not by this code.
 */
public class SearchByAddressNearestMetro extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener ,LocationListener {
    LocationRequest locationRequest;
    /**
     * Static, so one copy is shared by every instance of this activity. metroLatitude and
     * metroLongitude are overwritten for each station inside showNearestMetros; currentLatitude
     * and currentLongitude receive the latest fix that was displayed.
     */
    private static double metroLatitude, metroLongitude,currentLatitude,currentLongitude;
    ArrayList<String> metroNames;
    ArrayList<String> autoCompleteItems;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar headerProgressBar;
    AutoCompleteTextView searchAutoComplete ;
    List<AddressEntry> addressList;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    LinearLayout searchByAddressLayout;
    LinearLayout currentLocationLayout;
    LinearLayout pullToRefreshLayout;
    DbController database;
    ProgressDialog loadingDialog;
    String lastSyncDateSetting,currentTimeText,appVersion;
    /**
     * Filled by applyResponse: lastSyncDate from the cutoff text and updateDate from each server
     * row in turn, both parsed with dateFormat.
     */
    Date lastSyncDate, updateDate;
    /**
     * Rebuilt for every inserted row with the keys addID, addName, addLat and addLong, then handed
     * to DbController.insertAddress.
     */
    HashMap<String,String> newAddressValues;

    private String androidId = "";
    /**
     * Holds a fix from getLastLocation or onLocationChanged. Every path that displays it sets it
     * back to null, so a non-null value in the runnables means a fix arrived since the last
     * display.
     */
    Location lastLocation=null;
    /**
     * Kilometres, compared with the nearest station's rounded distance in showNearestMetros.
     */
    double maxDistance=10;
    /**
     * Points at the same list as metroNames. MetroListAdapter searches it with contains() to find
     * a station's line label.
     */
    ArrayList<String> metroLineNames;
    /**
     * Replaced in loadMetroData by five entries; its size is what gives MetroListAdapter its row
     * count.
     */
    ArrayList<Integer> metroIcons = new ArrayList<>();
    /**
     * Runs locationUpdateTask and gpsWaitTask. syncHandler below only schedules syncTimeoutTask,
     * so removing one kind of callback never touches the other.
     */
    Handler handler = new Handler();
    private Handler syncHandler = new Handler();
    String searchQuery = "";
    AlertDialog gpsDialog;
    TextView titleText,instructionText,warningText,messageText;
    GoogleApiClient googleApiClient;
    Button retryButton,turnOnGpsButton;
    ProgressBar loadingProgressBar;
    ListView metroListView;
    private RadioGroup searchTypeGroup;
    private RadioButton selectedSearchType, localityButton;


    /**
     * Periodic refresh. With GPS off it stops updates, drops its own pending run and asks for
     * location settings. With GPS on and a fresh fix it shows the stations, stops updates and runs
     * again in a minute. Without a fix it builds a new request and starts updates but does not
     * repost itself; the next fix in onLocationChanged posts it again.
     */
    Runnable locationUpdateTask = new Runnable() {

        @Override
        public void run() {
            LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

            if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                // Drops any queued run so the task does not fire again while GPS stays off.
                handler.removeCallbacks(locationUpdateTask);
                stopLocationUpdates();
                if(gpsDialog!=null&&gpsDialog.isShowing()) {
                    gpsDialog.cancel();
                    gpsDialog=null;
                }
                handler.removeCallbacks(locationUpdateTask);
                requestLocationSettings();

            }else{
                if(lastLocation!=null){
                    if(gpsDialog!=null&& gpsDialog.isShowing())
                        gpsDialog.cancel();
                    currentLatitude=lastLocation.getLatitude();
                    currentLongitude=lastLocation.getLongitude();
                    showNearestMetros(lastLocation.getLatitude(), lastLocation.getLongitude());
                    stopLocationUpdates();
                    lastLocation=null;
                    // 1 * 60 * 1000 = 60000 ms, so the list is refreshed once a minute while a fix
                    // keeps arriving.
                    handler.postDelayed(locationUpdateTask, 1 * 60 * 1000L);
                }else {
                    Log.v("repeat","i am in run and my gps is enabled.");
                    // Replaces the request that startLocationUpdates reads, with updates every
                    // 4000 ms and no faster than every 2000 ms.
                    locationRequest = new LocationRequest();
                    locationRequest.setInterval(4 * 1000L);//update interval in millisec
                    locationRequest.setFastestInterval(2 * 1000L);//fastest interval
                    // Without fine-location permission the priority is not set and no updates are
                    // requested on this run.
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext().getApplicationContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);//priority is given to high accuracy

                        startLocationUpdates();
                    }

                    // While the GPS dialog is up, its retry button replaces the progress bar and
                    // message, and the pending refresh is dropped.
                    if(gpsDialog!=null&&gpsDialog.isShowing()) {
                        retryButton.setVisibility(View.VISIBLE);
                        loadingProgressBar.setVisibility(View.INVISIBLE);
                        messageText.setVisibility(View.INVISIBLE);
                        handler.removeCallbacks(locationUpdateTask);
                    }

                }

            }

        }
    };

    /**
     * Polls every 3000 ms after requestLocation started updates without a last known location.
     * When a fix is present it shows the stations, reveals the pull-to-refresh hint and hands over
     * to the one-minute locationUpdateTask. Otherwise it reposts itself, so it keeps polling until
     * GPS is turned off or onPause removes it.
     */
    Runnable gpsWaitTask = new Runnable() {

        @Override
        public void run() {
            LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

            if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                handler.removeCallbacks(locationUpdateTask);
                stopLocationUpdates();
                if(gpsDialog!=null&&gpsDialog.isShowing()) {
                    gpsDialog.cancel();
                    gpsDialog=null;
                }
                // Drops this poller before asking for location settings; requestLocation posts it
                // again if a later attempt still has no fix.
                handler.removeCallbacks(gpsWaitTask);
                requestLocationSettings();

            }else{
                if(lastLocation!=null){
                    if(gpsDialog!=null&& gpsDialog.isShowing())
                        gpsDialog.cancel();
                    currentLatitude=lastLocation.getLatitude();
                    currentLongitude=lastLocation.getLongitude();
                    pullToRefreshLayout.setVisibility(View.VISIBLE);
                    showNearestMetros(lastLocation.getLatitude(), lastLocation.getLongitude());
                    stopLocationUpdates();
                    lastLocation=null;
                    handler.postDelayed(locationUpdateTask, 1 * 60 * 1000L);
                }else {
                    if(lastLocation==null) {
                        headerProgressBar.setVisibility(View.GONE);
                        // Reposts itself in 3 * 1000 = 3000 ms.
                        handler.postDelayed(gpsWaitTask, 3 * 1000);
                    }
                    else handler.removeCallbacks(gpsWaitTask);

                }
                // Hides the header spinner that requestLocation showed while waiting, whichever
                // branch ran.
                headerProgressBar.setVisibility(View.GONE);
            }

        }
    };

    double distanceOffset = 0;

    /**
     * Shows the five stations nearest to the given point. Each distance comes from
     * Location.distanceTo in metres, divided by 1000 and rounded to two decimals: 2345.678 m
     * becomes 2.345678 km, formatted "2.35", parsed back to 2.35. Names are map keys, so two rows
     * with the same name keep only the later distance. The nearest of the five is then compared
     * with maxDistance.
     */
    private void showNearestMetros(double latitude, double longitude) {
        metroListView.setVisibility(View.VISIBLE);
        // Each element is read by position as name, latitude, longitude, split on commas, so a
        // comma inside a station name would shift the fields.
        String[] items = database.getStationLocations();
        List<String> metroList = new ArrayList<String>(Arrays.asList(items));
        String m_latitude;
        String m_longitude;
        String   m_stationName;
        Map<String, Double> metroMap = new HashMap<String, Double>();

        for (String station : metroList)
        {
            String[] nameAndLatLong = station.split(",");
            m_stationName=nameAndLatLong[0];
            m_latitude=nameAndLatLong[1];
            m_longitude=nameAndLatLong[2];
            m_latitude.trim();
            m_longitude.trim();
            metroLatitude = Double.parseDouble(m_latitude);
            metroLongitude = Double.parseDouble(m_longitude);

            // An empty provider string is enough, since these Location objects only carry
            // coordinates for distanceTo.
            Location me = new Location("");
            Location dest = new Location("");

            me.setLatitude(latitude);
            me.setLongitude(longitude);
            dest.setLatitude(metroLatitude);
            dest.setLongitude(metroLongitude);
            double distance = me.distanceTo(dest);
            // US symbols force '.' as the decimal separator so Double.valueOf can parse the text;
            // a pattern of "#.00" gives ".50" for half a kilometre, which still parses to 0.5.
            DecimalFormat precision = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
            distance /= 1000;
            Double finalDistance = Double.valueOf(precision.format(distance)).doubleValue();
            metroMap.put(m_stationName,finalDistance);

        }

        Map<String, Double> sortedMap = sortByDistance(metroMap);
        capEntries(sortedMap);

        String[] top5 = topEntries(sortedMap, 5);
        // top5 already holds its own strings, so clearing both maps does not affect the rows
        // handed to the adapter.
        metroMap.clear();
        sortedMap.clear();
        // The map was sorted ascending, so element 0 is the nearest station; its distance is split
        // back out of the "name,km" text.
        String[] nearestNameAndDistance = top5[0].split(",");
        String nearestName=nearestNameAndDistance[0];
        Double nearestDistance=Double.parseDouble(nearestNameAndDistance[1]);
        // maxDistance is in km, like nearestDistance. When the nearest station is over 10 km away,
        // only the warning changes and the list keeps whatever adapter it had before.
        if(nearestDistance>maxDistance) warningText.setVisibility(View.VISIBLE);
        else {
            warningText.setVisibility(View.GONE);
            // The five icons fix the row count and top5 supplies the name and distance for each
            // row at the same position.
            MetroListAdapter adapter = new MetroListAdapter(getApplicationContext(), metroIcons, top5);
            metroListView.setAdapter(adapter);
            metroListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // Reads the name from the row's view, which is the text left after
                    // MetroListAdapter cut it at "METRO", and passes it trimmed under the "Name"
                    // extra.
                    TextView metroName = (TextView) view.findViewById(R.id.metroName);
                    String mName = metroName.getText().toString();

                    Intent intent = new Intent(getApplicationContext(), MetroInfoNext.class);
                    intent.putExtra("Name", mName.trim());
                    intent.putExtra("fromShowJourneyPlanner", true);

                    startActivity(intent);
                }
            });
        }
    }



    // walks at most 100 entries without using them
    public static void capEntries(final Map<String, Double> map) {
        int i = 0;

        for (final Map.Entry<String, Double> entry : map.entrySet()) {
            if(i==100) break;
            i++;
        }

    }

    /**
     * Always returns an array of length count. When the map has fewer than count entries, the tail
     * stays null.
     */
    public static String[] topEntries(final Map<String, Double> map, final int count) {
        String[] entries= new String[count];
        int i = 0;

        for (final Map.Entry<String, Double> entry : map.entrySet()) {
            if(i==count) break;

            System.out.println(entry.getKey() + " is at : " + entry.getValue() + " Km");
            // Each entry reads "name,distance" using Double.toString, for example a 2.35 km
            // station becomes "<name>,2.35"; MetroListAdapter and showNearestMetros split it back
            // on the comma.
            entries[i]=entry.getKey()+","+Double.toString(entry.getValue());
            i++;
        }

        return entries;
    }
    /**
     * Copies the entries into a list, sorts them ascending by distance with Double.compareTo, and
     * rebuilds them into a LinkedHashMap, whose iteration follows insertion order. Example:
     * {A=3.1, B=0.8, C=1.5} comes back iterating B, C, A. Collections.sort is stable, so equal
     * distances keep the source map's iteration order.
     */
    private static Map<String, Double> sortByDistance(Map<String, Double> map) {
        List<Map.Entry<String, Double>> list = new LinkedList<Map.Entry<String, Double>>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String,Double>>() {
            public int compare(Map.Entry<String, Double> firstEntry, Map.Entry<String, Double> secondEntry) {
                return firstEntry.getValue().compareTo(secondEntry.getValue());
            }
        });

        Map<String, Double> result = new LinkedHashMap<String, Double>();
        for (Map.Entry<String, Double> entry : list)
        {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }


    /**
     * Chooses the mode from the checked button's trimmed label, matched case-insensitively; a
     * label that matches neither string changes nothing. "By my location" shows the location
     * views, enables pull-to-refresh and, with GPS on, asks for a location and schedules a refresh
     * in a minute. "By locality" clears the search box, shows the search views, disables
     * pull-to-refresh and drops the pending location refresh.
     */
    private void setupSearchTypeGroup() {
        searchTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedSearchType = (RadioButton) findViewById(checkedId);
                String type = selectedSearchType.getText().toString().trim();
                if (type.equalsIgnoreCase("By my location")) {
                    searchByAddressLayout.setVisibility(View.GONE);
                    currentLocationLayout.setVisibility(View.VISIBLE);
                    metroListView.setVisibility(View.GONE);
                    swipeRefreshLayout.setEnabled(true);
                    if(isGpsEnabled()) {
                        requestLocation();
                        handler.postDelayed(locationUpdateTask, 1 * 60 * 1000L);
                    }
                } else if (type.equalsIgnoreCase("By locality")) {
                    searchAutoComplete.setText("");
                    searchByAddressLayout.setVisibility(View.VISIBLE);
                    currentLocationLayout.setVisibility(View.GONE);
                    metroListView.setVisibility(View.GONE);
                    swipeRefreshLayout.setEnabled(false);
                    pullToRefreshLayout.setVisibility(View.GONE);

                    handler.removeCallbacks(locationUpdateTask);

                }
            }
        });
    }

    /**
     * The spinner is stopped straight away because requestLocation returns without waiting for a
     * fix; the list updates later when a location is shown.
     */
    private void setupRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                titleText.setText("Nearest Metro Near You");
                requestLocation();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * With GPS off it only reveals the enable prompt. With GPS on it returns silently unless fine
     * or coarse permission is granted, then shows the last known location at once and schedules a
     * refresh in a minute. Without a last known location it starts updates, which only happen if
     * locationRequest was already built, and polls with gpsWaitTask while the header spinner is
     * visible.
     */
    private void requestLocation() {
        LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            instructionText.setVisibility(View.VISIBLE);
            turnOnGpsButton.setVisibility(View.VISIBLE);
        } else {
            instructionText.setVisibility(View.GONE);
            turnOnGpsButton.setVisibility(View.GONE);

            if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            lastLocation = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            if (lastLocation != null) {
                currentLatitude = lastLocation.getLatitude();
                currentLongitude = lastLocation.getLongitude();
                pullToRefreshLayout.setVisibility(View.VISIBLE);
                showNearestMetros(lastLocation.getLatitude(), lastLocation.getLongitude());
                stopLocationUpdates();
                lastLocation = null;
                handler.postDelayed(locationUpdateTask, 1 * 60 * 1000L);
            } else {
                startLocationUpdates();
                if (getApplicationContext() != null) {
                    handler.postDelayed(gpsWaitTask, 3 * 1000);
                }
                headerProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }



    private void hideKeyboard(){
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Uses the search box's window token, so the keyboard opened for that box is the one
        // closed.
        inputMethodManager.hideSoftInputFromWindow(searchAutoComplete.getWindowToken(), 0);
    }


    /**
     * Called from the sync request's onFinish, so the suggestions and addressList reflect rows
     * applyResponse has just written. A threshold of 1 shows suggestions after the first typed
     * character.
     */
    private void setupSearch() {
        DbController dbController = new DbController(getApplicationContext());
        autoCompleteItems = dbController.getAddressNames();
        addressList = new DbController(getApplicationContext()).getAddresses();
        FilterableArrayAdapter adapter = new FilterableArrayAdapter<>(getApplicationContext().getApplicationContext(), R.layout.item_a, R.id.text1, autoCompleteItems);
        searchAutoComplete.setDropDownBackgroundResource(R.color.autocompletet_background_color);
        searchAutoComplete.setThreshold(1);
        searchAutoComplete.setAdapter(adapter);

        searchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // By the time this runs the box holds the chosen suggestion's text. It is matched
                // case-insensitively against stored names; the first match's coordinate strings
                // are parsed and shown, and no match leaves the list unchanged.
                String userAddress=searchAutoComplete.getText().toString();
                for (AddressEntry addEntry : addressList) {
                   if(userAddress.equalsIgnoreCase(addEntry.getName()))
                    {
                        titleText.setText("Nearest Metro Near "+userAddress);
                        showNearestMetros(Double.parseDouble(addEntry.getLatitude()),Double.parseDouble(addEntry.getLongitude()));
                        hideKeyboard();
                        break;
                    }
                }
            }
        });

        // Treats a lift inside the width of the right-hand drawable, index 2 of the left, top,
        // right, bottom array, as a tap on the clear icon: it empties the box and reopens the
        // keyboard. Returning false in both cases lets the view handle the touch as usual.
        searchAutoComplete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (searchAutoComplete.getCompoundDrawables() != null) {
                        if (event.getRawX() >= (searchAutoComplete.getRight() - searchAutoComplete.getCompoundDrawables()[2].getBounds().width())) {
                            searchAutoComplete.setText("");
                            if (searchAutoComplete.requestFocus()) {
                                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(searchAutoComplete, InputMethodManager.SHOW_IMPLICIT);
                            }
                            return false;
                        }
                    }
                }
                return false;
            }
        });



    }

    /**
     * Picks the right-hand icon from the text: any non-blank text shows the clear icon, blank text
     * shows rightdrawable1. The touch listener in setupSearch measures its hit area from whichever
     * right drawable is set.
     */
    class SearchTextWatcher implements TextWatcher {

        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if(String.valueOf(searchAutoComplete.getText()).trim().length()>0)
                searchAutoComplete.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, R.drawable.ic_clear_black_24dp, 0);
            else{
                Drawable left = getResources().getDrawable(android.R.drawable.ic_menu_search);
                Drawable right = getResources().getDrawable(R.drawable.ic_clear_black_24dp);
                searchAutoComplete.setCompoundDrawables(left, null, right, null);
                searchAutoComplete.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, R.drawable.rightdrawable1, 0);

            }
        }
    }
    /**
     * A cutoff stored by an earlier sync under "myAddressUpdatedOn" replaces the default in
     * syncCutoffText; with none stored the current value stays. addressList is reloaded first
     * because removeIfSaved checks incoming IDs against it during the sync.
     */
    private void loadLastSyncDate() {
        lastSyncDateSetting = preferences.getString("myAddressUpdatedOn", null);

        if (lastSyncDateSetting != null)
            syncCutoffText = lastSyncDateSetting;
        addressList = new DbController(getApplicationContext()).getAddresses();
        syncAddresses();
    }




    /**
     * Checks only the GPS provider; a device locating through the network provider alone still
     * counts as off here.
     */
    private boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) getApplicationContext().getSystemService( Context.LOCATION_SERVICE );
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ){
            return false;
        }
        return true;
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Without fine-location permission it asks for it with request code 2 and uses whatever
     * lastLocation already holds. With a known location it shows the stations and schedules a
     * refresh in a minute; otherwise it builds a 4000 ms / 2000 ms high-accuracy request and
     * starts updates, which onLocationChanged receives.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        } else {
            lastLocation = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }

        if (lastLocation != null) {
            currentLatitude = lastLocation.getLatitude();
            currentLongitude = lastLocation.getLongitude();
            showNearestMetros(lastLocation.getLatitude(), lastLocation.getLongitude());
            handler.postDelayed(locationUpdateTask, 1 * 60 * 1000L);

        } else {
            locationRequest = new LocationRequest();
            locationRequest.setInterval(4 * 1000L);//in millisec
            locationRequest.setFastestInterval(2 * 1000L);//fastest interval
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);//high accuracy
                startLocationUpdates();
            }
        }




    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

    }

    /**
     * Expects a JSON array of objects with updateDate, addID, addName, addLat and addLong, newest
     * first. Rows are written while their date is strictly after the cutoff, and the loop stops at
     * the first row that is not. Example: cutoff 2017-08-29 05:00:00 with rows dated 2017-09-02,
     * 2017-08-31 and 2017-08-20 writes the first two and stops at the third. The first row's date
     * is stored as the new cutoff even when that row was not newer.
     */
    public void applyResponse(String response) throws ParseException {
        // syncCutoffText must match dateFormat's pattern, or the ParseException leaves this
        // method before any row is written.
        lastSyncDate = dateFormat.parse(syncCutoffText);
        try {
            JSONArray responseJSONArrayFromServer = new JSONArray(response);

            // An empty array writes nothing and leaves the stored cutoff untouched.
            if (responseJSONArrayFromServer.length() == 0) {
            } else {
                String latestupdate = null;
                for (int i = 0; i < responseJSONArrayFromServer.length(); i++) {
                    JSONObject eachObjFromServer = (JSONObject) responseJSONArrayFromServer.get(i);
                    String updateDateStr = eachObjFromServer.get("updateDate").toString();
                    if (i == 0) latestupdate = updateDateStr;
                    // A date that does not match dateFormat throws ParseException out of this
                    // method, after earlier rows were written and before the cutoff is saved.
                    updateDate = dateFormat.parse(updateDateStr);


                    if (updateDate.after(lastSyncDate)) {

                        String addID = eachObjFromServer.get("addID").toString();
                        String addName = eachObjFromServer.get("addName").toString();
                        String addLat=eachObjFromServer.get("addLat").toString();
                        String addLong=eachObjFromServer.get("addLong").toString();

                        newAddressValues = new HashMap<>();
                        newAddressValues.put("addID", addID);
                        newAddressValues.put("addName", addName);
                        newAddressValues.put("addLat", addLat);
                        newAddressValues.put("addLong", addLong);

                        //Below two methods are for updating already available addresses in db and prevent from creating duplicate entries.
                        removeIfSaved(addID);
                        // A new controller per row; deletion in removeIfSaved runs before this
                        // insert so an existing ID is replaced, not duplicated.
                        DbController dbController = new DbController(getApplicationContext());
                        dbController.insertAddress(newAddressValues);

                    }

                    else
                        break;
                }

                // commit() writes synchronously, so the next onResume reads this cutoff. A
                // JSONException partway through skips these writes while keeping rows already
                // inserted.
                preferencesEditor.putString("myAddressUpdatedOn", latestupdate);
                preferencesEditor.putString("referalactive","1");
                preferencesEditor.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the ID up in addressList, which was loaded before the sync, so an ID inserted earlier
     * in the same response is not seen here. Only the first matching entry triggers a delete by
     * ID.
     */
    public void removeIfSaved(String newAddId){
        for (AddressEntry addEntry : addressList) {
            if(addEntry.getId().equals(newAddId))
            {
                DbController dbController = new DbController(getApplicationContext());
                dbController.deleteAddress(newAddId);
                break;
            }


        }

    }

    /**
     * The five identical icons only give the adapter five rows to match top5. The client is built
     * here, before onStart and onResume call connect() on it.
     */
    public void loadMetroData() {
        metroNames = database.getStationNamesWithLines();
        // An alias, not a copy, so both fields name one list.
        metroLineNames = metroNames;

        metroIcons = new ArrayList<Integer>();

        metroIcons.add(R.drawable.info_red);
        metroIcons.add(R.drawable.info_red);
        metroIcons.add(R.drawable.info_red);
        metroIcons.add(R.drawable.info_red);
        metroIcons.add(R.drawable.info_red);
        buildGoogleApiClient();

        warningText.setVisibility(View.GONE);

    }

    /**
     * Does nothing while the client is missing or not connected.
     */
    protected void stopLocationUpdates() {
        if(googleApiClient != null && googleApiClient.isConnected()) {
            com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    /**
     * Returns without requesting when locationRequest is still null, since only locationUpdateTask
     * and onConnected(Bundle) create it, or when neither location permission is granted.
     */
    protected void startLocationUpdates() {
        // Request location updates
        if(googleApiClient != null && googleApiClient.isConnected()) {

            if(locationRequest != null){
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

            }
        }
    }



    /**
     * Builds the client with this activity as both callback and failure listener and only the
     * location API; nothing connects it here.
     */
    protected synchronized void buildGoogleApiClient() {

        googleApiClient = new GoogleApiClient.Builder(getApplicationContext()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(com.google.android.gms.location.LocationServices.API).build();

    }
    /**
     * Needs fine-location permission, otherwise it does nothing. The 30000 ms / 5000 ms
     * high-accuracy request is only used to check settings and is never started. When the check
     * needs the user to act, the system dialog is launched with request code 1, which
     * onActivityResult handles; other results and a failed launch are ignored.
     */
    public void requestLocationSettings() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext().getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationRequest req;
            req = LocationRequest.create();

            req.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            req.setInterval(30 * 1000L);
            req.setFastestInterval(5 * 1000L);
            com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder().addLocationRequest(req);
            builder.setAlwaysShow(true);
            com.google.android.gms.location.LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    result.getLocationSettingsStates();
                    switch (status.getStatusCode()) {
                        case 0://settings already satisfied
                            break;
                        case 6://resolution required
                            try {
                                status.startResolutionForResult(SearchByAddressNearestMetro.this, 1);
                            } catch (IntentSender.SendIntentException e) {
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Request code 1 is the settings dialog from requestLocationSettings. On RESULT_OK updates are
     * started and requestLocation shows a fix or begins polling; a cancelled dialog leaves the
     * screen as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case RESULT_OK:
                    {
                        startLocationUpdates();
                        requestLocation();
                        break;
                    }
                    case RESULT_CANCELED:
                    {
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Finds every view before calling loadMetroData and setupRefreshListener, which use
     * warningText and swipeRefreshLayout, and loadMetroData builds the client that onStart then
     * connects. The search-type listener reads layouts assigned further down, which works because
     * it only fires on later check changes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_by_address_nearest_metro_activity);
        Toolbar toolbar=(Toolbar)findViewById(R.id.actionBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable backImg=getResources().getDrawable(R.drawable.back);
        // Tints the back arrow white before it becomes the home indicator.
        backImg.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backImg);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The "MyPref" file holds the sync cutoff under "myAddressUpdatedOn", read in
        // loadLastSyncDate and written in applyResponse.
        preferences = getApplicationContext().getSharedPreferences(
                "MyPref", MODE_PRIVATE);
        preferencesEditor=preferences.edit();
        database= new DbController(getApplicationContext());
        titleText=(TextView) findViewById(R.id.fragment_nearest_metro_text);
        titleText.setText("Nearest Metro Stations");
        metroListView=(ListView)findViewById(R.id.list);
        warningText=(TextView)findViewById(R.id.fragment_nearest_metro_warning) ;
        instructionText=(TextView)findViewById(R.id.fragment_nearest_metro_Instruction);
        turnOnGpsButton=(Button)findViewById(R.id.turnongpsbutton);
        headerProgressBar=(ProgressBar)findViewById(R.id.pbHeaderProgress);
        headerProgressBar.setVisibility(View.GONE);

        swipeRefreshLayout=(SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        searchAutoComplete=(AutoCompleteTextView) findViewById(R.id.searchByPlaceAutocom);

        searchTypeGroup = (RadioGroup) findViewById(R.id.radioGroup);
        selectedSearchType = (RadioButton) findViewById(R.id.radioButton);
        localityButton = (RadioButton) findViewById(R.id.radioButton2);

        setupSearchTypeGroup();




        searchAutoComplete.addTextChangedListener(new SearchTextWatcher());
        searchByAddressLayout = (LinearLayout) findViewById(R.id.layoutForSearchByAddress);
        searchByAddressLayout.setVisibility(View.GONE);
        currentLocationLayout = (LinearLayout) findViewById(R.id.layoutForCurrentLocation);
        pullToRefreshLayout = (LinearLayout) findViewById(R.id.pullToRegreshll);
        pullToRefreshLayout.setVisibility(View.GONE);
        metroListView.setVisibility(View.GONE);


        androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        loadMetroData();
        LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        // Sets the initial GPS prompt; requestLocation updates the same two views later.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            instructionText.setVisibility(View.VISIBLE);
            turnOnGpsButton.setVisibility(View.VISIBLE);
        } else {
            instructionText.setVisibility(View.GONE);
            turnOnGpsButton.setVisibility(View.GONE);
        }


        // Both the button and the instruction text open the location-settings check.
        turnOnGpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestLocationSettings();
            }
        });

        instructionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestLocationSettings();

            }
        });



        setupRefreshListener();



    }

    /**
     * Each fix is displayed and updates are removed at once, so one request yields at most one
     * displayed fix. The refresh posted for a minute later starts a new request through
     * locationUpdateTask, since lastLocation is null again by then.
     */
    @Override
    public void onLocationChanged(Location location) {

        Log.v("repeat","yes i am in onLocationChanged service.");
        lastLocation = location;

        if (lastLocation != null) {
            currentLatitude=lastLocation.getLatitude();
            currentLongitude=lastLocation.getLongitude();
            showNearestMetros(lastLocation.getLatitude(), lastLocation.getLongitude());
            stopLocationUpdates();
            lastLocation = null;
            handler.postDelayed(locationUpdateTask, 1 * 60 * 1000L);


        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Closes this screen when the toolbar's up arrow is pressed.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Backed by the icon list, so ArrayAdapter's count is that list's size, five from
     * loadMetroData; getView ignores the icon values and reads the name and distance at the same
     * position from the array.
     */
    public class MetroListAdapter extends ArrayAdapter<Integer> {
        String[] metroNameAndDistances = new String[5];
        // declaring our ArrayList of items
        private ArrayList<Integer> metroIcons;
        private LayoutInflater inflater;

        /*
         *  constructor
         */
        public MetroListAdapter(Context context, ArrayList<Integer> objects, String[] metroNameAndDistance)
        {
            super( context, R.layout.card_view_layout, objects );
            metroIcons = objects;
            metroNameAndDistances=metroNameAndDistance;
            // getting the Layout Inflater
            inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        }

        /*
         * display the view of our custom list
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            View vi = convertView;

            // Reuses the recycled row when there is one and inflates card_view_layout only
            // otherwise.
            if( vi == null )
                vi = inflater.inflate(R.layout.card_view_layout, parent, false );

            TextView metroNameTextView = (TextView) vi.findViewById( R.id.metroName );
            TextView distanceTextView = (TextView) vi.findViewById( R.id.distance );
            ImageView imageMetro = (ImageView) vi.findViewById( R.id.some_image );

            // The "name,distance" text built by topEntries.
            String metroNameAndDistance =metroNameAndDistances[position];
            String[] metroNameAndDistanceComponents=metroNameAndDistance.split(",");
            String metroName=metroNameAndDistanceComponents[0];
            String distance=metroNameAndDistanceComponents[1];


            String match = null;
            // Takes the first line entry that contains the station name anywhere, so list order
            // decides between entries that both contain it.
            for(String lineEntry : metroLineNames){

                if(lineEntry.contains(metroName)){
                    match = lineEntry;
                    break;
                }
            }
            if(match != null) {
                // Example: an entry "<name> - Yellow - Blue Line" splits once at the first hyphen,
                // trims to "Yellow - Blue Line", sets 6 and shows info_yellow_blue.
                int imageId = -1;

                // The trimmed rest after the first '-' (the line label, hyphens kept) selects the
                // icon. An unmatched label leaves imageId at -1 and falls back to the red icon.
                switch (match.split("-", 2)[1].trim()) {
                    case "Red Line": {
                        imageId = 1;//red
                        break;
                    }

                    case "Blue Line": {
                        imageId = 4;//blue

                        break;
                    }
                    case "Green Line": {
                        imageId = 3;//green
                        break;
                    }
                    case "Violet Line": {
                        imageId = 2;//violet
                        break;
                    }
                    case "Yellow Line": {
                        imageId = 0;//yellow
                        break;
                    }
                    case "Airport Line": {
                        imageId = 5;//airport
                        break;
                    }
                    case "Yellow - Violet Line": {
                        imageId = 10;//yellow-violet
                        break;
                    }
                    case "Yellow - Rapid Metro Line": {
                        imageId = 9;//yellow-rapid metro
                        break;
                    }
                    case "Yellow - Blue Line": {
                        imageId = 6;//yellow-blue
                        break;
                    }
                    case "Yellow - Red Line": {
                        imageId = 8;//yellow-red
                        break;
                    }
                    case "Yellow - Airport Line": {
                        imageId = 7;//yellow-airport
                        break;
                    }
                    case "Blue - Airport Line": {
                        imageId = 13;//blue-airport
                        break;
                    }
                    case "Blue - Green Line": {
                        imageId = 11;//blue-green
                        break;
                    }
                    case "Blue - Violet Line": {
                        imageId = 12;//blue-violet
                        break;
                    }
                    default: break;

                }
                if (imageId >= 0)
                {
                    // The numbers only link the two switches; each value from 0 to 13 maps to one
                    // drawable.
                    switch (imageId) {
                        case 0: { //yellow Line
                            imageMetro.setImageResource( R.drawable.info_yellow);
                            break;
                            //break statement stops
                            // the code and control goes out of the switch.
                        }
                        case 1: { //red Line
                            imageMetro.setImageResource( R.drawable.info_red);
                            break;
                        }
                        case 2: { //violet
                            imageMetro.setImageResource( R.drawable.info_violet);
                            break;
                        }
                        case 3: { //green
                            imageMetro.setImageResource( R.drawable.info_green);
                            break;
                        }
                        case 4: { //blue
                            imageMetro.setImageResource( R.drawable.info_blue);
                            break;
                        }
                        case 5: { //airport
                            imageMetro.setImageResource( R.drawable.info_airport);
                            break;
                        }
                        case 6: { //yellow-blue
                            imageMetro.setImageResource( R.drawable.info_yellow_blue);
                            break;
                        }
                        case 7: { //yellow-airport
                            imageMetro.setImageResource( R.drawable.info_yellow_airport);
                            break;
                        }
                        case 8: { //yellow-red
                            imageMetro.setImageResource( R.drawable.info_yellow_red);
                            break;
                        }
                        case 9: { //yellow-rapid
                            imageMetro.setImageResource( R.drawable.info_yellow_rapid);
                            break;
                        }
                        case 10: { //yellow-violet
                            imageMetro.setImageResource( R.drawable.info_yellow_violet);
                            break;
                        }
                        case 11: { //blue-green
                            imageMetro.setImageResource( R.drawable.info_blue_green);
                            break;
                        }
                        case 12: { //blue-violet
                            imageMetro.setImageResource( R.drawable.info_blue_violet);
                            break;
                        }
                        case 13: { //blue-airport
                            imageMetro.setImageResource( R.drawable.info_blue_airport);
                            break;
                        }
                        default: {

                            break;
                        }
                    }
                } else {
                    // A label matched by no case keeps -1 and falls back to the red icon.
                    imageMetro.setImageResource( R.drawable.info_red);
                }}
            else {
                // A station with no line entry also gets the red icon.
                imageMetro.setImageResource(R.drawable.info_red);
            }


            // The displayed name is the text before the first "METRO", matched case-sensitively; a
            // name without it is shown whole.
            String[] metroNameSplit=metroName.split("METRO");
            metroName=metroNameSplit[0];
            metroName.trim();
            metroNameTextView.setText( metroName );


            // The distance text is shown as stored, for example "2.35 Km".
            distanceTextView.setText( distance +" Km");

            return vi;
        }

    }

    /**
     * Drops both location runnables and stops updates, so no location work runs while the screen
     * is not in front; onResume and onStart restart it.
     */
    @Override
    public void onPause(){
        super.onPause();
        Log.v("repeat","onPause");

        handler.removeCallbacks(locationUpdateTask);
        handler.removeCallbacks(gpsWaitTask);
        if(googleApiClient != null && googleApiClient.isConnected()) {
            Log.v("repeat","in onPause, GPS is on and I am pausing location updates");
            stopLocationUpdates();
        }
    }
    /**
     * Asks for fine-location permission with request code 2 when missing. connect() returns before
     * the connection is made, so isConnected right after it is normally false and updates are then
     * started from onConnected.
     */
    @Override
    public void onResume(){
        super.onResume();
        Log.v("repeat","in onResume");

        if (android.support.v4.app.ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        } else {
            if (googleApiClient != null && !googleApiClient.isConnected()) {
                googleApiClient.connect();

                if(googleApiClient.isConnected()){
                    Log.v("repeat","in onResume, GPS is on and I am starting location updates");
                    startLocationUpdates();
                }
            }
        }

        // Each resume opens a new loading dialog, closing the earlier one, and starts a new sync.
        // The dialog is closed in the sync callbacks or by syncTimeoutTask.
        requestLocation();
        if (loadingDialog != null) loadingDialog.dismiss();
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading");
        loadingDialog.show();
        loadLastSyncDate();
    }
    /**
     * Connects the client built in onCreate; onConnected follows once the connection is made.
     */
    @Override
    public void onStart(){
        super.onStart();
        Log.v("repeat","onstart");

        if (android.support.v4.app.ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        } else {
            if (googleApiClient != null && !googleApiClient.isConnected()) {
                googleApiClient.connect();
            }
        }
    }



    /**
     * Disconnects the client and forgets any unshown fix, so a restart waits for a new location.
     */
    @Override
    public void onStop(){
        super.onStop();
        Log.v("repeat","onStop");
        if(googleApiClient.isConnected()){
            googleApiClient.disconnect();
        }
        lastLocation = null;

    }

    /**
     * Default cutoff used until a sync stores one. It must keep dateFormat's "yyyy-MM-dd
     * HH:mm:ss" form.
     */
    String syncCutoffText = "2017-08-29 05:00:00";

    /**
     * Posts the cutoff and app version as form parameters. onStart schedules a 10000 ms timeout,
     * onSuccess cancels it and applies the response, and onFinish, which runs after success or
     * failure, rebuilds the search and closes the loading dialog. A timeout only shows a toast and
     * closes the dialog; the request carries on and its onFinish still runs.
     */
    public void syncAddresses(){
        currentTimeText = DateFormat.getTimeInstance().format(new Date());
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        com.loopj.android.http.RequestParams params = new RequestParams();
        params.put("myAddressUpdatedOn", syncCutoffText);
        Log.d("last sync date is", syncCutoffText);
        params.put("myAppVersion", appVersion);

        client.post("https://app-server.example/AndroidFilesV5.5/getNewAddress.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d("for","in onStat of sync");
                syncHandler.postDelayed(syncTimeoutTask, 10 * 1000L);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                syncHandler.removeCallbacks(syncTimeoutTask);
                String response = "";

                try {
                    // If decoding fails the response stays empty, and new JSONArray("") then
                    // throws a JSONException that applyResponse catches without writing anything.
                    response = new String(responseBody, "UTF-8");
                    Log.d("responce", " address is " + response);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    applyResponse(response);
                    Log.d("responce", " All address inserted into db");
                } catch (ParseException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onFinish() {
                setupSearch();
                loadingDialog.dismiss();
                Log.d("responce", "Dialog canceled");
            }

        });

    }


    /**
     * Runs 10000 ms after the request starts unless onSuccess removed it first.
     */
    Runnable syncTimeoutTask = new Runnable() {

        @Override
        public void run() {
            Toast.makeText(getApplicationContext(), "Slow connection please try again later", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();

        }
    };
    /**
     * Parses both the stored cutoff and each row's updateDate with one pattern, so both must use
     * "yyyy-MM-dd HH:mm:ss"; it uses the device's default time zone.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

}
