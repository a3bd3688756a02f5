/*
 * Posts the caller's form fields to the remind-insert endpoint on a background thread and reports
 * the outcome by broadcast. onPreExecute may show a blocking progress dialog. doInBackground
 * returns 1 only when the JSON reply's STATUS is SUCCESS_INSERT, and -1 for every other reply or
 * error. onPostExecute closes the dialog and sends the matching success or fail action on the UI
 * thread. Nothing is written to the local database.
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

public class RemindInsertTask extends AsyncTask<Void, Void, Integer>{
    private final String TAG = "RemindInsertTask";

    private Context mContext;
    /**
     * Null unless showDialog is true and ProgressDialog.show succeeded; onPostExecute checks for
     * null before dismissing.
     */
    private ProgressDialog mProgressDialog;
    private HashMap<String, String> data;
    private SharedPreferences pref;

    private boolean showDialog = false;

    private final JsonFactory jsonFactory = new JacksonFactory();

    /**
     * Only stores its arguments. When showDialog is true, mContext must be able to show a dialog,
     * such as an Activity.
     */
    public RemindInsertTask(Context mContext, HashMap<String, String> data, boolean showDialog) {
        this.mContext = mContext;
        this.data = data;
        this.showDialog = showDialog;
        this.pref = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d(TAG, "onPreExecute()");
        if( showDialog == true){
            try {
                mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_task_baby_remind_insert));
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setCancelable(false);
                // The dialog is not cancelable by the back key or an outside touch, so this
                // listener runs only if the dialog's cancel() is called. Cancelling the task then
                // makes AsyncTask skip onPostExecute, so no broadcast is sent.
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dlg) {
                        RemindInsertTask.this.cancel(true);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Log.d(TAG, "doInBackground()");


        try {
            HttpTransport httpTransport = new NetHttpTransport.Builder().build();
            HttpRequestFactory requestFactory = httpTransport.createRequestFactory(
                    new HttpRequestInitializer() {
                        public void initialize(HttpRequest request) {
                            request.setParser(new JsonObjectParser(jsonFactory));
                        }
                    });

            // The URL is the three constants joined in order, with data as a form-encoded body. An
            // HTTP error status makes execute() throw and the task ends with -1.
            HttpRequest request = requestFactory.buildPostRequest(
                    new GenericUrl(Constants.URL_HOST + Constants.URL_PATH + Constants.URL_BABY_REMIND_INSERT_FUNC), new UrlEncodedContent(data));
            HttpResponse response = request.execute();

            String responseString = response.parseAsString();

            Log.d(TAG, "data=" + data.toString());
            Log.d(TAG, responseString);

            try{
                // A body that is not a JSON object, or one with no STATUS key, throws here; the
                // error is printed and the task falls through to -1.
                JSONObject jo = new JSONObject(responseString);
                String status = jo.getString("STATUS");

                // Any other status string, such as a server error message, also leads to -1.
                if( status.equals("SUCCESS_INSERT") ){
                    return 1;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){
            try{
                e.printStackTrace();
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }
        // The shared result for network errors, unreadable replies and any status other than
        // SUCCESS_INSERT.
        return -1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        Log.d(TAG, "onPostExecute result=" + result);

        // The dismiss is posted 10 ms later through a Handler created on the UI thread. An error
        // from a dialog whose window is gone is caught and printed.
        if( mProgressDialog != null ){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        mProgressDialog.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, 10);
        }

        // Only a result of 1 sends the success action; every other result sends the fail action,
        // and neither intent carries extras.
        Intent intent =new Intent("BroadcastBabyRemindInsertFail");
        if( result == 1){                      //回傳正確
            intent =new Intent("BroadcastBabyRemindInsertSuccess");
        }
        // Broadcast errors are swallowed, so the caller hears nothing in that case.
        try{
            mContext.sendBroadcast(intent);
        }catch (Exception e){

        }

    }

    private void trustEveryone() {
        try {
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new X509TrustManager[] { new X509TrustManager() {

                public void checkClientTrusted(X509Certificate[] chain,

                                               String authType) {

                }

                public void checkServerTrusted(X509Certificate[] chain,

                                               String authType) {

                }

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
