/*
 * Fetches a baby's vaccine records from the server and mirrors them into the local vaccine table
 * through the content resolver. After syncing, it reschedules that baby's vaccine reminder alarms.
 * doInBackground posts the form data and checks for STATUS SUCCESS_VIEW. It then deletes rows
 * marked is_delete or upserts the others, records finished vaccines in SharedPreferences, and
 * walks the vaccine definitions to set or cancel an AlarmManager alarm for each upcoming date. On
 * success, onPostExecute stores a last-updated timestamp per baby and broadcasts a success or fail
 * action. SharedPreferences keys built from baby_id and the vaccine flag link the sync step to the
 * alarm step.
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
import com.brameria.apps.brameria.utils.DateUtility;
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

public class VaccineViewTask extends AsyncTask<Void, Void, Integer> {
    private final String TAG = "VaccineViewTask";

    // diag
    private ProgressDialog mProgressDialog;
    private boolean showDialog = false;

    private Context mContext;
    private HashMap<String, String> data;
    /**
     * Used to build the preference keys and the alarm categories, and to query the baby row, so it
     * must identify the same baby the request in data asks about.
     */
    private String baby_id;
    /**
     * Holds per-vaccine completion markers written during the sync and read when the alarms are
     * scheduled, plus the last-updated time written in onPostExecute.
     */
    private SharedPreferences pref;

    // json
    private final JsonFactory jsonFactory = new JacksonFactory();

    /**
     * data is posted as the form body, while baby_id is kept apart for the local lookups,
     * preference keys and alarm identities.
     */
    public VaccineViewTask(Context context, HashMap<String, String> data, String baby_id, boolean showDialog) {
        this.mContext = context;
        this.data = data;
        this.baby_id = baby_id;
        this.showDialog = showDialog;
        pref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d(TAG, "onPreExecute()");

        // display progress dialog
        if (showDialog) {
            // A failed dialog creation is only logged, and the sync proceeds with mProgressDialog
            // left null.
            try {
                mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_task_baby_vaccine_view));
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setCancelable(false);

                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg1) {
                        VaccineViewTask.this.cancel(true);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a SUCCESS_VIEW reply returns 1. A failure in one record or in the alarm step is caught
     * locally so the rest of the sync still counts as success, while network, HTTP or top-level
     * JSON errors give -1.
     */
    @Override
    protected Integer doInBackground(Void... params) {
        Log.d(TAG, "doInBackground()");

        try {
            HttpTransport httpTransport = new NetHttpTransport.Builder().build();
            HttpRequestFactory requestFactory = httpTransport.createRequestFactory(
                    new HttpRequestInitializer() {
                        @Override
                        public void initialize(HttpRequest request) {
                            request.setParser(new JsonObjectParser(jsonFactory));
                        }
                    }
            );
            GenericUrl url = new GenericUrl(Constants.URL_HOST + Constants.URL_PATH + Constants.URL_BABY_VACCINE_VIEW_FUNC);
            HttpRequest request = requestFactory.buildPostRequest(url, new UrlEncodedContent(data));
            HttpResponse response = request.execute();

            // The raw body is parsed with org.json below; the JsonObjectParser set on the request
            // is not used here.
            String jsonResult = response.parseAsString();

            Log.d(TAG, "data=" + data.toString());
            Log.d(TAG, jsonResult);

            try {
                JSONObject jo = new JSONObject(jsonResult);
                String status = jo.getString("STATUS");

                if (status.equals("SUCCESS_VIEW")) {
                    JSONArray jaData = jo.getJSONArray("DATA");
                    int lenData = jaData.length();

                    // Each record gets its own try, so a record with a missing or mistyped field
                    // is logged and skipped while the others are still applied.
                    for (int i = 0; i < lenData; i++) {
                        try {
                            JSONObject joVaccine = jaData.getJSONObject(i);

                            // A server-side soft delete becomes a hard delete of the local row
                            // with the same _id.
                            if (joVaccine.getInt("is_delete") == 1) {
                                mContext.getContentResolver().delete(
                                        DBInfo.VaccineTable.CONTENT_URI, "_id=" + joVaccine.getLong("_id"), null
                                );
                            } else {
                                ContentValues valuesVaccine = new ContentValues();
                                valuesVaccine.put("_id", joVaccine.getLong("_id"));
                                valuesVaccine.put("baby", joVaccine.getString("baby"));
                                valuesVaccine.put("user_type", joVaccine.getInt("user_type"));
                                valuesVaccine.put("user_id", joVaccine.getString("user_id"));
                                valuesVaccine.put("flag", joVaccine.getLong("flag"));
                                valuesVaccine.put("is_finish", joVaccine.getInt("is_finish"));
                                valuesVaccine.put("is_delete", joVaccine.getInt("is_delete"));
                                // The stored updated value is the server value shifted by
                                // Constants.TIME_GAP, and onPostExecute subtracts the same
                                // constant when it saves the last-updated preference.
                                valuesVaccine.put("updated", joVaccine.getLong("updated") + Constants.TIME_GAP);

                                if (joVaccine.getInt("is_finish") == 1) {
                                    // The marker key combines baby_id and the record's flag, and
                                    // the alarm loop below reads the same key using column 4 of
                                    // the data-vaccine table as the flag. The marker is only ever
                                    // set to 1 here and never cleared by this task.
                                    pref.edit().putInt("pref_baby_vaccine_flag_" + baby_id + "_" + joVaccine.getLong("flag"), 1).apply();
                                }

                                // This is an upsert: update by _id first, and insert only when no
                                // row matched, so a repeated sync does not create duplicate rows.
                                if (mContext.getContentResolver().update(
                                        DBInfo.VaccineTable.CONTENT_URI, valuesVaccine, "_id=" + joVaccine.getLong("_id"), null
                                ) == 0) {
                                    mContext.getContentResolver().insert(
                                            DBInfo.VaccineTable.CONTENT_URI, valuesVaccine
                                    );
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // add alarm for baby vaccine
                    try {
                        // At most the first matching row is used; the selection also excludes
                        // babies whose row is soft-deleted, in which case no alarms are touched.
                        Cursor cursorBaby = mContext.getContentResolver().query(
                                DBInfo.BabyTable.CONTENT_URI, DBInfo.BabyTable.PROJECTION,
                                "_id=? AND is_delete=0",
                                new String[]{baby_id},
                                "birthday ASC, blood ASC"
                        );

                        if (cursorBaby != null && cursorBaby.moveToNext()) {
                            // Column 1 is stored URL-encoded and decoded as UTF-8 for the
                            // notification; column 3 is the birthday string passed to DateUtility.
                            String babyName = URLDecoder.decode(cursorBaby.getString(1), "utf-8");
                            String babyBirthday = cursorBaby.getString(3);

                            // current time minus one day
                            Calendar now = Calendar.getInstance();
                            // The cutoff is 86,400,000 ms (24 hours) before now, so a vaccine due
                            // within the last day still gets an alarm, which AlarmManager fires at
                            // once for a past trigger time.
                            long currentDateTimeMillis = now.getTimeInMillis() - 86400000L;

                            AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

                            Cursor cursorDataVaccine = mContext.getContentResolver().query(
                                    DBInfo.DataVaccineTable.CONTENT_URI, DBInfo.DataVaccineTable.PROJECTION,
                                    "is_delete=0", null, "lang ASC, rule ASC, name ASC"
                            );

                            if (cursorDataVaccine != null && cursorDataVaccine.getCount() > 0) {
                                while (cursorDataVaccine.moveToNext()) {
                                    try {
                                        // Column 3 must hold six underscore-separated integers,
                                        // added in order to the birth year, month, day, hour,
                                        // minute and second; fewer parts or a non-number throw and
                                        // skip only this definition.
                                        String[] vaccineTime = cursorDataVaccine.getString(3).split("_");

                                        // The same Calendar is reset from the birthday for every
                                        // definition, so offsets never pile up from one row to the
                                        // next.
                                        now.setTimeInMillis(DateUtility.getMillisFromYMD2(babyBirthday));
                                        int year = now.get(Calendar.YEAR) + Integer.parseInt(vaccineTime[0]);
                                        int month = now.get(Calendar.MONTH) + Integer.parseInt(vaccineTime[1]);
                                        int date = now.get(Calendar.DATE) + Integer.parseInt(vaccineTime[2]);
                                        int hour = now.get(Calendar.HOUR_OF_DAY) + Integer.parseInt(vaccineTime[3]);
                                        int minute = now.get(Calendar.MINUTE) + Integer.parseInt(vaccineTime[4]);
                                        int second = now.get(Calendar.SECOND) + Integer.parseInt(vaccineTime[5]);
                                        // A lenient Calendar normalizes overflowing fields. For
                                        // example, a birth month index of 10 plus an offset of 3
                                        // gives 13, which rolls over to month index 1 of the
                                        // following year.
                                        now.set(year, month, date, hour, minute, second);

                                        // if the vaccine time is after one day ago, set or cancel the alarm
                                        if (currentDateTimeMillis < now.getTimeInMillis()) {
                                            // 1: finished or reminder switched off, no alarm
                                            int isFinished = pref.getInt("pref_baby_vaccine_flag_" + baby_id + "_" + cursorDataVaccine.getLong(4), 0);

                                            // The alarm is set or cancelled only when the due time
                                            // is after the cutoff, so definitions due earlier are
                                            // left alone.
                                            Intent intent = new Intent(mContext, AlarmReceiver.class);

                                            // The category makes each baby and flag pair a
                                            // distinct Intent under filterEquals, because extras
                                            // are ignored there. This lets the cancel call below
                                            // match the PendingIntent created earlier even though
                                            // every request code is 1.
                                            intent.addCategory("babyId=" + baby_id + ",tableName=vaccine,flag=" + cursorDataVaccine.getLong(4));
                                            intent.putExtra("baby_name", babyName);
                                            intent.putExtra("table", "vaccine");
                                            intent.putExtra("content", URLDecoder.decode(cursorDataVaccine.getString(1), "utf-8"));

                                            // FLAG_ONE_SHOT lets the PendingIntent be sent only
                                            // once.
                                            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 1, intent, PendingIntent.FLAG_ONE_SHOT);

                                            // set alarm
                                            if (isFinished == 0) {
                                                // RTC_WAKEUP uses wall-clock time and wakes the
                                                // device; a new set() with an equal PendingIntent
                                                // replaces the earlier alarm.
                                                alarmMgr.set(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(), pendingIntent);
                                            } else {
                                                // cancel alarm
                                                alarmMgr.cancel(pendingIntent);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    // Reached after any SUCCESS_VIEW reply, even if records or alarms failed
                    // individually.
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

        return -1;
    }

    /**
     * Runs on the UI thread, and only when the task was not cancelled.
     */
    @Override
    protected void onPostExecute(Integer result) {
        Log.d(TAG, "onPostExecute result=" + result);

        if (mProgressDialog != null) {
            // Created on the main thread, this Handler dismisses the dialog on the UI thread about
            // 10 ms later.
            final Handler dialogHandler = new Handler();

            dialogHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 10L);
        }

        // Fail is broadcast unless result is exactly 1.
        Intent i = new Intent("BroadcastBabyVaccineViewFail");

        if (result == 1) {
            i = new Intent("BroadcastBabyVaccineViewSuccess");
            // The last-successful-sync time for this baby is saved as the current time minus
            // Constants.TIME_GAP, and it is written only on success, so a failed sync leaves the
            // previous value in place.
            pref.edit().putLong("pref_updated_vaccine_" + baby_id, new GregorianCalendar().getTimeInMillis() - Constants.TIME_GAP).apply();
        }

        // Broadcast failures are swallowed without logging.
        try {
            mContext.sendBroadcast(i);
        } catch (Exception e) {
        }
    }

    // ignore ssl certification
    @SuppressWarnings("unused")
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
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, new SecureRandom());

            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
