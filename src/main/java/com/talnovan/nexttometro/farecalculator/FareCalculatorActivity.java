/*
 * Lets the user pick a start and a destination station from the names stored by DbController and,
 * once both are valid picks, opens RouteSummaryActivityOnline with the two names. Both
 * AutoCompleteTextView fields share one adapter built from the sorted keys of the static
 * stationIds map. Each field's TextWatcher marks the field as not picked, swaps its icons and
 * restarts a delayed task on the shared Handler; the task closes the keyboard once the text is
 * non-empty. A dropdown item click marks the field as picked, and the Calculate button checks both
 * fields and both flags before the route screen starts.
 */
package com.talnovan.nexttometro.farecalculator;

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
import com.talnovan.nexttometro.customclasses.NetworkChecker;
import com.talnovan.nexttometro.server.RouteInfoSync;
import com.talnovan.nexttometro.route.RouteSummaryActivityOnline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class FareCalculatorActivity extends AppCompatActivity {
   DbController stationStore;
   Button calculateButton;
   AutoCompleteTextView fromStationView;
   AutoCompleteTextView toStationView;
   FilterableArrayAdapter<String> stationAdapter;

   LinearLayout metroLayout;
   /**
    * Maps each station name to its id. It is static, so every instance shares it, and
    * setupAdapters reassigns it from DbController each time the views are set up; its keys are the
    * only source of suggestions.
    */
   public static Map<String, Integer> stationIds;

   //For delay
   private static final long debounceDelay = AppConstants.TIMEOUT.intValue();
   /**
    * Written by both search tasks, so it holds the text of whichever field was checked last.
    */
   String latestText;
   String previousText;

   ArrayList<String> suggestions;
   /**
    * Set true only by a dropdown pick and reset by every edit of that field, so typing a full name
    * by hand leaves it false and the Calculate button refuses it.
    */
   boolean fromSelected=false;
   boolean toSelected=false;
   /**
    * Copied from MainActivity in onCreate after the views are set up.
    */
   private static double userLatitude;
   private static double userLongitude;

   Handler handler = new Handler();
   /**
    * Reposts itself before checking, so it keeps running every debounceDelay until a text watcher,
    * an item click, hideKeyboardIfSettled or onDestroy removes it.
    */
   Runnable fromSearchTask = new Runnable() {
      @Override
      public void run() {
         // Both reads run back to back on the handler's thread, so they see the same text and
         // hideKeyboardIfSettled gets equal lengths.
         previousText = fromStationView.getText().toString();
         // Delay next query check.
         handler.postDelayed(this, debounceDelay);
         latestText = fromStationView.getText().toString();
         // Empty text skips the check, so the task keeps reposting until the next edit or
         // onDestroy removes it.
         if (latestText.length() != 0) {
            hideKeyboardIfSettled(previousText, latestText);
         }
      }
   };

   /**
    * Same loop as fromSearchTask for the destination field, sharing previousText and latestText
    * with it.
    */
   Runnable toSearchTask = new Runnable() {
      @Override
      public void run() {
         previousText = toStationView.getText().toString();
         // Delay next query check.
         handler.postDelayed(this, debounceDelay);
         latestText = toStationView.getText().toString();
         if (latestText.length() != 0) {
            hideKeyboardIfSettled(previousText, latestText);
         }
      }
   };

   // Based on search query
   private void filterStations(String query) {
      // Replaces suggestions with a fresh list on each call rather than clearing the old one.
      suggestions = new ArrayList<>();
      String[] stationArray = new String[stationIds.size()];

      stationIds.keySet().toArray(stationArray);
      // An empty query keeps every name; otherwise a name stays when it contains the query
      // ignoring case, so the query "gate" keeps both "North Gate" and "Gateway".
      if (query.equalsIgnoreCase("")) {
         for (String station : stationArray) {
            suggestions.add(String.valueOf(station));
         }
      } else {
         for (int i = 0; i < stationArray.length; i++) {
            if (stationArray[i].toLowerCase().contains(query.toLowerCase())) {
               suggestions.add(stationArray[i]);
            }
         }
      }
      // Natural String order is case-sensitive, so names starting with capitals sort before
      // lowercase ones.
      Collections.sort(suggestions);
   }


   // Declare UI elements
   private void initViews() {
      fromStationView = (AutoCompleteTextView) findViewById(R.id.slide_from_station);
      toStationView = (AutoCompleteTextView) findViewById(R.id.slide_to_station);

      // Text changes on station fields
      fromStationView.addTextChangedListener(new FromStationWatcher());
      toStationView.addTextChangedListener(new ToStationWatcher());

      calculateButton = (Button) findViewById(R.id.fab);
      metroLayout = (LinearLayout) findViewById(R.id.choosemetroll);

      calculateButton.setOnClickListener(new View.OnClickListener() {


         @Override
         public void onClick(View v) {
            // Checks run in order: empty start, empty destination, then a field not picked from
            // the dropdown. Lengths are not trimmed, so a field holding only spaces passes the
            // first two checks and fails the third.
            if(fromStationView.getText().toString().length()==0){
               Toast.makeText(getApplicationContext(),"Kindly select station from",Toast.LENGTH_SHORT).show();
            }else if(toStationView.getText().toString().length()==0){
               Toast.makeText(getApplicationContext(),"Kindly select station to",Toast.LENGTH_SHORT).show();
            }
            else if(!(fromSelected && toSelected)){
               Toast.makeText(getApplicationContext(),"Kindly select valid metro station",Toast.LENGTH_SHORT).show();
            } else
            openRouteSummary();
         }
      });


      // Must exist before setupAdapters runs, because that method reads the station map from it.
      stationStore = new DbController(getApplicationContext().getApplicationContext());

      setupItemClicks();
      setupAdapters();
   }


   // Setup adapters for from and to station
   private void setupAdapters() {
      // Reloads the name-to-id map and fills suggestions with every name before the adapter is
      // built around that list.
      stationIds = stationStore.getStationNameToIdMap();
      filterStations("");

      stationAdapter = new FilterableArrayAdapter<>(
              getApplicationContext().getApplicationContext(),
              R.layout.item_a,
              R.id.text1,
              suggestions);
      // Both fields use this one adapter instance and the same suggestions list.
      fromStationView.setAdapter(stationAdapter);
      // A threshold of 1 shows the dropdown after the first typed character.
      fromStationView.setThreshold(1);

      fromStationView.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right-hand
            // icon.
            final int DRAWABLE_RIGHT = 2;

            if (event.getAction() == MotionEvent.ACTION_UP) {
               if (fromStationView.getCompoundDrawables() != null){
                  // A touch ending within the right icon's width of the field's right edge counts
                  // as a tap on the clear icon.
                  if(event.getRawX() >= (fromStationView.getRight() - fromStationView.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                     // Clearing fires FromStationWatcher, which resets fromSelected and restores
                     // the empty-state icons.
                     fromStationView.setText("");
                     if (fromStationView.requestFocus()) {
                        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(fromStationView,InputMethodManager.SHOW_IMPLICIT);
                     }
                     // Returning false in both cases lets the field still handle the touch itself.
                     return false;
                  }
               }
            }
            return false;
         }
      });

      toStationView.setAdapter(stationAdapter);
      toStationView.setThreshold(1);

      // Same clear-icon handling as the start field, for the destination.
      toStationView.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            final int DRAWABLE_RIGHT = 2;

            if (event.getAction() == MotionEvent.ACTION_UP) {
               if (toStationView.getCompoundDrawables() != null){
                  if(event.getRawX() >= (toStationView.getRight() - toStationView.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                     toStationView.setText("");
                     if (toStationView.requestFocus()){
                        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(toStationView,InputMethodManager.SHOW_IMPLICIT);
                     }
                     return false;
                  }
               }
            }
            return false;
         }
      });


   }

   // Selection of from and to stations
   private void setupItemClicks() {
      fromStationView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Any later edit of the field resets this through FromStationWatcher.
            fromSelected = true;
            fromStationView.clearFocus();
            // Moves focus to the destination field, so the user can go on without tapping it.
            toStationView.requestFocus();
            // Cancels any queued check from either field, so no delayed check closes the keyboard
            // after the pick.
            handler.removeCallbacks(fromSearchTask);
            handler.removeCallbacks(toSearchTask);
         }
      });

      toStationView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            toSelected = true;
            handler.removeCallbacks(fromSearchTask);
            handler.removeCallbacks(toSearchTask);
         }
      });
   }

   private void openRouteSummary() {
      // Names are compared ignoring case, so "Central" and "central" count as the same station.
      if(!fromStationView.getText().toString().equalsIgnoreCase(toStationView.getText().toString())) {

         InputMethodManager inputMethodManager=(InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
         // Hides the keyboard from whichever view holds focus before leaving this screen.
         inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

         Intent intent = new Intent(getApplicationContext(), RouteSummaryActivityOnline.class);
         // The route screen receives station names, not ids, under the keys fromstation and
         // tostation.
         intent.putExtra("fromstation", fromStationView.getText().toString());
         intent.putExtra("tostation", toStationView.getText().toString());

         startActivity(intent);
      }else {
         Toast.makeText(this, "Source and Destination cannot be same", Toast.LENGTH_SHORT).show();
         // Clearing the destination also resets toSelected through ToStationWatcher, so the user
         // must pick it again.
         toStationView.setText("");
      }
   }


   // for fromStationView
   class FromStationWatcher implements TextWatcher {


      /**
       * Runs last for each edit, after both removals, so at most one check per field is pending
       * and each keystroke restarts the delay.
       */
      public void afterTextChanged(Editable s) {
         // Execute next query check.
         handler.postDelayed(fromSearchTask, debounceDelay);
      }


      public void beforeTextChanged(CharSequence s, int start,
                                    int count, int after) {
         // Remove any pending search requests
         handler.removeCallbacks(fromSearchTask);
      }

      /**
       * Assign icon if edittext is not empty
       * @param s string in from station edittext
       */
      public void onTextChanged(CharSequence s, int start, int before,
                                int count) {
         handler.removeCallbacks(fromSearchTask);

         fromSelected = false;
         // Whitespace-only text counts as empty and gets the empty-state icons.
         if(String.valueOf(fromStationView.getText()).trim().length()>0){
            fromStationView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0,
                    R.drawable.ic_clear_black_24dp, 0);
         }else{
            Drawable search=getResources().getDrawable(android.R.drawable.ic_menu_search);
            Drawable clear= getResources().getDrawable(R.drawable.ic_clear_black_24dp);
            fromStationView.setCompoundDrawables(search, null,clear, null);
            // An empty field ends with the search icon on the left and rightdrawable1 on the right
            // instead of the clear icon.
            fromStationView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0,
                    R.drawable.rightdrawable1, 0);
         }
      }
   }


   // for toStationView
   class ToStationWatcher implements TextWatcher {


      /**
       * Mirrors FromStationWatcher for the destination field and toSelected.
       */
      @Override
      public void afterTextChanged(Editable s) {
         // Execute next query check.
         handler.postDelayed(toSearchTask, debounceDelay);
      }

      public void beforeTextChanged(CharSequence s, int start,
                                    int count, int after) {
         // Remove any pending search requests
         handler.removeCallbacks(toSearchTask);
      }


      public void onTextChanged(CharSequence s, int start, int before,
                                int count) {
         handler.removeCallbacks(toSearchTask);
         toSelected = false;
         if(String.valueOf(toStationView.getText()).trim().length()>0){
            toStationView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0,
                    R.drawable.ic_clear_black_24dp, 0);
         }else{
            Drawable search=getResources().getDrawable(android.R.drawable.ic_menu_search);
            Drawable clear= getResources().getDrawable(R.drawable.ic_clear_black_24dp);
            toStationView.setCompoundDrawables(search, null, clear, null);
            toStationView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0,
                    R.drawable.rightdrawable1, 0);
         }

      }
   }

   // Closes the on-screen keyboard once the text has stopped changing
   protected void hideKeyboardIfSettled(String oldText, String currText) {
      // Because both tasks pass equal lengths, the first check with non-empty text closes the
      // keyboard whenever some view holds focus.
      if (getApplicationContext() != null) {
         View view = this.getCurrentFocus();
         if (oldText.length() == currText.length() && view != null) {
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            // Stops both repeating checks. With no focused view nothing is removed, and the tasks
            // keep reposting.
            handler.removeCallbacks(fromSearchTask);
            handler.removeCallbacks(toSearchTask);
         }
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.fare_calculator_activity);
      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      // The toolbar found as actionBar replaces the one set just before, so it becomes the support
      // action bar, with an empty title.
      toolbar = (Toolbar) findViewById(R.id.actionBar);
      toolbar.setTitle("");
      setSupportActionBar(toolbar);
      Drawable back= getResources().getDrawable(R.drawable.back);
      // SRC_ATOP tints the back arrow's opaque pixels white and keeps its shape.
      back.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
      getSupportActionBar().setHomeAsUpIndicator(back);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      // Finds the views, attaches the listeners and loads the station map into the adapters.
      initViews();

      // Copied from MainActivity's static fields as they stand at this moment.
      userLatitude = MainActivity.latitude;
      userLongitude = MainActivity.longitude;

      NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
      // RouteInfoSync is constructed only when NetworkChecker reports a connection.
      if (networkChecker.isConnected()) {
         new RouteInfoSync(getApplicationContext());
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == android.R.id.home) {
         // The up arrow closes this screen; super still runs for the same item.
         finish();
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   protected void onDestroy() {
      // Both tasks repost themselves, so without this the handler would keep running them against
      // this activity's views after it is gone.
      handler.removeCallbacks(fromSearchTask);
      handler.removeCallbacks(toSearchTask);
      super.onDestroy();
   }
}
