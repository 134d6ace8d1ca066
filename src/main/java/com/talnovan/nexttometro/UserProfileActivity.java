/*
 * Screen where the user enters a name, mobile number, email and metro card number, uploads them to
 * a profile service, and on success stores them in the local database through DbController and
 * locks the fields. On open it prefills fields from the "MyPref" preferences. If no profile is
 * known yet, it fetches one by device id and inserts each returned record locally, then shows
 * whatever local profile exists. Flags in the default SharedPreferences
 * ("userprofileupdatedtolocal", "userprofileupdatedtoserver", "userprofilefetchedfromserver")
 * decide whether to fetch, whether to replace the stored row, and whether to start locked. The
 * edit button unlocks the fields for another upload.
 */
package com.talnovan.nexttometro;

import cz.msebera.android.httpclient.Header;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talnovan.nexttometro.customclasses.NetworkChecker;
import com.talnovan.nexttometro.model.LocalUserProfile;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends AppCompatActivity  {

    private EditText nameEdit;
    private EditText mobileEdit;
    private EditText emailEdit;
    private EditText metroCardEdit;
    private Button saveButton;
    private Button editButton;
    private ImageView imagePreview;
    private CheckBox termsCheckBox;
    private TextView termsText;
    private LinearLayout termsLayout;

    private TextView errorText;

    private SharedPreferences.Editor editor;
    /**
     * Points at whichever preferences were assigned last: the "MyPref" file in loadSavedProfile,
     * the default preferences everywhere else. handleProfileResponse writes flags through this
     * field, so it must hold the default preferences by the time a fetch returns.
     */
    private SharedPreferences prefs;

    private String versionName;
    /**
     * True when the email field is empty or matches the pattern. The email watcher updates it, and
     * both the watchers and the save click read it.
     */
    boolean emailValid = true;
    /**
     * Sent with uploads as "deviceid". fetchProfile sends MainActivity.deviceId instead of this
     * value.
     */
    private String deviceId = "";
    private ProgressDialog progressDialog;


    private LocalUserProfile userProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The back arrow is tinted white with SRC_ATOP, which keeps its shape and changes only its
        // colour.
        Drawable upArrow = getResources().getDrawable(R.drawable.back);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadVersionName();
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        nameEdit = (EditText) findViewById(R.id.name);
        mobileEdit = (EditText) findViewById(R.id.mobile);
        emailEdit = (EditText) findViewById(R.id.email);
        metroCardEdit = (EditText) findViewById(R.id.metrocard);
        saveButton = (Button) findViewById(R.id.savetoserver);
        editButton = (Button)findViewById(R.id.editbtn);

        imagePreview = (ImageView)findViewById(R.id.imgPreview);

        errorText = (TextView)findViewById(R.id.txtPercentage);
        errorText.setVisibility(View.GONE);

        termsCheckBox = (CheckBox)findViewById(R.id.tccheckbox);
        termsText = (TextView)findViewById(R.id.tctxt);
        termsText.setTextColor(getResources().getColor(R.color.green));
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsLayout = (LinearLayout)findViewById(R.id.tncll);

        // Watchers are attached before the saved values are filled in, so the setText calls in
        // loadSavedProfile already run them and can enable the save button.
        addTextWatchers();
        loadSavedProfile();
        setupSaveButton();

        // Reassigned because loadSavedProfile has just pointed prefs at "MyPref". The profile
        // flags read below and written in handleProfileResponse live in the default preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isProfileFetchedFromServer = prefs.getBoolean("userprofilefetchedfromserver", false);
        // Fetching repeats on every open until an inserted server row sets the flag or a profile
        // is stored locally. An empty array or a failed insert leaves it false.
        if (!isProfileFetchedFromServer && !prefs.getBoolean("userprofileupdatedtolocal", false)) {
            fetchProfile();
        }

        // Read immediately after fetchProfile starts. Because the fetch is asynchronous, this sees
        // the flag as it was before any server data arrived. fetchProfile's onFinish calls
        // loadLocalProfile again for that case.
        boolean isProfileInserted = prefs.getBoolean("userprofileupdatedtolocal", false);

        if (isProfileInserted) {
            loadLocalProfile();
        } else {
            // With no stored profile there is nothing to edit, so only the save path is offered.
            editButton.setVisibility(View.GONE);
        }

        setupEditButton();

    }

    /**
     * Prefills name, mobile and email from the "MyPref" file and shows the stored image URI.
     * Absent keys leave those fields as the layout set them. The metro card field is not filled
     * from here.
     */
    private void loadSavedProfile () {

        prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = prefs.edit();

        String name = prefs.getString("username", null);
        String mobile = prefs.getString("usermobile", null);
        String email = prefs.getString("useremail", null);
        String imagePath = prefs.getString("imagepath", null);

        if (name != null)
            nameEdit.setText(name);
        if (mobile != null)
            mobileEdit.setText(mobile);
        if (email != null)
            emailEdit.setText(email);

        Log.d("uri", " existing " + imagePath);

        if (imagePath != null)
        {
            imagePreview.setVisibility(View.VISIBLE);
            imagePreview.setImageURI(Uri.parse(imagePath));
        }

    }

    private void addTextWatchers () {

        // All three watchers apply the same rule: enable save when the mobile text is exactly 10
        // characters, the name is non-empty and emailValid holds. They only ever enable the
        // button. Disabling happens in lockFields.
        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mobileEdit.getText().toString().length() == 10 && nameEdit.getText().toString().length() > 0 && emailValid)
                    saveButton.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mobileEdit.getText().toString().length() == 10 && nameEdit.getText().toString().length() > 0 && emailValid)
                    saveButton.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
                //Nothing
            }
        });

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Email is checked in afterTextChanged, so emailValid is already updated when the
                // same call evaluates the enable rule at the end.
                if (emailEdit.getText().toString().length() > 0) {
                    if (emailEdit.getText().toString().trim().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")) {
                        emailValid = true;
                        errorText.setVisibility(View.GONE);
                        errorText.setText("");
                    } else {
                        emailValid = false;
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText("Please enter valid email id");
                    }
                }

                // An empty email counts as valid, because validateInput accepts a mobile number
                // alone.
                if (emailEdit.getText().toString().length() == 0) {
                    errorText.setVisibility(View.GONE);
                    emailValid = true;
                }

                if (mobileEdit.getText().toString().length() == 10 && nameEdit.getText().toString().length() > 0 && emailValid)
                    saveButton.setEnabled(true);
            }
        });

    }

    /**
     * Reads this package's versionName, which uploadProfile sends as "appVersion".
     */
    private void loadVersionName() {
        Context context  = this.getApplicationContext();
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = info.versionName;
    }

    private void setupSaveButton() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: connectivity, valid email, name, terms box, then
                // validateInput. Only the first failure's message is shown, and the upload starts
                // only when all pass.
                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());

                if(networkChecker.isConnected()) {
                    if(emailValid) {

                        if(nameEdit.getText().toString().length() > 0) {

                            if(termsCheckBox.isChecked()) {


                                if(validateInput()) {
                                    errorText.setVisibility(View.GONE);
                                    uploadProfile();
                                }

                            } else {
                                errorText.setVisibility(View.VISIBLE);
                                errorText.setText("Please Check the Terms and Agreement");
                            }
                        } else {
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText("Please Enter Your Name");
                        }




                    } else {
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText("Please Enter Valid Email Id");
                    }
                } else {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("Please Check Your Internet Connection");
                }



            }
        });

    }

    /**
     * Requires at least one contact field. A non-empty mobile shorter than 10 characters is
     * rejected: "98765" fails, while an empty mobile with a valid email passes.
     */
    private boolean validateInput() {
        if(emailEdit.getText().toString().length() == 0 && mobileEdit.getText().toString().length() == 0) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("Please Enter Either Mobile No or Email Id");
            return  false;
        } else if (mobileEdit.getText().toString().length() > 0 && mobileEdit.getText().toString().length() < 10) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("Mobile No. Should be 10 Digits");
            return false;
        }
        return true;
    }

    private void uploadProfile() {

        // Switches prefs back to the default preferences, where the success handler reads and
        // writes the profile flags.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        // The async client takes this timeout in milliseconds, so requests time out after 10
        // seconds.
        client.setTimeout(10000);

        RequestParams requestParams = new RequestParams();
        requestParams.put("name", nameEdit.getText().toString());
        requestParams.put("mobile", mobileEdit.getText().toString());
        requestParams.put("emailID", emailEdit.getText().toString());
        requestParams.put("metroCard", metroCardEdit.getText().toString());
        requestParams.put("deviceid", deviceId);
        requestParams.put("appVersion", versionName);

        Log.d("USER_PROFILE_UPDATION", "VALUES ARE  : " + nameEdit.getText().toString() + "app version is: "
                + versionName + "device id is: " + deviceId);

        // Sends the six values as form parameters. The response arrives later on the handler
        // below, so nothing after this call waits for it.
        client.post("https://profile-service.example/AndroidFilesV5.5/storeUserProfile.php",requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.d("USER_PROFILE_UPDATION", "on success");
                String response = null;
                try {
                    response = new String(bytes, "UTF-8");
                    Log.d("USER_PROFILE_UPDATION", "response after USER_PROFILE_UPDATION " + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // "status" is turned into a string before comparing, so either a JSON
                        // number 1 or the string "1" counts as success.
                        String status = jsonObject.get("status").toString();

                        if(status.equalsIgnoreCase("1")) {
                            Toast.makeText(UserProfileActivity.this, "Profile updated Successfully", Toast.LENGTH_SHORT).show();
                            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            // After an earlier successful upload or a stored profile, the old row is
                            // deleted first so the table keeps one profile. Otherwise it only inserts.
                            if (prefs.getBoolean("userprofileupdatedtoserver", false) || prefs.getBoolean("userprofileupdatedtolocal", false)) {
                                DbController controller = new DbController(getApplicationContext());
                                controller.deleteUserProfile();

                                // Inserts the trimmed field values, so stored text can differ from
                                // what was sent untrimmed.
                                new DbController(getApplicationContext()).insertUserProfile(nameEdit.getText().toString().trim(),mobileEdit.getText().toString().trim(), emailEdit.getText().toString().trim(), metroCardEdit.getText().toString().trim());
                                prefs.edit().putBoolean("userprofileupdatedtolocal", true).apply();

                            }else {
                                new DbController(getApplicationContext()).insertUserProfile(nameEdit.getText().toString().trim(),mobileEdit.getText().toString().trim(), emailEdit.getText().toString().trim(), metroCardEdit.getText().toString().trim());
                                prefs.edit().putBoolean("userprofileupdatedtolocal", true).apply();

                            }
                            // Set after the local row is written, so a later upload in this
                            // session takes the delete-then-insert branch.
                            prefs.edit().putBoolean("userprofileupdatedtoserver", true).apply();
                            lockFields();
                        } else {
                            // Any status other than "1" clears both flags. The next screen open
                            // then fetches from the server again and starts unlocked.
                            prefs.edit().putBoolean("userprofileupdatedtoserver", false).apply();
                            prefs.edit().putBoolean("userprofileupdatedtolocal", false).apply();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            // A network or HTTP failure leaves flags, fields and the database unchanged, and shows
            // no message.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });

    }

    private void setupEditButton() {
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlockFields();
            }
        });
    }

    /**
     * Read-only state, used after a successful upload or when a stored profile is shown. The edit
     * button becomes the only way back to editing.
     */
    private void lockFields() {
        nameEdit.setEnabled(false);
        mobileEdit.setEnabled(false);
        emailEdit.setEnabled(false);
        metroCardEdit.setEnabled(false);
        saveButton.setEnabled(false);
        editButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.GONE);
    }

    /**
     * Enables save directly, without the watchers' 10-digit and email rule. The click handler's
     * checks still apply before any upload.
     */
    private void unlockFields() {
        nameEdit.setEnabled(true);
        mobileEdit.setEnabled(true);
        emailEdit.setEnabled(true);
        metroCardEdit.setEnabled(true);
        saveButton.setEnabled(true);
        editButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the form from the database row, if there is one, and locks it.
     */
    private void loadLocalProfile() {

        userProfile = new DbController(getApplicationContext()).getUserProfile();

        if(userProfile != null) {
            termsLayout.setVisibility(View.GONE);
            // The box is ticked while its row is hidden, so the save click's terms check passes
            // when this profile is edited and saved again.
            termsCheckBox.setChecked(true);
            nameEdit.setText(userProfile.getName());
            mobileEdit.setText(userProfile.getMobile());
            emailEdit.setText(userProfile.getEmail());
            metroCardEdit.setText(userProfile.getMetroCard());
            lockFields();
        }


    }

    /**
     * Expects a JSON array of objects with "name", "emailID", "metroCard" and "mobile". Each
     * object is inserted as its own row. Malformed JSON or a missing key stops processing, and
     * objects already inserted stay in the database.
     */
    public void handleProfileResponse(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);

            // An empty array inserts nothing and sets no flag, so the next open fetches again.
            if (jsonArray.length() != 0) {

                for (int i = 0; i< jsonArray.length(); i++){

                    JSONObject object =  (JSONObject) jsonArray.get(i);
                    String name = object.get("name").toString();
                    String emailId = object.get("emailID").toString();
                    String metroCard = object.get("metroCard").toString();
                    String mobile = object.get("mobile").toString();

                    Boolean inserted = new DbController(getApplicationContext()).insertUserProfile(name,mobile, emailId, metroCard);
                    // Any single successful insert marks the profile as fetched and stored
                    // locally.
                    if(inserted) {
                        prefs.edit().putBoolean("userprofilefetchedfromserver", true).apply();
                        prefs.edit().putBoolean("userprofileupdatedtolocal", true).apply();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void fetchProfile() {

        // The dialog blocks the screen until onFinish dismisses it.
        progressDialog = ProgressDialog.show(this, "Loading", "Please wait...");

        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Identifies the profile by MainActivity.deviceId, not this activity's own deviceId field.
        params.put("deviceid", MainActivity.deviceId);

        Log.d("deviceid is : ", MainActivity.deviceId);

        client.post("https://profile-service.example/AndroidFilesV5.5/getUserProfile.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // If decoding fails, the empty string reaches handleProfileResponse, where parsing
                // throws a JSONException that is caught there.
                String response = "";
                try {
                    response = new String (bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                handleProfileResponse(response);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }

            @Override
            public void onFinish() {
                loadLocalProfile();
                progressDialog.dismiss();
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
