/*
 * Shows a growth chart and a list of records of one kind, height or weight, chosen by `type`,
 * which each subclass sets in its constructor. onActivityCreated builds the list adapter for that
 * type. onResume registers the receiver and draws the chart from the adapter's current list. The
 * receiver redraws the chart when loading finishes and reloads the adapter on the other action.
 * The chart is an HTML template from Constants, picked by the baby's sex and the type, whose month
 * placeholders are replaced by recorded values before the WebView loads it.
 */
package com.brameria.apps.brameria.baby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.utils.DateUtility;

import java.util.Calendar;

/**
 * One page of BabyHWeightActivity: the growth chart and the records of one type (0 height, 1 weight).
 */
public abstract class BabyHWeightFragment extends Fragment {

	/**
	 * Set by the subclass constructor before any lifecycle call, then read both when the adapter
	 * is built and on every chart draw.
	 */
	protected int type = 0;
	private WebView mWebView;
	private BabyHWeightListAdapter mBabyHWeightListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_baby_hweight, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mWebView = (WebView) getView().findViewById(R.id.chart);
		mWebView.getSettings().setJavaScriptEnabled(true);
		ListView mListView = (ListView) getView().findViewById(R.id.list);
		mListView.setEmptyView(getView().findViewById(android.R.id.empty));
		// The adapter has to exist before onResume, because drawChart reads its list;
		// onActivityCreated comes first in the fragment lifecycle.
		mBabyHWeightListAdapter = new BabyHWeightListAdapter(getActivity(), type);
		mListView.setAdapter(mBabyHWeightListAdapter);
	}

	/**
	 * Fills each m_<month> of the chart page with the value of that month of age (the latest
	 * record, as the list is newest first), or null.
	 */
	private void drawChart() {
		boolean boy = Constants.CURRENT_BABY.sex == 1;
		String html = type == 0 ? (boy ? Constants.HTML_BOY_HEIGHT : Constants.HTML_GIRL_HEIGHT)
				: (boy ? Constants.HTML_BOY_WEIGHT : Constants.HTML_GIRL_WEIGHT);
		// One slot for each month of age from 0 to 60; a slot left null is written as "null" in
		// the page.
		String[] values = new String[61];
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(DateUtility.getMillisFromYMD2(Constants.CURRENT_BABY.birthday));
		Calendar date = Calendar.getInstance();
		for (BabyHWeightListInfo li : mBabyHWeightListAdapter.list) {
			date.setTimeInMillis(DateUtility.getMillisFromYMD2(li.record_date));
			// Whole months of age, minus one when the day of the month has not yet been reached;
			// for example, born 15 Jan and measured 10 Mar of the same year gives 0*12 + 2 - 0 - 1
			// = 1.
			int month = (date.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12 + date.get(Calendar.MONTH) - birth.get(Calendar.MONTH)
					- (date.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH) ? 1 : 0);
			float value = type == 0 ? li.height : li.weight;
			// Only the first value met for a month is kept; months outside 0 to 60 and values of
			// zero or less are skipped.
			if (month >= 0 && month <= 60 && values[month] == null && value > 0) {
				values[month] = "" + value;
			}
		}
		// Every placeholder is followed by "]", so m_1 does not match m_10.
		for (int i = 0; i <= 60; i++) {
			html = html.replace("m_" + i + "]", (values[i] == null ? "null" : values[i]) + "]");
		}
		mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter();
		filter.addAction("BroadcastBabyHeightLoadingFinish");
		filter.addAction("BroadcastBabyHWeightViewSuccess");
		// Registered only while resumed and removed again in onPause, so broadcasts sent while the
		// page is paused are not heard.
		getActivity().registerReceiver(receiver, filter);
		drawChart();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("BroadcastBabyHeightLoadingFinish".equals(intent.getAction())) {
				drawChart();
			} else {
				// Any other action, the view-success one, reloads the records; the chart is
				// redrawn only on the loading-finish action or on resume.
				mBabyHWeightListAdapter.refresh();
			}
		}
	};
}
