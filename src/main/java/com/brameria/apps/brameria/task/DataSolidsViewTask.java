/*
 * Pulls solids records from the server on a background thread and writes them into the local
 * solids table via the content resolver. A progress dialog may be shown in onPreExecute.
 * doInBackground posts the form fields, and on a SUCCESS_VIEW reply it first empties the table
 * once per installation, tracked with a preference flag. It then applies each DATA row as a delete
 * or an update-then-insert. onPostExecute dismisses the dialog, saves the sync time on success and
 * broadcasts the matching action. The only value carried from the worker to the UI step is the
 * Integer result, 1 or -1.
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

public class DataSolidsViewTask extends AsyncTask<Void, Void, Integer> {
	private final String TAG = "DataSolidsViewTask";
	private Context mContext;
	/**
	 * The caller's form fields, sent URL-encoded as the POST body and logged afterwards; a null
	 * map ends the run with -1 via the outer catch.
	 */
	private HashMap<String, String> data;
	/**
	 * Remains null when showDialog is false or showing failed, so onPostExecute skips the
	 * dismissal.
	 */
	private ProgressDialog mProgressDialog;
	private boolean showDialog = false;
	private SharedPreferences pref;
	
	private final JsonFactory jsonFactory = new JacksonFactory();
	
	public DataSolidsViewTask(Context context,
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
		// Runs on the UI thread; failure to create the dialog is logged and ignored, and the
		// background work proceeds.
		if (showDialog) {
			try {
				mProgressDialog = ProgressDialog.show(mContext, "", mContext
						.getString(R.string.dialog_task_data_solids_view));
				mProgressDialog.setCanceledOnTouchOutside(false);
				// With cancelable false, user gestures cannot cancel the dialog, so this listener
				// only runs for a cancel issued in code; cancel(true) then suppresses
				// onPostExecute and its broadcast.
				mProgressDialog.setCancelable(false);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dlg) {
						DataSolidsViewTask.this.cancel(true);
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
			
			GenericUrl url = new GenericUrl(Constants.URL_HOST + Constants.URL_PATH + Constants.URL_DATA_SOLIDS_VIEW_FUNC);
			HttpRequest request = requestFactory.buildPostRequest(url, new UrlEncodedContent(data));
			// Failed connections and error statuses raised by execute are caught below and turn
			// into -1.
			HttpResponse httpResponse = request.execute();
			
			String result = httpResponse.parseAsString();
			
			Log.d(TAG, "data=" + data.toString());
			Log.d(TAG, result);
			
			try {
				JSONObject jo = new JSONObject(result);
				// Without SUCCESS_VIEW nothing is written and no flag is set, so a failed call
				// never triggers the one-time clear.
				if (jo.getString("STATUS").equals("SUCCESS_VIEW")) {
					
					// Clear the table once before the first sync, then remember that it was done.
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
					// The local pref shadows the field but reads the same default preferences. If
					// the delete throws, the flag is never set, the run returns -1 and the next
					// successful call tries the clear again.
					if (!pref.getBoolean("pref_version_7_update_solids", false)) {
						// A null selection with null arguments removes every row, so after the
						// clear the DATA rows below form the whole table content.
						mContext.getContentResolver().delete(DBInfo.DataSolidsTable.CONTENT_URI, null, null);
						pref.edit().putBoolean("pref_version_7_update_solids", true).apply();
					}
					
					JSONArray jaData = jo.getJSONArray("DATA");
					int lenData = jaData.length();
					// An empty DATA array still yields 1, which leaves the table empty if the
					// clear ran just before.
					for (int i = 0; i < lenData; i++) {
						try {
							JSONObject joDataSolids = jaData.getJSONObject(i);
							// is_delete 1 removes the row whose _id matches; an _id not present
							// deletes nothing.
							if (joDataSolids.getInt("is_delete") == 1) {
								mContext.getContentResolver().delete(
										DBInfo.DataSolidsTable.CONTENT_URI,
										"_id=?",
										new String[] { joDataSolids.getString("_id") });
							} else {
								ContentValues valuesDataSolids = new ContentValues();
								valuesDataSolids.put("_id", joDataSolids.getLong("_id"));
								valuesDataSolids.put("no", joDataSolids.getInt("no"));
								valuesDataSolids.put("name", joDataSolids.getString("name"));
								valuesDataSolids.put("image", joDataSolids.getString("image"));
								valuesDataSolids.put("lang", joDataSolids.getString("lang"));
								valuesDataSolids.put("is_delete", joDataSolids.getInt("is_delete"));
								// Adds Constants.TIME_GAP to the server time; e.g. 2000 becomes
								// 2000 + TIME_GAP in the table.
								valuesDataSolids.put("updated", joDataSolids.getLong("updated") + Constants.TIME_GAP);
								// Update by _id, then insert only if zero rows changed, so the
								// same record never ends up as two rows.
								if (mContext.getContentResolver().update(DBInfo.DataSolidsTable.CONTENT_URI, valuesDataSolids, "_id=" + joDataSolids.getLong("_id"), null) == 0) {
									mContext.getContentResolver().insert(DBInfo.DataSolidsTable.CONTENT_URI, valuesDataSolids);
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
		if (mProgressDialog != null) {
			// Posted with a 10 ms delay to the UI thread's looper; the try keeps a dismissal on a
			// dead window from crashing.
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
		// Only result 1 replaces this fail action and writes the sync time; every completed run
		// sends exactly one action.
		Intent intent = new Intent("BroadcastDataSolidsViewFail");
		if (result == 1) {
			intent = new Intent("BroadcastDataSolidsViewSuccess");
			// Stores now minus Constants.TIME_GAP under pref_updated_data_solids.
			pref.edit().putLong("pref_updated_data_solids", new GregorianCalendar().getTimeInMillis() - Constants.TIME_GAP).apply();
		}
		try {
			// Errors while broadcasting are dropped without logging.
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
