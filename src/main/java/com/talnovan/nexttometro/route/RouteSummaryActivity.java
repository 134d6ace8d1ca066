/*
 * Shows a stored route between two stations named in the launching intent. onCreate resolves both
 * names to ids, asks DbController for the route, hands its '#'-separated junction string to a
 * RouteSummaryLoader, parses its summary into OfferRecord entries and counts stations, and only
 * then fills the views through showRouteDetails. When a connection exists it also starts a
 * RouteInfoSync.
 */
package com.talnovan.nexttometro.route;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.R;
import com.talnovan.nexttometro.customclasses.NetworkChecker;
import com.talnovan.nexttometro.server.RouteInfoSync;
import com.talnovan.nexttometro.model.OfferRecord;

import java.util.ArrayList;

public class RouteSummaryActivity extends AppCompatActivity {

    String fromStation;
    String toStation;
    /**
     * Static, so the ids are shared by every instance and overwritten by each onCreate.
     */
    private static String fromStationId;
    private static String toStationId;
    private TextView fromMetroText;
    private TextView toMetroText;
    private TextView distanceText;
    private TextView timeText;
    private TextView fareText;
    private TextView interchangeText;
    private TextView stationText;
    private Handler handler;
    int stationCount;
    ArrayList<OfferRecord> routeList;
    DbController database;
    OfferRecord route;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    public RouteSummaryActivity() {
        route = new OfferRecord();
    }

    private void showRouteDetails() {
        fromMetroText = (TextView) findViewById(R.id.fromMetro);
        toMetroText = (TextView) findViewById(R.id.toMetro);
        distanceText = (TextView) findViewById(R.id.distance);
        timeText = (TextView) findViewById(R.id.timetext);
        fareText = (TextView) findViewById(R.id.fare);
        interchangeText = (TextView) findViewById(R.id.interchange);
        stationText = (TextView) findViewById(R.id.station);

        fromMetroText.setText(fromStation);
        toMetroText.setText(toStation);

        // Only the first parsed entry is shown, read as distance from getExpiresOn, time from
        // getShopName, interchanges from getCode and fare from getDiscount; with no entries only
        // the two station names are set.
        if (routeList.size() > 0) {
            distanceText.setText(routeList.get(0).getExpiresOn().toUpperCase().trim());
            timeText.setText(routeList.get(0).getShopName().toUpperCase().trim());
            interchangeText.setText(routeList.get(0).getCode().toUpperCase().trim());
            fareText.setText(routeList.get(0).getDiscount().toUpperCase().trim());
            stationText.setText("" + stationCount);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_summary);

        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Tints the back arrow white with SRC_ATOP so it keeps its shape but takes the new colour.
        Drawable upArrow = getResources().getDrawable(R.drawable.back);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        database = new DbController(getApplicationContext());
        handler = new Handler();

        prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        fromStation = getIntent().getStringExtra("fromstation");
        toStation = getIntent().getStringExtra("tostation");
        fromStationId = database.getStationIdByName(fromStation);
        toStationId = database.getStationIdByName(toStation);
        // Starting with an empty list lets showRouteDetails check its size safely when no route is
        // stored.
        routeList = new ArrayList<OfferRecord>();

        route = database.getRoute(fromStationId, toStationId);
        if (route != null) {

            // A null or empty junction string skips the loader.
            if (route.getImageUrl() != null && !route.getImageUrl().equalsIgnoreCase("")) {
                new RouteSummaryLoader(this, getApplicationContext(), route.getImageUrl());
            }

            routeList = new RouteSummaryLoader().parseJourneys(route.getSummary());
            // Counts '#'-separated parts, so "A#B#C" gives 3; split drops trailing empty parts, so
            // "A#B#" gives 2, and an empty string gives 1.
            stationCount = route.getImageUrl() == null ? 0 : route.getImageUrl().split("#").length;
        }
        showRouteDetails();
        if (new NetworkChecker(getApplicationContext()).isConnected()) {
            new RouteInfoSync(getApplicationContext());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
