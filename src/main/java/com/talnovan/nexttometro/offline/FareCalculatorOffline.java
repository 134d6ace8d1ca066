/*
 * Lets the user pick a start and an end station from autocompleting fields filled with station
 * names from DbController, then opens RouteSummaryActivity with both names. Each field's
 * TextWatcher cancels and re-posts a delayed Runnable on a shared Handler, so the Runnable first
 * runs only after typing pauses for searchDelay. Once that Runnable sees matching text lengths, it
 * hides the keyboard and cancels both Runnables. A pick from the dropdown sets fromSelected or
 * toSelected, and any later edit clears it, so the search button proceeds only when both fields
 * hold a picked name.
 */
package com.talnovan.nexttometro.offline;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talnovan.nexttometro.AppConstants;
import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.FilterableArrayAdapter;
import com.talnovan.nexttometro.MainActivity;
import com.talnovan.nexttometro.R;
import com.talnovan.nexttometro.route.RouteSummaryActivity;

import java.util.ArrayList;

public class FareCalculatorOffline extends AppCompatActivity {

    AutoCompleteTextView fromStationView, toStationView;
    Button searchButton;
    /**
     * Passed to postDelayed, so it is read as milliseconds; each edit restarts this wait.
     */
    private static final long searchDelay = AppConstants.TIMEOUT;
    /**
     * True only after a dropdown pick with no edit since; onTextChanged resets each to false, and
     * the search button refuses to continue while either is false.
     */
    boolean fromSelected = false, toSelected = false;
    /**
     * Copied from MainActivity's static coordinates in onCreate; being static, they are shared by
     * every instance of this activity.
     */
    private static double userLatitude, userLongitude;
    DbController repository;
    ArrayList<String> stationNames;
    FilterableArrayAdapter<String> stationAdapter;
    /**
     * Written by whichever search Runnable ran last and handed to onStationTextSettled as
     * arguments.
     */
    String previousText, currentText;
    /**
     * Created while the activity is constructed on the main thread, so its Runnables run there,
     * where touching the views is allowed.
     */
    Handler handler = new Handler();
    LinearLayout metroLineLayout;

    /**
     * Fires searchDelay after the last edit of the "from" field. It re-posts itself before
     * checking, so it keeps repeating until onStationTextSettled, an item click or onDestroy removes it.
     * previousText and currentText are shared with toSearchTask.
     */
    Runnable fromSearchTask = new Runnable() {
        @Override
        public void run() {
            previousText = fromStationView.getText().toString();
            handler.postDelayed(this, searchDelay);
            currentText = fromStationView.getText().toString();
            // With an empty field the settle step is skipped, so the Runnable keeps re-posting
            // until an edit or onDestroy removes it.
            if (currentText.length() != 0) {
                onStationTextSettled(previousText, currentText);
            }
        }
    };

    /**
     * Same self-re-posting check as fromSearchTask, but reading the "to" field; it shares
     * previousText and currentText with it.
     */
    Runnable toSearchTask = new Runnable() {
        @Override
        public void run() {
            previousText = toStationView.getText().toString();
            handler.postDelayed(this, searchDelay);
            currentText = toStationView.getText().toString();
            if (currentText.length() != 0) {
                onStationTextSettled(previousText, currentText);
            }
        }
    };

    /**
     * Finds the views, attaches the watchers and the search button's checks, then wires item
     * clicks and the shared adapter; setupAutoComplete reads station names through repository, so
     * onCreate must create repository first.
     */
    private void initViews() {

        fromStationView = findViewById(R.id.slide_from_station);
        toStationView = findViewById(R.id.slide_to_station);
        fromStationView.addTextChangedListener(new FromStationWatcher());
        toStationView.addTextChangedListener(new ToStationWatcher());
        searchButton = findViewById(R.id.fab);
        metroLineLayout = findViewById(R.id.choosemetroll);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order and only the first failing one shows a toast: an empty
                // "from" field is reported even when "to" is empty too, and typed but unpicked
                // text passes both length checks and fails the selection check.
                if (fromStationView.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Kindly select station from", Toast.LENGTH_SHORT).show();
                } else if (toStationView.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Kindly select station to", Toast.LENGTH_SHORT).show();
                } else if (fromSelected == false || toSelected == false) {
                    Toast.makeText(getApplicationContext(), "Kindly select valid metro station", Toast.LENGTH_SHORT).show();
                } else {
                    openRouteSummary();
                }
            }
        });

        setupItemClickListeners();
        setupAutoComplete();
    }

    private void setupAutoComplete() {
        // One adapter over this list serves both fields.
        stationNames = repository.getStationNames();

        stationAdapter = new FilterableArrayAdapter<String>(getApplicationContext().getApplicationContext(), R.layout.item_a, R.id.text1, stationNames);
        fromStationView.setDropDownBackgroundResource(R.color.autocompletet_background_color);
        fromStationView.setAdapter(stationAdapter);
        // A threshold of 1 makes the dropdown appear after the first typed character.
        fromStationView.setThreshold(1);

        fromStationView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up event counts as a tap on the clear icon.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (fromStationView.getCompoundDrawables() != null) {
                        // Index 2 is the right slot of the left, top, right, bottom array returned
                        // by getCompoundDrawables.
                        final int DRAWABLE_RIGHT = 2;
                        // A release whose x lies within the right drawable's width of the view's
                        // right edge counts as a tap on the icon: with a right edge of 1000 and a
                        // 48-pixel icon, x from 952 upward is accepted.
                        if (event.getRawX() >= (fromStationView.getRight() - fromStationView.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            // Clearing the text fires FromStationWatcher, which resets
                            // fromSelected and swaps the right icon.
                            fromStationView.setText("");
                            if (fromStationView.requestFocus()) {
                                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                                        INPUT_METHOD_SERVICE);
                                imm.showSoftInput(fromStationView, InputMethodManager.SHOW_IMPLICIT);
                            }

                        }
                    }
                }
                // Returning false lets the field also handle the touch normally, such as placing
                // the cursor.
                return false;
            }
        });

        toStationView.setDropDownBackgroundResource(R.color.autocompletet_background_color);
        toStationView.setAdapter(stationAdapter);
        toStationView.setThreshold(1);

        // Same clear-icon handling as the "from" field, applied to the "to" field and toSelected.
        toStationView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (toStationView.getCompoundDrawables() != null) {
                        final int DRAWABLE_RIGHT = 2;
                        if (event.getRawX() >= (toStationView.getRight() - toStationView.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            toStationView.setText("");
                            if (toStationView.requestFocus()) {
                                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                                        INPUT_METHOD_SERVICE);
                                imm.showSoftInput(toStationView, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    private void setupItemClickListeners() {

        fromStationView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fromSelected = true;

                // After the origin is picked, focus moves to the "to" field so the destination can
                // be typed next.
                fromStationView.clearFocus();
                toStationView.requestFocus();
                // Removing both Runnables ends their re-post loop once a name is picked.
                handler.removeCallbacks(fromSearchTask);
                handler.removeCallbacks(toSearchTask);
            }
        });

        toStationView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toSelected = true;

                handler.removeCallbacks(fromSearchTask);
                handler.removeCallbacks(toSearchTask);
            }
        });
    }

    private void openRouteSummary() {

        // Compared ignoring case, so "Central" and "central" count as the same station and no
        // route screen opens.
        if (fromStationView.getText().toString().equalsIgnoreCase(toStationView.getText().toString())) {
            Toast.makeText(this, "Source and destination cannot be same", Toast.LENGTH_SHORT).show();
            return;
        }

        InputMethodManager inputManager = (InputMethodManager)
                getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before leaving; the focused view supplies the window token.
        inputManager.hideSoftInputFromWindow(
                getCurrentFocus().getWindowToken(), 0);

        Intent intent = new Intent(getApplicationContext(), RouteSummaryActivity.class);

        // RouteSummaryActivity receives the names under these two keys, exactly as they appear in
        // the fields.
        intent.putExtra("fromstation", fromStationView.getText().toString());
        intent.putExtra("tostation", toStationView.getText().toString());

        startActivity(intent);
    }

    /**
     * Called by both search Runnables. When the two lengths match, for example 7 and 7 for
     * "Central", and some view has focus, it hides the keyboard and removes both Runnables, ending
     * their loop; otherwise they keep re-posting.
     */
    protected void onStationTextSettled(String previousText, String currentText) {

        if (getApplicationContext() != null) {
            View view = getCurrentFocus();
            if (previousText.length() == currentText.length() && view != null) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                handler.removeCallbacks(fromSearchTask);
                handler.removeCallbacks(toSearchTask);
            }
        }
    }


    /**
     * Debounces the "from" field: before and during each change it cancels any pending
     * fromSearchTask, and after the change it posts a fresh one, so the task first runs
     * searchDelay after the last keystroke.
     */
    class FromStationWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {
            handler.postDelayed(fromSearchTask, searchDelay);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            handler.removeCallbacks(fromSearchTask);

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            handler.removeCallbacks(fromSearchTask);

            fromSelected = false;

            // The text is trimmed, so a field holding only spaces counts as empty.
            int textlength = String.valueOf(fromStationView.getText()).trim().length();

            // Non-blank text shows the clear icon on the right. For blank text, the last
            // intrinsic-bounds call decides, so rightdrawable1 ends up in that slot.
            if (textlength > 0) {
                fromStationView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, R.drawable.ic_clear_black_24dp, 0);
            } else {
                Drawable dSearch = getResources().getDrawable(android.R.drawable.ic_menu_search);
                Drawable dClear = getResources().getDrawable(R.drawable.ic_clear_black_24dp);
                fromStationView.setCompoundDrawables(dSearch, null, dClear, null);
                fromStationView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, R.drawable.rightdrawable1, 0);
            }
        }

    }

    /**
     * Same debounce and icon swap as FromStationWatcher, for the "to" field and toSelected.
     */
    class ToStationWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {
            handler.postDelayed(toSearchTask, searchDelay);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            handler.removeCallbacks(toSearchTask);

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            handler.removeCallbacks(toSearchTask);

            toSelected = false;
            int textlength = String.valueOf(toStationView.getText()).trim().length();

            if (textlength > 0) {
                toStationView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, R.drawable.ic_clear_black_24dp, 0);
            } else {
                Drawable dSearch = getResources().getDrawable(android.R.drawable.ic_menu_search);
                Drawable dClear = getResources().getDrawable(R.drawable.ic_clear_black_24dp);
                toStationView.setCompoundDrawables(dSearch, null, dClear, null);
                toStationView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, R.drawable.rightdrawable1, 0);

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fare_calculator_activity);

        Toolbar toolBarTop = findViewById(R.id.toolbar);
        setSupportActionBar(toolBarTop);

        // Both toolbars go through setSupportActionBar; the actionBar toolbar is set last, so it
        // is the one whose up arrow gets the white-tinted back drawable.
        Toolbar toolbar = findViewById(R.id.actionBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable upArrow = getResources().getDrawable(R.drawable.back);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Created before initViews, which reads station names from it.
        repository = new DbController(getApplicationContext());

        initViews();

        userLatitude = MainActivity.latitude;
        userLongitude = MainActivity.longitude;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Without this removal, the self-re-posting Runnables would keep firing against the
        // destroyed activity's views.
        handler.removeCallbacks(fromSearchTask);
        handler.removeCallbacks(toSearchTask);
        super.onDestroy();
    }
}
