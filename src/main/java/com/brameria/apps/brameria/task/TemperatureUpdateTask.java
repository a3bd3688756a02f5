/*
 * Posts a caller-supplied map of form fields to the baby daily temperature update endpoint on a
 * background thread and reports the outcome by broadcasting one of two intent actions.
 * onPreExecute can show a progress dialog on the UI thread. doInBackground sends the URL-encoded
 * POST and reduces the JSON reply to 1 when STATUS is SUCCESS_UPDATED and to -1 for anything else.
 * onPostExecute dismisses the dialog and broadcasts success or fail from that integer, so callers
 * learn the result by registering for the action strings.
 */
package com.brameria.apps.brameria.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

/**
 * The Integer result is only ever 1 (updated) or -1 (any failure), and no progress values are
 * published.
 */
public class TemperatureUpdateTask extends AsyncTask<Void, Void, Integer> {

    private final String TAG = "TemperatureUpdateTask";

    private Context mContext;
    private SharedPreferences pref;
    private ProgressDialog mProgressDialog;
    /**
     * The form fields sent as the POST body. The map is held by reference, so edits the caller
     * makes before doInBackground runs reach the request.
     */
    private HashMap<String, String> data;
    /**
     * When false, mProgressDialog stays null, and onPostExecute uses that null to skip dismissal.
     */
    private boolean showDialog = false;

    private final JsonFactory jsonFactory = new JacksonFactory();

    public TemperatureUpdateTask(Context context, HashMap<String, String> dataP, boolean dialogLoading) {

        mContext = context;
        data = dataP;
        showDialog = dialogLoading;
        pref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        Log.d(TAG, "onPreExecute()");

        if(showDialog) {

            // If the dialog cannot be shown, the exception is contained here, so the request still
            // runs and the broadcast is still sent.
            try {
                mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_task_baby_daily_temperature_update));
                mProgressDialog.setCanceledOnTouchOutside(false);
                // Back presses and outside touches are both disabled, so the cancel listener runs
                // only if something calls cancel() on the dialog directly.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {

                            public void onCancel(DialogInterface dlg) {

                                // A cancelled AsyncTask gets onCancelled instead of onPostExecute,
                                // so no broadcast is sent in that case.
                                TemperatureUpdateTask.this.cancel(true);
                            }
                        }
                );
            } catch(Exception e) { e.printStackTrace(); }
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {

        Log.d(TAG, "doInBackground()");

        // This stays -1 on every path that does not return 1: a network error, an HTTP error,
        // unparseable JSON, a missing STATUS key or any other status string.
        int taskResult = -1;

        try {

            HttpTransport httpTransport = new NetHttpTransport.Builder().build();
            HttpRequestFactory requestFactory = httpTransport.createRequestFactory(
                    new HttpRequestInitializer() {

                        public void initialize(HttpRequest request) {

                            request.setParser(new JsonObjectParser(jsonFactory));
                        }
                    }
            );
            // UrlEncodedContent encodes the map as form data, so a map {a=1, b=2} becomes a body
            // like a=1&b=2.
            HttpRequest request = requestFactory.buildPostRequest(new GenericUrl(Constants.URL_HOST + Constants.URL_PATH + Constants.URL_BABY_DAILY_TEMPERATURE_UPDATE_FUNC), new UrlEncodedContent(data));
            // By the HTTP client's default, a non-success HTTP status throws here. That lands in
            // the outer catch and gives -1.
            HttpResponse response = request.execute();

            String responseString = response.parseAsString();

            Log.d(TAG, "data=" + data.toString());
            Log.d(TAG, responseString);

            try {

                JSONObject jo = new JSONObject(responseString);
                String status = jo.getString("STATUS");

                // The match is exact and case-sensitive. {"STATUS":"SUCCESS_UPDATED"} gives 1, and
                // {"STATUS":"FAIL"} falls through to -1.
                if (status.equals("SUCCESS_UPDATED")) {

                    return 1;  // temperature update success!!
                }
            } catch(Exception e) { e.printStackTrace(); }

        } catch (Exception e) {

            try {
                e.printStackTrace();
            } catch(Exception e1) { e1.printStackTrace(); }

        }

        return taskResult;
    }

    @Override
    protected void onPostExecute(final Integer result) {

        Log.d(TAG, "onPostExecute result=" + result);

        if(mProgressDialog != null) {

            // new Handler() binds to the looper of the calling thread. onPostExecute runs on the
            // main thread, so the dismiss also runs there, 10 ms later.
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        mProgressDialog.dismiss();
                    } catch(Exception e) { e.printStackTrace(); }
                }
            }, 10);
        }

        Intent sendIntent = null;

        // result unboxes safely because doInBackground never returns null, only 1 or -1.
        if(result == 1) {

            sendIntent = new Intent("BroadcastBabyDailyTemperatureUpdateSuccess");

        } else {

            sendIntent = new Intent("BroadcastBabyDailyTemperatureUpdateFail");
        }

        try {
            mContext.sendBroadcast(sendIntent);
        } catch(Exception e) { }
    }

    private void trustEveryone() {

        try {

            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

                public boolean verify(String hostname, SSLSession session) { return true; }
            });

            SSLContext context = SSLContext.getInstance("TLS");

            context.init(null, new X509TrustManager[]{new X509TrustManager() {

                public void checkClientTrusted(X509Certificate[] chain, String authType) {}
                public void checkServerTrusted(X509Certificate[] chain, String authType) {}

                public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }

            }}, new SecureRandom());

            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch(Exception e) { e.printStackTrace(); }

    }
}
