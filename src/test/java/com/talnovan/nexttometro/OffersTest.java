package com.talnovan.nexttometro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void prepareDatabaseAsSplashBarDoes() throws Exception {
        DbController splash = new DbController(app());
        splash.deleteDatabaseFile();
        splash.createDataBase();
        splash.openDataBase();
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void explore() throws Exception {
        OfferActivity a = Robolectric.buildActivity(OfferActivity.class, new Intent(app(), OfferActivity.class)).setup().get();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("DIALOG " + d + " " + (d == null ? "" : d.isShowing()));
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000);
        System.out.println("RV " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
        View card = rv.getChildAt(0);
        System.out.println("TL " + ((TextView) card.findViewById(R.id.timeLeftText)).getText());
        card.findViewById(R.id.talnovanTC).performClick();
        android.app.Dialog dd = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("TDIALOG " + dd.isShowing() + " owner " + dd.getOwnerActivity() + " ctx " + dd.getContext() + " base " + ((android.content.ContextWrapper) dd.getContext()).getBaseContext());
        android.app.Dialog bad = new android.app.Dialog(app());
        try { bad.show(); System.out.println("APPCTX dialog shown " + bad.isShowing()); } catch (Throwable t) { System.out.println("APPCTX threw " + t); }
        try { app().startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")); System.out.println("APP start ok"); } catch (Throwable t) { System.out.println("APP start threw " + t); }
        android.widget.Spinner sp = a.findViewById(R.id.metroSationspinner);
        System.out.println("SP " + sp.getAdapter().getCount() + " " + sp.getAdapter().getItem(1));
        sp.setSelection(1); idle();
        System.out.println("HEAD " + ((TextView) a.findViewById(R.id.shwoingoffertext)).getText());
    }
}
