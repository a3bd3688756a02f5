/*
 * Pulls the milk rows from the server, merges them into the local milk table, and broadcasts
 * whether the merge happened. The caller supplies the form fields and a flag for a progress
 * dialog, then executes the task. The background step posts the fields and reads a JSON reply, and
 * each row in DATA is deleted or updated, with an insert when no row matched. The UI steps show
 * and later dismiss the dialog, stamp the sync time on success and send a success or failure
 * broadcast chosen from the Integer result, 1 or -1.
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

/**
 * Result 1 means a SUCCESS_VIEW reply was applied; -1 covers every failure.
 */
public class DataMilkViewTask extends AsyncTask<Void, Void, Integer> {
	/**
	 * Kept for the whole run because the UI steps and the database writes all need it.
	 */
	private Context mContext;
	private final String TAG = "DataMilkViewTask";

	/** Global instance of the JSON factory. */
	private final JsonFactory jsonFactory = new JacksonFactory();
	/**
	 * Assigned only when showDialog is true and show succeeds; otherwise null, which onPostExecute
	 * checks.
	 */
	private ProgressDialog mProgressDialog;
	private boolean showDialog = false;
	/**
	 * Posted as form fields and logged once the call returns.
	 */
	private HashMap<String, String> data;
	/**
	 * Supplies the sync timestamp write in onPostExecute.
	 */
	private SharedPreferences pref;

	public DataMilkViewTask(Context context, HashMap<String, String> d, boolean sd) {
		mContext = context;
		data = d;
		showDialog = sd;
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d(TAG, "onPreExecute()");
		
		if (showDialog) {
			try {
				// If show throws, the field stays null and the run continues without a dialog.
				mProgressDialog = ProgressDialog.show(mContext,
						"", mContext.getString(R.string.dialog_task_data_milk_view));
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dlg) {
						// On cancel, AsyncTask calls onCancelled, not onPostExecute, so no
						// broadcast goes out.
						cancel(true);
					}
				});
			} catch (Exception e) {e.printStackTrace();}
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Log.d(TAG, "doInBackground()");
		
		try { // HTTP Post and JSON Object parser

			// Nothing network-related is shared between runs; each builds its own transport.
			HttpTransport httpTransport = new NetHttpTransport.Builder().build();

			HttpRequestFactory requestFactory = httpTransport.createRequestFactory(new HttpRequestInitializer() {
				public void initialize(HttpRequest request) {
					// The reply is consumed as a raw string by parseAsString and org.json, not
					// through this JSON parser.
					request.setParser(new JsonObjectParser(jsonFactory));
				}
			});
			String url = Constants.URL_HOST + Constants.URL_PATH + Constants.URL_DATA_MILK_VIEW_FUNC;
			// Sends the map as a URL-encoded form body.
			HttpRequest request = requestFactory.buildPostRequest(new GenericUrl(url), new UrlEncodedContent(data));
			// A non-success status throws from execute by default, ending in the outer catch with
			// -1.
			HttpResponse hr = request.execute();

			String responseString = hr.parseAsString();
			// If the map is null, this or an earlier step throws, giving -1.
			Log.d(TAG, "data="+data.toString());
			Log.d(TAG, responseString);

			try {
				JSONObject jo = new JSONObject(responseString);

				// Only SUCCESS_VIEW continues; a missing STATUS throws into the inner catch.
				if (jo.getString("STATUS").equals("SUCCESS_VIEW")) {

					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
					// Clears the whole milk table once, while the flag is unset, and then sets the
					// flag. This key is the same one the diaper task reads and sets, so once
					// either task sets it the other skips its wipe. The wipe runs before DATA is
					// read.
					if (!pref.getBoolean("pref_version_9_update_solids", false)) {
						mContext.getContentResolver().delete(DBInfo.DataMilkTable.CONTENT_URI, null, null);
						pref.edit().putBoolean("pref_version_9_update_solids", true).apply();
					}

					JSONArray jaData = jo.getJSONArray("DATA");
					int lenData = jaData.length();
					// A row that throws is logged and skipped; later rows still run.
					for (int iData=0; iData<lenData; iData++) {
						try {
							JSONObject joDataMilk = jaData.getJSONObject(iData);

							//////////////////////////////////////////
							// DB 행 삭제 or DB 업데이트 or DB 추가
							//////////////////////////////////////////
							if(joDataMilk.getInt("is_delete")==1){
								// is_delete 1 deletes the local row with that _id; if none
								// matches, nothing changes.
								mContext.getContentResolver().delete(DBInfo.DataMilkTable.CONTENT_URI
										, "_id="+joDataMilk.getLong("_id")
										, null);
							}
							else {
								// Any other is_delete value keeps the row and stores that value.
								ContentValues valuesDataMilk = new ContentValues();
								valuesDataMilk.put("_id", joDataMilk.getLong("_id"));
								valuesDataMilk.put("no", joDataMilk.getInt("no"));
								valuesDataMilk.put("name", joDataMilk.getString("name"));
								valuesDataMilk.put("image", joDataMilk.getString("image"));
								valuesDataMilk.put("lang", joDataMilk.getString("lang"));
								valuesDataMilk.put("is_delete", joDataMilk.getInt("is_delete"));
								// A server time U is saved as U + Constants.TIME_GAP, the offset
								// that onPostExecute removes from the device clock.
								valuesDataMilk.put("updated", joDataMilk.getLong("updated")+Constants.TIME_GAP);

								// Matches on the numeric _id; 0 updated rows means the row is new,
								// and the insert keeps the server's _id.
								int cnt = mContext.getContentResolver().update(DBInfo.DataMilkTable.CONTENT_URI
										, valuesDataMilk
										, "_id="+joDataMilk.getLong("_id")
										, null);
								if(cnt==0){
									mContext.getContentResolver().insert(DBInfo.DataMilkTable.CONTENT_URI
											, valuesDataMilk);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Returned even if some rows were skipped.
					return 1;
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		// Any thrown exception or a STATUS other than SUCCESS_VIEW ends here.
		return -1;
	}

	@Override
	protected void onPostExecute(final Integer result) {
		Log.d(TAG, "onPostExecute result="+result);
		
		if (mProgressDialog != null) {
			// Bound to the main looper because this runs on the UI thread; the dismiss waits 10
			// ms, and its exceptions are only logged.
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
		// The failure action stays unless the result is 1.
		Intent intent = new Intent("BroadcastDataMilkViewFail");
		if (result==1) {
			intent = new Intent("BroadcastDataMilkViewSuccess");
			// Writes device time T − Constants.TIME_GAP, and only after success.
			pref.edit().putLong("pref_updated_data_milk"
					, new GregorianCalendar().getTimeInMillis()-Constants.TIME_GAP).apply();
		}
		// Broadcast failures are dropped; receivers rely on the action name alone.
		try {mContext.sendBroadcast(intent);} catch (Exception e) {}; // 예외처리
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
			context.init(null, new X509TrustManager[]{new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {}
				public void checkServerTrusted(X509Certificate[] chain, String authType) {}
				public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
			}}, new SecureRandom());
			
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} catch (Exception e) { e.printStackTrace(); }
	}
}
