/*
 * Pulls one baby's life records from the server, mirrors them into the local content provider
 * tables, and then broadcasts whether the sync worked. The caller supplies the POST form fields
 * and the baby id. onPreExecute can show a blocking progress dialog on the UI thread.
 * doInBackground posts the form and applies each returned record, returning 1 or -1, and that
 * integer is the only state passed on to onPostExecute. onPostExecute dismisses the dialog, stamps
 * the sync time in shared preferences on success, and sends a success or fail broadcast.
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

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AsyncTask lets each instance execute once, so a new task must be built for every sync.
 */
public class BabyLifeViewTask extends AsyncTask<Void, Void, Integer> {

	private final String TAG = "BabyLifeViewTask";
	
	private SharedPreferences pref;
	private Context mContext;
	
	/**
	 * Form fields sent as the url-encoded POST body; the whole map is also logged once the
	 * response arrives.
	 */
	private HashMap<String, String> data;

	private ProgressDialog mProgressDialog;
	/**
	 * When false, no dialog is created and mProgressDialog stays null, which onPostExecute checks
	 * before dismissing.
	 */
	private boolean showDialog = false;
	
	/**
	 * Used only to build the per-baby preference key that records the last successful sync time.
	 */
	private String baby_id;
	/**
	 * Shared by the request initializer so every request built in doInBackground gets the same
	 * JSON parser.
	 */
	private final JsonFactory jsonFactory = new JacksonFactory();
	/**
	 * The context must stay usable until onPostExecute, since it serves the dialog, the content
	 * resolver and the final broadcast.
	 */
	public BabyLifeViewTask(Context context, HashMap<String, String> data, String baby_id, boolean isShowDialog) {
		mContext = context;
		this.data = data;
		this.baby_id = baby_id;
		showDialog = isShowDialog;
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d(TAG, "onPreExecute()");
		if (showDialog) {
			try {
				// If showing the dialog throws, the exception is only printed, mProgressDialog
				// stays null and the sync still runs without a dialog.
				mProgressDialog = ProgressDialog.show(mContext, 
						"", 
						mContext.getString(R.string.dialog_task_baby_life_view));
				mProgressDialog.setCanceledOnTouchOutside(false);
				// Neither the back key nor an outside touch closes the dialog, so it closes
				// through onPostExecute or an explicit cancel.
				mProgressDialog.setCancelable(false);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dlg) {
						// cancel(true) interrupts the background thread, and AsyncTask then calls
						// onCancelled instead of onPostExecute, so that run sends no broadcast.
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
		try {
			// A fresh transport and request factory are built on each run, so nothing is shared
			// between tasks.
			HttpTransport httpTransport = new NetHttpTransport.Builder().build();
			HttpRequestFactory requestFactory = httpTransport.createRequestFactory(new HttpRequestInitializer() {
				public void initialize(HttpRequest request) {
					// The parser is attached to every request, but the response below is read as a
					// raw string with parseAsString and decoded with org.json instead.
					request.setParser(new JsonObjectParser(jsonFactory));
				}

			});
			// The endpoint is the three URL constants joined in order, and data becomes an
			// application/x-www-form-urlencoded body.
			HttpRequest request = requestFactory.buildPostRequest(
					new GenericUrl(Constants.URL_HOST + Constants.URL_PATH + Constants.URL_BABY_LIFE_VIEW_FUNC),
					new UrlEncodedContent(data));

			// A network failure or a non-success HTTP status makes execute throw, which lands in
			// the outer catch and yields -1.
			HttpResponse response = request.execute();
			String responseString = response.parseAsString();
			Log.d(TAG, "data=" + data.toString());
			Log.d(TAG, responseString);
			
			try {
				JSONObject jo = new JSONObject(responseString);
				// Only STATUS equal to SUCCESS_VIEW counts as success. Any other status skips all
				// writes and falls through to return -1. A missing STATUS or DATA key throws into
				// the inner catch, with the same result.
				if (jo.getString("STATUS").equals("SUCCESS_VIEW")) {
					JSONObject joData = jo.getJSONObject("DATA");
					// The eight arrays are processed in a fixed order: murmur, drink, poo, sleep,
					// temperature, medicine, solids, activity. getJSONArray throws if a key is
					// absent, which abandons the remaining arrays and returns -1 even though
					// earlier arrays were already written.
					JSONArray jaMurmur = joData.getJSONArray("murmur");
					int lenMurmur = jaMurmur.length();
					for (int i=0; i<lenMurmur; ++i) {
						// Each record has its own try, so a record with a missing or mistyped
						// field is skipped and the loop moves on to the next one.
						try {
							JSONObject joMurmur = jaMurmur.getJSONObject(i);
							ContentValues values = new ContentValues();
							values.put("_id", joMurmur.getLong("_id"));
							values.put("baby", joMurmur.getString("baby"));
							values.put("user_type", joMurmur.getInt("user_type"));
							values.put("user_id", joMurmur.getString("user_id"));
							values.put("content", joMurmur.getString("content"));
							// record_date is copied exactly as sent, while updated below is
							// shifted by Constants.TIME_GAP.
							values.put("record_date", joMurmur.getString("record_date"));
							values.put("is_delete", joMurmur.getInt("is_delete"));
							// Server timestamps are shifted by Constants.TIME_GAP before storage;
							// for example, an updated value of 5000 is stored as 5000 + TIME_GAP.
							// onPostExecute subtracts the same constant when it stamps the local
							// sync time.
							values.put("updated", joMurmur.getLong("updated") + Constants.TIME_GAP);
							// An is_delete of exactly 1 removes the local row with that _id, and
							// the values built above go unused. Any other value, including 0,
							// takes the upsert branch.
							if (joMurmur.getInt("is_delete") == 1) {
								mContext.getContentResolver().delete(
										DBInfo.MurmurTable.CONTENT_URI, 
										"_id=" + joMurmur.getLong("_id") + "",
										null);
							} else {
								// The row is updated by server _id first. A count of 0 means the
								// row is absent locally, so it is inserted with the same values,
								// and the local _id then equals the server's.
								int updateCount = mContext.getContentResolver().update(
										DBInfo.MurmurTable.CONTENT_URI,
										values,
										"_id=" + joMurmur.getLong("_id"),
										null);
								if (updateCount == 0) {
									mContext.getContentResolver().insert(
											DBInfo.MurmurTable.CONTENT_URI, 
											values);
								}
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					JSONArray jaDrink = joData.getJSONArray("drink");
					int lenDrink = jaDrink.length();
					for (int i=0; i<lenDrink; ++i) {
						try {
							JSONObject joDrink = jaDrink.getJSONObject(i);
							// Drink records carry times and updated, both shifted by TIME_GAP, and
							// read value as an int.
							ContentValues values = new ContentValues();
							values.put("_id", joDrink.getLong("_id"));
							values.put("baby", joDrink.getString("baby"));
							values.put("user_type", joDrink.getInt("user_type"));
							values.put("user_id", joDrink.getString("user_id"));
							values.put("times", joDrink.getLong("times") + Constants.TIME_GAP);
							values.put("value", joDrink.getInt("value"));
							values.put("feel", joDrink.getInt("feel"));
							values.put("remark", joDrink.getString("remark"));
							values.put("is_delete", joDrink.getInt("is_delete"));
							values.put("updated", joDrink.getLong("updated") + Constants.TIME_GAP);
							if (joDrink.getInt("is_delete") == 1) {
								mContext.getContentResolver().delete(
										DBInfo.DrinkTable.CONTENT_URI, 
										"_id=" + joDrink.getLong("_id") + "",
										null);
							} else {
								int updateCount = mContext.getContentResolver().update(
										DBInfo.DrinkTable.CONTENT_URI,
										values,
										"_id=" + joDrink.getLong("_id"),
										null);
								if (updateCount == 0) {
									mContext.getContentResolver().insert(
											DBInfo.DrinkTable.CONTENT_URI, 
											values);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					JSONArray jaPoo = joData.getJSONArray("poo");
					int lenPoo = jaPoo.length();
					for (int i=0; i<lenPoo; ++i) {
						try {
							JSONObject joPoo = jaPoo.getJSONObject(i);
							// Poo records have no value column; apart from that they follow the
							// same delete-or-upsert steps.
							ContentValues values = new ContentValues();
							values.put("_id", joPoo.getLong("_id"));
							values.put("baby", joPoo.getString("baby"));
							values.put("user_type", joPoo.getInt("user_type"));
							values.put("user_id", joPoo.getString("user_id"));
							values.put("times", joPoo.getLong("times") + Constants.TIME_GAP);
							values.put("feel", joPoo.getInt("feel"));
							values.put("remark", joPoo.getString("remark"));
							values.put("is_delete", joPoo.getInt("is_delete"));
							values.put("updated", joPoo.getLong("updated") + Constants.TIME_GAP);
							if (joPoo.getInt("is_delete") == 1) {
								mContext.getContentResolver().delete(
										DBInfo.PooTable.CONTENT_URI, 
										"_id=" + joPoo.getLong("_id") + "",
										null);
							} else {
								int updateCount = mContext.getContentResolver().update(
										DBInfo.PooTable.CONTENT_URI,
										values,
										"_id=" + joPoo.getLong("_id"),
										null);
								if (updateCount == 0) {
									mContext.getContentResolver().insert(
											DBInfo.PooTable.CONTENT_URI, 
											values);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					JSONArray jaSleep = joData.getJSONArray("sleep");
					int lenSleep = jaSleep.length();
					for (int i=0; i<lenSleep; ++i) {
						try {
							JSONObject joSleep = jaSleep.getJSONObject(i);
							ContentValues values = new ContentValues();
							values.put("_id", joSleep.getLong("_id"));
							values.put("baby", joSleep.getString("baby"));
							values.put("user_type", joSleep.getInt("user_type"));
							values.put("user_id", joSleep.getString("user_id"));
							values.put("times", joSleep.getLong("times") + Constants.TIME_GAP);
							// Sleep reads value as a long, unlike drink's int, so larger amounts
							// fit.
							values.put("value", joSleep.getLong("value"));
							values.put("feel", joSleep.getInt("feel"));
							values.put("remark", joSleep.getString("remark"));
							values.put("is_delete", joSleep.getInt("is_delete"));
							values.put("updated", joSleep.getLong("updated") + Constants.TIME_GAP);
	
							if (joSleep.getInt("is_delete") == 1) {
								mContext.getContentResolver().delete(
										DBInfo.SleepTable.CONTENT_URI, 
										"_id=" + joSleep.getLong("_id") + "",
										null);
							} else {
								int updateCount = mContext.getContentResolver().update(
										DBInfo.SleepTable.CONTENT_URI,
										values,
										"_id=" + joSleep.getLong("_id"),
										null);
								if (updateCount == 0) {
									mContext.getContentResolver().insert(
											DBInfo.SleepTable.CONTENT_URI, 
											values);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					JSONArray jaTemperature = joData.getJSONArray("temperature");
					int lenTemperature = jaTemperature.length();
					for (int i=0; i<lenTemperature; ++i) {
						try {
							JSONObject joTemperature = jaTemperature.getJSONObject(i);
							ContentValues values = new ContentValues();
							values.put("_id", joTemperature.getLong("_id"));
							values.put("baby", joTemperature.getString("baby"));
							values.put("user_type", joTemperature.getInt("user_type"));
							values.put("user_id", joTemperature.getString("user_id"));
							values.put("times", joTemperature.getLong("times") + Constants.TIME_GAP);
							// Temperature is the only table whose value is read as a double, so
							// fractional readings are kept.
							values.put("value", joTemperature.getDouble("value"));
							values.put("feel", joTemperature.getInt("feel"));
							values.put("remark", joTemperature.getString("remark"));
							values.put("is_delete", joTemperature.getInt("is_delete"));
							values.put("updated", joTemperature.getLong("updated") + Constants.TIME_GAP);
	
							if (joTemperature.getInt("is_delete") == 1) {
								mContext.getContentResolver().delete(
										DBInfo.TemperatureTable.CONTENT_URI, 
										"_id=" + joTemperature.getLong("_id") + "",
										null);
							} else {
								int updateCount = mContext.getContentResolver().update(
										DBInfo.TemperatureTable.CONTENT_URI,
										values,
										"_id=" + joTemperature.getLong("_id"),
										null);
								if (updateCount == 0) {
									mContext.getContentResolver().insert(
											DBInfo.TemperatureTable.CONTENT_URI, 
											values);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					JSONArray jaMedicine = joData.getJSONArray("medicine");
					int lenMedicine = jaMedicine.length();
					for (int i=0; i<lenMedicine; ++i) {
						try {
							JSONObject joMedicine = jaMedicine.getJSONObject(i);
							ContentValues values = new ContentValues();
							values.put("_id", joMedicine.getLong("_id"));
							values.put("baby", joMedicine.getString("baby"));
							values.put("user_type", joMedicine.getInt("user_type"));
							values.put("user_id", joMedicine.getString("user_id"));
							values.put("times", joMedicine.getLong("times") + Constants.TIME_GAP);
							// Medicine, solids and activity all store value as a string taken as
							// sent.
							values.put("value", joMedicine.getString("value"));
							values.put("feel", joMedicine.getInt("feel"));
							values.put("remark", joMedicine.getString("remark"));
							values.put("is_delete", joMedicine.getInt("is_delete"));
							values.put("updated", joMedicine.getLong("updated") + Constants.TIME_GAP);
	
							if (joMedicine.getInt("is_delete") == 1) {
								mContext.getContentResolver().delete(
										DBInfo.MedicineTable.CONTENT_URI, 
										"_id=" + joMedicine.getLong("_id") + "",
										null);
							} else {
								int updateCount = mContext.getContentResolver().update(
										DBInfo.MedicineTable.CONTENT_URI,
										values,
										"_id=" + joMedicine.getLong("_id"),
										null);
								if (updateCount == 0) {
									mContext.getContentResolver().insert(
											DBInfo.MedicineTable.CONTENT_URI, 
											values);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					JSONArray jaSolids = joData.getJSONArray("solids");
					int lenSolids = jaSolids.length();
					for (int i=0; i<lenSolids; ++i) {
						try {
							JSONObject joSolids = jaSolids.getJSONObject(i);
							ContentValues values = new ContentValues();
							values.put("_id", joSolids.getLong("_id"));
							values.put("baby", joSolids.getString("baby"));
							values.put("user_type", joSolids.getInt("user_type"));
							values.put("user_id", joSolids.getString("user_id"));
							values.put("times", joSolids.getLong("times") + Constants.TIME_GAP);
							values.put("value", joSolids.getString("value"));
							values.put("feel", joSolids.getInt("feel"));
							values.put("remark", joSolids.getString("remark"));
							values.put("is_delete", joSolids.getInt("is_delete"));
							values.put("updated", joSolids.getLong("updated") + Constants.TIME_GAP);
							// Logs each solids record's delete flag before that flag chooses
							// between delete and upsert.
							Log.d(TAG, "joSolids.getInt(DBInfo.SolidsTable.IS_DELETE)=" + joSolids.getInt("is_delete"));
							if (joSolids.getInt("is_delete") == 1) {
								mContext.getContentResolver().delete(
										DBInfo.SolidsTable.CONTENT_URI, 
										"_id=" + joSolids.getLong("_id") + "",
										null);
							} else {
								
								int updateCount = mContext.getContentResolver().update(
										DBInfo.SolidsTable.CONTENT_URI,
										values,
										"_id=" + joSolids.getLong("_id"),
										null);
								if (updateCount == 0) {
									mContext.getContentResolver().insert(
											DBInfo.SolidsTable.CONTENT_URI, 
											values);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					JSONArray jaActivity = joData.getJSONArray("activity");
					int lenActivity = jaActivity.length();
					for (int i=0; i<lenActivity; ++i) {
						try {
							JSONObject joActivity = jaActivity.getJSONObject(i);
							ContentValues values = new ContentValues();
							values.put("_id", joActivity.getLong("_id"));
							values.put("baby", joActivity.getString("baby"));
							values.put("user_type", joActivity.getInt("user_type"));
							values.put("user_id", joActivity.getString("user_id"));
							values.put("times", joActivity.getLong("times") + Constants.TIME_GAP);
							values.put("value", joActivity.getString("value"));
							values.put("feel", joActivity.getInt("feel"));
							values.put("remark", joActivity.getString("remark"));
							values.put("is_delete", joActivity.getInt("is_delete"));
							values.put("updated", joActivity.getLong("updated") + Constants.TIME_GAP);
	
							if (joActivity.getInt("is_delete") == 1) {
								mContext.getContentResolver().delete(
										DBInfo.ActivityTable.CONTENT_URI, 
										"_id=" + joActivity.getLong("_id") + "",
										null);
							} else {
								int updateCount = mContext.getContentResolver().update(
										DBInfo.ActivityTable.CONTENT_URI,
										values,
										"_id=" + joActivity.getLong("_id"),
										null);
								if (updateCount == 0) {
									mContext.getContentResolver().insert(
											DBInfo.ActivityTable.CONTENT_URI, 
											values);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Reached after all eight arrays have been walked; per-record failures inside
					// the loops do not change this result.
					return 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		// Reached after any request failure, non-success status, or JSON error outside the
		// per-record catches.
		return -1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		Log.d(TAG, "onPostExecute result=" + result);
		// The dismiss is posted to a Handler made on the UI thread, so it runs about 10 ms later
		// on the main looper. A failure, such as the window already being gone, is printed and
		// ignored.
		if (mProgressDialog != null) {
			(new Handler()).postDelayed(new Runnable() {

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
		
		// Defaults to the fail action, so every result other than 1 broadcasts failure.
		Intent intent = new Intent("BroadcastBabyLifeViewFail");
    	if (result == 1) {
    		intent = new Intent("BroadcastBabyLifeViewSuccess");
			// The key is pref_updated_baby_life_ followed by baby_id, so each baby keeps its own
			// last sync time; -1 is logged when none was stored yet.
			Log.d(TAG, "be relation update=" + pref.getLong("pref_updated_baby_life_"+baby_id, -1));
			// Stores the current time minus TIME_GAP, the reverse of the shift applied to server
			// timestamps above. apply writes to disk asynchronously.
			pref.edit().putLong("pref_updated_baby_life_"+baby_id, 
						(new GregorianCalendar()).getTimeInMillis() - Constants.TIME_GAP).apply();
			Log.d(TAG, "af relation update=" + pref.getLong("pref_updated_baby_life_"+baby_id, -1));
    	}
    	// These two log lines print the same adjusted time from two clock sources; they change no
    	// state.
    	Log.d(TAG, "GregorianCalendar=" + ((new GregorianCalendar()).getTimeInMillis() - Constants.TIME_GAP) );
    	Log.d(TAG, "currentTimeMillis=" + (System.currentTimeMillis() - Constants.TIME_GAP) );
		try {
    		// The broadcast carries only an action and no extras, so receivers must read the
    		// results from the stored tables. Any exception while sending is swallowed.
    		mContext.sendBroadcast(intent);
		} catch (Exception e) {}
	}
	
	/**
	 * Builds a TLS context from a TrustManagerFactory initialised with a null KeyStore and
	 * installs its socket factory as the process-wide default for HttpsURLConnection. If any step
	 * throws, the error is printed and the previous default stays in place.
	 */
	private void trustEveryone() {
		  try {
			    // Uses the platform's default certificate checks
			    TrustManagerFactory tmf = TrustManagerFactory.getInstance(
			    TrustManagerFactory.getDefaultAlgorithm());
			    tmf.init((KeyStore) null);
			    SSLContext context = SSLContext.getInstance("TLS");
			    context.init(null, tmf.getTrustManagers(), new SecureRandom());
			    HttpsURLConnection.setDefaultSSLSocketFactory(
			    context.getSocketFactory());
		    } catch (Exception e) {
		    e.printStackTrace();
		    }
		}
}
