/*
 * Runs the journey-planner tab: the source is the station nearest a location fix or a typed
 * station suggestion, the destination is a station or "place : address" suggestion, and a search
 * opens the matching route screen. Autocomplete listeners set shared selection fields and flags
 * that searchJourney and openJourney read and reset. A GoogleApiClient connected in onStart and
 * onResume supplies fixes through onConnected, refreshLocation, a 3-second retry loop and
 * onLocationChanged, which feed findNearestMetro. Each resume also posts a card sync, stores newer
 * cards locally, deletes expired ones and lists the rest horizontally.
 */
package com.talnovan.nexttometro.fragments;

import cz.msebera.android.httpclient.Header;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.talnovan.nexttometro.AppConstants;
import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.FilterableArrayAdapter;
import com.talnovan.nexttometro.MainActivity;
import com.talnovan.nexttometro.MetroMapActivity;
import com.talnovan.nexttometro.R;
import com.talnovan.nexttometro.SearchByAddressNearestMetro;
import com.talnovan.nexttometro.adapters.DoYouKnowAdapter;
import com.talnovan.nexttometro.customclasses.NetworkChecker;
import com.talnovan.nexttometro.dyktab.DoYouKnowActivity;
import com.talnovan.nexttometro.farecalculator.FareCalculatorActivity;
import com.talnovan.nexttometro.feedback.FeedbackTask;
import com.talnovan.nexttometro.model.DoYouKnowCard;
import com.talnovan.nexttometro.route.RouteSummaryActivityOnline;
import com.talnovan.nexttometro.stations.StationNameMapper;
import com.talnovan.nexttometro.subfragment.Next;
import com.talnovan.nexttometro.subfragment.ShowJourney;

import java.io.IOException;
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
 * Journey planner tab: source and destination search, nearest metro by location and Do-You-Know cards.
 */
public class JourneyPlannerFragment extends Fragment  implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener, it.sephiroth.android.library.tooltip.Tooltip.Callback{
    /**
     * Holds the latest missed-search dialog; showMissedSearchDialog builds a new one for each
     * unmatched destination searched while online.
     */
    AlertDialog missedSearchDialog;
    /**
     * Debounce delay for both text fields: afterTextChanged schedules the search task this many
     * milliseconds later and any further edit cancels it, so the task runs only after a pause in
     * typing.
     */
    private static final long searchDelayMillis = AppConstants.TIMEOUT.intValue();
    /**
     * The coordinate fields are static, so every instance of this fragment shares them;
     * onCreateView seeds them from MainActivity's coordinates, each fix overwrites them, and they
     * are sent with missed-search reports and in the shared location text.
     */
    private static double currentLatitude ;
    private static double currentLongitude ;
    /**
     * Scratch values reused for each station row inside findNearestMetro's loop.
     */
    private static double stationLatitude ;
    private static double stationLongitude ;
    private static double savedLatitude ;
    private static double savedLongitude;
    private LinearLayout shareLocationLayout;
    private LinearLayout searchByAddressLayout;
    private LinearLayout fareCalculatorLayout;
    private LinearLayout metroMapLayout;
    private RadioGroup sourceOptionsGroup;
    private RadioButton selectedSourceButton;
    private RadioButton anyStationButton;
    private TextView sourceTextView;
    private AutoCompleteTextView sourceStationInput;
    private ImageButton showAllCardsButton;
    private ScrollView mainScrollView;
    /**
     * Station name used as the journey source, set from a picked suggestion (text before "METRO")
     * or from the nearest station to the fix; reset to empty whenever the radio choice changes.
     */
    private String selectedSourceStation;
    private String destinationName ;
    /**
     * Distance in km to the nearest station as text, such as "1.53"; set to null when switching to
     * a typed source and passed as is to ShowJourney.
     */
    private String distanceToMetro;
    private RecyclerView cardsRecyclerView;
    private RecyclerView.LayoutManager cardsLayoutManager;
    private DoYouKnowAdapter cardAdapter;
    private DbController metroDatabase;
    private ProgressBar headerProgress;
    private ProgressBar cardsProgress;
    private GoogleApiClient locationClient;
    private LocationRequest locationRequest;
    private LinearLayout sourceMetroLayout;
    private LinearLayout currentLocationLayout;
    private LinearLayout chooseSourceLayout;
    private AutoCompleteTextView destinationInput;
    private List<String> stationNames;
    private ArrayList<String> allStationNames;
    private TextView showJourneyText;
    private String storedSyncDate;
    private String lastSyncTime;
    private String appVersion;
    private Date lastUdate;
    private Date itemUpdateDate;
    private HashMap<String, String> cardValues;
    private Handler syncHandler;
    /**
     * Filled by both search tasks and compared by hideKeyboardIfComplete, so the source and
     * destination tasks share these two strings.
     */
    private String previousSearchString, searchString;
    private Location currentLocation = null;
    double kilometers = 10;
    private ArrayList<Integer> cardIcons = new ArrayList<>();
    private AdView adView;
    private ArrayList<String> suggestions = new ArrayList<>();
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    /**
     * Set only by picking a destination suggestion; typing after a pick does not reset it. The
     * clear icon, a missed search and the start of a journey clear it again, so each pick serves
     * one search.
     */
    boolean destinationSelected = false;
    /**
     * Decides whether a fix becomes the source; the radio listener sets it, and onResume falls
     * back to the any-station option when GPS is off while it is true.
     */
    private boolean usesCurrentLocation = false;
    private boolean usesAnyStation = false;
    /**
     * True once a source station is known, from a picked suggestion or from findNearestMetro;
     * searchJourney refuses to go on without it.
     */
    private boolean sourceSelected = false;
    /**
     * Sent to ShowJourney as isDestinationMetro; the destination item listener sets it true only
     * for a non-empty station pick and false for a place pick.
     */
    private boolean destinationIsMetro = false;
    /**
     * Device id read in onCreateView and sent only with missed-search reports.
     */
    private String androidId = "";
    /**
     * Place part of a "place : address" pick; only openJourney's place branch reads it.
     */
    private String destinationPlaceName ="";
    private Handler handler = new Handler();
    /**
     * Chooses openJourney's branch: true after picking an item without a colon, false after a
     * "place : address" item.
     */
    private boolean destinationIsStation =false;
    private it.sephiroth.android.library.tooltip.Tooltip.TooltipView tooltip;
    private it.sephiroth.android.library.tooltip.Tooltip.ClosePolicy tooltipType = it.sephiroth.android.library.tooltip.Tooltip.ClosePolicy.g;
    /**
     * Reused for several lists: the full database list for expiry checks and removeCard, then the
     * unread or recent list handed to the adapter with a "Seemore" card appended.
     */
    private ArrayList<DoYouKnowCard> cards = new ArrayList<>();
    /**
     * Default sync marker used when none is stored; it is sent as the time after which cards are
     * wanted, and storeCardsFromJson parses it with dateFormat, so it must keep that pattern.
     */
    private String lastSyncDate = "2018-11-17 00:00:01";
    /**
     * Pattern shared by the sync marker, card update dates and card expiry dates; a string in
     * another shape makes parse throw ParseException.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String cardExpiryDate="";
    /**
     * Captured when the fragment is constructed, so isExpired compares every expiry against that
     * moment rather than the time of each sync.
     */
    private Date today = new Date();

    /**
     * Runs after the field has been left unedited for searchDelayMillis. It reposts itself before
     * checking the text, and hideKeyboardIfComplete removes it again. While the field is empty the
     * task keeps firing every searchDelayMillis until the next edit or the view's destruction.
     */
    Runnable sourceSearchTask = new Runnable() {
        @Override
        public void run() {
            previousSearchString = sourceStationInput.getText().toString();
            handler.postDelayed(this, searchDelayMillis);
            // Both reads happen in one pass with no edit between them, so the two strings are
            // equal and the length test in hideKeyboardIfComplete passes whenever some view has
            // focus.
            searchString = sourceStationInput.getText().toString();
            if(searchString.length()!=0){
                hideKeyboardIfComplete(previousSearchString,searchString);
            }
        }
    };
    /**
     * Same debounce task as sourceSearchTask, reading the destination field; both reschedule on
     * the one handler and share the previous and current search strings.
     */
    Runnable destinationSearchTask = new Runnable() {
        @Override
        public void run() {
            previousSearchString = destinationInput.getText().toString();
            handler.postDelayed(this, searchDelayMillis);
            searchString = destinationInput.getText().toString();
            if(searchString.length()!=0){
                hideKeyboardIfComplete(previousSearchString,searchString);
            }
        }
    };
    /**
     * Polls every 3000 ms until a fix arrives or the tab pauses. On success it stops location
     * updates, hides the progress bar and cancels itself.
     */
    Runnable locationRetryTask = new Runnable() {
        @Override
        public void run() {
            if (currentLocation != null) {
                currentLatitude = currentLocation.getLatitude();
                currentLongitude = currentLocation.getLongitude();
                findNearestMetro(currentLocation.getLatitude(), currentLocation.getLongitude());
                removeLocationUpdates();
                headerProgress.setVisibility(View.GONE);
                handler.removeCallbacks(locationRetryTask);
            } else {
                // requestLocationUpdates registers nothing until the client is connected and
                // requestLocation has built locationRequest, so retries before that only wait and
                // reschedule.
                requestLocationUpdates();
                if(currentLocation!=null) {
                    handler.removeCallbacks(locationRetryTask);
                    headerProgress.setVisibility(View.GONE);
                } else {
                    headerProgress.setVisibility(View.VISIBLE);
                    handler.postDelayed(locationRetryTask, 3000);
                }
            }
        }
    };
    /**
     * Tooltip sequence position: 1 for the source hint, 2 for the destination hint; onCreateView
     * may start it at 2 and onTooltipClose advances it.
     */
    int tooltipStep = 1;

    /**
     * Returns true when the expiry is at or before today: equal dates hit the compareTo branch,
     * and a later expiry makes after() false. A card expiring one second before today is expired;
     * one expiring one second after is kept.
     */
    private Boolean isExpired(Date expiryDate, Date today) {
        Log.d("DoYouKnow", "today "+today);
        Log.d("DoYouKnow", "expdate "+expiryDate);
        if (expiryDate.compareTo(today) == 0) {
            return true;
        }
        return today.after(expiryDate);
    }

    /**
     * Measures the straight-line distance from the given point to every station row, sorts
     * ascending and takes the first as nearest. Rows are "name, lat, lon" strings; the name is cut
     * at "METRO" and trimmed, so "CENTRAL METRO STATION" becomes "CENTRAL". Only while the
     * location option is chosen does the result become the source; otherwise only the progress bar
     * is hidden. Does nothing when detached from an activity.
     */
    private void findNearestMetro(double myLatitude, double myLongitude) {

        if (getActivity() != null) {


            String[] stationLocations = metroDatabase.getStationLocations();
            List<String> listStationsNames = new ArrayList<>(Arrays.asList(stationLocations));
            Map<String, Double> unsortedMap = new HashMap<>();

            Map<String, Double> map;

            // Keyed by full station name, so two rows with the same name keep only the later
            // distance.
            for (String stationLocation : listStationsNames) {
                String[] separated = stationLocation.split(",");
                String station_name = separated[0];
                String station_latitude = separated[1];
                String station_longitude = separated[2];
                station_latitude = station_latitude.trim();
                station_longitude = station_longitude.trim();
                stationLatitude = Double.parseDouble(station_latitude);
                stationLongitude = Double.parseDouble(station_longitude);

                Location userPosition = new Location("");
                userPosition.setLatitude(myLatitude);
                userPosition.setLongitude(myLongitude);

                Location stationPosition = new Location("");
                stationPosition.setLatitude(stationLatitude);
                stationPosition.setLongitude(stationLongitude);

                // distanceTo gives metres; the value is turned into km and rounded to two places
                // through a US-locale format so the decimal point parses back. Example: 1534.7 m
                // gives 1.5347 km, formatted "1.53", stored 1.53; 456 m gives ".46", which parses
                // as 0.46.
                double distance = userPosition.distanceTo(stationPosition);
                DecimalFormat newFormat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
                distance = distance / 1000;
                double finalDistance = Double.valueOf(newFormat.format(distance));
                unsortedMap.put(station_name, finalDistance);

            }
            // sortByDistance returns an insertion-ordered map, so topEntries(map, 1) yields the
            // closest station as "name,distance", for example "CENTRAL METRO STATION,1.53".
            map = sortByDistance(unsortedMap);
            limitEntries(map);
            String[] stationsInArea = topEntries(map, 1);
            unsortedMap.clear();
            map.clear();
            // Splits back into name and distance; the name holds no comma because each row was
            // already split on commas.
            String[] stationInfo = stationsInArea[0].split(",");
            String nearestMetro = stationInfo[0];
            String nearestDistance = stationInfo[1];
            String[] subMetro = nearestMetro.split("METRO");
            String metroStation = subMetro[0];
            metroStation = metroStation.trim();

            // The nearest station becomes the source only for the location option; the text reads,
            // for example, "Nearest Metro is CENTRAL @ 1.53 Km".
            if(usesCurrentLocation) {
                sourceTextView.setText("Nearest Metro is " + metroStation + " @ " + nearestDistance + " Km");
                selectedSourceStation = metroStation;
                distanceToMetro = nearestDistance;
                sourceSelected = true;
                if (usesCurrentLocation) {
                    currentLocationLayout.setVisibility(View.VISIBLE);
                }
            }

            headerProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Anchors a tooltip below the view with the full screen width in pixels as its maximum width,
     * closing under tooltipType with a 5000 ms timeout; this fragment gets its callbacks, so
     * closing it drives onTooltipClose.
     */
    private void showTooltip(View view, String message) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int px = metrics.widthPixels/1;
        tooltip = it.sephiroth.android.library.tooltip.Tooltip.make(getContext(), new it.sephiroth.android.library.tooltip.Tooltip.Builder()
                .anchor(view, it.sephiroth.android.library.tooltip.Tooltip.Gravity.BOTTOM)
                .closePolicy(tooltipType, 5000L)
                .text(message)
                .withStyleId(R.style.ToolTipLayoutCustomStyle)
                .a(true)
                .a(2000L)
                .maxWidth(px)
                .withCallback(this)
                .a(it.sephiroth.android.library.tooltip.Tooltip.AnimationBuilder.e)
                .build()
        );
        tooltip.show();
    }
    //limit to 100
    public static void limitEntries(Map<String, Double> map) {
        int count = 0;

        for (Map.Entry<String, Double> entry : map.entrySet()) {
            if (count == 100) {
                break;
            }
            count++;
        }
    }
    // Get first 'n' entries.
    public static String[] topEntries(Map<String, Double> map, int count) {
        String[] stationCodes = new String[count];
        int c = 0;

        for (Map.Entry<String, Double> entry : map.entrySet()) {
            if (c == count) {
                break;
            }
            System.out.println(entry.getKey() + " is at : " + entry.getValue() + " Km");

            stationCodes[c] = entry.getKey() + "," + Double.toString(entry.getValue());
            c++;
        }
        return stationCodes;

    }
    /**
     * Opens the card list activity on tab 1 from the show-all button.
     */
    private void setupShowAllCardsButton() {
            showAllCardsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DoYouKnowActivity.class);
                    intent.putExtra(DoYouKnowActivity.EXTRA_TAB, 1);
                    startActivity(intent);
                }
            });

    }
    /**
     * Autocomplete for a typed source: suggestions come from the plain station names and appear
     * after one character. Picking one stores the bare name as the source; tapping the right-hand
     * icon clears it.
     */
    private void setupSourceSearch() {
        allStationNames = metroDatabase.getStationNames();
        FilterableArrayAdapter<String> dataAdapter = new FilterableArrayAdapter<>(
                getActivity().getApplicationContext().getApplicationContext(), R.layout.item_a, R.id.text1, allStationNames);
        sourceStationInput.setThreshold(1);
        sourceStationInput.setAdapter(dataAdapter);
        sourceStationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String mStationname = sourceStationInput.getText().toString();
                String[] separated = mStationname.split("-");
                if (separated.length > 0) {
                    String stationName = separated[0];
                    String[] metroParts = stationName.split("METRO");
                    stationName = metroParts[0];
                    stationName = stationName.trim();
                    selectedSourceStation = stationName;
                    sourceSelected = true;
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Please select valid metro station", Toast.LENGTH_SHORT).show();
                }
            }
        });
        sourceStationInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right drawable (left, top, right, bottom
                // order). A release whose raw screen x lies within that drawable's width of the
                // view's right edge counts as tapping the clear icon.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (sourceStationInput.getCompoundDrawables() != null) {
                        if (event.getRawX() >= (sourceStationInput.getRight() - sourceStationInput.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            // Clearing also drops the source selection, so searchJourney asks for
                            // a source again; returning false lets the field handle the touch
                            // normally.
                            sourceStationInput.setText("");
                            sourceSelected = false;
                            if (sourceStationInput.requestFocus()) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(sourceStationInput, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }
                    }
                }
                return false;
            }

        });

    }
    /**
     * Destination suggestions are a copy of the station names with the getUserNames entries
     * appended, so adding those entries leaves the database list untouched. Entries with a colon
     * are read as "place : address", the rest as stations.
     */
    private void setupDestinationSearch() {
        ArrayList<String> metroStationnames = metroDatabase.getStationNames();
        ArrayList<String> nxtMetroStationnames = new ArrayList<>(metroStationnames);
        suggestions = nxtMetroStationnames;
        ArrayList<String> nxtMetroUsernames = metroDatabase.getUserNames();
        suggestions.addAll(nxtMetroUsernames);
        FilterableArrayAdapter<String> dataAdapter = new FilterableArrayAdapter<>(
                getActivity().getApplicationContext().getApplicationContext(), R.layout.item_a, R.id.text1, suggestions);
        destinationInput.setThreshold(1);
        destinationInput.setAdapter(dataAdapter);
        destinationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A colon marks a place entry: the part before the first colon becomes
                // destinationPlaceName and the uppercased rest becomes destinationName. Example:
                // "City Hospital : Central Metro" gives "City Hospital" and "CENTRAL METRO".
                if ((destinationInput.getText().toString().contains(":"))) {
                    destinationIsStation =false;
                    destinationIsMetro =false;
                    int colonIndex = destinationInput.getText().toString().indexOf(":");
                    String placeName = destinationInput.getText().toString().substring(0, colonIndex);
                    String address = destinationInput.getText().toString().substring(colonIndex + 1);
                    address= address.trim();
                    address= address.toUpperCase();
                    placeName = placeName.trim();
                    destinationName = address;
                    destinationPlaceName = placeName;
                    destinationSelected = true;

                } else {
                    // A station entry keeps its text unchanged as destinationName; openJourney
                    // later uppercases and normalises it.
                    String mStationName = destinationInput.getText().toString();
                    destinationIsStation =true;
                    if (!mStationName.equalsIgnoreCase("")) {
                        destinationName=destinationInput.getText().toString();
                        destinationSelected = true;
                        destinationIsMetro = true;
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "Please select valid metro station", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
        destinationInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (destinationInput.getCompoundDrawables() != null) {
                        // Same clear-icon test as the source field; here it clears the destination
                        // selection.
                        if (event.getRawX() >= (destinationInput.getRight() - destinationInput.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            destinationInput.setText("");
                            destinationSelected = false;
                            if (destinationInput.requestFocus()) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(destinationInput, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }
                    }
                }
                return false;
            }

        });
        destinationInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent key) {
                // The keyboard's search action runs the same search as tapping the show-journey
                // text; returning false keeps the default action handling.
                if (id == EditorInfo.IME_ACTION_SEARCH) {
                    searchJourney();
                }
                return false;
            }
        });
        destinationInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Offers to report an unmatched destination. The text is captured here because searchJourney
     * clears the field right after showing the dialog; the report sent on Ok carries it with the
     * "MissedSearch" tag, the device id and the current static coordinates.
     */
    private void showMissedSearchDialog() {
        final AlertDialog.Builder dailoagBuilder = new AlertDialog.Builder(getActivity());
        final View dialoglayout = getActivity().getLayoutInflater().inflate(R.layout.send_to_server, null);
        dailoagBuilder.setView(dialoglayout);

        TextView gpstext;
        gpstext = (TextView) dialoglayout.findViewById(R.id.gpsText);
        final String missedSearch = destinationInput.getText().toString();


        dailoagBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                FeedbackTask task = new FeedbackTask((getActivity()).getApplicationContext());
                task.execute(missedSearch, "MissedSearch", androidId, String.valueOf(currentLatitude), String.valueOf(currentLongitude));

            }
        });

        missedSearchDialog = dailoagBuilder.create();
        missedSearchDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        missedSearchDialog.setCanceledOnTouchOutside(false);
        missedSearchDialog.show();

    }
    /**
     * Must run before any metroDatabase query, which is why onCreateView calls it ahead of
     * initData and the setup methods. A failed create becomes an Error and an open failure is
     * rethrown, so either stops view creation.
     */
    private void initDatabase() {


        try {
            metroDatabase.createDataBase();


        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
        try {
            metroDatabase.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
    }
    private void setupShowJourneyClick() {
        showJourneyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchJourney();


            }
        });
    }
    /**
     * Checks run in this order: online with unmatched text shows the missed-search dialog and
     * clears the field, even with no source; then no source; then offline with unmatched text;
     * then nothing picked. Example: offline, source picked, text typed but not chosen, gives the
     * Internet message. Only with both selected does it reset destinationSelected and open the
     * journey.
     */
    private void searchJourney() {
        NetworkChecker networkChecker=new NetworkChecker(getActivity());
        if (networkChecker.isConnected() && (destinationInput.getText().toString().length() > 0) && !destinationSelected) {
            showMissedSearchDialog();
            destinationSelected=false;
            destinationInput.setText("");
            return;
        }

        if (!sourceSelected) {
            Toast.makeText(getActivity(), "Please select source station", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!destinationSelected && (destinationInput.getText().toString().length() > 0) &&
                !(new NetworkChecker(getActivity()).isConnected())) {
            Toast.makeText(getActivity(), "Please make sure your Internet is Turned ON", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!destinationSelected) {
            Toast.makeText(getActivity(), "Please select your destination", Toast.LENGTH_SHORT).show();
            return;
        }
        if (sourceSelected && destinationSelected) {
            destinationSelected = false;
            openJourney();
        }
    }

    /**
     * Two branches by destination kind. A station destination opens the route summary with
     * normalised names and refuses equal names. A place destination opens Next when the source
     * equals the place's address, otherwise ShowJourney with the place, stations, distance and
     * search mode. The destination field is cleared in every branch, including the refusal.
     */
    private void openJourney() {
        final Intent showJourneyIntent;
        if (destinationIsStation) {
            String fromstationName;
            destinationSelected = false;
            // A typed source wins. With the location option the field is empty, because the radio
            // listener clears it, so the nearest station in selectedSourceStation is used instead.
            if (!sourceStationInput.getText().toString().equalsIgnoreCase("") && sourceStationInput.getText().toString().length()!=0) {
                fromstationName = sourceStationInput.getText().toString();
                fromstationName= fromstationName.toUpperCase();
                String[] separated = fromstationName.split("METRO");
                fromstationName = separated[0];
                fromstationName=fromstationName.trim();
                fromstationName=new StationNameMapper().normalizeStationName(fromstationName);
            } else {
                fromstationName = selectedSourceStation;
                fromstationName=new StationNameMapper().normalizeStationName(fromstationName);
            }
            String toStationName=destinationInput.getText().toString().toUpperCase();
            // A station pick has no colon, so the split keeps the whole text; the cut matters only
            // if the text holds one.
            String[] separatedGot = toStationName.split(":");
            toStationName = separatedGot[0];
            toStationName=toStationName.trim();
            toStationName=new StationNameMapper().normalizeStationName(toStationName);

            if(fromstationName.trim().equalsIgnoreCase(toStationName.trim())){
                Toast.makeText(getActivity(), "Source and destination cannot be same", Toast.LENGTH_SHORT).show();
            } else {
                showJourneyIntent = new Intent(getActivity(), RouteSummaryActivityOnline.class);
                showJourneyIntent.putExtra("fromstation", fromstationName.trim());
                showJourneyIntent.putExtra("tostation", toStationName.trim());
                startActivity(showJourneyIntent);
            }
        } else {

            // Compared ignoring case after trimming: a source "Central" and an address "CENTRAL"
            // match, leading to Next with the "place : address" text rebuilt.
            if (selectedSourceStation.trim().equalsIgnoreCase(destinationName.trim())) {
                showJourneyIntent = new Intent(getActivity(), Next.class);
                showJourneyIntent.putExtra("fromShowJourney", true);
                String fullAddress = destinationPlaceName + " : " + destinationName;
                showJourneyIntent.putExtra("Selection", fullAddress);

            } else {
                showJourneyIntent = new Intent((getActivity()).getApplicationContext(), ShowJourney.class);
                showJourneyIntent.putExtra("placeName", destinationPlaceName);
                showJourneyIntent.putExtra("fromstation", selectedSourceStation);
                showJourneyIntent.putExtra("tostation", destinationName);

                showJourneyIntent.putExtra("distanceToMetro", distanceToMetro);
                showJourneyIntent.putExtra("routFromMetro", "");
                showJourneyIntent.putExtra("distanceFromTheMetro", "");
                showJourneyIntent.putExtra("isDestinationMetro", destinationIsMetro);
                // searchingVia labels the route by how the source was chosen, for example "Via
                // CENTRAL" for a typed source.
                if (usesCurrentLocation) {
                    showJourneyIntent.putExtra("searchingVia", "Via My Location");
                } else {
                    showJourneyIntent.putExtra("searchingVia", "Via " + selectedSourceStation);
                }
            }
            startActivity(showJourneyIntent);

        }
        destinationInput.setText("");
    }
    /**
     * Without fine permission it only asks for it (request code 2), and the update block below
     * also needs that permission, so nothing is registered. With it, the last known fix is read
     * and updates are requested every 4 s, at most every 2 s; a last fix is used at once for the
     * nearest station.
     */
    private void requestLocation() {
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        } else {
            this.currentLocation = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(this.locationClient);
        }
        // locationRequest exists only after this runs, and requestLocationUpdates returns early
        // while it is null, so earlier calls from onResume or the retry loop register nothing.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(4000L);
        locationRequest.setFastestInterval(2000L);

        if (android.support.v4.content.ContextCompat.checkSelfPermission((getActivity()), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // high accuracy priority
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            requestLocationUpdates();
        }
        if (currentLocation != null) {
            headerProgress.setVisibility(View.GONE);

            findNearestMetro(currentLocation.getLatitude(), currentLocation.getLongitude());



        }
    }
    /**
     * Checks only the GPS provider, so network-only location counts as off.
     */
    private boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    private void setupFeatureButtons() {

        fareCalculatorLayout .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FareCalculatorActivity.class);
                startActivity(intent);            }
        });

        metroMapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MetroMapActivity.class);
                startActivity(intent);
            }
        });
        searchByAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchByAddressNearestMetro.class);
                startActivity(intent);          }
        });

        // Shares a map link for the current coordinates plus the app's store link as plain text.
        // With GPS on but no fix yet, the static coordinates from an earlier fix or from
        // MainActivity are used.
        shareLocationLayout .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                if ((locationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                    if (currentLocation != null) {
                        // gps enabled, get current gps coordinates.
                        currentLatitude = currentLocation.getLatitude();
                        currentLongitude = currentLocation.getLongitude();
                    }
                    String geoLoc = "https://www.google.co.in/maps/place/";
                    String appUrl = "https://play.google.com/store/apps/details?id=";
                    String shareGeoLoc = geoLoc.concat(currentLatitude + ",+" + currentLongitude);
                    String shareAppUrl = appUrl.concat(getActivity().getApplicationContext().getPackageName());
                    String credit = "\n\nBy:-transitguide.example\n";
                    String shareBodyText = shareGeoLoc + credit;
                    String shareBodyWithAppUrl = shareBodyText + "\n" + shareAppUrl;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, "Check My Location on Map:- " + shareBodyWithAppUrl);
                    intent.setType("text/plain");
                    startActivity(intent);

                } else {
                    // gps disabled
                    Toast.makeText(getActivity(), "Make sure your GPS is turned on!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Runs on each resume. Skips when GPS is off or neither location permission is held. A last
     * known fix updates the source at once and stops updates; otherwise updates start, the retry
     * loop is scheduled and the progress bar is shown.
     */
    private void refreshLocation() {
        //GPS refresh
        if (isGpsEnabled()) {

            if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            currentLocation = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(locationClient);
            if (currentLocation != null) {
                currentLatitude = currentLocation.getLatitude();
                currentLongitude = currentLocation.getLongitude();
                findNearestMetro(currentLocation.getLatitude(), currentLocation.getLongitude());
                removeLocationUpdates();
                headerProgress.setVisibility(View.GONE);
                handler.removeCallbacks(locationRetryTask);
            } else {
                requestLocationUpdates();
                if (getActivity().getApplicationContext() != null) {

                    // Starts the 3-second retry loop; locationRetryTask keeps rescheduling itself
                    // until currentLocation is set or the tab pauses.
                    handler.postDelayed(locationRetryTask, 3000);
                }
                headerProgress.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * A stored marker replaces the default before the sync request is posted. The request is
     * asynchronous, so the card list loaded right after it is the pre-sync list that removeCard
     * checks while storeCardsFromJson imports cards. Here preferences is the default shared
     * preferences set in onCreateView, the same store the marker is written to.
     */
    private void loadSyncState() {


        storedSyncDate = preferences.getString("myCardsUpdatedOnDYK", null);

        if (storedSyncDate != null) {
            lastSyncDate = storedSyncDate;

        }

        syncCardsFromServer();
        cards = metroDatabase.getDoYouKnowList();
    }
    /**
     * Prefers unread cards, falls back to recent ones when there are none, then always appends a
     * "Seemore" placeholder, so the list shows at least one item. Replaces the adapter and swaps
     * the progress bar for the list.
     */
    private void showCards() {
        cards = metroDatabase.getUnreadDoYouKnow();
        if(cards.size()==0){
            cards = metroDatabase.getRecentDoYouKnow();

        }
        DoYouKnowCard seeMoreCard=new DoYouKnowCard("Seemore","Seemore",null,null);
        cards.add(seeMoreCard);
        cardAdapter = new DoYouKnowAdapter(cards, (getActivity()),JourneyPlannerFragment.this,0.0,0.0);
        cardsRecyclerView.setAdapter(cardAdapter);
        cardsRecyclerView.setVisibility(View.VISIBLE);
        cardsProgress.setVisibility(View.GONE);
    }
    /**
     * Deletes expired cards from the database only; the in-memory list keeps them until showCards
     * reloads. An expiry that does not match dateFormat throws, the catch ends the whole loop, and
     * later cards wait for the next pass.
     */
    private void removeExpiredCards() {
        try {
            for (DoYouKnowCard card : cards) {
                cardExpiryDate = card.getExpiryDate();
                Log.d("DoYouKnow", "DoYouKnow exp date " + cardExpiryDate);
                Date expiryDate = dateFormat.parse(cardExpiryDate);
                Boolean expired = isExpired(expiryDate, today);
                if (expired) {
                    metroDatabase.deleteDoYouKnow(card.getId());
                    Log.d("DoYouKnow", "one DoYouKnow is deleted");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Stores the text in the arguments bundle under the "Four Buttons Bottom Navigation" key; text
     * must not be null.
     */
    public static JourneyPlannerFragment newInstance(String text) {

        JourneyPlannerFragment f = new JourneyPlannerFragment();
        Bundle args = new Bundle();
        args.putString("Four Buttons Bottom Navigation", text);
        String[] result = text.split("-");

        f.setArguments(args);

        return f;
    }

    /**
     * Sorts by ascending value and copies into a LinkedHashMap, whose iteration order keeps that
     * sort; Collections.sort is stable, so equal distances keep the input map's order. Example:
     * {A=2.1, B=0.4, C=1.0} iterates B, C, A.
     */
    private static Map<String, Double> sortByDistance(Map<String, Double> unsortMap) {
        //Convert Map to List
        List<Map.Entry<String, Double>> list =
                new LinkedList<Map.Entry<String, Double>>(unsortMap.entrySet());
        // Sort list with comparator, to compare the Map values
        Collections.sort(list, new Comparator<Map.Entry<String, Double>>() {
            public int compare(Map.Entry<String, Double> o1,
                               Map.Entry<String, Double> o2) {
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });

        // Convert sorted map back to a Map
        Map<String, Double> sortedMap = new LinkedHashMap<String, Double>();
        for (Map.Entry<String, Double> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }
    /**
     * Each change clears the current source. The chosen button is matched by its label text, so
     * the labels must read "From your location" and "From any station", ignoring case and
     * surrounding spaces; any other label only resets the source.
     */
    private void setupSourceRadioGroup(final View view) {
        sourceOptionsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                selectedSourceStation="";
                sourceSelected = false;
                selectedSourceButton = (RadioButton) view.findViewById(i);
                String sourceOption = selectedSourceButton.getText().toString().trim();
                if(sourceOption.equalsIgnoreCase("From your location")){
                    usesCurrentLocation = true;
                    usesAnyStation = false;
                    // With GPS off the settings dialog is requested and its outcome arrives in
                    // onActivityResult under request code 1; with GPS on a fix is requested
                    // directly. The typed station is cleared so openJourney uses the nearest
                    // station.
                    if (!isGpsEnabled()) {
                        checkLocationSettings();
                    } else {
                        requestLocation();

                    }
                    sourceStationInput.setText("");
                    sourceMetroLayout.setVisibility(View.GONE);



                }else if(sourceOption.equalsIgnoreCase("From any station")){
                    // Switching to a typed source hides the location line and drops
                    // distanceToMetro, so ShowJourney gets null for that extra.
                    headerProgress.setVisibility(View.GONE);

                    currentLocationLayout.setVisibility(View.GONE);
                    sourceMetroLayout.setVisibility(View.VISIBLE);
                    sourceStationInput.requestFocus();
                    usesCurrentLocation = false;
                    usesAnyStation = true;
                    distanceToMetro = null;




                }
            }
        });
    }

    /**
     * Binds views, opens the database and wires every listener, then shows at most one first-run
     * tooltip: the source hint, else the destination hint with tooltipStep set to 2, else none.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.journey_planner_activity, container, false);
        destinationInput = (AutoCompleteTextView) view.findViewById(R.id.destinationValue);
        sourceOptionsGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        sourceTextView = (TextView) view.findViewById(R.id.sourceText);
        sourceMetroLayout= (LinearLayout) view.findViewById( R.id.sourchMetroSearchll);
        sourceMetroLayout.setVisibility(View.GONE);
        currentLocationLayout= (LinearLayout) view.findViewById(R.id.sourchCurrentLocationll);
        currentLocationLayout.setVisibility(View.GONE);
        sourceStationInput = (AutoCompleteTextView) view.findViewById(R.id.sourceMetroStation);
        shareLocationLayout= (LinearLayout) view.findViewById(R.id.shareMyLocationLL);
        searchByAddressLayout=(LinearLayout) view.findViewById(R.id.searchByAddressLL);
        fareCalculatorLayout =(LinearLayout) view.findViewById(R.id.fareCalculatorLL);
        metroMapLayout= (LinearLayout) view.findViewById(R.id.metroMapLL);
        chooseSourceLayout= (LinearLayout) view.findViewById(R.id.chooseSourceLL);
        showJourneyText   = (TextView) view.findViewById(R.id.showJourney);
        selectedSourceButton = (RadioButton) view.findViewById(R.id.radioButton);
        anyStationButton = (RadioButton) view.findViewById(R.id.radioButton2);
        headerProgress = (ProgressBar)  view.findViewById(R.id.pbHeaderProgress);
        headerProgress.setVisibility(View.GONE);
        cardsProgress =(ProgressBar)  view.findViewById(R.id.dykProgress);
        cardsProgress.setVisibility(View.VISIBLE);

        metroDatabase=new DbController(getActivity());
        sourceStationInput.addTextChangedListener( new JourneyPlannerFragment.SourceTextWatcher());
        destinationInput.addTextChangedListener( new JourneyPlannerFragment.DestinationTextWatcher());
        cardsRecyclerView= (RecyclerView) view.findViewById(R.id.recycler_view_jp);
        cardsRecyclerView.setHasFixedSize(true);
        // horizontal orientation
        cardsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        cardsRecyclerView.setLayoutManager(cardsLayoutManager);
        cardsRecyclerView.setVisibility(View.GONE);

        showAllCardsButton = (ImageButton) view.findViewById(R.id.showallcard);
        mainScrollView = (ScrollView) view.findViewById(R.id.activity_main);
        androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        preferences = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        syncHandler= new Handler();
        adView = (AdView) view.findViewById(R.id.adView);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The database must be open before initData and the search setup read station names, and
        // the client must exist before onStart connects it.
        initDatabase();
        initData();
        buildGoogleApiClient();
        setupDestinationSearch();
        setupShowJourneyClick();
        setupSourceRadioGroup(view);
        setupSourceSearch();
        setupFeatureButtons();
        setupShowAllCardsButton();
        currentLatitude = MainActivity.latitude;
        currentLongitude = MainActivity.longitude;
        // From here preferences points at the default shared preferences, which hold the tooltip
        // flags and the card sync marker, while preferencesEditor still edits "MyPref".
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
         View tooltipView;
         String tooltipText;

        // The source hint shows until its flag is set, then the destination hint; with both flags
        // set, no tooltip is shown.
        final boolean tooltipSource = preferences.getBoolean("homesourcehg", false);
        final boolean tooltipDestination = preferences.getBoolean("homedestinationhg", false);

        if(!tooltipSource) {
         tooltipView = sourceOptionsGroup;
         tooltipText ="Plan your journey from your current location or from any Metro Station";
        }else if(!tooltipDestination){
            tooltipStep=2;
         tooltipView = destinationInput;
         tooltipText ="Select any destination around Metro stations like Schools, Banks, ATMs, Hospitals etc";
        }else{
            return  view;
        }
        showTooltip(tooltipView,tooltipText);
        return view;
    }
    @Override
    public void onConnectionSuspended(int cause) {
    }
    /**
     * Request code 1 matches the startResolutionForResult call in checkLocationSettings. Accepting
     * shows progress and requests a fix; cancelling checks the any-station button, which fires the
     * radio listener and switches to a typed source.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            // Check for the integer request code originally supplied to startResolutionForResult().
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        headerProgress.setVisibility(View.VISIBLE);
                        requestLocationUpdates();
                        requestLocation();
                        break;

                    case Activity.RESULT_CANCELED:
                        anyStationButton.setChecked(true);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Called once the client connects after onStart or onResume; the activity check skips the
     * request when detached.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        if (getActivity() != null) {
            requestLocation();
        }
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {

    }
    @Override
    public void a(it.sephiroth.android.library.tooltip.Tooltip.TooltipView tooltipView) {

    }
    /**
     * Records the source hint as seen on every close. A close at step 1 advances to 2, chains to
     * the destination hint and records its flag too; a close at any other step only advances the
     * counter.
     */
    @Override
    public void onTooltipClose(it.sephiroth.android.library.tooltip.Tooltip.TooltipView tooltipView, boolean fromUser, boolean containsTouch) {
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        View anchorView;
        String tooltipText;
        preferences.edit().putBoolean("homesourcehg", true).apply();
        ++tooltipStep;
        if(tooltipStep==2) {
            anchorView = destinationInput;
            tooltipText ="Select any destination around Metro stations like Schools, Banks, ATMs, Hospitals etc";
            showTooltip(anchorView,tooltipText);
            preferences.edit().putBoolean("homedestinationhg", true).apply();

        }
    }
    /**
     * Hides the keyboard when the two lengths match and some view has focus, then cancels both
     * search tasks, so settling one field also stops the other's pending run. With no focused view
     * nothing is cancelled and the calling task keeps rescheduling.
     */
    protected void hideKeyboardIfComplete(String previousSearchStringHide, String currentSearchStringHide) {
        if (getActivity() != null) {
            View view = getActivity().getCurrentFocus();
            //Hide keyboard only if length is same , until user presses or changes any text value
            if ((previousSearchStringHide.length() == currentSearchStringHide.length()) && view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                handler.removeCallbacks(sourceSearchTask);
                handler.removeCallbacks(destinationSearchTask);
            }


        }
    }
    /**
     * Builds an unconnected client for the location API with this fragment as its connection
     * callbacks; onStart and onResume call connect().
     */
    protected synchronized void buildGoogleApiClient() {
        locationClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(com.google.android.gms.location.LocationServices.API)
                .build();
    }
    /**
     * Skipped on a missing or disconnected client, so callers may call it at any time.
     */
    protected void removeLocationUpdates() {
        if (locationClient != null && (this.locationClient.isConnected())) {
            com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, this);
        }
    }
    /**
     * Registers this fragment for updates only when the client is connected, requestLocation has
     * built locationRequest, and a location permission is held; otherwise it returns silently.
     * When detached from an activity, the permission check is skipped and updates are requested.
     */
    protected void requestLocationUpdates() {
        if (locationClient != null) {
            if (locationClient.isConnected()) {
                if (locationRequest == null)
                    return;

                if (getActivity() != null &&
                        android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(),
                                android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(),
                                android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED) {
                    return;
                } else {
                    com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest, this);

                }
            }
        }
    }
    // Asks the user to turn on location when the current settings do not allow it
    public void checkLocationSettings() {

        // Runs only with fine permission held. Asks Play services whether settings allow a
        // high-accuracy request; the case 6 result launches the system dialog under request code
        // 1, answered in onActivityResult, and a failed launch is ignored.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationRequest mLocationRequest = LocationRequest.create();
            // high accuracy priority
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(30 * 1000L);
            mLocationRequest.setFastestInterval(5 * 1000L);

            com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder()
                    .addLocationRequest(mLocationRequest);

            builder.setAlwaysShow(true);

            com.google.android.gms.location.LocationServices.SettingsApi.checkLocationSettings(locationClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {

                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    result.getLocationSettingsStates();
                    switch (status.getStatusCode()) {
                        case 0:
                            break;
                        case 6:
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                status.startResolutionForResult(JourneyPlannerFragment.this.getActivity(), 1);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;
                        default:
                            break;
                    }
                }

            });
        }
    }

    //Synchronisation of Cards
    public void syncCardsFromServer() {
        // Posts the stored marker and the app version. Every outcome ends in onFinish, which
        // reloads cards from the database, so a failed request still shows the cards already
        // stored.
        DateFormat time = DateFormat.getTimeInstance();
        lastSyncTime = time.format(new Date());

        com.loopj.android.http.AsyncHttpClient syncClient = new com.loopj.android.http.AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("myCardsUpdatedOn", lastSyncDate);
        Log.d("last sync date is",lastSyncDate);
        params.put("myAppVersion", appVersion);
        syncClient.post("https://transitguide.example/AndroidFilesV5.5/doUKnowCadsNew.php", params,
                new com.loopj.android.http.AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = "";
                        try {
                            // Java always supports UTF-8; an empty response would make
                            // storeCardsFromJson hit its own JSONException catch.
                            response = new String(responseBody, "UTF-8");
                            Log.d("responce", " offer is " + response);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        try {
                            storeCardsFromJson(response);
                            Log.d("responce", " All offer inserted into db");

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }

                    @Override
                    public void onStart() {
                        // Fallback reload after 10 s; onFinish() removes it and reloads at once, so this
                        // timer only fires if onFinish() has not run by then.
                        syncHandler.postDelayed(cardsRefreshTask, 10000);
                        Log.d("for", "in onStat of sync");
                    }


                    @Override
                    public void onFinish() {
                        Log.d("responce", "Dialog canceled");
                        syncHandler.removeCallbacks(cardsRefreshTask);
                        if (JourneyPlannerFragment.this.getActivity() != null) {
                            cards = metroDatabase.getDoYouKnowList();
                            removeExpiredCards();
                            showCards();
                        }

                    }

                });

    }
    /**
     * Fallback reload posted on syncHandler by onStart; it repeats onFinish's reload when the
     * request has not finished within 10 s.
     */
    Runnable cardsRefreshTask = new Runnable() {
        @Override
        public void run() {
            syncHandler.removeCallbacks(cardsRefreshTask);
            if (getActivity() != null) {

                cards = metroDatabase.getDoYouKnowList();
                removeExpiredCards();
                showCards();
            }

        }
    };
    //Snackbar with undo for a card added to favourites
    public void showCardAddedSnackbar() {

        // Anchored to the main scroll view; the undo action sets the favourite flag of
        // DoYouKnowAdapter.selectedId back to "0". The 8000 ms duration replaces LENGTH_LONG.
        final Snackbar snackbar = Snackbar.make(mainScrollView, "A Card added to Favourite", Snackbar.LENGTH_LONG);
        snackbar.setAction("UNDO", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                metroDatabase.setDoYouKnowFab(DoYouKnowAdapter.selectedId, "0");


            }
        });
        snackbar.setDuration(8000);
        snackbar.setActionTextColor(Color.RED);
        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        textView.setMaxLines(5);  // show multiple lines
        snackbar.show();

    }


    /**
     * stationNames and allStationNames end up as the same list object holding the names with
     * lines; setupSourceSearch later reassigns allStationNames to the plain names.
     */
    public void initData() {


        allStationNames = metroDatabase.getStationNamesWithLines();
        stationNames = allStationNames;

        cardIcons  = new ArrayList<>();
        cardIcons.add(R.drawable.info_red);
        buildGoogleApiClient();

    }

    @Override
    public void b(it.sephiroth.android.library.tooltip.Tooltip.TooltipView tooltipView) {

    }

    @Override
    public void c(it.sephiroth.android.library.tooltip.Tooltip.TooltipView tooltipView) {

    }

    //Storing Cards from Server to the database
    public void storeCardsFromJson(String responseJSON) throws ParseException {

        // Imports server cards newer than the sync marker. The array is read in order and the loop
        // stops at the first card whose updateDate is not after the marker, so only a leading run
        // of newer cards is stored; the first element's updateDate becomes the new marker.
        // Example: marker T, cards updated T+2, T+1, T-1: the first two are stored, the third
        // stops the loop, and T+2 is saved.
        lastUdate = dateFormat.parse(lastSyncDate);

        try {
            // Malformed JSON or a missing key ends in the JSONException catch; cards stored before
            // it stay and the marker is not updated.
            JSONArray cardsJsonArray = new JSONArray(responseJSON);
            String cardId;
            String title;
            String desc;
            String startDt;
            String endDt;
            String timStamp;
            String updateDate;
            String itemLastUpdate = null;

            // An empty array keeps the old marker.
            if (cardsJsonArray.length() != 0) {
                for (int counter = 0; counter < cardsJsonArray.length(); counter++) {
                    JSONObject cardJson = (JSONObject) cardsJsonArray.get(counter);
                    //get offer upadtedate
                    updateDate = cardJson.get("updateDate").toString();
                    if(counter==0){
                        itemLastUpdate=updateDate;
                    }
                    itemUpdateDate = dateFormat.parse(updateDate);
                    //If the card update date is not after the last sync date, break this loop
                    if (itemUpdateDate.after(lastUdate)) {

                        //get card id
                        cardId = cardJson.get("dID").toString();
                        //get card start date
                        startDt = cardJson.get("dCreationDate").toString();
                        //get card end date
                        endDt = cardJson.get("dEndDate").toString();
                        //get card timestamp
                        timStamp = cardJson.get("updateDate").toString();
                        //get card title
                        title = cardJson.get("dSubject").toString();
                        //get card description
                        desc = cardJson.get("dMsg").toString();
                        // Server fields are renamed to database keys: dID becomes userId,
                        // dCreationDate dStartDt, dEndDate dEndDt, updateDate timeStamp, dSubject
                        // dTitle, dMsg dDesc.
                        cardValues = new HashMap<String, String>();

                        cardValues.put("userId", cardId);

                        cardValues.put("dStartDt", startDt);

                        cardValues.put("dEndDt", endDt);

                        cardValues.put("timeStamp", timStamp);

                        cardValues.put("dTitle", title);

                        cardValues.put("dDesc", desc);


                        // When there is no host, the cards are skipped and the marker at the end
                        // stays, so the next sync asks for them again.
                        if (getActivity() != null) {
                            //If this same card exits while syncing it is updated


                                removeCard(cardId);
                                // removeCard deletes an older row with this id only when the id is
                                // in the loaded cards list; the insert then adds the server copy.
                                metroDatabase.insertDoYouKnow(cardValues);


                        }


                    } else {
                        break;
                    }


                }

                // Saved to the same preferences loadSyncState reads, so the next sync asks only
                // for cards after this date.
                if (getActivity() != null) {
                    preferences.edit().putString("myCardsUpdatedOnDYK", itemLastUpdate).apply();
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Remove Card from cards List
    public void removeCard(String cardId) {
        for (DoYouKnowCard card : cards) {
            if (card.getId().equals(cardId)) {
                metroDatabase.deleteDoYouKnow(cardId);
                break;

            }
        }
    }


    /**
     * Without fine permission it only requests it (code 2) and leaves the client disconnected;
     * otherwise it connects, and onConnected then asks for a fix.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.v("repeat", "onstart");
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            android.support.v4.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        } else {
            if (locationClient != null) {
                if (!(locationClient.isConnected())) locationClient.connect();
            }
        }
    }

    /**
     * Disconnects the client and forgets the fix, so after a restart refreshLocation and the retry
     * loop wait for a new one.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.v("repeat", "onStop");
        if (locationClient != null && (locationClient.isConnected())) {
            locationClient.disconnect();
        }
        currentLocation = null;

    }


    /**
     * Debounce for the destination field: every edit cancels the pending task, afterTextChanged
     * reschedules it, and onTextChanged swaps the right icon between the clear icon for non-blank
     * text and rightdrawable1 for blank. The clear-touch handler measures whichever right icon is
     * shown.
     */
    class DestinationTextWatcher implements TextWatcher
    {
        @Override
        public void afterTextChanged(Editable s)
        {
            handler.postDelayed(destinationSearchTask, searchDelayMillis);

        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            handler.removeCallbacks(destinationSearchTask);

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            handler.removeCallbacks(destinationSearchTask);
            // Blank means empty after trim, so spaces alone show the blank-state icon.
            if (String.valueOf(destinationInput.getText()).trim().length() > 0) {
                destinationInput.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, R.drawable.ic_clear_black_24dp, 0);

            } else {
                Drawable searchDrawable = JourneyPlannerFragment.this.getResources().getDrawable(android.R.drawable.ic_menu_search);
                Drawable clearDrawable = JourneyPlannerFragment.this.getResources().getDrawable(R.drawable.ic_clear_black_24dp);

                destinationInput.setCompoundDrawables(searchDrawable, null, clearDrawable, null);
                destinationInput.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, R.drawable.rightdrawable1, 0);

            }

        }
    }
    /**
     * Same scheme as DestinationTextWatcher for the source field, driving sourceSearchTask.
     */
    class SourceTextWatcher implements TextWatcher
    {
        @Override
        public void afterTextChanged(Editable s)
        {
            handler.postDelayed(sourceSearchTask, searchDelayMillis);

        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

            handler.removeCallbacks(sourceSearchTask);
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){
            handler.removeCallbacks(sourceSearchTask);

            if (String.valueOf(sourceStationInput.getText()).trim().length() > 0) {
                sourceStationInput.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, R.drawable.ic_clear_black_24dp, 0);

            } else {


                Drawable searchDrawable = JourneyPlannerFragment.this.getResources().getDrawable(android.R.drawable.ic_menu_search);
                Drawable clearDrawable = JourneyPlannerFragment.this.getResources().getDrawable(R.drawable.ic_clear_black_24dp);

                sourceStationInput.setCompoundDrawables(searchDrawable, null, clearDrawable, null);
                sourceStationInput.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, R.drawable.rightdrawable1, 0);

            }

        }
    }
    /**
     * Re-checks permission and reconnects when needed. connect() is asynchronous, so the
     * isConnected check right after it is usually false and updates start from onConnected
     * instead. Then falls back from the location option when GPS is off, refreshes the fix and
     * syncs cards on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.v("repeat", "in onResume");
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            android.support.v4.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        } else {
            if (locationClient != null && !(locationClient.isConnected())) {
                locationClient.connect();
                if (locationClient.isConnected()) {
                    Log.v("repeat", "in onResume, GPS is on and I am starting location updates");
                    requestLocationUpdates();
                }
            }
        }
        // Checking the any-station button fires the radio listener, which switches the source to a
        // typed station.
        if (!isGpsEnabled() && usesCurrentLocation) {
            anyStationButton.setChecked(true);

        } else {
            if(isGpsEnabled()){
            }
        }

        refreshLocation();
        loadSyncState();
    }
    @Override
    public void onPause() {
        super.onPause();
        Log.v("repeat", "onPause");
        // Stops updates and the retry loop while paused; onResume() requests them again on resume.
        if (locationClient != null && locationClient.isConnected()) {
            Log.v("repeat", "in onPause, GPS is on and I am pausing location updates");
            removeLocationUpdates();
        }
        handler.removeCallbacks(locationRetryTask);

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An emptied field keeps its task polling, which would hold the left tab.
        handler.removeCallbacks(sourceSearchTask);
        handler.removeCallbacks(destinationSearchTask);
    }
    /**
     * Every fix is stored for the retry loop and the share action; only the location option turns
     * it into a new source. Updates are requested again with the same request after each fix.
     */
    @Override
    public void onLocationChanged(Location locationFound) {
        currentLocation = locationFound;
        if (currentLocation != null) {

            if (usesCurrentLocation){
                this.findNearestMetro(currentLocation.getLatitude(), currentLocation.getLongitude());

            }
            requestLocationUpdates();
        }

    }
}
