/*
 * Shows the fare, distance, stop count, interchange count and travel time between two stations
 * named in the launching Intent, and lists the stations on the route. onCreate reads the two
 * names, initViews binds the views and loads the name-to-code map from DbController, and loadRoute
 * then resolves the names to codes and fetches a "path:distance" route string from one of two
 * repository lookups. loadRoute writes the parsed path, station list and distance into public
 * static fields. displayRoute and showDetails then read those fields to fill the list and the text
 * views, so the fields must be written first.
 */
package com.talnovan.nexttometro.offline;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnovan.nexttometro.MainActivity;
import com.talnovan.nexttometro.R;
import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.farecalculator.StationInfo;
import com.talnovan.nexttometro.farecalculator.RouteListAdapter;
import com.talnovan.nexttometro.farecalculator.TravelTimeEstimator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * Station codes, the route station list, the route ids and the distance are public static, so they
 * are shared by every instance of this activity and can be read from other classes.
 */
public class FareCalculatorDetailsActivityOffline extends AppCompatActivity {
    LinearLayout chooseMetroLayout, newSearchLayout;
    ArrayList<String> matchingStations;
    DbController repository;
    String fromStation;
    String toStation;
    private String fromStationName;
    private String toStationName;
    public static int fromCode;
    public static int toCode;
    Button newSearchButton;
    public static Map<String, Integer> stationCodes;
    private ListView routeListView;
    RelativeLayout detailsLayout;
    private TextView distanceText, fareText, stationsText, interchangeText, timeText;
    public static ArrayList<StationInfo> routeStations;
    String fareAmount = "";
    public static double distanceKm;
    public static String[] routeStationIds;
    private RouteListAdapter routeAdapter;
    private static double userLatitude;
    private static double userLongitude;


    /**
     * Maps distance in km to a fare band: up to 2 gives "10", up to 5 gives "15", up to 12 gives
     * "20", up to 21 gives "30", up to 32 gives "40", and above 32 gives "50". For example, 7.4 km
     * gives "20". A negative distance matches no band, so fareAmount keeps its previous value,
     * which starts as "".
     */
    private void calculateFare(Double distance) {

        if (distance >= 0 && distance <= 2) {
            fareAmount = "10";
        } else {
            if (distance > 2 && distance <= 5) {
                fareAmount = "15";

            } else {

                if (distance > 5 && distance <= 12) {
                    fareAmount = "20";

                } else {
                    if (distance > 12 && distance <= 21) {
                        fareAmount = "30";
                    } else {
                        if (distance > 21 && distance <= 32) {
                            fareAmount = "40";

                        } else {
                            if (distance > 32) {
                                fareAmount = "50";
                            }

                        }

                    }

                }

            }

        }
    }

    /**
     * Rebuilds matchingStations from the station-name keys and sorts it. An empty search keeps
     * every name; otherwise a name is kept when it contains the search text, ignoring case, so
     * "ab" keeps "XAbY".
     */
    private void filterStations(String searchString) {
        matchingStations = new ArrayList<String>();
        String[] keys = new String[stationCodes.size()];

        stationCodes.keySet().toArray(keys);

        if (searchString.equalsIgnoreCase("")) {
            for (String key : keys
                    ) {
                matchingStations.add(String.valueOf(key));
            }
        } else {

            for (int i = 0; i < keys.length; ++i) {
                if (keys[i].toLowerCase().contains(searchString.toLowerCase())) {

                    matchingStations.add(keys[i]);
                }
            }
        }

        Collections.sort(matchingStations);
    }

    /**
     * Finds the first key equal to the input, ignoring case, and stores that key's own spelling so
     * it can later be used for an exact map lookup. When nothing matches, it returns false and
     * leaves fromStationName unchanged.
     */
    private boolean matchFromStation(String fromStation) {

        String[] keys = new String[stationCodes.keySet().size()];
        keys = stationCodes.keySet().toArray(keys);
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equalsIgnoreCase(fromStation)) {
                fromStationName = keys[i];
                return true;
            }
        }
        return false;
    }

    /**
     * Same matching as matchFromStation, but it writes toStationName.
     */
    private boolean matchToStation(String toStation) {
        String[] keys = new String[stationCodes.keySet().size()];
        keys = stationCodes.keySet().toArray(keys);
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equalsIgnoreCase(toStation)) {
                toStationName = keys[i];
                return true;
            }
        }
        return false;
    }

    /**
     * The details and new-search panels start hidden and stay that way until loadRoute has a
     * result to show.
     */
    private void initViews() {
        routeListView = (ListView) findViewById(R.id.routeList);
        newSearchButton = (Button) findViewById(R.id.newSearch);
        detailsLayout = (RelativeLayout) findViewById(R.id.detailslayout);
        detailsLayout.setVisibility(View.GONE);
        chooseMetroLayout = (LinearLayout) findViewById(R.id.choosemetroll);
        newSearchLayout = (LinearLayout) findViewById(R.id.newSearchll);
        newSearchLayout.setVisibility(View.GONE);
        distanceText = (TextView) findViewById(R.id.distance);
        timeText = (TextView) findViewById(R.id.timeText);
        fareText = (TextView) findViewById(R.id.fare);
        interchangeText = (TextView) findViewById(R.id.interchange);
        stationsText = (TextView) findViewById(R.id.station);

        newSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen, so a new search goes back to the activity that started it.
                finish();
            }
        });

        repository = new DbController(getApplicationContext().getApplicationContext());
        // stationCodes must be filled here before loadRoute runs, because name resolution reads
        // it.
        stationCodes = repository.getStationNameToIdMap();
        filterStations("");
    }

    /**
     * Route strings have the form "id-id-...:distance". The branch that runs decides which
     * repository lookup supplies the path and the distance.
     */
    private void loadRoute() {
        resolveStationCodes();
        String routeValue = repository.getTempRouteValue(fromCode, toCode);
        System.out.println("Path is " + routeValue);
        // Covers every ordered pair of two different codes drawn from 212, 301, 401, 402, 403 and
        // 404, which is 30 pairs. Only for these pairs is the temp route value used directly.
        if ((fromCode == 212 && toCode == 301) || (fromCode == 212 && toCode == 401) || (fromCode == 212 && toCode == 402) || (fromCode == 212 && toCode == 403) || (fromCode == 212 && toCode == 404) || (fromCode == 301 && toCode == 212) || (fromCode == 301 && toCode == 401) || (fromCode == 301 && toCode == 402) || (fromCode == 301 && toCode == 403) || (fromCode == 301 && toCode == 404) || (fromCode == 401 && toCode == 212) || (fromCode == 401 && toCode == 301) || (fromCode == 401 && toCode == 402) || (fromCode == 401 && toCode == 403) || (fromCode == 401 && toCode == 404) || (fromCode == 402 && toCode == 212) || (fromCode == 402 && toCode == 301) || (fromCode == 402 && toCode == 401) || (fromCode == 402 && toCode == 403) || (fromCode == 402 && toCode == 404) || (fromCode == 403 && toCode == 212) || (fromCode == 403 && toCode == 301) || (fromCode == 403 && toCode == 401) || (fromCode == 403 && toCode == 402) || (fromCode == 403 && toCode == 404) || (fromCode == 404 && toCode == 212) || (fromCode == 404 && toCode == 301) || (fromCode == 404 && toCode == 401) || (fromCode == 404 && toCode == 402) || (fromCode == 404 && toCode == 403)) {
            routeValue = repository.getTempRouteValue(fromCode, toCode);
            distanceKm = Double.parseDouble(routeValue.split(":")[1]);
            // Strips a leading 100 or 200 from the stored distance. For example, 215.3 becomes
            // 15.3 and 107 becomes 7, while a value of 100 or less is kept as it is.
            if (distanceKm > 200) {
                distanceKm = distanceKm - 200;
            } else if (distanceKm > 100) {
                distanceKm = distanceKm - 100;
            }

            // Takes 2 km off when the path has 322 and 514 next to each other in either order. For
            // example, 118.5 becomes 18.5 after the step above and then 16.5 here.
            if (routeValue.split(":")[0].contains("322-514") || routeValue.split(":")[0].contains("514-322")) {
                distanceKm = distanceKm - 2;
                Log.v("Message", "Entered to kirti nagar");
            }

            if (routeValue.split(":")[0].contains("227-228") || routeValue.split(":")[0].contains("228-227")) {
                distanceKm = distanceKm - 3;
                Log.v("Message", "Entered to SulthanPur");
            }
            String routePath = routeValue.split(":")[0];
            routeStationIds = routePath.split("-");
            routeStations = repository.getStationsByIds(routeStationIds);

        } else if (toCode == 401 || toCode == 402 || toCode == 403 || toCode == 404 || fromCode == 401 || fromCode == 402 || fromCode == 403 || fromCode == 404) {
            String tempRouteValue = repository.getTempRouteValue(fromCode, toCode);
            String[] tempRouteParts = tempRouteValue.split(":");
            String tempRoutePath = tempRouteParts[0];
            String[] tempRouteIds = tempRoutePath.split("-");

            String mainRouteValue = repository.getRouteValue(fromCode, toCode);
            String[] mainRouteParts = mainRouteValue.split(":");
            String mainRoutePath = mainRouteParts[0];
            String[] mainRouteIds = mainRoutePath.split("-");
            if (Arrays.toString(tempRouteIds).equals(Arrays.toString(mainRouteIds))) {

                routeValue = repository.getTempRouteValue(fromCode, toCode);
                distanceKm = Double.parseDouble(routeValue.split(":")[1]);
                if (distanceKm > 200) {
                    distanceKm = distanceKm - 200;
                } else if (distanceKm > 100) {
                    distanceKm = distanceKm - 100;
                }

                if (routeValue.split(":")[0].contains("322-514") || routeValue.split(":")[0].contains("514-322")) {
                    distanceKm = distanceKm - 2;
                    Log.v("Message", "Entered to kirti nagar");
                }

                if (routeValue.split(":")[0].contains("227-228") || routeValue.split(":")[0].contains("228-227")) {
                    distanceKm = distanceKm - 3;
                    Log.v("Message", "Entered to SulthanPur");
                }
                String routePath = routeValue.split(":")[0];
                routeStationIds = routePath.split("-");
                routeStations = repository.getStationsByIds(routeStationIds);

            } else {

                // When the two paths differ there is no station list. displayRoute then shows
                // nothing, and distanceKm and routeStationIds keep whatever values they held
                // before.
                routeStations = null;
                Toast.makeText(getApplicationContext().getApplicationContext(), "in else", Toast.LENGTH_SHORT).show();
            }
        }else {

            // Every other pair of codes takes both its path and its distance from the main route
            // lookup.
            routeValue = repository.getRouteValue(fromCode, toCode);

            distanceKm = Double.parseDouble(routeValue.split(":")[1]);

            if (distanceKm > 200) {
                distanceKm = distanceKm - 200;
            } else if (distanceKm > 100) {
                distanceKm = distanceKm - 100;
            }

            if (routeValue.split(":")[0].contains("322-514") || routeValue.split(":")[0].contains("514-322")) {
                distanceKm = distanceKm - 2;
                Log.v("Message", "Entered to kirti nagar");
            }

            if (routeValue.split(":")[0].contains("227-228") || routeValue.split(":")[0].contains("228-227")) {
                distanceKm = distanceKm - 3;
                Log.v("Message", "Entered to SulthanPur");
            }

            // When the path holds 301, 212 and 211, entry 212 is blanked in the ids kept for
            // routeStationIds only; routeStations is built from a separate array.
            String[] routeIds = routeValue.split(":")[0].split("-");
            // These contains checks look for substrings anywhere in the whole route value,
            // including the distance part, so an id such as "2110" also satisfies the "211" check.
            if (routeValue.contains("301") && routeValue.contains("212") && routeValue.contains("211")) {
                for (int i = 0; i < routeIds.length; i++) {
                    if (routeIds[i].equals("212")) {
                        routeIds[i] = "";

                    }
                }
            }
            routeStationIds = routeIds;

            String[] lookupIds = routeValue.split(":")[0].split("-");
            if (routeValue.contains("301") && routeValue.contains("") && routeValue.contains("211")) {
                for (int i = 0; i < lookupIds.length; i++) {
                    if (lookupIds[i].equals("")) {
                        lookupIds[i] = "212";

                    }
                }
            }
            routeStations = repository.getStationsByIds(lookupIds);
        }

        // The panels are shown even if routeStations is null. In that case displayRoute skips the
        // list and the figures.
        detailsLayout.setVisibility(View.VISIBLE);
        newSearchLayout.setVisibility(View.VISIBLE);
        displayRoute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads only the static route fields, so it relies on loadRoute having filled them and on
     * routeStations not being empty.
     */
    private void showDetails() {
        Double distance = FareCalculatorDetailsActivityOffline.distanceKm;
        // Formats the distance with at most three decimals. For example, 12.34567 shows as
        // "12.346" and 5.0 shows as "5".
        DecimalFormat newFormat = new DecimalFormat("#.###");
        String distanceStr = newFormat.format(distance) + " Km";
        distanceText.setText(distanceStr);
        // Shows the number of stops travelled, which is one less than the number of stations
        // listed. For example, 8 stations give 7.
        stationsText.setText("" + (FareCalculatorDetailsActivityOffline.routeStations.size() - 1));
        int cnt = 0;

        for (int i = 1; i < FareCalculatorDetailsActivityOffline.routeStations.size() - 1; i++) {
            if (FareCalculatorDetailsActivityOffline.routeStations.get(i).getStopType() == 1) {

                // Neighbours 335 and 345, in either order, also count as an interchange even
                // though the line comparison does not flag them.
                if (FareCalculatorDetailsActivityOffline.routeStations.get(i - 1).getLine() != FareCalculatorDetailsActivityOffline.routeStations.get(i + 1).getLine()
                        || (FareCalculatorDetailsActivityOffline.routeStations.get(i - 1).getStationCode() == 335 && FareCalculatorDetailsActivityOffline.routeStations.get(i + 1).getStationCode() == 345) || (FareCalculatorDetailsActivityOffline.routeStations.get(i - 1).getStationCode() == 345 && FareCalculatorDetailsActivityOffline.routeStations.get(i + 1).getStationCode() == 335)) {
                    cnt++;
                }
            }
        }
        interchangeText.setText("" + cnt);

        //calculate actual fare
        calculateFare(distance);

        //display fare now
        fareText.setText(fareAmount);

        //estimate time
        TravelTimeEstimator travelTimeEstimator = new TravelTimeEstimator();
        int timeMinutes = travelTimeEstimator.estimateMinutes(distance);
        String time = timeMinutes + " Min";
        timeText.setText(time);

    }

    /**
     * Both names must match a key. An unmatched name leaves its field null, so the lookup and
     * unboxing to int on the lines below cannot produce a code. Each call's result is ignored, and
     * the method itself returns true whenever it finishes.
     */
    private boolean resolveStationCodes() {
        matchFromStation(fromStation);
        matchToStation(toStation);
        fromCode = stationCodes.get(fromStationName);
        toCode = stationCodes.get(toStationName);
        return true;
    }
    /**
     * Binds a new adapter over the current static station list each time it is called. The figures
     * are filled only when the list has at least one station.
     */
    public void displayRoute() {
        if (routeStations != null && routeStations.size() > 0) {
           routeAdapter = new RouteListAdapter(getApplicationContext().getApplicationContext(), routeStations);
            routeListView.setAdapter(routeAdapter);


            showDetails();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fare_calculator_detail_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Tints the back drawable white and uses it as the toolbar's up arrow, which
        // onOptionsItemSelected handles by finishing the activity.
        Drawable upArrow = getResources().getDrawable(R.drawable.back);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //get the current intent
        Intent intent = getIntent();
        //fetch the station names
        fromStation = intent.getStringExtra("fromstation");
        // Both extras are station names, matched later against the map keys while ignoring case.
        toStation = intent.getStringExtra("tostation");
        //initialize the views
        initViews();
        // Must follow initViews, because it uses the repository, stationCodes and the bound views.
        loadRoute();
        // Copies MainActivity's latitude and longitude into static fields of this class after the
        // route has been loaded.
        userLatitude = MainActivity.latitude;
        userLongitude = MainActivity.longitude;
    }
}
