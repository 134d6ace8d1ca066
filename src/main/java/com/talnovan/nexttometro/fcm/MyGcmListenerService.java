/*
 * Receives Firebase data messages, turns their fields into a notification record and, for
 * non-offer messages that have not expired, replaces any stored record with the same id, stores
 * the new one and posts a system notification. onMessageReceived hands the data map to
 * handleMessageData, which runs removeStoredId, then isExpiredString through isExpired, then the
 * DbController insert, and finally showNotification, which ends with broadcastResult. The
 * broadcast manager is obtained in onCreate before any message arrives. The fields store,
 * storedIds and notificationData are overwritten on every message.
 */
package com.talnovan.nexttometro.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.NotificationActivity;
import com.talnovan.nexttometro.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MyGcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyGcmListenerService";
    DbController store;
    String storedIds[];
    /**
     * Pattern that notifEndDate strings must match; text that does not parse counts as expired in
     * isExpiredString.
     */
    DateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Captured once when the service instance is created, so expiry is measured against that
     * moment rather than against each message's arrival time.
     */
    Date currentDate = new Date();
    LocalBroadcastManager broadcastManager;

    /**
     * Called when a message is received.
     * @param remoteMessage Object representing the message received.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();

        Log.d(TAG, "From: " + from);

        // A data payload takes precedence: when both parts are present only the data is handled,
        // and a notification-only message is just logged.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            Map<String, String> data = remoteMessage.getData();

            handleMessageData(data);
        } else if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    public void handleMessageData(Map<String, String> data) {

        // A new DbController is created for each message and kept in the store field so that
        // removeStoredId works with the same instance.
        store = new DbController(MyGcmListenerService.this);

        String notifiId = data.get("notifiID");
        String notifCreationDate = data.get("notificationCreationDate");
        String subject = data.get("notifSubject");
        String body = data.get("notificationMsg");
        String notifEndDate = data.get("notifEndDate");
        String notifPlaceName = data.get("notifPlaceName");
        String notifMetroName = data.get("notifMetroName");
        String image = data.get("smallIcon");
        String type = data.get("type");
        String n2moffer = data.get("n2mOffer");
        // smallIcon is read and logged but not stored; largeIconURL is stored under the key
        // imageurl and n2mOffer under n2moffer.
        String largeIconURL = data.get("largeIconURL");

        Log.d(TAG, "Offer Id: " + notifiId);
        Log.d(TAG, "notificationCreationDate: " + notifCreationDate);
        Log.d(TAG, "notifSubject: " + subject);
        Log.d(TAG, "notificationMsg: " + body);
        Log.d(TAG, "notifEndDate: " + notifEndDate);
        Log.d(TAG, "notifPlaceName: " + notifPlaceName);
        Log.d(TAG, "notifMetroName: " + notifMetroName);
        Log.d(TAG, "image is : " + image);
        Log.d(TAG, "type is : " + type);
        Log.d(TAG, "n2mOffer is : " + n2moffer);
        Log.d(TAG, "largeIconURL is : " + largeIconURL);
        try {
            // A fresh map per message, so the record passed to insertNotification holds only this
            // message's ten values, with nulls for absent keys.
            notificationData = new HashMap<String, String>();
            notificationData.put("notifSubject", subject);
            notificationData.put("notifPlaceName", notifPlaceName);
            notificationData.put("notifMetroName", notifMetroName);
            notificationData.put("notificationMsg", body);
            notificationData.put("notificationCreationDate", notifCreationDate);
            notificationData.put("notifEndDate", notifEndDate);
            notificationData.put("notifiID", notifiId);
            notificationData.put("type", type);
            notificationData.put("imageurl", largeIconURL);
            notificationData.put("n2moffer", n2moffer);

            // Offers are not shown as notifications
            if (!type.equalsIgnoreCase("offer")) {
                // A missing type key makes equalsIgnoreCase above throw, and the catch below logs
                // it, so nothing is stored or shown. Any row with the same id is deleted before
                // the expiry check, so a resent id removes the earlier record even when the new
                // one turns out expired.
                removeStoredId(notifiId);
                if (!isExpiredString(notifEndDate)) {
                    // The notification is posted only when the insert reports success.
                    if (store.insertNotification(notificationData)) {
                        showNotification(subject, body);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the end time equals today or lies before it; an end time equal to
     * currentDate is expired, one second later is not.
     */
    private Boolean isExpired(Date expDate, Date today) {
        Log.d("notification", "today " + today);
        Log.d("notification", "expdate " + expDate);
        if (expDate.compareTo(today) == 0 || today.after(expDate)) {
            return true;
        }
        return false;
    }

    private void showNotification(String title, String message) {
        Intent resultIntent = new Intent(this, NotificationActivity.class);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous pending intent for this
        // activity and issues a new one each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "miscellaneous");
        mBuilder
                .setSmallIcon(R.drawable.logo_android)
                .setTicker(title)
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentIntent(pendingIntent).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_android)).setContentText(message);
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        Notification notification = mBuilder.build();

        // On API 26 and above this branch first creates or updates the "miscellaneous" channel,
        // whose name and description follow the latest title and message, then posts to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "miscellaneous";
            String channelName = title;


            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(message);


            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(mChannel);
            // Both branches use notification id 1, so each new message replaces the one already
            // shown rather than stacking.
            manager.notify(1, notification);
        } else {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1, notification);
        }

    // Local listeners get result "1" only after a notification has actually been posted.
    broadcastResult("1");
    }

    HashMap<String, String> notificationData;

    /**
     * Returns true for any text that fails to parse, including a null end date, so such messages
     * are neither stored nor shown.
     */
    private Boolean isExpiredString(String expDate) {
        // need to parse a date
        try {
            Log.d("notification", "Notification from GCM exp date " + expDate);
            return isExpired(dateFormat.parse(expDate), currentDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void removeStoredId(String uniq_id) {

        storedIds = store.getNotificationUniqCodes();

        Log.d("notification", "came to check if id exists");
        // Every stored id equal to uniq_id triggers a delete, so duplicate codes in the array lead
        // to repeated deletes of the same id.
        for (String myId : storedIds) {
            if (myId.equals(uniq_id)) {
                Log.d("notification", "yes i found the id");
                store.deleteNotification(uniq_id);
            }
        }

    }

    /**
     * Broadcasts the result locally.
     */
    public void broadcastResult(String result) {

        //Create the intent
        Intent intent = new Intent("com.controlj.copame.backend.COPAService.REQUEST_PROCESSED");

        // A null result still sends the broadcast, only without the extra.
        if (result != null) {
            intent.putExtra("com.controlj.copame.backend.COPAService.COPA_MSG", result);
        }

        //Sends the intent using the local broadcast manager
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Runs once per service instance, before onMessageReceived, and provides the manager that
     * broadcastResult uses without a null check.
     */
    @Override
    public void onCreate() {


        //Gets Broadcastmanager for this context:
        broadcastManager = LocalBroadcastManager.getInstance(this);

    }
}
