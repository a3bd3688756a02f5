/*
 * Pulls one baby's reminders from the server and mirrors them into the local remind table,
 * rearming their alarms. The form fields in data are POSTed on the background thread. A reply
 * whose STATUS is SUCCESS_VIEW yields 1; any other status, or any network or parse exception,
 * yields -1. Each DATA entry first loses any pending alarm, then is deleted locally or upserted,
 * and gets a new alarm when it lies in the future and the current user owns it or is in its
 * privacy list. onPostExecute closes the optional progress dialog, stamps the sync time on success
 * and broadcasts a success or fail action.
 */
package com.brameria.apps.brameria.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brameria.apps.brameria.AlarmReceiver;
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

import java.net.URLDecoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemindViewTask extends AsyncTask<Void,Void,Integer>{
	private final String TAG = "RemindViewTask";
	private Context mContext;
	/**
	 * Form fields sent as the URL-encoded POST body; they are also logged verbatim after the reply
	 * arrives.
	 */
	private HashMap<String, String> data;
	private ProgressDialog mProgressDialog;
	/**
	 * Filters the baby lookup, is embedded in each alarm's category and suffixes the preference
	 * key pref_updated_remind_.
	 */
	private String baby_id;
	private boolean showDialog = false;
	private SharedPreferences pref;
 
	private final JsonFactory jsonFactory = new JacksonFactory();
 
	/**
	 * The context must be non-null, since it is used at once to load the default shared
	 * preferences and later for the dialog, content resolver, alarm service and broadcast.
	 */
	public RemindViewTask(Context context, HashMap<String, String> data, String baby_id, boolean showDialog){	
		this.mContext = context;
		this.data = data;
		this.baby_id = baby_id;
		this.showDialog = showDialog;
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
 
	@Override
	protected void onPreExecute() {
	   	super.onPreExecute();
	   	Log.d(TAG, "onPreExecute()");
	   	//Dialog
	   	if (showDialog) {
	   		// Showing the dialog can throw, for example with a context that has no window. The
	   		// exception is only printed, mProgressDialog stays null, and onPostExecute then skips
	   		// dismissal.
	   		try {
				mProgressDialog = ProgressDialog.show(mContext, "",
					mContext.getString(R.string.dialog_task_baby_remind_view));
				mProgressDialog.setCanceledOnTouchOutside(false);
			   	mProgressDialog.setCancelable(false);
			   	// Because the dialog is not cancelable, back presses and outside touches never
			   	// reach this listener. It fires only if cancel() is called on the dialog, and then
			   	// cancels the task with interruption.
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
	 * Runs off the main thread. The result is 1 only when the request succeeds and STATUS equals
	 * SUCCESS_VIEW. Per-reminder failures are caught inside the loop, so one bad entry still
	 * leaves the result at 1.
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
			HttpRequest request = requestFactory.buildPostRequest(new GenericUrl(Constants.URL_HOST + Constants.URL_PATH + Constants.URL_BABY_REMIND_VIEW_FUNC), new UrlEncodedContent(data));
			// google-http-client throws on non-2xx statuses by default, so such replies end in the
			// outer catch with -1.
			HttpResponse response = request.execute();
			String jsonData = response.parseAsString();
			Log.d(TAG, "data="+data.toString());
			Log.d(TAG, jsonData);
  
			try {
				int is_delete;
				
				JSONObject jsonObj = new JSONObject(jsonData);
  
				// getString throws if STATUS is missing, and the inner catch then leaves the
				// result at -1.
				if(jsonObj.getString("STATUS").equals("SUCCESS_VIEW")){
 
					JSONArray jaData = jsonObj.getJSONArray("DATA");
					int lenData = jaData.length();
          
					// Read once before the loop, so every reminder is compared with the same
					// instant.
					long currentTime = Calendar.getInstance().getTimeInMillis();
					AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
					String babyName = "";
					Cursor baby = null;
					try {
						// Only a row that is not soft-deleted matches. If none does, or the query
						// throws, babyName stays empty and no alarm is armed below, but reminders
						// are still stored.
						baby = mContext.getContentResolver().query(DBInfo.BabyTable.CONTENT_URI,
															DBInfo.BabyTable.PROJECTION,
															"_id=? AND is_delete=0",
															new String[]{String.valueOf(baby_id)},
															"birthday ASC, blood ASC");
						if(baby!=null){
							if(baby.moveToNext()){
								// Column 1 of the projection is URL-decoded as UTF-8 into the name
								// put on the alarm; only the first matching row is read.
								babyName = URLDecoder.decode(baby.getString(1), "utf-8");
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
					if(baby!=null){
						baby.close();
					}          
					// Entries are handled independently. An exception in one is printed and the
					// loop moves on to the next.
					for(int i=0; i<lenData; i++){
						try {
							JSONObject joData = jaData.getJSONObject(i);
							is_delete = joData.getInt("is_delete");
							// a deleted, re-timed or no longer shared reminder keeps no old alarm (nor its old content)
							Intent intentOld = new Intent(mContext, AlarmReceiver.class);
							// PendingIntent matching ignores extras but compares categories. This
							// category, built from baby id and reminder _id, keeps each reminder's
							// alarm distinct while all of them share request code 2. It must equal
							// the category used when arming below.
							intentOld.addCategory("babyId="+ baby_id +",tableName=remind,_id=" + joData.getLong("_id"));
							// FLAG_NO_CREATE returns null when no matching alarm exists, so
							// nothing is created just to be cancelled. A found one is removed from
							// AlarmManager and invalidated.
							PendingIntent pendingOld = PendingIntent.getBroadcast(mContext, 2, intentOld, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_NO_CREATE);
							if(pendingOld!=null){ am.cancel(pendingOld); pendingOld.cancel(); }
							// is_delete 1 removes the local row by _id; any other value stores the
							// entry.
							if(is_delete==1){
								mContext.getContentResolver().delete(DBInfo.RemindTable.CONTENT_URI,
															"_id=?",
															new String[]{joData.getString("_id")});
							}else{
								ContentValues contentValues = new ContentValues();
								contentValues.put("_id", joData.getLong("_id"));
								contentValues.put("baby", joData.getString("baby"));
								contentValues.put("user_type", joData.getInt("user_type"));
								contentValues.put("user_id", joData.getString("user_id"));
								// Server times and updated stamps are shifted by
								// Constants.TIME_GAP before storage, and the alarm below uses the
								// same shifted time.
								contentValues.put("times", joData.getLong("times")+Constants.TIME_GAP);
								contentValues.put("value", joData.getString("value"));
								contentValues.put("remark", joData.getString("remark"));
								contentValues.put("privacy", joData.getString("privacy"));
								contentValues.put("is_delete", joData.getInt("is_delete"));
								contentValues.put("updated", joData.getLong("updated")+Constants.TIME_GAP);																	
								// Update first and insert only when no row changed. For a server
								// _id 7 absent locally, update returns 0 and the row is inserted
								// with _id 7; if it exists, its columns are overwritten in place.
								int insertRow = mContext.getContentResolver().update(
																	DBInfo.RemindTable.CONTENT_URI,
																	contentValues,
																	"_id=" + joData.getLong("_id"),
																	null);
								if(insertRow==0){
									mContext.getContentResolver().insert(DBInfo.RemindTable.CONTENT_URI, contentValues);
								}
								
								// The membership test wraps the user id in commas, so privacy must
								// be comma-delimited with leading and trailing commas: for user
								// 12, ",12,34," matches but ",112," and "12,34" do not.
								try {
									// Only future reminders get an alarm
									if(currentTime<joData.getLong("times")+Constants.TIME_GAP && babyName!=null && !babyName.equals("")
											&& (joData.getString("user_id").equals(Constants.CURRENT_USER_ID) || joData.getString("privacy").contains("," + Constants.CURRENT_USER_ID + ","))){
										Intent intentAlarm = new Intent(mContext, AlarmReceiver.class);
										intentAlarm.addCategory("babyId="+ baby_id +",tableName=remind,_id=" + joData.getLong("_id"));
										intentAlarm.putExtra("baby_name", babyName);
										intentAlarm.putExtra("table", "remind");
										intentAlarm.putExtra("content", URLDecoder.decode(joData.getString("value"), "utf-8"));
										// FLAG_ONE_SHOT lets the alarm fire once; a later sync
										// cancels and rearms it through the same category.
										PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 2, intentAlarm, PendingIntent.FLAG_ONE_SHOT);
										am.set(AlarmManager.RTC_WAKEUP, joData.getLong("times")+Constants.TIME_GAP, pendingIntent); 
									}
								} catch(Exception e2) {
									e2.printStackTrace();
								}
							}
						} catch(Exception e1) {
							e1.printStackTrace();
						}
					}
					// Reached after the loop whatever happened to individual entries.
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
	 * Runs on the main thread after doInBackground; 1 means success, any other value means fail.
	 */
	@Override
	protected void onPostExecute(Integer result) {
		Log.d(TAG, "onPostExecute result="+result);
		if (mProgressDialog != null) {
			// The Handler binds to the main looper and the dismiss runs 10 ms later. A dismiss
			// failure, such as a window already gone, is only printed.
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
        
		Intent responseIntent = new Intent("BroadcastBabyRemindViewFail");
		if(result==1){
			responseIntent = new Intent("BroadcastBabyRemindViewSuccess");
			// The stamp is the current time minus Constants.TIME_GAP, the reverse of the shift
			// applied to incoming times. It is written asynchronously with apply().
			pref.edit().putLong("pref_updated_remind_"+baby_id, new GregorianCalendar().getTimeInMillis() - Constants.TIME_GAP).apply();
		}
       	// A failed broadcast is ignored silently, so listeners may then receive nothing.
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
