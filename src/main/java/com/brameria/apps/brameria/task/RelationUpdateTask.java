/*
 * Posts changed relation fields to the server's relation-update endpoint on a background thread
 * and reports success or failure as a broadcast. onPreExecute can show a non-cancelable progress
 * dialog on the UI thread. doInBackground sends the map as a form-encoded POST and maps the JSON
 * reply to 1 (updated) or -1 (anything else, including errors). onPostExecute dismisses the dialog
 * and sends one of two broadcast actions, carrying no extras.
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
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class RelationUpdateTask extends AsyncTask<Void, Void, Integer> {
	private final String TAG = "RelationUpdateTask";
	private Context mContext;
	private HashMap<String, String> data = null;
	private boolean showDialog = false;
	private ProgressDialog mProgressDialog;
	private SharedPreferences pref;
	private final JsonFactory jsonFactory = new JacksonFactory();

	/**
	 * The map becomes the form fields of the POST, and the dialog flag decides whether
	 * onPreExecute shows a progress dialog.
	 */
	public RelationUpdateTask(Context context,HashMap<String, String> data, boolean dialog) {
		this.mContext = context;
		this.data = data;
		this.showDialog = dialog;
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d(TAG, "onPreExecute()");
		if (showDialog) {
			try {
				// If showing the dialog throws, the exception is caught and the update still runs
				// with mProgressDialog left null, so onPostExecute skips dismissal.
				mProgressDialog = ProgressDialog.show(mContext,
						"", mContext.getString(R.string.dialog_task_relation_update));
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setCancelable(false);
				mProgressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dlg) {
								RelationUpdateTask.this.cancel(true);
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
		// Starts at -1, so a network exception or an unparsable reply leaves the failure code in
		// place.
		int result = -1;
		try {
			HttpTransport httpTransport = new NetHttpTransport.Builder().build();
			HttpRequestFactory requestFactory
		      = httpTransport.createRequestFactory(new HttpRequestInitializer() {
				@Override
				public void initialize(HttpRequest request) {         
					request.setParser(new JsonObjectParser(jsonFactory));
				}
			});		
			// The endpoint URL is built as host plus path plus the update function constant, and
			// the map is URL-encoded into the POST body.
			HttpRequest request =requestFactory.buildPostRequest(new GenericUrl(Constants.URL_HOST + Constants.URL_PATH + Constants.URL_RELATION_UPDATE_FUNC),new UrlEncodedContent(data));
			HttpResponse response = request.execute();
			// This local shadows the data field and holds the response body, so the next log line
			// uses this.data to print the sent fields.
			String data = response.parseAsString();
			Log.d(TAG, "data="+this.data.toString());
			Log.d(TAG,data);
			try {
				// The reply must be a JSON object with a STATUS field, and a non-JSON body throws
				// here and keeps result at -1. For example, {"STATUS":"SUCCESS_UPDATED"} yields 1,
				// while {"STATUS":"FAIL"} yields -1.
				JSONObject jo = new JSONObject(data);
				if (jo.getString("STATUS").equals(
						"SUCCESS_UPDATED")) {
					result = 1;
				} else {
					result = -1;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		Log.d(TAG, "onPostExecute result=" + result);
		if (mProgressDialog != null) {
			// onPostExecute runs on the main thread, so this handler uses the main looper, and the
			// dismiss call is posted 10 ms later instead of running inline.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						mProgressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 10);
		}
		// Defaults to the fail action, and only result 1 replaces it; unlike the insert task, no
		// ID extra is attached.
		Intent intent = new Intent("BroadcastRelationUpdateFail");
		if (result == 1) {
			intent = new Intent("BroadcastRelationUpdateSuccess");			
		}
		try {
			mContext.sendBroadcast(intent);
		} catch (Exception e) {
			
		}
	}
	
	
	private void trustEveryone() {
		try {
			// Uses the platform's default trust managers and hostname checks
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(context
					.getSocketFactory());
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
}
