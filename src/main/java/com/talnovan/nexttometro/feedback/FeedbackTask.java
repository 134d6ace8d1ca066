/*
 * Sends a user's feedback text to the backend off the main thread and shows the server's reply as
 * a toast. The constructor reads the app version name first, because sendFeedback adds it to every
 * request. execute must then receive five strings. doInBackground passes them to sendFeedback, and
 * its result string reaches showResult through onPostExecute on the UI thread.
 */
package com.talnovan.nexttometro.feedback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Arrays;

public class FeedbackTask extends AsyncTask {
    private Context context;
    String appVersion = "";

    public FeedbackTask(Context context) {
        this.context = context;
        loadAppVersion();
    }
    private void loadAppVersion (){
        PackageManager pm = this.context.getApplicationContext().getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo(this.context.getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersion = pInfo.versionName;
    }
    /**
     * Expects values in this order: feedback text, type, device id, latitude, longitude; the type
     * goes out under the searchTable key. Any failure, including fewer than five values, is caught
     * and returned as text starting with "Exception: ", so the caller always gets something to
     * display.
     */
    protected String sendFeedback(String ... values){
        try{
            String feedbackString = values[0];
            String type = values[1];
            String device_Id = values[2];
            String _lat = values[3];
            String _lng = values[4];

            // Builds a form-encoded body of key=value pairs joined by &, with both sides
            // URL-encoded so spaces or ampersands in the feedback cannot split a pair.
            String data = URLEncoder.encode("searchedString", "UTF-8") + "=" + URLEncoder.encode(feedbackString, "UTF-8");
            data += "&" + URLEncoder.encode("deviceid", "UTF-8") + "=" + URLEncoder.encode(device_Id, "UTF-8");
            data += "&" + URLEncoder.encode("lat", "UTF-8") + "=" + URLEncoder.encode(_lat, "UTF-8");
            data += "&" + URLEncoder.encode("lng", "UTF-8") + "=" + URLEncoder.encode(_lng, "UTF-8");
            data += "&" + URLEncoder.encode("searchTable", "UTF-8") + "=" + URLEncoder.encode(type, "UTF-8");
            data += "&" + URLEncoder.encode("appVersion", "UTF-8") + "=" + URLEncoder.encode(appVersion, "UTF-8");

            String link = "https://transit-backend.example/AndroidFilesV5.5/feedbackNReviews.php";
            URL url = new URL(link);
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

            wr.write(data);
            wr.flush();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;

            // Read Server Response
            while ((line = reader.readLine()) != null) {
                // Append server response in string
                sb.append(" ").append(line);
            }

            // Each reply line is prefixed with a space, so a two-line reply "OK" then "Saved"
            // comes back as " OK Saved".
            return sb.toString();
        } catch (Exception e) {
            return new String("Exception: " + e.getMessage());
        }

    }
    protected void showResult(String result) {
        Toast toast = null;

        // A reply containing this marker text is replaced with a fixed connection-failure message;
        // any other text, including an "Exception: " result, is shown as it is.
        if(result.contains("railmate")) {
            toast = Toast.makeText(context.getApplicationContext(), "Connection failed..Kindly check internet Connection", Toast.LENGTH_LONG);
        }else{
            toast = Toast.makeText(context.getApplicationContext(), result, Toast.LENGTH_LONG);
        }
        toast.show();

    }
    @Override
    protected void onPreExecute(){

    }
    @Override
    protected Object doInBackground(Object[] params) {
        // AsyncTask delivers an Object array; copying it into a String array throws
        // ArrayStoreException if any argument is not a String.
        return sendFeedback(Arrays.copyOf(params, params.length, String[].class));
    }
    @Override
    protected void onPostExecute(Object result){
        showResult((String)result);
    }
}
