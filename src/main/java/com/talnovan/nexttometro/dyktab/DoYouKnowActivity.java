/*
 * Hosts two tabs over one container: tab 0 holds DykTabHostFragment and tab 1 holds
 * DykTabFragment, each swapped in by showTab. The starting tab comes from the EXTRA_TAB intent
 * extra, and later tab changes reach showTab through the selection listener. The suggest button
 * opens DoYouKnowSuggetion.
 */
package com.talnovan.nexttometro.dyktab;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.talnovan.nexttometro.DoYouKnowSuggetion;
import com.talnovan.nexttometro.R;

/**
 * All "do you know" cards and the favourite ones, in two tabs. The card suggestion screen is
 * opened from here.
 */
public class DoYouKnowActivity extends AppCompatActivity {

    /**
     * Position of the tab to open: 0 favourites, 1 all cards (also when the extra is missing).
     */
    public static final String EXTRA_TAB = "dyktab";

    private TabLayout tabLayout;
    private Button suggestButton;

    private void showTab(int position) {
        // A new fragment per selection, so each tab reads the cards as they are stored now.
        Fragment fragment;
        // Any position other than 0 gets the all-cards fragment.
        if (position == 0) {
            fragment = new DykTabHostFragment();
        } else {
            fragment = new DykTabFragment();
        }
        // replace drops whatever fragment the container held, so only one tab's list exists at a
        // time.
        getSupportFragmentManager().beginTransaction().replace(R.id.dykContainer, fragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_you_know);
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable backIcon = getResources().getDrawable(R.drawable.back);
        backIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = (TabLayout) findViewById(R.id.dykTabs);
        tabLayout.addTab(tabLayout.newTab().setText("Favourites"));
        tabLayout.addTab(tabLayout.newTab().setText("All Cards"));
        int tab = getIntent().getIntExtra(EXTRA_TAB, 1);
        // The first tab added is already selected and the listener is not attached yet, so
        // selecting here fires no callback and showTab must be called by hand.
        tabLayout.getTabAt(tab).select();
        showTab(tab);
        // Reselecting the current tab does nothing, so its list is not rebuilt.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        suggestButton = (Button) findViewById(R.id.suggestdyk);
        suggestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the suggestion screen on top; this activity stays underneath.
                startActivity(new Intent(DoYouKnowActivity.this, DoYouKnowSuggetion.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow closes this screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
