/*
 * Downloads allergen records from the server and mirrors them into the local DataAllergenTable.
 * doInBackground posts the form fields, and on STATUS SUCCESS_VIEW it may empty the table once,
 * guarded by a preference flag, then removes, updates or inserts each DATA row by _id.
 * onPostExecute dismisses the optional dialog, saves the current time minus TIME_GAP as the sync
 * time when the result is 1, and broadcasts success or fail. Any other STATUS, unparsable reply or
 * network error gives -1.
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

public class DataAllergenViewTask extends AsyncTask<Void, Void, Integer> {
	private final String TAG = "DataAllergenViewTask";
	private Context mContext;
	/**
	 * This is used only in onPostExecute to save the sync time.
	 */
	private SharedPreferences pref;
	private ProgressDialog mProgressDialog;
	/**
	 * These form fields become the URL-encoded POST body and are logged after the reply arrives.
	 */
	private HashMap<String, String> data;
	
	private boolean showDialog = false;
	
	public DataAllergenViewTask(Context context, HashMap<String, String> data, boolean showDialog) {
		mContext = context;
		this.data = data;
		this.showDialog = showDialog;
		
		this.pref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d(TAG, "onPreExecute()");

		if (showDialog) {			
			try {
				mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_task_data_allergen_view)); 
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setCancelable(false);
				// The user cannot cancel this dialog, so the listener, which cancels the task,
				// runs only if code cancels the dialog.
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dlg) {
						cancel(true);
					}
				});
			} catch (Exception e) {
				// If the dialog fails to open, the error is logged and mProgressDialog may stay
				// null, which onPostExecute checks for.
				e.printStackTrace();
			}
		}
	}

	protected Integer doInBackground(Void... arg) {
		Log.d(TAG, "doInBackground()");

		// The constants are concatenated as they are, with no separator.
		String URL = Constants.URL_HOST + Constants.URL_PATH + Constants.URL_DATA_ALLERGEN_VIEW_FUNC;
		
		try {
			HttpTransport httpTransport = new NetHttpTransport.Builder().build();
			HttpRequestFactory requestFactory = httpTransport.createRequestFactory(new HttpRequestInitializer() {
				@Override
				public void initialize(HttpRequest request) {
					request.setParser(new JsonObjectParser(jsonFactory));
				}
			});
			HttpRequest request = requestFactory.buildPostRequest(new GenericUrl(URL), new UrlEncodedContent(data));
			// By default a non-success HTTP status throws here and the outer catch returns -1.
			HttpResponse response = request.execute();
			String resultJson = response.parseAsString();
			Log.d(TAG, "data=" + data.toString());
			Log.d(TAG, resultJson);

			try {
				JSONObject baby = new JSONObject(resultJson);

				String status = baby.getString("STATUS");
				// Nothing in the table changes unless STATUS is exactly SUCCESS_VIEW.
				if (status.equals("SUCCESS_VIEW")) {
			        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
			        // While pref_version_9_update_solids is unset, a successful reply first clears
			        // the whole table. The flag is then stored, so later runs apply changes on top
			        // of the existing rows.
			        if (!pref.getBoolean("pref_version_9_update_solids", false)) {
			        	mContext.getContentResolver().delete(DBInfo.DataAllergenTable.CONTENT_URI, null, null);
			        	pref.edit().putBoolean("pref_version_9_update_solids", true).apply();
			        }
					
					JSONArray jaData = baby.getJSONArray("DATA");
					JSONObject joData;
					int lenData = jaData.length();
					// A malformed row is logged and skipped. The loop goes on, and the task still
					// returns 1.
					for (int i = 0; i < lenData; i++) {
						try {
							joData = jaData.getJSONObject(i);
							
							// When is_delete is 1, the matching local row is deleted and nothing
							// is written back.
							if (joData.getInt("is_delete") == 1) {
								// 실제 삭제
								mContext.getContentResolver().delete(DBInfo.DataAllergenTable.CONTENT_URI, 
										"_id=?", new String[] { joData.getString("_id") });								
							} else {
								// These rows have no url column, unlike the activity rows.
								ContentValues values = new ContentValues();
								values.put("_id", joData.getLong("_id"));
								values.put("no", joData.getInt("no"));
								values.put("name", joData.getString("name"));
								values.put("image", joData.getString("image"));
								values.put("lang", joData.getString("lang"));
								values.put("is_delete", joData.getInt("is_delete"));
								// Stored times are shifted by TIME_GAP, so a server updated value
								// u becomes u + TIME_GAP.
								values.put("updated", joData.getLong("updated") + Constants.TIME_GAP);
								
								// An update by _id is tried first. If zero rows changed, the row
								// is new and is inserted with the same values.
								int updated = mContext.getContentResolver().update(DBInfo.DataAllergenTable.CONTENT_URI, values, 
										"_id=" + joData.getLong("_id"), null);
								if (updated == 0) {
									mContext.getContentResolver().insert(DBInfo.DataAllergenTable.CONTENT_URI, values);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Success is reported even when DATA is empty or some rows were skipped.
					return 1;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return -1;
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return -1;
		}
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		Log.d(TAG, "onPostExecute result=" + result);
		
		if (mProgressDialog != null) {
			// The Handler is created on the main thread, so the dismissal runs there after 10 ms.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {					
					try {
						mProgressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 10);			
		}	
		
		// Every result except 1 sends this fail broadcast.
		Intent mIntent = new Intent("BroadcastDataAllergenViewFail");
		
		// On success, pref_updated_data_allergen is set to the current time minus TIME_GAP, which
		// mirrors the shift applied to stored rows. A failure keeps the previous value.
		if (result == 1) {
			// 업데이트 완료 브로드캐스트 전송
			mIntent = new Intent("BroadcastDataAllergenViewSuccess");
			// 정상적으로 업데이트 되었으므로 업데이트 정보 저장
			pref.edit().putLong("pref_updated_data_allergen", 
					(new GregorianCalendar().getTimeInMillis()) - Constants.TIME_GAP).apply();
		}

		try {
			// Any error while broadcasting is silently dropped.
			mContext.sendBroadcast(mIntent);
		} catch (Exception e) {

		}
	}
	
	// trust all SSL certificates
	private void trustEveryone() {
		try {
			HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new X509TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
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
	
	/**
	 * This is created when the task is created and is read by the request initializer.
	 */
	private final JsonFactory jsonFactory = new JacksonFactory();
}
