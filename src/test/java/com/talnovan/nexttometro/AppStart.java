/*
 * Drives the app from its launcher entry through every activity it chains to, then reports the
 * screen where it stops. start starts the Backend and, if asked, drops the active network. It then
 * launches SplashBar with a launcher intent and alternates run, which pumps services and the main
 * looper until a new activity is requested, with building that requested activity, for at most
 * five hops. report prints the visible texts of the final screen and any showing dialog, draws
 * both into one bitmap and writes it as a PNG beside the log, both placed through buildDir. The
 * Backend is stopped and standard error restored in a finally block, even when a step throws.
 */
package com.talnovan.nexttometro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README "Start"): opens the app as a user does, from the launcher's SplashBar,
 * with the backend stand-in serving, and follows it to the screen it reaches. Prints the texts
 * that screen shows and saves it as app-start.png in the build directory. -Doffline=true starts
 * it with no network. Not a test (the suite doesn't run it); run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The app's own warnings and stack traces go to app-start.log, so the report stands out.
        PrintStream console = System.err;
        // Autoflush is on so the log holds everything written even if the run ends in an
        // exception; each run overwrites the file.
        System.setErr(new PrintStream(new FileOutputStream(new File(buildDir(), "app-start.log")), true));
        // Started before any activity is built, so requests made during the first setup have
        // something to answer them.
        Backend.start();
        try {
            // Boolean.getBoolean reads the system property offline, so only the value true, in any
            // letter case, takes this branch.
            if (Boolean.getBoolean("offline")) {
                ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // A null active network is what ConnectivityManager then reports to any code in
                // the app that asks for the connection.
                shadowOf(cm).setActiveNetworkInfo(null);
            }
            // The launcher action and category match what the system sends when the app icon is
            // tapped.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(RuntimeEnvironment.getApplication(), SplashBar.class.getName());
            // setup runs create, start, resume and the first layout before the loop looks at the
            // screen.
            Activity screen = Robolectric.buildActivity(SplashBar.class, launch).setup().get();
            // Follows each activity the current one starts until one stays (a dialog, or nothing started).
            for (int step = 0; step < 5; step++) {
                // run returns as soon as the screen asks for an activity, so the check below finds
                // it without waiting the full three seconds.
                run(screen);
                Intent next = shadowOf(screen).getNextStartedActivity();
                // The chain ends on no started activity, on an intent with no component (one only
                // the system could resolve), or on a showing dialog the user would have to answer
                // first.
                if (next == null || next.getComponent() == null
                        || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                    // A blank line when nothing was started; otherwise the action of the intent
                    // that ended the chain.
                    System.out.println(next == null ? "" : "== Also asked the system: " + next.getAction());
                    break;
                }
                // The next screen is built from the class the intent names and receives that
                // intent, so it sees the extras the previous screen put in.
                screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
            // When all five hops are used, the last activity built is reported even if it asked
            // for yet another.
            report(screen);
        } finally {
            // Stopped before standard error is restored, so anything written during shutdown still
            // lands in the log.
            Backend.stop();
            System.setErr(console);
        }
    }

    // The host's part while the screen settles: the main thread, the app's requests, the services it starts.
    private static void run(Activity screen) throws Exception {
        // At most 60 rounds of 50 ms, about three seconds, for background work to settle.
        for (int i = 0; i < 60; i++) {
            Intent service;
            // Robolectric only records started services; each is built from its intent's class and
            // run at once through handleIntent, and the loop also drains services started by other
            // services.
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                Class<? extends IntentService> type = Class.forName(service.getComponent().getClassName())
                        .asSubclass(IntentService.class);
                Robolectric.buildIntentService(type, service).create().handleIntent();
            }
            // Runs every main-thread message due now, including results that background work has
            // posted.
            shadowOf(Looper.getMainLooper()).idle();
            // peek leaves the intent queued, so start can still take it with
            // getNextStartedActivity.
            if (shadowOf(screen).peekNextStartedActivity() != null) {
                return;
            }
            // Gives background threads time to post their results before the next round.
            Thread.sleep(50);
        }
    }

    private static void report(Activity screen) throws Exception {
        // getLatestDialog is the newest dialog created anywhere in the run, so it only counts as
        // part of this screen while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean dialogShown = dialog != null && dialog.isShowing();
        System.out.println("\n== Screen reached: " + screen.getClass().getSimpleName()
                + (dialogShown ? " with a dialog" : ""));
        View root = screen.getWindow().getDecorView();
        print(root);
        if (dialogShown) {
            System.out.println("-- dialog:");
            print(dialog.getWindow().getDecorView());
        }
        // Sized by the decor view's last layout; the qualifiers ask for 360 by 640 dp at xhdpi,
        // twice the baseline density, so about 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialogShown) {
            View box = dialog.getWindow().getDecorView();
            // A half-opaque black layer dims the screen under the dialog, as the system dims what
            // lies behind a dialog.
            canvas.drawARGB(0x80, 0, 0, 0);
            // Centres the dialog: for a 720-pixel-wide screen and a 600-pixel-wide dialog the
            // horizontal shift is (720 − 600) / 2 = 60.
            canvas.translate((root.getWidth() - box.getWidth()) / 2f, (root.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        File png = new File(buildDir(), "app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the encoder ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + png.getAbsolutePath());
        System.out.println("== The app's log: " + new File(buildDir(), "app-start.log").getAbsolutePath() + "\n");
    }

    // test-classes/com/android/tools/test_config.properties: four folders up is the build directory.
    private static File buildDir() throws Exception {
        // toURI turns the class-path URL into a file path, which only works while the resource
        // sits in a folder rather than a jar; without the resource, getResource returns null and
        // the call throws.
        return new File(AppStart.class.getResource("/com/android/tools/test_config.properties").toURI())
                .getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
    }

    // The text of each visible text view (a field with no text: its hint), in layout order.
    private static void print(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden group skips
        // its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Only an empty EditText falls back to its hint; a plain TextView's empty text is kept
            // and then skipped below.
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
            if (shown != null && shown.toString().trim().length() > 0) {
                // Trimmed and with line breaks shown as " / ", so each view prints as a single
                // line.
                System.out.println("  " + shown.toString().trim().replace("\n", " / "));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
