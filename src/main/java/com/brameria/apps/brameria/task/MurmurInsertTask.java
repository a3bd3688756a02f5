/*
 * Passes BaseTask a dialog string, a server function URL, the reply counted as a successful insert
 * and two broadcast actions for success and failure, then registers the "ID"/"IntentID" pair
 * through answer.
 */
package com.brameria.apps.brameria.task;

import android.content.Context;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;

import java.util.HashMap;

public class MurmurInsertTask extends BaseTask {

	public MurmurInsertTask(Context context, HashMap<String, String> data, boolean showDialog) {
		super(context, data, showDialog, R.string.dialog_task_baby_daily_murmur_insert, Constants.URL_BABY_DAILY_MURMUR_INSERT_FUNC,
				Constants.SERVLET_SUCCESS_INSERT, "BroadcastBabyDailyMurmurInsertSuccess", "BroadcastBabyDailyMurmurInsertFail");
		answer("ID", "IntentID");
	}
}
