/*
 * Read-only FAQ screen. onCreate inflates the FAQ layout, installs the toolbar with a white-tinted
 * back arrow, and gives each of the nine JustifyTextView answer views the faq_text_color. Apart
 * from that setup, the screen only reacts to the home button, which finishes the activity.
 */
package com.talnovan.nexttometro;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import me.biubiubiu.justifytext.library.JustifyTextView;

public class FAQ extends AppCompatActivity {
    /**
     * Kept as a field but used only inside onCreate to blank the title and install it as the
     * action bar.
     */
    Toolbar toolbar;

    /**
     * Each of the nine views is read only once, in onCreate, to set its colour.
     */
    private JustifyTextView answerView1,answerView2,answerView3,answerView4,answerView5,answerView6,answerView7,answerView8,answerView9;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_layout_faq);
        toolbar = (Toolbar) findViewById(R.id.actionBar);
        // The title is blanked so the toolbar shows only the back arrow.
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        // The back icon is tinted white before setHomeAsUpIndicator receives it.
        Drawable d = getResources().getDrawable(R.drawable.back);
        d.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        this.getSupportActionBar().setHomeAsUpIndicator(d);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Each answer is looked up by id and recoloured right away. An id missing from
        // fragment_layout_faq gives null here and a NullPointerException on setTextColor.
        this.answerView1 = (JustifyTextView) findViewById(R.id.fragmentFAQTextAnswer1);
        this.answerView1.setTextColor(getResources().getColor(R.color.faq_text_color));
        this.answerView2 = (JustifyTextView) findViewById(R.id.fragmentFAQTextAnswer2);
        this.answerView2.setTextColor(getResources().getColor(R.color.faq_text_color));
        this.answerView3 = (JustifyTextView) findViewById(R.id.fragmentFAQTextAnswer3);
        this.answerView3.setTextColor(getResources().getColor(R.color.faq_text_color));
        this.answerView4 = (JustifyTextView) findViewById(R.id.fragmentFAQTextAnswer4);
        this.answerView4.setTextColor(getResources().getColor(R.color.faq_text_color));
        this.answerView5 = (JustifyTextView) findViewById(R.id.fragmentFAQTextAnswer5);
        this.answerView5.setTextColor(getResources().getColor(R.color.faq_text_color));
        this.answerView6 = (JustifyTextView) findViewById(R.id.fragmentFAQTextAnswer6);
        this.answerView6.setTextColor(getResources().getColor(R.color.faq_text_color));
        this.answerView7 = (JustifyTextView) findViewById(R.id.fragmentFAQTextAnswer7);
        this.answerView7.setTextColor(getResources().getColor(R.color.faq_text_color));
        this.answerView8 = (JustifyTextView) findViewById(R.id.fragmentFAQTextAnswer8);
        this.answerView8.setTextColor(getResources().getColor(R.color.faq_text_color));

        this.answerView9 = (JustifyTextView) findViewById(R.id.fragmentFAQTextAnswer9);
        this.answerView9.setTextColor(getResources().getColor(R.color.faq_text_color));


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the screen, but the super call still runs and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
