/*
 * Offline landing screen: onCreate binds four tile layouts whose clicks open
 * FareCalculatorOffline, MetroMapActivityOffline, MetroInfoOffline and ScannBarcodeActivity, then
 * builds a horizontal card list from DbController. Cards are first read in full so
 * removeExpiredCards can delete stale rows in the database, after which loadCards queries again
 * for unread cards, or recent ones when none are unread, and appends a closing "Seemore" card. A
 * progress bar shows until loadCards attaches the adapter. A long-lived snackbar asks the user to
 * go online, and its Retry action restarts through SplashBar once a connection exists.
 */
package com.talnovan.nexttometro.offline;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.MetroInfoOffline;
import com.talnovan.nexttometro.R;
import com.talnovan.nexttometro.ScannBarcodeActivity;
import com.talnovan.nexttometro.SplashBar;
import com.talnovan.nexttometro.adapters.OfflineDoYouKnowAdapter;
import com.talnovan.nexttometro.customclasses.NetworkChecker;
import com.talnovan.nexttometro.model.DoYouKnowCard;
import com.talnovan.nexttometro.dyktab.DoYouKnowActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OfflineHomePage extends AppCompatActivity {

    DbController database;
    private ArrayList<DoYouKnowCard> cards;
    String expiryText = "";
    String defaultExpiry = "2017-02-01 21:10:00";
    /**
     * Captured once when the activity object is created, so every expiry check in this instance
     * compares against that moment rather than the time of the check.
     */
    Date today = new Date();
    DateFormat dateFormat;
    OfflineDoYouKnowAdapter cardAdapter;
    LinearLayout fareCalculatorLayout;
    LinearLayout metroMapLayout;
    LinearLayout metroInfoLayout;
    LinearLayout scannLayout;

    private RecyclerView cardsRecycler;
    private RecyclerView.LayoutManager layoutManager;
    private CoordinatorLayout parentLayout;
    ProgressBar dykProgress;
    ImageButton showAllButton;

    public OfflineHomePage() {
        cards = new ArrayList<DoYouKnowCard>();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Treats a card as expired when its expiry is at or before today, the same as
     * !today.before(expdate); an expiry equal to today to the millisecond counts as expired.
     */
    private Boolean isExpired(Date expdate, Date today) {

        Log.d("DoYouKnow","today "+today);
        Log.d("DoYouKnow","expdate "+expdate);

        if (expdate.compareTo(today) == 0 || today.after(expdate)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Each tile opens its own activity; the four layout fields must already be bound by
     * findViewById, which is why onCreate calls this only after those lookups.
     */
    private void setupClickListeners() {
        fareCalculatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), FareCalculatorOffline.class);
                startActivity(i);
            }
        });
        metroMapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), MetroMapActivityOffline.class);
                startActivity(i);
            }
        });
        metroInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), MetroInfoOffline.class);
                startActivity(i);
            }
        });
        scannLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), ScannBarcodeActivity.class);
                startActivity(i);
            }
        });
    }
    /**
     * Builds the displayed list from fresh database queries, so it reflects deletions made by
     * removeExpiredCards rather than the list read in onCreate.
     */
    private void loadCards() {

        //load unread cards
        cards = (new DbController(getApplicationContext())).getUnreadDoYouKnow();
        // An empty unread list falls back to recent cards, so the row is not left holding only the
        // closing card.
        if (cards.size() == 0) {
            cards = (new DbController(getApplicationContext())).getRecentDoYouKnow();
        }
        // Added after the query results so it is always the last item; with zero unread and zero
        // recent cards it is the only item.
        DoYouKnowCard seeMoreCard = new DoYouKnowCard("Seemore", "Seemore", null, null);
        cards.add(seeMoreCard);
        //get adapter and load in recyclerview
        cardAdapter = new OfflineDoYouKnowAdapter(cards, this, this,0.0,0.0);
        cardsRecycler.setAdapter(cardAdapter);
        cardsRecycler.setVisibility(View.VISIBLE);
        dykProgress.setVisibility(View.GONE);
    }

    /**
     * Deletes expired cards from the database only, leaving the in-memory list unchanged. Expiry
     * strings must match yyyy-MM-dd HH:mm:ss. A card whose expiry fails to parse is skipped, and
     * the later cards are still checked.
     */
    private void removeExpiredCards() {

        for (DoYouKnowCard c : cards) {
            try {
                expiryText = c.getExpiryDate();
                Log.d("DoYouKnow","DoYouKnow exp date "+expiryText);
                Date d = dateFormat.parse(expiryText);
                if (isExpired(d, today)) {
                    database.deleteDoYouKnow(c.getId());
                    Log.d("DoYouKnow","one DoYouKnow is deleted");
                }

            } catch (Exception p) {
                // Catches any failure, including a null expiry, a parse error or a failed delete,
                // so one bad card does not stop the loop; every check compares with the stored
                // today, not the current clock.
                p.printStackTrace();
            }
        }
    }

    private void setupShowAllButton() {
        showAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DoYouKnowActivity.class);
                intent.putExtra(DoYouKnowActivity.EXTRA_TAB, 1);
                startActivity(intent);
            }
        });
    }

    /**
     * The setDuration at the end of the chain replaces the LENGTH_LONG passed to make, keeping the
     * prompt up for 30000 ms, or 30 seconds.
     */
    public void showGoOnlineSnackbar() {
        Snackbar snackbar = Snackbar.make(parentLayout,
                "Go online and explore all the features of our app", Snackbar.LENGTH_LONG)
                .setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When connected, starting SplashBar and finishing this screen hands over
                        // to the startup flow; when not, the method calls itself so the prompt
                        // comes back instead of vanishing after Retry.
                        if (new NetworkChecker(getApplicationContext()).isConnected()) {
                            Intent intent = new Intent(getApplicationContext().getApplicationContext(), SplashBar.class);
                            startActivity(intent);
                            finish();
                        } else {
                            showGoOnlineSnackbar();
                        }
                    }
                }).setDuration(30000);
        snackbar.setActionTextColor(Color.RED);
        // Reaches into the snackbar's own text view by the design library's snackbar_text id to
        // recolour it and allow up to five lines, so the long message is not cut short.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        textView.setMaxLines(5);
        snackbar.show();
    }

    /**
     * Shown for 8000 ms; UNDO writes "0" as the favourite flag for the id in
     * OfflineDoYouKnowAdapter.selectedId, read when UNDO is tapped, so it targets whatever id that
     * static field holds then.
     */
    public void showFavouriteSnackbar() {
        Snackbar snackbar = Snackbar.make(parentLayout, "A Card added to Favourite", Snackbar.LENGTH_LONG)
                .setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new DbController(getApplicationContext()).setDoYouKnowFab(OfflineDoYouKnowAdapter.selectedId, "0");
                    }
                }).setDuration(8000);
        snackbar.setActionTextColor(Color.RED);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        textView.setMaxLines(5);
        snackbar.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_home_page_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fareCalculatorLayout = (LinearLayout) findViewById(R.id.fareCalculatorLL);
        metroMapLayout = (LinearLayout) findViewById(R.id.metroMapLL);
        metroInfoLayout = (LinearLayout) findViewById(R.id.metroInfoLL);
        scannLayout = (LinearLayout) findViewById(R.id.scannLL);

        // Both snackbars anchor to this layout, so it must be found before showGoOnlineSnackbar
        // runs at the end of onCreate.
        parentLayout = (CoordinatorLayout) findViewById(R.id.offline_parent_layout);
        setupClickListeners();

        database = new DbController(getApplicationContext());
        cardsRecycler = (RecyclerView) findViewById(R.id.recycler_view_offline_dyk);
        cardsRecycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        cardsRecycler.setLayoutManager(layoutManager);
        cardsRecycler.setVisibility(View.GONE);

        dykProgress = (ProgressBar) findViewById(R.id.dykProgress);
        dykProgress.setVisibility(View.VISIBLE);

        showAllButton = (ImageButton) findViewById(R.id.showallcard);

        // Order matters: removeExpiredCards iterates this full list to delete stale rows, and
        // loadCards then replaces it with its own queries.
        cards = database.getDoYouKnowList();
        removeExpiredCards();
        loadCards();
        setupShowAllButton();
        showGoOnlineSnackbar();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
