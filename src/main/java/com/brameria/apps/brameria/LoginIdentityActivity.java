/*
 * Lets a user who has come from the previous login step pick a role. The parents and nanny buttons
 * each start a UserLoginTask with the user id from the launching intent, the chosen type and the
 * device token, and the third button shows a consent page in a WebViewDialogFragment. Login and
 * relation results are handled as broadcasts by receiver, which is registered in onResume and
 * unregistered in onPause, so only broadcasts that arrive while the screen is in front are acted
 * on. A login result of 1 chains a RelationViewTask, whose success opens MainActivity; any other
 * login result reuses the intent to open LoginDataActivity. The role and device token live in
 * static fields on Constants, shared with other screens.
 */
package com.brameria.apps.brameria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.brameria.apps.brameria.task.RelationViewTask;
import com.brameria.apps.brameria.task.UserLoginTask;
import com.brameria.apps.brameria.utils.CrashHandler;
import com.brameria.apps.brameria.utils.WebViewDialogFragment;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;

public class LoginIdentityActivity extends AppCompatActivity {
    private String TAG = "LoginIdentityActivity";

    private SharedPreferences pref;

    private Toolbar toolbar;

    /**
     * The launching intent is kept so the click handlers can read the user id extra, and so it can
     * be reused with its extras intact to open LoginDataActivity.
     */
    private Intent intentUser;

    private Button btParents,btNanny,btLaw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_identity);

        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        // setDefaultUncaughtExceptionHandler is static, so CrashHandler becomes the default for
        // uncaught exceptions on every thread, not only the current one.
        Thread.currentThread().setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        intentUser = getIntent();
        // Without the user id extra no login request can be built, so the screen shows an error
        // and closes with the reverse animation.
        if(intentUser.getStringExtra("IntentLoginDataUserId")==null)
        {
            Toast.makeText(LoginIdentityActivity.this, R.string.toast_login_identity_error, Toast.LENGTH_SHORT).show();

            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            finish();
        }

        btParents = (Button) findViewById(R.id.btParents);
        btParents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Firebase token is fetched once and cached in Constants for later requests;
                // if Firebase has none yet, the field stays null and the map below holds null for
                // device_token.
                if(Constants.CURRENT_DEVICE_TOKEN==null)
                {
                    Constants.CURRENT_DEVICE_TOKEN = FirebaseInstanceId.getInstance().getToken();
                }

                // The role is stored globally before the request is sent, with the same code as
                // the type parameter; the failure handlers reset it to -1.
                Constants.CURRENT_USER_TYPE = 0;


                HashMap<String, String> paramsInput = new HashMap<String, String>();
                paramsInput.put("user",intentUser.getStringExtra("IntentLoginDataUserId"));
                paramsInput.put("type","0");
                // device_type is the fixed value 0 for every request from this screen.
                paramsInput.put("device_type","0");
                paramsInput.put("device_token",Constants.CURRENT_DEVICE_TOKEN);

                Log.d(TAG, "user.id=" + intentUser.getStringExtra("IntentLoginDataUserId"));
                new UserLoginTask(LoginIdentityActivity.this, paramsInput,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        });

        btNanny = (Button) findViewById(R.id.btNanny);
        btNanny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Constants.CURRENT_DEVICE_TOKEN==null)
                {
                    Constants.CURRENT_DEVICE_TOKEN = FirebaseInstanceId.getInstance().getToken();
                }

                // This request matches the parents button except that the type, both the global
                // one and the sent parameter, is 1.
                Constants.CURRENT_USER_TYPE = 1;


                HashMap<String, String> paramsInput = new HashMap<String, String>();
                paramsInput.put("user",intentUser.getStringExtra("IntentLoginDataUserId"));
                paramsInput.put("type","1");
                paramsInput.put("device_type","0");
                paramsInput.put("device_token",Constants.CURRENT_DEVICE_TOKEN);

                Log.d(TAG, "user.id=" + intentUser.getStringExtra("IntentLoginDataUserId"));
                new UserLoginTask(LoginIdentityActivity.this, paramsInput,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        });

        btLaw = (Button) findViewById(R.id.btLaw);
        btLaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the consent page as a dialog fragment with a title from resources and the
                // tag webview.
                WebViewDialogFragment webViewDialogFragment = new WebViewDialogFragment(LoginIdentityActivity.this, getString(R.string.dialog_login_identity_title), "http://www.appmaker.example/user_consent.html");
                webViewDialogFragment.show(getSupportFragmentManager(), "webview");
            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so that no broadcast reaches the activity while
        // it is paused.
        if(receiver!=null){
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("BroadcastTaskUserLoginSuccess");
        filter.addAction("BroadcastTaskUserLoginFail");
        filter.addAction("BroadcastRelationViewSuccess");
        filter.addAction("BroadcastRelationViewFail");

        // Any exception from registration is swallowed, which leaves this resume without result
        // handling.
        try
        {
            Constants.registerOwnReceiver(this, receiver, filter);
        }
        catch(Exception e){}
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action=" + action);

            if(action.equals("BroadcastTaskUserLoginSuccess"))
            {
                // IntentType defaults to 0 when it is absent, so a missing extra takes the
                // LoginDataActivity path.
                int result = intent.getIntExtra("IntentType", 0);
                Log.d(TAG, "result=" + result);

                // Only result 1 moves on to the relation lookup, which is keyed by
                // Constants.CURRENT_USER_ID rather than by the intent's user id; any other value,
                // such as 0 or 2, goes to LoginDataActivity.
                if(result == 1)
                {
                    Log.d(TAG, "Constants.CURRENT_USER_ID="+Constants.CURRENT_USER_ID);

                    HashMap<String, String> paramsInput = new HashMap<String, String>();
                    paramsInput.put("user_id", Constants.CURRENT_USER_ID);

                    RelationViewTask relationViewTask = new RelationViewTask(LoginIdentityActivity.this, paramsInput, true);
                    relationViewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else
                {
                    // The launching intent is reused so its extras, including
                    // IntentLoginDataUserId, carry over to LoginDataActivity.
                    intentUser.setClass(LoginIdentityActivity.this, LoginDataActivity.class);
                    startActivity(intentUser);

                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                    finish();
                }
            }
            else if(action.equals("BroadcastTaskUserLoginFail"))
            {
                // Clears the role set by the button so a failed attempt leaves no user type
                // behind, and the user can tap again.
                Constants.CURRENT_USER_TYPE = -1;

                Toast.makeText(LoginIdentityActivity.this, R.string.toast_login_identity_login_fail, Toast.LENGTH_SHORT).show();
            }
            else if(action.equals("BroadcastRelationViewFail"))
            {
                Constants.CURRENT_USER_TYPE = -1;

                Toast.makeText(LoginIdentityActivity.this, R.string.toast_login_identity_relation_view_fail, Toast.LENGTH_SHORT).show();
            }
            else if(action.equals("BroadcastRelationViewSuccess"))
            {
                // The relation lookup has succeeded, so the main screen opens and this one
                // finishes, which removes it from the back stack.
                startActivity(new Intent(LoginIdentityActivity.this, MainActivity.class));

                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                finish();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Plays the right-hand exit animation, the reverse of the left-hand entry animation used
        // in onCreate.
        super.onBackPressed();

        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
