/*
 * Shows a blinking logo while it prepares the local database and syncs user records with the
 * server, then opens the main screen. onCreate compares a stored database version with dbVersion
 * to recreate the database and clear saved sync markers. With a network it starts the sync;
 * without one it shows a dialog to retry or go offline. checkForUpdates sends the last sync date
 * and app version. onSuccess splits the reply into a store-version code and a JSON list that
 * applyServerUpdates writes to the database. onFinish uses the code to pick the next screen or an
 * upgrade prompt, while a delayed runnable and canNavigate keep MainActivity from opening twice.
 */
package com.talnovan.nexttometro;

import cz.msebera.android.httpclient.Header;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talnovan.nexttometro.offline.OfflineHomePage;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class name : SplashBar
 * Class provides the user an attractive view of the app logo during the
 * opening of the app for processes like syncing with server, fetching user
 * information from server , old database versions deletion and creation of a
 * new one ,... etc .
 */
@SuppressLint("SimpleDateFormat")
public class SplashBar extends Activity implements
		Animation.AnimationListener {

	TextView tagText;
	ImageView logoImage;
	Animation blinkAnimation;
	private Handler handler;

	AlertDialog connectionDialog, outdatedDialog;
	Button connectionCheckButton, goOfflineButton;
	ProgressBar progressBar;
	TextView connectionText;

	// database controller class object
	DbController databaseHelper;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	String savedLastSyncDate;
	String currentTime;
	String updateInfo;
	String[] dmrcIdsToDelete;
	/**
	 * Compared in onCreate with the "databaseversion" preference; raising it makes the next launch
	 * delete the database file, recreate it and clear the saved sync dates.
	 */
	private Integer dbVersion = 15;

	String versionName;
	HashMap<String, String> userDetails;
	Date lastSyncDate, updateDate;
	boolean isSynced = false;
	// last sync date to use when you have saved value
	String lastSyncDateText = "2018-11-17 00:00:01";
	/**
	 * Parses both lastSyncDateText and every record's updateDate, so server dates must use this
	 * exact pattern or parsing throws ParseException.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	// initially keeping store version as 0
	String storeVersion = "0";

	int syncCount = 0; // not used

	/*
	 * Opens the main page if the sync hasn't finished within 5 seconds ; after
	 * that the sync no longer navigates .
	 */
	private boolean canNavigate = true;
	/**
	 * Fallback launch posted when the sync request starts; it clears the task so the splash screen
	 * is not left on the back stack.
	 */
	Runnable openMainRunnable = new Runnable() {

		@Override
		public void run() {

			Intent i = new Intent(SplashBar.this, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			startActivity(i);
			// Cleared after the fallback launch so a later onFinish does not start MainActivity a
			// second time.
			canNavigate = false;

		}
	};

	// Retries the connection check from the offline dialog .
	Runnable retryConnectionRunnable = new Runnable() {

		@Override
		public void run() {

			// On success the dialog is cancelled and the normal sync path resumes; otherwise the
			// retry button is shown again and the spinner hidden.
			if (isNetworkAvailable()) {

				connectionDialog.cancel();
				checkForUpdates();

			} else {

				connectionCheckButton.setVisibility(Button.VISIBLE);
				progressBar.setVisibility(ProgressBar.INVISIBLE);
				connectionText.setVisibility(TextView.INVISIBLE);
				handler.removeCallbacks(retryConnectionRunnable);

			}

		}
	};

	// Initializing the database .
	private void initDatabase() {
		try {
			// create the database if it doesn't exist
			databaseHelper.createDataBase();

		} catch (IOException ioe) {
			// An IOException here becomes an Error, which ends the app instead of continuing
			// without a database.
			throw new Error("Unable to create database");
		}
		// open database
		try {
			databaseHelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
	}

	// method to check the availabilty of the network .
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as offline.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	// Records the date of installation
	private void recordInstallDate() {

		try {

			String apkPath = getApplicationContext().getPackageManager()
					.getApplicationInfo(
							getApplicationContext().getPackageName(), 0).sourceDir;
			Log.d("Installed On", "App Installed on " + new File(apkPath).lastModified());
			// Only a flag is stored; the APK file's modification time is logged but not kept, and
			// the flag stops onCreate from calling this again.
			prefsEditor.putBoolean("appInstalledOn", true);
			prefsEditor.commit();

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();

		}

	}

	// Starts the blink animation on the logo
	private void startLogoBlink() {

		tagText = (TextView) findViewById(R.id.tagtext);
		blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.blink);

		blinkAnimation.setAnimationListener(this);
		// logoImage must already be bound, which onCreate does before calling this; otherwise
		// startAnimation is called on null.
		logoImage.startAnimation(blinkAnimation);

	}

	public void checkForUpdates() {

		currentTime = DateFormat.getTimeInstance().format(new Date());

		// checking for new updates from server
		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// check if this will be last sync date or pre-defined one from
		// app
		params.add("myAppLastUpdatedOn", lastSyncDateText);
		Log.d("last sync date is", lastSyncDateText);
		// The server receives the saved sync date and the package versionName; its reply decides
		// storeVersion and the records to apply.
		params.add("myAppVersion", versionName);

		client.post("https://app-backend.example/AndroidFilesV5.5/getUsersUpdated.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode,
							Header[] headers,
							byte[] responseBytes, Throwable error) {

					}

					@Override
					public void onStart() {
						
						Log.d("for", "in onStat of sync");
						// If the request has not finished within 5000 ms, openMainRunnable opens
						// the main screen on its own.
						handler.postDelayed(openMainRunnable, 5000);
						
					}

					@Override
					public void onFinish() {

						// The library calls onFinish after onSuccess or onFailure, so storeVersion
						// here is either the parsed server value or still "0" after a failure.
						handler.removeCallbacks(openMainRunnable);

						client.cancelRequests(
								getApplicationContext(), true);

						if (canNavigate) {

							// The store-version code is saved under "referalactive", replacing the
							// "1" that applyServerUpdates may have just written in onSuccess.
							prefsEditor.putString(
									"referalactive",
									storeVersion);
							prefsEditor.commit();

							Log.d("APP VERSION ON STORE", storeVersion);
							Intent nextIntent = null;

							// "0" and any unrecognised value go straight to MainActivity, "-1"
							// shows an upgrade dialog that also offers Later, and "-2" shows one
							// with only Upgrade Now, where any key press finishes the activity.
							if (storeVersion.equals("0"))
								nextIntent = new Intent(SplashBar.this,
										MainActivity.class);
							else if (storeVersion.equals("-1")) {

								AlertDialog.Builder builder = new AlertDialog.Builder(
										SplashBar.this);
								builder.setTitle("Outdated Version!");
								builder.setMessage("Please upgrade to the latest version of the app to enjoy the new features and more desitnations!");
								builder.setPositiveButton(
										"Upgrade Now",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												dialog.dismiss();

												final String appPackageName = getApplicationContext()
														.getPackageName();// application
																		// package
																		// name
												try {
													// Tries the Play Store app's market URI first and
													// falls back to the web page in a browser when no
													// activity handles it.
													Intent intent = new Intent(
															Intent.ACTION_VIEW,
															Uri.parse("market://details?id="
																	+ appPackageName));
													intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
															| Intent.FLAG_ACTIVITY_NEW_TASK
															| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
															| Intent.FLAG_ACTIVITY_CLEAR_TASK);
													startActivity(intent);
													SplashBar.this.finish();
												} catch (ActivityNotFoundException anfe) {
													startActivity(new Intent(
															Intent.ACTION_VIEW,
															Uri.parse("http://play.google.com/store/apps/details?id="
																	+ appPackageName)));
													SplashBar.this.finish();
												}

											}
										});

								builder.setNegativeButton(
										"Later",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												dialog.dismiss();

												// Later skips the upgrade and opens the main screen
												// with the same flags as the normal path.
												Intent nextIntent = new Intent(
														SplashBar.this,
														MainActivity.class);
												nextIntent
														.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												nextIntent
														.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
												nextIntent
														.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
												startActivity(nextIntent);

											}
										});

								outdatedDialog = builder.create();
								outdatedDialog
										.getWindow()
										.getAttributes().windowAnimations = R.style.dialog_animation;
								outdatedDialog
										.setCanceledOnTouchOutside(false);
								outdatedDialog.show();

								// Returns early so the shared intent launch below is skipped while
								// the dialog is shown.
								super.onFinish();
								return;

							} else if (storeVersion.equals("-2")) {

								AlertDialog.Builder builder = new AlertDialog.Builder(
										SplashBar.this);
								builder.setTitle("Outdated Version!");
								builder.setMessage("Please upgrade to the latest version of the app to enjoy the new features and more desitnations!");
								builder.setPositiveButton(
										"Upgrade Now",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												dialog.dismiss();

												final String appPackageName = getApplicationContext()
														.getPackageName();// application
																		// package
																		// name
												try {
													Intent intent = new Intent(
															Intent.ACTION_VIEW,
															Uri.parse("market://details?id="
																	+ appPackageName));
													intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
															| Intent.FLAG_ACTIVITY_NEW_TASK
															| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
															| Intent.FLAG_ACTIVITY_CLEAR_TASK);
													startActivity(intent);
													SplashBar.this.finish();
												} catch (ActivityNotFoundException anfe) {
													startActivity(new Intent(
															Intent.ACTION_VIEW,
															Uri.parse("http://play.google.com/store/apps/details?id="
																	+ appPackageName)));
													SplashBar.this.finish();
												}

											}
										});

								outdatedDialog = builder.create();
								outdatedDialog
										.getWindow()
										.getAttributes().windowAnimations = R.style.dialog_animation;
								outdatedDialog
										.setCanceledOnTouchOutside(false);
								outdatedDialog.show();

								// Any key, including Back, closes the splash screen, so the only
								// way past this dialog is the upgrade button.
								outdatedDialog
										.setOnKeyListener(new DialogInterface.OnKeyListener() {
											@Override
											public boolean onKey(
													DialogInterface dialog,
													int keyCode, KeyEvent event) {

												finish();
												return true;
											}
										});

								super.onFinish();
								return;
							} else {

								nextIntent = new Intent(SplashBar.this,
										MainActivity.class);

							}
							
							nextIntent
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							nextIntent
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							nextIntent
									.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivity(nextIntent);
							
						}

						super.onFinish();

					}

					@SuppressLint("SimpleDateFormat")
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, byte[] responseBytes) {

						// A reply arrived, so the fallback timer is cancelled and onFinish does
						// the navigation.
						handler.removeCallbacks(openMainRunnable);

						String response = "";
						
						try {
							
							// On an encoding failure the response stays empty, which fails the
							// check below and leaves storeVersion at "0".
							response = new String(responseBytes, "UTF-8");
							Log.d("responce", " value is "+response);
						
						} catch (UnsupportedEncodingException e) {
							
							e.printStackTrace();
							
						}

						// A response containing "</html>" or without "~" is taken as an error page
						// and ignored, leaving storeVersion unchanged.
						if (!response.contains("</html>") && response.contains("~")) {

							// For a reply "-1~[...]", the trimmed text before the first "~" gives
							// storeVersion "-1", and the rest gives the JSON array for
							// applyServerUpdates.
							int index = response.indexOf("~");
							storeVersion = response.substring(0, index);
							updateInfo = response.substring(index + 1);
							storeVersion = storeVersion.trim();
							
							Log.d("App version", storeVersion);

							updateInfo = updateInfo.trim();
							try {
								// Server records are applied only when the database file exists.
								if (databaseHelper.checkDataBase()) {
									
									dmrcIdsToDelete = databaseHelper.getDmrcIdsToDelete();

									applyServerUpdates(updateInfo);

								}

							} catch (ParseException e) {
								
								e.printStackTrace();
								
							}

						}

					}

				});

	}

	public void applyServerUpdates(String updateInfo) throws ParseException {

		// The baseline is the saved last sync date, or the built-in default when none is saved.
		lastSyncDate = dateFormat.parse(lastSyncDateText);

		try {

			JSONArray jsonArray = new JSONArray(updateInfo);
			String lastSyncDateNow = null;

			// An empty list returns before the preferences are written, so lastsyncdate keeps its
			// old value.
			if (jsonArray.length() == 0) {
				return;
			}

			Log.d("count", "from my lastsyncdate i got "+ jsonArray.length() + " serch results");

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				String updateDateString = jsonObject.get("updateDate")
						.toString();
				
				// The first record's date becomes the new sync date, which assumes the list comes
				// newest first.
				if (i == 0)
					lastSyncDateNow = updateDateString;
				
				updateDate = dateFormat.parse(updateDateString);
				
				// Records are applied only while newer than the baseline, and the first one that
				// is not newer ends the loop. Example: with baseline T and records dated T+3, T+1,
				// T-1, the first two are applied, the loop stops at the third, and lastsyncdate
				// becomes T+3.
				if (updateDate.after(lastSyncDate)) {

					/*
					 * condition variable that will decide weather to add the
					 * user or not
					 */
					String flag = jsonObject.get("flag").toString();
					String dmrcId = jsonObject.get("dmrcId").toString();
					
					// building the users details to be add to database
					userDetails = new HashMap<String, String>();
					userDetails.put("userName", jsonObject.get("userName")
							.toString());
					userDetails.put("category", jsonObject.get("category")
							.toString());
					userDetails.put("dmrcId", dmrcId);

					// Flag "1" inserts, "2" replaces by deleting the dmrcId and then inserting,
					// "-1" deletes, and any other flag is skipped.
					if (flag.equals("1")) {

						databaseHelper.insertGlobal(userDetails);

					} else if (flag.equals("2")) {

						databaseHelper.deleteGlobal(dmrcId);
						databaseHelper.insertGlobal(userDetails);

					} else if (flag.equals("-1")) {

						databaseHelper.deleteGlobal(dmrcId);

					}

				} else {

					break;

				}
			}

			// Reached only when the whole list parses; a JSONException mid-loop skips these
			// writes, so the next sync sends the same baseline again.
			prefsEditor.putString("lastsyncdate", lastSyncDateNow);
			prefsEditor.putString("referalactive", "1");
			prefsEditor.commit();

		} catch (JSONException e) {

			e.printStackTrace();

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_bar_layout);

		// used to blink the splash image
		logoImage = (ImageView) findViewById(R.id.logo);
		startLogoBlink();

		prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
		prefsEditor = prefs.edit();

		databaseHelper = new DbController(this);

		// For making the delete database file
		if (prefs.getInt("databaseversion", 0) == 0) {
		
			Log.d("versioncheck", "db version is 0");
			// Delete the database file
			databaseHelper.deleteDatabaseFile();

			// Reset the databse version to current version
			prefsEditor.putInt("databaseversion", dbVersion);
			prefsEditor.commit();

		}

		if (dbVersion == prefs.getInt("databaseversion", 1)) {
			
			// Equal versions mean the existing database is opened as it is.
			Log.d("versioncheck", "same version came on if");
			initDatabase();

			// saving the current version to shared preference
			prefsEditor.putInt("databaseversion", dbVersion);
			prefsEditor.commit();

		} else if (dbVersion > prefs.getInt("databaseversion", 1)) {

			// A stored version below dbVersion means an older install, so the database is
			// recreated and the saved update markers below are cleared so later syncs start over.
			Log.d("versioncheck", "version changed came on else");
			// Either app is opened first time or its has been upgraded
			// so either create new or delete and create newer version

			// Delete the database file
			databaseHelper.deleteDatabaseFile();
			Log.d("versioncheck", "db deleted");
			
			initDatabase();
			Log.d("versioncheck", "new db excuted");

			// Reset the databse version to current version
			prefsEditor.putInt("databaseversion", dbVersion);

			// Reset the last global sync date
			prefsEditor.putString("lastsyncdate", null);
			prefsEditor.putString("myAddressUpdatedOn", null);
			prefsEditor.putString("myCardsUpdatedOn", null);
			// Some markers live in the default shared preferences rather than "MyPref", so they
			// are cleared through separate editors, each committed on its own.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("myCardsUpdatedOnDYK", null).commit();
			prefsEditor.putString("myOffersUpdatedOn", null);
			prefsEditor.putString("myMetroInfoUpdatedOn", null);
			prefsEditor.putString("myRouteInfoUpdatedOn", null);
			prefsEditor.putString("myMapUpdatedOn", null);
			prefsEditor.putString("myRouteInfoLastUpdatedDateOn", null);
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("userprofilefetchedfromserver", false).commit();
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("userprofileupdatedtolocal", false).commit();
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("userprofileupdatedtoserver", false).commit();
			prefsEditor.commit();

		}

		// Create the object again as the database file may have been deleted
		databaseHelper = new DbController(this);
		handler = new Handler();

		// After a reset this is null, so the request falls back to the built-in lastSyncDateText.
		savedLastSyncDate = prefs.getString("lastsyncdate", null);
		
		if (savedLastSyncDate != null)
			lastSyncDateText = savedLastSyncDate;

		PackageInfo packageInfo = null;
		
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace();
			
		}
		
		versionName = packageInfo.versionName;

		// if data connection exits
		if (isNetworkAvailable()) {

			// Sync will only work if data connection exists
			checkForUpdates();

		} else {

			// Offline: the dialog offers a retry, which rechecks the network after one second
			// through retryConnectionRunnable, or a switch to the offline home page.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SplashBar.this);

			LayoutInflater inflater = getLayoutInflater();
			View dialogView = inflater.inflate(
					R.layout.check_connection_layout, null);
			builder.setView(dialogView);

			connectionCheckButton = (Button) dialogView
					.findViewById(R.id.connectionCheck);
			goOfflineButton = (Button) dialogView
					.findViewById(R.id.goOffline);
			progressBar = (ProgressBar) dialogView
					.findViewById(R.id.progressBar1);

			connectionText = (TextView) dialogView.findViewById(R.id.connText);

			progressBar.setVisibility(ProgressBar.INVISIBLE);
			connectionText.setVisibility(TextView.INVISIBLE);

			connectionCheckButton
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							connectionCheckButton
									.setVisibility(Button.INVISIBLE);
							progressBar.setVisibility(ProgressBar.VISIBLE);
							connectionText.setVisibility(TextView.VISIBLE);
							// The spinner and text stay visible for the 1000 ms delay before the
							// check runs.
							handler.postDelayed(retryConnectionRunnable, 1000);

						}
					});

			goOfflineButton
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent offlineModeIntent = new Intent(SplashBar.this, OfflineHomePage.class);
							startActivity(offlineModeIntent);
							// Finishing removes the splash screen, so Back from the offline page
							// does not return to it.
							finish();
							

						}
					});

			connectionDialog = builder.create();
			connectionDialog.setCanceledOnTouchOutside(false);
			connectionDialog.show();

			connectionDialog
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {

							// Any key on the connection dialog, including Back, closes the splash
							// screen.
							finish();
							return true;

						}
					});

		}

		// Record the install date only if you haven't done it in earlier
		// versions
		if (!prefs.getBoolean("appInstalledOn", false)) {

			// Runs only until the flag it writes is set, so later launches skip it.
			recordInstallDate();

		}

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
