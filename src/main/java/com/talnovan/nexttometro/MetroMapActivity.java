/*
 * Shows the metro map image, first trying to fetch a newer one from a sync service and otherwise
 * falling back to the copy stored through DbController. onCreate checks connectivity: when offline
 * it shows the stored map at once, and when online it loads an ad and constructs MapSyncRequest,
 * whose constructor reads the last sync date from preferences and posts it. A reply naming a map
 * URL starts MapImageTask, which downloads the image, replaces the stored map and records the new
 * update date. Every other outcome (empty reply, failure, or the three-second timeout) ends in
 * showMetroMap, which also dismisses the progress dialog.
 */
package com.talnovan.nexttometro;

import cz.msebera.android.httpclient.Header;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.talnovan.nexttometro.customclasses.NetworkChecker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetroMapActivity extends AppCompatActivity {

    private SubsamplingScaleImageView mapView;
    private ProgressDialog progressDialog;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Handler handler;
    private AdView adView;
    private DbController database;
    /**
     * mapUrl is written by parseSyncResponse and read by MapImageTask.downloadBitmap, so the parse
     * must finish before the task runs.
     */
    private String mapUrl = "", appVersion;
    /**
     * Sent as the sync date until a stored value from preferences replaces it in loadLastUpdated.
     */
    private String lastSyncDate = "2018-11-22 00:00:01";
    /**
     * Set from the sync reply and saved to preferences only after a downloaded map has been
     * stored.
     */
    private String mapUpdatedOn = "";
    private String syncTime;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private String storedUpdatedOn;

    /**
     * Always reads the map back from the database instead of using a freshly downloaded bitmap, so
     * the view shows whatever was last saved. It ends every sync path by dismissing the dialog.
     */
    private void showMetroMap() {
        DbController db = new DbController(getApplicationContext());
        Bitmap map = db.getMetroMap();
        // A null map means nothing has been stored yet, so the user is asked to go online.
        if (map != null) {
            mapView.setImage(ImageSource.bitmap(map));
        }
        else {
            Toast.makeText(this, "Kindly Turn on Internet Connection to get latest Metro Map", Toast.LENGTH_SHORT).show();
        }
        // The dialog exists only after the sync request's onStart, so on the offline path it is
        // null.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.metro_map_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable backIcon = getResources().getDrawable(R.drawable.back);
        backIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        database = new DbController(getApplicationContext());
        handler = new Handler();
        mapView = (SubsamplingScaleImageView) findViewById(R.id.imageView);
        mapView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        adView= (AdView) findViewById(R.id.adView);
        AdRequest adRequest = null;
        NetworkChecker checker = new NetworkChecker(getApplicationContext());
        Boolean networkAvailable = checker.isConnected();
        if (networkAvailable) {
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // The constructor alone starts the sync chain, so the instance is not kept.
            new MapSyncRequest();
        }
        else {
            showMetroMap();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public class MapSyncRequest {

        public MapSyncRequest() {
            // prefs and prefsEditor are outer fields, so MapImageTask later commits through this
            // same editor.
            prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
            prefsEditor = prefs.edit();
            loadLastUpdated();
        }

        private void loadLastUpdated() {
            // A null result means no map has ever been saved, and the default date is kept.
            storedUpdatedOn = prefs.getString("myMapUpdatedOn", null);
            if (storedUpdatedOn != null) {
                lastSyncDate = storedUpdatedOn;
            }
            requestSync();
        }

        // Returns the map URL of the last entry, or "" when there is none
        public String parseSyncResponse(String response) {
            // Example: for [{lastMapUpdatedOn:A, mapurl:u1},{lastMapUpdatedOn:B, mapurl:u2}] the
            // loop sets mapUpdatedOn to A and returns u2.
            try {
                // Reset first so that a reply which fails to parse as an array returns "" and
                // leads to the stored map.
                mapUrl = "";
                JSONArray syncData = new JSONArray(response);
                // An empty array leaves this null and the URL "".
                mapUpdatedOn = null;
                if (syncData.length() != 0) {
                    for (int i = 0; i < syncData.length(); i++) {
                        JSONObject obj = (JSONObject) syncData.get(i);
                        String updatedOn = obj.get("lastMapUpdatedOn").toString();
                        if (i == 0) {
                            mapUpdatedOn = updatedOn;
                        }
                        mapUrl = obj.get("mapurl").toString();
                    }
                    Log.d("MetroMapActivity", "Response URL ::: " + mapUrl);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            return mapUrl;
        }

        public void requestSync() {
            // syncTime is written here but not read anywhere in this class.
            syncTime = DateFormat.getTimeInstance().format(new Date());
            com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("myMapUpdatedOn", lastSyncDate);
            Log.d("MetroMapActivity", "last sync date is : " + lastSyncDate);
            params.put("myAppVersion", appVersion);
            client.post("http://transitapp.example/AndroidCommonFiles/dmrcMap/syncMap.php", params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // Cancels the pending timeout so it does not show the stored map while the new
                    // image is still downloading.
                    handler.removeCallbacks(syncTimeoutRunnable);
                    try {
                        String response = new String(bytes, "UTF-8");
                        Log.d("MetroMapActivity", " Response is " + response);
                        if (!response.equalsIgnoreCase("")) {
                            String url = parseSyncResponse(response);
                            if (!url.equalsIgnoreCase("")) {
                                MapImageTask mapImageTask = new MapImageTask();
                                mapImageTask.execute();
                                // Returns without dismissing the dialog, because MapImageTask's
                                // onPostExecute ends in showMetroMap.
                                return;
                            }
                            else {
                                showMetroMap();
                            }
                        }
                        else {
                            showMetroMap();
                        }
                    }
                    catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    handler.removeCallbacks(syncTimeoutRunnable);
                    Log.d("MetroMapActivity", "onFailure :::::::: " + statusCode);
                    showMetroMap();
                }

                @Override
                public void onStart() {
                    // The dialog is created here as non-cancelable, and the next line makes it
                    // cancelable with the back key.
                    progressDialog = ProgressDialog.show(MetroMapActivity.this, "Loading", "Please wait...", false, false);
                    progressDialog.setCancelable(true);
                    Log.d("MetroMapActivity", "in onStat of sync");
                    // Arms a three-second fallback to the stored map. Each callback removes it
                    // again, so it only fires when no reply arrives in time.
                    handler.postDelayed(syncTimeoutRunnable, 3000);
                }

                @Override
                public void onFinish() {
                    handler.removeCallbacks(syncTimeoutRunnable);
                    Log.d("MetroMapActivity", "Dialog canceled");
                }
            });
        }
    }

    public class MapImageTask extends AsyncTask<Void, Void, Void> {

        private Bitmap bitmap = null;

        /**
         * Runs on the background thread and returns null on any exception, including a malformed
         * URL, a network error or a stream that BitmapFactory cannot decode.
         */
        private Bitmap downloadBitmap() {
            Log.d("MetroMapActivity", "Image URL ::: " + mapUrl);
            Bitmap map;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(mapUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream in = connection.getInputStream();
                map = BitmapFactory.decodeStream(in);
                in.close();
                return map;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Disconnects on both the success and the failure path.
                if (connection != null) connection.disconnect();
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            bitmap = downloadBitmap();
            return null;
        }

        /**
         * Re-encodes the downloaded image as PNG bytes for storage. PNG is lossless, so the
         * quality argument 0 is ignored.
         */
        public byte[] toPngBytes(Bitmap bitmap)
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
            return bytes.toByteArray();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (bitmap != null) {
                byte[] imageData = toPngBytes(bitmap);
                Log.d("MetroMapActivity", "Image Data ::: " + imageData);
                database.clearMetroMap();
                database.insertMetroMap(imageData);
                showMetroMap();
                // The date is committed only after the map is stored, so a failed download keeps
                // the old date and the next sync asks again.
                prefsEditor.putString("myMapUpdatedOn", mapUpdatedOn);
                prefsEditor.commit();
            }
            else {
                showMetroMap();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    // Falls back to the stored map when the sync request takes too long
    Runnable syncTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing itself makes no difference here, since the runnable has already been taken
            // off the queue when it runs.
            handler.removeCallbacks(syncTimeoutRunnable);
            showMetroMap();
        }
    };
}
