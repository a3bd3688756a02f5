/*
 * POSTs changed daily murmur data to the update function; a STATUS equal to
 * SERVLET_SUCCESS_UPDATED sends the Success broadcast, carrying no extras and syncing no table.
 */
package com.brameria.apps.brameria.task;

import android.content.Context;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;

import java.util.HashMap;

public class MurmurUpdateTask extends BaseTask {

	public MurmurUpdateTask(Context context, HashMap<String, String> data, boolean showDialog) {
		super(context, data, showDialog, R.string.dialog_task_baby_daily_murmur_update, Constants.URL_BABY_DAILY_MURMUR_UPDATE_FUNC,
				Constants.SERVLET_SUCCESS_UPDATED, "BroadcastBabyDailyMurmurUpdateSuccess", "BroadcastBabyDailyMurmurUpdateFail");
	}
}
