/*
 * Offline station search screen. onCreate loads station names from DbController into an
 * autocomplete box, and picking a suggestion opens MetroInfoNextOffline with the trimmed name.
 * Each edit cancels and re-posts searchRunnable 2000 ms later. When text is present and a view has
 * focus, that runnable hides the keyboard and stops repeating. The search key only shows a toast,
 * touching the right icon clears the box and reopens the keyboard, and touching the root view
 * hides the keyboard. onDestroy removes any pending post from the shared handler.
 */
package com.talnovan.nexttometro;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnovan.nexttometro.offline.MetroInfoNextOffline;

import java.util.ArrayList;

public class MetroInfoOffline extends AppCompatActivity {

    /**
     * Both values are read from searchBox back to back on the main thread, so their lengths always
     * match when hideKeyboardIfComplete compares them.
     */
    String currentText, lastText;

    private String deviceId = "";
    SharedPreferences preferences;

    /**
     * Replaced in setupSearch by the list DbController returns.
     */
    ArrayList<String> stationNames = new ArrayList<>();

    DbController stationRepository;
    Handler handler = new Handler();

    /**
     * The handler was created on the main thread, so this runs there. It reschedules itself before
     * the check, which lets removeCallbacks in hideKeyboardIfComplete cancel that new post. While
     * the text is empty it keeps repeating every 2000 ms, until onDestroy removes it.
     */
    Runnable searchRunnable = new Runnable() {

        @Override
        public void run() {
            currentText = searchBox.getText().toString();
            handler.postDelayed(this, 2000);

            lastText = searchBox.getText().toString();
            if (lastText.length() != 0) {
                hideKeyboardIfComplete(currentText, lastText);

            }

        }
    };
    private AutoCompleteTextView searchBox;

    /**
     * Needs searchBox and stationRepository set first, which onCreate does before calling it.
     */
    private void setupSearch() {

        stationNames = stationRepository.getStationNames();

        FilterableArrayAdapter<String> arrayAdapter = new FilterableArrayAdapter<>(getApplicationContext(),
                R.layout.item_a, R.id.text1, stationNames);
        // Suggestions appear after the first typed character.
        searchBox.setThreshold(1);
        searchBox.setAdapter(arrayAdapter);

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, final int start, int before, int count) {
                // Every edit cancels the pending check and afterTextChanged posts it again, so it
                // fires 2000 ms after the last keystroke. For example, keys at 0, 500 and 1000 ms
                // give one check at 3000 ms.
                handler.removeCallbacks(searchRunnable);

                // Whitespace-only text counts as empty, so the clear icon appears only once a
                // visible character is typed.
                if (String.valueOf(searchBox.getText()).trim().length() > 0) {
                    searchBox.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, R.drawable.ic_clear_black_24dp, 0);
                } else {
                    Drawable searchIcon = getResources().getDrawable(android.R.drawable.ic_menu_search);
                    Drawable clearIcon = getResources().getDrawable(R.drawable.ic_clear_black_24dp);

                    searchBox.setCompoundDrawables(searchIcon, null, clearIcon, null);
                    searchBox.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, R.drawable.rightdrawable1, 0);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                handler.removeCallbacks(searchRunnable);

            }

            @Override
            public void afterTextChanged(Editable e) {

                handler.postDelayed(searchRunnable, 2000);
            }
        });


        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returning true consumes the search action so the box does nothing else with it.
                // Other actions return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Toast.makeText(getApplicationContext(), "Kindly select from suggested options only!!", Toast.LENGTH_SHORT).show();
                    return true;
                }

                return false;
            }
        });


        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {

                // The pending check is cancelled so it won't fire after the next screen opens.
                // When this runs, the box already holds the chosen suggestion.
                handler.removeCallbacks(searchRunnable);
                String sourceStation = searchBox.getText().toString();

                Intent intent = new Intent(getApplicationContext(), MetroInfoNextOffline.class);
                intent.putExtra("Name", sourceStation.trim());
                startActivity(intent);
            }

        });


        //Clear search box on right drawable click

        searchBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 is the right-hand drawable. With the box's right edge at 1000 and a
                // 48-wide icon, a release at raw x 952 or more clears the text.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    if (event.getRawX() >= (searchBox.getRight() - searchBox.getCompoundDrawables()[2].getBounds().width())) {

                        searchBox.setText("");

                        if (searchBox.requestFocus()) {

                            InputMethodManager imm = (InputMethodManager) getApplicationContext().getApplicationContext()

                                    .getSystemService(Context.INPUT_METHOD_SERVICE);

                            imm.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
                        }

                        // False is returned even after clearing, so the box still handles the
                        // touch itself.
                        return false;
                    }
                return false;
            }
        });


        searchBox.getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only the press hides the keyboard. Returning false leaves the touch to the
                // views' normal handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                }

                return false;
            }

        });

    }


    //Hide the keyboard and stop the periodic check once both readings of the text have the same length
    protected void hideKeyboardIfComplete(String current, String last) {

        // The keyboard is hidden and the repeat stopped only when some view holds focus. With no
        // focused view, the runnable's own repost stands and it tries again in 2000 ms.
        View view = this.getCurrentFocus();
        if (current.length() == last.length()) {
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                // This cancels the post that searchRunnable queued at the start of its run.
                handler.removeCallbacks(searchRunnable);
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro_info_offline);

        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);

        Drawable backIcon = getResources().getDrawable(R.drawable.back);
        backIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        searchBox = (AutoCompleteTextView) findViewById(R.id.autocompletee);
        ContentResolver cr = getApplicationContext().getContentResolver();
        // ANDROID_ID is read through the content resolver and stored in the deviceId field.
        @SuppressLint("HardwareIds")
        String deviceId = Settings.Secure.getString(cr,
                Settings.Secure.ANDROID_ID);

        this.deviceId = deviceId;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        // The repository must exist before setupSearch, which reads station names from it.
        stationRepository = new DbController(getApplicationContext());
        setupSearch();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending post first keeps the runnable from touching searchBox after the
        // activity is gone.
        handler.removeCallbacks(searchRunnable);
        super.onDestroy();
    }
}
