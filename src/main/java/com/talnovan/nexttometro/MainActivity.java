/*
 * Runs the app's main screen: a toolbar with a notification badge, a navigation drawer, and a
 * bottom tab bar whose tabs are fragments. onCreate wires these up in a fixed order, starts push
 * registration, opens the "MyPref" preferences and the local database, then may open a review
 * dialog for a recent search that has not been reviewed yet. A Google Play services location
 * client, connected in onStart and onResume, writes its fix into the static latitude and
 * longitude. The tab arguments, the server registration and every upload read those values.
 * Reviews and general feedback go out through two AsyncTask classes that post a form-encoded body
 * and show the server's reply as a toast.
 */
package com.talnovan.nexttometro;

import cz.msebera.android.httpclient.Header;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.talnovan.nexttometro.customclasses.OffersSyncManager;
import com.talnovan.nexttometro.fcm.RegistrationIntentService;
import com.talnovan.nexttometro.fragments.JourneyPlannerFragment;
import com.talnovan.nexttometro.fragments.NearestMetroFragment;
import com.talnovan.nexttometro.fragments.NearMeFragment;
import com.talnovan.nexttometro.fragments.OffersFragment;
import com.talnovan.nexttometro.model.MetroStation;
import com.talnovan.nexttometro.model.StringPair;
import com.talnovan.nexttometro.server.MetroInfoSync;
import com.roughike.bottombar.OnTabSelectedListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import me.biubiubiu.justifytext.library.JustifyTextView;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Set only by the two-argument constructor; the activity's own code uses MainActivity.this
     * instead.
     */
    private Context context;
    private NearestMetroFragment metroInfoFragment;
    /**
     * Badge text view, rebound every time onCreateOptionsMenu runs; the notification receiver
     * writes into whichever instance is current.
     */
    TextView notificationTextView;
    ImageView notificationImageView, offerImageView, profileImageView;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ActionBarDrawerToggle drawerToggle;
    /**
     * Holds whichever dialog was built last, either the review dialog or the drawer's feedback
     * dialog. The listeners of both dismiss or query it through this field, not through a local
     * variable.
     */
    AlertDialog mainDialog, faqDialog;
    BroadcastReceiver notificationReceiver;
    /**
     * Filled by showPendingFeedback before any review dialog opens; the review dialog's close
     * button walks the whole list.
     */
    ArrayList<StringPair> recentSearches;
    /**
     * Copies of two flags from the default shared preferences, read once per launch by
     * registerForPush.
     */
    boolean tokenSentToServer, registeredWithServer;
    private com.roughike.bottombar.BottomBar bottomBar;
    private com.google.android.gms.analytics.Tracker analyticsTracker;

    Toolbar toolbar;

    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;
    String latitudeText, longitudeText;
    /**
     * Points at the "MyPref" file for most of the activity's life. registerForPush briefly points
     * it at the default preferences, and onCreate resets it right afterwards. isHelpfulSubmitted
     * and isAppRated reassign this field and the editor on every call.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    /**
     * Local database helper; created in onCreate before checkPendingFeedback reads recent searches
     * through it.
     */
    DbController dbHelper;
    /**
     * Static value filled from the package's versionName by loadAppVersion, then sent with server
     * registration and every place review.
     */
    public static String appVersion = "";
    /**
     * Static, so a fix outlives this activity instance; both stay 0.0 until the first fix in the
     * process. Written by onConnected and onLocationChanged, and read when tab arguments are built
     * and when reviews and registration are sent.
     */
    public static double latitude, longitude;
    Location lastLocation = null;
    /**
     * Set to "PlaceReview" or "FeedBackTable" just before an upload and sent in the searchTable
     * field of the posted form.
     */
    String reviewTable = "";
    /**
     * Static Settings.Secure.ANDROID_ID value read in onCreate; sent with registration and with
     * place reviews.
     */
    public static String deviceId = "";
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    int badgeCount = 1;
    /**
     * Star rating of the feedback dialog as a string. The rating listener keeps it at 1.0 or more,
     * and it is reset to "1.0" after each submit.
     */
    String rating = "1.0";
    /**
     * Starts true; cleared when a review dialog shows and again when showPendingFeedback finishes
     * its scan.
     */
    private boolean feedbackDialogPending = true;
    /**
     * Review-dialog state is kept in fields rather than locals, so it carries over between dialogs
     * in one activity instance. yesNoAnswer is the "YES" or "NO" status sent, selectedIssues holds
     * the issue labels joined by " ~ ", and helpfulChoice is one of "Yes", "Not" or "May Be".
     */
    String yesNoAnswer = "", selectedIssues = "", helpfulChoice = "Yes";
    String pendingRoute = "";
    String extraText = "";
    private List<MetroStation> searchHistory = new ArrayList<MetroStation>();

    /**
     * No-argument constructor, the one the framework uses when it starts the activity.
     */
    public MainActivity() {

    }

    /**
     * Only stores both arguments. onCreate does not run for an instance made this way, so fields
     * such as dbHelper stay null on it.
     */
    public MainActivity(Context context, NearestMetroFragment fragment) {
        this.context = context;
        metroInfoFragment = fragment;

    }

    /**
     * Builds and shows the review dialog for one recent search, starting with a yes-or-no
     * question. Depending on two flags in "MyPref", YES leads to a helpful-or-not panel, to a
     * rate-on-Play-Store panel, or straight to upload. NO swaps in a checklist of issues and turns
     * the yes button into Submit. Every path that uploads starts a PlaceReviewTask and marks the
     * search read in the database, so showPendingFeedback no longer offers it.
     */
    private void applyResponse(final String source) {

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.recentsearch_feedback, null);
        builder.setView(view);
        final EditText mainFeedback = (EditText) view.findViewById(R.id.mainFeedback);
        final TextView placeSearch = (TextView) view.findViewById(R.id.placesearch);
        final TextView confirm_txt = (TextView) view.findViewById(R.id.confrm_txt);
        final Button yes_button = (Button) view.findViewById(R.id.yes_button);
        final Button no_button = (Button) view.findViewById(R.id.no_button2);
        final ImageButton close = (ImageButton) view.findViewById(R.id.close);
        final LinearLayout reviwlayout = (LinearLayout) view.findViewById(R.id.reviewlayout);
        final LinearLayout yeslayout = (LinearLayout) view.findViewById(R.id.yeslayout);
        final LinearLayout nolayout = (LinearLayout) view.findViewById(R.id.nolayout);
        final LinearLayout placelayout = (LinearLayout) view.findViewById(R.id.placenamelayout);
        final LinearLayout yesnolayout = (LinearLayout) view.findViewById(R.id.yesnobutton);
        final LinearLayout helpFullLo = (LinearLayout) view.findViewById(R.id.next2metrohelpfulLO);
        final LinearLayout rateUsPlayStoreLo = (LinearLayout) view.findViewById(R.id.rateusonplaystore);
        final RadioButton yesHelpFul_rb = (RadioButton) view.findViewById(R.id.yesHelpFul);
        final RadioButton notHelpfl_rb = (RadioButton) view.findViewById(R.id.notHelpFul);
        final RadioButton mayHelpfl_rb = (RadioButton) view.findViewById(R.id.mayBehelpful);
        final EditText suggestions_et = (EditText) view.findViewById(R.id.anySugetions);
        final Button submit_helpfull = (Button) view.findViewById(R.id.submithelpFulfull);
        final CheckBox Routewrong_cb = (CheckBox) view.findViewById(R.id.Routewrong);
        final CheckBox Placewrong_cb = (CheckBox) view.findViewById(R.id.Placewrong);
        final CheckBox Contactwrong_cb = (CheckBox) view.findViewById(R.id.Contactwrong);
        final CheckBox Otherwrong_cb = (CheckBox) view.findViewById(R.id.Otherwrong);
        // At first only the question and the place name show. The handlers below reveal the issue
        // text, the yes and no panels, and the helpful and rate panels.
        yeslayout.setVisibility(View.GONE);
        nolayout.setVisibility(View.GONE);
        mainFeedback.setVisibility(View.GONE);
        helpFullLo.setVisibility(View.GONE);
        rateUsPlayStoreLo.setVisibility(View.GONE);
        final Button sureButton = (Button) view.findViewById(R.id.suretoplaystore);
        final Button laterButton = (Button) view.findViewById(R.id.lateronplaystore);
        placeSearch.setText(source);
        // The source must contain a colon, since metroName takes the second part. For example,
        // "Start:Central:2" splits into ["Start","Central","2"], so metroName is "Central". A
        // source without a colon makes sourceParts[1] throw ArrayIndexOutOfBoundsException.
        final String[] sourceParts = source.split(":");
        // The id is looked up by the full source string and sent as the place field of every
        // review for this search.
        final String id = dbHelper.getSearchId(source);
        final String metroName = sourceParts[1];

        // Re-evaluates the yes button on each edit of the issue text. Any of the first three boxes
        // enables it, while the Other box enables it only when at least one character is typed.
        mainFeedback.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                final String feedback = mainFeedback.getText().toString();

                if (Routewrong_cb.isChecked() || Placewrong_cb.isChecked() || Contactwrong_cb.isChecked() || (Otherwrong_cb.isChecked() && (mainFeedback.getText().toString().length() > 0))) {
                    yes_button.setEnabled(true);

                } else
                    yes_button.setEnabled(false);
            }
        });
        // The enabled state here follows only this box's latest change, so it can disagree with
        // other boxes still checked. The Submit click handler re-checks every box before
        // uploading.
        Routewrong_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    yes_button.setEnabled(true);

                } else
                    yes_button.setEnabled(false);
            }
        });
        Placewrong_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    yes_button.setEnabled(true);

                } else
                    yes_button.setEnabled(false);
            }
        });

        Contactwrong_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    yes_button.setEnabled(true);

                } else
                    yes_button.setEnabled(false);
            }
        });

        // Other needs text: checking it while the field is empty disables the button, and any
        // other change enables it. The text field is shown only while the box is checked.
        Otherwrong_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked && (mainFeedback.getText().toString().length() <= 0)) {

                    yes_button.setEnabled(false);

                } else
                    yes_button.setEnabled(true);
                if (isChecked) {

                    mainFeedback.setVisibility(View.VISIBLE);
                } else
                    mainFeedback.setVisibility(View.GONE);
            }
        });
        // The button has two roles, told apart by its label: after NO it reads "Submit" and sends
        // the issue list; before that it is the YES answer.
        yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Labels are joined with " ~ ", so route and contact checked give "<route label> ~
                // <contact label>". The labels come from the checkbox text in the layout.
                if (yes_button.getText().toString().equalsIgnoreCase("submit")) {
                    if (Routewrong_cb.isChecked()) {
                        selectedIssues = Routewrong_cb.getText().toString();
                    }
                    if (Placewrong_cb.isChecked()) {
                        selectedIssues += " ~ " + Placewrong_cb.getText().toString();
                    }
                    if (Contactwrong_cb.isChecked()) {
                        selectedIssues += " ~ " + Contactwrong_cb.getText().toString();
                    }
                    if (Otherwrong_cb.isChecked()) {
                        selectedIssues += " ~ " + Otherwrong_cb.getText().toString();

                    }
                    // Same condition as the text watcher. It decides between an upload and one of
                    // two toasts naming what is missing.
                    if (Routewrong_cb.isChecked() || Placewrong_cb.isChecked() || Contactwrong_cb.isChecked() || (Otherwrong_cb.isChecked() && (mainFeedback.getText().toString().length() > 0))) {
                        dbHelper.markRecentSearchRead(source);
                        reviewTable = "PlaceReview";
                        // Array order must match the indices read in sendReview: metro name,
                        // search id, device id, latitude, longitude, status, issues, text, table,
                        // helpful choice, suggestions. The last two are empty because this path
                        // has no helpful answer.
                        new PlaceReviewTask(MainActivity.this).execute(new String[]{metroName, id, deviceId, latitude + "", longitude + "", yesNoAnswer, selectedIssues, mainFeedback.getText().toString(), reviewTable, "", ""});
                        // The task's progress dialog is built on the activity, not on this dialog,
                        // so dismissing this dialog leaves the progress dialog on screen.
                        mainDialog.dismiss();
                    } else if (Otherwrong_cb.isChecked() && (mainFeedback.getText().toString().length() <= 0)) {
                        Toast.makeText(getApplicationContext(), "Please specify other issues", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(getApplicationContext(), "Please select at least one issue", Toast.LENGTH_SHORT).show();

                } else {
                    // The two "MyPref" flags give three outcomes. With both set, it uploads and
                    // closes. With helpful answered but the app not rated, it shows the rate panel
                    // and uploads through the second if below. With helpful not answered, it shows
                    // the helpful panel and leaves the upload to that panel's submit button.
                    yesNoAnswer = "YES";

                    if (isHelpfulSubmitted())
                        if (isAppRated()) {
                            mainDialog.dismiss();
                            reviewTable = "PlaceReview";
                            new PlaceReviewTask(MainActivity.this).execute(new String[]{metroName, id, deviceId, latitude + "", longitude + "", yesNoAnswer, "", mainFeedback.getText().toString(), reviewTable, "", ""});
                            dbHelper.markRecentSearchRead(source);
                        } else {
                            helpFullLo.setVisibility(View.GONE);
                            rateUsPlayStoreLo.setVisibility(View.VISIBLE);
                            yeslayout.setVisibility(View.VISIBLE);
                            reviwlayout.setVisibility(View.GONE);
                        }
                    else {
                        helpFullLo.setVisibility(View.VISIBLE);
                        yeslayout.setVisibility(View.VISIBLE);
                        reviwlayout.setVisibility(View.GONE);
                    }
                    // Runs after the branch above, so in the helpful-answered, not-rated case the
                    // rate panel is shown and the upload happens here exactly once. The other two
                    // cases fail this test.
                    if (!isAppRated() && isHelpfulSubmitted()) {
                        reviewTable = "PlaceReview";
                        new PlaceReviewTask(MainActivity.this).execute(new String[]{metroName, id, deviceId, latitude + "", longitude + "", yesNoAnswer, "", mainFeedback.getText().toString(), reviewTable, "", ""});
                        dbHelper.markRecentSearchRead(source);
                        helpFullLo.setVisibility(View.GONE);
                        rateUsPlayStoreLo.setVisibility(View.VISIBLE);
                        yeslayout.setVisibility(View.VISIBLE);
                        reviwlayout.setVisibility(View.GONE);

                    }

                }

            }
        });
        // Sets status "NO". The first press swaps the place panel for the issue list, relabels the
        // yes button to a disabled Submit, and hides this button.
        no_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yesNoAnswer = "NO";
                if (no_button.getText().toString().equalsIgnoreCase("cancel")) {

                    mainDialog.dismiss();
                } else {

                    nolayout.setVisibility(View.VISIBLE);
                    placelayout.setVisibility(View.GONE);
                    yes_button.setText("Submit");
                    yes_button.setEnabled(false);
                    no_button.setText("Cancel");
                    no_button.setVisibility(View.GONE);
                }
            }
        });
        // Marks the search read and stores appisrated, so later YES answers skip the rate panel,
        // then opens the app's store page.
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dbHelper.markRecentSearchRead(source);
                preferencesEditor.putBoolean("appisrated", true);
                preferencesEditor.commit();
                mainDialog.dismiss();
                // Tries the store app's market scheme first. If no activity handles it,
                // startActivity throws ActivityNotFoundException and the web store page opens
                // instead.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store page off the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it as a task of its own.
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + "details?id=" + getApplicationContext().getPackageName())));
                }
            }
        });
        // Just closes the dialog; every path to the rate panel has already uploaded the review and
        // marked the search read.
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainDialog.dismiss();
            }
        });
        // Marks every loaded recent search read, not only the shown one, so closing stops all
        // pending review prompts. recentSearches is set here because applyResponse is called only
        // from showPendingFeedback, after it loads the list.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (StringPair sp : recentSearches) {
                    dbHelper.markRecentSearchRead(sp.getSecond());
                }
                mainDialog.dismiss();

            }
        });
        // The three radio buttons only record a string that is sent as isN2MHelpful. "Yes" is also
        // the value when none is tapped.
        yesHelpFul_rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpfulChoice = "Yes";
            }
        });
        notHelpfl_rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpfulChoice = "Not";

            }
        });
        mayHelpfl_rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpfulChoice = "May Be";

            }
        });
        // Uploads with the helpful choice and suggestion text, and stores next2metrohelpfull so
        // later YES answers skip this panel. It then hides the keyboard and shows the rate panel
        // unless the app is already rated.
        submit_helpfull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dbHelper.markRecentSearchRead(source);
                reviewTable = "PlaceReview";
                new PlaceReviewTask(MainActivity.this).execute(new String[]{metroName, id, deviceId, latitude + "", longitude + "", yesNoAnswer, "", mainFeedback.getText().toString(), reviewTable, helpfulChoice, suggestions_et.getText().toString()});
                preferencesEditor.putBoolean("next2metrohelpfull", true);
                preferencesEditor.commit();
                // The window token of the suggestions field identifies the window whose soft
                // keyboard is hidden.
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(suggestions_et.getWindowToken(), 0);
                if (!isAppRated()) {
                    helpFullLo.setVisibility(View.GONE);
                    rateUsPlayStoreLo.setVisibility(View.VISIBLE);
                    yeslayout.setVisibility(View.VISIBLE);
                    reviwlayout.setVisibility(View.GONE);
                } else
                    mainDialog.dismiss();
            }
        });

        // Assigned before show, so every handler above, which runs only on later clicks, finds
        // this dialog in the field.
        mainDialog = builder.create();
        mainDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        // Touches outside do not close the dialog; it ends through its buttons, the close icon, or
        // the key listener below.
        mainDialog.setCanceledOnTouchOutside(false);
        mainDialog.show();
        // Any key press on the review dialog closes the activity
        mainDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {


                finish();

                return true;

            }

        });

        mainDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        // Fires once the dialog is on screen and clears the pending flag; showPendingFeedback also
        // clears it right after calling this method.
        mainDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                feedbackDialogPending = false;
            }

        });
    }

    /**
     * Attaches the bottom tab bar and fills it with fragments. The second OffersSyncManager's
     * activeOfferCount decides whether an Offers tab exists. Tab positions are 0 Home, 1 Metro
     * Info, 2 Near Metro and, optionally, 3 Offers; selectStartTab and onBackPressed rely on this
     * order.
     */
    private void setupBottomBar(Bundle savedInstanceState) {
        new OffersSyncManager(getApplicationContext());
        int offerCount = new OffersSyncManager(getApplicationContext(), "").activeOfferCount;


        // Passing savedInstanceState lets the bar restore its state after the activity is
        // recreated.
        bottomBar = com.roughike.bottombar.BottomBar.attach(findViewById(R.id.myCoordinate), savedInstanceState);
        bottomBar.c();
        bottomBar.b();
        bottomBar.a();
        // Adds a journey planner fragment to the container directly, before the bar's own items
        // are set.
        showFragment(new JourneyPlannerFragment());

        // The offers tab is only shown when there are offers
        if (offerCount > 0) {

            // Tab arguments carry the position as "latitude-longitude", built from the statics at
            // this moment. For example, 12.5 and 45.25 give "12.5-45.25", and 12.5 and -45.25 give
            // "12.5--45.25". onCreate calls this before any location fix, so in a fresh process
            // the string is "0.0-0.0".
            bottomBar.setFragmentItems(getSupportFragmentManager(), R.id.fragmentContainer, new com.roughike.bottombar.BottomBarFragment(JourneyPlannerFragment.newInstance(String.valueOf(MainActivity.latitude + "-" + MainActivity.longitude)), R.drawable.ic_homev4, "Home"),
                    new com.roughike.bottombar.BottomBarFragment(NearestMetroFragment.newInstance("Metro"), R.drawable.ic_metro_infov4, "Metro Info"),
                    new com.roughike.bottombar.BottomBarFragment(NearMeFragment.newInstance(String.valueOf(MainActivity.latitude + "-" + MainActivity.longitude)), R.drawable.nearmetrosvg, "Near Metro"),
                    new com.roughike.bottombar.BottomBarFragment(OffersFragment.newInstance(String.valueOf(MainActivity.latitude + "-" + MainActivity.longitude)), R.drawable.ic_offersv4, "Offers"));
        } else
            bottomBar.setFragmentItems(getSupportFragmentManager(), R.id.fragmentContainer,
                    new com.roughike.bottombar.BottomBarFragment(JourneyPlannerFragment.newInstance(String.valueOf(MainActivity.latitude + "-" + MainActivity.longitude)), R.drawable.ic_homev4, "Home"),

                    new com.roughike.bottombar.BottomBarFragment(NearestMetroFragment.newInstance("Metro"), R.drawable.ic_metro_infov4, "Metro Info"),
                    new com.roughike.bottombar.BottomBarFragment(NearMeFragment.newInstance(String.valueOf(MainActivity.latitude + "-" + MainActivity.longitude)), R.drawable.nearmetrosvg, "Near Metro"));
        bottomBar.setTextAppearance(R.style.Text);
        // Every position falls through without any action in this listener.
        bottomBar.setOnItemSelectedListener(new OnTabSelectedListener() {

            @Override
            public void onItemSelected(int pos) {

                switch (pos) {

                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:

                }
            }

        });

    }

    /**
     * Uses add, not replace, so each call stacks another fragment in the container. The commit
     * runs asynchronously and must be made before the activity saves its state, or it throws
     * IllegalStateException.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragmentContainer, fragment);
        transaction.commit();
    }

    /**
     * The cast requires the application class to be AnalyticsApplication. The tracker then sends
     * one "Home" screen view each time the activity is created.
     */
    private void initAnalytics() {
        AnalyticsApplication analyticsApplication = (AnalyticsApplication) getApplication();
        analyticsTracker = analyticsApplication.getTracker(AnalyticsApplication.Tracker.APP_TRACKER);
        analyticsTracker.c(true);
        analyticsTracker.setScreenName("Home");
        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Picks the starting tab from boolean launch extras, in priority order: home or near-me
     * dialog, metro info, near metro, offers. With none of them set, the bar keeps its default
     * tab. It clears hometab, offercame and fromFareCalculator on the intent, so later reads see
     * false.
     */
    private void selectStartTab() {

        boolean isHomeTab = getIntent().getBooleanExtra("hometab", false);
        boolean isMetroInfo = getIntent().getBooleanExtra("metroinfo", false);
        boolean isNearmetro = getIntent().getBooleanExtra("nearmetro", false);
        boolean isOffers = getIntent().getBooleanExtra("offercame", false);
        boolean isFromFareCalculator = getIntent().getBooleanExtra("fromFareCalculator", false);
        boolean fromNearMe = getIntent().getBooleanExtra("byNearMeDialog", false);
        int startPosition = 5;
        if (isHomeTab || fromNearMe) {

            bottomBar.setDefaultTabPosition(0);
            getIntent().putExtra("hometab", false);
            startPosition = 0;
        } else if (isMetroInfo) {

            bottomBar.setDefaultTabPosition(1);
            startPosition = 1;
        } else if (isNearmetro) {


            bottomBar.setDefaultTabPosition(2);
            startPosition = 2;
        } else if (isOffers) {

            bottomBar.setDefaultTabPosition(3);
            startPosition = 3;

            getIntent().putExtra("offercame", false);
            getIntent().putExtra("fromFareCalculator", false);

        }
    }

    /**
     * Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are both needed
     * for setStatusBarColor to take effect. That call exists only from API 21, hence the version
     * check.
     */
    private void setupStatusBar() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.actionbar11));
    }

    /**
     * Links the drawer to the toolbar's navigation icon and routes drawer item taps to
     * onNavigationItemSelected. It needs the toolbar field already set, which onCreate does first.
     */
    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(MainActivity.this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {

                // invalidateOptionsMenu makes the framework rebuild the menu. That re-runs
                // onCreateOptionsMenu, which rebinds the badge views from the stored notification
                // text.
                invalidateOptionsMenu();

            }

            @Override
            public void onDrawerClosed(View drawerView) {

                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

            }

        };
        drawerLayout.setDrawerListener(drawerToggle);
        // syncState matches the toolbar icon to the drawer's current open or closed state.
        drawerToggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps each drawer icon's own colors instead of a uniform tint.
        navigationView.setItemIconTintList(null);

        drawerLayout.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                Toast.makeText(MainActivity.this, "hiiiiiiiii", Toast.LENGTH_SHORT).show();

                return false;
            }
        });
    }

    /**
     * Only creates the receiver; onStart registers it with LocalBroadcastManager and onStop
     * unregisters it, so it runs only between those two calls. It shows the message on the badge
     * and saves it under "notificationtext", so onCreateOptionsMenu can restore it.
     */
    private void registerNotificationReceiver() {
        notificationReceiver = new BroadcastReceiver() {


            @Override
            public void onReceive(Context context, final Intent intent) {

                // The message is read from a fixed extra key. A missing extra gives null, which
                // shows an empty badge text and removes the saved key.
                final String message = intent.getStringExtra("com.controlj.copame.backend.COPAService.COPA_MSG");

                notificationTextView.setText(message);
                notificationTextView.setVisibility(View.VISIBLE);
                preferencesEditor.putString("notificationtext", message);
                preferencesEditor.commit();

            }
        };
    }

    /**
     * The review prompt appears only when none of these launch extras is true; any one of them
     * skips it.
     */
    private void checkPendingFeedback() {

        boolean forFeedback = getIntent().getBooleanExtra("forfeedback", false);
        boolean isNearmetro = getIntent().getBooleanExtra("nearmetro", false);
        boolean isMetroInfo = getIntent().getBooleanExtra("metroinfo", false);
        boolean isMymetro = getIntent().getBooleanExtra("mymetro", false);
        boolean isRecentSearch = getIntent().getBooleanExtra("recent", false);
        boolean isHomeTab = getIntent().getBooleanExtra("hometab", false);
        boolean isFormNotificationOffer = getIntent().getBooleanExtra("formNotifucationTosetOffer", false);
        if (!forFeedback && !isNearmetro && !isMetroInfo && !isMymetro && !isRecentSearch && !isHomeTab && !isFormNotificationOffer) {

            showPendingFeedback();
        }

    }

    /**
     * Loads recent searches and opens the review dialog for the first one whose first value is "0"
     * and whose second value is non-empty. The break means at most one dialog opens per call.
     */
    private void showPendingFeedback() {
        recentSearches = dbHelper.getRecentSearches();
        // Ask for a review of the first recent search not reviewed yet
        for (StringPair sp : recentSearches) {

            // The non-empty test keeps an empty source away from applyResponse, whose split needs
            // a colon in it.
            if (sp.getFirst().equalsIgnoreCase("0") && !"".equalsIgnoreCase(sp.getSecond())) {


                applyResponse(sp.getSecond());
                feedbackDialogPending = false;

                break;
            }
        }


        if (feedbackDialogPending) {
            feedbackDialogPending = false;
        }

    }

    /**
     * Reads the helpful flag from "MyPref" fresh on each call. As a side effect, it repoints the
     * shared preferences and editor fields at that file.
     */
    private Boolean isHelpfulSubmitted() {
        preferences = getApplicationContext().getSharedPreferences(
                "MyPref", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        return preferences.getBoolean("next2metrohelpfull", false);
    }

    /**
     * Same pattern for the rated flag, which the rate panel's store button writes.
     */
    private Boolean isAppRated() {
        preferences = getApplicationContext().getSharedPreferences(
                "MyPref", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        return preferences.getBoolean("appisrated", false);
    }

    /**
     * Stores the installed package's versionName in the static appVersion; flags 0 suffice since
     * only the version is read.
     */
    private void loadAppVersion() {
        PackageManager manager = this.getApplicationContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    this.getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersion = info.versionName;
    }

    /**
     * Walks a three-step push registration kept in the default shared preferences. While no token
     * has been sent, it starts RegistrationIntentService if Play services are usable. Once a token
     * is sent but the server flag is false, it calls registerWithServer. When both flags are set,
     * it starts a MetroInfoSync.
     */
    private void registerForPush() {

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        tokenSentToServer = preferences.getBoolean("sentTokenToServer_fcm", false);
        registeredWithServer = preferences.getBoolean("allreadyRegiter_fcm", false);

        Log.d("response", "tocken inserted :" + tokenSentToServer);

        if (!tokenSentToServer) {

            if (checkPlayServices()) {

                Intent intent = new Intent(this, RegistrationIntentService.class);
                startService(intent);
            }
        } else if (!registeredWithServer) {
            try {
                registerWithServer();
            } catch (Exception e) {
                // A synchronous failure leaves the flag false, so the next launch tries the
                // registration again.
                preferences.edit().putBoolean("allreadyRegiter_fcm", false).apply();
                e.printStackTrace();
            }
        } else {
            new MetroInfoSync(getApplicationContext());


        }

    }

    /**
     * Returns true only when Play services report SUCCESS. A problem the user can fix shows the
     * library's error dialog with request code 9000; any other problem ends the activity.
     */
    private boolean checkPlayServices() {

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {

            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000)
                        .show();
            } else {
                Log.i("MainActivity", "This device is not supported.");
                finish();
            }

            return false;
        }
        return true;

    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Runs when the location client connects. With fine location granted, it takes the last known
     * fix; without it, it asks for the permission with request code 2. A fix updates the statics.
     * No fix starts a request for updates, which onLocationChanged stops after the first one.
     */
    @Override
    public void onConnected(Bundle connectionHint) {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.
                ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    2);
        } else {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }

        if (lastLocation != null) {
            latitudeText = String.valueOf(lastLocation.getLatitude());
            longitudeText = String.valueOf(lastLocation.getLongitude());
            // The round trip through a string keeps the exact value, because Double.toString
            // yields digits that parse back to the same double.
            latitude = Double.parseDouble(latitudeText);
            longitude = Double.parseDouble(longitudeText);
        } else {
            // No last known location: request updates
            locationRequest = new LocationRequest();
            // Asks for updates about every 4000 ms, and accepts them no faster than every 2000 ms.
            locationRequest.setInterval(4000L);
            locationRequest.setFastestInterval(2000L);
            // The permission is checked again because this branch also runs when the first check
            // failed.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Each drawer item either prepares an intent, which is started once at the end, or shows a
     * dialog directly. The drawer closes in every case, and returning true marks the item
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        Intent intent = null;

        if (item.getItemId() == R.id.scanBarcode) {
            intent = new Intent(this, ScannBarcodeActivity.class);
        } else if (item.getItemId() == R.id.recentSearch) {
            intent = new Intent(this, RecentSearchActivity.class);
        } else if (item.getItemId() == R.id.facebook) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/pages/TransitApp/1000000000000000"));

        } else if (item.getItemId() == R.id.twitter) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/TransitApp"));
        } else if (item.getItemId() == R.id.shareApp) {

            // The shared text is the app's store link plus a fixed signature line, sent as plain
            // text so the user picks the target app.
            String appLink = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "\n\nBy:-transitapp.example\n";
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            String share_msg_txt = "Hey!! Have you searched with TransitApp? " + appLink;
            intent.putExtra(Intent.EXTRA_TEXT, share_msg_txt);
            intent.setType("text/plain");

        } else if (item.getItemId() == R.id.feedback) {

            // The feedback dialog's Submit button is enabled only while three things hold: the
            // name is non-empty, the trimmed feedback is non-empty, and the trimmed email matches
            // the pattern below. The warning shows only when all three fields are filled but the
            // email fails the pattern.
            final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.feedback_dialog_layout, null);
            builder.setView(view);
            final EditText mainFeedback = (EditText) view.findViewById(R.id.mainFeedback);
            final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBarFeedback);
            final EditText NameEditText = (EditText) view.findViewById(R.id.name_feedback_text);
            final EditText emailEditText = (EditText) view.findViewById(R.id.email_feedback_text);
            final EditText mobileeditText = (EditText) view.findViewById(R.id.mobile_feedback_text);
            final TextView warningText = (TextView) view.findViewById(R.id.warningTextFeedback);
            warningText.setVisibility(View.INVISIBLE);

            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // At least one star is always kept
                    if (rating < 0.99F) {
                        // Setting the rating here fires this listener again with 1.0, which takes
                        // the else branch and stores "1.0".
                        ratingBar.setRating(1);
                        MainActivity.this.rating = String.valueOf("1.0");
                    } else {
                        MainActivity.this.rating = String.valueOf(rating);
                    }
                }
            });

            // Returning false leaves touch handling to the rating bar itself.
            ratingBar.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            NameEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    final String name = NameEditText.getText().toString();
                    final String feedBack = mainFeedback.getText().toString();
                    final String email = emailEditText.getText().toString();
                    if (((name.length() > 0) && (feedBack.trim().length() > 0) && (email.trim().length() > 0) && (email.trim().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")))) {
                        warningText.setVisibility(View.INVISIBLE);
                        mainDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);

                    } else if ((feedBack.trim().length() > 0) && (name.length() > 0) && (email.trim().length() > 0) && (!(email.trim().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")))) {
                        warningText.setVisibility(View.VISIBLE);
                        mainDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    } else {
                        mainDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        warningText.setVisibility(View.INVISIBLE);

                    }
                }
            });
            // The same check is repeated for each of the three fields, so an edit in any of them
            // re-evaluates the button.
            emailEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    final String name = NameEditText.getText().toString();
                    final String feedBack = mainFeedback.getText().toString();
                    final String email = emailEditText.getText().toString();
                    if (((name.length() > 0) && (feedBack.trim().length() > 0) && (email.trim().length() > 0) && (email.trim().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")))) {
                        warningText.setVisibility(View.INVISIBLE);
                        mainDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);

                    } else if ((name.length() > 0) && (feedBack.trim().length() > 0) && (email.trim().length() > 0) && (!(email.trim().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")))) {
                        warningText.setVisibility(View.VISIBLE);
                        mainDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    } else {
                        mainDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        warningText.setVisibility(View.INVISIBLE);

                    }
                }
            });
            mainFeedback.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    final String name = NameEditText.getText().toString();
                    final String feedBack = mainFeedback.getText().toString();
                    final String email = emailEditText.getText().toString();
                    if (((name.length() > 0) && (feedBack.trim().length() > 0) && (email.trim().length() > 0) && (email.trim().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")))) {
                        warningText.setVisibility(View.INVISIBLE);
                        mainDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);

                    } else if ((name.length() > 0) && (feedBack.trim().length() > 0) && (email.trim().length() > 0) && (!(email.trim().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")))) {
                        warningText.setVisibility(View.VISIBLE);
                        mainDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    } else {
                        mainDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        warningText.setVisibility(View.INVISIBLE);

                    }
                }
            });

            // An AlertDialog button closes the dialog after this handler runs. The rating is
            // parsed from the field string and sent as the value field, then reset to "1.0" for
            // the next dialog.
            builder.setPositiveButton("Submit",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            float ratingValue = Float.parseFloat(rating);
                            if (ratingValue < 1.0) {
                                Toast.makeText(getApplicationContext(), "You are requested to provide at least one star.", Toast.LENGTH_SHORT).show();
                                builder.setCancelable(false);
                            } else {
                                final String feedback = mainFeedback.getText().toString();
                                final String name = NameEditText.getText().toString();
                                final String mobile = mobileeditText.getText().toString();
                                final String email = emailEditText.getText().toString();
                                reviewTable = "FeedBackTable";
                                // Array order must match sendFeedback: name, mobile, email,
                                // feedback, rating, table.
                                new FeedbackTask(MainActivity.this).execute(new String[]{name, mobile, email, feedback, rating, reviewTable});

                            }
                            rating = "1.0";

                        }
                    });
            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            mainDialog = builder.create();
            mainDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
            mainDialog.setCanceledOnTouchOutside(false);
            mainDialog.show();
            // getButton returns null until the dialog is shown, so the button can only be disabled
            // after show. The text watchers enable it later.
            mainDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        } else if (item.getItemId() == R.id.rateApp) {
            // Uses the same launch as the review dialog's rate button: store app first, web page
            // as fallback.
            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + "details?id=" + getApplicationContext().getPackageName())));
            }

        } else if (item.getItemId() == R.id.contactUs) {
            String recipients = "support@transitapp.example";
            // A mailto URI with ACTION_SENDTO limits the chooser to email apps.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", recipients, null));
            intent = Intent.createChooser(emailIntent, "Send email...");

        } else if (item.getItemId() == R.id.about) {

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.aboutus_layout, null);
            builder.setView(view);
            final TextView link = (TextView) view.findViewById(R.id.linktxt);
            link.setTextColor(getResources().getColor(R.color.green));
            // LinkMovementMethod makes the links in the text tappable.
            link.setMovementMethod(LinkMovementMethod.getInstance());

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        } else if (item.getItemId() == R.id.disclaimer) {

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.disclaimer_layout, null);
            builder.setView(view);
            final TextView link = (TextView) view.findViewById(R.id.linktxt);

            link.setMovementMethod(LinkMovementMethod.getInstance());

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        } else if (item.getItemId() == R.id.faq) {


            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.fragment_layout_faq, null);
            builder.setView(view);
            // All nine FAQ answers get the same color; their text comes from the layout.
            JustifyTextView answer1 = (JustifyTextView) view.findViewById(R.id.fragmentFAQTextAnswer1);
            answer1.setTextColor(getResources().getColor(com.talnovan.nexttometro.R.color.actionbarcolor));
            JustifyTextView answer2 = (JustifyTextView) view.findViewById(R.id.fragmentFAQTextAnswer2);
            answer2.setTextColor(getResources().getColor(com.talnovan.nexttometro.R.color.actionbarcolor));
            JustifyTextView answer3 = (JustifyTextView) view.findViewById(R.id.fragmentFAQTextAnswer3);
            answer3.setTextColor(getResources().getColor(com.talnovan.nexttometro.R.color.actionbarcolor));
            JustifyTextView answer4 = (JustifyTextView) view.findViewById(R.id.fragmentFAQTextAnswer4);
            answer4.setTextColor(getResources().getColor(com.talnovan.nexttometro.R.color.actionbarcolor));
            JustifyTextView answer5 = (JustifyTextView) view.findViewById(R.id.fragmentFAQTextAnswer5);
            answer5.setTextColor(getResources().getColor(com.talnovan.nexttometro.R.color.actionbarcolor));
            JustifyTextView answer6 = (JustifyTextView) view.findViewById(R.id.fragmentFAQTextAnswer6);
            answer6.setTextColor(getResources().getColor(com.talnovan.nexttometro.R.color.actionbarcolor));
            JustifyTextView answer7 = (JustifyTextView) view.findViewById(R.id.fragmentFAQTextAnswer7);
            answer7.setTextColor(getResources().getColor(com.talnovan.nexttometro.R.color.actionbarcolor));
            JustifyTextView answer8 = (JustifyTextView) view.findViewById(R.id.fragmentFAQTextAnswer8);
            answer8.setTextColor(getResources().getColor(com.talnovan.nexttometro.R.color.actionbarcolor));
            JustifyTextView answer9 = (JustifyTextView) view.findViewById(R.id.fragmentFAQTextAnswer9);
            answer9.setTextColor(getResources().getColor(com.talnovan.nexttometro.R.color.actionbarcolor));


            // The OK handler dismisses faqDialog, which is assigned just below; a click can only
            // happen after that assignment.
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            faqDialog.dismiss();

                        }
                    });

            faqDialog = builder.create();
            faqDialog.show();

        } else if (item.getItemId() == R.id.credits) {

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.credit_layout, null);
            builder.setView(view);
            final TextView link = (TextView) view.findViewById(R.id.linktxt);

            link.setMovementMethod(LinkMovementMethod.getInstance());

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }
        // Only the intent branches reach here with a non-null intent; the dialog branches leave it
        // null.
        if (intent != null) {
            startActivity(intent);
        }
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds the location client with this activity as its connection and failure listener. It
     * connects in onStart and onResume and disconnects in onStop.
     */
    protected synchronized void buildGoogleApiClient() {

        googleApiClient = new GoogleApiClient.Builder(getApplicationContext()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    }

    /**
     * Updates are removed only from a connected client; the check covers a client that is missing
     * or already disconnected.
     */
    protected void stopLocationUpdates() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);

        }
    }

    /**
     * Requests updates only when onConnected has already created a request. It returns quietly
     * when neither fine nor coarse location is granted.
     */
    protected void startLocationUpdates() {
        if (googleApiClient != null && locationRequest != null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    /**
     * Posts the device id, current coordinates and app version to the registration endpoint. The
     * allreadyRegiter_fcm flag in the default preferences becomes true on success and false on
     * failure, and registerForPush reads it on the next launch.
     */
    public void registerWithServer() {
        try {
            com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("deviceid", deviceId);
            params.put("latitude", latitude);
            params.put("longitude", longitude);
            params.put("appVersion", appVersion);

            client.post("http://transitapp.example/AndroidFilesV5.5/registerUserNew.php", params, new com.loopj.android.http.AsyncHttpResponseHandler() {

                @Override
                public void onRetry(int retryNo) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // The body is decoded as UTF-8 only for logging; the success flag is set
                        // whatever the body says.
                        String res = new String(responseBody, "UTF-8");
                        Log.d("MainActivity", " GCM Registration Response is " + res);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }


                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putBoolean("allreadyRegiter_fcm", true).apply();

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putBoolean("allreadyRegiter_fcm", false).apply();
                }

                @Override
                public void onStart() {
                    Log.d("for", "in onStat of sync");
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Back closes an open drawer first, then returns to the Home tab at position 0. Only from Home
     * does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else if (bottomBar.getCurrentTabPosition() != 0) {

            // Switches the bar back to Home instead of leaving.
            bottomBar.setDefaultTabPosition(0);
        } else {
            super.onBackPressed();
            this.finish();
        }
    }


    @Override
    public void onClick(View view) {
    }

    /**
     * The setup order matters. deviceId and appVersion are loaded before registerForPush, because
     * registerWithServer sends them, and preferences are reset to "MyPref" after registerForPush
     * repoints them. The toolbar is set before the drawer toggle uses it. The location client and
     * the receiver are built before onStart connects and registers them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new_navigation);

        toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        setupBottomBar(savedInstanceState);
        deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        loadAppVersion();
        registerForPush();

        preferences = getApplicationContext().getSharedPreferences(
                "MyPref", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // Created before checkPendingFeedback, which reads the recent searches through it.
        dbHelper = new DbController(this);
        initAnalytics();
        setupStatusBar();
        setupDrawer();
        buildGoogleApiClient();
        // Runs before checkPendingFeedback, so a hometab extra cleared here no longer blocks the
        // review prompt.
        selectStartTab();
        checkPendingFeedback();
        registerNotificationReceiver();

    }

    /**
     * Builds the toolbar's badge layout and restores the saved notification text. It runs again
     * whenever invalidateOptionsMenu is called, as the drawer does on open and close.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        final MenuItem menuItem = menu.findItem(R.id.notificationIcon);
        MenuItemCompat.setActionView(menuItem, R.layout.actionbar_badge_layout);
        final LinearLayout badgeLayaout = (LinearLayout) MenuItemCompat.getActionView(menuItem);
        notificationTextView = (TextView) badgeLayaout.findViewById(R.id.actionbar_notifcation_textview);
        // Reads from "MyPref", which onCreate has set by the time the menu is created.
        String message = preferences.getString("notificationtext", null);
        Log.d("notificationtext", message + "");
        if (message != null) {
            notificationTextView.setText(message);
            notificationTextView.setVisibility(View.VISIBLE);
        } else {
            notificationTextView.setText("");
            notificationTextView.setVisibility(View.INVISIBLE);
        }
        notificationImageView = (ImageView) badgeLayaout.findViewById(R.id.imageviewnoti);
        // Tapping the badge text or the bell icon clears the badge and the saved text, then opens
        // NotificationActivity.
        notificationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationTextView.setText("");
                notificationTextView.setVisibility(View.INVISIBLE);
                badgeCount = 1;
                // Putting null removes the key, so the next getString returns the null default and
                // the badge stays hidden.
                preferencesEditor.putString("notificationtext", null);
                preferencesEditor.commit();
                startActivity(new Intent(getApplicationContext(),
                        NotificationActivity.class));
            }
        });


        notificationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                notificationTextView.setText("");
                notificationTextView.setVisibility(View.INVISIBLE);
                badgeCount = 1;
                preferencesEditor.putString("notificationtext", null);
                preferencesEditor.commit();
                startActivity(new Intent(getApplicationContext(),
                        NotificationActivity.class));
            }
        });
        // The offer icon opens RecentSearchActivity, and the profile icon opens
        // UserProfileActivity.
        offerImageView = (ImageView) badgeLayaout.findViewById(R.id.imageviewoffer);
        offerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getApplicationContext(),
                        RecentSearchActivity.class));
            }
        });
        profileImageView = (ImageView) badgeLayaout.findViewById(R.id.imageviewProfile);
        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getApplicationContext(),
                        UserProfileActivity.class));
            }
        });
        return true;
    }

    /**
     * Takes one fix: it updates the static coordinates, then stops updates and clears
     * lastLocation, so a new fix needs a new request from onConnected.
     */
    @Override
    public void onLocationChanged(Location location) {

        Log.v("repeat", "yes i am in onLocationChanged service.");

        lastLocation = location;

        if (lastLocation != null) {

            Log.v("repeat", "yes i am in onLocationChanged services and I got location also.");

            latitudeText = String.valueOf(lastLocation.getLatitude());
            longitudeText = String.valueOf(lastLocation.getLongitude());
            latitude = Double.parseDouble(latitudeText);
            longitude = Double.parseDouble(longitudeText);
            stopLocationUpdates();
            lastLocation = null;


        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }


    /**
     * Updates stop on pause, while the client itself stays connected until onStop disconnects it.
     */
    @Override
    public void onPause() {
        super.onPause();

        Log.v("repeat", "onPause");

        if (googleApiClient != null && googleApiClient.isConnected()) {

            Log.v("repeat", "in onPause, GPS is on and I am pausing location updates");
            stopLocationUpdates();

        }
    }


    /**
     * Without fine location, it asks again with request code 2. Otherwise it reconnects a
     * disconnected client. connect() returns before the connection completes, and onConnected then
     * does the location setup.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.v("repeat", "in onResume, chalo GPS toh on h");
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        } else
            // IF THE CLIENT INTIALISATION CHECK FOR NULL VALUE
            if (googleApiClient != null && !googleApiClient.isConnected()) {
                googleApiClient.connect();
                if (googleApiClient.isConnected()) {

                    Log.v("repeat", "in onResume, GPS is on and I am starting location updates");
                    startLocationUpdates();
                }
            }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Registers the notification receiver for a fixed local action. It connects the location
     * client when fine location is granted, and the permission prompt uses the same request code 2
     * as elsewhere.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.v("repeat", "onstart");
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("com.controlj.copame.backend.COPAService.REQUEST_PROCESSED"));

        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);

        } else
            // IF THE CLIENT INTIALISATION CHECK FOR NULL VALUE
            if (googleApiClient != null && !googleApiClient.isConnected()) {
                googleApiClient.connect();
            }

    }


    /**
     * Mirrors onStart: unregisters the receiver, disconnects the client and drops the last fix.
     */
    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        super.onStop();
        Log.v("repeat", "onStop");
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        lastLocation = null;
        com.a.a.a_2.a(MainActivity.this);
    }

    /**
     * Sends one place review off the main thread. execute takes the eleven-element String array
     * built in applyResponse. onPreExecute shows a progress dialog, doInBackground posts the form,
     * and onPostExecute closes the dialog and toasts the result.
     */
    public class PlaceReviewTask extends AsyncTask {
        private ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
        private Context context;

        public PlaceReviewTask(Context context) {
            this.context = context;
        }

        protected String sendReview(String... str) {
            try {
                // Indices must match the array order in applyResponse. An array with fewer than
                // eleven elements throws inside the try and becomes an "Exception: " result.
                String metroname = str[0];
                String place = str[1];
                String deviceid = str[2];
                String lat = str[3];
                String lng = str[4];
                String status = str[5];
                String check = str[6];
                String feedbackText = str[7];
                String searchTable = str[8];
                String isN2MHelpful = str[9];
                String otherSuggestion = str[10];

                // Each name and value is form-encoded, so "a b&c" becomes "a+b%26c". Spaces and
                // ampersands in the feedback text therefore cannot split fields.
                String data = URLEncoder.encode("metroname", "UTF-8") + "=" + URLEncoder.encode(metroname, "UTF-8");
                data += "&" + URLEncoder.encode("place", "UTF-8") + "=" + URLEncoder.encode(place, "UTF-8");
                // Corp carries a fixed value that is not taken from the array.
                data += "&" + URLEncoder.encode("Corp", "UTF-8") + "=" + URLEncoder.encode("DMRC", "UTF-8");
                data += "&" + URLEncoder.encode("deviceid", "UTF-8") + "=" + URLEncoder.encode(deviceid, "UTF-8");
                data += "&" + URLEncoder.encode("lat", "UTF-8") + "=" + URLEncoder.encode(lat, "UTF-8");
                data += "&" + URLEncoder.encode("lng", "UTF-8") + "=" + URLEncoder.encode(lng, "UTF-8");
                data += "&" + URLEncoder.encode("status", "UTF-8") + "=" + URLEncoder.encode(status, "UTF-8");
                data += "&" + URLEncoder.encode("check", "UTF-8") + "=" + URLEncoder.encode(check, "UTF-8");
                data += "&" + URLEncoder.encode("feedbackText", "UTF-8") + "=" + URLEncoder.encode(feedbackText, "UTF-8");
                data += "&" + URLEncoder.encode("searchTable", "UTF-8") + "=" + URLEncoder.encode(searchTable, "UTF-8");
                data += "&" + URLEncoder.encode("appVersion", "UTF-8") + "=" + URLEncoder.encode(appVersion, "UTF-8");
                data += "&" + URLEncoder.encode("isN2MHelpful", "UTF-8") + "=" + URLEncoder.encode(isN2MHelpful, "UTF-8");
                data += "&" + URLEncoder.encode("otherSuggestions", "UTF-8") + "=" + URLEncoder.encode(otherSuggestion, "UTF-8");

                URL url = new URL("https://transitapp.example/AndroidFilesV5.5/feedbackNReviews.php");
                URLConnection conn = url.openConnection();
                // With doOutput set, HttpURLConnection sends the written body as a POST instead of
                // a GET.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                // Getting the input stream completes the request and blocks until the server's
                // reply arrives.
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(conn.getInputStream()));


                // Each response line is prefixed with a space, so the lines "ok" and "done" read
                // back as " ok done".
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(" ").append(line);
                }

                return sb.toString();

            } catch (Exception e) {
                // Any failure, including a network error, becomes a string starting with
                // "Exception: ", so onPostExecute always receives a String to show.
                return new String("Exception: " + e.getMessage());
            }
        }

        /**
         * Closes the progress dialog, then toasts a fixed connection-failed message when the
         * response contains a fixed marker word, and otherwise the raw response text.
         */
        protected void showResult(String result) {
            Toast toast;
            progressDialog.dismiss();
            if (result.contains("talnovan"))
                toast = Toast.makeText(MainActivity.this, "Connection failed..Kindly " +
                        "check internet Connection", Toast.LENGTH_LONG);

            else
                toast = Toast.makeText(MainActivity.this, result, Toast.LENGTH_LONG);
            toast.show();

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast succeeds because execute received a String[] as its varargs array, so
            // params is that same array.
            return sendReview((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            // Replaces the ProgressDialog created at field initialization with one already on
            // screen; true makes it indeterminate.
            progressDialog = ProgressDialog.show(context, "Submitting",
                    "Please wait...", true);
        }
    }

    /**
     * Follows the same flow as PlaceReviewTask, but for the drawer's feedback form, with six
     * fields instead of eleven.
     */
    public class FeedbackTask extends AsyncTask {
        private ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
        private Context context;

        public FeedbackTask(Context context) {
            this.context = context;
        }

        protected String sendFeedback(String... str) {
            try {
                String name = str[0];
                String mobileno = str[1];
                String email = str[2];
                String msg = str[3];
                String rating = str[4];
                String reviewTable = str[5];

                // Fields are sent as mobileNo, name, email, msg, value and searchTable, each
                // form-encoded the same way as the review body.
                String data = URLEncoder.encode("mobileNo", "UTF-8") + "=" + URLEncoder.encode(mobileno, "UTF-8");
                data += "&" + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
                data += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8");
                data += "&" + URLEncoder.encode("msg", "UTF-8") + "=" + URLEncoder.encode(msg, "UTF-8");
                data += "&" + URLEncoder.encode("value", "UTF-8") + "=" + URLEncoder.encode(rating, "UTF-8");
                data += "&" + URLEncoder.encode("searchTable", "UTF-8") + "=" + URLEncoder.encode(reviewTable, "UTF-8");


                URL url = new URL("https://transitapp.example/AndroidFilesV5.5/feedbackNReviews.php");
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(conn.getInputStream()));


                // Joins the response lines with a leading space each, as the review task does.
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(" ").append(line);
                }

                return sb.toString();

            } catch (Exception e) {
                // Failures come back as "Exception: " text, as in the review task.
                return new String("Exception: " + e.getMessage());
            }
        }

        protected void showResult(String result) {
            Toast toast;
            progressDialog.dismiss();
            if (result.contains("talnovan"))
                toast = Toast.makeText(MainActivity.this, "Connection failed..Kindly " +
                        "check internet Connection", Toast.LENGTH_LONG);

            else
                toast = Toast.makeText(MainActivity.this, result, Toast.LENGTH_LONG);
            toast.show();

        }

        @Override
        protected Object doInBackground(Object[] params) {

            // The cast works for the same reason as in PlaceReviewTask: execute was given a
            // String[].
            return sendFeedback((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "Submitting",
                    "Please wait...", true);
        }
    }


}
