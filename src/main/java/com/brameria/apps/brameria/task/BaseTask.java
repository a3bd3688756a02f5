/*
 * Runs one server call as an AsyncTask and reports its outcome by broadcast. A subclass
 * constructor passes dialog text, function path, expected STATUS and the two broadcast actions,
 * then may call answer() and sync(). Both calls must come before execute(), because request()
 * reads their fields on the background thread. doInBackground maps request() to 1 for true and to
 * -1 for false or any exception. onPostExecute then sends the Success intent with extras, stamping
 * the pref, or the Fail intent.
 */
package com.brameria.apps.brameria.task;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brameria.apps.brameria.Constants;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The body the newer tasks share with their siblings: optional dialog, form POST to
 * URL_HOST + URL_PATH + func, STATUS test, then the Success or the Fail broadcast.
 */
abstract class BaseTask extends AsyncTask<Void, Void, Integer> {
	/**
	 * Built from the runtime class, so the logs carry the concrete task's name.
	 */
	private final String TAG = getClass().getSimpleName();
	private Context mContext;
	private SharedPreferences pref;
	private HashMap<String, String> data;
	private boolean showDialog = false;
	private int dialogText;
	private String func;
	private String status;
	private String actionSuccess;
	private String actionFail;
	private ProgressDialog mProgressDialog;
	/**
	 * Empty by default, so no extras are read unless answer() is called.
	 */
	private String[] answer = new String[0];
	/**
	 * Null unless sync() is called; request() reads DATA rows only when it is set.
	 */
	private Uri table;
	private String prefUpdated;
	/** The extras of the Success broadcast. */
	protected final HashMap<String, String> extras = new HashMap<String, String>();

	BaseTask(Context context, HashMap<String, String> data, boolean showDialog, int dialogText,
			String func, String status, String actionSuccess, String actionFail) {
		this.mContext = context;
		this.data = data;
		this.showDialog = showDialog;
		this.dialogText = dialogText;
		this.func = func;
		this.status = status;
		this.actionSuccess = actionSuccess;
		this.actionFail = actionFail;
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/** Answer keys that the Success broadcast carries: key, extra name, key, extra name, ... */
	void answer(String... keysAndExtras) {
		// Pairs are read two at a time, so the length must be even; an unpaired key makes
		// request() throw, which ends in the Fail broadcast.
		answer = keysAndExtras;
	}

	/** Syncs the answer's DATA rows into the table (see values()) and stores now in prefUpdated. */
	void sync(Uri table, String prefUpdated) {
		// A task that calls this must also override values(), whose default returns null.
		this.table = table;
		this.prefUpdated = prefUpdated;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d(TAG, "onPreExecute()");
		if (showDialog) {
			// A failure to show the dialog is only logged; mProgressDialog then stays null and
			// onPostExecute skips the dismiss.
			try {
				mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(dialogText));
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// cancel(true) interrupts the background work, and AsyncTask then calls
						// onCancelled instead of onPostExecute, so no broadcast is sent.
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
			return request() ? 1 : -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/** POSTs the data; true when STATUS is the expected one. */
	protected boolean request() throws Exception {
		// A new transport is built for each call, and data is sent form-encoded to URL_HOST +
		// URL_PATH + func.
		HttpRequest request = new NetHttpTransport.Builder().build().createRequestFactory()
				.buildPostRequest(new GenericUrl(Constants.URL_HOST + Constants.URL_PATH + func), new UrlEncodedContent(data));
		String jsonData = request.execute().parseAsString();
		Log.d(TAG, "data=" + data.toString());
		Log.d(TAG, jsonData);
		JSONObject jsonObj = new JSONObject(jsonData);
		// A missing STATUS key throws, which doInBackground turns into -1, the same as a mismatch.
		if (!jsonObj.getString("STATUS").equals(status)) {
			return false;
		}
		for (int i = 0; i < answer.length; i += 2) {
			// Extras are filled only after STATUS matches; e.g. answer("ID", "IntentBabyDataID")
			// with a response of {"ID":"42"} stores IntentBabyDataID=42.
			extras.put(answer[i + 1], jsonObj.getString(answer[i]));
		}
		if (table != null) {
			// When sync is on, a missing DATA array throws and the whole call ends as a failure.
			readRows(jsonObj.getJSONArray("DATA"));
		}
		return true;
	}

	/** is_delete 1 deletes the row, else it is updated by _id or inserted. */
	private void readRows(JSONArray jaData) {
		for (int i = 0; i < jaData.length(); i++) {
			// Each row has its own try, so one bad row is logged and skipped while the rest still
			// sync.
			try {
				JSONObject joData = jaData.getJSONObject(i);
				String[] id = new String[]{joData.getString("_id")};
				if (joData.getInt("is_delete") == 1) {
					mContext.getContentResolver().delete(table, "_id=?", id);
				} else {
					ContentValues contentValues = values(joData);
					// update returns the count of changed rows; 0 means no row with that _id
					// exists yet, so the values are inserted instead.
					if (mContext.getContentResolver().update(table, contentValues, "_id=?", id) == 0) {
						mContext.getContentResolver().insert(table, contentValues);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** The table row of one DATA row, for readRows(). */
	protected ContentValues values(JSONObject joData) throws Exception {
		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		Log.d(TAG, "onPostExecute result=" + result);
		if (mProgressDialog != null) {
			// The dismiss is posted 10 ms later through a Handler on this thread, and any error it
			// raises is ignored.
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

		// Fail is the default intent; only result 1 switches to Success.
		Intent responseIntent = new Intent(actionFail);
		if (result == 1) {
			responseIntent = new Intent(actionSuccess);
			for (String name : extras.keySet()) {
				responseIntent.putExtra(name, extras.get(name));
			}
			if (prefUpdated != null) {
				// The stamp, now minus Constants.TIME_GAP, is written only on success, so a failed
				// call keeps the previous value.
				pref.edit().putLong(prefUpdated, new GregorianCalendar().getTimeInMillis() - Constants.TIME_GAP).apply();
			}
		}
		try {
			mContext.sendBroadcast(responseIntent);
		} catch (Exception err) {
		}
	}
}
