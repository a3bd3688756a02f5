/*
 * Lets the user filter parent listings by city, town and four period checkboxes, and lists the
 * results through FindParentsListAdapter. Every filter change ends in refreshPeriod, which redraws
 * the checkbox icons, saves the filters to preferences and empties the local publish-parents
 * table. After 500 ms it starts PublishParentsViewTask. That task's success, fail and empty
 * broadcasts reach receiver, which is registered in onResume and unregistered in onPause, and the
 * adapter then queries the table again. The spinners get their town list and listeners in a
 * runnable posted 200 ms into onCreate.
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
import com.brameria.apps.brameria.task.PublishParentsViewTask;
import com.brameria.apps.brameria.utils.CrashHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FindParentsActivity extends AppCompatActivity {

    private final String TAG = "FindParentsActivity";

    private SharedPreferences pref;

    private AppCompatSpinner spCity;
    private AppCompatSpinner spTown;
    private ArrayAdapter<String> adapterCity;
    private ArrayAdapter<String> adapterTown;

    private TextView cbPeriod0;
    private TextView cbPeriod1;
    private TextView cbPeriod2;
    private TextView cbPeriod3;

    /**
     * Each flag marks whether one of the four period options is on. The flags start true and are
     * overwritten from preferences in onCreate. The click handler refuses any toggle that would
     * turn the last one off.
     */
    private boolean bPeriod0 = true;
    private boolean bPeriod1 = true;
    private boolean bPeriod2 = true;
    private boolean bPeriod3 = true;

    private ListView mListView;
    private TextView txtEmpty;
    private FindParentsListAdapter mFindParentsListAdapter;

    /**
     * Success, fail and empty all reload the list, since the table was emptied before the query.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action=" + action);
            if (action.equals("BroadcastPublishParentsViewSuccess")
                    || action.equals("BroadcastPublishParentsViewFail")
                    || action.equals("BroadcastPublishParentsViewEmpty")) {
                mFindParentsListAdapter.refresh();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_find_parents);
        // Slide-in animation. onBackPressed plays the matching right-hand pair when the screen
        // closes.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // catch exception
        Thread.currentThread();
        // Installs CrashHandler as the default uncaught-exception handler for every thread in the
        // process, not only this activity's thread.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        // Spinner - city
        spCity = (AppCompatSpinner) findViewById(R.id.spCity);
        // Positions in this spinner act as city ids, both for slicing TOWN_LIST and for the
        // request built in refreshPeriod.
        adapterCity = new ArrayAdapter<>(this, R.layout.spinner_item_city_town, Constants.CITY_LIST);
        adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCity.setAdapter(adapterCity);

        // Spinner - town
        spTown = (AppCompatSpinner) findViewById(R.id.spTown);

        // Runs after onCreate has returned, so the period views, flags and list adapter set up
        // below already exist. The listeners installed here can call refreshPeriod, which uses all
        // of them.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Restores the last chosen city; position 0 is used when nothing has been saved.
                int position = pref.getInt("pref_publish_find_parents_city", 0);
                spCity.setSelection(position);

                int townCount = 0;
                int townStartPosition = 0;
                int arrayStartPosition = 0;
                // CITY_TOWN_COUNT holds running totals, so a city's towns are the part of
                // TOWN_LIST between the previous total and its own. For example, with totals {12,
                // 20, ...}, city 0 gets TOWN_LIST[0..11] (12 towns) and city 1 gets
                // TOWN_LIST[12..19] (8 towns).
                if (position == 0) {
                    townCount = Constants.CITY_TOWN_COUNT[0];
                } else {
                    townCount = Constants.CITY_TOWN_COUNT[position] - Constants.CITY_TOWN_COUNT[position - 1];
                }
                townStartPosition = position == 0 ? 0 : Constants.CITY_TOWN_COUNT[position - 1];
                arrayStartPosition = 0;
                String[] newTownList = new String[townCount];
                System.arraycopy(Constants.TOWN_LIST, townStartPosition, newTownList, arrayStartPosition, townCount);

                // Prepends the all-areas label. Town position 0 therefore means the whole city,
                // and position i maps to TOWN_LIST[start + i - 1], the same index refreshPeriod
                // computes.
                newTownList = arrayInsertByPos(newTownList, 0, getString(R.string.lbl_publish_find_parents_area_all));
                adapterTown = new ArrayAdapter<>(FindParentsActivity.this, R.layout.spinner_item_city_town, newTownList);
                adapterTown.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spTown.setAdapter(adapterTown);

                // Choosing a city rebuilds the town spinner with the same slicing and saves the
                // city position for the next onCreate. This listener does not call refreshPeriod
                // itself; the town listener does.
                spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        position = spCity.getSelectedItemPosition();
                        int townCount = 0;
                        int townStartPosition = 0;
                        int arrayStartPosition = 0;
                        if (position == 0) {
                            townCount = Constants.CITY_TOWN_COUNT[0];
                        } else {
                            townCount = Constants.CITY_TOWN_COUNT[position] - Constants.CITY_TOWN_COUNT[position - 1];
                        }
                        townStartPosition = position == 0 ? 0 : Constants.CITY_TOWN_COUNT[position - 1];
                        arrayStartPosition = 0;
                        String[] newTownList = new String[townCount];
                        System.arraycopy(Constants.TOWN_LIST, townStartPosition, newTownList, arrayStartPosition, townCount);

                        newTownList = arrayInsertByPos(newTownList, 0, getString(R.string.lbl_publish_find_parents_area_all));
                        adapterTown = new ArrayAdapter<>(FindParentsActivity.this, R.layout.spinner_item_city_town, newTownList);
                        adapterTown.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spTown.setAdapter(adapterTown);

                        pref.edit().putInt("pref_publish_find_parents_city", position).apply();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Any town selection, including the all-areas entry, reloads the list through
                // refreshPeriod.
                spTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Log.d(TAG, "spTown.onItemSelected");
                        refreshPeriod();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        Log.d(TAG, "spTown.onNothingSelected");
                    }
                });

            }
        }, 200);


        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each case flips one flag. If that leaves all four off, it shows a toast, flips
                // the flag back and returns before refreshPeriod, so the icons, preferences and
                // request stay as they were.
                switch (v.getId()) {
                    case R.id.cbPeriod0:
                        bPeriod0 = !bPeriod0;
                        if (bPeriod0 == false && bPeriod1 == false && bPeriod2 == false && bPeriod3 == false) {
                            Toast.makeText(FindParentsActivity.this, R.string.toast_publish_find_parents_period_empty, Toast.LENGTH_SHORT).show();
                            bPeriod0 = bPeriod0 ? false : true;
                            return;
                        }
                        break;
                    case R.id.cbPeriod1:
                        bPeriod1 = !bPeriod1;
                        if (bPeriod0 == false && bPeriod1 == false && bPeriod2 == false && bPeriod3 == false) {
                            Toast.makeText(FindParentsActivity.this, R.string.toast_publish_find_parents_period_empty, Toast.LENGTH_SHORT).show();
                            bPeriod1 = bPeriod1 ? false : true;
                            return;
                        }
                        break;
                    case R.id.cbPeriod2:
                        bPeriod2 = !bPeriod2;
                        if (bPeriod0 == false && bPeriod1 == false && bPeriod2 == false && bPeriod3 == false) {
                            Toast.makeText(FindParentsActivity.this, R.string.toast_publish_find_parents_period_empty, Toast.LENGTH_SHORT).show();
                            bPeriod2 = bPeriod2 ? false : true;
                            return;
                        }
                        break;
                    case R.id.cbPeriod3:
                        bPeriod3 = !bPeriod3;
                        if (bPeriod0 == false && bPeriod1 == false && bPeriod2 == false && bPeriod3 == false) {
                            Toast.makeText(FindParentsActivity.this, R.string.toast_publish_find_parents_period_empty, Toast.LENGTH_SHORT).show();
                            bPeriod3 = bPeriod3 ? false : true;
                            return;
                        }
                        break;
                }
                refreshPeriod();
            }
        };

        ///////////////////////
        // Period
        ///////////////////////

        cbPeriod0 = (TextView) findViewById(R.id.cbPeriod0);
        cbPeriod1 = (TextView) findViewById(R.id.cbPeriod1);
        cbPeriod2 = (TextView) findViewById(R.id.cbPeriod2);
        cbPeriod3 = (TextView) findViewById(R.id.cbPeriod3);

        cbPeriod0.setOnClickListener(mClickListener);
        cbPeriod1.setOnClickListener(mClickListener);
        cbPeriod2.setOnClickListener(mClickListener);
        cbPeriod3.setOnClickListener(mClickListener);

        // These are read before the delayed runnable can call refreshPeriod, so the first reload
        // uses the saved periods. When nothing is saved, all four default to on.
        bPeriod0 = pref.getBoolean("pref_publish_find_parents_period_0", true);
        bPeriod1 = pref.getBoolean("pref_publish_find_parents_period_1", true);
        bPeriod2 = pref.getBoolean("pref_publish_find_parents_period_2", true);
        bPeriod3 = pref.getBoolean("pref_publish_find_parents_period_3", true);

        ///////////////////////
        // ListView
        ///////////////////////

        mListView = (ListView) findViewById(R.id.list);
        txtEmpty = (TextView) findViewById(R.id.empty);
        // The empty TextView appears whenever the adapter reports no rows.
        mListView.setEmptyView(txtEmpty);
        mFindParentsListAdapter = new FindParentsListAdapter(this);
        mListView.setAdapter(mFindParentsListAdapter);
    }

    private View.OnClickListener mClickListener;

    /**
     * Applies the current filters in a fixed order: icons, saved flags, table delete, then the
     * delayed request. Deleting first means the list that reloads after a broadcast shows only
     * rows the new request stored, or nothing.
     */
    private void refreshPeriod() {

        // Period
        cbPeriod0.setCompoundDrawablesRelativeWithIntrinsicBounds(
                bPeriod0 ? R.drawable.ic_checkbox_on : R.drawable.ic_checkbox_off, 0, 0, 0);
        cbPeriod1.setCompoundDrawablesRelativeWithIntrinsicBounds(
                bPeriod1 ? R.drawable.ic_checkbox_on : R.drawable.ic_checkbox_off, 0, 0, 0);
        cbPeriod2.setCompoundDrawablesRelativeWithIntrinsicBounds(
                bPeriod2 ? R.drawable.ic_checkbox_on : R.drawable.ic_checkbox_off, 0, 0, 0);
        cbPeriod3.setCompoundDrawablesRelativeWithIntrinsicBounds(
                bPeriod3 ? R.drawable.ic_checkbox_on : R.drawable.ic_checkbox_off, 0, 0, 0);

        // save settings
        pref.edit()
                .putBoolean("pref_publish_find_parents_period_0", bPeriod0)
                .putBoolean("pref_publish_find_parents_period_1", bPeriod1)
                .putBoolean("pref_publish_find_parents_period_2", bPeriod2)
                .putBoolean("pref_publish_find_parents_period_3", bPeriod3).apply();

        // 1. clear list
        getContentResolver().delete(DBInfo.PublishParentsTable.CONTENT_URI, null, null);

        // 2. call api
        // PublishParentsViewTask
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after the delete. The spinner positions are read now, not when
                // refreshPeriod was called.
                HashMap<String, String> data = new HashMap<>();
                // Town position 0 means all areas, so the request sends city_id, which is the city
                // spinner position. Otherwise it sends town_id as an index into TOWN_LIST. For
                // city 0 that is the town position minus 1, so position 3 gives 2. For city c,
                // CITY_TOWN_COUNT[c-1] is added, so with a total of 20 before city 2, position 3
                // gives 22.
                if (spTown.getSelectedItemPosition() == 0) {
                    int cityId = spCity.getSelectedItemPosition();
                    data.put("city_id", "" + cityId);
                } else {
                    int cityId = spCity.getSelectedItemPosition();
                    data.put("town_id", "" + (cityId == 0 ? spTown.getSelectedItemPosition() - 1 :
                            Constants.CITY_TOWN_COUNT[cityId - 1] + spTown.getSelectedItemPosition() - 1));
                }

                // Four digits, one per flag in order 0 to 3. For example, flags on, off, on, on
                // give "1011".
                data.put("period", "" + (bPeriod0 ? 1 : 0) + (bPeriod1 ? 1 : 0) + (bPeriod2 ? 1 : 0) + (bPeriod3 ? 1 : 0));

                // Runs on the thread pool executor, so it does not wait behind other AsyncTasks on
                // the default serial executor.
                new PublishParentsViewTask(FindParentsActivity.this, data, false, true)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, 500);
    }

    /*
    method to insert an element to the String array
    ary : the array on which the element must be inserted
    pos : position at which the string has to be inserted
    str : element which is to be inserted
   */
    private String[] arrayInsertByPos(String[] ary, int pos, String str) {
        // Returns a new array one element longer and leaves ary as it was. pos must lie between 0
        // and ary.length, or list.add throws IndexOutOfBoundsException.
        List<String> list = new ArrayList<String>();
        list.addAll(Arrays.asList(ary));
        list.add(pos, str);
        return list.toArray(new String[list.size()]);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key, so it also gets the closing animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with registerReceiver in onResume. unregisterReceiver throws if the receiver is
        // not registered, so the two calls must stay balanced.
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume()");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BroadcastPublishParentsViewSuccess");
        intentFilter.addAction("BroadcastPublishParentsViewFail");
        intentFilter.addAction("BroadcastPublishParentsViewEmpty");
        // Registration happens before the user-id check, so the onPause that follows finish still
        // has a receiver to unregister.
        registerReceiver(receiver, intentFilter);


        // Closes the screen when Constants.CURRENT_USER_ID equals the empty string.
        if (Constants.CURRENT_USER_ID.equals("")) {
            finish();
            return;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse of the slide animation set in onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
