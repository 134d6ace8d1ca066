/*
 * Lists stored notifications after deleting those whose expiry time has been reached. onCreate
 * runs removeExpiredNotifications first, so setupRecyclerView then loads only the remaining rows
 * from DbController, binds them to NotificationAdapter and sends a local "notification" broadcast.
 * Both back navigation paths return to MainActivity with an extra flag and close this screen.
 */
package com.talnovan.nexttometro;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.talnovan.nexttometro.adapters.NotificationAdapter;
import com.talnovan.nexttometro.model.NotificationItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    DbController database;
    List<NotificationItem> notificationList = new ArrayList<>();
    LinearLayout noDataLayout;
    LocalBroadcastManager broadcastManager;
    String dateText = "";
    String placeholderText = "";
    /**
     * Captured once when the activity is created and used as "now" for every expiry check.
     */
    Date currentDate = new Date();
    /**
     * Expiry strings must match this pattern exactly, or parsing throws.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    List<NotificationItem> notifications;

    /**
     * Expiry counts as reached when it is equal to or earlier than now. For example, an expiry of
     * 10:00 checked at 10:00 or 10:01 returns true, and at 09:59 returns false.
     */
    private Boolean isExpired(Date expDate, Date todayDate) {
        Log.d("notification", "today " + todayDate);
        Log.d("notification", "expdate " + expDate);
        if (expDate.compareTo(todayDate) == 0 || todayDate.after(expDate)) {
            return true;
        }
        else {
            return false;
        }
    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Reads the database after the expiry pass, so deleted rows are no longer returned.
        notificationList = database.getNotifications();
        if (notificationList.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        else {
            noDataLayout.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the list's layout space while the empty-state
            // layout shows.
            recyclerView.setVisibility(View.INVISIBLE);
        }
        Log.d("notification", "notification count is " + notificationList.size());
        adapter = new NotificationAdapter(notificationList, getApplicationContext());
        recyclerView.setAdapter(adapter);
        // The adapter keeps the loaded list, while this field is replaced by an empty one, so the
        // later onPause and onStop logs report zero.
        notificationList = new ArrayList<>();
        sendBroadcastUpdate();
    }

    /**
     * Reads through a separate DbController instance but deletes through the database field, so
     * onCreate must create database before calling this.
     */
    private void removeExpiredNotifications() {
        try {
            DbController db = new DbController(NotificationActivity.this);
            notifications = db.getNotifications();
            for (NotificationItem n : notifications) {
                dateText = n.getExpiryDate();
                Log.d("notification", "Notification exp date " + dateText);
                // One unparsable date throws to the outer catch, which ends the pass and leaves
                // any later notifications unchecked.
                Date expDate = dateFormat.parse(dateText);
                if (isExpired(expDate, currentDate)) {
                    database.deleteNotification(n.getId());
                    Log.d("notification", "one noti is deleted");
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A local broadcast reaches only receivers registered in this app for the "notification"
     * action.
     */
    public void sendBroadcastUpdate() {
        Intent intent = new Intent("notification");
        intent.putExtra("notification", true);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.putExtra("formNotifucationTosetOffer", true);
        // CLEAR_TOP reuses an existing MainActivity and closes any activities stacked above it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable backIcon = getResources().getDrawable(R.drawable.back);
        backIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        noDataLayout= (LinearLayout) findViewById(R.id.noDataLL);
        recyclerView.setHasFixedSize(true);
        database = new DbController(NotificationActivity.this);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        removeExpiredNotifications();
        setupRecyclerView();
        boolean notiViaActionBar = getIntent().getBooleanExtra("notificationViaActionBar", false);
        if (notiViaActionBar) {
            Log.d("notification", "clicked via action bar");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.putExtra("formNotifucationTosetOffer", true);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("notification", "size is " + notificationList.size());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("notification", "size is " + notificationList.size());
    }
}
