/*
 * Opens the back camera while the screen is resumed and the CAMERA permission is held, shows its
 * preview on a SurfaceView and decodes each preview frame with ZXing until one holds a code. The
 * camera is opened from onResume or from the permission result, whichever comes with the
 * permission, and released in onPause. Its preview is started either from openCamera or from
 * surfaceChanged, depending on whether the surface already exists. Frames arrive through
 * onPreviewFrame, and the codeFound flag stops further decoding once a result has been passed to
 * ScanResultDialog.
 */
package com.talnovan.nexttometro;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.talnovan.nexttometro.server.ScanResultDialog;

import java.io.IOException;

/**
 * Shows the camera preview and decodes its frames; the first code found goes to ScanResultDialog,
 * whose OK closes this screen.
 */
public class ScannBarcodeActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceView previewView;
    private Camera camera;
    private MultiFormatReader reader = new MultiFormatReader();
    /**
     * Set once a frame decodes and never cleared, so decoding stays off for the rest of this
     * activity instance, even after a pause and resume.
     */
    private boolean codeFound = false;

    private void openCamera() {
        try {
            // Camera.open with no argument opens the first back-facing camera and throws a
            // RuntimeException when it is busy or missing, which the catch below turns into a
            // toast.
            camera = Camera.open();
            // Rotates the preview 90 degrees for a portrait screen; the frames given to
            // onPreviewFrame are not rotated.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            // After a pause the surface may still be there, so no surfaceChanged follows
            if (previewView.getHolder().getSurface() != null && previewView.getHolder().getSurface().isValid()) {
                startPreview(previewView.getHolder());
            }
        } catch (RuntimeException e) {
            camera = null;
            Toast.makeText(this, "Camera is not available", Toast.LENGTH_SHORT).show();
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so that no frame arrives for a camera that is being
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scann_barcode);
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable backIcon = getResources().getDrawable(R.drawable.back);
        backIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        previewView = (SurfaceView) findViewById(R.id.scannerPreview);
        previewView.getHolder().addCallback(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer comes back to onRequestPermissionsResult, which acts on the first grant
            // result whatever the request code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the permission the camera opens from onRequestPermissionsResult
        if (camera == null && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (camera == null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The camera stays open; surfaceChanged starts the preview again on the new surface.
            camera.stopPreview();
        }
    }

    /**
     * Preview frames come in the camera's default NV21 format, whose first width x height bytes
     * are the luminance the decoder reads.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames keep arriving after a hit, since the preview callback stays set until
        // releaseCamera.
        if (codeFound) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Crops nothing: the window starts at 0,0 and spans the whole preview size, without
        // horizontal mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            codeFound = true;
            new ScanResultDialog(this, getApplicationContext(), result.getText());
        } catch (NotFoundException e) {
            // no code in this frame
        } finally {
            // Resetting after every frame, found or not, clears the readers' state before the next
            // decode.
            reader.reset();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
