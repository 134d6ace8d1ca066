/*
 * Shows a screen where the user picks a metro station from an autocomplete list and then taps one
 * of fifteen categories, each offered both as a LinearLayout and as an ImageButton, to open
 * NearMeCategory for that station. onCreateView creates the DbController, and bindViews finds the
 * views, sets the status text, wires every listener and calls setupSearch, which loads station
 * names and coordinates. Picking a suggestion fills selectedMetro and confirmedMetro; a category
 * tap checks selectedMetro and then calls openCategory, which looks up the station's coordinates
 * and starts the activity with them and the user's position. One Handler runs the search-text poll
 * and the connectivity re-check, and onDestroyView removes both.
 */
package com.talnovan.nexttometro.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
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
import android.widget.TextView;
import android.widget.Toast;

import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.FilterableArrayAdapter;
import com.talnovan.nexttometro.MainActivity;
import com.talnovan.nexttometro.R;
import com.talnovan.nexttometro.model.MetroStation;
import com.talnovan.nexttometro.subfragment.NearMeCategory;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.List;

public class NearMeFragment extends Fragment implements Tooltip.Callback {

    /**
     * Connectivity and instruction text, changed by bindViews, statusRunnable and the offline
     * branch of openCategory.
     */
    TextView statusText;
    /**
     * Names from DbController that back the autocomplete adapter.
     */
    ArrayList<String> stationNames;
    /**
     * Static, so every instance shares the values last copied from MainActivity in onCreateView;
     * they are sent as the "latitude" and "longitude" extras.
     */
    private static double userLatitude, userLongitude;

    /**
     * Two readings of the search field taken by autoSearchRunnable and compared in settleSearch.
     */
    String previousText, currentText;
    DbController stationStore;
    private String androidId = "";
    /**
     * Full text of the suggestion the user picked, or empty when nothing is picked; category taps
     * show a toast while it is empty, and openCategory clears it after launching.
     */
    String selectedMetro = "";
    /**
     * Copy of the picked suggestion that openCategory parses; unlike selectedMetro it is not
     * cleared after a launch, but taps stay blocked until a new pick refills selectedMetro.
     */
    String confirmedMetro = "";

    /**
     * Bound to the looper of the thread that constructs the fragment; both runnables change views,
     * so that must be the UI thread.
     */
    Handler handler = new Handler();


    /**
     * Holds the "nearmehg" flag that decides whether the first-run tooltip appears.
     */
    SharedPreferences prefs;

    /**
     * Runs 2000 ms after a tap on the status text and does not repost itself, so each tap gives
     * one check.
     */
    Runnable statusRunnable = new Runnable() {
        @Override
        public void run() {
            if(isNetworkAvailable()){
                statusText.setText("Select a metro station and a category to find the places around it.");
                // Drops copies still queued from earlier taps, since nothing is left to check once
                // online.
                handler.removeCallbacks(statusRunnable);
            }else{
                statusText.setText("Oops!! You are still offline or there is poor internet connectivity.");
            }
        }
    };

    /**
     * Filled by loadStations and searched by name in openCategory; it is only appended to, and the
     * lookup stops at the first match.
     */
    private List<MetroStation> stations = new ArrayList<MetroStation>();

    private AutoCompleteTextView searchField;
    /**
     * Tap targets that behave exactly like the matching ImageButtons below.
     */
    private LinearLayout globalLayout, diningLayout, educationLayout, financialLayout, lifestyleLayout,
            hotelLayout, funLayout, medicalLayout, monumentsLayout, postLayout, shoppingLayout,
            entertainmentLayout, officialLayout, transportLayout, othersLayout;

    private ImageButton globalButton, diningButton, educationButton, financialButton, lifestyleButton,
            hotelButton, funButton, medicalButton, monumentsButton, postButton, shoppingButton,
            entertainmentButton, officialButton, transportButton, othersButton;

    /**
     * The tooltip most recently shown by showTooltip.
     */
    private Tooltip.TooltipView tooltip;
    private Tooltip.ClosePolicy tooltipStrategy = Tooltip.ClosePolicy.g;

    /**
     * Polls the search field; both text reads happen back to back on the same thread, so they
     * match, and settleSearch hides the keyboard and stops the poll whenever the text is non-empty
     * and some view has focus.
     */
    Runnable autoSearchRunnable = new Runnable() {
        @Override
        public void run() {

            previousText = searchField.getText().toString();
            // Reposting before the check keeps the poll alive unless settleSearch removes it in
            // this same run.
            handler.postDelayed(this, 2000);
            currentText = searchField.getText().toString();

            // With an empty field the run only reposts, so polling repeats every 2000 ms until
            // text appears, an edit cancels it or the view is destroyed.
            if (currentText.length() != 0) {
                settleSearch(previousText, currentText);
            }

        }
    };

    /**
     * Builds a tooltip shown below the anchor, limited to the screen width, with this fragment as
     * callback so that onTooltipClose can record that the hint was seen.
     */
    private void showTooltip(View anchor, String text) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        Tooltip.Builder tooltipWindow = new Tooltip.Builder()
                .anchor(anchor, Tooltip.Gravity.BOTTOM)
                .closePolicy(tooltipStrategy, 5000L)
                .text(text)
                .withStyleId(R.style.ToolTipLayoutCustomStyle)
                .a(true)
                .a(2000L)
                .maxWidth(metrics.widthPixels / 1)
                .withCallback(this)
                .a(Tooltip.AnimationBuilder.e)
                .build();

        // Needs the fragment to be attached, as getContext supplies the context.
        tooltip = Tooltip.make(getContext(), tooltipWindow);
        tooltip.show();
    }

    /**
     * Asks the LocationManager whether the GPS provider is switched on; the result is boxed into a
     * Boolean.
     */
    private Boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) getActivity()
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Gives each category layout the same guard: with a station picked, it passes a category key
     * (sent as the "cat" extra) and a label (sent as "catName") to openCategory.
     * setButtonClickListeners repeats the same pairs, so any key or label change must be made in
     * both places.
     */
    private void setCategoryClickListeners() {

        globalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Calling equalsIgnoreCase on the literal means a null selectedMetro cannot throw:
                // null makes the first test true and the second false, so it reaches the toast
                // just like "".
                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "GlobalSearch";
                    String catName = "All";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        // Sends the key "RestaurantsNOthers" with the label "Dining".
        diningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "RestaurantsNOthers";
                    String catName = "Dining";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        educationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "SchoolsNOthers";
                    String catName = "Educational";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        financialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "BanksNOthers";
                    String catName = "Financial";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        lifestyleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "LifestyleNOthers";
                    String catName = "Lifestyle";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        hotelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "HotelsNOthers";
                    String catName = "Hospitality";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        // Sends the key "FunNOthers" with the label "Fun".
        funLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "FunNOthers";
                    String catName = "Fun";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        medicalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "HospitalsNOthers";
                    String catName = "Medical";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        monumentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "MonumentsNOthers";
                    String catName = "Monuments";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        postLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "PostOfficeNOthers";
                    String catName = "Posts";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        shoppingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "MallsNOthers";
                    String catName = "Shopping";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        entertainmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "CinemasNOthers";
                    String catName = "Cinema";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        // Sends the key "GovernmentOfficesNOthers" with the label "Official".
        officialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "GovernmentOfficesNOthers";
                    String catName = "Official";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        transportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "RailwayNOthers";
                    String catName = "Transport";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        // For this category the key and the label are the same string.
        othersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "Others";
                    String catName = "Others";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

    }

    /**
     * Shown by every category tap while selectedMetro is empty.
     */
    private void showSelectMetroMessage() {
        Toast.makeText(getActivity(), "Kindly select metro and category", Toast.LENGTH_SHORT).show();
    }

    /**
     * Mirrors setCategoryClickListeners for the icon buttons, with the same key and label for each
     * category.
     */
    private void setButtonClickListeners() {

        globalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "GlobalSearch";
                    String catName = "All";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        diningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logs the current selection under the tag "metro name" before the guard runs.
                Log.d("metro name", selectedMetro);
                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "RestaurantsNOthers";
                    String catName = "Dining";
                    openCategory(cat, catName);
                } else {
                    Log.d("metro name", selectedMetro);
                    showSelectMetroMessage();
                }
            }
        });

        educationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "SchoolsNOthers";
                    String catName = "Educational";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        financialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "BanksNOthers";
                    String catName = "Financial";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        lifestyleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "LifestyleNOthers";
                    String catName = "Lifestyle";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        hotelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "HotelsNOthers";
                    String catName = "Hospitality";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        funButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "FunNOthers";
                    String catName = "Fun";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        medicalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "HospitalsNOthers";
                    String catName = "Medical";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        monumentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "MonumentsNOthers";
                    String catName = "Monuments";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "PostOfficeNOthers";
                    String catName = "Posts";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        shoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "MallsNOthers";
                    String catName = "Shopping";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        entertainmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "CinemasNOthers";
                    String catName = "Cinema";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        officialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "GovernmentOfficesNOthers";
                    String catName = "Official";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        transportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro != null) {
                    String cat = "RailwayNOthers";
                    String catName = "Transport";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

        othersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equalsIgnoreCase(selectedMetro) && selectedMetro!=null) {
                    String cat = "Others";
                    String catName = "Others";
                    openCategory(cat, catName);
                } else {
                    showSelectMetroMessage();
                }
            }
        });

    }

    /**
     * Wires the autocomplete: it loads names and coordinates, attaches the filtering adapter,
     * restarts the idle poll on each edit, swaps the right-hand icon by content, blocks the IME
     * search action, records a picked suggestion and handles taps on the clear icon.
     */
    private void setupSearch() {
        stationNames = stationStore.getStationNames();
        // Must run before any category tap, since openCategory reads the stations list this fills.
        loadStations();

        FilterableArrayAdapter<String> adapter = new FilterableArrayAdapter<>
                (getActivity().getApplicationContext(),R.layout.item_a, R.id.text1, stationNames);

        // Suggestions appear from the first typed character.
        searchField.setThreshold(1);
        searchField.setAdapter(adapter);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Removing the pending poll on each edit leaves only the post from
                // afterTextChanged, so the poll fires 2000 ms after the last keystroke; for
                // example, typing two letters quickly gives one run, 2000 ms after the second.
                handler.removeCallbacks(autoSearchRunnable);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handler.removeCallbacks(autoSearchRunnable);


                // Text that is not blank gets the search icon on the left and the clear icon on
                // the right; blank text ends up with rightdrawable1 on the right.
                if (String.valueOf(searchField.getText()).trim().length() > 0) {
                    searchField.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, R.drawable.ic_clear_black_24dp, 0);
                } else {

                    Drawable search = getResources().getDrawable(android.R.drawable.ic_menu_search);
                    Drawable clear = getResources().getDrawable(R.drawable.ic_clear_black_24dp);

                    searchField.setCompoundDrawables(search, null, clear, null);
                    searchField.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, R.drawable.rightdrawable1, 0);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires for the setText("") calls in the clear handler and in openCategory,
                // so clearing starts a poll as well.
                handler.postDelayed(autoSearchRunnable, 2000);
            }
        });
        // A typed query is never searched directly; the IME search key only shows a toast and is
        // consumed by returning true.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Toast.makeText(getActivity(), "Kindly select from suggested options only.", Toast.LENGTH_SHORT).show();
                    handled = true;
                }
                return handled;
            }
        });
        // Only a suggestion pick sets the selection, so typed text alone never enables the
        // categories.
        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id){
                // By now the field holds the chosen suggestion, so its full text becomes both
                // selectedMetro and confirmedMetro.
                selectedMetro = searchField.getText().toString();
                confirmedMetro = selectedMetro;
            }
        });
        // Treats a finger lift whose raw x lies within the right drawable's width of the field's
        // right edge as a tap on the clear icon.
        searchField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable that
                    // onTextChanged sets.
                    if (event.getRawX() >= (searchField.getRight() - searchField.getCompoundDrawables()[2].getBounds().width())) {
                        // Clearing triggers the TextWatcher, which swaps the right icon and
                        // restarts the poll.
                        searchField.setText("");
                        // The keyboard is asked for only if the field actually takes focus.
                        if (searchField.requestFocus()) {

                            InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);

                        }
                    }
                }
                // Returning false lets the field still handle the touch itself, for cursor
                // placement and focus.
                return false;
            }
        });
    }

    /**
     * Parses each record from getStationLocations as name, latitude and longitude split on commas;
     * for example "Alpha, 28.61, 77.20" gives the name "Alpha" and the coordinate strings "28.61"
     * and "77.20". Names are kept untrimmed and coordinates trimmed, a name must not contain a
     * comma, and a record with fewer than three fields throws ArrayIndexOutOfBoundsException.
     */
    private void loadStations() {
        String[] stationLines = stationStore.getStationLocations();
        List<String> names = new ArrayList<>();
        for (String line : stationLines) {
            //line structure Station Name, Latitude, Longitude
            String[] lineComponents = line.split(",");
            names.add(lineComponents[0]);
            stations.add(new MetroStation(lineComponents[0], lineComponents[1].trim(),
                    lineComponents[2].trim()));
        }
    }

    /**
     * Stores text in the arguments under the key "Four Buttons Bottom Navigation"; text must be
     * non-null because it is split.
     */
    public static NearMeFragment newInstance(String text) {
        Bundle args = new Bundle();
        args.putString("Four Buttons Bottom Navigation", text);

        String[] arr = text.split("-");
        NearMeFragment fragment = new NearMeFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Finds every view from the inflated layout, sets the first status message and wires the
     * listeners; stationStore must already exist because setupSearch reads it at the end.
     */
    private void bindViews(View view) {
        searchField = (AutoCompleteTextView) view.findViewById(R.id.autocompletenm);

        globalButton = (ImageButton) view.findViewById(R.id.globalImage1);
        diningButton = (ImageButton) view.findViewById(R.id.diningImage1);
        educationButton = (ImageButton) view.findViewById(R.id.educationImage1);
        financialButton = (ImageButton) view.findViewById(R.id.financial1);
        lifestyleButton = (ImageButton) view.findViewById(R.id.life_style1);
        hotelButton = (ImageButton) view.findViewById(R.id.hotel1);
        funButton = (ImageButton) view.findViewById(R.id.fun1);
        medicalButton = (ImageButton) view.findViewById(R.id.medical1);
        monumentsButton = (ImageButton) view.findViewById(R.id.monuments1);
        postButton = (ImageButton) view.findViewById(R.id.post1);
        shoppingButton = (ImageButton) view.findViewById(R.id.shopping1);
        entertainmentButton = (ImageButton) view.findViewById(R.id.entertainment1);
        officialButton = (ImageButton) view.findViewById(R.id.official1);
        transportButton = (ImageButton) view.findViewById(R.id.transport1);
        othersButton = (ImageButton) view.findViewById(R.id.others1);


        globalLayout = (LinearLayout) view.findViewById(R.id.globalImagel);
        diningLayout = (LinearLayout) view.findViewById(R.id.diningImagel);
        educationLayout = (LinearLayout) view.findViewById(R.id.educationImagel);
        financialLayout = (LinearLayout) view.findViewById(R.id.financiall);
        lifestyleLayout = (LinearLayout) view.findViewById(R.id.life_stylel);
        hotelLayout = (LinearLayout) view.findViewById(R.id.hotell);
        funLayout = (LinearLayout) view.findViewById(R.id.funl);
        medicalLayout = (LinearLayout) view.findViewById(R.id.medicall);
        monumentsLayout = (LinearLayout) view.findViewById(R.id.monumentsl);
        postLayout = (LinearLayout) view.findViewById(R.id.postl);
        shoppingLayout = (LinearLayout) view.findViewById(R.id.shoppingl);
        entertainmentLayout = (LinearLayout) view.findViewById(R.id.entertainmentl);
        officialLayout = (LinearLayout) view.findViewById(R.id.officiall);
        transportLayout = (LinearLayout) view.findViewById(R.id.transportl);
        othersLayout = (LinearLayout) view.findViewById(R.id.othersl);

        statusText = (TextView) view.findViewById(R.id.showconnectiontext);
        // Picks the first message from the connectivity state at the moment the view is built.
        if(isNetworkAvailable()){
            statusText.setText("Select a metro station and a category to find the places around it.");
        }else {
            statusText.setText("Looks like you are offline!!!");
        }

        isGpsEnabled();

        // Each tap schedules one connectivity re-check 2000 ms later.
        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.postDelayed(statusRunnable, 2000);
            }
        });

        // Runs after every view is found, since the listeners read these fields.
        setCategoryClickListeners();
        setButtonClickListeners();
        setupSearch();

    }

    /**
     * When online, hides the keyboard, takes the station name from confirmedMetro, finds its
     * coordinates, starts NearMeCategory and resets the search. When offline, it only updates the
     * status, hides the keyboard and shows a toast, keeping the selection so the user can retry.
     */
    private void openCategory(String cat, String catName) {

        if (isNetworkAvailable()) {


            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

            String[] parts = confirmedMetro.split("-");

            selectedMetro = parts[0].trim();
            String selectedLatitudeStr = "";
            String selectedLongitudeStr = "";

            // Case-insensitive linear search; if nothing matches, both coordinates stay "" and are
            // still sent.
            for (MetroStation station : stations) {
                if (selectedMetro.equalsIgnoreCase(station.getName())) {
                    selectedLatitudeStr = station.getLatitude();
                    selectedLongitudeStr = station.getLongitude();
                    break;
                }
            }

            // Station coordinates go as the String extras "lat" and "long", while the user's
            // position goes as the double extras "latitude" and "longitude".
            final Intent i = new Intent(getActivity(), NearMeCategory.class);
            i.putExtra("catName", catName);
            i.putExtra("cat", cat);
            i.putExtra("metroName", selectedMetro);
            i.putExtra("lat",selectedLatitudeStr);
            i.putExtra("long",selectedLongitudeStr);
            i.putExtra("latitude",userLatitude);
            i.putExtra("longitude",userLongitude);
            startActivity(i);
            // Resetting both the field and selectedMetro means the next category tap needs a fresh
            // suggestion pick.
            searchField.setText("");
            selectedMetro = "";
        } else {

            // The selection is left in place here, so the same tap works once the connection
            // returns.
            statusText.setText("Your internet connection is turned off");

            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

            Toast.makeText(getActivity(), "Make sure you have connectivity", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * True only when an active network exists and reports itself connected; the fragment must be
     * attached, as getActivity supplies the service.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds the view in order: the DbController first, because bindViews leads to setupSearch,
     * which reads it; then the views and listeners, the first-run tooltip and the user
     * coordinates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nearme_category, container, false);
        stationStore = new DbController(getActivity());
        bindViews(view);
        androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The flag defaults to false, so the tooltip appears on each view creation until it has
        // been closed once.
        if(!prefs.getBoolean("nearmehg", false)) {
            showTooltip(searchField, "Select Metro Station to see places around that");
        }

        // Copied only when the view is created, so later changes in MainActivity reach
        // openCategory only after the view is rebuilt.
        userLatitude = MainActivity.latitude;
        userLongitude = MainActivity.longitude;

        return view;

    }

    /**
     * Once the view is gone, neither runnable can touch fields bound to the old layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both checks read the activity, which a left tab no longer has.
        handler.removeCallbacks(autoSearchRunnable);
        handler.removeCallbacks(statusRunnable);
    }

    // Hides the keyboard and stops polling once both text snapshots have the same length
    protected void settleSearch(String oldQuery, String newquery) {
        // With no focused view the condition fails, nothing is hidden, and the poll keeps
        // reposting every 2000 ms.
        View view = getActivity().getCurrentFocus();
        if (oldQuery.length() == newquery.length() && view != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            handler.removeCallbacks(autoSearchRunnable);
        }
    }

    @Override
    public void a(Tooltip.TooltipView view) {

    }

    @Override
    public void b(Tooltip.TooltipView view) {

    }

    /**
     * Sets the flag for any close, whether by timeout or by touch, so the tooltip is not shown
     * again; apply writes it in the background.
     */
    @Override
    public void onTooltipClose(Tooltip.TooltipView view, boolean fromUser, boolean containsTouch) {
        prefs.edit().putBoolean("nearmehg", true).apply();
    }

    @Override
    public void c(Tooltip.TooltipView view) {

    }
}
