/*
 * Shows the current baby's vaccine list and keeps it in step with network sync. On every resume it
 * registers a receiver for vaccine broadcasts, then starts one task for the shared vaccine data
 * and one for the baby's own vaccine records, each sent the time of its last saved update. The
 * receiver reloads the list adapter after view, update or insert results, and after a successful
 * data fetch, update or insert it starts the baby vaccine task again. The receiver is removed in
 * onPause, so broadcasts are handled only while the fragment is resumed.
 */
package com.brameria.apps.brameria.baby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.task.DataVaccineViewTask;
import com.brameria.apps.brameria.task.VaccineViewTask;

import java.util.HashMap;

/**
 * Baby Vaccine Fragment
 *
 */
public class BabyVaccineFragment extends Fragment {

    private final String TAG = "BabyVaccineFragment";

    private SharedPreferences pref;
    private BabyVaccineListAdapter mBabyVaccineListAdapter;
    private ListView mListView;

    public static BabyVaccineFragment newInstance() {
        BabyVaccineFragment fragment = new BabyVaccineFragment();
        return fragment;
    }

    public BabyVaccineFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_baby_vaccine, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set up here because the layout inflated in onCreateView is available through getView by
        // now; the adapter must exist before onResume, whose receiver calls refresh on it.
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mListView = (ListView)getView().findViewById(R.id.list);
        mBabyVaccineListAdapter = new BabyVaccineListAdapter(getActivity());
        mListView.setAdapter(mBabyVaccineListAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; since each resume registers again,
        // unregistering here keeps at most one registration at a time.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BroadcastDataVaccineViewSuccess");
        intentFilter.addAction("BroadcastDataVaccineViewFail");
        intentFilter.addAction("BroadcastBabyVaccineUpdateSuccess");
        intentFilter.addAction("BroadcastBabyVaccineUpdateFail");
        intentFilter.addAction("BroadcastBabyVaccineInsertSuccess");
        intentFilter.addAction("BroadcastBabyVaccineInsertFail");
        intentFilter.addAction("BroadcastBabyVaccineViewSuccess");
        intentFilter.addAction("BroadcastBabyVaccineViewFail");
        getActivity().registerReceiver(receiver, intentFilter);

        // 1. get new data vaccine
        HashMap<String, String> dataHttpList = new HashMap<String, String>();
        dataHttpList.put("lang", Constants.SYSTEM_LANG);
        // The saved update time is sent as the date; 0 is sent when nothing has been saved yet.
        dataHttpList.put("date", "" + pref.getLong("pref_updated_data_vaccine", 0));
        new DataVaccineViewTask(getActivity(), dataHttpList, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // 2. get new baby vaccine
        HashMap<String,String> hashMap = new HashMap<String,String>();
        hashMap.put("baby", Constants.CURRENT_BABY._id);
        // The update time is kept per baby, under a key ending in the baby id, so switching babies
        // does not reuse another baby's timestamp.
        hashMap.put("date", "" + pref.getLong("pref_updated_vaccine_" + Constants.CURRENT_BABY._id, 0));
        new VaccineViewTask(getActivity(), hashMap, Constants.CURRENT_BABY._id, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action=" + action);
            // Only a failed shared-data fetch shows a message; the other failures below just
            // reload the list from local data.
            if(action.equals("BroadcastDataVaccineViewFail")) {
                Toast.makeText(getActivity(), R.string.toast_baby_vaccine_view_fail, Toast.LENGTH_SHORT).show();
            }
            else if(action.equals("BroadcastBabyVaccineViewFail")) {
                // Whether the baby vaccine fetch succeeded or failed, the adapter reloads what is
                // stored locally.
                mBabyVaccineListAdapter.refresh();
            }
            else if(action.equals("BroadcastBabyVaccineViewSuccess")) {
                mBabyVaccineListAdapter.refresh();
            }
            else if(action.equals("BroadcastBabyVaccineUpdateFail") || action.equals("BroadcastBabyVaccineInsertFail")) {
                // A failed update or insert still reloads the list, so the rows again match what
                // is stored locally.
                mBabyVaccineListAdapter.refresh();
            }
            else if(action.equals("BroadcastBabyVaccineUpdateSuccess") || action.equals("BroadcastBabyVaccineInsertSuccess")
                    || action.equals("BroadcastDataVaccineViewSuccess")) {
                // query baby vaccine data: sets the alarms and refreshes the list
                HashMap<String,String> hashMap = new HashMap<String,String>();
                // Built afresh from the current baby and its saved timestamp, matching the request
                // made in onResume.
                hashMap.put("baby", Constants.CURRENT_BABY._id);
                hashMap.put("date", "" + pref.getLong("pref_updated_vaccine_" + Constants.CURRENT_BABY._id, 0));
                new VaccineViewTask(getActivity(), hashMap, Constants.CURRENT_BABY._id, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };

}
