/*
 * Keeps the local offer table in step with a remote offer feed and counts the offers that are
 * currently live. The one-argument constructor reads the last sync stamp from the "MyPref"
 * preferences and posts it with the app version to the server. It then loads the stored offers.
 * When the response arrives, processOffers stores the newer entries and saves a new stamp, and the
 * finish handler prunes expired rows and recounts. The two-argument constructor skips the network
 * and only prunes and recounts. Both paths share the fields today, dateFormat, activeOffers and
 * activeOfferCount.
 */
package com.talnovan.nexttometro.customclasses;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.model.OfferItem;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersSyncManager {
	SharedPreferences preferences;
	/**
	 * A single editor used by processOffers; its puts take effect only when commit runs.
	 */
	SharedPreferences.Editor preferencesEditor;
	Context context;
	
	DbController dbHelper;
	String appVersion;
	String savedSyncDate;

	/**
	 * Scratch dates for processOffers: the parsed stamp of the current entry and the parsed stamp
	 * of the previous sync.
	 */
	Date updateDate, lastSyncDate;
	String syncTimeText;
	String offerDateText = "";
	String emptyString = "";
	/**
	 * Captured once per instance, so expiry and creation checks compare against construction time,
	 * not the moment a response arrives.
	 */
	Date today = new Date();
	/**
	 * Every date string from the database, the preferences and the server must match this pattern,
	 * or parse throws ParseException.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	List<OfferItem> allOffers;
	/**
	 * In-memory list that deleteOffer searches; it is refreshed from the database by
	 * initFromPreferences and again after each response.
	 */
	List<OfferItem> activeOffers = new ArrayList<OfferItem>();
	/**
	 * Stays 0 after the one-argument constructor until the request finishes and onFinish recounts;
	 * the two-argument constructor fills it before returning.
	 */
	public Integer activeOfferCount = 0;

	HashMap <String,String> notificationData;
	/**
	 * Stamp sent when no sync has been saved yet; initFromPreferences replaces it with the saved
	 * value.
	 */
	String defaultSyncDate = "2016-10-20 21:10:00";
	
	public OffersSyncManager(Context ctx) {
		this.context = ctx;
		dbHelper = new DbController(ctx);
		preferences = (ctx.getApplicationContext()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);// 0 - for private mode
		preferencesEditor = preferences.edit();
		try {
			// If the package lookup fails, appVersion stays null.
			appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Starts the network sync, so building an instance with this constructor issues a request.
		initFromPreferences();
	}
	//to calculate offer count
	public OffersSyncManager(Context ctx,String check) {
		// Runs the same prune, reload and filter sequence as onFinish, synchronously and without
		// contacting the server.
		this.context = ctx;
		dbHelper = new DbController(ctx);
		preferences = (ctx.getApplicationContext()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);// 0 - for private mode
		preferencesEditor = preferences.edit();
		activeOfferCount = 0;
		removeExpiredOffers();
		activeOffers = dbHelper.getOffers();
		filterActiveOffers(activeOffers);
		activeOfferCount = activeOffers.size();
	}
	/**
	 * An offer counts as expired when its end date equals or precedes the reference time. For
	 * example, an end stamp one second before today gives true, and one second after gives false.
	 */
	private Boolean isExpired(Date expiryDate, Date currentDate) {
		Log.d("offer", "today " + currentDate);
		Log.d("offer", "expdate " + expiryDate);
		return expiryDate.compareTo(currentDate) == 0
				|| currentDate.after(expiryDate);
	}

	/**
	 * Keeps offers whose creation stamp is not after today, so offers dated in the future are
	 * hidden. A parse failure on any offer stops the loop, leaving only the offers kept so far,
	 * which the callers then count.
	 */
	private void filterActiveOffers(List<OfferItem> OfferList) {
		try {
			// A fresh list, so the caller's argument (often the old activeOffers) is iterated
			// while this field is replaced.
			activeOffers = new ArrayList<OfferItem>();
			for (OfferItem offer : OfferList) {
				offerDateText = offer.getCreationDate();
				Log.d("offer", "offer create date " + offerDateText);
				if (isOnOrBefore(dateFormat.parse(offerDateText), today)) {
					activeOffers.add(offer);
				}
			}
			activeOfferCount = activeOffers.size();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	/**
	 * True when the creation date is equal to or earlier than the reference time.
	 */
	private Boolean isOnOrBefore(Date creationDate, Date currentDate) {
		Log.d("offer", "today " + currentDate);
		Log.d("offer", "expdate " + creationDate);
		return creationDate.compareTo(currentDate) == 0
				|| creationDate.before(currentDate);
	}

	/**
	 * Deletes each stored offer whose end date is on or before today, reading the expiry list
	 * through a second DbController. An unparsable end date aborts the scan, so the offers after
	 * it go unchecked.
	 */
	private void removeExpiredOffers() {
		try {
			allOffers = new DbController(context).getOfferExpiries();
			for (OfferItem offer : allOffers) {
				offerDateText = offer.getEndDate();
				Log.d("offer", "offer exp date "+offerDateText);
				if (isExpired(dateFormat.parse(offerDateText), today)) {
					
					dbHelper.deleteOffer(offer.getNotificationId());
					Log.d("offer", "one offer is deleted");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    /**
     * Uses the saved stamp when there is one, then fires the request. The offers are read from the
     * database at once, before the asynchronous response, so deleteOffer later matches against
     * this snapshot.
     */
    private void initFromPreferences() {
    	savedSyncDate = preferences.getString("myOffersUpdatedOn", null); 
    	if (savedSyncDate != null){
    		defaultSyncDate = savedSyncDate; 
    	}
        sync();
        activeOffers = dbHelper.getOffers();
    }

    /**
     * Posts the last sync stamp and the app version. The handler methods run when the response
     * comes back, not before this method returns.
     */
    public void sync() {
        Date today = new Date();
        // This local today shadows the field and only feeds syncTimeText.
        syncTimeText = DateFormat.getTimeInstance().format(today);
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        RequestParams params = new RequestParams();
        
        params.put("myOffersUpdatedOn", defaultSyncDate);
        Log.d("last sync date is", defaultSyncDate);
        params.put("myAppVersion", appVersion);
        client.post("https://offers.example/AndroidFilesV5.5/getNewOffers.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFinish() {
                // Runs after success or failure, so the prune and recount happen even when the
                // request fails.
                activeOfferCount = 0;
                removeExpiredOffers();
                activeOffers = dbHelper.getOffers();
                filterActiveOffers(activeOffers);
                activeOfferCount = activeOffers.size();
                
            }

            @Override
            public void onStart() {
            	Log.d("for", "in onStat of sync");
                
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            }

			@Override
            public void onSuccess(int statusCode,  Header[] headers, byte[] response) {
		    	String str = "";
				try {
					// If decoding fails, str stays empty; processOffers then fails to parse it as
					// JSON and only logs the error.
					str = new String(response, "UTF-8");
					Log.d("responce", " offer is "+str);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
		    	try {

		    		// A ParseException from any stamp ends processing here. Rows inserted before
		    		// it stay, but no new stamp is saved.
		    		processOffers(str);
		    		Log.d("responce", " All offer inserted into db");


		    	} catch (ParseException e) {
					e.printStackTrace();
				}
                
            }
        });
	}

	/**
	 * Walks the JSON array in order, treating the first entry's updateDate as the newest. Each
	 * entry newer than defaultSyncDate is stored until one is not newer. For example, with entries
	 * A and B newer than the stored stamp and C older, A and B are stored, C stops the loop, and
	 * A's stamp is saved for the next sync.
	 */
	public void processOffers(String response) throws ParseException {

		String updateDateText = null;
		String latestSyncDate = null;
		lastSyncDate = dateFormat.parse(defaultSyncDate);
		try {
			JSONArray jSonArray = new JSONArray(response);

			// An empty array writes nothing, so the saved stamp and referalactive are left as they
			// were.
			if (jSonArray.length() != 0) {
				for (int i = 0; i < jSonArray.length(); i++) {
					JSONObject jSonObject = (JSONObject) jSonArray.get(i);
					updateDateText = jSonObject.get("updateDate").toString();
					// Recorded even when this first entry turns out not to be newer, so any
					// non-empty response replaces the saved stamp.
					if (i == 0) {
						latestSyncDate = updateDateText;
					}
					updateDate = dateFormat.parse(updateDateText);
					if (updateDate.after(lastSyncDate)) {
						String notifiID = jSonObject.get("notifiID").toString();
						String notificationCreationDate = jSonObject
								.get("notificationCreationDate").toString();
						String notifSubject = jSonObject.get("notifSubject")
								.toString();
						String notificationMsg = jSonObject.get(
								"notificationMsg").toString();

						String notifEndDate = jSonObject.get("notifEndDate")
								.toString();
						String notifPlaceName = jSonObject.get("notifPlaceName")
								.toString();
						String notifMetroName = jSonObject.get("notifMetroName")
								.toString();
						String type = jSonObject.get("type").toString();
						String image_url = jSonObject.get("largeIconURL")
								.toString();

						notificationData = new HashMap<String, String>();

						notificationData.put("notifSubject", notifSubject);
						notificationData.put("notifPlaceName", notifPlaceName);
						notificationData.put("notifMetroName", notifMetroName);
						notificationData.put("notificationMsg", notificationMsg);
						notificationData.put("notificationCreationDate",
								notificationCreationDate);
						notificationData.put("notifEndDate", notifEndDate);
						notificationData.put("notifiID", notifiID);
						notificationData.put("type", type);
						notificationData.put("imageurl", image_url);

						// Deleting first makes the insert replace an existing copy of the same
						// offer instead of adding a second row.
						if (context != null) {
							deleteOffer(notifiID);
							dbHelper.insertOffer(notificationData);
						}

					} else {
						// stop at the first entry not newer than the last sync
						break;
					}
				}

				// commit writes synchronously, and referalactive is set to "1" on every non-empty
				// response.
				preferencesEditor.putString("myOffersUpdatedOn",latestSyncDate);
				preferencesEditor.putString("referalactive","1");
				preferencesEditor.commit();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Deletes the stored row only if the id is found in activeOffers; an id not in that list
	 * leaves the database untouched. The search stops at the first match.
	 */
	public void deleteOffer(String notificationId) {
		for (OfferItem offer : activeOffers) {
			if (offer.getNotificationId().equals(notificationId)) {
				dbHelper.deleteOffer(offer.getNotificationId());
				break;
			}
		}
	}
}
