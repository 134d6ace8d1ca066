/*
 * Shows one offer in detail. The offer's code, name, text, image name and coordinates come from
 * the launching Intent. The offer image is downloaded on a background thread. Back on the main
 * thread the basic fields are shown, and the offer id, device id, app version and coordinates are
 * posted to the server. The JSON reply fills the merchant, contact and location fields and reveals
 * the content. These activity fields are shared state: the image task writes offerBitmap and the
 * HTTP handler writes the contact strings and coordinates, and the click listeners read them
 * later, at click time.
 */
package com.talnovan.nexttometro.subfragment;

import cz.msebera.android.httpclient.Header;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talnovan.nexttometro.R;

import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferDetailsActivity extends AppCompatActivity {

    ScrollView scrollView;
    String imageUrl = "", offerCode,offerName,offer,offerDetails;
    String placeName, metroName, mobile, phone, landline, email, website, address, route;
    private TextView merchantNameView, offerDetailsView, offerCodeView, metroNameView, mobileView,
            mobileAlterView, landlineView, emailView, webAddressView, placeAddressView, routeView;
    private Button clamButton;
    private ImageView offerImageView ;
    private LinearLayout mobileAlterLayout, landlineLayout, webAddressLayout;
    /**
     * Both are filled in onCreate before the request is sent, because the request includes them;
     * until then they stay empty.
     */
    String deviceId = "", appVersion = "";

    /**
     * Taken from the Intent with a default of 0.0, so an offer launched without coordinates sends
     * "0.0" for each.
     */
    private Double latitude, longitude;

    /**
     * Stay empty unless the server reply carries mLatitude and mLongitude; the map click treats
     * empty as "no location".
     */
    String latitudeText= "", longitudeText = "";
    /**
     * Created in the image task's onPreExecute and dismissed by the HTTP callbacks, so it spans
     * both the image download and the details request.
     */
    private ProgressDialog progressDialog;

    /**
     * After parsing, this holds the last element of the reply array.
     */
    JSONObject offerJson = null;
    /**
     * Written on the background thread and read on the main thread only after onPostExecute; it
     * stays null if the download fails.
     */
    private Bitmap offerBitmap = null;
    private ImageView locationImageView;
    String mapUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offer_details_activity_again);

        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // SRC_ATOP tints only the drawable's opaque pixels, so the back arrow keeps its shape but
        // turns white.
        Drawable drawable= getResources().getDrawable(R.drawable.back);
        drawable.setColorFilter(getResources().getColor(R.color.white),
                android.graphics.PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        scrollView = (ScrollView) findViewById(R.id.scrollviewForOfferdetails);
        clamButton = (Button) findViewById(R.id.clamButton);
        merchantNameView = (TextView) findViewById(R.id.marchantName);
        placeAddressView = (TextView) findViewById(R.id.placeAddress);
        offerDetailsView = (TextView) findViewById(R.id.marchantOfferdetails);
        offerCodeView = (TextView) findViewById(R.id.offercode);
        offerImageView = (ImageView) findViewById(R.id.offerImage);
        metroNameView = (TextView) findViewById(R.id.metroName);
        mobileView = (TextView) findViewById(R.id.mobileNum);
        emailView = (TextView) findViewById(R.id.emailid);
        mobileAlterLayout = (LinearLayout) findViewById(R.id.mobileAlterLO);
        landlineLayout = (LinearLayout) findViewById(R.id.landlineLO);
        webAddressLayout = (LinearLayout) findViewById(R.id.webAddLO);
        mobileAlterView = (TextView) findViewById(R.id.mobileAlter);
        landlineView = (TextView) findViewById(R.id.landLineNumber);
        webAddressView = (TextView) findViewById(R.id.webAddress);
        routeView = (TextView) findViewById(R.id.routeFromMetro);
        locationImageView = (ImageView) findViewById(R.id.locationonmap);

        clamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // ANDROID_ID is sent to the server as the deviceid parameter.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Must run before fetchOfferDetails, which sends appVersion.
        loadAppVersion();

        offerCode = getIntent().getStringExtra("offerCode");
        offerName = getIntent().getStringExtra("offerName");
        offer = getIntent().getStringExtra("offer");
        offerDetails = getIntent().getStringExtra("offerDetails");
        imageUrl = getIntent().getStringExtra("imageurl");
        // A missing extra yields 0.0, not null, so latitude and longitude are never null here.
        latitude = getIntent().getDoubleExtra("latitude", 0.0);
        longitude = getIntent().getDoubleExtra("longitude", 0.0);

        Log.d("offer", "offer code for applying is in offerdetailsActivity: " + offerCode );


            // Hidden until showDetails runs with server data, so the user never sees the layout
            // with only half its fields filled.
            scrollView.setVisibility(View.GONE);


        // Any value without "http" anywhere in it is treated as a bare file name and prefixed with
        // the server's image folder; for example "a.jpg" becomes that folder path followed by
        // "a.jpg".
        if (!imageUrl.contains("http")) {
            imageUrl = "http://api.example/admin/images/placePic/" + imageUrl;            // offer details fetched here and image downloaded, basic details added
        }

        // In post execute, offer details added
        new ImageLoadTask(getApplicationContext(), OfferDetailsActivity.this,imageUrl).execute();


        // The listeners are attached now but read mobile, landline and the coordinate texts when
        // clicked, so they use whatever the server reply has filled in by then.
        setupCallListeners();
        setupMapListener();
    }

    /**
     * Downloads the offer image off the main thread, then on the main thread starts the details
     * request and shows the Intent-supplied fields.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Void> {


        private OfferDetailsActivity activity;
        private String imageUrl;
        private Context context;

        public ImageLoadTask(Context context, OfferDetailsActivity activity, String imageUrl) {
            this.context = context;
            this.imageUrl = imageUrl;
            this.activity = activity;
        }

        /**
         * Decodes straight from the connection stream; any exception is swallowed and yields null,
         * which callers treat as "no image".
         */
        private Bitmap downloadBitmap(String url) {
            Bitmap bitmap = null;
            try {
                bitmap =  BitmapFactory.decodeStream(new URL(url).openConnection().getInputStream());
            } catch (Exception  e) {
            }
            return bitmap;
        }

        @Override
        protected Void doInBackground(Void... params) {

            offerBitmap = downloadBitmap(imageUrl);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // fetchOfferDetails returns at once, so showBasicDetails fills the views first;
            // showDetails later overwrites the merchant name with the server's placeName.
            fetchOfferDetails();
            activity.showBasicDetails();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show is called with cancelable false, then setCancelable(true) lets the back key
            // dismiss the dialog.
            progressDialog = ProgressDialog.show(OfferDetailsActivity.this, "Loading", "Please wait...", false, false);
            progressDialog.setCancelable(true);
        }
    }



    /**
     * Posts form parameters to the offer-details endpoint; the handler callbacks run on the main
     * thread, so they may touch views directly.
     */
    private void fetchOfferDetails() {

        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        // Timeout is in milliseconds, so 10 seconds.
        client.setTimeout(10000);

        RequestParams params = new RequestParams();
        params.put("offerId", offerCode);
        params.put("deviceid", deviceId);
        params.put("appVersion", appVersion);
        // String.valueOf on the Double gives its decimal text, for example 28.6 becomes "28.6".
        params.put("latitude",String.valueOf(latitude));
        params.put("longitude",String.valueOf(longitude));

        Log.d("offer", "Sending offerCode to server : "+ offerCode);
        client.post("http://api.example/AndroidFilesV5.5/offerDetail.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.d("offer", "on success");

                try {
                    String responseString = new String(response, "UTF-8");

                    Log.d("offer", "response after sending offer code " + responseString);
                    try {
                        // Dismissed before parsing so the dialog is gone even when parsing throws.
                        progressDialog.dismiss();
                        JSONArray jsonArray = new JSONArray(responseString);

                        // Each element overwrites the same fields and calls showDetails, so with
                        // several elements the last one is what remains on screen. An empty array
                        // shows nothing, and the content stays hidden.
                        if(jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {

                                offerJson = (JSONObject) jsonArray.get(i);
                                // get throws JSONException when a key is missing, which ends the
                                // loop and shows the toast below; only the two coordinate keys are
                                // optional, checked with has.
                                placeName = offerJson.get("placeName").toString();              //have to show
                                metroName = offerJson.get("metroName").toString();//have to show
                                mobile = offerJson.get("mobile").toString();//have to show
                                phone = offerJson.get("phone").toString();
                                landline = offerJson.get("landline").toString();//have to show
                                email = offerJson.get("email").toString();//have to show
                                website = offerJson.get("website").toString();//have to show
                                address = offerJson.get("mAddress").toString();//have to show
                                route = offerJson.get("mRoute").toString();

                                if(offerJson.has("mLatitude")) {
                                    latitudeText = offerJson.get("mLatitude").toString();
                                }
                                if(offerJson.has("mLongitude")) {
                                    longitudeText = offerJson.get("mLongitude").toString();
                                }
                                showDetails();
                            }
                        }

                    }
                    catch(JSONException jsonException){
                        jsonException.printStackTrace();
                        Toast.makeText(OfferDetailsActivity.this, "Sorry offer details not available", Toast.LENGTH_SHORT).show();
                    }
                }
                catch(UnsupportedEncodingException encodingException){ encodingException.printStackTrace(); }}



            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {

                // On a network or HTTP error the content stays hidden and only the toast appears.
                progressDialog.dismiss();
                Toast.makeText(OfferDetailsActivity.this, "Sorry offer details not available", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFinish() {

                super.onFinish();
                // onFinish follows either success or failure, so the dialog is dismissed here as
                // well.
                progressDialog.dismiss();
            }

        });
    }

    /**
     * Copies the server fields into the views. Optional rows are hidden instead of being shown
     * blank, and the content becomes visible only at the end.
     */
    private void showDetails(){

        merchantNameView.setText(placeName);
        offerDetailsView.setText(offerDetails);
        metroNameView.setText(metroName);
        mobileView.setText(mobile);
        emailView.setText(email);
        placeAddressView.setText(address);
        routeView.setText(route);

        // An empty alternate number hides its whole row, label included.
        if (phone.equalsIgnoreCase("") || phone == null ) {
            mobileAlterLayout.setVisibility(View.GONE);
        } else mobileAlterView.setText(phone);

        if (landline.equalsIgnoreCase("") || landline == null) {
            landlineLayout.setVisibility(View.GONE);
        } else landlineView.setText(landline);

        if (website.equalsIgnoreCase("") || website == null) {
            webAddressLayout.setVisibility(View.GONE);
        } else webAddressView.setText(website);

        // If the download failed, the image set by showBasicDetails stays as it is.
        if(offerBitmap != null) {
            offerImageView.setImageBitmap(offerBitmap);
        }

        scrollView.setVisibility(View.VISIBLE);

    }

    /**
     * Uses only Intent values; the offer code view is set only here, because the server reply is
     * not read for it.
     */
    private void showBasicDetails() {

        merchantNameView.setText(offerName);
        offerDetailsView.setText(offerDetails);
        offerCodeView.setText(offerCode);
        // A null bitmap clears the image view.
        offerImageView.setImageBitmap(offerBitmap);
    }

    /**
     * Registers a call-state listener, then makes the phone numbers clickable; ACTION_DIAL opens
     * the dialer with the number filled in, and the user still places the call.
     */
    private void setupCallListeners() {

        PhoneCallListener phoneListener = new PhoneCallListener();
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);

        mobileView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent call = new Intent(Intent.ACTION_DIAL);
                // fromParts builds a tel: URI from the raw string and encodes any characters it
                // needs to.
                call.setData(Uri.fromParts("tel", mobile, null));

                startActivity(call);

            }
        });


        landlineView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent call = new Intent(Intent.ACTION_DIAL);
                call.setData(Uri.fromParts("tel", landline, null));

                startActivity(call);

            }
        });
    }

    private void setupMapListener(){

        locationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both coordinates must be non-empty; if either is missing, the toast is shown
                // instead of opening a map.
                if(!(latitudeText.equalsIgnoreCase("") || longitudeText.equalsIgnoreCase("") )){

                    // Built from the raw coordinate texts, so it is rebuilt on every click with
                    // the values currently stored.
                    mapUrl = "https://www.google.co.in/maps/place/" + latitudeText + " ,+" + longitudeText;
                    Intent intent = new Intent(Intent.ACTION_VIEW
                            ,
                            Uri.parse(mapUrl));
                    startActivity(intent);
                } else {
                    Toast.makeText(OfferDetailsActivity.this, "Sorry route not available", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Tracks a call's end: OFFHOOK sets the flag, and the next IDLE logs and clears it. An IDLE
     * with no OFFHOOK before it only logs.
     */
    private class PhoneCallListener extends PhoneStateListener {

        private boolean offHook = false;

        String logTag = "LOGGING 123";

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            if (TelephonyManager.CALL_STATE_RINGING == state) {

                Log.i(logTag, "RINGING, number: " + incomingNumber);
            }

            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {

                Log.i(logTag, "OFFHOOK");
                offHook = true;
            }

            if (TelephonyManager.CALL_STATE_IDLE == state) {

                Log.i(logTag, "IDLE");
                if (offHook) {
                    Log.i(logTag, "restart app");
                    offHook = false;
                }
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow closes this activity and returns to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the versionName of this app's own package; the lookup uses the app's own package name,
     * and the exception is only logged.
     */
    private void loadAppVersion() {
        PackageManager manager = getApplicationContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersion = info.versionName;
    }

}
