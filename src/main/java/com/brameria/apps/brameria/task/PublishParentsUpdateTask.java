/*
 * Sends the given form fields as a POST request to the server's publish-parents update endpoint in
 * the background. It then reports the outcome to the rest of the app as a broadcast. The flow
 * follows AsyncTask's order: onPreExecute may show a blocking progress dialog, doInBackground runs
 * the request and turns the JSON reply into 1 or -1, and onPostExecute closes the dialog and sends
 * a success or fail broadcast. Failures are never thrown to the caller; every error ends up as the
 * fail broadcast.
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

public class PublishParentsUpdateTask extends AsyncTask<Void, Void, Integer> {

    private final String TAG = "PubParentsUpdateTask";
    /**
     * Each request built in doInBackground gets a JSON parser from this factory, but the reply is
     * read as a raw string and parsed with org.json instead.
     */
    private final JsonFactory jsonFactory = new JacksonFactory();
    private ProgressDialog mProgressDialog;
    private Context mContext;
    /**
     * Sent as the request body; it is logged in full only after the request has returned.
     */
    private HashMap<String, String> data;
    private SharedPreferences pref;
    /**
     * When false, no dialog is created and mProgressDialog stays null, so onPostExecute skips the
     * dismissal.
     */
    private boolean showDialog = false;

    public PublishParentsUpdateTask(Context ctx, HashMap<String, String> data, boolean showDialog) {
        this.mContext = ctx;
        this.data = data;
        this.showDialog = showDialog;
        this.pref = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    @Override
    protected void onPreExecute() {// called on UI thread
        super.onPreExecute();
        Log.d(TAG, "onPreExecute()");

        if (showDialog) {
            try {
                // If showing fails, for example because the context cannot host a window, the
                // exception is printed and the task still runs; mProgressDialog stays null unless
                // show itself returned.
                mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_task_publish_parents_update));
                mProgressDialog.setCanceledOnTouchOutside(false);
                // The back key and outside touches cannot cancel the dialog, so the listener below
                // runs only when cancel() is called on the dialog from code.
                mProgressDialog.setCancelable(false);

                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        // cancel(true) interrupts the worker thread, and AsyncTask then calls
                        // onCancelled instead of onPostExecute, so neither the dialog dismissal
                        // nor any broadcast runs.
                        cancel(true);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Log.d(TAG, "doInBackground()");

        /*
         * 
         * Responses
         * 
         * 1: Update parents.
         * 
         */

        try {
            HttpTransport httpTransport = new NetHttpTransport.Builder().build();
            HttpRequestFactory requestFactory = httpTransport.createRequestFactory(new HttpRequestInitializer() {
                public void initialize(HttpRequest request) {
                    request.setParser(new JsonObjectParser(jsonFactory));
                }
            });
            // The URL is the three Constants pieces joined as they are, and the map is encoded as
            // an application/x-www-form-urlencoded body.
            HttpRequest request = requestFactory.buildPostRequest(new GenericUrl(Constants.URL_HOST + Constants.URL_PATH + Constants.URL_PUBLISH_PARENTS_UPDATE_FUNC),
                    new UrlEncodedContent(data));
            // Network errors, and by default in this library a non-success HTTP status, throw here
            // and reach the outer catch, which gives -1.
            HttpResponse response = request.execute();
            String result = response.parseAsString();

            Log.d(TAG, "data=" + data.toString());
            Log.d(TAG, result);

            try {
                // Only STATUS "SUCCESS_UPDATED" gives 1. A reply such as {"STATUS":"FAIL"} falls
                // through to -1, and a body that is not JSON or has no STATUS key throws here, is
                // caught, and also gives -1.
                JSONObject jo = new JSONObject(result);
                String status = jo.getString("STATUS");

                if (status.equals("SUCCESS_UPDATED")) {
                    return 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return -1;
    }

    @Override
    protected void onPostExecute(final Integer result) {// called on UI thread,
        // pass the result
        // to UI thread here

        Log.d(TAG, "onPostExecute result=" + result);

        if (mProgressDialog != null) {
            // The Handler is created on the UI thread, so the dismissal runs on the main looper 10
            // ms later. The try/catch covers a dialog whose window has already gone.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 10L);
        }

        // The action defaults to fail and is replaced only when result is exactly 1. The broadcast
        // carries no extras; receivers tell success from failure by the action string alone.
        Intent intent = new Intent("BroadcastPublishParentsUpdateFail");
        if (result == 1) {
            intent = new Intent("BroadcastPublishParentsUpdateSuccess");
        }

        try {
            // Any exception from sending the broadcast is swallowed, so the caller gets no signal
            // at all in that case.
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    private void trustEveryone() {
        try {
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });

            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new X509TrustManager[] { new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            } }, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
