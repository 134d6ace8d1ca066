/*
 * Shows one station's details and its position on a map. onCreate checks Play services, sets the
 * layout, requests the map asynchronously, registers a call-state listener, binds the views and
 * reads the station name from the "Name" extra. Work that needs the map waits for onMapReady,
 * which configures the map and then runs loadMetroInfo. That method queries DbController by name,
 * fills blank fields with "NA", centres the camera on a marker, and wires the transit and phone
 * buttons. Back navigation either returns to MainActivity or finishes, depending on intent extras,
 * and the call listener is unregistered in onDestroy.
 */
package com.talnovan.nexttometro.subfragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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
import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.MainActivity;
import com.talnovan.nexttometro.R;
import com.talnovan.nexttometro.model.MetroDetails;

public class MetroInfoNext extends FragmentActivity implements OnMapReadyCallback{
	 
    /**
     * Static, so the coordinates persist across instances; a station with blank coordinates shows
     * the previous station's position, or 0.0 on first use. The transit button also reads these
     * statically at click time.
     */
    private static double latitude;
    private static double longitude;
	 GoogleMap map;
	 LatLng stationLatLng;
	 Marker marker;
	 private ImageButton backButton;
	 private TextView nameView;
	 private TextView lineView;
	 private TextView phoneView;
	 private TextView firstTimeView;
	 private TextView secondTimeView;
	 private TextView feederView;
	 private TextView parkingView;
	 private TextView landlineView;
	 private TextView atmView;
	 ImageButton phoneButton;
	 FloatingActionButton transitButton;
	 FloatingActionsMenu actionsMenu;
	 LinearLayout metroInfoLayout;
	 private ProgressDialog progressDialog;
	 private Handler handler;
	 /**
	  * Trimmed in onCreate, then used both as the database lookup key and as the marker title.
	  */
	 String stationName = "";
	 /**
	  * Set by loadMetroInfo, "NA" when blank, and read by the dial intent at click time.
	  */
	 String phoneNumber = "";
	 DbController dbHelper;
	 CallStateListener callStateListener;
	 private boolean fromFareCalc= false;
	    String placeholder="";


	    /**
	     * Relaunches the app after a call ends; a sequence RINGING, OFFHOOK, IDLE triggers exactly
	     * one relaunch, while an IDLE without a prior OFFHOOK does nothing.
	     */
	    private class CallStateListener extends PhoneStateListener {
	        private boolean callWasOffhook = false;

	        String logTag = "LOGGING 123";

	        @Override
	        public void onCallStateChanged(int state, String incomingNumber) {

	            if(TelephonyManager.CALL_STATE_RINGING == state) {
	                // phone ringing
	                Log.i(logTag, "RINGING, number: " + incomingNumber);
	            }

	            if(TelephonyManager.CALL_STATE_OFFHOOK == state) {
	                // active
	                Log.i(logTag, "OFFHOOK");

	                callWasOffhook = true;
	            }

	            if(TelephonyManager.CALL_STATE_IDLE == state) {

	                // run when class initial and phone call ended,
	                // need detect flag from CALL_STATE_OFFHOOK
	                Log.i(logTag, "IDLE");

	                if (callWasOffhook) {
	                    Log.i(logTag, "restart app");

	                    // Builds this package's launch intent; CLEAR_TOP brings that activity back
	                    // to the top of the task.
	                    Intent i = getBaseContext().getPackageManager()
	                            .getLaunchIntentForPackage(getBaseContext().getPackageName());
	                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                    startActivity(i);

	                    // Reset so that later IDLE reports do not relaunch again until another
	                    // call goes off-hook.
	                    callWasOffhook = false;
	                }
	            }
	        }
	    }



	    /**
	     * Needs map to be non-null, so it is only reached through onMapReady. It switches the map
	     * to normal type, replacing the MAP_TYPE_NONE set by configureMap.
	     */
	    private void showLocation(double lat, double lng, float zoom){

		
	        stationLatLng = new LatLng(lat, lng);
	        
	        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(stationLatLng, zoom);
	        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	       
	        map.moveCamera(cu);
	
	        // The marker field always refers to the marker whose info window is currently shown.
	        marker  = map.addMarker(new MarkerOptions().position(stationLatLng).title(stationName)
	                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_custome_google_icon)));
	       
	        marker.showInfoWindow();
	        // Hides the previous info window, shows the clicked marker's window and records that
	        // marker; returning true consumes the click, so the map's default click behaviour does
	        // not run.
	        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){

				@Override
				public boolean onMarkerClick(Marker marker) {
					if(MetroInfoNext.this.marker!=null)MetroInfoNext.this.marker.hideInfoWindow();
					marker.showInfoWindow();
					MetroInfoNext.this.marker = marker;
					return true;
				}
	        
	        });
	}

	    /**
	     * Requests the map only while map is null and always returns true, so onCreate's check
	     * always passes. The fragment lookup needs the layout to be set first.
	     */
	    private boolean initMap(){
	        if(map ==null)
	        {
	        	  SupportMapFragment  mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.myMetroInfoMap);
	             	
	                mapFrag.getMapAsync(this);
	          }

	         
	          return true;
	    }

	    private void configureMap(){
	    	
	    	// The map stays blank until showLocation switches it to normal, which happens only if
	    	// the station is found.
	    	map.setMapType(GoogleMap.MAP_TYPE_NONE);
	    	map.getUiSettings().setMapToolbarEnabled(false);
	    	map.getUiSettings().setCompassEnabled(true);
	    	map.getUiSettings().setZoomControlsEnabled(true);
	 	  
	    }

	    private void setupActionsMenu(){
	        actionsMenu = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
	        // onMenuExpanded() darkens the layout and makes the menu clickable, installing a fresh click
	        // listener each time. onMenuCollapsed() restores a transparent background and turns clickability
	        // off.
	        actionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
	            @Override
	            public void onMenuExpanded() {
	                metroInfoLayout.setBackgroundColor(getResources().getColor(R.color.black_semi_transparent));
	                actionsMenu.setClickable(true);
	                actionsMenu.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        // Tapping the darkened menu area collapses the menu, which in turn
	                        // fires onMenuCollapsed.
	                        actionsMenu.collapse();
	                    }
	                });
	            }

	            @Override
	            public void onMenuCollapsed() {
	                metroInfoLayout.setBackgroundColor(Color.TRANSPARENT);
	                actionsMenu.setClickable(false);
	            }
	        });
	    }



	    private void loadMetroInfo(){


	        // If no station matches, nothing is filled in and the map stays MAP_TYPE_NONE.
	        MetroDetails details = dbHelper.getStationByName(stationName);
	        if(details!=null) {


	            // Any exception, such as unparsable coordinates, is printed, and the remaining
	            // steps (camera, text, buttons) are skipped.
	            try {
	                String line, firstTime, secondTime, feeder, parking, landline, atm, lat, lng;
	                line = details.getLine();
	                firstTime = details.getFirstTime();
	                secondTime = details.getSecondTime();
	                phoneNumber = details.getPhoneNo();
	                feeder = details.getFeederServices();
	                parking = details.getParking();
	                landline = details.getLandLineNo();
	                atm = details.getAtm();
	                lat = details.getLatitude();
	                lng = details.getLongitude();

	                // Each blank or null field is shown as "NA".
	                if (line == null || line.equalsIgnoreCase("")) {
	                    line = "NA";
	                }
	                if (phoneNumber == null || phoneNumber.equalsIgnoreCase("")) {
	                    phoneNumber = "NA";
	                }
	                if (firstTime == null || firstTime.equalsIgnoreCase("")) {
	                    firstTime = "NA";
	                }
	                if (secondTime == null || secondTime.equalsIgnoreCase("")) {
	                    secondTime = "NA";
	                }
	                if (parking == null || parking.equalsIgnoreCase("")) {
	                    parking = "NA";
	                }
	                if (feeder == null || feeder.equalsIgnoreCase("")) {
	                    feeder = "NA";
	                }
	                if (landline == null || landline.equalsIgnoreCase("")) {
	                    landline = "NA";
	                }
	                if (atm == null || atm.equalsIgnoreCase("")) {
	                    atm = "NA";
	                }
	                // Coordinates are overwritten only when present, otherwise the static values
	                // are kept.
	                if (lat != null && !lat.equalsIgnoreCase("")) {
	                    latitude = Double.parseDouble(lat);
	                }
	                if (lng != null && !lng.equalsIgnoreCase("")) {
	                    longitude = Double.parseDouble(lng);
	                }


	                // Zoom 15 is used, with the station marker centred.
	                showLocation(latitude, longitude, 15f);
	                lineView.setText(line);
	                phoneView.setText(phoneNumber);
	                firstTimeView.setText(firstTime);
	                secondTimeView.setText(secondTime);
	                feederView.setText(feeder);
	                parkingView.setText(parking);
	                landlineView.setText(landline);
	                atmView.setText(atm);


	                transitButton = (FloatingActionButton) findViewById(R.id.metroInfoTransitbutton);
	                transitButton.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        // The URL is built from the static coordinates when clicked and opened
	                        // with ACTION_VIEW.
	                        String mapUrl = "https://www.google.co.in/maps/place/" + MetroInfoNext.latitude+ " ,+" + MetroInfoNext.longitude;
	                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl));
	                        startActivity(intent);
	                    }
	                });

	                phoneButton = (ImageButton) findViewById(R.id.phoneButton);
	                phoneButton.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        // ACTION_DIAL opens the dialer with the number filled in, without
	                        // placing the call.
	                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
	                        callIntent.setData(Uri.parse("tel:" + phoneNumber));
	                        startActivity(callIntent);
	                    }

	                });
	            }catch (Exception e){
	                e.printStackTrace();
	            }
	        }

	    }
	    
	    @Override
		public void onMapReady(GoogleMap googleMap) {
			map = googleMap;
			configureMap();
			loadMetroInfo();
			
		}

	    public boolean checkPlayServices() {
	        int checkGooglePlayServices = GooglePlayServicesUtil
	                .isGooglePlayServicesAvailable(this);
	        // Returns true only on SUCCESS; recoverable errors show the Play services dialog with
	        // request code 1984, others a toast.
	        if (checkGooglePlayServices != ConnectionResult.SUCCESS) {
	            /*
	            * Google Play Services is missing or update is required
	            *  return code could be
	            * SUCCESS,
	            * SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED,
	            * SERVICE_DISABLED, SERVICE_INVALID.
	            */

	            if (GooglePlayServicesUtil.isUserRecoverableError(checkGooglePlayServices)) {
	                int REQUEST_GOOGLE_PLAY_SERVICE = 1984;
	                GooglePlayServicesUtil.getErrorDialog(
	                        checkGooglePlayServices, this,
	                        REQUEST_GOOGLE_PLAY_SERVICE).show();

	            } else {
	                Toast.makeText(this, "Can't connect to Google Play servicecs",
	                        Toast.LENGTH_SHORT).show();

	            }

	            return false;
	        }
	        return true;
	    }
	    
	    @Override
	    public void onBackPressed() {
	        // An expanded menu is collapsed first, without leaving the screen.
	        if(actionsMenu != null && actionsMenu.isExpanded())
	            actionsMenu.collapse();
	        else {
	            boolean fromJourney = getIntent().getBooleanExtra("fromShowJourneyPlanner", false);
	            boolean backFromFare = getIntent().getBooleanExtra("fromFareCalculator", false);
	            // When neither extra is set, backFromFare is false inside this branch, so
	            // "metroinfo" is always put and "fromFareCalculator" is passed as false. Either
	            // extra being set simply finishes the activity.
	            if (!fromJourney&&!backFromFare) {
	                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
	                if(!backFromFare)intent.putExtra("metroinfo", true);
	                intent.putExtra("fromFareCalculator",backFromFare);
	                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startActivity(intent);

	            } else {
	                finish();
	            }
	        }
	    }

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        dbHelper = new DbController(getApplicationContext());
	        // On failure, only the layout is set: no map request, listener or view binding, so
	        // callStateListener stays null.
	        if (checkPlayServices()) {
	            setContentView(R.layout.metro_info_layout);
	            if (initMap()) {

	                callStateListener = new CallStateListener();
	                TelephonyManager TManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	                // The listener may report IDLE right after registration, which callWasOffhook
	                // makes harmless.
	                TManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

	                progressDialog = new ProgressDialog(this);
	                metroInfoLayout = (LinearLayout) findViewById(R.id.metroInfoID);
	                backButton = (ImageButton) findViewById(R.id.backnavigation);
	                nameView = (TextView) findViewById(R.id.textViewMetroInfoName);
	                lineView = (TextView) findViewById(R.id.textMetroInfoLine);
	                phoneView = (TextView) findViewById(R.id.textMetroPhoneNo);
	                firstTimeView = (TextView) findViewById(R.id.textMetroInfoTime1);
	                secondTimeView = (TextView) findViewById(R.id.textMetroInfoTime2);
	                feederView = (TextView) findViewById(R.id.textMetroFeederServices);
	                parkingView = (TextView) findViewById(R.id.textMetroParkingFacility);
	                landlineView = (TextView) findViewById(R.id.textMetroLandLineNo);
	                atmView = (TextView) findViewById(R.id.textMetroATMFacility);

	                handler = new Handler();

	                // Requires the intent extras with a "Name" entry; a missing name throws at
	                // trim.
	                stationName = getIntent().getExtras().getString("Name");

	                stationName = stationName.trim();
	                nameView.setText(stationName);
	                fromFareCalc = getIntent().getBooleanExtra("fromFareCalculator", false);


	                // Applies the same routing as onBackPressed but never collapses the actions
	                // menu first.
	                backButton.setOnClickListener(new View.OnClickListener() {

	                    @Override
	                    public void onClick(View v) {
	                        boolean fromJourney = getIntent().getBooleanExtra("fromShowJourneyPlanner", false);
	                        boolean backFromFare = getIntent().getBooleanExtra("fromFareCalculator", false);
	                        if (!fromJourney && !backFromFare) {
	                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
	                            if (!backFromFare) intent.putExtra("metroinfo", true);
	                            intent.putExtra("fromFareCalculator", backFromFare);
	                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                            startActivity(intent);
	                        } else {
	                            finish();
	                        }

	                    }
	                });

	                // Runs after metroInfoLayout is bound, because the menu listener changes its
	                // background.
	                setupActionsMenu();
	            }
	        }

	        else
	            setContentView(R.layout.metro_info_layout);
	    }
	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Up/Home finishes the activity and still passes the item on to super.
	        switch (item.getItemId()) {
	            // Respond to the action bar's Up/Home button
	            case android.R.id.home:
	                finish();
	                break;
	        }
	        return super.onOptionsItemSelected(item);
	    }

	    @Override
	    protected void onResume() {
	        super.onResume();
	    }

	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // Stops call-state callbacks so no relaunch can come after this activity is gone; the
	        // null check covers the path where Play services failed.
	        if (callStateListener != null)
	            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
	    }
	}
