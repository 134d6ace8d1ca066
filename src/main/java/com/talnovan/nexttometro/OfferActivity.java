/*
 * Shows stored offers and lets the user narrow them to one metro station. onCreate sets up
 * preferences and the empty-state layout, copies the location from MainActivity, then calls
 * initViews. initViews deletes expired offers, loads the rest, keeps those already created, shows
 * them and builds a station spinner from their station names. A terms dialog appears on every
 * visit until the user agrees with "do not show again" ticked.
 */
package com.talnovan.nexttometro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.talnovan.nexttometro.adapters.OfferAdapter;
import com.talnovan.nexttometro.model.OfferItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class OfferActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private DbController database;

    List<OfferItem> offers;
    List<OfferItem> filteredOffers = new ArrayList<>();
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private String androidId = "";
    private ArrayList<String> stationNames = new ArrayList<>();
    LinearLayout noDataLayout;
    String dateText = "";
    String placeholderText = "";
    Date currentDate = new Date();
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private TextView statusText;

    /**
     * Static copies of MainActivity's coordinates, passed into every OfferAdapter that showOffers
     * creates.
     */
    private static double currentLatitude;
    private static double currentLongitude;
    private AlertDialog termsDialog;

    private Boolean isExpired(Date expDate, Date todayDate) {
        Log.d("offer", "today " + todayDate);
        Log.d("offer", "expdate " + expDate);
        if (expDate.compareTo(todayDate) == 0 || todayDate.after(expDate)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * An offer is active once its creation time is now or earlier. For example, an offer created
     * tomorrow is left out today.
     */
    private Boolean isActive(Date createDate, Date todayDate) {
        Log.d("offer", "today " + todayDate);
        Log.d("offer", "expdate " + createDate);
        if (createDate.compareTo(todayDate) == 0 || createDate.before(todayDate)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Replaces filteredOffers with a new list, so the argument (the same list when called from
     * initViews) is only read. A parse error stops the loop and keeps the offers already added.
     */
    private void filterActiveOffers(List<OfferItem> offers) {
        try {
            filteredOffers = new ArrayList<>();
            for (OfferItem n : offers) {
                dateText = n.getCreatedDate();
                Log.d("offer", "offer create date " + dateText);
                Date createDate = dateFormat.parse(dateText);
                if (isActive(createDate, currentDate)) {
                    filteredOffers.add(n);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        statusText = (TextView) findViewById(R.id.shwoingoffertext);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(OfferActivity.this.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        database = new DbController(getApplicationContext());
        androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Runs after database is set two lines above, because removeExpiredOffers deletes through
        // that field.
        removeExpiredOffers();
        filteredOffers = database.getOffers();
        filterActiveOffers(filteredOffers);
        showOffers(filteredOffers);
        setupStationSpinner();
    }

    private void setupStationSpinner() {
        try {
            // Position 0 is a fixed "all stations" entry, and the selection listener recognises it
            // by its text.
            stationNames = new ArrayList<String>();
            stationNames.add("Showing offers for all Metro Stations");
            for (OfferItem n : filteredOffers) {
                boolean stationExists = false;
                String stationName = n.getStationName();
                // Case-insensitive duplicate check that stops at the first match. For example,
                // stations "A", "a", "B" give [all, A, B], keeping the first spelling seen.
                for (Iterator<String> iterator = stationNames.iterator(); iterator.hasNext() && !stationExists; ) {
                    stationExists = iterator.next().equalsIgnoreCase(stationName);
                }
                if (!stationExists) {
                    stationNames.add(stationName);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("metroNameForOffer", "offer availables for " + stationNames.size() + " metro stations");
        Spinner metroStations = (Spinner) findViewById(R.id.metroSationspinner);
        metroStations.setPrompt("Showing offers for all Metro Stations");
        metroStations.setSelected(false);
        // The listener is set before the adapter. Setting the adapter normally selects position 0,
        // which fills statusText and shows all filtered offers.
        metroStations.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = parent.getItemAtPosition(position).toString();
                if (selectedItem.equalsIgnoreCase("Showing offers for all Metro Stations")) {
                    statusText.setText("Showing offers for all Metro Stations");
                    showOffers(filteredOffers);
                }
                else {
                    statusText.setText("Showing offers for " + selectedItem);
                    // A single station's offers come straight from the database, not from
                    // filteredOffers.
                    showOffers(database.getOffersByMetro(selectedItem));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        metroStations.setAdapter(new StationSpinnerAdapter(getApplicationContext(), stationNames));
    }

    /**
     * The loop needs only ids and expiry dates, so it uses getOfferExpiries. Expiry equal to now
     * counts as expired, as in isExpired.
     */
    private void removeExpiredOffers() {
        try {
            offers = new DbController(OfferActivity.this.getApplicationContext()).getOfferExpiries();
            for (OfferItem o : offers) {
                dateText = o.getExpiryDate();
                Log.d("offer", "offer exp date " + dateText);
                Date expDate = dateFormat.parse(dateText);
                if (isExpired(expDate, currentDate)) {
                    database.deleteOffer(o.getId());
                    Log.d("offer", "one offer is deleted");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTermsDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        View dialogview = getLayoutInflater().inflate(R.layout.term_and_condition_dialog, null);
        alertBuilder.setView(dialogview);
        final CheckBox doNotShowCheckBox = (CheckBox) dialogview.findViewById(R.id.donotCheck);
        Button iagreeBtn = (Button) dialogview.findViewById(R.id.iagreeBtn);
        iagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is written only when the box is ticked, so agreeing without it
                // shows the dialog again on the next visit.
                if (doNotShowCheckBox.isChecked()) {
                    prefsEditor.putBoolean("donotshowagaintnc", true);
                    prefsEditor.commit();
                }
                termsDialog.dismiss();
            }
        });
        termsDialog = alertBuilder.create();
        termsDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        termsDialog.setCanceledOnTouchOutside(false);
        termsDialog.show();
        // Swallow all keys so the dialog can only be closed with the agree button
        termsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
    }

    /**
     * Builds a new adapter on each call, which is how a spinner selection swaps the list.
     * noDataLayout must be found before the first call, so onCreate looks it up before initViews.
     */
    public void showOffers(List<OfferItem> offers) {
        if (offers.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        else {
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }
        adapter = new OfferAdapter(offers, this, currentLatitude, currentLongitude);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable backIcon = getResources().getDrawable(R.drawable.back);
        backIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = getApplicationContext().getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        noDataLayout = (LinearLayout) findViewById(R.id.noDataLL);
        // These are read before initViews, so the first adapter already gets the current
        // coordinates.
        currentLatitude = MainActivity.latitude;
        currentLongitude = MainActivity.longitude;
        initViews();
        boolean donotshowagaintnc = prefs.getBoolean("donotshowagaintnc", false);
        if (!donotshowagaintnc) {
            showTermsDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            // Unlike the other screens, this does not call finish. CLEAR_TOP still closes this
            // activity when MainActivity is already below it in the stack.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    public class StationSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private ArrayList<String> names;
        private final Context context;

        public StationSpinnerAdapter(Context context, ArrayList<String> names) {
            this.names = names;
            this.context = context;
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A new view is built on every call and convertView is ignored. Padding is in pixels
            // and the text size in scaled pixels.
            TextView dropDownView = new TextView(getApplicationContext());
            dropDownView.setPadding(16,16,16,16);
            dropDownView.setTextSize(18);
            dropDownView.setGravity(Gravity.CENTER_VERTICAL);
            dropDownView.setText(names.get(position));
            dropDownView.setTextColor(Color.parseColor("#000000"));
            return dropDownView;
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since names have no other key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed spinner shows the selected name centred, with a down-arrow drawable on
            // its right.
            TextView spinnerView = new TextView(getApplicationContext());
            spinnerView.setGravity(Gravity.CENTER);
            spinnerView.setPadding(16,16,16,16);
            spinnerView.setTextSize(16);
            spinnerView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            spinnerView.setText(names.get(position));
            spinnerView.setTextColor(Color.parseColor("#000000"));
            return spinnerView;
        }
    }
}
