/*
 * Robolectric tests cover the profile screen, the recent-search list and the QR scanner, opened
 * from the main screen, its drawer and the offline home. `setUp` fixes the device id that every
 * profile and scan request must carry. `main()` installs the database before opening the main
 * screen, and `resetDatabase` makes `SplashBar` install a fresh one, so the profile fetch can be
 * counted per database. `Backend`'s request log, the shared preferences and the `DbController`
 * tables are shared state that the assertions read after each step. The scanner tests build NV21
 * preview frames from an encoded QR code and feed them through the shadow camera's preview
 * callback.
 */
package com.talnovan.nexttometro;

import static com.talnovan.nexttometro.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import backend.Backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talnovan.nexttometro.offline.OfflineHomePage;
import com.talnovan.nexttometro.subfragment.Next;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The profile screen (main screen's profile icon), the recent searches (action bar icon) and the
 * QR scanner (drawer, offline home), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileRecentScanTest {

    /**
     * Declared as a JUnit rule, so it wraps every test method below, running before and after each
     * one.
     */
    @Rule
    public final TestRule backend = backendStandIn();

    @Before
    public void setUp() throws Exception {
        // The tests later expect this same id as `deviceid` in the profile and scan posts.
        setAndroidId("a1b2c3");
    }

    // The main screen as SplashBar opens it after installing the database.
    private static MainActivity main() throws Exception {
        // Installing the database first mirrors `SplashBar`, and the `hometab` extra is set as
        // `SplashBar` sets it.
        installDb();
        return open(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("hometab", true));
    }

    // The profile screen from the main screen's icon, once its fetch by device id has answered.
    private static UserProfileActivity profile(MainActivity main) throws Exception {
        // The latest dialog is saved before the tap: if the tap shows no new dialog, `loading`
        // equals `before` and there is no wait; otherwise the wait lasts until the loading dialog
        // hides.
        Dialog before = ShadowDialog.getLatestDialog();
        UserProfileActivity profile = tap(main, R.id.imageviewProfile, UserProfileActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> loading == before || !loading.isShowing());
        return profile;
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Presses save and returns the text of `txtPercentage`, the same view that shows the live
     * email check while typing.
     */
    private static String error(UserProfileActivity profile) {
        profile.findViewById(R.id.savetoserver).performClick();
        return text(profile.findViewById(R.id.txtPercentage));
    }

    /**
     * Counts matching requests over the whole test, unlike `Backend.last`, which sees only the
     * newest.
     */
    private static int requests(String file) {
        return (int) Backend.requests().stream().filter(r -> r.path.endsWith(file)).count();
    }

    @Test
    public void profileSavedLockedEditedAndRefetchedAfterDatabaseReset() throws Exception {
        UserProfileActivity profile = profile(main());
        assertEquals("a1b2c3", Backend.last("getUserProfile.php").get("deviceid"));
        // The edit button stays hidden while the server has no profile for this device.
        assertEquals(View.GONE, profile.findViewById(R.id.editbtn).getVisibility()); // nothing on the server yet
        type(profile, R.id.name, "Asha");
        type(profile, R.id.mobile, "9876543210");
        type(profile, R.id.email, "asha@mail.com");
        type(profile, R.id.metrocard, "4411");
        ((CheckBox) profile.findViewById(R.id.tccheckbox)).setChecked(true);
        profile.findViewById(R.id.savetoserver).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Profile updated Successfully", ShadowToast.getTextOfLatestToast());
        Map<String, String> post = Backend.last("storeUserProfile.php");
        // All fields go in one post, along with the device id and app version "1.0".
        assertEquals("Asha|9876543210|asha@mail.com|4411|a1b2c3|1.0", post.get("name") + "|" + post.get("mobile") + "|"
                + post.get("emailID") + "|" + post.get("metroCard") + "|" + post.get("deviceid") + "|" + post.get("appVersion"));
        // A successful save locks the fields and hides save, and the profile is stored in the
        // local database.
        assertFalse(profile.findViewById(R.id.name).isEnabled());
        assertEquals(View.GONE, profile.findViewById(R.id.savetoserver).getVisibility());
        assertEquals("Asha", new DbController(app()).getUserProfile().getName());
        // Edit unlocks the fields and the save button again.
        profile.findViewById(R.id.editbtn).performClick();
        assertTrue(profile.findViewById(R.id.email).isEnabled() && profile.findViewById(R.id.savetoserver).isEnabled());

        // the profile is fetched again after each database reset, and only once per database
        MainActivity main = resetDatabase();
        profile = profile(main);
        // A count of two means one fetch for the first database and one after the reset.
        assertEquals(2, requests("getUserProfile.php"));
        assertEquals("4411", text(profile.findViewById(R.id.metrocard)));
        // A profile fetched from the server arrives locked, as after a save.
        assertFalse(profile.findViewById(R.id.metrocard).isEnabled());
        assertEquals("9876543210", new DbController(app()).getUserProfile().getMobile());
        profile(main);
        // Opening the profile again on the same database makes no new fetch.
        assertEquals(2, requests("getUserProfile.php"));
        profile = profile(resetDatabase());
        assertEquals(3, requests("getUserProfile.php"));
        assertEquals("Asha", text(profile.findViewById(R.id.name)));
    }

    // A newer database version: SplashBar installs a fresh database, then opens the main screen.
    private static MainActivity resetDatabase() throws Exception {
        // Storing version 14 makes `SplashBar` install a fresh database, as the empty profile
        // after it confirms.
        app().getSharedPreferences("MyPref", 0).edit().putInt("databaseversion", 14).commit();
        shadowOf((android.app.Application) app()).clearNextStartedActivities(); // the main screen's location permission request
        SplashBar splash = Robolectric.buildActivity(SplashBar.class).setup().get();
        // The wait lasts until `SplashBar` has started its next activity, which happens after
        // installation.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertNull(new DbController(app()).getUserProfile());
        return open(splash, MainActivity.class);
    }

    @Test
    public void profileChecksShowTheirMessagesAndRefusedSaveStaysOpen() throws Exception {
        UserProfileActivity profile = profile(main());
        // `setNetwork` returns the previous network info, which is kept so the connection can be
        // restored afterwards.
        NetworkInfo wifi = setNetwork(null);
        // The connection is checked before any field, so this message comes first even though the
        // form is empty.
        assertEquals("Please Check Your Internet Connection", error(profile));
        setNetwork(wifi);
        type(profile, R.id.email, "asha@mail");
        // While typing, the live message is in sentence case; pressing save shows the title-case
        // variant.
        assertEquals("Please enter valid email id", text(profile.findViewById(R.id.txtPercentage)));
        assertEquals("Please Enter Valid Email Id", error(profile));
        type(profile, R.id.email, "Asha@Mail-1.co.in");
        assertEquals(View.GONE, profile.findViewById(R.id.txtPercentage).getVisibility());
        // Clearing the email moves the first failing check on to the name.
        type(profile, R.id.email, "");
        assertEquals("Please Enter Your Name", error(profile));
        type(profile, R.id.name, "Asha");
        assertEquals("Please Check the Terms and Agreement", error(profile));
        ((CheckBox) profile.findViewById(R.id.tccheckbox)).setChecked(true);
        // With name and terms done, a mobile number or an email is required; a mobile number also
        // needs exactly 10 digits, so "98765" fails.
        assertEquals("Please Enter Either Mobile No or Email Id", error(profile));
        type(profile, R.id.mobile, "98765");
        assertEquals("Mobile No. Should be 10 Digits", error(profile));
        // No check above reached the server.
        assertNull(Backend.last("storeUserProfile.php"));

        // A status of "0" makes the server refuse the save.
        Backend.reply("storeUserProfile.php", "{\"status\":\"0\"}");
        type(profile, R.id.mobile, "9876543210");
        profile.findViewById(R.id.savetoserver).performClick();
        SharedPreferences flags = PreferenceManager.getDefaultSharedPreferences(app());
        // The refusal still writes the server flag, while the local flag becomes false; the form
        // stays editable and nothing is stored locally.
        waitFor(() -> flags.contains("userprofileupdatedtoserver"));
        assertFalse(flags.getBoolean("userprofileupdatedtolocal", true));
        assertTrue(profile.findViewById(R.id.name).isEnabled());
        assertNull(new DbController(app()).getUserProfile());
    }

    // Drags the row's view sideways across most of the list, as a finger does.
    private static void swipe(RecyclerView list, int position) {
        // The press starts at x=10 and moves in ten steps of 25 px, 10 ms apart, so the finger
        // travels 250 px to x=260 and lifts at 110 ms.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float y = row.getTop() + row.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE, 10 + step * 25, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, 260, y, 0));
        // Two seconds of main-looper time let the swipe animation and the deletion finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void recentSearchesOpenTheirPlaceAndSwipeDeletes() throws Exception {
        MainActivity main = main();
        DbController db = new DbController(app());
        // The searches are inserted oldest first; the list shows the newest first, so India Gate
        // is at position 0.
        for (String search : new String[] {"Red Fort : CHANDNI CHOWK", "Jama Masjid : CHAWRI BAZAR", "India Gate : CENTRAL SECRETARIAT"}) {
            db.insertRecentSearch(search);
        }
        RecentSearchActivity recent = tap(main, R.id.imageviewoffer, RecentSearchActivity.class);
        RecyclerView list = recent.findViewById(R.id.recentRecyclerView);
        // The station label shows the part after the colon, so it keeps its leading space.
        assertEquals(" CENTRAL SECRETARIAT", text(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.metroname)));

        // Position 1 is Jama Masjid, the middle entry, which the swipe removes.
        swipe(list, 1);
        assertEquals(Arrays.asList("India Gate : CENTRAL SECRETARIAT", "Red Fort : CHANDNI CHOWK"), db.getLastRecentSearches());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // NEW_TASK from the app
        assertEquals("Red Fort : CHANDNI CHOWK", next.getStringExtra("Selection"));
        assertEquals(Next.class.getName(), next.getComponent().getClassName());
        open(Next.class, next);
        waitFor(() -> Backend.last("callNextNew.php") != null);
        // Opening Red Fort from the list requests its key, 1001.
        assertEquals("1001", Backend.last("callNextNew.php").get("dmrc_key"));

        // a new place's search is listed above the one that is left, India Gate (the highest searchId)
        swipe(list, 1);
        // Opening this place screen adds the new selection to the recent searches in the
        // background, hence the wait below.
        open(Next.class, new Intent(app(), Next.class).putExtra("Selection", "Agrasen ki Baoli : BARAKHAMBA ROAD"));
        waitAndAssert(() -> db.getLastRecentSearches().size() == 2);
        assertEquals("Agrasen ki Baoli : BARAKHAMBA ROAD", db.getLastRecentSearches().get(0));
        // The open list still shows India Gate at position 0, so this swipe removes it; the
        // Agrasen entry stays in the database while the screen switches to its empty state.
        swipe(list, 0);
        assertEquals(Arrays.asList("Agrasen ki Baoli : BARAKHAMBA ROAD"), db.getLastRecentSearches());
        assertEquals(View.VISIBLE, recent.findViewById(R.id.noRecentLL).getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    // A camera preview frame (NV21) of the QR code of text: luminance rows, then neutral colour.
    private static byte[] frame(String text, Camera camera) throws Exception {
        // The QR side is half the preview height and the code sits at the top-left. For a 640x480
        // preview, that is a 240x240 code in a 460800-byte frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height / 2, size.height / 2);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Filling every byte with 128 first leaves the chroma half neutral, and the loop then
        // overwrites only the luminance plane.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x < code.getWidth() && y < code.getHeight() && code.get(x, y);
                // Dark modules are written as 0 and every other pixel as 255.
                nv21[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    private static Camera camera(ScannBarcodeActivity scanner) {
        // Reads the scanner's private `camera` field, which stays null until camera permission is
        // granted.
        return ReflectionHelpers.getField(scanner, "camera");
    }

    @Test
    public void scannerFromDrawerDecodesQrFramePostsCodeAndOkCloses() throws Exception {
        // Granting camera permission before the screen opens lets the scanner open the camera at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = main();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.scanBarcode, 0);
        ScannBarcodeActivity scanner = open(main, ScannBarcodeActivity.class);
        Camera camera = camera(scanner);
        // Reporting a surface change is what starts the camera preview.
        shadowOf((SurfaceView) scanner.findViewById(R.id.scannerPreview)).getFakeSurfaceHolder()
                .emitSurfaceChanged(PixelFormat.RGBX_8888, 320, 400); // the preview surface is laid out
        assertTrue(shadowOf(camera).isPreviewing());
        // An all-white frame of the same length holds no code, so no result dialog appears.
        byte[] blank = new byte[frame("x", camera).length];
        Arrays.fill(blank, (byte) 255);
        shadowOf(camera).invokePreviewCallback(blank);
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no code in a blank frame

        httpsOnly();
        shadowOf(camera).invokePreviewCallback(frame("METRO-GATE-213", camera));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A decoded frame shows the result dialog and posts the text with the device id.
        assertEquals("Scanned Code", shadowOf(dialog).getTitle().toString());
        assertEquals("METRO-GATE-213", text(dialog.findViewById(R.id.resulttxt)));
        waitFor(() -> Backend.last("scanQrCode.php") != null);
        assertEquals("METRO-GATE-213|a1b2c3", Backend.last("scanQrCode.php").get("scanMsg") + "|"
                + Backend.last("scanQrCode.php").get("deviceid"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // OK both dismisses the dialog and finishes the scanner.
        assertTrue(scanner.isFinishing() && !dialog.isShowing());
    }

    @Test
    public void scannerFromOfflineHomeAsksForCameraAndShowsCodeWithoutPosting() throws Exception {
        // With no network, `SplashBar` offers the offline option.
        setNetwork(null);
        SplashBar splash = Robolectric.buildActivity(SplashBar.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.goOffline).performClick();
        OfflineHomePage home = open(splash, OfflineHomePage.class);
        ScannBarcodeActivity scanner = tap(home, R.id.scannLL, ScannBarcodeActivity.class);
        // Without a grant the scanner asks for the camera permission and opens no camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(camera(scanner));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Granting the permission and delivering the result directly makes the scanner open the
        // camera.
        scanner.onRequestPermissionsResult(3, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Camera camera = camera(scanner);
        shadowOf(camera).invokePreviewCallback(frame("OFFLINE-7", camera));
        assertEquals("OFFLINE-7", text(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.resulttxt)));
        // The short sleep gives any background post time to arrive before the test asserts that
        // none was sent.
        Thread.sleep(300);
        assertNull(Backend.last("scanQrCode.php"));
    }
}
