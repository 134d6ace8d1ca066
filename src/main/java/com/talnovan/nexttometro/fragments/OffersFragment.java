/*
 * Shows dated offers near metro stations. Each resume opens a progress dialog and calls
 * loadOffers, which posts the stored update marker to the offers server. A successful reply is
 * parsed by saveOffersFromJson into the local DbController table, and the marker moves forward.
 * When the request ends, success or not, expired rows are deleted and only offers whose creation
 * time has passed are kept in visibleOffers. That list fills the RecyclerView and the metro filter
 * spinner, and then the dialog is closed. Closing it can open a terms dialog, and closing that can
 * show a one-time tooltip over the spinner. State shared by these steps: visibleOffers, the two
 * preference stores and the fixed now timestamp.
 */
package com.talnovan.nexttometro.fragments;

import cz.msebera.android.httpclient.Header;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.MainActivity;
import com.talnovan.nexttometro.R;
import com.talnovan.nexttometro.adapters.OfferAdapter;
import com.talnovan.nexttometro.model.OfferItem;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersFragment extends Fragment implements Tooltip.Callback {

    /**
     * Static, so every instance shares the location copied from MainActivity in onCreateView; it
     * goes into each OfferAdapter.
     */
    private static double userLat;
    private static double userLng;
    private RecyclerView.Adapter offersAdapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ProgressDialog loadingDialog;
    private TextView offerHeading;


    HashMap<String, String> notificationData;

    Date lastSyncDate;
    Date updateDate;

    String lastUpdatedOn;
    String syncTime;
    private Handler handler = new Handler();

    String appVersion;

    /**
     * Kept as a field so the agree button's listener can dismiss the dialog created after it.
     */
    private AlertDialog termsDialog;
    private ArrayList<String> metroNames = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_offers, container, false);
        // "MyPref" holds the sync marker, referalactive and the terms flag; the offer tooltip flag
        // lives in the default preferences instead.
        prefs = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        noDataLayout = (LinearLayout) view.findViewById(R.id.noDataLL);

        // initViews runs setupMetroSpinner while visibleOffers is still empty, so the spinner
        // first holds only the all-stations label.
        initViews(view);
        userLat = MainActivity.latitude;
        userLng = MainActivity.longitude;
        // Placeholder only: onResume replaces it with a dialog that is already showing.
        loadingDialog = new ProgressDialog(getActivity());

        return view;
    }

    /**
     * Builds the spinner list: the all-stations label first, then each metro name from
     * visibleOffers not yet present, ignoring case, in order of first appearance. Offers at "A",
     * "a" and "B" give three entries: the label, "A" and "B".
     */
    private void setupMetroSpinner() {
        try {

            metroNames = new ArrayList<>();
            metroNames.add("Showing offers for all Metro Stations");
            for (OfferItem offerItem : visibleOffers) {

                boolean nameFound = false;
                String metroName = offerItem.getMetroName();
                for (String name : metroNames) {
                    // The label is part of the comparison too, so a metro name equal to it,
                    // ignoring case, is merged into it.
                    if (name.equalsIgnoreCase(metroName))
                        nameFound = true;
                }
                if (!nameFound)
                    metroNames.add(metroName);
            }
        } catch (Exception e) {
            // Any exception ends the scan, and the spinner shows only the names gathered up to
            // that point.
            e.printStackTrace();
        }

        Log.d("metroNameForOffer", "offer availables for " + (metroNames.size()) + " metro stations");

        metroSpinner.setPrompt("Showing offers for all Metro Stations");
        metroSpinner.setSelected(false);
        metroSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // The label entry shows visibleOffers; any other entry shows the database rows for
                // that name, which do not pass through filterCurrentOffers.
                String item = adapter.getItemAtPosition(position).toString();
                if (item.equalsIgnoreCase("Showing offers for all Metro Stations")) {
                    offerHeading.setText("Showing offers for all Metro Stations");
                    showOffers(visibleOffers);
                } else {
                    offerHeading.setText("Showing offers for " + item);
                    showOffers(offerDatabase.getOffersByMetro(item));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        MetroSpinnerAdapter adapter = new MetroSpinnerAdapter(getActivity(), metroNames);
        metroSpinner.setAdapter(adapter);
    }

    /**
     * Shows the no-data layout for an empty list and the RecyclerView otherwise. INVISIBLE keeps
     * the list's space in the layout. Each call builds a new OfferAdapter with the stored user
     * location.
     */
    public void showOffers(List<OfferItem> offers) {
        int size = offers.size();


        if (size > 0) {
            noDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

        } else {

            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }
        offersAdapter = new OfferAdapter(offers, getActivity(), userLat, userLng);
        recyclerView.setAdapter(offersAdapter);
    }

    private DbController offerDatabase;

    /**
     * Fallback update marker in the same format as dateFormat. loadOffers replaces it with the
     * stored marker, it is sent with the request, and saveOffersFromJson parses it as the cutoff.
     */
    String defaultSyncDate = "2016-10-20 21:10:00";

    private  String androidId = "";
    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        offerHeading = (TextView) view.findViewById(R.id.shwoingoffertext);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        // Every database call in this class uses this instance except the expiry read in
        // removeExpiredOffers.
        offerDatabase = new DbController(getActivity());


        metroSpinner = (Spinner) view.findViewById(R.id.metroSationspinner);
        androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        setupMetroSpinner();

    }
    /**
     * Posted 10 s after the request starts and removed when a response body arrives or the screen
     * pauses. Otherwise it closes the progress dialog with a message.
     */
    Runnable slowConnectionRunnable = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(getActivity(), "Slow connection please try again later", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        }
    };

    Spinner metroSpinner;
    LinearLayout noDataLayout;

    List<OfferItem> allOffers;
    List<OfferItem> visibleOffers = new ArrayList<>();
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Captured once when the fragment is constructed; every expiry and start check compares
     * against this instant, not the time of each sync.
     */
    Date now = new Date();

    String offerDateText = "";
    /**
     * No locale or time zone is given, so the strings are parsed in the device's default time
     * zone.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String emptyText = "";

    /**
     * Starts the asynchronous offer request and attaches the terms check to the current progress
     * dialog. The response handlers save new offers and then refresh the screen.
     */
    public void syncOffers() {

        syncTime = DateFormat.getTimeInstance().format(new Date());

        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        RequestParams params = new RequestParams();

        params.put("myOffersUpdatedOn", defaultSyncDate);
        Log.d("last sync date is", defaultSyncDate);

        params.put("myAppVersion", appVersion);
        client.post("https://offers.example/AndroidFilesV5.5/getNewOffers.php", params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d("for", "in onStat of sync");
                // Arms the 10 s timeout when the request starts.
                handler.postDelayed(slowConnectionRunnable, 10 * 1000);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                handler.removeCallbacks(slowConnectionRunnable);
                String response = "";
                try {
                    // The body is decoded as UTF-8 before it is parsed as a JSON array.
                    response = new String(responseBody, "UTF-8");

                    Log.d("responce", " offer is " + response);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    // A ParseException from a date aborts the rest of the batch: rows already
                    // inserted stay, and the marker is not saved. onFinish still refreshes the
                    // screen.
                    saveOffersFromJson(response);
                    Log.d("responce", " All offer inserted into db");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onFinish() {
                // onFinish follows both success and failure, so the list is rebuilt from the local
                // database even without a reply.
                removeExpiredOffers();
                visibleOffers = offerDatabase.getOffers();
                // filterCurrentOffers reassigns visibleOffers itself, so the next line passes the
                // filtered list, not the one loaded just above.
                filterCurrentOffers(visibleOffers);
                showOffers(visibleOffers);
                // Rebuilds the spinner from the filtered list, which also resets its selection.
                setupMetroSpinner();
                loadingDialog.dismiss();
                Log.d("responce", "Dialog canceled");
            }
        });
        // This fires on every dismissal of the progress dialog but the one on pause, including the
        // one from slowConnectionRunnable.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The terms flag is read from "MyPref", where the agree button saves it.
                boolean doNotShowAgain = prefs.getBoolean("donotshowagaintnc", false);
                if (!doNotShowAgain) {
                    showTermsDialog();
                }
            }
        });

    }

    /**
     * Reads expiry data through a fresh DbController and deletes every row whose end date is at or
     * before now. A parse failure stops the loop, leaving the remaining rows unchecked.
     */
    private void removeExpiredOffers() {
        try {
            allOffers = new DbController(getActivity()).getOfferExpiries();
            for (OfferItem offerItem : allOffers) {
                offerDateText = offerItem.getEndDate();
                Log.d("offer", "offer exp date " + offerDateText);
                Date expDate = dateFormat.parse(offerDateText);
                Boolean expired = isExpired(expDate, now);
                if (expired) {
                    offerDatabase.deleteOffer(offerItem.getId());
                    Log.d("offer", "one offer is deleted");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when now is at or after the expiry instant; an end date exactly equal to now counts as
     * expired.
     */
    private Boolean isExpired(Date expDate, Date nowDate) {
        Boolean expired = false;
        Log.d("offer", "today " + nowDate);
        Log.d("offer", "expdate " + expDate);
        if (expDate.compareTo(nowDate) == 0) {
            expired = true;
        } else if (nowDate.after(expDate)) {
            expired = true;
        }
        return expired;
    }

    /**
     * True when the creation instant is at or before now, so an offer created exactly now is
     * shown.
     */
    private Boolean hasStarted(Date creationDate, Date nowDate) {
        Boolean started = false;
        Log.d("offer", "today " + nowDate);
        Log.d("offer", "expdate " + creationDate);
        if (creationDate.compareTo(nowDate) == 0) {
            started = true;
        } else if (creationDate.before(nowDate)) {
            started = true;
        }
        return started;
    }


    /**
     * Shows the terms dialog, which only the agree button can close. It saves the do-not-show
     * choice, and its dismissal may show the spinner tooltip.
     */
    private void showTermsDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.term_and_condition_dialog, null);
        dialogBuilder.setView(dialogView);
        final CheckBox doNotShowCheck = (CheckBox) dialogView.findViewById(R.id.donotCheck);
        Button okBtn = (Button) dialogView.findViewById(R.id.iagreeBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is saved only when agree is pressed with the box ticked; commit
                // writes it synchronously.
                if (doNotShowCheck.isChecked()) {
                    prefsEditor.putBoolean("donotshowagaintnc", true);
                    prefsEditor.commit();
                }
                termsDialog.dismiss();
            }
        });
        termsDialog = dialogBuilder.create();
        WindowManager.LayoutParams wmlp = termsDialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.dialog_animation;
        // Touching outside the dialog does not cancel it.
        termsDialog.setCanceledOnTouchOutside(false);
        termsDialog.show();
        // consume every key so the dialog can only be closed with the agree button
        termsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                return true;
            }
        });

        termsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The tooltip flag is read from the default preferences, not from "MyPref".
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                boolean tooltipHasGiven = prefs.getBoolean("offerhg", false);
                if (!tooltipHasGiven) {
                    showTooltip(metroSpinner, "Select Metro Station to see offers arround that");
                }
            }
        });
    }

    /**
     * Uses the stored marker when there is one, otherwise the fallback, then starts the request.
     */
    private void loadOffers() {
        lastUpdatedOn = prefs.getString("myOffersUpdatedOn", null);
        if(lastUpdatedOn != null){
            defaultSyncDate = lastUpdatedOn;
        }
        syncOffers();
        // The request runs in the background, so this loads the unfiltered stored rows.
        // removeOffer searches them when the reply arrives, and onFinish then replaces them with
        // the filtered list.
        visibleOffers = offerDatabase.getOffers();
    }

    /**
     * Replaces visibleOffers with the offers whose creation date is at or before now. A parse
     * failure keeps only the offers collected so far.
     */
    private void filterCurrentOffers(List<OfferItem> everyOffers) {

        try {
            visibleOffers = new ArrayList<>();
            for (OfferItem offerItem : everyOffers) {
                offerDateText = offerItem.getCreationDate();
                Log.d("offer", "offer create date " + offerDateText);
                Date creationDate = dateFormat.parse(offerDateText);
                Boolean neededOffer = hasStarted(creationDate, now);
                if (neededOffer) {
                    visibleOffers.add(offerItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Stores text under the navigation key in the arguments.
     */
    public static OffersFragment newInstance(String text) {

        Bundle args = new Bundle();
        args.putString("Four Buttons Bottom Navigation", text);
        String[] splitted = text.split("-");
        OffersFragment fragment = new OffersFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        System.out.print("hiiiiiiiiiiii");

    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.print("hiiiiiiiiiiii");

        // A new progress dialog opens on every resume. It closes on request completion, after
        // the 10 s timeout or on pause.
        loadingDialog = ProgressDialog.show(getActivity(), "Loading",
                "Please wait...");
        loadOffers();

    }

    @Override
    public void onPause() {
        super.onPause();
        // The next resume shows a new dialog and starts a new request with its own timeout; this
        // dialog closes without its terms check.
        handler.removeCallbacks(slowConnectionRunnable);
        // Clearing the listener first keeps this dismissal from opening the terms dialog.
        loadingDialog.setOnDismissListener(null);
        loadingDialog.dismiss();
    }

    /**
     * Treats the array as sorted newest update first. The first element's updateDate becomes the
     * new marker, and the loop stops at the first element not newer than the old marker. With a
     * marker T and updates T+2, T+1, T, the first two are stored, the loop stops at the third, and
     * the marker becomes T+2.
     */
    public void saveOffersFromJson(String jsonText) throws ParseException {


        lastSyncDate = dateFormat.parse(defaultSyncDate);
        try {
            JSONArray offersJSONArray = new JSONArray(jsonText);
            String newUpdateDate = null;
            if(offersJSONArray.length() == 0)
            {
                // An empty array returns before any preference write, so neither the marker nor
                // referalactive changes.
                return;
            }
            for (int i = 0; i < offersJSONArray.length(); i++) {
                 JSONObject offerJson = (JSONObject) offersJSONArray.get(i);

                // A missing key throws JSONException, caught below, which drops the rest of the
                // batch and skips the preference commit.
                String updatedDateText = offerJson.get("updateDate").toString();
                if (i==0){
                    newUpdateDate = updatedDateText;
                }
                updateDate = dateFormat.parse(updatedDateText);
                // The comparison is strictly after, so an entry updated exactly at the marker is
                // not stored again.
                if (updateDate.after(lastSyncDate)) {
                    String notificationID = offerJson.get("notifiID").toString();
                    String creationDate = offerJson.get("notificationCreationDate").toString();
                    String title = offerJson.get("notifSubject").toString();
                    String description = offerJson.get("notificationMsg").toString();
                    String expiryDate = offerJson.get("notifEndDate").toString();
                    String venue = offerJson.get("notifPlaceName").toString();
                    String metroName = offerJson.get("notifMetroName").toString();
                    String smallPicText = offerJson.get("smallIcon").toString();
                    String type = offerJson.get("type").toString();
                    String largePicURL = offerJson.get("largeIconURL").toString();
                    notificationData = new HashMap<>();
                    notificationData.put("notifSubject", title);
                    notificationData.put("notifPlaceName", venue);
                    notificationData.put("notifMetroName", metroName);
                    notificationData.put("notificationMsg", description);
                    notificationData.put("notificationCreationDate", creationDate);
                    notificationData.put("notifEndDate", expiryDate);
                    notificationData.put("notifiID", notificationID);
                    notificationData.put("type", type);
                    notificationData.put("imageurl", largePicURL);
                    // While detached, entries are not stored, and the marker below is not
                    // moved.
                    if (getActivity() != null) {
                        // Deleting the old row with the same id first means an updated offer
                        // replaces its stored copy.
                        removeOffer(notificationID);
                        offerDatabase.insertOffer(notificationData);
                    }
                } else {
                    break;
                }
            }
            if (getActivity() != null) {
                prefsEditor.putString("myOffersUpdatedOn", newUpdateDate);
            }
            // Saved whenever parsing gets this far, even while detached.
            prefsEditor.putString("referalactive","1");
            prefsEditor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes the stored row for id only if that id is in visibleOffers, stopping at the first
     * match.
     */
    public void removeOffer(String id) {
        for (OfferItem offerItem : visibleOffers) {
            if (offerItem.getId().equals(id)) {
                offerDatabase.deleteOffer(offerItem.getId());
                break;
            }
        }
    }

    /**
     * Spinner adapter over the metro names. Each call builds a new TextView without reusing
     * convertView; the closed view adds a down-arrow icon.
     */
    public class MetroSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private final Context context;
        private ArrayList<String> items;
        public MetroSpinnerAdapter(Context context, ArrayList<String> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int pos) {
            return items.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // The position doubles as the item id.
            return pos;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView txtview = new TextView(getActivity());
            // Padding is in pixels, and setTextSize(float) takes scaled pixels.
            txtview.setPadding(16, 16, 16, 16);
            txtview.setTextSize(18);
            txtview.setGravity(Gravity.CENTER_VERTICAL);
            txtview.setText(items.get(position));
            txtview.setTextColor(Color.parseColor("#000000"));
            return txtview;

        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            TextView txtview = new TextView(getActivity());
            txtview.setGravity(Gravity.CENTER);
            txtview.setPadding(16, 16, 16, 16);
            txtview.setTextSize(16);
            txtview.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            txtview.setText(items.get(pos));
            txtview.setTextColor(Color.parseColor("#000000"));
            return  txtview;

        }



    }

    //metro tooltip

    private Tooltip.TooltipView tooltip;


    private Tooltip.ClosePolicy tooltipDefaults = Tooltip.ClosePolicy.g;



    /**
     * Anchors the offer tooltip below v, sized to the full screen width, with this fragment as the
     * callback that records its close.
     */
    private void showTooltip(View v, String ttText) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int itemWidth = 1;
        final int maxWidth = metrics.widthPixels / itemWidth;
        Tooltip.Builder builder = new Tooltip.Builder();
        tooltip = Tooltip.make(
                getContext(),
                builder
                        .anchor(v, Tooltip.Gravity.BOTTOM)
                        .closePolicy(tooltipDefaults, 5000L)
                        .text(ttText)
                        .withStyleId(R.style.ToolTipLayoutCustomStyle)
                        .a(true)
                        .a(2000L)
                        .maxWidth(maxWidth)
                        .withCallback(this)
                        .a(Tooltip.AnimationBuilder.e)
                        .build()
        );
        tooltip.show();

    }

    @Override
    public void a(Tooltip.TooltipView tooltipView) {

    }

    @Override
    public void onTooltipClose(Tooltip.TooltipView tooltipView, boolean fromUser, boolean containsTouch) {

        // Saves "offerhg" in the default preferences on any close, so the terms dialog's dismissal
        // skips the tooltip afterwards.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("offerhg", true).apply();

    }


    @Override
    public void b(Tooltip.TooltipView tooltipView) {

    }

    @Override
    public void c(Tooltip.TooltipView tooltipView) {


    }
}
