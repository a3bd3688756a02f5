/*
 * Inserts a nanny publication on the server through a form POST and tells listeners whether it
 * worked. The caller constructs the task with a context, the field map and a dialog flag, then
 * executes it. A progress dialog may appear in onPreExecute, the background step posts the fields
 * and maps the JSON STATUS reply to 1 or -1, and onPostExecute dismisses the dialog and broadcasts
 * the matching success or failure action.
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

public class PublishNannyInsertTask extends AsyncTask<Void, Void, Integer> {

	private final String TAG = "PubNannyInsertTask";
	private Context mContext;
	/**
	 * Kept by reference; the body is built from it only when doInBackground runs, so later changes
	 * before that point are sent.
	 */
	private HashMap<String, String> data;
	private boolean showDialog = false;
	private ProgressDialog mProgressDialog;

	/**
	 * Shared by every request from the factory, through the initializer below.
	 */
	private final JsonFactory jsonFactory = new JacksonFactory();
	private SharedPreferences pref;

	public PublishNannyInsertTask(Context mContext, HashMap<String, String> data, boolean showDialog) {
		this.mContext = mContext;
		this.data = data;
		this.showDialog = showDialog;

		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		Log.d(TAG, "onPreExecute()");

		// When the flag is off, mProgressDialog remains null and no dismissal is scheduled later.
		if (showDialog) {
			try {
				mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_task_publish_nanny_insert));
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setCancelable(false);
				// Since the dialog cannot be cancelled by back or outside touch, this fires only
				// on a cancel made in code; cancel(true) then routes completion to onCancelled, so
				// no broadcast is sent.
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dlg) {
						cancel(true);
					}
				});
			} catch (Exception e) {
				// A failed show leaves mProgressDialog null while the insert continues without a
				// dialog.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		Log.d(TAG, "doInBackground()");

		try {
			final HttpTransport httpTransport = new NetHttpTransport.Builder().build();
			HttpRequestFactory requestFactory = httpTransport.createRequestFactory(new HttpRequestInitializer() {
				@Override
				public void initialize(HttpRequest request) {
					request.setParser(new JsonObjectParser(jsonFactory));
				}
			});

			// Fields are form-encoded in map iteration order, so a map {"a":"1","b":"2"} becomes
			// a=1&b=2 or b=2&a=1.
			HttpRequest request = requestFactory.buildPostRequest(new GenericUrl(Constants.URL_HOST + Constants.URL_PATH + Constants.URL_PUBLISH_NANNY_INSERT_FUNC), new UrlEncodedContent(data));
			// A non-2xx status makes execute throw by default, ending in the outer catch with -1.
			HttpResponse response = request.execute();
			String result = response.parseAsString();
			
			Log.d(TAG, "data=" + data.toString());
			Log.d(TAG, result);

			try {
				// Non-JSON text or a reply without STATUS throws here; the inner catch logs it and
				// the method returns -1.
				JSONObject objResp = new JSONObject(result);
				final String resp = objResp.getString("STATUS");
				// The insert endpoint's success word differs from the update tasks', and only an
				// exact match returns 1.
				if (resp.equals("SUCCESS_INSERT")) {
					return 1;
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		// Every path that did not match the success status, including any caught exception, ends
		// here.
		return -1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		Log.d(TAG, "onPostExecute result=" + result);

		if (mProgressDialog != null) {
			// Posted to the UI thread's looper with a 10 ms delay, so the broadcast below goes out
			// before the dialog closes.
			new Handler().postDelayed(new Runnable() {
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

		Intent intent = new Intent("BroadcastPublishNannyInsertFail");

		// result is always non-null because doInBackground returns on every path.
		if (result == 1) {
			// success
			intent = new Intent("BroadcastPublishNannyInsertSuccess");
		}

		try {
			// Any exception from sending is ignored, so receivers may silently get nothing.
			mContext.sendBroadcast(intent);
		} catch (Exception e) {

		}
	}

	private void trustEveryone() {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			// platform default trust managers verify the server certificate chain
			context.init(null, null, new SecureRandom());

			// Replaces the default factory for the whole process, which affects each later
			// HttpsURLConnection that does not set its own.
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
