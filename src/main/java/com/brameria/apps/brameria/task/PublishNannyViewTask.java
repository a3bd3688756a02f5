/*
 * Sends a POST to the publish-nanny view endpoint on a background thread, then mirrors the
 * returned postings into the local PublishNannyTable content provider and the in-memory
 * Constants.HASH_TEMP_NANNY cache. The constructor fixes the request body. onPreExecute can show a
 * blocking progress dialog. doInBackground does the request and the database writes and returns
 * -1, 0 or 1, and onPostExecute turns that code into one of three broadcasts. The isSelf flag,
 * fixed in the constructor, changes the request body, how the response is read and which broadcast
 * is sent.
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
import com.brameria.apps.brameria.data.Nanny;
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
 * Result codes: -1 means a network, parse or status failure, 0 means the self lookup found no live
 * posting, and 1 means the response was applied locally; onPostExecute maps these codes to
 * broadcast actions.
 */
public class PublishNannyViewTask extends AsyncTask<Void, Void, Integer> {

	private final String TAG = "PublishNannyViewTask";

	private Context mContext;

	private ProgressDialog mProgressDialog;

	/**
	 * Only read in onPreExecute; when false, mProgressDialog stays null and onPostExecute skips
	 * dismissal.
	 */
	private boolean showDialog = false;

	private final JsonFactory jsonFactory = new JacksonFactory();

	/**
	 * Form fields for the POST body; in self mode the constructor replaces this map.
	 */
	private HashMap<String, String> data;

	private boolean isSelf = false;

	private SharedPreferences pref;

	/**
	 * Server _id of the caller's own posting, set only on the single-entry self path and sent as
	 * the _id extra of the Success broadcast.
	 */
	private long idSelf = -1;

	public PublishNannyViewTask(Context mContext,
			HashMap<String, String> data, boolean isSelf, boolean showDialog) {
		super();
		this.mContext = mContext;
		this.data = data;
		this.isSelf = isSelf;
		this.showDialog = showDialog;
		// In self mode the caller's map is discarded and the request carries only user_id, set to
		// the current user, so the server is asked for that user's own posting.
		if (isSelf) {
			this.data = new HashMap<String, String>();
			this.data.put("user_id", Constants.CURRENT_USER_ID);
		}
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d(TAG, "onPreExecute()");
		// Dialog errors are only logged, so the task still runs without a dialog; mProgressDialog
		// may then be null, which onPostExecute checks.
		if (showDialog) {
			try {
				mProgressDialog = ProgressDialog.show(mContext, "",
						mContext.getString(R.string.dialog_task_publish_nanny_view));
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setCancelable(false);
				// With setCancelable(false) the back key cannot cancel the dialog, so this
				// listener fires only on a cancel made in code; after cancel(true) AsyncTask calls
				// onCancelled instead of onPostExecute, so no broadcast is sent.
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dlg) {
						cancel(true);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		Log.d(TAG, "doInBackground()");
		try {
			HttpTransport httpTransport = new NetHttpTransport.Builder().build();
			HttpRequestFactory requestFactory =
					httpTransport.createRequestFactory(new HttpRequestInitializer() {
						@Override
						public void initialize(HttpRequest request) {
							request.setParser(new JsonObjectParser(jsonFactory));
						}
					});
			HttpRequest request =
					requestFactory.buildPostRequest(
							new GenericUrl(Constants.URL_HOST + Constants.URL_PATH + Constants.URL_PUBLISH_NANNY_VIEW_FUNC),
							new UrlEncodedContent(data));
			HttpResponse response = request.execute();
			// The body is read as a raw string and parsed with org.json below; an IOException from
			// execute or from reading falls to the outer catch and yields -1.
			String responseString = response.parseAsString();
			Log.d(TAG, "data=" + data.toString());
			Log.d(TAG, responseString);
			try {
				JSONObject jo = new JSONObject(responseString);
				// Any other STATUS value, or a missing STATUS or DATA key, leaves this block
				// without returning and ends at the final return -1.
				if (jo.getString("STATUS").equals("SUCCESS_VIEW")) {
					JSONArray jaData = jo.getJSONArray("DATA");
					int lenData = jaData.length();
					// Self mode handles only zero or one entries here: an empty array gives 0 and
					// a single entry is applied directly, while two or more entries fall through
					// to the general loop below.
					if (isSelf) {
						if (lenData == 0) {
							return 0;
						} else if (lenData == 1) {
							JSONObject joPublishNanny = jaData.getJSONObject(0);
							// A single self entry whose is_delete is not 0 is reported as 0, the
							// same as no posting, and nothing is written locally.
							if (joPublishNanny.getInt("is_delete") == 0) {
								JSONObject joUser = joPublishNanny.getJSONObject("user");
								Nanny nanny = new Nanny();
								nanny._id = joUser.getString("_id");
								nanny.user = joUser.getString("user");
								nanny.name = joUser.getString("name");
								nanny.sex = joUser.getInt("sex");
								nanny.birthday = joUser.getString("birthday");
								nanny.email = joUser.getString("email");
								nanny.city_id = joUser.getInt("city_id");
								nanny.town_id = joUser.getInt("town_id");
								nanny.address = joUser.getString("address");
								nanny.phone = joUser.getString("phone");
								nanny.tel = joUser.getString("tel");
								nanny.line = joUser.getString("line");
								nanny.wechat = joUser.getString("wechat");
								nanny.whatsapp = joUser.getString("whatsapp");
								nanny.photo = joUser.getString("photo");
								nanny.exp = joUser.getString("exp");
								nanny.exp_year = joUser.getInt("exp_year");
								nanny.system = joUser.getInt("system");
								nanny.system_id = joUser.getLong("system_id");
								nanny.system_city_id = joUser.getInt("system_city_id");
								nanny.system_name = joUser.getString("system_name");
								nanny.licence = joUser.getString("licence");
								nanny.training = joUser.getString("training");
								nanny.is_delete = joUser.getInt("is_delete");
								nanny.updated = joUser.getLong("updated");
								// Keyed by the user's _id string, so a later response for the same
								// user replaces the cached Nanny.
								Constants.HASH_TEMP_NANNY.put(nanny._id, nanny);
								idSelf = joPublishNanny.getLong("_id");
								ContentValues valuesPublishNanny = new ContentValues();
								valuesPublishNanny.put("_id",
										joPublishNanny.getLong("_id"));
								valuesPublishNanny.put("user_id",
										joPublishNanny.getString("user_id"));
								valuesPublishNanny.put("city_id",
										joPublishNanny.getInt("city_id"));
								valuesPublishNanny.put("town_id",
										joPublishNanny.getInt("town_id"));
								valuesPublishNanny.put("period",
										joPublishNanny.getString("period"));
								valuesPublishNanny.put("state",
										joPublishNanny.getString("state"));
								valuesPublishNanny.put("pay",
										joPublishNanny.getString("pay"));
								valuesPublishNanny.put("remark",
										joPublishNanny.getString("remark"));
								valuesPublishNanny.put("picture",
										joPublishNanny.getString("picture"));
								valuesPublishNanny.put("is_delete",
										joPublishNanny.getInt("is_delete"));
								// The stored updated value is the server timestamp plus
								// Constants.TIME_GAP, while the Nanny object above keeps the
								// user's unshifted updated value.
								valuesPublishNanny.put("updated",
										joPublishNanny.getLong("updated") + Constants.TIME_GAP);
								// Insert when no existing row was updated
								if (mContext.getContentResolver().update(
										DBInfo.PublishNannyTable.CONTENT_URI,
										valuesPublishNanny,
										"_id=" + joPublishNanny.getLong("_id") + "",
										null) == 0) {
									mContext.getContentResolver().insert(
											DBInfo.PublishNannyTable.CONTENT_URI,
											valuesPublishNanny);
								}
								// Returning here skips the loop below, so the single self entry is
								// written only once.
								return 1;
							} else {
								return 0;
							}
						}
					}
					// Applies each entry in order. A delete passes the _id string as a bound
					// argument, while an upsert builds its selection from the numeric _id.
					// Per-entry exceptions are logged and the loop goes on, so a malformed entry
					// is skipped and the method still returns 1.
					for (int i = 0; i < lenData; i++) {
						try {
							JSONObject joPublishNanny = jaData.getJSONObject(i);
							// Only is_delete equal to 1 removes the local row; any other value is
							// upserted, unlike the self branch, which writes only when is_delete
							// is 0.
							if (joPublishNanny.getInt("is_delete") == 1) {
								mContext.getContentResolver().delete(
										DBInfo.PublishNannyTable.CONTENT_URI,
										"_id=?",
										new String[] { joPublishNanny.getString("_id") });
							} else {
								JSONObject joUser = joPublishNanny.getJSONObject("user");
								Nanny nanny = new Nanny();
								nanny._id = joUser.getString("_id");
								nanny.user = joUser.getString("user");
								nanny.name = joUser.getString("name");
								nanny.sex = joUser.getInt("sex");
								nanny.birthday = joUser.getString("birthday");
								nanny.email = joUser.getString("email");
								nanny.city_id = joUser.getInt("city_id");
								nanny.town_id = joUser.getInt("town_id");
								nanny.address = joUser.getString("address");
								nanny.phone = joUser.getString("phone");
								nanny.tel = joUser.getString("tel");
								nanny.line = joUser.getString("line");
								nanny.wechat = joUser.getString("wechat");
								nanny.whatsapp = joUser.getString("whatsapp");
								nanny.photo = joUser.getString("photo");
								nanny.exp = joUser.getString("exp");
								nanny.exp_year = joUser.getInt("exp_year");
								nanny.system = joUser.getInt("system");
								nanny.system_id = joUser.getLong("system_id");
								nanny.system_city_id = joUser.getInt("system_city_id");
								nanny.system_name = joUser.getString("system_name");
								nanny.licence = joUser.getString("licence");
								nanny.training = joUser.getString("training");
								nanny.is_delete = joUser.getInt("is_delete");
								nanny.updated = joUser.getLong("updated");
								Constants.HASH_TEMP_NANNY.put(nanny._id, nanny);
								ContentValues valuesPublishNanny = new ContentValues();
								valuesPublishNanny.put("_id",
										joPublishNanny.getLong("_id"));
								valuesPublishNanny.put("user_id",
										joPublishNanny.getString("user_id"));
								valuesPublishNanny.put("city_id",
										joPublishNanny.getInt("city_id"));
								valuesPublishNanny.put("town_id",
										joPublishNanny.getInt("town_id"));
								valuesPublishNanny.put("period",
										joPublishNanny.getString("period"));
								valuesPublishNanny.put("state",
										joPublishNanny.getString("state"));
								valuesPublishNanny.put("pay",
										joPublishNanny.getString("pay"));
								valuesPublishNanny.put("remark",
										joPublishNanny.getString("remark"));
								valuesPublishNanny.put("picture",
										joPublishNanny.getString("picture"));
								valuesPublishNanny.put("is_delete",
										joPublishNanny.getInt("is_delete"));
								valuesPublishNanny.put("updated",
										joPublishNanny.getLong("updated") + Constants.TIME_GAP);
								// Insert when no existing row was updated
								if (mContext.getContentResolver().update(
										DBInfo.PublishNannyTable.CONTENT_URI,
										valuesPublishNanny,
										"_id=" + joPublishNanny.getLong("_id") + "",
										null) == 0) {
									mContext.getContentResolver().insert(
											DBInfo.PublishNannyTable.CONTENT_URI,
											valuesPublishNanny);
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					return 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when STATUS is not SUCCESS_VIEW or when an exception is thrown outside the
		// per-entry loop.
		return -1;
	}

	protected void onPostExecute(Integer result) {
		Log.d(TAG, "onPostExecute result=" + result);
		if (mProgressDialog != null) {
			// onPostExecute runs on the main thread, so this Handler posts to the main looper; the
			// dismissal runs 10 ms after the broadcast below is sent, and a failure to dismiss is
			// only logged.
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

		// Fail is the default. With isSelf, result 0 sends Empty and result 1 sends Success
		// carrying idSelf; without isSelf, result 1 sends Success. Every -1 keeps Fail, and a
		// non-self run never returns 0.
		Intent intent = new Intent("BroadcastPublishNannyViewFail");
		if (isSelf) {
			if (result == 0) {
				intent = new Intent("BroadcastPublishNannyViewEmpty");
			} else if (result == 1) {
				intent = new Intent("BroadcastPublishNannyViewSuccess");
				intent.putExtra("_id", idSelf);
			}
		} else {
			if (result == 1) {
				intent = new Intent("BroadcastPublishNannyViewSuccess");
				// Only a non-self success records this sync time. The value is the current time
				// minus Constants.TIME_GAP, and the key ends with the current user id, so each
				// user keeps a separate timestamp.
				pref.edit().putLong("pref_updated_publish_nanny_" + Constants.CURRENT_USER_ID,
						new GregorianCalendar().getTimeInMillis() - Constants.TIME_GAP).apply();
			}
		}
		// A failing sendBroadcast is ignored, so receivers get no result.
		try {
			mContext.sendBroadcast(intent);
		} catch (Exception e) {}
	}

	// Ignore SSL Certification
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

}
