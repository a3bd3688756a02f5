/*
 * Fetches publish-parents listings from the server's view endpoint in the background. It mirrors
 * them into the local PublishParentsTable through the ContentResolver and fills two shared static
 * maps in Constants with the parent and baby records from the reply. A task is either a "self"
 * lookup, which asks only for the current user's own listing and reports its row id, or a general
 * fetch with caller-supplied form fields that also syncs deletions. Following AsyncTask's order,
 * onPreExecute may show a dialog, doInBackground returns 1, 0 or -1, and onPostExecute turns that
 * code into a success, empty or fail broadcast. For a general fetch, a success also records a sync
 * time in SharedPreferences.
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
import com.brameria.apps.brameria.data.Baby;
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
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishParentsViewTask extends AsyncTask<Void, Void, Integer> {

    /**
     * Used in a self lookup to report the server's _id of the user's own listing; it stays -1
     * until a single live self entry has been stored.
     */
    private final String TAG = "PubParentsViewTask";
    private final JsonFactory jsonFactory = new JacksonFactory();
    private ProgressDialog mProgressDialog;
    private Context mContext;
    private HashMap<String, String> data;
    private SharedPreferences pref;
    private boolean showDialog = false;
    private boolean isSelf = false;
    private long idSelf = -1;

    /**
     * For a self lookup the data argument is ignored: the body becomes a new map with only user_id
     * set to Constants.CURRENT_USER_ID, read at construction time rather than when the task runs.
     */
    public PublishParentsViewTask(Context ctx, HashMap<String, String> data, boolean isSelf, boolean showDialog) {
        this.mContext = ctx;
        this.data = data;
        this.isSelf = isSelf;
        this.showDialog = showDialog;

        if (isSelf) {
            this.data = new HashMap<String, String>();
            this.data.put("user_id", Constants.CURRENT_USER_ID);
        }

        this.pref = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    @Override
    protected void onPreExecute() {// called on UI thread
        super.onPreExecute();
        Log.d(TAG, "onPreExecute()");

        if (showDialog) {
            try {
                mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_task_publish_parents_view));
                mProgressDialog.setCanceledOnTouchOutside(false);
                // The dialog cannot be cancelled by the back key or outside touches, so the cancel
                // listener runs only on a cancel() from code. In that case AsyncTask calls
                // onCancelled instead of onPostExecute, and no broadcast is sent.
                mProgressDialog.setCancelable(false);

                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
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

        /*
         * 
         * Responses
         * 
         * 0: No parents published state. 
         * 1: Has parents published state.
         * 
         */

        try {
            HttpTransport httpTransport = new NetHttpTransport.Builder().build();
            HttpRequestFactory requestFactory = httpTransport.createRequestFactory(new HttpRequestInitializer() {
                public void initialize(HttpRequest request) {
                    request.setParser(new JsonObjectParser(jsonFactory));
                }
            });
            // The form fields are posted url-encoded. Network errors, and by default a non-success
            // HTTP status, throw here and go to the outer catch, which gives -1 and leaves the
            // shared maps as they were.
            HttpRequest request = requestFactory.buildPostRequest(new GenericUrl(Constants.URL_HOST + Constants.URL_PATH + Constants.URL_PUBLISH_PARENTS_VIEW_FUNC),
                    new UrlEncodedContent(data));
            HttpResponse response = request.execute();
            String result = response.parseAsString();

            Log.d(TAG, "data=" + data.toString());
            Log.d(TAG, result);

            // Both shared maps are replaced only after a reply has arrived, and before it is
            // checked. A reply that is not JSON, or whose status is not SUCCESS_VIEW, therefore
            // leaves them empty while the task still returns -1.
            Constants.HASH_TEMP_PARENTS = new HashMap<>();
            Constants.HASH_TEMP_BABY = new HashMap<>();

            try {
                JSONObject jo = new JSONObject(result);
                String status = jo.getString("STATUS");

                // Any status other than "SUCCESS_VIEW" skips all parsing and gives -1.
                if (status.equals("SUCCESS_VIEW")) {
                    JSONArray jaData = jo.getJSONArray("DATA");
                    int lenData = jaData.length();

                    // A self lookup with 0 entries returns 0 at once, and with exactly 1 entry it
                    // is handled below. With two or more entries it falls through to the general
                    // loop, which processes them like a general fetch and leaves idSelf at -1.
                    if (isSelf) {
                        if (lenData == 0) {
                            return 0;
                        } else if (lenData == 1) {
                            JSONObject joPublishParents = jaData.getJSONObject(0);

                            // Only an entry flagged 0 is stored; any other flag returns 0 without
                            // touching the local table. Unlike the general loop, a self lookup
                            // never deletes the local row.
                            if (joPublishParents.getInt("is_delete") == 0) {
                                // This branch has no per-field try/catch, so a missing key
                                // anywhere here makes the whole task return -1 through the catch
                                // below. The maps may already hold part of the data when that
                                // happens.
                                JSONObject joUser = joPublishParents.getJSONObject("user");
                                Parents parents = new Parents();
                                parents._id = joUser.getString("_id");
                                parents.user = joUser.getString("user");
                                parents.name = joUser.getString("name");
                                parents.sex = joUser.getInt("sex");
                                parents.birthday = joUser.getString("birthday");
                                parents.email = joUser.getString("email");
                                parents.city_id = joUser.getInt("city_id");
                                parents.town_id = joUser.getInt("town_id");
                                parents.address = joUser.getString("address");
                                parents.phone = joUser.getString("phone");
                                parents.tel = joUser.getString("tel");
                                parents.line = joUser.getString("line");
                                parents.wechat = joUser.getString("wechat");
                                parents.whatsapp = joUser.getString("whatsapp");
                                parents.photo = joUser.getString("photo");
                                parents.is_delete = joUser.getInt("is_delete");
                                parents.updated = joUser.getLong("updated");

                                // The map is keyed by the user's string _id, so a repeated id
                                // overwrites the earlier Parents object.
                                Constants.HASH_TEMP_PARENTS.put(parents._id, parents);

                                JSONArray jaBaby = joPublishParents.getJSONArray("baby");
                                int lenBaby = jaBaby.length();

                                // The ids are joined with commas on both ends: babies "a" and "b"
                                // give ",a,b,", and no babies gives ",". A baby that fails to
                                // parse is skipped and appears in neither this string nor
                                // HASH_TEMP_BABY.
                                String tmpBaby = ",";
                                for (int j = 0; j < lenBaby; j++) {
                                    try {
                                        JSONObject joBaby = jaBaby.getJSONObject(j);

                                        Baby baby = new Baby();
                                        baby._id = joBaby.getString("_id");
                                        baby.name = joBaby.getString("name");
                                        baby.sex = joBaby.getInt("sex");
                                        baby.birthday = joBaby.getString("birthday");

                                        Constants.HASH_TEMP_BABY.put(baby._id, baby);
                                        tmpBaby += baby._id + ",";
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Set before the row is written. onPostExecute reads it only when
                                // the result is 1, so a later exception here does not leak it into
                                // a broadcast.
                                this.idSelf = joPublishParents.getLong("_id");

                                ContentValues valuesPublishParents = new ContentValues();
                                valuesPublishParents.put("_id", joPublishParents.getLong("_id"));
                                valuesPublishParents.put("user_id", joPublishParents.getString("user_id"));
                                valuesPublishParents.put("city_id", joPublishParents.getInt("city_id"));
                                valuesPublishParents.put("town_id", joPublishParents.getInt("town_id"));
                                valuesPublishParents.put("period", joPublishParents.getString("period"));
                                valuesPublishParents.put("start", joPublishParents.getString("start"));
                                valuesPublishParents.put("times", joPublishParents.getString("times"));
                                valuesPublishParents.put("baby", tmpBaby);
                                valuesPublishParents.put("demand", joPublishParents.getInt("demand"));
                                valuesPublishParents.put("pay", joPublishParents.getString("pay"));
                                valuesPublishParents.put("remark", joPublishParents.getString("remark"));
                                valuesPublishParents.put("is_delete", joPublishParents.getInt("is_delete"));
                                // The stored timestamp is the server's value plus
                                // Constants.TIME_GAP. onPostExecute shifts the device clock the
                                // other way before saving it to preferences.
                                valuesPublishParents.put("updated", joPublishParents.getLong("updated") + Constants.TIME_GAP);

                                // This is an upsert: the row matching the numeric _id is updated,
                                // and if no row matched it is inserted. The id comes from getLong,
                                // so the selection holds only a number.
                                int numRows = mContext.getContentResolver().update(DBInfo.PublishParentsTable.CONTENT_URI, valuesPublishParents,
                                        "_id=" + joPublishParents.getLong("_id") + "", null);
                                if (numRows == 0) {
                                    mContext.getContentResolver().insert(DBInfo.PublishParentsTable.CONTENT_URI, valuesPublishParents);
                                }

                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    }

                    // A general fetch processes every entry in turn. An entry flagged 1 removes
                    // the local row with that _id, and any other flag value is parsed and upserted
                    // like the self entry.
                    for (int i = 0; i < lenData; i++) {
                        // Each entry has its own try/catch, so a bad entry is printed and skipped
                        // and the rest still sync. An entry that fails partway may already have
                        // added its parent or some babies to the shared maps.
                        try {
                            JSONObject joPublishParents = jaData.getJSONObject(i);

                            if (joPublishParents.getInt("is_delete") == 1) {
                                // The delete uses only the entry's _id; its user and baby data are
                                // not read, so the entry adds nothing to the shared maps.
                                mContext.getContentResolver()
                                        .delete(DBInfo.PublishParentsTable.CONTENT_URI, "_id=" + joPublishParents.getLong("_id"), null);
                            } else {
                                JSONObject joUser = joPublishParents.getJSONObject("user");
                                Parents parents = new Parents();
                                parents._id = joUser.getString("_id");
                                parents.user = joUser.getString("user");
                                parents.name = joUser.getString("name");
                                parents.sex = joUser.getInt("sex");
                                parents.birthday = joUser.getString("birthday");
                                parents.email = joUser.getString("email");
                                parents.city_id = joUser.getInt("city_id");
                                parents.town_id = joUser.getInt("town_id");
                                parents.address = joUser.getString("address");
                                parents.phone = joUser.getString("phone");
                                parents.tel = joUser.getString("tel");
                                parents.line = joUser.getString("line");
                                parents.wechat = joUser.getString("wechat");
                                parents.whatsapp = joUser.getString("whatsapp");
                                parents.photo = joUser.getString("photo");
                                parents.is_delete = joUser.getInt("is_delete");
                                parents.updated = joUser.getLong("updated");

                                Constants.HASH_TEMP_PARENTS.put(parents._id, parents);

                                JSONArray jaBaby = joPublishParents.getJSONArray("baby");
                                int lenBaby = jaBaby.length();

                                // The format matches the self branch: for example, babies "x" and
                                // "y" give ",x,y,", and unparsable babies are left out.
                                String tmpBaby = ",";
                                for (int j = 0; j < lenBaby; j++) {
                                    try {
                                        JSONObject joBaby = jaBaby.getJSONObject(j);

                                        Baby baby = new Baby();
                                        baby._id = joBaby.getString("_id");
                                        baby.name = joBaby.getString("name");
                                        baby.sex = joBaby.getInt("sex");
                                        baby.birthday = joBaby.getString("birthday");

                                        Constants.HASH_TEMP_BABY.put(baby._id, baby);
                                        tmpBaby += baby._id + ",";
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                ContentValues valuesPublishParents = new ContentValues();
                                valuesPublishParents.put("_id", joPublishParents.getLong("_id"));
                                valuesPublishParents.put("user_id", joPublishParents.getString("user_id"));
                                valuesPublishParents.put("city_id", joPublishParents.getInt("city_id"));
                                valuesPublishParents.put("town_id", joPublishParents.getInt("town_id"));
                                valuesPublishParents.put("period", joPublishParents.getString("period"));
                                valuesPublishParents.put("start", joPublishParents.getString("start"));
                                valuesPublishParents.put("times", joPublishParents.getString("times"));
                                valuesPublishParents.put("baby", tmpBaby);
                                valuesPublishParents.put("demand", joPublishParents.getInt("demand"));
                                valuesPublishParents.put("pay", joPublishParents.getString("pay"));
                                valuesPublishParents.put("remark", joPublishParents.getString("remark"));
                                valuesPublishParents.put("is_delete", joPublishParents.getInt("is_delete"));
                                // The stored timestamp is the server value shifted by TIME_GAP,
                                // the same as in the self branch.
                                valuesPublishParents.put("updated", joPublishParents.getLong("updated") + Constants.TIME_GAP);

                                // This is the same upsert by numeric _id as in the self branch:
                                // update first, and insert when no row matched.
                                int numRows = mContext.getContentResolver().update(DBInfo.PublishParentsTable.CONTENT_URI, valuesPublishParents,
                                        "_id=" + joPublishParents.getLong("_id") + "", null);
                                if (numRows == 0) {
                                    mContext.getContentResolver().insert(DBInfo.PublishParentsTable.CONTENT_URI, valuesPublishParents);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Returns 1 even when DATA was empty or every entry failed, so a success
                    // broadcast does not mean any row changed.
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

        // Reached after a failed request, a status other than SUCCESS_VIEW, or an exception in the
        // self branch.
        return -1;
    }

    @Override
    protected void onPostExecute(final Integer result) {// called on UI thread,
        // pass the result
        // to UI thread here

        Log.d(TAG, "onPostExecute result=" + result);

        if (mProgressDialog != null) {
            // The Handler is created on the UI thread, so the dismissal runs on the main looper 10
            // ms later. A dialog whose window has already gone is caught and printed.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 10L);
        }

        Intent intent = new Intent("BroadcastPublishParentsViewFail");

        // Self lookup: 0 gives the empty action, 1 gives success with the listing's _id as a long
        // extra, and -1 keeps the fail action. For a general fetch, only 1 counts as success, and
        // 0 cannot occur there.
        if (isSelf) {
            if (result == 0) {
                intent = new Intent("BroadcastPublishParentsViewEmpty");
            } else if (result == 1) {
                intent = new Intent("BroadcastPublishParentsViewSuccess");
                intent.putExtra("_id", this.idSelf);
            }
        } else {
            if (result == 1) {
                intent = new Intent("BroadcastPublishParentsViewSuccess");
                // The key is per user, for example "pref_updated_publish_parents_" followed by the
                // current user id. The value is the device time minus TIME_GAP, written
                // asynchronously with apply(). It is saved only after a successful general fetch,
                // never after a self lookup.
                pref.edit().putLong("pref_updated_publish_parents_" + Constants.CURRENT_USER_ID, (new GregorianCalendar().getTimeInMillis() - Constants.TIME_GAP)).apply();
            } else {
                intent = new Intent("BroadcastPublishParentsViewFail");
            }
        }

        try {
            // Any exception from sending the broadcast is swallowed, so in that case no receiver
            // hears about the outcome.
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
        }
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
            context.init(null, new X509TrustManager[] { new X509TrustManager() {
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
            } }, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
