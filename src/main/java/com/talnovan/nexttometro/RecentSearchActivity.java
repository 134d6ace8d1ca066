/*
 * Loads the recent searches from DbController when the screen is created. It hands them, with the
 * location held in MainActivity's static fields, to a RecentAdapter that the list shows and a
 * RecentSwipeCallback drives. The adapter calls back through removeSearch to delete the stored
 * row. updateEmptyState swaps the list for the empty view whenever the list is empty.
 */
package com.talnovan.nexttometro;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.talnovan.nexttometro.adapters.RecentAdapter;
import com.talnovan.nexttometro.adapters.RecentSwipeCallback;

import java.util.ArrayList;

/**
 * The latest recent searches ("place:metro"); a tap opens the place, a swipe deletes the search.
 */
public class RecentSearchActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private LinearLayout noDataLayout;
    private ArrayList<String> searches;
    /**
     * Opened in onCreate; removeSearch uses it, so it must not be called before then.
     */
    DbController database;

    /**
     * Called by RecentAdapter before it drops a swiped search from its list.
     */
    public void removeSearch(String entry) {
        database.deleteRecentSearch(entry);
    }

    /**
     * Shows the empty view instead of the list when no search is left.
     */
    public void updateEmptyState() {
        // Reads the list loaded in onCreate, so it must run after that assignment; one or more
        // entries show the list.
        if (searches.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the list's space in the layout while the empty view
            // shows.
            recyclerView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable backIcon = getResources().getDrawable(R.drawable.back);
        // SRC_ATOP tints the back arrow white while keeping its shape from the drawable's alpha.
        backIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.recentRecyclerView);
        noDataLayout = (LinearLayout) findViewById(R.id.noRecentLL);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        database = new DbController(this);
        searches = database.getLastRecentSearches();
        // The coordinates are read once here; later changes to MainActivity's fields don't reach
        // this adapter.
        RecentAdapter adapter = new RecentAdapter(searches, getApplicationContext(), this, MainActivity.latitude, MainActivity.longitude);
        recyclerView.setAdapter(adapter);
        new ItemTouchHelper(new RecentSwipeCallback(adapter)).attachToRecyclerView(recyclerView);
        updateEmptyState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow closes this screen rather than navigating to a parent.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
