/*
 * Shows the metro map bitmap stored through DbController in a pan-and-zoom
 * SubsamplingScaleImageView, or a toast asking for an internet connection when no bitmap is
 * stored. The toolbar's up arrow closes the screen.
 */
package com.talnovan.nexttometro.offline;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.R;

public class MetroMapActivityOffline extends AppCompatActivity {
    SubsamplingScaleImageView mapView;

    /**
     * With no stored bitmap, the view stays empty and only the toast appears.
     */
    private void loadMetroMap() {
        DbController repository = new DbController(getApplicationContext());

        Bitmap mapBitmap = repository.getMetroMap();

        if (mapBitmap != null) {
            mapView.setImage(ImageSource.bitmap(mapBitmap));
        } else {
            Toast.makeText(this, "Kindly Turn on Internet Connection to get latest Metro Map", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.metro_map_activity);

        Toolbar toolbar = findViewById(R.id.actionBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable upArrow = getResources().getDrawable(R.drawable.back);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mapView = (SubsamplingScaleImageView) findViewById(R.id.imageView);
        // CENTER_CROP as the minimum scale keeps the image covering the whole view, so zooming out
        // stops there.
        mapView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        // Called only after mapView is found, since it sets the image on it.
        loadMetroMap();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
