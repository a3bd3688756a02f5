/*
 * Fetches the relation list from the server on a background thread, copies it into the local
 * content-provider tables, and reports the outcome by broadcast. The caller's form fields are
 * posted as they are. When the reply's STATUS is SUCCESS_VIEW, each DATA entry is either deleted
 * from the relation table or written as three rows: a baby row, a parent or nanny row chosen by
 * user_type, and a relation row. onPreExecute may show a blocking progress dialog, and
 * doInBackground does the network and database work and returns 1 or -1. onPostExecute then closes
 * the dialog and sends the success or fail broadcast on the UI thread. Rows are written one at a
 * time with no transaction, so entries stored before a failure stay in the database.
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

import java.net.URLDecoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelationViewTask extends AsyncTask<Void, Void, Integer>{
    private final String TAG = "RelationViewTask";

    /**
     * Used on both threads: on the UI thread for the dialog and the broadcast, and from
     * doInBackground for the content resolver.
     */
    private Context mContext;
    /**
     * Stays null when showDialog is false or when ProgressDialog.show throws, which is why
     * onPostExecute checks for null before dismissing.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Request parameters, sent as the URL-encoded POST body and logged after the reply arrives;
     * the task never changes them.
     */
    private HashMap<String, String> data;
    private SharedPreferences pref;

    private boolean showDialog = false;

    private final JsonFactory jsonFactory = new JacksonFactory();

    /**
     * Only stores its arguments, and no work starts until execute() is called. When showDialog is
     * true, onPreExecute builds the dialog from mContext, so it must be a Context that can show a
     * dialog, such as an Activity.
     */
    public RelationViewTask(Context mContext, HashMap<String, String> data, boolean showDialog) {
        this.mContext = mContext;
        this.data = data;
        this.showDialog = showDialog;
        this.pref = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d(TAG, "onPreExecute()");
        // Dialog errors are caught and printed so that a context unable to show a dialog does not
        // stop the sync; mProgressDialog then stays null.
        if( showDialog == true){
            try {
            mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_task_relation_view));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            // With setCancelable(false), neither the back key nor an outside touch cancels the
            // dialog, so this listener runs only if the dialog's cancel() is called. It then
            // cancels the task, and AsyncTask skips onPostExecute, so no broadcast is sent.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dlg) {
                    RelationViewTask.this.cancel(true);
                }
            });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Log.d(TAG, "doInBackground()");


        try {
            // A new transport and request factory are built on every run. The initializer attaches
            // the JSON parser to each request, although the reply below is read as plain text.
            HttpTransport httpTransport = new NetHttpTransport.Builder().build();
            HttpRequestFactory requestFactory = httpTransport.createRequestFactory(
                    new HttpRequestInitializer() {
                        public void initialize(HttpRequest request) {
                            request.setParser(new JsonObjectParser(jsonFactory));
                        }
                    });

            // The endpoint URL is the three constants joined in order, and data becomes a
            // form-encoded body. An HTTP error status makes execute() throw, which the outer catch
            // turns into -1.
            HttpRequest request = requestFactory.buildPostRequest(
                    new GenericUrl(Constants.URL_HOST + Constants.URL_PATH + Constants.URL_RELATION_VIEW_FUNC), new UrlEncodedContent(data));
            HttpResponse response = request.execute();

            String responseString = response.parseAsString();

            Log.d(TAG, "data=" + data.toString());
            Log.d(TAG, responseString);

            try{
                // A body that is not a JSON object, or one with no STATUS key, throws here and the
                // task returns -1.
                JSONObject jo = new JSONObject(responseString);
                String status = jo.getString("STATUS");

                // Any other status skips the sync and reaches the final return -1.
                if( status.equals("SUCCESS_VIEW") ){

                    // An empty DATA array writes nothing and still returns 1.
                    JSONArray jaData = jo.getJSONArray("DATA");
                    for(int i = 0, lenData = jaData.length(); i < lenData; i++){
                        // Any failure on one entry stops the loop and returns -1 at once. This
                        // covers a missing key, a value of the wrong type, or a provider error.
                        // Entries already written earlier in the loop are kept.
                        try{
                            JSONObject joRelation = jaData.getJSONObject(i);

                            //是否已刪除
                            if( joRelation.getInt("is_delete") == 1 ){
                                // A deleted relation removes only the relation row; the baby and
                                // user rows it refers to are left untouched.
                                mContext.getContentResolver().delete(DBInfo.RelationTable.CONTENT_URI, "_id=?", new String[]{ joRelation.getString("_id") });
                                continue;
                            }


                            JSONObject joBaby = joRelation.getJSONObject("baby");
                            //更新或新增baby
                            ContentValues valuesBaby = new ContentValues();
                            valuesBaby.put("_id", joBaby.getString("_id"));
                            valuesBaby.put("name", joBaby.getString("name"));
                            valuesBaby.put("sex", joBaby.getInt("sex"));
                            valuesBaby.put("birthday", joBaby.getString("birthday"));
                            valuesBaby.put("blood", joBaby.getInt("blood"));
                            valuesBaby.put("allergen", joBaby.getString("allergen"));
                            valuesBaby.put("milk", joBaby.getString("milk"));
                            valuesBaby.put("diaper", joBaby.getString("diaper"));
                            valuesBaby.put("photo", joBaby.getString("photo"));
                            valuesBaby.put("bg", joBaby.getString("bg"));
                            valuesBaby.put("remark", joBaby.getString("remark"));

                            valuesBaby.put("is_delete", joBaby.getInt("is_delete"));
                            // Server timestamps are shifted by Constants.TIME_GAP before storing:
                            // an updated value of 1000 is stored as 1000 + TIME_GAP. The user and
                            // relation rows get the same shift.
                            valuesBaby.put("updated", joBaby.getLong("updated") + Constants.TIME_GAP);

                            // This is an upsert: update by _id first, and insert only when no row
                            // matched. A baby already stored gets a count of 1 and no insert; a
                            // new baby gets 0 and is inserted.
                            int modifiedBaby = mContext.getContentResolver().update(
                                                    DBInfo.BabyTable.CONTENT_URI,
                                                    valuesBaby,
                                                    "_id=?",
                                                    new String[]{ joBaby.getString("_id") } );

                            if( modifiedBaby == 0 ){
                                mContext.getContentResolver().insert(DBInfo.BabyTable.CONTENT_URI, valuesBaby);
                            }
                            ////////////////////////////////////////////////////////////

                            JSONObject joUser = joRelation.getJSONObject("user_id");
                            //更新或新增User
                            ContentValues valuesUser = new ContentValues();
                            // The user object is read before user_type is checked, so a missing
                            // user_id fails the entry whatever the type. Type 0 writes to the
                            // parents table and type 1 to the nanny table. Any other value writes
                            // no user row but still stores the relation.
                            if( joRelation.getInt("user_type") == 0 ){
                                //家長
                                valuesUser.put("_id", joUser.getString("_id"));
                                valuesUser.put("user", joUser.getString("user"));
                                valuesUser.put("name", joUser.getString("name"));
                                valuesUser.put("sex", joUser.getInt("sex"));
                                valuesUser.put("birthday", joUser.getString("birthday"));
                                valuesUser.put("email", joUser.getString("email"));
                                valuesUser.put("city_id", joUser.getInt("city_id"));
                                valuesUser.put("town_id", joUser.getInt("town_id"));
                                valuesUser.put("address", joUser.getString("address"));

                                valuesUser.put("phone", joUser.getString("phone"));
                                valuesUser.put("tel", joUser.getString("tel"));
                                valuesUser.put("line", joUser.getString("line"));
                                valuesUser.put("wechat", joUser.getString("wechat"));
                                valuesUser.put("whatsapp", joUser.getString("whatsapp"));
                                valuesUser.put("photo", joUser.getString("photo"));

                                valuesUser.put("device_type", joUser.getInt("device_type"));
                                valuesUser.put("device_token", joUser.getString("device_token"));
                                valuesUser.put("arn", joUser.getString("arn"));

                                valuesUser.put("is_delete", joUser.getInt("is_delete"));
                                valuesUser.put("updated", joUser.getLong("updated") + Constants.TIME_GAP);

                                // Users are matched on the user column, not on _id. An existing
                                // row with the same user value is therefore overwritten, including
                                // its _id.
                                int modifiedUser = mContext.getContentResolver().update(
                                        DBInfo.ParentsTable.CONTENT_URI,
                                        valuesUser,
                                        "user=?",
                                        new String[]{ joUser.getString("user") } );

                                if( modifiedUser == 0 ){
                                    mContext.getContentResolver().insert(DBInfo.ParentsTable.CONTENT_URI, valuesUser);
                                }
                            }else if( joRelation.getInt("user_type") == 1 ){
                                //保姆
                                valuesUser.put("_id", joUser.getString("_id"));
                                valuesUser.put("user", joUser.getString("user"));
                                valuesUser.put("name", joUser.getString("name"));
                                valuesUser.put("sex", joUser.getInt("sex"));
                                valuesUser.put("birthday", joUser.getString("birthday"));
                                valuesUser.put("email", joUser.getString("email"));
                                valuesUser.put("city_id", joUser.getInt("city_id"));
                                valuesUser.put("town_id", joUser.getInt("town_id"));
                                valuesUser.put("address", joUser.getString("address"));

                                valuesUser.put("phone", joUser.getString("phone"));
                                valuesUser.put("tel", joUser.getString("tel"));
                                valuesUser.put("line", joUser.getString("line"));
                                valuesUser.put("wechat", joUser.getString("wechat"));
                                valuesUser.put("whatsapp", joUser.getString("whatsapp"));
                                valuesUser.put("photo", joUser.getString("photo"));

                                // Nanny rows carry experience, system, licence and training fields
                                // on top of the fields a parent row has.
                                valuesUser.put("exp", joUser.getString("exp"));
                                valuesUser.put("exp_year", joUser.getInt("exp_year"));
                                valuesUser.put("system", joUser.getInt("system"));
                                valuesUser.put("system_id", joUser.getLong("system_id"));
                                valuesUser.put("system_city_id", joUser.getInt("system_city_id"));
                                valuesUser.put("system_name", joUser.getString("system_name"));
                                valuesUser.put("licence", joUser.getString("licence"));
                                valuesUser.put("training", joUser.getString("training"));

                                valuesUser.put("device_type", joUser.getInt("device_type"));
                                valuesUser.put("device_token", joUser.getString("device_token"));
                                valuesUser.put("arn", joUser.getString("arn"));

                                valuesUser.put("is_delete", joUser.getInt("is_delete"));
                                valuesUser.put("updated", joUser.getLong("updated") + Constants.TIME_GAP);

                                int modifiedUser = mContext.getContentResolver().update(
                                        DBInfo.NannyTable.CONTENT_URI,
                                        valuesUser,
                                        "user=?",
                                        new String[]{ joUser.getString("user") } );

                                if( modifiedUser == 0 ){
                                    mContext.getContentResolver().insert(DBInfo.NannyTable.CONTENT_URI, valuesUser);
                                }
                            }
                            ////////////////////////////////////////////////////////////
                            ContentValues valuesRelation = new ContentValues();
                            // The relation's own _id is stored as a long, while the baby and user
                            // references are the string _id values taken from those objects.
                            valuesRelation.put("_id", joRelation.getLong("_id"));
                            valuesRelation.put("baby", joBaby.getString("_id"));

                            valuesRelation.put("user_type", joRelation.getInt("user_type"));
                            valuesRelation.put("user_id", joUser.getString("_id"));

                            valuesRelation.put("title", joRelation.getString("title"));

                            valuesRelation.put("is_delete", joRelation.getInt("is_delete"));

                            valuesRelation.put("updated", joRelation.getLong("updated") + Constants.TIME_GAP);

                            // The decoding is only for the log; the title is stored as the raw
                            // string. A title that URLDecoder cannot decode throws here and fails
                            // the whole task with -1.
                            Log.d(TAG, "title=" + URLDecoder.decode(joRelation.getString("title"), "utf-8"));
                            // The where clause is built from the numeric _id, so no selection
                            // arguments are passed.
                            int modifiedRelation = mContext.getContentResolver().update(DBInfo.RelationTable.CONTENT_URI, valuesRelation, "_id=" + joRelation.getLong("_id") + "", null );


                            if( modifiedRelation == 0 ){   //id不存在就新增
                                //新增
                                Log.d(TAG, "寶寶新增");
                                mContext.getContentResolver().insert(DBInfo.RelationTable.CONTENT_URI, valuesRelation);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                            return -1;
                        }
                    }
                    // Reached only after every entry has been written or deleted without an
                    // exception.
                    return 1;
                }
            }catch (Exception e){
                e.printStackTrace();
                return -1;
            }



        }catch (Exception e){
            // Network, HTTP-status and transport errors arrive here. They are printed, and control
            // falls through to the final return -1.
            try{
                e.printStackTrace();
            }catch (Exception e1){
                e1.printStackTrace();
                return -1;
            }
        }
        // Also the result for a valid reply whose STATUS is not SUCCESS_VIEW.
        return -1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        Log.d(TAG, "onPostExecute result=" + result);

        // The dismiss is posted 10 ms later through a Handler created here on the UI thread. An
        // error from a dialog whose window is gone is caught and printed.
        if( mProgressDialog != null ){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        mProgressDialog.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, 10);
        }

        // Only a result of 1 sends the success action, and every -1 path sends the fail action;
        // neither intent carries extras.
        Intent intent =new Intent("BroadcastRelationViewFail");
        if( result == 1){                      //回傳正確
            intent =new Intent("BroadcastRelationViewSuccess");
        }
        // Broadcast errors are swallowed, so a caller gets no notice of either outcome in that
        // case.
        try{
            mContext.sendBroadcast(intent);
        }catch (Exception e){

        }

    }

    private void trustEveryone() {
        try {
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new X509TrustManager[] { new X509TrustManager() {

                public void checkClientTrusted(X509Certificate[] chain,

                                               String authType) {

                }

                public void checkServerTrusted(X509Certificate[] chain,

                                               String authType) {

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
