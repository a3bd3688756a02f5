/*
 * Lists reminders for Constants.CURRENT_BABY and opens RemindDataActivity to add a new one. On
 * each resume it registers a receiver and starts a RemindViewTask for the baby, passing a
 * timestamp read from default SharedPreferences. A view-success broadcast refreshes the list
 * adapter, and an update-success broadcast starts another view task with the same inputs, so the
 * list reloads after a change. The receiver is unregistered in onPause, and the failure broadcasts
 * are received but have no effect.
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
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.baby.remind.RemindDataActivity;
import com.brameria.apps.brameria.task.RemindViewTask;

import java.util.HashMap;

public class BabyRemindFragment extends Fragment {
	private final String TAG = "BabyGrowthFragment";

	public static BabyRemindFragment newInstance() {
		return new BabyRemindFragment();
	}

	private SharedPreferences    pref;
	private ListView             mListView;
	private BabyRemindListAdapter mBabyRemindListAdapter;
	private FloatingActionButton fabRemindNew;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_baby_remind, container, false);
	}

	/**
	 * getView() is usable here because onCreateView has already inflated the layout; the empty
	 * view is shown whenever the adapter has no items.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

		mListView = (ListView) getView().findViewById(R.id.list);
		mListView.setEmptyView(getView().findViewById(android.R.id.empty));
		mBabyRemindListAdapter = new BabyRemindListAdapter(getActivity());
		mListView.setAdapter(mBabyRemindListAdapter);

		fabRemindNew = (FloatingActionButton) getView().findViewById(R.id.fabRemindNew);
		fabRemindNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d(TAG, "fabRemindNew setOnClickListener");
				startActivity(new Intent(getActivity(), RemindDataActivity.class));
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with registerReceiver in onResume; broadcasts that arrive while paused are
		// missed, but onResume starts a fresh fetch anyway.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter();
		filter.addAction("BroadcastBabyRemindUpdateSuccess");
		filter.addAction("BroadcastBabyRemindUpdateFail");
		filter.addAction("BroadcastBabyRemindViewSuccess");
		filter.addAction("BroadcastBabyRemindViewFail");
		getActivity().registerReceiver(receiver, filter);

		HashMap<String, String> data = new HashMap<>();
		data.put("baby", Constants.CURRENT_BABY._id);
		// The key is per baby, so for baby id 42 it is "pref_updated_remind_42"; if nothing is
		// stored the date is sent as "0".
		data.put("date", "" + pref.getLong("pref_updated_remind_" + Constants.CURRENT_BABY._id, 0));

		new RemindViewTask(getActivity(), data, Constants.CURRENT_BABY._id, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "action=" + action);

			// A successful update triggers a new fetch with the same baby and stored date, and the
			// resulting view-success broadcast then refreshes the list.
			if (action.equals("BroadcastBabyRemindUpdateSuccess")) {
				HashMap<String, String> data = new HashMap<>();
				data.put("baby", Constants.CURRENT_BABY._id);
				data.put("date", "" + pref.getLong("pref_updated_remind_" + Constants.CURRENT_BABY._id, 0));

				new RemindViewTask(getActivity(), data, Constants.CURRENT_BABY._id, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			} else if (action.equals("BroadcastBabyRemindUpdateFail")) {
			} else if (action.equals("BroadcastBabyRemindViewSuccess")) {
				// The adapter reloads its own data; this fragment does not pass it any rows.
				mBabyRemindListAdapter.refresh();
			} else if (action.equals("BroadcastBabyRemindViewFail")) {
			}
		}
	};
}
