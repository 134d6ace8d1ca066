/*
 * Screen for submitting a suggestion with a title and a description. The submit handler first
 * checks connectivity, then requires both fields to be non-empty. Only after both checks pass does
 * it construct a DoYouKnowSuggestion with the application context and both strings, and close the
 * screen. Each failed check shows a toast and leaves the screen open with its text intact.
 */
package com.talnovan.nexttometro;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talnovan.nexttometro.customclasses.NetworkChecker;
import com.talnovan.nexttometro.server.DoYouKnowSuggestion;

public class DoYouKnowSuggetion extends AppCompatActivity {
    /**
     * These are declared as TextView but hold the EditText views from the layout, and only getText
     * is read from them.
     */
    private TextView titleInput, descriptionInput;
    private Button submitButton;

    private void setupSubmitButton() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection is checked before any field, so offline users see only the
                // connection toast even when the fields are empty.
                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                if (networkChecker.isConnected()) {
                    // Length is tested without trimming, so a title made only of spaces passes.
                    if (titleInput.getText().toString().length() == 0) {
                        Toast.makeText(DoYouKnowSuggetion.this, "Please enter Title for suggestion", Toast.LENGTH_SHORT).show();
                    } else {
                        if (descriptionInput.getText().toString().length() == 0) {
                            Toast.makeText(DoYouKnowSuggetion.this, "Please enter description for suggestion", Toast.LENGTH_SHORT).show();
                        } else {
                            // The new object is not stored. The activity finishes right after
                            // constructing it, so nothing from it is shown on this screen.
                            new DoYouKnowSuggestion(getApplicationContext(), titleInput.getText().toString(), descriptionInput.getText().toString());
                            finish();
                        }
                    }
                } else {
                    Toast.makeText(DoYouKnowSuggetion.this, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.do_you_know_suggetion);
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        // The back icon is tinted white before setHomeAsUpIndicator receives it.
        Drawable d = getResources().getDrawable(R.drawable.back);
        d.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(d);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The click listener reads these fields when tapped, so they only need to be bound before
        // the first click.
        titleInput = (EditText) findViewById(R.id.dyktitle);
        descriptionInput = (EditText) findViewById(R.id.dyksuggetion);
        submitButton = (Button) findViewById(R.id.submitdyks);
        setupSubmitButton();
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
