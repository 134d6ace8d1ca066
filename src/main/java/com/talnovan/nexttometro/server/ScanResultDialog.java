/*
 * Shows a scanned barcode in a dialog and, when the network is available, reports the scan to the
 * backend. The report includes the device id, app version and location held in MainActivity's
 * static fields. The constructor does both: it starts the asynchronous post first, then shows the
 * dialog with the scanned text straight away. Pressing Ok dismisses the dialog and finishes the
 * scanning activity.
 */
package com.talnovan.nexttometro.server;

import cz.msebera.android.httpclient.Header;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.talnovan.nexttometro.MainActivity;
import com.talnovan.nexttometro.R;
import com.talnovan.nexttometro.ScannBarcodeActivity;
import com.talnovan.nexttometro.customclasses.NetworkChecker;

import java.io.UnsupportedEncodingException;

public class ScanResultDialog {

    private ScannBarcodeActivity activity;
    private Context context;
    private String serverResponse = "";
    private AlertDialog dialog;
    private String scannedCode = "";

    public ScanResultDialog(ScannBarcodeActivity activity, Context context, String scannedCode){
        this.activity = activity;
        this.context = context;
        this.serverResponse = "";
        this.scannedCode = scannedCode;
        // With no connection the code is never sent, but the dialog still appears.
        if (new NetworkChecker(context).isConnected()) {
            sendScannedCode(scannedCode);
        }
        showDialog(scannedCode);
    }

    private void showDialog(String result){

        // The dialog and its inflated view are built from the activity, not from the context that
        // was passed in.
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        View scannerResultView = activity.getLayoutInflater().inflate(R.layout.scanner_result, null);

        alert.setView(scannerResultView);

        alert.setTitle("Scanned Code");

        TextView resultTV = (TextView)scannerResultView.findViewById(R.id.resulttxt);

        resultTV.setText(result);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface di, int which) {
                di.dismiss();
                activity.finish();
            }

        });

        dialog = alert.create();

        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        // Touching outside the dialog does not close it, so the Ok button, which also finishes the
        // activity, is the normal way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    public void sendScannedCode(String scanMsg) {
        com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("deviceid",MainActivity.deviceId);
        params.put("appVersion", MainActivity.appVersion);
        params.put("userLat", MainActivity.latitude);
        params.put("userLng", MainActivity.longitude);
        params.put("scanMsg",scanMsg);
        httpClient.post("https://transit-backend.example/AndroidFilesV5.5/scanQrCode.php", params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                Log.d("ScannedResultSendServer", "Dialog canceled");
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                try {
                    // The reply is kept in serverResponse; the dialog shows the scanned text, not
                    // this reply.
                    serverResponse = new String(responseBody, "UTF-8");
                    Log.d("ScannedResultSendServer", "Response is " + serverResponse);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {

            }
        });

    }

}
