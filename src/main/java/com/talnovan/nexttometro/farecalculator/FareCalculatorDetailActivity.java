/*
 * Shows the route, distance, stop count, interchanges, fare and estimated time between two
 * stations whose names arrive as intent extras. onCreate reads the extras, initViews loads the
 * station name-to-id map from DbController, and loadRoute matches both names, fetches a route
 * string of dash-joined station ids and a distance separated by a colon, corrects the distance,
 * and turns the ids into StationInfo objects. showRouteList then fills the list and calls
 * showFareDetails, which derives the counts, fare slab and time. The distance, ids, route and
 * station map are kept in static fields, so every instance of the activity shares them.
 */
package com.talnovan.nexttometro.farecalculator;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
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

import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.MainActivity;
import com.talnovan.nexttometro.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public class FareCalculatorDetailActivity extends AppCompatActivity {

	
	// This is a UI class for show fare and route details of user inputted source and destination stations
	
	private TextView distanceView, timeView, fareView, stopCountView, interchangeView;

	private ListView routeListView;
	private RouteListAdapter routeAdapter;

	/**
	 * Corrected route distance in km from the last loadRoute, read by showFareDetails for the
	 * distance text, fare and time.
	 */
	public static double distanceKm;
	/**
	 * Filled only by setFareFromDistance; it stays "" when the distance falls in no slab, so the
	 * fare view then shows nothing.
	 */
	String fareText = "";
	
	/**
	 * Set only when a key of stationIds matches the input; it starts null in a new activity, and
	 * validateStations reads that null as no match.
	 */
	private String sourceStationName;
	private String destinationStationName;
	
	public static int sourceStationId;
	public static int destinationStationId;
	private String fromStationInput;
	private String toStationInput;
	/**
	 * Raw id strings of the last route; on the regular-route path any "212" here may be blanked,
	 * while the list used for routeStops is not.
	 */
	public static String[] routeStationIds;
	public static ArrayList<StationInfo> routeStops;
	
	//Layout Component
	Button newSearchButton;
	RelativeLayout detailsLayout;
	LinearLayout chooseMetroLayout, newSearchLayout;
	DbController routeDatabase;
	
	ArrayList<String> matchingStations;
	/**
	 * Station name to station id, reloaded from the database by initViews; keys are the names
	 * users must match.
	 */
	public static Map<String, Integer> stationIds;

	private static double userLatitude;
	private static double userLongitude;
	private CoordinatorLayout coordinatorLayout;

	/**
	 * Set the fare text according to the distance slab
	 * 
	 * @param distance
	 */
	private void setFareFromDistance(Double distance) {

		// Slabs are closed on the upper bound, e.g. 2.0 gives "10", 2.01 gives "15", 12.0 gives
		// "20", 32.0 gives "40" and 32.5 gives "50"; a negative or NaN distance matches no slab
		// and returns before fareText is touched.
		String fare = null;
		if ((distance >= 0) && (distance <= 2))
			fare = "10";

		else if (distance > 2 && distance <= 5)
			fare = "15";

		else if (distance > 5 && distance <= 12)
			fare = "20";

		else if (distance > 12 && distance <= 21)
			fare = "30";

		else if (distance > 21 && distance <= 32)
			fare = "40";

		else if (distance > 32)
			fare = "50";

		else
			return;

		fareText = fare;
	}

	/**
	 * Initialize list of stations in full form
	 * 
	 * @param name starting characters of name or blank
	 */
	private void filterStations(String name) {
		
		String[] keyArr;
		// Rebuilt on each call: an empty name copies every station name, otherwise only names
		// containing the text, ignoring case, e.g. "nag" keeps any name with "Nag" in it; name
		// must not be null.
		matchingStations = new ArrayList<String>();
		keyArr = new String[stationIds.size()];

		stationIds.keySet().toArray(keyArr);

		if (name.equalsIgnoreCase("")) {

			for (String stationName : keyArr) {
				matchingStations.add(String.valueOf(stationName));
			}
		} else {

			for (int i = 0; i < keyArr.length; i++) {

				if (keyArr[i].toLowerCase().contains(name.toLowerCase()))
					matchingStations.add(keyArr[i]);
			}
		}

		// Sorting makes the result independent of the map's iteration order.
		Collections.sort(matchingStations);

	}

	/**
	 * Check and get matched source station
	 * 
	 * @param fromTextValue
	 */
	private boolean matchSourceStation(String fromTextValue) {
		
		String[] keyArr;
		
		// Only the stored key is trimmed, so the caller trims the input; the first key that equals
		// it, ignoring case, wins and is kept untrimmed so it can be used to look up the id.
		keyArr = stationIds.keySet().toArray(new String[stationIds.keySet().size()]);

		for (int i = 0; i < keyArr.length; i++) {
			// No match leaves sourceStationName as it was, so validateStations tests the field,
			// not this return value.
			if (keyArr[i].trim().equalsIgnoreCase(fromTextValue)) {
				sourceStationName = keyArr[i];
				return true;
			}

		}

		return false;

	}

	/**
	 * Check and get matched destination station
	 * 
	 * @param destinationTextValue
	 */
	private boolean matchDestinationStation(String destinationTextValue) {
		
		String[] keyArr;
		
		// Same matching rule as the source: trimmed key, compared ignoring case, first hit stored.
		keyArr = stationIds.keySet().toArray( new String[stationIds.keySet().size()] );
		
		for (int i = 0; i < keyArr.length; i++) {
			
			if (keyArr[i].trim().equalsIgnoreCase(destinationTextValue) ) {
				
				destinationStationName = keyArr[i];
				return true;
			}

		}
		
		return false;

	}

	/**
	 * Getting components & assigning them to UI references
	 */
	private void initViews() {
		
		// Must run after setContentView, since every lookup here reads the inflated layout.
		routeListView = (ListView) findViewById(R.id.routeList);
		newSearchButton = (Button) findViewById(R.id.newSearch);
		detailsLayout = (RelativeLayout) findViewById(R.id.detailslayout);
		// The details and new-search panels stay hidden until loadRoute shows them.
		detailsLayout.setVisibility(View.GONE);
		chooseMetroLayout = (LinearLayout) findViewById(R.id.choosemetroll);
		newSearchLayout = (LinearLayout) findViewById(R.id.newSearchll);

		newSearchLayout.setVisibility(View.GONE);
		distanceView = (TextView) findViewById(R.id.distance);
		timeView = (TextView) findViewById(R.id.timeText);
		fareView = (TextView) findViewById(R.id.fare);
		interchangeView = (TextView) findViewById(R.id.interchange);
		stopCountView = (TextView) findViewById(R.id.station);

		// A new search just closes this screen, returning to whatever started it.
		newSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		routeDatabase = new DbController(getApplicationContext()
				.getApplicationContext());
		// The map has to be loaded here, before loadRoute, because validateStations reads it to
		// turn names into ids.
		stationIds = routeDatabase.getStationNameToIdMap();
		filterStations("");
	}

	/**
	 * Look up the route between the chosen stations and show it
	 */
	private void loadRoute() {

		// check from station and to station
		if (validateStations()) {
			String routeInfoString = "";

			// Each route value has the form "ids joined by dashes:distance"; index 0 of split(":")
			// is the path and index 1 the distance.
			routeInfoString = routeDatabase.getTempRouteValue(
					sourceStationId, destinationStationId);
			System.out.println("Path is " + routeInfoString);

			// For all 30 ordered pairs of two different ids from 212, 301, 401, 402, 403 and 404,
			// the temp route is used as stored, without being compared with the regular route.
			if (sourceStationId == 212
					&& destinationStationId == 301
					|| sourceStationId == 212
					&& destinationStationId == 401
					|| sourceStationId == 212
					&& destinationStationId == 402
					|| sourceStationId == 212
					&& destinationStationId == 403
					|| sourceStationId == 212
					&& destinationStationId == 404

					|| sourceStationId == 301
					&& destinationStationId == 212
					|| sourceStationId == 301
					&& destinationStationId == 401
					|| sourceStationId == 301
					&& destinationStationId == 402
					|| sourceStationId == 301
					&& destinationStationId == 403
					|| sourceStationId == 301
					&& destinationStationId == 404

					|| sourceStationId == 401
					&& destinationStationId == 212
					|| sourceStationId == 401
					&& destinationStationId == 301
					|| sourceStationId == 401
					&& destinationStationId == 402
					|| sourceStationId == 401
					&& destinationStationId == 403
					|| sourceStationId == 401
					&& destinationStationId == 404

					|| sourceStationId == 402
					&& destinationStationId == 212
					|| sourceStationId == 402
					&& destinationStationId == 301
					|| sourceStationId == 402
					&& destinationStationId == 401
					|| sourceStationId == 402
					&& destinationStationId == 403
					|| sourceStationId == 402
					&& destinationStationId == 404

					|| sourceStationId == 403
					&& destinationStationId == 212
					|| sourceStationId == 403
					&& destinationStationId == 301
					|| sourceStationId == 403
					&& destinationStationId == 401
					|| sourceStationId == 403
					&& destinationStationId == 402
					|| sourceStationId == 403
					&& destinationStationId == 404

					|| sourceStationId == 404
					&& destinationStationId == 212
					|| sourceStationId == 404
					&& destinationStationId == 301
					|| sourceStationId == 404
					&& destinationStationId == 401
					|| sourceStationId == 404
					&& destinationStationId == 402
					|| sourceStationId == 404
					&& destinationStationId == 403)

			{

				routeInfoString = routeDatabase.getTempRouteValue(
						sourceStationId, destinationStationId);

				// A value without a colon or with a non-numeric distance throws here, and nothing
				// catches it.
				distanceKm = Double.parseDouble(routeInfoString.split(":")[1]);

				// strip the 100/200 offset from the stored distance
				if (distanceKm > 200)
					distanceKm = distanceKm - 200;

				else if (distanceKm > 100)
					distanceKm = distanceKm - 100;

				// The path text is searched for each adjacent pair in both directions, taking 2 km
				// off for 322-514 and 3 km off for 227-228; both can apply to one route.
				if (routeInfoString.split(":")[0].contains("322-514")
						|| routeInfoString.split(":")[0].contains("514-322")) {
					distanceKm = distanceKm - 2;
					Log.v("Message", "Entered to kirti nagar");
				}

				if (routeInfoString.split(":")[0].contains("227-228")
						|| routeInfoString.split(":")[0].contains("228-227")) {
					distanceKm = distanceKm - 3;
					Log.v("Message", "Entered to SulthanPur");
				}

				String stations[] = routeInfoString.split(":")[0].split("-");

				routeStationIds = stations;
				// The dash-split ids go to DbController to build the StationInfo list shown in the
				// list view.
				routeStops = routeDatabase.getStationsByIds(stations);

			} else if (destinationStationId == 401
					|| destinationStationId == 402
					|| destinationStationId == 403
					|| destinationStationId == 404
					|| sourceStationId == 401
					|| sourceStationId == 402
					|| sourceStationId == 403
					|| sourceStationId == 404) {

				String tempRoute[] = (routeDatabase.getTempRouteValue(
						sourceStationId, destinationStationId)).split(":");

				// Arrays.toString turns the id list into text such as "[401, 402, 212]", so the
				// test compares paths and ignores the distance part.
				String tempRouteSeperd = Arrays.toString(tempRoute[0]
						.split("-"));

				String route[] = (routeDatabase.getRouteValue(sourceStationId,
						destinationStationId)).split(":");
				String routeSeperd = Arrays.toString(route[0].split("-"));

				// The temp route is used only when it compares equal to the regular route.
				// Otherwise a toast is shown and the route of an earlier search is cleared.
				if (tempRouteSeperd.equals(routeSeperd)) {

					routeInfoString = routeDatabase.getTempRouteValue(
							sourceStationId, destinationStationId);

					distanceKm = Double.parseDouble(routeInfoString.split(":")[1]);

					// strip the 100/200 offset from the stored distance
					if (distanceKm > 200)
						distanceKm = distanceKm - 200;

					else if (distanceKm > 100)
						distanceKm = distanceKm - 100;

					if (routeInfoString.split(":")[0].contains("322-514")
							|| routeInfoString.split(":")[0]
									.contains("514-322")) {
						distanceKm = distanceKm - 2;
						Log.v("Message", "Entered to kirti nagar");
					}

					if (routeInfoString.split(":")[0].contains("227-228")
							|| routeInfoString.split(":")[0]
									.contains("228-227")) {
						distanceKm = distanceKm - 3;
						Log.v("Message", "Entered to SulthanPur");
					}

					String stations[] = routeInfoString.split(":")[0].split("-");

					routeStationIds = stations;

					routeStops = routeDatabase.getStationsByIds(stations);
				} else {
					// routeStops is cleared on this path, so showRouteList draws nothing.
					routeStops = null;
					Toast.makeText(getApplicationContext()
							.getApplicationContext(), "in else", Toast.LENGTH_SHORT).show();
					
				}

			} else {
				// Every other pair uses the regular route with the same distance corrections.
				routeInfoString = routeDatabase.getRouteValue(sourceStationId,
						destinationStationId);

				distanceKm = Double.parseDouble(routeInfoString.split(":")[1]);

				// strip the 100/200 offset from the stored distance
				if (distanceKm > 200)
					distanceKm = distanceKm - 200;

				else if (distanceKm > 100)
					distanceKm = distanceKm - 100;

				if (routeInfoString.split(":")[0].contains("322-514")
						|| routeInfoString.split(":")[0].contains("514-322")) {
					distanceKm = distanceKm - 2;
					Log.v("Message", "Entered to kirti nagar");
				}

				if (routeInfoString.split(":")[0].contains("227-228")
						|| routeInfoString.split(":")[0].contains("228-227")) {
					distanceKm = distanceKm - 3;
					Log.v("Message", "Entered to SulthanPur");
				}

				String routeIds[] = routeInfoString.split(":")[0].split("-");

				// When the string holds 301, 212 and 211, every "212" is blanked, but only in the
				// routeIds array.
				if (routeInfoString.contains("301")
						&& routeInfoString.contains("212")
						&& routeInfoString.contains("211")) {
					for (int i = 0; i < routeIds.length; i++) {
						if (routeIds[i].equals("212")) {
							routeIds[i] = "";
						}
					}

				}

				routeStationIds = routeIds;

				String stations[] = routeInfoString.split(":")[0].split("-");

				// contains("") holds for every string, so this runs whenever 301 and 211 appear,
				// and turns each empty element, such as one split yields between two consecutive
				// dashes, into "212" before the stations are loaded.
				if (routeInfoString.contains("301")
						&& routeInfoString.contains("")
						&& routeInfoString.contains("211")) {
					for (int i = 0; i < stations.length; i++) {
						if (stations[i].equals("")) {
							stations[i] = "212";
						}
					}

				}

				routeStops = routeDatabase.getStationsByIds(stations);

			}

			// Panels are shown even when the toast path cleared routeStops; showRouteList then
			// leaves the list and details as they were.
			detailsLayout.setVisibility(View.VISIBLE);
			newSearchLayout.setVisibility(View.VISIBLE);

			showRouteList();

		}
	}

	/**
	 * Update displayed details & calculate fare
	 * 
	 */

	private void showFareDetails() {

		// Up to three decimals with trailing zeros dropped, e.g. 5.5 prints "5.5 Km" and 3.14159
		// prints "3.142 Km".
		DecimalFormat decimalFormat = new DecimalFormat("#.###");
		distanceView.setText(decimalFormat.format(distanceKm) + " Km");

		// Stops are counted as hops, so a route of 5 stations shows 4.
		stopCountView.setText(routeStops.size() - 1 + "");

		int change = 0;
		for (int i = 1; i < routeStops.size() - 1; i++) {

			if (routeStops.get(i).getStopType() == 1) {

				if (routeStops.get(i - 1).getLine() == routeStops.get(i + 1).getLine()) {

					if ((routeStops.get(i - 1).getStationCode() == 335 &&
							routeStops.get(i + 1).getStationCode() == 345) ||

							(routeStops.get(i - 1).getStationCode() == 345 &&
							routeStops.get(i + 1).getStationCode() == 335)) {
						change++;
					}

				} else {

					change++;
				}
			}

		}

		interchangeView.setText(change + "");
		// Fare and time both come from the corrected distance, so they must follow the distance
		// corrections done in loadRoute.
		setFareFromDistance(distanceKm);
		fareView.setText(fareText);
		TravelTimeEstimator timeEstimator = new TravelTimeEstimator();
		int timeInMinutes;
		timeInMinutes = timeEstimator.estimateMinutes(distanceKm);
		timeView.setText(timeInMinutes + " Min");
	}

	/**
	 * @return true if from station and to station are valid metro station
	 *         names.
	 */
	private boolean validateStations() {

		// Both intent extras must be non-null, since they are trimmed before matching.
		String errorMessage = "";

		// check from station and to station
		matchSourceStation(fromStationInput.trim());
		matchDestinationStation(toStationInput.trim());

		if (sourceStationName != null) {
			if (destinationStationName != null) {

				// Both names came from the map's own keys, so these lookups find ids for them.
				sourceStationId = stationIds.get(sourceStationName);
				destinationStationId = stationIds.get(destinationStationName);

				return true;

			} else
				errorMessage = "Destination Station Miss Matched";
		} else
			errorMessage = "Source Station Miss Matched '" + fromStationInput
					+ "'";

		// The source is checked first, so when both names fail only the source message is shown.
		Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();

		return false;

	}

	/**
	 * Updating list view having full route for user selection source &
	 * destination stations
	 * 
	 */
	public void showRouteList() {

		// Fare details are drawn only together with a non-empty list, so showFareDetails can rely
		// on routeStops having at least one station.
		if (routeStops != null && routeStops.size() > 0) {
			routeAdapter = new RouteListAdapter(getApplicationContext()
					.getApplicationContext(), routeStops);
			routeListView.setAdapter(routeAdapter);
			showFareDetails();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up views, and the extras must be read
		// before loadRoute, which matches them.
		setContentView(R.layout.fare_calculator_details_activity_cordinate);
		
		Toolbar actionBar;
		actionBar = (Toolbar) findViewById(R.id.actionBar);
		actionBar.setTitle("");
		setSupportActionBar(actionBar);
		Drawable upArrow =  getResources().getDrawable(R.drawable.back);
		upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// initialize resources
		fromStationInput = getIntent().getStringExtra("fromstation");
		toStationInput = getIntent().getStringExtra("tostation");
		initViews();

		loadRoute();

		userLatitude = MainActivity.latitude;
		userLongitude = MainActivity.longitude;
		
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.myCoordinate);
		Snackbar snackbar = Snackbar.make(coordinatorLayout, "Please note that fares will be cheaper on Sundays and National Holidays while minimum fare will be Rs. 10 on all days. Extra 10% discount for card holders during non-peak hours on weekdays.", Snackbar.LENGTH_LONG);
		
		// A duration in milliseconds replaces LENGTH_LONG, keeping the notice up for 8 seconds.
		snackbar.setDuration(8000);
		snackbar.setActionTextColor(Color.RED);
		
		View view = snackbar.getView();
		// snackbar_text is the message view inside the support library's snackbar layout; it is
		// recoloured and allowed 5 lines for the long notice.
		TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.YELLOW);
		textView.setMaxLines(5);
		
		snackbar.show();
	
	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The toolbar's up arrow arrives as android.R.id.home and closes the screen like the new
	    // search button; the call is still passed to super.
	    int id = item.getItemId();
	    
	    switch (id) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}

	    return super.onOptionsItemSelected(item);
	}
	 
}
