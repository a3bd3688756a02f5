/*
 * Shows the current baby's growth entries in a list and keeps that list current. Each resume
 * registers the receiver for the growth view broadcasts and starts a GrowthViewTask with the baby
 * id and the stored per-baby update time. A success broadcast makes the adapter query its local
 * data again, and a failure shows a toast. The record button opens BabyGrowthDataActivity.
 * onResume reads pref, which onActivityCreated sets, so it relies on the lifecycle running
 * onActivityCreated first.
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
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.task.GrowthViewTask;

import java.util.HashMap;

public class BabyGrowthFragment extends Fragment {

	private final String TAG = "BabyGrowthFragment";
	private SharedPreferences pref;

	private ListView mListView;
	private BabyGrowthListAdapter mBabyGrowthListAdapter;
	private TextView btRecord;
	
	public BabyGrowthFragment() {
	}

	public static BabyGrowthFragment newInstance() {
		BabyGrowthFragment fragment = new BabyGrowthFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_baby_growth, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Kept in a field because onResume reads the per-baby update time from it on every resume.
		pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

		btRecord = (TextView) getView().findViewById(R.id.record);
		
		btRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
	    		startActivity(new Intent(getActivity(), BabyGrowthDataActivity.class));
			}
		});

		mListView = (ListView) getView().findViewById(R.id.list);
		// The empty view shows whenever the adapter's count is zero, including before its first
		// query has completed.
		mListView.setEmptyView(getView().findViewById(android.R.id.empty));
		// The adapter's constructor starts its own query at once, so rows appear without a further
		// call from here.
		mBabyGrowthListAdapter = new BabyGrowthListAdapter(getActivity());
		mListView.setAdapter(mBabyGrowthListAdapter);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Mirrors the registration in onResume, so the receiver only gets broadcasts between
		// resume and pause, and each registration has one matching removal.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter();
		filter.addAction("BroadcastBabyGrowthViewSuccess");
		filter.addAction("BroadcastBabyGrowthViewFail");
		getActivity().registerReceiver(receiver, filter);

		// The flag is only cleared here; the task below starts whether or not it was set.
		if (Constants.UPDATE_FLAG_GROWTH) {
			Constants.UPDATE_FLAG_GROWTH = false;
		}

		HashMap<String, String> data = new HashMap<>();
		data.put("baby", Constants.CURRENT_BABY._id);
		// The key is per baby, so each baby keeps its own time; a missing key reads as 0 and is
		// sent as "0".
		data.put("date", pref.getLong("pref_updated_growth_" + Constants.CURRENT_BABY._id, 0) + "");

		// A stored time of 0 starts the task with a fourth argument of true, and any other value
		// with false; the data map is the same in both cases.
		if (pref.getLong("pref_updated_growth_" + Constants.CURRENT_BABY._id, 0) == 0) {
			new GrowthViewTask(getActivity(), data, Constants.CURRENT_BABY._id, true)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new GrowthViewTask(getActivity(), data, Constants.CURRENT_BABY._id, false)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "action=" + action);
			
			if (action.equals("BroadcastBabyGrowthViewFail")) {
				Toast toast = Toast.makeText(getActivity(), R.string.toast_baby_growth_view_fail, Toast.LENGTH_SHORT);
				toast.show();
			} else if (action.equals("BroadcastBabyGrowthViewSuccess")) {
				// Runs the adapter's asynchronous query again, so rows written to the local table
				// by the task are shown.
				mBabyGrowthListAdapter.refresh();
			}
		}
	};
}
