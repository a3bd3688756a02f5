/*
 * Logs a user in by POSTing caller-supplied form fields to the login endpoint on a background
 * thread. On success it caches the returned profile in the local Parents or Nanny table through
 * the content resolver, in default shared preferences, and in static fields on Constants.
 * Constants.CURRENT_USER_TYPE must be set before execute(), because it picks the profile shape and
 * table: 0 means parents and any other value means nanny. doInBackground returns 1 for a stored
 * login, 0 for a DATA_EMPTY reply and -1 otherwise. onPostExecute turns that code into a fail
 * broadcast, or a success broadcast that carries the code.
 */
package com.brameria.apps.brameria.task;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.data.Nanny;
import com.brameria.apps.brameria.data.Parents;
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
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

/**
 * Three result codes flow from doInBackground to onPostExecute: 1 for a stored login, 0 for an
 * empty-data reply and -1 for failure.
 */
public class UserLoginTask extends AsyncTask<Void, Void, Integer> {

    private final String TAG = "UserLoginTask";

    private Context mContext;
    /**
     * Captured at construction, these preferences receive pref_user_type and pref_user_id after a
     * successful login.
     */
    private SharedPreferences pref;
    private ProgressDialog mProgressDialog;
    /**
     * The login form fields, sent unchanged as the URL-encoded POST body and held by reference.
     */
    private HashMap<String, String> data;
    /**
     * Decides whether onPreExecute creates the dialog. mProgressDialog stays null when it is
     * false.
     */
    private boolean showDialog = false;

    private final JsonFactory jsonFactory = new JacksonFactory();

    public UserLoginTask(Context context, HashMap<String, String> dataP, boolean dialogLoading) {

        mContext = context;
        data = dataP;
        showDialog = dialogLoading;

        pref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        Log.d(TAG, "onPreExecute()");

        if(showDialog) {

            // A failure to show the dialog is contained here, so the login request still runs.
            try {

                mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_task_user_login));
                mProgressDialog.setCanceledOnTouchOutside(false);
                // With both cancel paths disabled, the listener below runs only on an explicit
                // cancel() call on the dialog.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {

                            public void onCancel(DialogInterface dlg) {

                                // Cancelling routes AsyncTask to onCancelled, so neither login
                                // broadcast is sent.
                                UserLoginTask.this.cancel(true);
                            }
                        }
                );
            } catch(Exception e) { e.printStackTrace(); }

        }
    }

    @Override
    protected Integer doInBackground(Void... params) {

        Log.d(TAG, "doInBackground()");

        try {

            HttpTransport httpTransport = new NetHttpTransport.Builder().build();
            HttpRequestFactory requestFactory = httpTransport.createRequestFactory(
                    new HttpRequestInitializer() {

                        public void initialize(HttpRequest request) {

                            request.setParser(new JsonObjectParser(jsonFactory));
                        }
                    }
            );
            // The endpoint URL is three constants joined together, and the map is encoded as
            // application/x-www-form-urlencoded.
            HttpRequest request = requestFactory.buildPostRequest(new GenericUrl(Constants.URL_HOST + Constants.URL_PATH + Constants.URL_USER_LOGIN_FUNC), new UrlEncodedContent(data));
            // A non-success HTTP status throws here by the client's default. The outer catch then
            // leads to -1, and no local state is touched.
            HttpResponse response = request.execute();

            String responseString = response.parseAsString();

            // Only the field names and the reply length are logged, not their values.
            Log.d(TAG, "data=" + data.keySet());
            Log.d(TAG, "response length=" + responseString.length());

            // The inner try separates reply handling from transport errors. Its catch is also the
            // only route to the 0 code.
            try {

                JSONObject jo = new JSONObject(responseString);
                String status = jo.getString("STATUS");

                // Only SUCCESS_VIEW leads to storage. Any other STATUS skips the block and ends at
                // -1 with nothing written.
                if (status.equals("SUCCESS_VIEW")) {

                    // getJSONObject throws if DATA is missing or is not an object. The inner catch
                    // then ends at -1, because the reply text is not DATA_EMPTY.
                    JSONObject joData = jo.getJSONObject("DATA");

                    Log.d(TAG, "joData keys=" + joData.length());

                    // user type 0: parents, otherwise nanny
                    if(Constants.CURRENT_USER_TYPE == 0) {

                        // All keys are read into values before anything is written, and the later
                        // Constants assignments reuse the same keys. So a missing or wrongly typed
                        // field aborts before the database, preferences or Constants change.
                        ContentValues values = new ContentValues();
                        values.put("_id", joData.getString("_id"));
                        values.put("user", joData.getString("user"));
                        values.put("name", joData.getString("name"));
                        values.put("sex", joData.getInt("sex"));
                        values.put("birthday", joData.getString("birthday"));
                        values.put("email", joData.getString("email"));
                        values.put("city_id", joData.getInt("city_id"));
                        values.put("town_id", joData.getInt("town_id"));
                        values.put("address", joData.getString("address"));
                        values.put("phone", joData.getString("phone"));
                        values.put("tel", joData.getString("tel"));
                        values.put("line", joData.getString("line"));
                        values.put("wechat", joData.getString("wechat"));
                        values.put("whatsapp", joData.getString("whatsapp"));
                        values.put("photo", joData.getString("photo"));
                        values.put("device_type", joData.getInt("device_type"));
                        values.put("device_token", joData.getString("device_token"));
                        values.put("arn", joData.getString("arn"));
                        values.put("is_delete", joData.getInt("is_delete"));
                        // The server timestamp is shifted by Constants.TIME_GAP. For example,
                        // updated 1000 with a gap of 5 stores 1005. The same shifted value goes
                        // into CURRENT_PARENTS.updated below, so the row and the in-memory copy
                        // agree.
                        values.put("updated", joData.getLong("updated") + Constants.TIME_GAP);

                        // This is an upsert keyed on user: it tries an update and inserts only
                        // when no row matched. sqlEscapeString quotes the value and doubles inner
                        // single quotes, so o'neil becomes 'o''neil' and the selection stays a
                        // single literal.
                        if(mContext.getContentResolver().update(DBInfo.ParentsTable.CONTENT_URI, values, "user=" + DatabaseUtils.sqlEscapeString(joData.getString("user")), null)==0)
                            mContext.getContentResolver().insert(DBInfo.ParentsTable.CONTENT_URI, values);

                        // apply() persists asynchronously, but the in-memory preferences show the
                        // new values at once. Type 0 marks parents here; the other branch writes
                        // 1.
                        pref.edit()
                                .putInt("pref_user_type", 0)
                                .putString("pref_user_id", joData.getString("_id"))
                                .apply();

                        // CURRENT_USER_ID is set from _id before the profile object is built, so
                        // it is never left holding a previous user's id after this branch.
                        Constants.CURRENT_USER_ID = joData.getString("_id");

                        // A fresh object replaces any previous profile instead of updating it in
                        // place, so code holding the old reference keeps the old data.
                        Constants.CURRENT_PARENTS = new Parents();

                        Constants.CURRENT_PARENTS._id = joData.getString("_id");
                        Constants.CURRENT_PARENTS.user = joData.getString("user");

                        Constants.CURRENT_PARENTS.name = joData.getString("name");
                        Constants.CURRENT_PARENTS.sex = joData.getInt("sex");
                        Constants.CURRENT_PARENTS.birthday = joData.getString("birthday");
                        Constants.CURRENT_PARENTS.email = joData.getString("email");
                        Constants.CURRENT_PARENTS.city_id = joData.getInt("city_id");
                        Constants.CURRENT_PARENTS.town_id = joData.getInt("town_id");
                        Constants.CURRENT_PARENTS.address = joData.getString("address");
                        Constants.CURRENT_PARENTS.phone = joData.getString("phone");
                        Constants.CURRENT_PARENTS.tel = joData.getString("tel");
                        Constants.CURRENT_PARENTS.line = joData.getString("line");
                        Constants.CURRENT_PARENTS.wechat = joData.getString("wechat");
                        Constants.CURRENT_PARENTS.whatsapp = joData.getString("whatsapp");
                        Constants.CURRENT_PARENTS.photo = joData.getString("photo");
                        Constants.CURRENT_PARENTS.device_type = joData.getInt("device_type");
                        Constants.CURRENT_PARENTS.device_token = joData.getString("device_token");
                        Constants.CURRENT_PARENTS.arn = joData.getString("arn");
                        Constants.CURRENT_PARENTS.is_delete = joData.getInt("is_delete");
                        Constants.CURRENT_PARENTS.updated = joData.getLong("updated") + Constants.TIME_GAP;

                        // Clearing the other profile means that after any successful login exactly
                        // one of CURRENT_PARENTS and CURRENT_NANNY is non-null.
                        Constants.CURRENT_NANNY = null;

                        return 1;  // for parent login success!!

                    } else {

                        // Nanny rows carry every parents field plus the experience, system,
                        // licence and training fields. system_id is read as a long, and the other
                        // numeric system fields as ints.
                        ContentValues values = new ContentValues();
                        values.put("_id", joData.getString("_id"));
                        values.put("user", joData.getString("user"));
                        values.put("name", joData.getString("name"));
                        values.put("sex", joData.getInt("sex"));
                        values.put("birthday", joData.getString("birthday"));
                        values.put("email", joData.getString("email"));
                        values.put("city_id", joData.getInt("city_id"));
                        values.put("town_id", joData.getInt("town_id"));
                        values.put("address", joData.getString("address"));
                        values.put("phone", joData.getString("phone"));
                        values.put("tel", joData.getString("tel"));
                        values.put("line", joData.getString("line"));
                        values.put("wechat", joData.getString("wechat"));
                        values.put("whatsapp", joData.getString("whatsapp"));
                        values.put("photo", joData.getString("photo"));
                        values.put("exp", joData.getString("exp"));
                        values.put("exp_year", joData.getInt("exp_year"));
                        values.put("system", joData.getInt("system"));
                        values.put("system_id", joData.getLong("system_id"));
                        values.put("system_city_id", joData.getInt("system_city_id"));
                        values.put("system_name", joData.getString("system_name"));
                        values.put("licence", joData.getString("licence"));
                        values.put("training", joData.getString("training"));
                        values.put("device_type", joData.getInt("device_type"));
                        values.put("device_token", joData.getString("device_token"));
                        values.put("arn", joData.getString("arn"));
                        values.put("is_delete", joData.getInt("is_delete"));
                        values.put("updated", joData.getLong("updated") + Constants.TIME_GAP);

                        // The same update-then-insert by escaped user name, against the nanny
                        // table.
                        if(mContext.getContentResolver().update(DBInfo.NannyTable.CONTENT_URI, values, "user=" + DatabaseUtils.sqlEscapeString(joData.getString("user")), null)==0)
                            mContext.getContentResolver().insert(DBInfo.NannyTable.CONTENT_URI, values);

                        // Type 1 records a nanny login, matching the non-zero CURRENT_USER_TYPE
                        // that chose this branch.
                        pref.edit()
                                .putInt("pref_user_type", 1)
                                .putString("pref_user_id", joData.getString("_id"))
                                .apply();

                        Constants.CURRENT_USER_ID = joData.getString("_id");

                        // A new Nanny instance replaces the previous one, and all its fields are
                        // copied from the same keys used for the row.
                        Constants.CURRENT_NANNY = new Nanny();

                        Constants.CURRENT_NANNY._id = joData.getString("_id");
                        Constants.CURRENT_NANNY.user = joData.getString("user");
                        Constants.CURRENT_NANNY.name = joData.getString("name");
                        Constants.CURRENT_NANNY.sex = joData.getInt("sex");
                        Constants.CURRENT_NANNY.birthday = joData.getString("birthday");
                        Constants.CURRENT_NANNY.email = joData.getString("email");
                        Constants.CURRENT_NANNY.city_id = joData.getInt("city_id");
                        Constants.CURRENT_NANNY.town_id = joData.getInt("town_id");
                        Constants.CURRENT_NANNY.address = joData.getString("address");
                        Constants.CURRENT_NANNY.phone = joData.getString("phone");
                        Constants.CURRENT_NANNY.tel = joData.getString("tel");
                        Constants.CURRENT_NANNY.line = joData.getString("line");
                        Constants.CURRENT_NANNY.wechat = joData.getString("wechat");
                        Constants.CURRENT_NANNY.whatsapp = joData.getString("whatsapp");
                        Constants.CURRENT_NANNY.photo = joData.getString("photo");
                        Constants.CURRENT_NANNY.exp = joData.getString("exp");
                        Constants.CURRENT_NANNY.exp_year = joData.getInt("exp_year");
                        Constants.CURRENT_NANNY.system = joData.getInt("system");
                        Constants.CURRENT_NANNY.system_id = joData.getLong("system_id");
                        Constants.CURRENT_NANNY.system_city_id = joData.getInt("system_city_id");
                        Constants.CURRENT_NANNY.system_name = joData.getString("system_name");
                        Constants.CURRENT_NANNY.licence = joData.getString("licence");
                        Constants.CURRENT_NANNY.training = joData.getString("training");
                        Constants.CURRENT_NANNY.device_type = joData.getInt("device_type");
                        Constants.CURRENT_NANNY.device_token = joData.getString("device_token");
                        Constants.CURRENT_NANNY.arn = joData.getString("arn");
                        Constants.CURRENT_NANNY.is_delete = joData.getInt("is_delete");
                        Constants.CURRENT_NANNY.updated = joData.getLong("updated") + Constants.TIME_GAP;

                        // This clears the parents profile, so only the nanny profile stays set.
                        Constants.CURRENT_PARENTS = null;

                        return 1;  // for nanny login success!!
                    }

                }
            } catch(Exception e) { if(responseString.equals("DATA_EMPTY")) return 0; else e.printStackTrace(); }

        } catch (Exception e) {

            try {
                e.printStackTrace();
            } catch(Exception e1) { e1.printStackTrace(); }

        }

        // Reached after transport or HTTP errors, a STATUS other than SUCCESS_VIEW, or a parse or
        // storage failure whose body is not DATA_EMPTY.
        return -1;
    }

    @Override
    protected void onPostExecute(final Integer result) {

        Log.d(TAG, "onPostExecute result=" + result);

        if(mProgressDialog != null) {

            // The handler binds to the main-thread looper that runs onPostExecute, so the dismiss
            // happens there 10 ms later.
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        mProgressDialog.dismiss();
                    } catch(Exception e) { e.printStackTrace(); }
                }
            }, 10);
        }

        Intent sendIntent = null;
        // Only -1 counts as failure. Both 0 and 1 broadcast success, and receivers tell them apart
        // by IntentType: an empty-data reply arrives as success with IntentType 0.
        if(result == -1) {
            sendIntent = new Intent("BroadcastTaskUserLoginFail");
        } else {
            sendIntent = new Intent("BroadcastTaskUserLoginSuccess");
            // The Integer unboxes to an int extra, so receivers should read it with getIntExtra.
            sendIntent.putExtra("IntentType", result);
        }

        try {
            // Sent through the task's Context, so only receivers registered for these exact action
            // strings see it.
            mContext.sendBroadcast(sendIntent);
        } catch(Exception e) { e.printStackTrace(); }
    }

    private void trustEveryone() {

        try {

            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

                public boolean verify(String hostname, SSLSession session) { return true; }
            });

            SSLContext context = SSLContext.getInstance("TLS");

            context.init(null, new X509TrustManager[] { new X509TrustManager() {

                public void checkClientTrusted(X509Certificate[] chain, String authType) {}

                public void checkServerTrusted(X509Certificate[] chain, String authType) {}

                public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }

            }}, new SecureRandom());

            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch(Exception e) { e.printStackTrace(); }

    }
}
