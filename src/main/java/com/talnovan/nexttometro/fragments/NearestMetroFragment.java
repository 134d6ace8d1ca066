/*
 * Runs a station search screen. On view creation it opens the station database and starts a
 * MetroInfoSync. It also shows a hint tooltip until that tooltip's close callback stores the
 * "metroinfohg" flag. On each resume, setupSearch loads the station names into an autocomplete box
 * and wires its listeners. Typing keeps cancelling and re-posting searchRunnable on the shared
 * handler, so the keyboard is hidden only after a 2 s pause. Choosing a suggestion cancels that
 * poll and opens MetroInfoNext with the trimmed station name.
 */
package com.talnovan.nexttometro.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;
import android.widget.Toast;

import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.FilterableArrayAdapter;
import com.talnovan.nexttometro.R;
import com.talnovan.nexttometro.subfragment.MetroInfoNext;
import com.talnovan.nexttometro.server.MetroInfoSync;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;

/**
 * Implements Tooltip.Callback so the hint's close event can mark the hint as already shown.
 */
public class NearestMetroFragment extends Fragment implements Tooltip.Callback {

    /**
     * Set in onCreateView; searchRunnable, every listener and the tooltip anchor all read this one
     * field.
     */
    private AutoCompleteTextView searchBox;


    SharedPreferences prefs;
    private String androidId = "";

     /**
      * Both fields are written only by searchRunnable and then passed straight into
      * hideKeyboardIfComplete.
      */
     String typedText;
    String previousText;
    DbController metroDatabase;
    /**
     * Replaced by the database's station names on every setupSearch call and handed to the
     * adapter.
     */
    ArrayList<String> suggestions = new ArrayList<>();
    /**
     * Every post and removal of searchRunnable goes through this one handler, so any
     * removeCallbacks call cancels the pending poll.
     */
    Handler handler = new Handler();


    private Tooltip.TooltipView tooltip;

    /**
     * Runs 2 s after typing stops. It then repeats every 2 s until hideKeyboardIfComplete, a
     * later text change or the view's destruction removes it. With an empty box it keeps polling
     * without acting.
     */
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Both reads happen one after the other in the same run, and nothing between them
            // edits the box, so the two strings always match and the length check in
            // hideKeyboardIfComplete passes.
            previousText = searchBox.getText().toString();
            // Re-posting before the check is what makes the poll repeat; the removal inside
            // hideKeyboardIfComplete cancels this post.
            handler.postDelayed(this, 2000);
            typedText = searchBox.getText().toString();
            if (typedText.length() != 0) {
                hideKeyboardIfComplete(previousText, typedText);
            }
        }
    };
    /**
     * Passed to every tooltip this fragment builds, together with a 5000 ms value.
     */
    private Tooltip.ClosePolicy tooltipDefaults = Tooltip.ClosePolicy.g;



    /**
     * Anchors a tooltip below v, sized to the full screen width, with this fragment as callback so
     * its close can be recorded. The last tooltip shown is kept in tooltip.
     */
    private void showTooltip(View v, String ttText) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int itemWidth = 1;
        // Dividing by 1 leaves the full width, so a 1080 px wide display gives a maxWidth of 1080.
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

    /**
     * Stores text under the navigation key in the arguments; onCreateView does not read it back.
     */
    public static NearestMetroFragment newInstance(String text) {

        Bundle args = new Bundle();
        args.putString("Four Buttons Bottom Navigation", text);
        NearestMetroFragment fragment = new NearestMetroFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_nearest_metro_layout, container, false);
        searchBox = (AutoCompleteTextView) view.findViewById(R.id.autocompletee);
        androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        metroDatabase = new DbController(getActivity());
        new MetroInfoSync(getActivity());

        // The flag defaults to false, so the hint appears on each view creation until one tooltip
        // close saves true.
        boolean tooltipHasGiven = prefs.getBoolean("metroinfohg", false);
        if (!tooltipHasGiven) {
            showTooltip(searchBox,"Search Metro Station to get details of that");
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the adapter is rebuilt from whatever station names the database
        // holds at that moment.
        setupSearch();
        Log.v("repeat", "in onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v("repeat", "onstart");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The poll reads the activity, which a left tab no longer has.
        handler.removeCallbacks(searchRunnable);
    }

    /**
     * Fills the box's adapter and attaches the text, editor-action, item-click and touch
     * listeners, plus a root-view touch listener that hides the keyboard.
     */
    private void setupSearch() {


        suggestions = metroDatabase.getStationNames();

        FilterableArrayAdapter adapter = new FilterableArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.item_a,R.id.text1, suggestions);

        // A threshold of 1 opens the suggestion list after the first typed character.
        searchBox.setThreshold(1);
        searchBox.setAdapter(adapter);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Cancelling both before and during a change, then re-posting after it, means only
                // the last edit's 2 s delay survives. For example, typing three letters quickly
                // fires the poll once, 2 s after the third letter.
                handler.removeCallbacks(searchRunnable);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                handler.removeCallbacks(searchRunnable);
                // Trimming treats whitespace-only text as empty, so "  " gets the rightdrawable1
                // icon instead of the clear icon.
                int searchTextLength = String.valueOf(searchBox.getText()).trim().length();
                if (searchTextLength > 0) {
                    searchBox.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, R.drawable.ic_clear_black_24dp , 0);
                } else {

                    Drawable searchDrawable = getResources().getDrawable(android.R.drawable.ic_menu_search);
                    Drawable clearDrawable = getResources().getDrawable(R.drawable.ic_clear_black_24dp);

                    searchBox.setCompoundDrawables(searchDrawable, null, clearDrawable, null);
                    searchBox.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, R.drawable.rightdrawable1 , 0);

                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                handler.postDelayed(searchRunnable, 2000);

            }
        });
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                // Pressing search only shows a toast; the details screen opens only through a
                // suggestion pick.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Toast.makeText(getActivity(), "Kindly select from suggested options only!!", Toast.LENGTH_SHORT).show();
                    handled = true;
                }
                return handled;
            }
        });
        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stops the poll before leaving for the details screen.
                handler.removeCallbacks(searchRunnable);
                // The name comes from the box text, which holds the chosen suggestion at this
                // point, not from the adapter position.
                String name = searchBox.getText().toString();

                Intent intent = new Intent(getActivity(), MetroInfoNext.class);
                intent.putExtra("Name", name.trim());
                startActivity(intent);

            }
        });
        searchBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Index 2 is the right slot in the left, top, right, bottom order of
                // getCompoundDrawables.
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // a tap on the right drawable clears the search text
                    if (event.getRawX() >= (searchBox.getRight() - searchBox.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        searchBox.setText("");
                       if( searchBox.requestFocus()) {
                           InputMethodManager inputManager = (InputMethodManager)
                                   getActivity().getApplicationContext()
                                           .getSystemService(Context.INPUT_METHOD_SERVICE);

                           inputManager.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
                       }

                        // Returning false lets the box still handle the touch as usual after
                        // clearing.
                        return false;
                    }
                }
                return false;
            }
        });
        searchBox.getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any press that reaches the root view hides the keyboard; returning false leaves
                // the event unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    /**
     * Hides the keyboard and stops polling only when the lengths match and some view has focus.
     * With no focused view, the poll keeps repeating every 2 s.
     */
    protected void hideKeyboardIfComplete(String previousText, String typedText) {

        View view = getActivity().getCurrentFocus();
        if (previousText.length() == typedText.length()) {
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                handler.removeCallbacks(searchRunnable);
            }
        }

    }

    @Override
    public void a(Tooltip.TooltipView tooltipView) {

    }

    @Override
    public void onTooltipClose(Tooltip.TooltipView tooltipView, boolean fromUser, boolean containsTouch) {

      // Saves the flag whenever the hint closes, whether or not the user closed it, so later view
      // creations skip it.
      prefs.edit().putBoolean("metroinfohg", true).apply();
    }

    @Override
    public void b(Tooltip.TooltipView tooltipView) {

    }

    @Override
    public void c(Tooltip.TooltipView tooltipView) {


    }

}
