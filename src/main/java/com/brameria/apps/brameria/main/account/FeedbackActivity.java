/*
 * Shows a feedback form for the signed-in user, with tappable LINE and phone contact entries.
 * Submitting checks that the text is not empty, then builds a map of user type, user id and
 * encoded text and runs FeedbackInsertTask on the thread pool. The task reports its result as a
 * broadcast, which the receiver turns into a toast; on success it also closes the screen. The
 * receiver is registered in onResume and unregistered in onPause, so those two calls must stay
 * paired. A screen opened with no user id closes itself in onResume.
 */
package com.brameria.apps.brameria.main.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.task.FeedbackInsertTask;
import com.brameria.apps.brameria.utils.CrashHandler;

import java.net.URLEncoder;
import java.util.HashMap;

public class FeedbackActivity extends AppCompatActivity {

    private final String TAG = "FeedbackActivity";

    private Toolbar toolbar;

    private SharedPreferences pref;

    private EditText txtContent;

    private TextView btSubmit, btCancel;

    private TextView txtLine, txtTel;


    // ①建立BroadcastReceiver物件
    private BroadcastReceiver receiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            Log.d(TAG, "action="+action);
            // 先判斷這個Action是不是我們在IntentFilter裡所設定的Action
            if(action.equals("BroadcastFeedbackInsertFail")) {
                // On failure the screen stays open with the typed text, so the user can press
                // submit again.
                Toast.makeText(FeedbackActivity.this, R.string.toast_account_feedback_insert_fail,Toast.LENGTH_SHORT).show();
            }
            else if(action.equals("BroadcastFeedbackInsertSuccess")) {
                Toast.makeText(FeedbackActivity.this, R.string.toast_account_feedback_insert_success, Toast.LENGTH_SHORT).show();
                // Only a successful insert closes the screen.
                finish();
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_feedback);
        
        // Slide-in animation; onBackPressed plays the matching slide-out.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        // ActionBar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // 設定未捕捉例外的處理器
        Thread.currentThread().setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        pref = PreferenceManager.getDefaultSharedPreferences(this);


        // 輸入意見
        txtContent = (EditText) findViewById(R.id.content);

        // 官方line帳號
        txtLine = (TextView) findViewById(R.id.line);
        // Html.fromHtml with a flags argument exists only from API 24; older devices use the
        // one-argument form.
        if(Build.VERSION.SDK_INT >= 24)
            txtLine.setText(Html.fromHtml("LINE："+"<u><b><font color='blue'>"+"exampleaccount"+"</font></b></u>", Html.FROM_HTML_MODE_LEGACY));
        else
            txtLine.setText(Html.fromHtml("LINE："+"<u><b><font color='blue'>"+"exampleaccount"+"</font></b></u>"));
        // 點擊官方line帳號
        txtLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW hands the link to whatever app handles it.
                Uri uri = Uri.parse("https://line.me/R/ti/p/%40exampleid");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // 官方電話
        txtTel = (TextView) findViewById(R.id.tel);
        if(Build.VERSION.SDK_INT >= 24)
            txtTel.setText(Html.fromHtml("電話："+"<u><b><font color='blue'>"+"0900-000-000"+"</font></b></u>", Html.FROM_HTML_MODE_LEGACY));
        else
            txtTel.setText(Html.fromHtml("電話："+"<u><b><font color='blue'>"+"0900-000-000"+"</font></b></u>"));
        // 點擊官方電話
        txtTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("tel:0900-000-000");
                // ACTION_DIAL only opens the dialer with the number filled in; it places no call.
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
        });


        // 取消
        btCancel = (TextView) findViewById(R.id.cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through onBackPressed so the exit animation runs.
                onBackPressed();
            }
        });

        // 送出
        btSubmit = (TextView) findViewById(R.id.submit);
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkField()) {
                    Log.d(TAG, "通過檢查");

                    // URLEncoder.encode declares a checked encoding exception, which is why this
                    // block is wrapped in try.
                    try {
                        HashMap<String, String> data = new HashMap<>();
                        data.put("user_type", "" + Constants.CURRENT_USER_TYPE);
                        data.put("user_id", Constants.CURRENT_USER_ID);
                        // The text becomes bytes in the platform default charset, then Base64 with
                        // no line breaks, then URL-encoded because Base64 can contain '+', '/' and
                        // '='. For example, "hi" becomes "aGk=", which is sent as "aGk%3D".
                        data.put("content", URLEncoder.encode(new String(Base64.encode(txtContent.getText().toString().getBytes(), Base64.NO_WRAP)), "utf-8"));

                        // 寄出回饋意見
                        new FeedbackInsertTask(FeedbackActivity.this, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }  catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    // 意見內容空白時表示未填寫完整
    private boolean checkField() {
        boolean isCurrent = true;
        // Only a completely empty field is rejected; text made only of spaces passes.
        if(txtContent.getText().toString().equals("")) {
            Toast.makeText(FeedbackActivity.this, R.string.toast_account_feedback_content_empty, Toast.LENGTH_LONG).show();
            isCurrent = false;
        }
        return isCurrent;
    }


    // 點擊ActionBar時
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bol;
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back key, animation included.
            case android.R.id.home:
                onBackPressed();
                bol = true;
                break;
            default:
                bol = super.onOptionsItemSelected(item);
        }
        return bol;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Must mirror registerReceiver in onResume; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(receiver);	// ③取消註冊Receiver
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");

        // ②註冊IntentFilter，同時為此IntentFilter設定要接收的Action
        IntentFilter filter = new IntentFilter();
        // These action strings must match the ones the task broadcasts, or no result reaches this
        // screen.
        filter.addAction("BroadcastFeedbackInsertSuccess");
        filter.addAction("BroadcastFeedbackInsertFail");
        registerReceiver(receiver, filter);

        // 未登入時直接返回上一頁
        if(Constants.CURRENT_USER_ID.equals("")) {
            // The receiver is already registered at this point, and onPause still runs after
            // finish, so registration and unregistration stay balanced.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide-out overrides the default transition.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

}
