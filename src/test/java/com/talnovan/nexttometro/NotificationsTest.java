/*
 * Drives the push handler MyGcmListenerService with hand-built data maps, then checks what
 * DbController stored, what the shadowed NotificationManager shows and what NotificationActivity
 * lists. Each test gets a fresh database from setUp and a backend rule that records requests and
 * serves canned replies, so assertions can read Backend.last for a path. push idles the main
 * looper before it returns, so checks made right after it see the stored row, the local broadcast
 * and the shown notification. The list is opened either from the saved content intent of the first
 * shown notification or from a plain intent, and rows are read by RecyclerView child index.
 */
package com.talnovan.nexttometro;

import static com.talnovan.nexttometro.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import backend.Backend;

import com.google.firebase.messaging.RemoteMessage;
import com.talnovan.nexttometro.fcm.MyGcmListenerService;
import com.talnovan.nexttometro.fcm.MyInstanceIDListenerService;
import com.talnovan.nexttometro.fcm.RegistrationIntentService;
import com.talnovan.nexttometro.subfragment.Next;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Push messages (stored, shown, dropped), token refresh and registration, and the notification list
 * they open, against the push and backend stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Replaced in setUp before every test. Tests read stored notifications through it, and also
     * insert rows directly to build states a push cannot produce, such as an entry that is already
     * expired.
     */
    private DbController db;

    /**
     * JUnit applies a public rule field around every test; Backend.reply and Backend.last below
     * only work while it is active.
     */
    @Rule
    public final TestRule backend = backendStandIn();

    @Before
    public void setUp() throws Exception {
        db = installDb();
    }

    /**
     * Builds the eight-key payload the handler reads. Subject and message are derived from the id,
     * so id 7 gives title News 7 and message Message 7, which later assertions match. Both
     * timestamps use the yyyy-MM-dd HH:mm:ss form, and an end date already past marks the message
     * as expired.
     */
    private static Map<String, String> data(String id, String type, String place, String metro, String created,
            String ends) {
        Map<String, String> data = new HashMap<>();
        data.put("notifiID", id);
        data.put("type", type);
        data.put("notifSubject", "News " + id);
        data.put("notificationMsg", "Message " + id);
        data.put("notifPlaceName", place);
        data.put("notifMetroName", metro);
        data.put("notificationCreationDate", created);
        data.put("notifEndDate", ends);
        return data;
    }

    // Delivers a data message the way the push server does.
    private static void push(Map<String, String> data) {
        // A new service is built and created for every call, as for separate deliveries, and the
        // data map is the only content handed to onMessageReceived.
        Robolectric.buildService(MyGcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage("/topics/global", data, null));
        // Runs the work the handler queued on the main looper, so assertions made straight after
        // push see its effects.
        idle();
    }

    private static List<Notification> shown() {
        // Every notification posted during this test, in posting order; an empty list means
        // nothing was shown.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static NotificationActivity open(Intent intent) {
        return TestSupport.open(NotificationActivity.class, intent);
    }

    private static NotificationActivity openFromNotification() {
        // Opens the list the way a tap on the first notification does: the shadow of its
        // PendingIntent gives back the saved Intent, which then starts NotificationActivity. This
        // throws if no notification was shown.
        return open(shadowOf(shown().get(0).contentIntent).getSavedIntent());
    }

    private static View row(NotificationActivity list, int i) {
        // The index counts laid-out children, not adapter positions; these lists are short enough
        // that index 0 is the first row.
        return ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(i);
    }

    @Test
    public void pushIsStoredOnceShownAndOpensTheList() throws Exception {
        // Collects the extra of each local broadcast the handler sends. Two pushes of one message
        // give [1, 1]: a broadcast goes out on each delivery, but the value does not grow because
        // the repeat adds no row.
        List<String> badges = new ArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                badges.add(intent.getStringExtra("com.controlj.copame.backend.COPAService.COPA_MSG"));
            }
        }, new IntentFilter("com.controlj.copame.backend.COPAService.REQUEST_PROCESSED"));

        Map<String, String> news = data("7", "notification", "Red Fort", "CHANDNI CHOWK", "2026-01-02 10:00:00",
                "2099-12-31 23:59:59");
        push(news);
        // The same notifiID is delivered a second time; the checks below expect still one stored
        // row and one shown notification.
        push(news);
        assertEquals(1, db.getNotifications().size());
        assertEquals("[1, 1]", badges.toString());
        assertEquals(1, shown().size());
        Notification notification = shown().get(0);
        assertEquals("miscellaneous", notification.getChannelId());
        assertEquals("News 7", notification.extras.getString(Notification.EXTRA_TITLE));

        NotificationActivity list = openFromNotification();
        assertEquals("Red Fort", text(row(list, 0), R.id.placename));
        // The stored creation timestamp is reformatted to day, short month name and year for the
        // row.
        assertEquals("02 Jan 2026", text(row(list, 0), R.id.creationDate));
    }

    @Test
    public void expiredAndOfferPushesAreDropped() throws Exception {
        push(data("7", "notification", "Red Fort", "CHANDNI CHOWK", "2026-01-02 10:00:00", "2099-12-31 23:59:59"));
        push(data("8", "notification", "Red Fort", "CHANDNI CHOWK", "2026-01-02 10:00:00", "2020-01-01 00:00:00"));
        push(data("9", "offer", "Red Fort", "CHANDNI CHOWK", "2026-01-02 10:00:00", "2099-12-31 23:59:59"));
        // Only 7 survives: 8 arrives with its end date already past and 9 has type offer, so
        // neither is stored nor shown.
        assertEquals("[7]", Arrays.toString(db.getNotificationUniqCodes()));
        assertEquals(1, shown().size());

        // a resent id whose end date has passed takes the stored one away
        push(data("7", "notification", "Red Fort", "CHANDNI CHOWK", "2026-01-02 10:00:00", "2020-01-01 00:00:00"));
        assertTrue(db.getNotifications().isEmpty());
    }

    @Test
    public void listDropsExpiredShowsNewestFirstAndRowsOpenRouteStoreAndShare() throws Exception {
        // A mutable HashMap copy is needed because insertNotification takes a HashMap and the same
        // map is reused: putAll overwrites every key, so the second insert stores id 6 with a past
        // end date, which a push would have dropped.
        HashMap<String, String> stored = new HashMap<>(data("5", "notification", "Red Fort", "CHANDNI CHOWK",
                "2026-01-02 10:00:00", "2099-12-31 23:59:59"));
        db.insertNotification(stored);
        stored.putAll(data("6", "notification", "India Gate", "CENTRAL SECRETARIAT", "2026-01-04 10:00:00",
                "2020-01-01 00:00:00")); // stored before it expired
        db.insertNotification(stored);
        // Place update with an empty metro name; this is the row whose route button later opens
        // the store listing instead of a route.
        push(data("7", "notification", "update", "", "2026-01-03 10:00:00", "2099-12-31 23:59:59"));

        NotificationActivity list = openFromNotification();
        // Opening the list deletes expired row 6 from the database, leaving 5 and 7.
        assertEquals("[5, 7]", Arrays.toString(db.getNotificationUniqCodes()));
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // Rows run newest creation first: 7 was created a day after 5, so it is row 0, and 6,
        // though newest, is gone.
        assertEquals("update|Red Fort", text(row(list, 0), R.id.placename) + "|" + text(row(list, 1), R.id.placename));

        // On the update row, route starts a VIEW intent to the app's store listing rather than a
        // route screen.
        row(list, 0).findViewById(R.id.route).performClick();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals("android.intent.action.VIEW market://details?id=com.talnovan.nexttometro",
                store.getAction() + " " + store.getDataString());

        row(list, 1).findViewById(R.id.share).performClick();
        Intent share = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text starts with two blank lines, then the place, then the message, each part
        // separated by blank lines.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("\n\nRed Fort \n\nMessage 5\n\n"));

        // On the place row, route starts an activity carrying Selection as place : metro; that
        // intent is then used to start Next, to show it is enough to drive the route screen.
        row(list, 1).findViewById(R.id.route).performClick();
        Intent route = shadowOf(app()).getNextStartedActivity();
        assertEquals("Red Fort : CHANDNI CHOWK", route.getStringExtra("Selection"));
        Robolectric.buildActivity(Next.class, route).setup();
        // Next sends callNextNew.php off the main thread, so the test polls until the backend has
        // recorded it before reading dmrc_key.
        waitFor(() -> Backend.last("callNextNew.php") != null);
        assertEquals("1001", Backend.last("callNextNew.php").get("dmrc_key"));
    }

    @Test
    public void rowReusedFromOneWithNoActionShowsItsRouteButton() {
        db.insertNotification(new HashMap<>(data("5", "notification", "Red Fort", "CHANDNI CHOWK",
                "2026-01-02 10:00:00", "2099-12-31 23:59:59")));
        db.insertNotification(new HashMap<>(data("6", "notification", "", "", "2026-01-03 10:00:00", "2099-12-31 23:59:59")));
        RecyclerView list = open(new Intent(app(), NotificationActivity.class)).findViewById(R.id.recycler_view);
        // Row 0 is entry 6, the newer one; with empty place and metro its route button is hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.route).getVisibility());
        // A fresh holder is bound first to position 0, which hides route, then to position 1, as
        // recycling would. The checks below need the second bind to make the route button and icon
        // visible again and set the directions icon, not keep the state from the first bind.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0); // recycled as the list scrolls
        list.getAdapter().bindViewHolder(holder, 0);
        list.getAdapter().bindViewHolder(holder, 1);
        ImageButton route = holder.itemView.findViewById(R.id.route);
        assertEquals(View.VISIBLE, route.getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.routIcon).getVisibility());
        assertEquals(android.R.drawable.ic_menu_directions, shadowOf(route.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void listWithOnlyExpiredNotificationsShowsTheEmptyView() {
        db.insertNotification(new HashMap<>(data("6", "notification", "India Gate", "CENTRAL SECRETARIAT",
                "2026-01-04 10:00:00", "2020-01-01 00:00:00")));
        // A plain intent with no extras is enough to open the list.
        NotificationActivity list = open(new Intent(app(), NotificationActivity.class)); // as the bell sends it
        assertTrue(db.getNotifications().isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.noDataLL).getVisibility());
        // Opening removed the only, expired row, so the empty view shows and the list is INVISIBLE
        // rather than GONE.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.recycler_view).getVisibility());
    }

    // A token refresh as Firebase delivers it, and the registration service it starts.
    private static void refreshToken() {
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        // onTokenRefresh only starts RegistrationIntentService; Robolectric records started
        // services without running them, so the recorded Intent is read back here.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // The registration service is built from the recorded Intent and handleIntent runs on this
        // thread.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
    }

    @Test
    public void serverRefusalClearsBothFlags() throws Exception {
        // Both flags start true so the test can see them cleared; commit writes synchronously, so
        // the values are in place before the refresh reads them.
        defaults().edit().putBoolean("sentTokenToServer_fcm", true).putBoolean("allreadyRegiter_fcm", true).commit();
        Backend.reply("registerUserNew.php", "{\"status\":\"0\"}");
        refreshToken();
        // Registration replies arrive off the main thread, so the test waits until the flag turns
        // false; the default of true means a missing key would not end the wait.
        waitFor(() -> !defaults().getBoolean("allreadyRegiter_fcm", true));
        assertFalse(defaults().getBoolean("allreadyRegiter_fcm", true));
        assertFalse(defaults().getBoolean("sentTokenToServer_fcm", true));
    }
}
