/*
 * Resumes a saved session or signs the user in through Facebook or LINE. On create it reads the
 * stored user type and id from the default preferences. If a matching Parents or Nanny row exists
 * in the local provider, it fills the shared Constants session fields and opens MainActivity,
 * passing on any "cmd" extra. Otherwise the two buttons start Facebook or LINE login, and
 * onActivityResult turns either result into profile extras for LoginIdentityActivity. While
 * resumed, the activity also listens for local "fcm" broadcasts and logs them.
 */
package com.brameria.apps.brameria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.brameria.apps.brameria.data.Nanny;
import com.brameria.apps.brameria.data.Parents;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.utils.CrashHandler;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public class LoginMainActivity extends AppCompatActivity {
    private SharedPreferences pref;
    private String TAG = "LoginMainActivity";
    /**
     * Request code that routes the LINE login result to the LINE branch of onActivityResult. It
     * must differ from the Facebook code checked there.
     */
    private static final int LINE_REQUEST_CODE = 123;
    /**
     * Created in onCreate and fed by onActivityResult, it passes Facebook login results to the
     * callback registered on LoginManager.
     */
    private CallbackManager callbackManager;
    private Button btFB, btLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        // setDefaultUncaughtExceptionHandler is static, so CrashHandler becomes the default
        // handler for uncaught exceptions on every thread, not only the current one.
        Thread.currentThread().setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        Constants.checkPermission(LoginMainActivity.this);
        try {
            Calendar mCalendar = new GregorianCalendar();
            mCalendar.getTimeZone();
            Log.d(TAG, "TIME_GAP=" + Constants.TIME_GAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Caches this device's Firebase messaging token in Constants before any login path runs.
        // getToken returns null while no token has been issued yet.
        Constants.CURRENT_DEVICE_TOKEN = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + Constants.CURRENT_DEVICE_TOKEN);
        Log.d(TAG, "PREF_USER_TYPE=" + pref.getInt("pref_user_type", -1));
        Log.d(TAG, "PREF_USER_ID=" + pref.getString("pref_user_id", ""));

        // The defaults -1 and "" mean no saved session, and automatic login needs both a type and
        // an id. Type 0 selects the parents table; any other saved value selects the nanny table.
        int user_type = pref.getInt("pref_user_type", -1);
        String user_id = pref.getString("pref_user_id", "");
        if (user_type != -1 && !user_id.equals("")) {
            Cursor c = null;
            try{
                if (user_type == 0) {
                    // Only the first matching row is read. The column indexes below follow
                    // ParentsTable.PROJECTION order, so reordering that projection means changing
                    // every read here.
                    c = getContentResolver().query(DBInfo.ParentsTable.CONTENT_URI, DBInfo.ParentsTable.PROJECTION, "_id='" + user_id + "'", null, null);
                    if (c != null && c.getCount() > 0) {
                        c.moveToNext();
                        Constants.CURRENT_PARENTS = new Parents();
                        Constants.CURRENT_PARENTS._id = c.getString(0);
                        Constants.CURRENT_PARENTS.user = c.getString(1);
                        Constants.CURRENT_PARENTS.name = c.getString(2);
                        Constants.CURRENT_PARENTS.sex = c.getInt(3);
                        Constants.CURRENT_PARENTS.birthday = c.getString(4);
                        Constants.CURRENT_PARENTS.email = c.getString(5);
                        Constants.CURRENT_PARENTS.city_id = c.getInt(6);
                        Constants.CURRENT_PARENTS.town_id = c.getInt(7);
                        Constants.CURRENT_PARENTS.address = c.getString(8);
                        Constants.CURRENT_PARENTS.phone = c.getString(9);
                        Constants.CURRENT_PARENTS.tel = c.getString(10);
                        Constants.CURRENT_PARENTS.line = c.getString(11);
                        Constants.CURRENT_PARENTS.wechat = c.getString(12);
                        Constants.CURRENT_PARENTS.whatsapp = c.getString(13);
                        Constants.CURRENT_PARENTS.photo = c.getString(14);
                        Constants.CURRENT_PARENTS.device_type = c.getInt(15);
                        Constants.CURRENT_PARENTS.device_token = c.getString(16);
                        Constants.CURRENT_PARENTS.arn = c.getString(17);
                        Constants.CURRENT_PARENTS.is_delete = c.getInt(18);
                        Constants.CURRENT_PARENTS.updated = c.getLong(19);
                        // Clearing the nanny profile means this session holds only the parents
                        // profile. The nanny branch does the reverse.
                        Constants.CURRENT_NANNY = null;

                        // User type and id are set in Constants only after the profile has been
                        // filled, and MainActivity is started after that.
                        Constants.CURRENT_USER_TYPE = user_type;
                        Constants.CURRENT_USER_ID = user_id;
                        Intent i = new Intent(LoginMainActivity.this, MainActivity.class);
                        // Forwards the "cmd" extra this activity was started with, so MainActivity
                        // can act on it; null is forwarded when the extra is absent.
                        i.putExtra("cmd", getIntent().getStringExtra("cmd"));
                        startActivity(i);
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                        // finish() does not return from onCreate, so the button and Facebook setup
                        // below still runs on this finishing activity.
                        finish();
                    }
                } else {
                    // The same single-row lookup against the nanny table. Its column indexes must
                    // track NannyTable.PROJECTION.
                    c = getContentResolver().query(DBInfo.NannyTable.CONTENT_URI, DBInfo.NannyTable.PROJECTION, "_id='" + user_id + "'", null, null);
                    if (c != null && c.getCount() > 0) {
                        c.moveToNext();
                        Constants.CURRENT_NANNY = new Nanny();
                        Constants.CURRENT_NANNY._id = c.getString(0);
                        Constants.CURRENT_NANNY.user = c.getString(1);
                        Constants.CURRENT_NANNY.name = c.getString(2);
                        Constants.CURRENT_NANNY.sex = c.getInt(3);
                        Constants.CURRENT_NANNY.birthday = c.getString(4);
                        Constants.CURRENT_NANNY.email = c.getString(5);
                        Constants.CURRENT_NANNY.city_id = c.getInt(6);
                        Constants.CURRENT_NANNY.town_id = c.getInt(7);
                        Constants.CURRENT_NANNY.address = c.getString(8);
                        Constants.CURRENT_NANNY.phone = c.getString(9);
                        Constants.CURRENT_NANNY.tel = c.getString(10);
                        Constants.CURRENT_NANNY.line = c.getString(11);
                        Constants.CURRENT_NANNY.wechat = c.getString(12);
                        Constants.CURRENT_NANNY.whatsapp = c.getString(13);
                        Constants.CURRENT_NANNY.photo = c.getString(14);
                        // Nanny indexes are not contiguous: 16 and 17 are read out of order; all
                        // must track NannyTable.PROJECTION.
                        Constants.CURRENT_NANNY.exp = c.getString(15);
                        Constants.CURRENT_NANNY.system = c.getInt(17);
                        Constants.CURRENT_NANNY.exp_year = c.getInt(16);
                        Constants.CURRENT_NANNY.system_id = c.getLong(18);
                        Constants.CURRENT_NANNY.system_city_id = c.getInt(19);
                        Constants.CURRENT_NANNY.system_name = c.getString(20);
                        Constants.CURRENT_NANNY.licence = c.getString(21);
                        Constants.CURRENT_NANNY.training = c.getString(22);
                        Constants.CURRENT_NANNY.device_type = c.getInt(23);
                        Constants.CURRENT_NANNY.device_token = c.getString(24);
                        Constants.CURRENT_NANNY.arn = c.getString(25);
                        Constants.CURRENT_NANNY.is_delete = c.getInt(26);
                        Constants.CURRENT_NANNY.updated = c.getLong(27);
                        Constants.CURRENT_PARENTS = null;

                        Constants.CURRENT_USER_TYPE = user_type;
                        Constants.CURRENT_USER_ID = user_id;
                        Intent i = new Intent(LoginMainActivity.this, MainActivity.class);
                        i.putExtra("cmd", getIntent().getStringExtra("cmd"));
                        startActivity(i);
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                        finish();
                    }
                }
            }catch(Exception e){

            }finally {
                // Closes any cursor that was opened, whether a row was found, no row matched, or
                // an exception was swallowed above. When no row matched, the code falls through to
                // manual login.
                if (c != null) {
                    c.close();
                }
            }
        }

        btFB = (Button) findViewById(R.id.btFB);
        btFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "FB onClick");
                // Asks for the public_profile and email read permissions. The outcome returns
                // through onActivityResult into callbackManager, then into the callback registered
                // below.
                LoginManager.getInstance().logInWithReadPermissions(LoginMainActivity.this, Arrays.asList("public_profile", "email"));
            }
        });

        btLine = (Button) findViewById(R.id.btLINE);
        btLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btLine onClick");
                try {
                    // Builds the intent that opens LINE's login flow; its result is matched by
                    // LINE_REQUEST_CODE in onActivityResult. If building or starting it throws,
                    // the LINE error toast is shown instead.
                    Intent loginIntent = LineLoginApi.getLoginIntent(LoginMainActivity.this, "YOUR_LINE_CHANNEL_ID");
                    startActivityForResult(loginIntent, LINE_REQUEST_CODE);
                } catch (Exception e) {
                    Log.e("ERROR", e.toString());
                    Toast.makeText(LoginMainActivity.this, R.string.toast_welcome_line_error, Toast.LENGTH_SHORT).show();
                }

            }
        });

        FacebookSdk.sdkInitialize(getApplicationContext());
        // Created before any result can arrive. Clicks and activity results are handled only after
        // onCreate returns, so the listeners set above can safely refer to it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i(TAG, "onSuccess:" + loginResult.getAccessToken());
                // A successful login yields only an access token. This Graph "me" request fetches
                // the profile fields named in the parameters below, and its callback does the
                // navigation.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(final JSONObject object, GraphResponse response) {
                        // A Graph error counts as a failed login: the user stays on this screen
                        // and sees the failure toast.
                        if (response.getError() != null) {
                            Toast.makeText(LoginMainActivity.this, R.string.toast_welcome_fb_fail, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginMainActivity.this, R.string.toast_welcome_fb_success, Toast.LENGTH_SHORT).show();
                            Log.d(TAG, object.optString("email"));
                            Log.d(TAG, object.optString("name"));
                            Log.d(TAG, object.optString("id"));
                            Log.d(TAG, object.optString("gender"));
                            Log.d(TAG, object.optString("locale"));
                            Log.d(TAG, object.optString("age_range"));
                            Log.d(TAG, object.optString("picture"));
                            Log.d(TAG, object.optString("link"));
                            Intent i = new Intent(LoginMainActivity.this, LoginIdentityActivity.class);
                            i.putExtra("IntentLoginDataName", object.optString("name"));
                            // The picture URL is nested at picture.data.url, matching the
                            // picture.type(large) field requested below.
                            i.putExtra("IntentLoginDataPic", object.optJSONObject("picture").optJSONObject("data").optString("url"));
                            i.putExtra("IntentLoginDataEmail", object.optString("email"));
                            // Sex is sent as 1 for "male" and 0 for any other value, including a
                            // missing gender, because optString returns "".
                            i.putExtra("IntentLoginDataSex", object.optString("gender").equals("male") ? 1 : 0);
                            // Login type 0 marks Facebook; the LINE path sends 1.
                            i.putExtra("IntentLoginDataType", 0);
                            i.putExtra("IntentLoginDataUserId", object.optString("id"));
                            startActivity(i);
                            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                            finish();
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // Fields the Graph request must return. Name, email, id, gender and picture feed
                // the extras; the rest are only logged.
                parameters.putString("fields", "id,name,email,link,locale,age_range,picture.type(large),gender");
                request.setParameters(parameters);
                // Runs asynchronously, so onCompleted is called later, after onSuccess has
                // returned.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "onCancel");
                Toast.makeText(LoginMainActivity.this, R.string.toast_welcome_fb_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException e) {
                Log.i(TAG, "onError:" + e.toString());
                Toast.makeText(LoginMainActivity.this, R.string.toast_welcome_fb_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so "fcm" broadcasts are received only while the
        // activity is in the foreground.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("fcm");
        try {
            // Any registration exception is ignored, which leaves the activity without the "fcm"
            // listener until the next resume.
            registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
        }
    }

    /**
     * Assigned when the activity instance is constructed, so it already exists when onResume first
     * registers it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Logging reads the "intent" extra; a missing extra is logged as "null".
            if (intent.getAction().equals("fcm")) {
                Log.d(TAG, String.valueOf(intent.getStringExtra("intent")));
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super, so this slide transition replaces the default exit animation.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult:requestCode=" + requestCode + ",resultCode=" + resultCode);
        // 64206 is the Facebook login request code
        if (requestCode == 64206) {
            // callbackManager calls the onSuccess, onCancel or onError callback registered in
            // onCreate.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == LINE_REQUEST_CODE) {
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            // Only SUCCESS carries a profile. Its display name, picture URL and user id become the
            // identity extras.
            switch (result.getResponseCode()) {
                case SUCCESS:
                    Log.d(TAG, "future.SUCCESS");
                    LineProfile profile = result.getLineProfile();
                    Log.d(TAG, "profile=" + profile.toString());
                    Log.d(TAG, "picUrl=" + profile.getPictureUrl().toString());
                    Intent i = new Intent(LoginMainActivity.this, LoginIdentityActivity.class);
                    i.putExtra("IntentLoginDataName", profile.getDisplayName());
                    i.putExtra("IntentLoginDataPic", profile.getPictureUrl().toString());
                    // LINE supplies no email or sex here, so an empty email and sex 1 are sent,
                    // with login type 1 marking LINE.
                    i.putExtra("IntentLoginDataEmail", "");
                    i.putExtra("IntentLoginDataSex", 1);
                    i.putExtra("IntentLoginDataType", 1);
                    i.putExtra("IntentLoginDataUserId", profile.getUserId());
                    startActivity(i);
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                    finish();
                    break;

                case CANCEL:
                    Log.d(TAG, "LINE CANCEL");
                    // A cancelled LINE login shows the failure toast; every other non-success code
                    // falls to the default case and shows the error toast.
                    Toast.makeText(LoginMainActivity.this, R.string.toast_welcome_line_fail, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    Log.d(TAG, "LINE default");
                    Toast.makeText(LoginMainActivity.this, R.string.toast_welcome_line_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }


}
