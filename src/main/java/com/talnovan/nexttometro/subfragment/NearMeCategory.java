/*
 * Shows places of one category near a metro station, as markers on a Google map and as a list in a
 * sliding drawer. onCreate reads the station coordinates and names from the launching Intent and
 * asks for the map asynchronously. When onMapReady runs, moveCameraTo centres on the station and
 * requestNearbyPlaces posts the query to a web service. A JSON array reply goes to showPlaces,
 * which draws a marker per place and a bouncing station marker, then hands the list to
 * updatePlaceList. The distance seek bar sets the search radius and zoom, and releasing it repeats
 * the camera move and the request.
 */
package com.talnovan.nexttometro.subfragment;

import cz.msebera.android.httpclient.Header;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.MainActivity;
import com.talnovan.nexttometro.R;
import com.talnovan.nexttometro.adapters.NearbyPlaceAdapter;
import com.talnovan.nexttometro.model.PlaceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The connection, provider, click and Runnable callbacks it implements have empty bodies; only
 * onMapReady and onLocationChanged do work.
 */
public class NearMeCategory extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,LocationListener,View.OnClickListener,com.google.android.gms.location.LocationListener,OnMapReadyCallback,Runnable
{
	/**
	 * Taken from the latitude and longitude extras, defaulting to 0. These, not the string
	 * coordinates, are sent as lat and lng and passed to NearbyPlaceAdapter.
	 */
	Double latitude, longitude;
	String deviceId = "";
	/**
	 * Starts at 15 while distanceKm starts at 0.2; after the first seek bar change, both follow
	 * the table in onProgressChanged.
	 */
	private float zoomLevel = 15;
	GoogleApiClient apiClient;
	private Location lastLocation;
	private Marker selectedMarker;
	private Marker destinationMarker;
	GoogleMap googleMap;
	/**
	 * Filled by one reply in showPlaces; updatePlaceList hands it to the adapter and then swaps in
	 * an empty list.
	 */
	List<PlaceInfo> places = new ArrayList<PlaceInfo>();
	double distanceKm = 0.2;
	SeekBar distanceSeekBar;
	SlidingDrawer drawer;
	TextView slideButtonText, connectionText;
	private LinearLayout controlLayout;
	private LinearLayout connectionLayout;
	private ImageButton backButton;
	String category = "";
	/**
	 * Station coordinates as strings from the lat and long extras. They place the camera and the
	 * station marker and are parsed with Double.parseDouble at each use.
	 */
	String latText = "";
	String longText = "";

	private RecyclerView recyclerView;
	private RecyclerView.Adapter adapter;
	private RecyclerView.LayoutManager layoutManager;

	private Handler retryHandler;

	
	private void moveCameraTo(double latitude, double longitude,
			float zoomLevel)
	{
		Log.d("location", "clicked");
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
				new LatLng(latitude, longitude), zoomLevel);
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		googleMap.moveCamera(cameraUpdate);

		requestNearbyPlaces(getIntent().getStringExtra("cat"), getIntent().getStringExtra("lat"), getIntent().getStringExtra("long"),getIntent().getStringExtra("metroName")) ;

	}

	/** bouncing animation to bounce the marker; restarts once it has settled */
	private void bounceMarker(final Marker marker)
	{
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		final long duration = 1700;

		final BounceInterpolator interpolator = new BounceInterpolator();

		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				long elapsed = SystemClock.uptimeMillis() - start;
				// Example: at the start t is 0, so v is 1, and an anchor y of 2.0 draws the icon
				// one full height above its point. As t nears 1 the interpolation nears 1, and v
				// falls to 0, returning the anchor to the bottom centre.
				float t = elapsed / (float) duration;
				float v = Math.max(1 - interpolator.getInterpolation(t), 0);
				marker.setAnchor(0.5f, 1.0f + v);

				if (v > 0.0)
				{
					// A 16 ms gap between frames gives about 60 updates a second.
					handler.postDelayed(this, 16);
				}
				else if (marker.equals(destinationMarker) && !isDestroyed())
				{
					// Restarting with a fresh start time makes the bounce repeat for as long as the
					// marker is the screen's destination marker.
					bounceMarker(marker);
				}
			}
		});
	}

	private void connectGoogleApi()
	{
		if (checkPlayServices())
	{
		if (initMap())
			{
				// Reached only when Play services are available. onStart and onResume connect the
				// client; onPause and onStop disconnect it.
				apiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API)
					.build();
			}
		else
			{
				setContentView(R.layout.activity_main);
						Toast.makeText(this, "Map not available",
								Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private boolean initMap()
	{
		if (googleMap == null)
		{
			// Needs the layout set in onCreate to hold R.id.map; the map arrives later through
			// onMapReady, which is where requests begin.
			SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			mapFrag.getMapAsync(this);
		}
		return true;
	}

	/** Called when the map is ready. */
	private void enableMyLocation()
	{
		// MAP_TYPE_NONE keeps tiles hidden until moveCameraTo switches to the normal type once the
		// camera is on the station.
		googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
		googleMap.getUiSettings().setMapToolbarEnabled(false);

		// Either fine or coarse permission is enough for the my-location layer. With neither, it
		// returns without asking for permission, and the map works without the layer.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			return;
		}
		googleMap.setMyLocationEnabled(true);
	}

	@Override
	public void onConnectionSuspended(int i)
	{
	}

	@Override
	public void onConnected(Bundle bundle)
	{
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
	}

	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		this.googleMap = googleMap;
		enableMyLocation();

		// Without station coordinates the camera isn't moved and no request is sent.
		if(!"".equalsIgnoreCase(latText) && !"".equalsIgnoreCase(longText))
		{
			moveCameraTo(Double.parseDouble(latText),Double.parseDouble(longText), zoomLevel);
		}

		this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
		{

			@Override
			public boolean onMarkerClick(Marker marker)
			{
				// Returning true consumes the tap, so the map neither centres on the marker nor
				// opens its window by itself. A second tap on the selected marker only hides its
				// window. Because selectedMarker stays the same, later taps on it keep the window
				// hidden until another marker is tapped.
				if (selectedMarker != null)
				{
					selectedMarker.hideInfoWindow();

					if (selectedMarker.equals(marker))
					{
						return true; // clicked on clicked marker
					}
				}

				marker.showInfoWindow();
				selectedMarker = marker;

				return true;
			}
		});

		this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
		{

			@Override
			public void onMapClick(LatLng latLng)
			{
				drawer.isOpened();
				// Tapping the map background closes the drawer.
				drawer.animateClose();
			}
		});
	}

	String appVersion = "";

	public void requestNearbyPlaces(final String cat, String lat, String longt, String metroName)
	{
		// Looks up a station id for metroName through DbController and sends that id under the
		// metroName key.
		String metroCode = new DbController(getApplicationContext()).getStationIdByName(metroName);

		final com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("corp", "DMRC");
		params.put("cat", cat);
		params.put("metroName", metroCode);
		params.put("deviceid", deviceId);
		// The lat and longt arguments are only logged; the coordinates sent are the latitude and
		// longitude fields.
		params.put("lat", latitude);
		params.put("lng", longitude);
		params.put("appVersion", appVersion);
		// Carries the seek bar choice; for example, step 1 sends "0.5".
		params.put("selectedDistance", String.valueOf(distanceKm));
		Log.d("sended value ", cat + "  " + lat + " " + longt);

		// JsonHttpResponseHandler parses the body and calls the onSuccess overload that matches a
		// JSON array or object. Only an array is drawn.
		client.post("https://transit-api.example/AndroidFilesV5.5/nearMeNew.php",
				params, new JsonHttpResponseHandler()
				{

					@Override
					public void onStart()
					{
						Log.d("for", "come in onStat of sync evey time");

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONArray response)
					{
						Log.d("responce", "resonse " + response);
					  showPlaces(response);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response)
					{
						// An object reply draws nothing but re-enables the seek bar so another
						// distance can be tried.
						distanceSeekBar.setEnabled(true);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
					{
						distanceSeekBar.setEnabled(true);
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
					{
						// Failures with a plain-text body arrive here, and the toast shows the
						// HTTP status code.
						distanceSeekBar.setEnabled(true);
						Toast.makeText(NearMeCategory.this, "Failed to get responce "+ statusCode, Toast.LENGTH_SHORT).show();

						super.onFailure(statusCode, headers, responseString, throwable);
					}

					@Override
					public void onFinish()
					{
						Log.d("for", "I came in onFinish in all cases");
						super.onFinish();
					}

				});
	}

	// shows the returned places as markers on the map and in the list
	@TargetApi(19)
	public void showPlaces(JSONArray jArray)
	{
		try
		{
			// Clearing removes every marker from the earlier reply, including the station marker.
			// Resetting destinationMarker ends that marker's bounce loop once its current run
			// settles.
			if (selectedMarker != null)
			{
				googleMap.clear();
				selectedMarker = null;
				destinationMarker = null;
			}

			if (destinationMarker != null)
			{
				googleMap.clear();
				destinationMarker = null;
			}
			System.out.println(jArray.length());
			if (jArray.length() >= 0)
			{

				for (int i = 0; i < jArray.length(); i++)
				{
					PlaceInfo placeInfo = new PlaceInfo();
					JSONObject oneObject = (JSONObject) jArray.get(i);

					Log.d("JSONObject", "places are " + jArray.length());
					// Pulling items from the array
					double lat = Double.parseDouble(oneObject.get("placeLatitude").toString());
					double lng = Double.parseDouble(oneObject.get("placeLongitude").toString());
					String name = oneObject.get("placeName").toString();
					// Distance stays as the server's text and is not parsed.
					String distance = oneObject.get("distance").toString();

					// Every place takes the station name from the Intent, not from the reply.
					placeInfo.setMetroName(getIntent().getStringExtra("metroName"));
					placeInfo.setPlaceName(name);
					placeInfo.setDistance(distance);
					placeInfo.setLatitude(lat);
					placeInfo.setLongitude(lng);
					places.add(placeInfo);
					MarkerOptions markerOptions = new MarkerOptions()
							.title(name).position(new LatLng(lat, lng));
						// selectedMarker is reassigned on every pass; once the destination marker
						// is added it names that marker, whose window is open. The next showPlaces
						// call uses it to reset both marker references.
						selectedMarker = googleMap.addMarker(markerOptions);

				}

				// Placed at latText and longText, the same coordinates the camera was moved to,
				// with its own icon and the station name as title.
				destinationMarker = googleMap.addMarker(new MarkerOptions()
						.position(new LatLng(Double.parseDouble(latText), Double.parseDouble(longText)))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_custome_google_icon))
						.title(getIntent().getStringExtra("metroName")));

						bounceMarker(destinationMarker);
						destinationMarker.showInfoWindow();
						// With the station window open and selectedMarker pointing at it, the
						// first tap on another marker hides the station window.
						selectedMarker = destinationMarker;
					updatePlaceList();
				}
			else
			{
				Toast.makeText(getApplicationContext(),
						"Sorry!!! Selected category is not availbale at near you", Toast.LENGTH_SHORT).show();
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public boolean checkPlayServices()
	{
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (result != ConnectionResult.SUCCESS)
		{
			String message = "";

			switch (result)
			{

				case ConnectionResult.SERVICE_DISABLED:
				case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
				case ConnectionResult.SERVICE_MISSING:

					// For these three codes, Play services' own dialog is shown with request code
					// 1. Any non-success result also shows a toast and returns false, so
					// connectGoogleApi builds no client and never requests the map.
					GooglePlayServicesUtil.getErrorDialog(result, this, 1).show();
					message = "error in else if";
					break;
				default:
					message = "error in else";
					break;
			}
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v)
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before connectGoogleApi, because initMap looks up the map
		// fragment inside it.
		setContentView(R.layout.verticle_slide);
		connectGoogleApi();

		backButton = (ImageButton) findViewById(R.id.backnavigation);
		slideButtonText = (TextView) findViewById(R.id.slideButton);
		controlLayout = (LinearLayout) findViewById(R.id.controlLayout);
		drawer = (SlidingDrawer) findViewById(R.id.SlidingDrawer);
		connectionText = (TextView) findViewById(R.id.showconnectiontext);
		connectionLayout = (LinearLayout) findViewById(R.id.connlayout);
		// ANDROID_ID is sent as deviceid with each request.
		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		drawer.animateOpen();

		drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener()
		{
			@Override
			public void onDrawerOpened()
			{
				slideButtonText.setText("Touch to Close");
							// The map toolbar is enabled only while the drawer is closed.
							if (googleMap != null)
								googleMap.getUiSettings().setMapToolbarEnabled(false);
			}
		});

		drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener()
		{

			@Override
			public void onDrawerClosed()
			{
				slideButtonText.setText("Touch to Open");
							if (googleMap != null)
								googleMap.getUiSettings().setMapToolbarEnabled(true);
			}
		});

		// Fills appVersion, which is sent with each request.
		loadAppVersion();


		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);

		setupRetryButton();

		// The string extras feed the camera and the station marker; the double extras default to 0
		// when missing.
		category = getIntent().getStringExtra("cat");
		latText = getIntent().getStringExtra("lat");
		longText = getIntent().getStringExtra("long");
		latitude = getIntent().getDoubleExtra("latitude", 0);
		longitude = getIntent().getDoubleExtra("longitude", 0);

		backButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				Intent back = new Intent(getApplicationContext(), MainActivity.class);
				// Passes the byNearMeDialog flag back and marks the return with nearmetro.
				// CLEAR_TOP reuses a MainActivity already in the task, and finish() closes this
				// screen in every case.
				back.putExtra("byNearMeDialog", getIntent().getBooleanExtra("byNearMeDialog", false));
				back.putExtra("nearmetro", true);
				back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(back);
				finish();
			}
		});

		distanceSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar)
			{
				// Runs after onProgressChanged has set distanceKm and zoomLevel, so the camera
				// uses the new zoom and the request uses the new distance.
				NearMeCategory.this.moveCameraTo(Double.parseDouble(latText), Double.parseDouble(longText),
						zoomLevel);
				// The bar stays disabled until updatePlaceList re-enables it once a response has
				// been shown, or the request fails, so only one request is started per change.
				seekBar.setEnabled(false);
				if(!drawer.isOpened())
					drawer.animateOpen();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			// each step selects a search distance and a matching zoom level
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Example: step 3 searches 1 km at zoom 14.5. Any other progress value leaves both
				// unchanged.
				if (progress == 0)
				{
					distanceKm = 0.2;
					zoomLevel = 17;
				}
				else if (progress == 1)
				{
					distanceKm = 0.5;
					zoomLevel = 16;
				}
				else if (progress == 2)
				{
					distanceKm = 0.7;
					zoomLevel = 15;
				}
				else if (progress == 3)
				{
					distanceKm = 1;
					zoomLevel = 14.5f;
				}
				else if (progress == 4)
				{
					distanceKm = 2;
					zoomLevel = 14;
				}
			}
		});

	}

	@Override
	public void onLocationChanged(Location location)
	{
		lastLocation = location;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Disconnects while paused; onResume connects again.
		if (apiClient != null && apiClient.isConnected())
		{
			apiClient.disconnect();
		}
	}

	@Override
	public void onProviderDisabled(String provider)
	{

	}

	@Override
	public void onProviderEnabled(String provider)
	{

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.d("check", "on resume called");
		if (apiClient != null)
			apiClient.connect();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Log.d("check", "on start called");
		if (apiClient != null)
			apiClient.connect();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{

	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (apiClient != null && apiClient.isConnected())
		{
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
			apiClient.disconnect();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Unlike the back button, this neither calls super nor finish(). The screen goes away only
		// if CLEAR_TOP finds MainActivity below it in the task.
		Intent back = new Intent(getApplicationContext(), MainActivity.class);
		back.putExtra("nearmetro", true);
		back.putExtra("byNearMeDialog", getIntent().getBooleanExtra("byNearMeDialog", false));
		back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(back);
	}

    private void setupRetryButton() {
        retryHandler = new Handler();
        connectionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks connectivity 3 s after the tap. Repeated taps each post another check.
                retryHandler.postDelayed(retryRunnable, 3000);
            }
        });
    }

	Runnable retryRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			// connectionText also carries the no-results message from updatePlaceList, so a tap
			// with a working network hides that message too, while connectionLayout stays visible.
			if (isNetworkConnected())
			{
				connectionText.setText("");
				connectionText.setVisibility(View.GONE);
			}
			else
				connectionText.setText("Still did not get connectivity");
		}
	};

    private boolean isNetworkConnected() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as offline.
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected())
		{
			return true;
		}
		return false;
	}

	private void updatePlaceList() {

		// Re-enables the seek bar that onStopTrackingTouch disabled.
		distanceSeekBar.setEnabled(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// A new adapter is made for each reply, holding the list just filled and the station
		// coordinates.
		adapter = new NearbyPlaceAdapter(places, getApplicationContext(), latitude, longitude);
		recyclerView.setAdapter(adapter);

		if(places.size()==0)
		{
			String unit="km";
			// Example: at 2 km with no results, distanceKm becomes 1 and the "no data for this
			// category" text is shown. At 0.5 km the text reads "within 0.5 km, kindly increase
			// distance". The value 1 is also what the next request sends, unless onProgressChanged
			// sets it again first.
			if(!(distanceKm==0.2||distanceKm==0.5||distanceKm==0.7)&&distanceKm>1)
			{
				distanceKm=1;
				unit="km and above";
			}
			connectionLayout.setVisibility(View.VISIBLE);
			if(distanceKm>=1)
				connectionText.setText("Sorry, no data available here for this category!");
			else
				connectionText.setText("Sorry no data available within "+distanceKm+" "+unit+", kindly increase distance");
			connectionText.setVisibility(View.VISIBLE);
		}else{
			connectionLayout.setVisibility(View.GONE);
		}

		// The adapter keeps the old list, so its rows stay on screen. The next showPlaces call
		// fills this fresh list instead of adding to the old results.
		places=new ArrayList<>();
	}

	// fetch app version
	private void loadAppVersion() {
		PackageManager manager = getApplicationContext().getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(
					getApplicationContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reads this package's versionName from the PackageManager.
		appVersion = info.versionName;
	}

	@Override
	public void run() {

	}
}
