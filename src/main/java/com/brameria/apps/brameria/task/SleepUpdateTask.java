/*
 * Sends an edited daily sleep record to the server as a URL-encoded POST and reports whether the
 * server accepted it. onPreExecute can show a non-cancelable progress dialog. doInBackground
 * returns 1 only when the JSON reply's STATUS is SUCCESS_UPDATED, and -1 on any other status or
 * exception. onPostExecute closes the dialog and broadcasts BroadcastBabyDailySleepUpdateSuccess
 * or BroadcastBabyDailySleepUpdateFail. No local table is touched, so the broadcast is the only
 * outcome callers see.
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

public class SleepUpdateTask extends AsyncTask<Void,Void,Integer>{
	private final String TAG = "SleepUpdateTask";
	private Context mContext;
	/**
	 * Form fields sent as the POST body; they are also logged after the reply arrives.
	 */
	private HashMap<String, String> data;
	private ProgressDialog mProgressDialog;
	private boolean showDialog = false;
	private SharedPreferences pref;
 
	private final JsonFactory jsonFactory = new JacksonFactory();
 
	/**
	 * The context must be non-null, since it is used at once to load shared preferences and later
	 * for the dialog and broadcast.
	 */
	public SleepUpdateTask(Context context, HashMap<String, String> data, boolean showDialog){	
		this.mContext = context;
		this.data = data;
		this.showDialog = showDialog;
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
 
	@Override
	protected void onPreExecute() {
	   	super.onPreExecute();
	   	Log.d(TAG, "onPreExecute()");
	   	//Dialog
	   	if (showDialog) {
	   		// A failure to show the dialog is printed and leaves mProgressDialog null, so no
	   		// dismissal is attempted later.
	   		try {
				mProgressDialog = ProgressDialog.show(mContext, "",
					mContext.getString(R.string.dialog_task_baby_daily_sleep_update));
				mProgressDialog.setCanceledOnTouchOutside(false);
			   	mProgressDialog.setCancelable(false);
			   	// The dialog is not cancelable, so this listener runs only when cancel() is called
			   	// on it directly, and then interrupts the task.
			   	mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
 
	/**
	 * Result stays -1 unless STATUS is exactly SUCCESS_UPDATED. A reply of SUCCESS_INSERT, for
	 * instance, still counts as a failure here.
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		Log.d(TAG, "doInBackground()");
		int jsonStatusResult = -1;
		try {
			HttpTransport transport = new NetHttpTransport.Builder().build();
			HttpRequestFactory requestFactory = transport.createRequestFactory(new HttpRequestInitializer() {
				public void initialize(HttpRequest request) {
					request.setParser(new JsonObjectParser(jsonFactory));
				}
			});
            
			//http post request
			HttpRequest request = requestFactory.buildPostRequest(new GenericUrl(Constants.URL_HOST + Constants.URL_PATH + Constants.URL_BABY_DAILY_SLEEP_UPDATE_FUNC), new UrlEncodedContent(data));
			// google-http-client throws on non-2xx statuses by default, so those replies end in
			// the outer catch with -1.
			HttpResponse response = request.execute();
			String jsonData = response.parseAsString();
			Log.d(TAG, "data="+data.toString());
			Log.d(TAG, jsonData);
			try {
				JSONObject jsonObj = new JSONObject(jsonData);
				if(jsonObj.getString("STATUS").equals("SUCCESS_UPDATED")){
					jsonStatusResult = 1;
				}else{
					jsonStatusResult = -1;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return jsonStatusResult;
	}
	
	/**
	 * Runs on the main thread. A result of 1 picks the success action; -1 keeps the fail action.
	 */
	@Override
	protected void onPostExecute(Integer result) {
		Log.d(TAG, "onPostExecute result="+result);
		if (mProgressDialog != null) {
			// The dismiss is posted to the main looper 10 ms later; a failure there, such as a
			// detached window, is only printed.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try{
						mProgressDialog.dismiss();
					} catch(Exception e){
						e.printStackTrace();
					}
				}
			}, 10);
		}
        
		Intent responseIntent = new Intent("BroadcastBabyDailySleepUpdateFail");
		if(result==1){
			responseIntent = new Intent("BroadcastBabyDailySleepUpdateSuccess");
		}
       	// Broadcast exceptions are swallowed without logging.
       	try{
			mContext.sendBroadcast(responseIntent);
    	} catch(Exception err) {}
	}
 
	private void trustEveryone() {
		try {
			HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String hostname,
				SSLSession session) {
					return true;
				}
			});
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new X509TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain,
				String authType) {}
				public void checkServerTrusted(X509Certificate[] chain,
				String authType) {}
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			}}, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(
				context.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
