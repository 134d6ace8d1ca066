/*
 * Shows the details of one metro station whose name arrives in the "Name" intent extra. It looks
 * the station up through DbController, fills the text views, and wires a map button and a dial
 * button to the record's coordinates and phone number. A floating actions menu closes when tapped
 * or on back. For the life of the activity, a PhoneStateListener watches call state and relaunches
 * the app after a call that went off-hook returns to idle, so a call placed from the dial button
 * leads back into the app.
 */
package com.talnovan.nexttometro.offline;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.R;
import com.talnovan.nexttometro.model.MetroDetails;

public class MetroInfoNextOffline extends AppCompatActivity {

    LinearLayout metroInfoLayout;
    private TextView nameView, lineView, phoneView, firstTimeView, secondTimeView, feederView, parkingView, landLineView, atmView;
    /**
     * The trimmed name from the intent, used both as the heading and as the lookup key.
     */
    String metroName = "";
    /**
     * Filled by loadMetroInfo, or set to "NA" when the record has none; the dial button reads it
     * at click time.
     */
    String phoneNumber = "";
    private ProgressDialog progressDialog;
    private Handler handler;
    DbController repository;
    FloatingActionButton transitButton;
    FloatingActionsMenu actionsMenu;
    ImageButton phoneButton;
    private boolean fromFareCalculator = false;
    private CallRestartListener phoneListener;
    /**
     * Static, so a station lacking coordinates keeps the values of the station shown before it by
     * any instance, or 0.0 if none was shown yet.
     */
    private static double metroLatitude, metroLongitude;


    /**
     * Reads the station record once and copies each field into its view; with no record, the views
     * keep their layout text and the map and dial buttons get no click listeners.
     */
    private void loadMetroInfo() {

        MetroDetails details = repository.getStationByName(metroName);

        if(details != null) {
            // Any exception, such as a coordinate string that Double.parseDouble cannot read,
            // jumps to the catch and leaves every view and button below it unset.
            try {
                String line = details.getLine();
                String timeOpening = details.getFirstTime();
                String timeClosing = details.getSecondTime();
                phoneNumber = details.getPhoneNo();
                String feeder = details.getFeederServices();
                String parking = details.getParking();
                String landLineNumber = details.getLandLineNo();
                String atm = details.getAtm();
                String latitude = details.getLatitude();
                String longitude = details.getLongitude();

                // Null or empty values become "NA", so every view shows some text.
                if (line == null || line.equalsIgnoreCase("")) {
                    line = "NA";
                }
                if (phoneNumber == null || phoneNumber.equalsIgnoreCase("")) {
                    phoneNumber = "NA";
                }
                if (timeOpening == null || timeOpening.equalsIgnoreCase("")) {
                    timeOpening = "NA";
                }
                if (timeClosing == null || timeClosing.equalsIgnoreCase("")) {
                    timeClosing = "NA";
                }
                if (parking == null || parking.equalsIgnoreCase("")) {
                    parking = "NA";
                }
                if (feeder == null || feeder.equalsIgnoreCase("")) {
                    feeder = "NA";
                }
                if (landLineNumber == null || landLineNumber.equalsIgnoreCase("")) {
                    landLineNumber = "NA";
                }
                if (atm == null || atm.equalsIgnoreCase("")) {
                    atm = "NA";
                }
                // Coordinates are parsed only when present; otherwise the static fields keep their
                // earlier values.
                if (latitude != null && !latitude.equalsIgnoreCase("")) {
                    metroLatitude = Double.parseDouble(latitude);
                }
                if (longitude != null && !longitude.equalsIgnoreCase("")) {
                    metroLongitude = Double.parseDouble(longitude);
                }

                lineView.setText(line);
                phoneView.setText(phoneNumber);
                firstTimeView.setText(timeOpening);
                secondTimeView.setText(timeClosing);
                feederView.setText(feeder);
                parkingView.setText(parking);
                landLineView.setText(landLineNumber);
                atmView.setText(atm);

                transitButton = (FloatingActionButton) findViewById(R.id.metroInfoTransitbutton);
                transitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The coordinates are read at tap time and appended as latitude, " ,", "+"
                        // and longitude: 28.6 and 77.2 give "28.6 ,+77.2" after the place path.
                        String transitUri = "https://www.google.co.in/maps/place/" + metroLatitude + " ," + "+" + metroLongitude;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(transitUri));
                        startActivity(intent);
                    }
                });

                phoneButton = (ImageButton) findViewById(R.id.phoneButton);
                phoneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call; a missing number reaches it as "NA".
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + phoneNumber));
                        startActivity(callIntent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * While the shown listener's onMenuExpanded() is in effect, a click on the menu calls actionsMenu.collapse(). onMenuCollapsed()
     * makes the menu unclickable again.
     */
    private void setupActionsMenu() {
        actionsMenu = (FloatingActionsMenu) findViewById(R.id.multiple_actions);

        // Each expand installs a fresh click listener that replaces the previous one.
        actionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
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
                actionsMenu.setClickable(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While actionsMenu.isExpanded() is true, back calls actionsMenu.collapse() and keeps this screen open.
        if (actionsMenu.isExpanded()) {
            actionsMenu.collapse();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro_info_next_offline);

        Toolbar toolBarTop = (Toolbar) findViewById(R.id.actionBar);

        // The toolbar with id actionBar becomes the support action bar and takes the white-tinted
        // back arrow.
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable upArrow = getResources().getDrawable(R.drawable.back);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Registered here for the life of the activity (onDestroy unregisters it), so a call placed
        // from this screen brings the app back when the call ends.
        phoneListener = new CallRestartListener();

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(this.TELEPHONY_SERVICE);

        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        repository = new DbController(getApplicationContext());
        progressDialog = new ProgressDialog(this);

        metroInfoLayout = (LinearLayout) findViewById(R.id.metroInfoID);
        nameView = (TextView) findViewById(R.id.textViewMetroInfoName);
        lineView = (TextView) findViewById(R.id.textMetroInfoLine);
        phoneView = (TextView) findViewById(R.id.textMetroPhoneNo);
        firstTimeView = (TextView) findViewById(R.id.textMetroInfoTime1);
        secondTimeView = (TextView) findViewById(R.id.textMetroInfoTime2);
        feederView = (TextView) findViewById(R.id.textMetroFeederServices);
        parkingView = (TextView) findViewById(R.id.textMetroParkingFacility);
        landLineView = (TextView) findViewById(R.id.textMetroLandLineNo);
        atmView = (TextView) findViewById(R.id.textMetroATMFacility);

        handler = new Handler();

        // The launching intent must carry a "Name" string extra; trimming it lets " Central "
        // match the record for "Central".
        Bundle bundle = getIntent().getExtras();
        metroName = bundle.getString("Name");
        metroName = metroName.trim();

        nameView.setText(metroName);

        fromFareCalculator = getIntent().getBooleanExtra("fromFareCalculator", false);

        // Runs after every view is found because it writes to them; setupActionsMenu must also run
        // here, since onBackPressed reads actionsMenu.
        loadMetroInfo();
        setupActionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    // Relaunches the app once a phone call that went off-hook returns to idle
    private class CallRestartListener extends PhoneStateListener {
        /**
         * Set on OFFHOOK and cleared after the relaunch, so an IDLE that follows only RINGING, as
         * with an unanswered call, does nothing.
         */
        private boolean offHook = false;

        /**
         * Tag under which each call state is written to the log.
         */
        String logTag = "LOGGING 123";

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (TelephonyManager.CALL_STATE_RINGING == state) {
                Log.i(logTag, "RINGING");
            }
            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                Log.i(logTag, "OFFHOOK");
                offHook = true;
            }
            if (TelephonyManager.CALL_STATE_IDLE == state) {
                Log.i(logTag, "IDLE");
                if (offHook) {
                    Log.i(logTag, "restart app");

                    // Gets the launcher intent of this app's own package; FLAG_ACTIVITY_CLEAR_TOP
                    // brings an existing instance of that activity forward and finishes the
                    // activities above it in the task.
                    Intent i = getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(getBaseContext().getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);

                    // Reset so a later IDLE without a new off-hook does not relaunch again.
                    offHook = false;
                }
            }
        }
    }
}
