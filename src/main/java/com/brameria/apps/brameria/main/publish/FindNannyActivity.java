/*
 * Searches for nannies by city or town and by four time periods, and keeps those choices in
 * default SharedPreferences. Every filter change goes through refreshPeriod. It redraws the period
 * check icons, saves the flags, deletes all rows from the local PublishNannyTable, and 500 ms
 * later starts PublishNannyViewTask with the current filters. The task's success, fail and empty
 * broadcasts all make the receiver call the list adapter's refresh. Town choices come from slicing
 * TOWN_LIST with the cumulative counts in CITY_TOWN_COUNT, with an "all areas" entry inserted at
 * position 0.
 */
package com.brameria.apps.brameria.main.publish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.task.PublishNannyViewTask;
import com.brameria.apps.brameria.utils.CrashHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FindNannyActivity extends AppCompatActivity {

    private final String TAG = "FindNannyActivity";

    /**
     * Stores the chosen city index and the four period flags between visits.
     */
    private SharedPreferences pref;

    private AppCompatSpinner spCity, spTown;
    private ArrayAdapter<String> adapterCity, adapterTown;

    private TextView cbPeriod0, cbPeriod1, cbPeriod2, cbPeriod3;
    private View.OnClickListener mClickListener;
    /**
     * These defaults are replaced from preferences in onCreate. After any click the handler keeps
     * at least one flag true.
     */
    private boolean bPeriod0 = true, bPeriod1 = true, bPeriod2 = true, bPeriod3 = true;

    private ListView mListView;
    private TextView txtEmpty;

    private FindNannyListAdapter mFindNannyListAdapter;





    // ①建立BroadcastReceiver物件，交易結果
    private BroadcastReceiver receiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            Log.d(TAG, "action="+action);
            // 先判斷這個Action是不是我們在IntentFilter裡所設定的Action
            if(action.equals("BroadcastPublishNannyViewSuccess")             // 查詢保母列表，交易成功
                    || action.equals("BroadcastPublishNannyViewFail")
                    || action.equals("BroadcastPublishNannyViewEmpty")) {
                // The list reloads on success, fail and empty, since the table was emptied
                // before the query.
                mFindNannyListAdapter.refresh();
            }
        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_find_nanny);

        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        // ActionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // 設定未捕捉例外的處理器
        Thread.currentThread().setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        pref = PreferenceManager.getDefaultSharedPreferences(this);


        // 縣市
        spCity = (AppCompatSpinner) findViewById(R.id.spCity);
        // City spinner positions are used directly as indexes into CITY_TOWN_COUNT.
        adapterCity = new ArrayAdapter<String>(this, R.layout.spinner_item_city_town, Constants.CITY_LIST);
        adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCity.setAdapter(adapterCity);

        // 鄉鎮區
        spTown = (AppCompatSpinner) findViewById(R.id.spTown);


        // Until this 200 ms delay has run, the town spinner has no adapter and neither spinner has
        // a listener.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "2city.pos=" + pref.getInt("pref_publish_find_nanny_city", 0));
                int c = pref.getInt("pref_publish_find_nanny_city", 0);
                spCity.setSelection(c);

                String[] arr;
                // CITY_TOWN_COUNT is read as running totals, so city c has count[c] - count[c-1]
                // towns. City 0 has count[0] towns. For example, if count[0] is 12 and count[1] is
                // 41, city 1 has 29 towns.
                int pos = c==0 ? Constants.CITY_TOWN_COUNT[0] - 0 : Constants.CITY_TOWN_COUNT[c] - Constants.CITY_TOWN_COUNT[c - 1];
                arr = new String[pos];
                // Start index of that city's towns in TOWN_LIST: 0 for city 0, otherwise
                // count[c-1]. In the example above, city 1 starts at index 12.
                pos = c==0 ? 0 : Constants.CITY_TOWN_COUNT[c - 1];
                System.arraycopy(Constants.TOWN_LIST, pos, arr, 0, arr.length);
                // The "all areas" entry takes position 0, which shifts every real town down by
                // one. refreshPeriod relies on that offset.
                arr = arrayInsertByPos(arr, 0, getString(R.string.lbl_publish_find_nanny_area_all));

                adapterTown = new ArrayAdapter<String>(FindNannyActivity.this, R.layout.spinner_item_city_town, arr);
                adapterTown.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spTown.setAdapter(adapterTown);

                // 縣市選單觸發事件
                spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        // Same slicing as in the delayed setup, recomputed from the current city
                        // selection.
                        int pos = spCity.getSelectedItemPosition();

                        String[] arr;
                        pos = pos==0 ? Constants.CITY_TOWN_COUNT[0] - 0 : Constants.CITY_TOWN_COUNT[pos] - Constants.CITY_TOWN_COUNT[pos - 1];
                        arr = new String[pos];

                        pos = spCity.getSelectedItemPosition();
                        pos = pos==0 ? 0 : Constants.CITY_TOWN_COUNT[pos - 1];
                        System.arraycopy(Constants.TOWN_LIST, pos, arr, 0, arr.length);
                        arr = arrayInsertByPos(arr, 0, getString(R.string.lbl_publish_find_nanny_area_all));

                        adapterTown = new ArrayAdapter<String>(FindNannyActivity.this, R.layout.spinner_item_city_town, arr);
                        adapterTown.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // Swapping in a new town adapter resets the town choice. Any selection
                        // event the spinner then reports reaches the town listener, which reloads
                        // the list.
                        spTown.setAdapter(adapterTown);

                        // Saved so the next visit restores this city.
                        pref.edit().putInt("pref_publish_find_nanny_city", spCity.getSelectedItemPosition()).apply();
                        Log.d(TAG, "1city.pos="+pref.getInt("pref_publish_find_nanny_city", 0));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
                // 鄉鎮區選單觸發事件
                spTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        Log.d(TAG, "spTown.onItemSelected");

                        // 刷新保母列表
                        refreshPeriod();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                        Log.d(TAG, "spTown.onNothingSelected");
                    }
                });

            }
        }, 200);

        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each case flips one flag. If that would clear all four, it flips the flag back,
                // shows a toast and returns without querying.
                switch (v.getId()) {
                    case R.id.cbPeriod0:
                        bPeriod0 = !bPeriod0;
                        if(!bPeriod0 && !bPeriod1 && !bPeriod2 && !bPeriod3) {
                            Toast.makeText(FindNannyActivity.this, R.string.toast_publish_find_nanny_period_empty, Toast.LENGTH_SHORT).show();
                            bPeriod0 = !bPeriod0;
                            return;
                        }
                        break;
                    case R.id.cbPeriod1:
                        bPeriod1 = !bPeriod1;
                        if(!bPeriod0 && !bPeriod1 && !bPeriod2 && !bPeriod3) {
                            Toast.makeText(FindNannyActivity.this, R.string.toast_publish_find_nanny_period_empty, Toast.LENGTH_SHORT).show();
                            bPeriod1 = !bPeriod1;
                            return;
                        }
                        break;
                    case R.id.cbPeriod2:
                        bPeriod2 = !bPeriod2;
                        if(!bPeriod0 && !bPeriod1 && !bPeriod2 && !bPeriod3) {
                            Toast.makeText(FindNannyActivity.this, R.string.toast_publish_find_nanny_period_empty, Toast.LENGTH_SHORT).show();
                            bPeriod2 = !bPeriod2;
                            return;
                        }
                        break;
                    case R.id.cbPeriod3:
                        bPeriod3 = !bPeriod3;
                        if(!bPeriod0 && !bPeriod1 && !bPeriod2 && !bPeriod3) {
                            Toast.makeText(FindNannyActivity.this, R.string.toast_publish_find_nanny_period_empty, Toast.LENGTH_SHORT).show();
                            bPeriod3 = !bPeriod3;
                            return;
                        }
                        break;
                }

                // 刷新保母列表
                refreshPeriod();
            }
        };
        //  時段
        cbPeriod0 = (TextView) findViewById(R.id.cbPeriod0);
        cbPeriod1 = (TextView) findViewById(R.id.cbPeriod1);
        cbPeriod2 = (TextView) findViewById(R.id.cbPeriod2);
        cbPeriod3 = (TextView) findViewById(R.id.cbPeriod3);
        cbPeriod0.setOnClickListener(mClickListener);
        cbPeriod1.setOnClickListener(mClickListener);
        cbPeriod2.setOnClickListener(mClickListener);
        cbPeriod3.setOnClickListener(mClickListener);

        // 需求時段
        bPeriod0 = pref.getBoolean("pref_publish_find_nanny_period_0", true);
        bPeriod1 = pref.getBoolean("pref_publish_find_nanny_period_1", true);
        bPeriod2 = pref.getBoolean("pref_publish_find_nanny_period_2", true);
        bPeriod3 = pref.getBoolean("pref_publish_find_nanny_period_3", true);

        // 保母列表
        mListView = (ListView) findViewById(R.id.list);
        txtEmpty = (TextView) findViewById(R.id.empty);
        // txtEmpty is shown whenever the adapter has no rows.
        mListView.setEmptyView(txtEmpty);

        // The receiver calls refresh on this adapter after each query result.
        mFindNannyListAdapter = new FindNannyListAdapter(this);
        mListView.setAdapter(mFindNannyListAdapter);

    }

    // 刷新時段
    private void refreshPeriod() {
        // 打勾
        cbPeriod0.setCompoundDrawablesRelativeWithIntrinsicBounds(bPeriod0 ? R.drawable.ic_checkbox_on : R.drawable.ic_checkbox_off, 0, 0, 0);
        cbPeriod1.setCompoundDrawablesRelativeWithIntrinsicBounds(bPeriod1 ? R.drawable.ic_checkbox_on : R.drawable.ic_checkbox_off, 0, 0, 0);
        cbPeriod2.setCompoundDrawablesRelativeWithIntrinsicBounds(bPeriod2 ? R.drawable.ic_checkbox_on : R.drawable.ic_checkbox_off, 0, 0, 0);
        cbPeriod3.setCompoundDrawablesRelativeWithIntrinsicBounds(bPeriod3 ? R.drawable.ic_checkbox_on : R.drawable.ic_checkbox_off, 0, 0, 0);
        pref.edit()
                .putBoolean("pref_publish_find_nanny_period_0", bPeriod0)
                .putBoolean("pref_publish_find_nanny_period_1", bPeriod1)
                .putBoolean("pref_publish_find_nanny_period_2", bPeriod2)
                .putBoolean("pref_publish_find_nanny_period_3", bPeriod3)
                .apply();

        // 刪除所有保母
        getContentResolver().delete(DBInfo.PublishNannyTable.CONTENT_URI, null, null);
        // The query runs 500 ms after the table is cleared and reads the spinners when it runs,
        // not when it was scheduled. Each call schedules its own query.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> data = new HashMap<String, String>();
                // Position 0 is "all areas", so only city_id is sent and town_id is left out.
                if(spTown.getSelectedItemPosition() == 0) {
                    int sn = spCity.getSelectedItemPosition();
                    data.put("city_id", "" + sn);      // 縣市
                }
                else {
                    int sn = spCity.getSelectedItemPosition();
                    // Converts the town's spinner position into a global TOWN_LIST index by
                    // subtracting one for the "all areas" entry and adding the city's start
                    // offset. For example, city 1 with count[0] = 12 and town position 3 gives 12
                    // + 3 - 1 = 14.
                    data.put("town_id", "" + (sn==0 ? spTown.getSelectedItemPosition() - 1 : Constants.CITY_TOWN_COUNT[sn - 1] + spTown.getSelectedItemPosition() - 1));      // 鄉鎮區
                }
                // Sends four digits, one per period in order 0 to 3. For example, on, off, on, on
                // gives "1011".
                data.put("period", ""+(bPeriod0?1:0)+(bPeriod1?1:0)+(bPeriod2?1:0)+(bPeriod3?1:0));      // 需求時段

                // 查詢
                new PublishNannyViewTask(FindNannyActivity.this, data, false, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, 500);

    }

    /**
     * Copies the array into a list, inserts str at pos and shifts later entries right, then
     * returns a new array one element longer. The input array is not changed. For example,
     * ["A","B"] with pos 0 and "All" gives ["All","A","B"].
     */
    private String[] arrayInsertByPos(String[] ary, int pos, String str) {
        List<String> lists = new ArrayList<>();
        lists.addAll( Arrays.asList(ary) );
        lists.add(pos, str);
        return lists.toArray(new String[lists.size()]);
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

        // Must mirror registerReceiver in onResume.
        unregisterReceiver(receiver);	// ③取消註冊Receiver
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");


        // ②註冊IntentFilter，同時為此IntentFilter設定要接收的Action
        IntentFilter filter = new IntentFilter();
        // All three actions are handled the same way by the receiver.
        filter.addAction("BroadcastPublishNannyViewSuccess");
        filter.addAction("BroadcastPublishNannyViewFail");
        filter.addAction("BroadcastPublishNannyViewEmpty");
        registerReceiver(receiver, filter);


        // 未登入時直接返回上一頁
        if(Constants.CURRENT_USER_ID.equals("")) {
            // Finishing here still leads to onPause, so the receiver is unregistered.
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
