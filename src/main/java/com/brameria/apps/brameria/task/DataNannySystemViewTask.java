/*
 * Downloads nanny system records from the server in the background and mirrors them into the local
 * nanny system table through the content resolver. The caller passes the POST form fields and a
 * flag for a blocking progress dialog. onPreExecute shows the dialog on the UI thread.
 * doInBackground posts the fields, parses the JSON reply and applies each row as a delete or an
 * upsert. onPostExecute dismisses the dialog, records the sync time in default shared preferences
 * and broadcasts the outcome. The Integer result (1 for a handled success reply, -1 otherwise) is
 * the only value handed from the worker step to the UI step.
 */
package com.brameria.apps.brameria.task;

import android.app.ProgressDialog;
import android.content.ContentValues;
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
import com.brameria.apps.brameria.db.DBInfo;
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
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataNannySystemViewTask extends AsyncTask<Void, Void, Integer> {
	private final String TAG = "DataNannySystemViewTask";
	private Context mContext;
	/**
	 * Form fields sent as the URL-encoded POST body and logged afterwards; a null map throws
	 * inside the outer try, so the run ends with -1.
	 */
	private HashMap<String, String> data;
	/**
	 * Stays null unless showDialog is true and the dialog was created, which is how onPostExecute
	 * knows whether there is anything to dismiss.
	 */
	private ProgressDialog mProgressDialog;
	private boolean showDialog = false;
	private SharedPreferences pref;
	
	private final JsonFactory jsonFactory = new JacksonFactory();
	
	public DataNannySystemViewTask(Context context,
			HashMap<String, String> updateRequest, boolean showDialog) {
		mContext = context;
		data = updateRequest;
		this.showDialog = showDialog;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d(TAG, "onPreExecute()");
		// If the dialog cannot be shown, the failure is only logged and mProgressDialog stays
		// null, so the sync still runs without it.
		if (showDialog) {
			try {
				mProgressDialog = ProgressDialog.show(mContext, "", mContext
						.getString(R.string.dialog_task_data_nanny_system_view));
				mProgressDialog.setCanceledOnTouchOutside(false);
				// Because the dialog is non-cancelable, back presses and outside touches never
				// reach the listener below; it fires only if the dialog is cancelled from code,
				// and a cancelled task skips onPostExecute and therefore the broadcast.
				mProgressDialog.setCancelable(false);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dlg) {
						DataNannySystemViewTask.this.cancel(true);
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
		
		try {
			HttpTransport httpTransport = new NetHttpTransport.Builder().build();
			HttpRequestFactory requestFactory = httpTransport.createRequestFactory(new HttpRequestInitializer() {
				@Override
				public void initialize(HttpRequest request) {
					request.setParser(new JsonObjectParser(jsonFactory));			}
			  });
			
			// The endpoint is the three constants joined as plain strings, so any separators must
			// already be part of the constants.
			GenericUrl url = new GenericUrl(Constants.URL_HOST + Constants.URL_PATH + Constants.URL_DATA_NANNY_SYSTEM_VIEW_FUNC);
			HttpRequest request = requestFactory.buildPostRequest(url, new UrlEncodedContent(data));
			HttpResponse httpResponse = request.execute();
			
			// The reply is read as raw text and parsed with org.json below; transport errors and
			// error statuses thrown by execute land in the outer catch and yield -1.
			String result = httpResponse.parseAsString();
			
			Log.d(TAG, "data=" + data.toString());
			Log.d(TAG, result);
			
			try {
				JSONObject jo = new JSONObject(result);
				// A missing STATUS, or any value other than SUCCESS_VIEW, falls through to -1; a
				// success reply with an empty DATA array still returns 1 and changes nothing.
				if (jo.getString("STATUS").equals("SUCCESS_VIEW")) {
					JSONArray jaData = jo.getJSONArray("DATA");
					int lenData = jaData.length();
					for (int i = 0; i < lenData; i++) {
						try {
							JSONObject joDataNannySystem = jaData.getJSONObject(i);
							// A row flagged is_delete 1 is removed by its _id; an _id the table
							// does not hold matches nothing, so a repeated delete row has no
							// further effect.
							if (joDataNannySystem.getInt("is_delete") == 1) {
								mContext.getContentResolver().delete(
										DBInfo.DataNannySystemTable.CONTENT_URI,
										"_id=?",
										new String[] { joDataNannySystem.getString("_id") });
							} else {
								ContentValues valuesDataNannySystem = new ContentValues();
								valuesDataNannySystem.put("_id", joDataNannySystem.getLong("_id"));
								valuesDataNannySystem.put("city_id", joDataNannySystem.getInt("city_id"));
								valuesDataNannySystem.put("name", joDataNannySystem.getString("name"));
								valuesDataNannySystem.put("organizer", joDataNannySystem.getString("organizer"));
								valuesDataNannySystem.put("service_area", joDataNannySystem.getString("service_area"));
								valuesDataNannySystem.put("address", joDataNannySystem.getString("address"));
								valuesDataNannySystem.put("tel", joDataNannySystem.getString("tel"));
								valuesDataNannySystem.put("is_delete", joDataNannySystem.getInt("is_delete"));
								// The server time is shifted by +Constants.TIME_GAP before
								// storage, the opposite direction from the last-sync mark in
								// onPostExecute; e.g. a server value of 1000 is stored as 1000 +
								// TIME_GAP.
								valuesDataNannySystem.put("updated", joDataNannySystem.getLong("updated") + Constants.TIME_GAP);
								// Upsert: update by _id first and insert only when no row matched,
								// so a record sent twice still ends up as one row.
								if (mContext.getContentResolver().update(DBInfo.DataNannySystemTable.CONTENT_URI, valuesDataNannySystem, "_id=" + joDataNannySystem.getLong("_id"), null) == 0) {
									mContext.getContentResolver().insert(DBInfo.DataNannySystemTable.CONTENT_URI, valuesDataNannySystem);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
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
	protected void onPostExecute(Integer result) {
		Log.d(TAG, "onPostExecute result=" + result);
		// Dismissal is posted 10 ms later on a Handler bound to the UI thread's looper and wrapped
		// in try, so a dialog whose window is already gone does not crash the app.
		if (mProgressDialog != null) {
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
		// The fail action is the default and is replaced only for result 1, so each completed run
		// sends exactly one of the two actions.
		Intent intent = new Intent("BroadcastDataNannySystemViewFail");
		if (result == 1) {
			intent = new Intent("BroadcastDataNannySystemViewSuccess");
			// Saves the current time minus Constants.TIME_GAP as the last successful sync; apply
			// writes the value asynchronously.
			pref.edit().putLong("pref_updated_data_nanny_system", new GregorianCalendar().getTimeInMillis() - Constants.TIME_GAP).apply();
		}
		try {
			// Any exception from sending is swallowed, so the task ends quietly either way.
			mContext.sendBroadcast(intent);
		} catch (Exception e) {
		}
	}
	
	private void trustEveryone() {
		try{
			HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier(){
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new X509TrustManager[]{new X509TrustManager(){
				public void checkClientTrusted(X509Certificate[] chain, String authType) {}
				public void checkServerTrusted(X509Certificate[] chain, String authType) {}
				public X509Certificate[] getAcceptedIssuers(){return new X509Certificate[0];}
			}}, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory()); 
		} catch (Exception e){
			e.printStackTrace();
		} 
	}
}
